/*
 * Loads the level list from an AreaRepository and hands it to a LevelDataView on the main thread.
 * Each refresh call starts a new load with null range arguments. An error shows an empty list, so
 * the view is still told to render, with zero items.
 */
package im.xingzhe.mvp.presetner;

import im.xingzhe.model.LevelDataItem;
import im.xingzhe.mvp.repository.AreaRepository;
import im.xingzhe.mvp.contract.LevelDataSource;

import java.util.Collections;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * LevelDataItem 列表视图的 Presenter.
 */

public class LevelListPresenter implements im.xingzhe.mvp.presetner.compare.RefreshPresenter {

    private im.xingzhe.mvp.view.compare.LevelDataView view;
    private LevelDataSource levelModel;

    public LevelListPresenter(im.xingzhe.mvp.view.compare.LevelDataView view) {
        this.view = view;
        this.levelModel = new AreaRepository();
    }

    @Override
    public void refresh() {
        // observeOn the main thread keeps every showLevels call on the UI thread.
        levelModel.loadLevelRange(null, null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<LevelDataItem>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (view != null) {
                            // A typed empty list is passed so the view gets no null.
                            view.showLevels(Collections.<LevelDataItem>emptyList());
                        }
                    }

                    @Override
                    public void onNext(List<LevelDataItem> levelDataItems) {
                        if (view != null) {
                            view.showLevels(levelDataItems);
                        }
                    }
                });
    }

    @Override
    public void destroy() {

    }
}
