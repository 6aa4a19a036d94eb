/*
 * Root presenter contract with one teardown method, destroy, which many presenters here inherit.
 */
package im.xingzhe.mvp.presetner.compare;

public interface BasePresenter {

    void destroy();

}
