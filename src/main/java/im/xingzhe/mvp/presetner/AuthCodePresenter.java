/*
 * Checks a server id for one toggle row and reports the outcome to a ToggleView. search shows a
 * progress dialog, gets an Observable of Boolean from ServerModel and observes it on the Android
 * main thread, so every view call below runs on the UI thread. A null Observable, an error or a
 * delivered value each dismiss the dialog and set the toggle at the given index; the first two
 * paths force it off.
 */
package im.xingzhe.mvp.presetner;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.mvp.presetner.compare.SearchPresenter;
import im.xingzhe.mvp.repository.ServerModel;
import im.xingzhe.mvp.contract.ServerIdSource;
import im.xingzhe.mvp.view.compare.ToggleView;
import im.xingzhe.settings.AppSettings;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class AuthCodePresenter extends BasePresenter2 implements SearchPresenter {

    private ToggleView view;
    private ServerIdSource authService;

    public AuthCodePresenter(ToggleView view) {
        this.view = view;
        authService = new ServerModel();
    }


    @Override
    public void search(String sync_id, int default_status, int sync_index) {
        view.showProgressRes(R.string.dialog_loading, true);
        // The request time is the offset stored in AppSettings added to the local clock, e.g. an
        // offset of 5000 and a clock of 1000000 give 1005000.
        long sync_time = AppSettings.getInstance().getServersSubSystemTime() + System.currentTimeMillis();
        final Observable<Boolean> observable = authService.checkServerId(sync_id, default_status, sync_index,sync_time);
        // Captured as a final local so the anonymous subscriber callbacks can read it.
        final int index = sync_index;
        if (observable == null) {
            view.dismissDialog();
            view.showToastRes(R.string.mine_register_toast_get_auth_fail);
            view.setToggleState(false, index);
        } else {
            addSubscription(observable.observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            String msg = e.getMessage();
                            App.getInstance().showToast(msg);
                            view.dismissDialog();
                            view.setToggleState(false, index);
                        }

                        @Override
                        public void onNext(Object o) {
                            handleAuthResult((Boolean) o);
                        }

                        public void handleAuthResult(Boolean result){
                            view.dismissDialog();
                            // 验证成功
                            view.showToastRes(R.string.mine_register_toast_get_auth_successful);
                            // The toggle takes the emitted Boolean as its new state.
                            view.setToggleState(result, index);
                        }
                    }));
        }

    }
}
