/*
 * Adds a single resume operation to the base presenter, which supplies destroy.
 */
package im.xingzhe.mvp.presetner.compare;

public interface ResumablePresenter extends BasePresenter {

    void resume();

}
