/*
 * Declares expand, collapse and toggle operations for a collapsible element.
 */
package im.xingzhe.mvp.presetner.compare;

public interface CollapsiblePresenter {

    void expand();

    void collapse();

    void toggle();

}
