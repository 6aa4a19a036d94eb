/*
 * Loads the three kinds of club honor data for a view and hands each result back through that
 * view's callback. Each constructor binds one callback together with the shared ClubHonorApi
 * instance. The matching load method passes the club id to the API with a Subscriber that forwards
 * onNext data to the callback's show method. The view receives onLoadStart both when the request
 * completes and when it fails.
 */
package im.xingzhe.activity.clubHonor.presenter;

import im.xingzhe.activity.clubHonor.api.ClubHonorApi;
import im.xingzhe.activity.clubHonor.bean.ClubHonorHistoryBean;
import im.xingzhe.activity.clubHonor.bean.ClubHonorMonthBean;
import im.xingzhe.activity.clubHonor.bean.ClubHonorWallBean;
import im.xingzhe.activity.clubHonor.callback.ClubHonorHistoryCallback;
import im.xingzhe.activity.clubHonor.callback.ClubHonorMonthCallback;
import im.xingzhe.activity.clubHonor.callback.ClubHonorWallCallback;

import java.util.List;

import rx.Subscriber;

/**
 * 俱乐部荣耀展示
 */

public class ClubHonorPresenter {

    /**
     * Only the callback and service pair set by the chosen constructor is non-null. Each instance
     * therefore supports just the load method matching the callback it was built with; calling
     * another one meets a null callback and service.
     */
    private ClubHonorWallCallback wallView;
    private ClubHonorHistoryCallback historyView;
    private ClubHonorApi wallService;
    private ClubHonorApi historyService;

    ClubHonorMonthCallback monthView;
    ClubHonorApi monthService;

    //荣耀墙
    public ClubHonorPresenter(ClubHonorWallCallback wallView) {
        this.wallView = wallView;
        this.wallService = ClubHonorApi.getInstance();
    }

    /**
     * clubId is passed to the API unchanged, and showWall is called once for each bean the API
     * emits.
     */
    public void loadWall(long clubId) {
        wallView.onLoadFinish();
        wallService.fetchClubHonorWall(clubId, new Subscriber<ClubHonorWallBean>() {
            @Override
            public void onCompleted() {
                wallView.onLoadStart();
            }

            @Override
            public void onError(Throwable e) {
                wallView.onLoadStart();
            }

            @Override
            public void onNext(ClubHonorWallBean bean) {
                onWallLoaded(bean);
            }

            public void onWallLoaded(ClubHonorWallBean bean) {
                wallView.showWall(bean);
            }
        });
    }

    //荣耀历史
    public ClubHonorPresenter(ClubHonorHistoryCallback historyView) {
        this.historyView = historyView;
        this.historyService = ClubHonorApi.getInstance();
    }

    public void loadHistory(long clubId) {
        // Same flow as loadWall. The history arrives as a flat list and goes to showHistory as
        // emitted, without being grouped by month here.
        historyService.fetchClubHonorHistory(clubId, new Subscriber<List<ClubHonorHistoryBean>>() {
            @Override
            public void onCompleted() {
                historyView.onLoadStart();
            }

            @Override
            public void onError(Throwable e) {
                historyView.onLoadStart();
            }

            @Override
            public void onNext(List<ClubHonorHistoryBean> bean) {
                onHistoryLoaded(bean);
            }

            public void onHistoryLoaded(List<ClubHonorHistoryBean> bean) {
                historyView.showHistory(bean);
            }
        });
    }
    //月度任务及热力值
    public ClubHonorPresenter(ClubHonorMonthCallback monthView){
        this.monthView = monthView;
        this.monthService = ClubHonorApi.getInstance();
    }
    public void loadMonth(long clubId){
        // Same flow for the monthly tasks and heat data, which are forwarded to showMonth.
        monthService.fetchClubHonorMonth(clubId, new Subscriber<ClubHonorMonthBean>() {
            @Override
            public void onCompleted() {
                monthView.onLoadStart();
            }

            @Override
            public void onError(Throwable e) {
                monthView.onLoadStart();
            }

            @Override
            public void onNext(ClubHonorMonthBean bean) {
                onMonthLoaded(bean);
            }

            public void onMonthLoaded(ClubHonorMonthBean bean){
                monthView.showMonth(bean);
            }
        });
    }
}
