/*
 * Logs a user in by password or through a third-party share platform and pushes the outcome to a
 * UserDataView. Both paths observe the login result on the main thread and dismiss the progress
 * dialog on every outcome. On success they start a separate load of pro permissions and then hand
 * the user data to the view. The login subscriptions go through addSubscription, while the
 * permission loads are subscribed directly.
 */
package im.xingzhe.mvp.presetner;

import com.umeng.socialize.bean.SHARE_MEDIA;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.model.database.ProPerms;
import im.xingzhe.model.database.User;
import im.xingzhe.mvp.presetner.compare.SharePresenter;
import im.xingzhe.mvp.repository.LoginRepository;
import im.xingzhe.mvp.repository.ProPermsRepository;
import im.xingzhe.mvp.contract.ProPermsSource;
import im.xingzhe.mvp.contract.ShareLoginSource;
import im.xingzhe.mvp.view.compare.UserDataView;

import java.util.HashMap;

import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoginPresenter extends BasePresenter2 implements SharePresenter {

    private static final String TAG = "LoginPresenterImpl";

    private UserDataView view;

    private ShareLoginSource loginRepo;

    private ProPermsSource permsRepo;

    public LoginPresenter(UserDataView view) {
        this.view = view;
        this.loginRepo = new LoginRepository();
        this.permsRepo = new ProPermsRepository();
    }

    @Override
    public void shareText(String username, String password) {
        // This dialog is dismissed on every outcome below: a null Observable, an error or a
        // delivered user.
        view.showProgressRes(R.string.mine_login_dialog_signing, true);
        final Observable<User> observable = loginRepo.loginWithPassword(username, password);
        // A null Observable from the repository counts as an immediate failure: no request is
        // observed and the view gets a null user.
        if (observable == null) {
            view.dismissDialog();
            view.showUser(null);
            App.getInstance().showToastRes(R.string.mine_login_toast_login_failed);

        } else {
            addSubscription(observable.observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            // An error reaches the view as a null user, and the exception message
                            // is shown as a toast.
                            view.dismissDialog();
                            view.showUser(null);
                            App.getInstance().showToast(e.getMessage());
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(Object o) {
                            onLoginSuccess((User) o);
                        }

                        // The permission request is started but not awaited, so the view gets the
                        // user right away. Its callbacks run on the io scheduler, and it is not
                        // added to the presenter's subscriptions.
                        public void onLoginSuccess(User result) {
                            // 登录成功后，自动拉取用户权限列表。
                            permsRepo.loadProPerms().observeOn(Schedulers.io())
                                    .subscribe(new Observer() {
                                        @Override
                                        public void onCompleted() {
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                        }

                                        @Override
                                        public void onNext(Object o) {
                                            onPermsLoaded((ProPerms) o);
                                        }

                                        public void onPermsLoaded(ProPerms result) {
                                        }
                                    });
                            view.dismissDialog();
                            view.showUser(result);
                        }
                    }));
        }

    }

    @Override
    public void onShareResult(SHARE_MEDIA platform, JSONObject json) {
        // This path opens no dialog itself but dismisses one on every outcome.
        addSubscription(loginRepo.loginWithShare(platform, json)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }
                    @Override
                    public void onError(Throwable e) {
                        view.dismissDialog();
                        view.showUserData(null);
                        App.getInstance().showToast(e.getMessage());
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Object o) {
                        // The emitted value is cast to a map of string keys to objects and passed
                        // unchanged to showUserData.
                        onThirdPartyLoginSuccess((HashMap<String, Object>) o);
                    }

                    public void onThirdPartyLoginSuccess(HashMap<String, Object> result){
                        view.dismissDialog();
                        // Any exception thrown while subscribing to the permission load or while
                        // showing the data is caught and only printed. The dialog was already
                        // dismissed before this point.
                        try {
                            permsRepo.loadProPerms().observeOn(Schedulers.io())
                                    .subscribe(new Observer() {
                                        @Override
                                        public void onCompleted() {}

                                        @Override
                                        public void onError(Throwable e) {}

                                        @Override
                                        public void onNext(Object o) {
                                            onPermsLoaded((ProPerms) o);
                                        }

                                        public void onPermsLoaded(ProPerms result){

                                        }
                                    });

                            view.showUserData(result);
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }));
    }

}
