/*
 * Presenter for the sport-finish screen that runs three server requests from ServerCodeRepository.
 * Each request is registered through addSubscription and delivers its results on the Android main
 * thread. cancelSync loads a server code by workout id and, on code 0, decodes its data into a
 * SportFinishBean for the view. onSyncProgress shows a progress dialog while fetching text, then
 * reports the caller's error type. startSync parses the response into pop-window records, saves
 * each one, and hides the sport-finish view when any arrived.
 */
package im.xingzhe.mvp.presetner;

import com.alibaba.fastjson.JSON;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.model.database.PopwindowBean;
import im.xingzhe.model.json.ServerCodeJson;
import im.xingzhe.model.json.SportFinishBean;
import im.xingzhe.mvp.presetner.compare.SyncPresenter;
import im.xingzhe.mvp.repository.ServerCodeRepository;
import im.xingzhe.mvp.view.compare.SportFinishView;
import im.xingzhe.util.JsonUtils2;

import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

public class RewardPresenter extends BasePresenter2 implements SyncPresenter {

    private SportFinishView view;
    private ServerCodeRepository repository;

    public RewardPresenter(SportFinishView view){
        this.view = view;
        repository = new ServerCodeRepository();
    }

    @Override
    public void cancelSync(long wordoutId) {
        // Loads the server code for the given workout id; nothing else is cancelled here. A
        // failure shows a toast with the exception message.
        addSubscription(repository.loadServerCodeById(wordoutId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ServerCodeJson>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        App.getInstance().showToast(e.getMessage());
                    }

                    @Override
                    public void onNext(ServerCodeJson serverCodeJson) {
                        // 奖励信息
                        handleSportFinishJson(serverCodeJson);
                    }

                    private void handleSportFinishJson(ServerCodeJson serverCodeJson) {
                        // Only a non-null response with code 0 reaches the view; any other code is
                        // dropped without a message.
                        if (null != serverCodeJson && 0 == serverCodeJson.getCode()) {
                            SportFinishBean sportFinish = JsonUtils2.fromJson(serverCodeJson.getData(), SportFinishBean.class);
                            view.showSportFinish(sportFinish);
                        }
                    }
                }));
    }

    @Override
    public void onSyncProgress(String post, long id, long workoutNum, int errorType) {
        // The dialog opened here is dismissed both in onError and when a result arrives.
        view.showProgressRes(R.string.reward_receiving, true);
        addSubscription(repository.loadServerText(post, id, workoutNum)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        App.getInstance().showToast(e.getMessage());
                        view.dismissDialog();
                    }

                    @Override
                    public void onNext(String s) {
                        handleRewardResult(s);
                    }

                    private void handleRewardResult(String s) {
                        view.dismissDialog();
                        // The response text s is not used: the view is shown errorType, the value
                        // captured from this method's argument.
                        view.showSportError(errorType);
                    }
                }));
    }

    @Override
    public void startSync() {
        addSubscription(repository.loadServerTime()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(String s) {
                        handlePopWindowJson(s);
                    }

                    private void handlePopWindowJson(String s) {
                        // Unlike cancelSync, which receives an already parsed ServerCodeJson, this
                        // response arrives as a raw string and is parsed here with fastjson.
                        ServerCodeJson serverCodeJson = JSON.parseObject(s, ServerCodeJson.class);
                        if (null != serverCodeJson) {
                            if (0 == serverCodeJson.getCode()) {
                                List<PopwindowBean> popWindows;
                                popWindows = serverCodeJson.getData(PopwindowBean.class);

                                for (PopwindowBean popwindow : popWindows) {
                                    // Records are saved one by one before the view is updated.
                                    popwindow.save();
                                }

                                // Example: code 0 with two pop windows saves both and hides the
                                // sport-finish view, while an empty list saves nothing and leaves
                                // the view alone.
                                if (popWindows.size() > 0) {
                                    view.hideSportFinish();
                                }
                            }
                        }
                    }
                }));
    }
}
