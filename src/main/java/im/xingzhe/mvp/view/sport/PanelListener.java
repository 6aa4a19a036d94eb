/*
 * Receives a panel's mode changes and visibility changes.
 */
package im.xingzhe.mvp.view.sport;

public interface PanelListener {
    void onPanelMode(int mode);

    void onPanelVisible(boolean visible);
}
