/*
 * Adds a single refresh operation to the base presenter, which supplies destroy.
 */
package im.xingzhe.mvp.presetner.compare;

public interface RefreshPresenter extends BasePresenter {

    void refresh();

}
