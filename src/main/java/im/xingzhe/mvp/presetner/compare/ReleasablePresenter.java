/*
 * Declares a single release operation and does not extend BasePresenter.
 */
package im.xingzhe.mvp.presetner.compare;

public interface ReleasablePresenter {
    void release();
}
