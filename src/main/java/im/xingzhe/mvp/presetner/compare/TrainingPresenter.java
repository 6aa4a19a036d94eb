/*
 * Adds empty, loading and hide-loading states to the activity presenter contract.
 */
package im.xingzhe.mvp.presetner.compare;

public interface TrainingPresenter extends ActivityPresenter {

    void showEmpty();

    void showLoading();

    void hideLoading();

}
