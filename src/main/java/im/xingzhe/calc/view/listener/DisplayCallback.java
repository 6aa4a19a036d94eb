/*
 * Callbacks for a preparation step and for events given as key and value.
 */
package im.xingzhe.calc.view.listener;

public interface DisplayCallback {

    void onPrepare();

    void onEvent(final String key, final Object value);
}
