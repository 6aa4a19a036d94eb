/*
 * Adds a single load operation to the base presenter, which supplies destroy.
 */
package im.xingzhe.mvp.presetner.compare;

public interface LoadPresenter extends BasePresenter {

    void load();

}
