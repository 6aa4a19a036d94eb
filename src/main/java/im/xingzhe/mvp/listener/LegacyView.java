/*
 * Deprecated view interface with two callbacks, one for pause and one for stop.
 */
package im.xingzhe.mvp.listener;

@Deprecated
public interface LegacyView {
    void onPauseView();
    void onStopView();
}
