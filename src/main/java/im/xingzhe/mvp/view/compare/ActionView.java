/*
 * Single-method callback that lets a caller trigger one action on the view.
 */
package im.xingzhe.mvp.view.compare;

public interface ActionView {
    void performAction();
}
