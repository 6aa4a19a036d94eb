/*
 * Loads paged rank lists each time a sync-state change is reported, keeping the next page number
 * between calls. A sync request restarts from page 0, and every callback ends the view's refresh.
 * A page that comes back full advances the counter, so the next call fetches the following page.
 */
package im.xingzhe.mvp.presetner;

import android.util.Log;

import im.xingzhe.model.json.RankUserDetail;
import im.xingzhe.mvp.presetner.compare.SyncStateListener;
import im.xingzhe.mvp.repository.RankModel;
import im.xingzhe.mvp.contract.RankSource;
import im.xingzhe.mvp.view.compare.RankDetailView;

import java.util.List;

import rx.Subscriber;

public class RankPresenter implements SyncStateListener {
    private  RankDetailView view;

    private RankSource model;

    /**
     * Advanced only when a response holds at least PAGE_SIZE items, e.g. 20 items on page 0 move
     * it to 1, while 15 items leave it at 0.
     */
    private int page = 0;
    public static final int PAGE_SIZE = 20;

    public RankPresenter(RankDetailView view) {
        this.view = view;
        model = new RankModel();
    }

    @Override
    public void onSyncChanged(boolean isSync, int showMode, int showModel, int  sportType, int orderType) {
        Log.d("hh", "loadDate bPullDown = " + isSync);
        if (isSync) page = 0;
        // The subscriber is handed to the model, so the callbacks run on whatever thread the model
        // delivers on, and they use the view without a null check.
        model.loadRankUsers(showMode, showModel, sportType, orderType, PAGE_SIZE, page, new Subscriber<List<RankUserDetail>>() {
            @Override
            public void onCompleted() {
                view.finishRefresh();
            }

            @Override
            public void onError(Throwable e) {
                view.finishRefresh();
            }

            @Override
            public void onNext(List<RankUserDetail> stringMaps) {
               onUsersLoaded(stringMaps);
            }

            private  void onUsersLoaded(List<RankUserDetail> rankUsers){
                view.finishRefresh();
               // The view receives the page number before it is advanced, that is, the index of
               // the page just loaded.
               view.showRankList(rankUsers, page);
                if (rankUsers.size() >= PAGE_SIZE) {
                    page += 1;
                    Log.d("hh", "OnNext page = " + page);
                }
            }
        });
    }
}
