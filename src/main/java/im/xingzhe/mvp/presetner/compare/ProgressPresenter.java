/*
 * Declares updating progress for an id as a value out of max.
 */
package im.xingzhe.mvp.presetner.compare;

public interface ProgressPresenter extends BasePresenter {

    void updateProgress(int id, int progress, int max);

}
