package im.xingzhe.mvp.presetner;

import im.xingzhe.mvp.presetner.compare.LushuEditPresenter;
import im.xingzhe.mvp.presetner.compare.LushuPresenter;
import im.xingzhe.mvp.presetner.compare.LushuSharePresenter;
import im.xingzhe.mvp.presetner.compare.RecordPresenter;

/**
 * The contracts the route and slope presenters implement, each one a presenter interface of the
 * compare package.
 */
public interface PresenterContracts {

    interface BasePresenter extends im.xingzhe.mvp.presetner.compare.BasePresenter {}

    interface LushuActionContract extends LushuEditPresenter {}

    interface LushuDetailContract extends LushuPresenter {}

    interface RouteChartContract extends RecordPresenter {}

    interface SegmentCompareContract extends LushuSharePresenter {}
}
