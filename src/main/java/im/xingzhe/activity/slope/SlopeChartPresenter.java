/*
 * Presenter contract for the slope screen; loadSlopes requests one workout's slope points.
 */
package im.xingzhe.activity.slope;

import im.xingzhe.mvp.presetner.PresenterContracts;

public interface SlopeChartPresenter extends PresenterContracts.BasePresenter {

    /**
     * 加载坡度点信息
     * @param workoutId
     */
    void loadSlopes(long workoutId);
}
