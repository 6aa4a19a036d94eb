/*
 * Turns login requests into RxJava streams that yield a local User. Each method builds an OkHttp
 * call through ApiClient2, runs it on the io scheduler via NetSubscribe, and parses the body,
 * which arrives as a String, in flatMap. Parsing looks up a stored User by uid or makes a new one,
 * then fills in the name, enuid and either email or phone. As a side effect it writes the account
 * and a login-style code into AppSettings, but the User itself is not saved here. Parse failures
 * surface as onError.
 */
package im.xingzhe.mvp.repository;

import com.umeng.socialize.bean.SHARE_MEDIA;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.model.database.User;
import im.xingzhe.mvp.contract.ShareLoginSource;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.network.NetSubscribe;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.util.JsonUtils;
import im.xingzhe.util.PhoneUtil;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 登陆数据获取
 */

public class LoginRepository implements ShareLoginSource {

    @Override
    public Observable<User> loginWithPassword(final String account, String password) {
        // No request is sent until the returned Observable is subscribed.
        Call call = ApiClient2.loginSync(account, password);

        if (call == null) {
            // Callers must expect null instead of an Observable when no call could be built.
            return null;
        }
        return Observable.create(new NetSubscribe(call)).subscribeOn(Schedulers.io()).flatMap(new Func1<Object, Observable<User>>() {
            @Override
            public Observable<User> call(Object s) {
                return parseLoginUser((String) s);
            }

            private Observable<User> parseLoginUser(String request) {
                try {
                    JSONObject json = new JSONObject(request);
                    // Expects {"data": {"userid", "username", "enuid"}}, and any missing key
                    // throws JSONException, which becomes onError.
                    JSONObject data = json.getJSONObject("data");
                    int uid = data.getInt("userid");
                    User user = User.getUserByUid(uid);
                    if (user == null) {
                        user = new User();
                        user.setUid(uid);
                    }

                    String username = data.getString("username");
                    String enuid = data.getString("enuid");

                    user.setName(username);
                    user.setEnuid(enuid);
                    // The account string is classified here, and anything that is not an email is
                    // taken as a phone number.
                    if (PhoneUtil.isEmail(account)) {
                        user.setEmail(account);
                        AppSettings.getInstance().setEmail(account);
                    } else {
                        user.setPhone(account);
                        AppSettings.getInstance().setUserPhone(account);
                    }

                    // Password login sets -1, while share login sets 0, 1 or 2 for QQ, WEIXIN or
                    // SINA and -1 for any other platform.
                    AppSettings.getInstance().setLoginStyle(-1);
                    return Observable.just(user);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return Observable.error(e);
                }
            }
        });
    }

    @Override
    public Observable<HashMap<String, Object>> loginWithShare(final SHARE_MEDIA platform, final JSONObject loginPlatformJsObject) {
        Call call = ApiClient2.thirdPartyLoginSync(loginPlatformJsObject);
        return Observable.create(new NetSubscribe(call)).subscribeOn(Schedulers.io()).flatMap(new Func1<Object, Observable<HashMap<String, Object>>>() {
            @Override
            public Observable<HashMap<String, Object>> call(Object o) {
                return parseShareLogin((String) o);
            }

            private Observable<HashMap<String, Object>> parseShareLogin(String request) {
                try {
                    HashMap<String, Object> hashMap = new HashMap<>();
                    JSONObject json = new JSONObject(request);
                    JSONObject data = json.getJSONObject("data");

                    int status = JsonUtils.getInt("status", data);
                    // Only a QQ login with status 1 turns on QQ health sync, and the status is
                    // also returned to the caller under "status".
                    if (status == 1) {
                        if (platform == SHARE_MEDIA.QQ) {
                            AppSettings.getInstance().setSyncQqHealth(true);
                        }
                    }

                    String account = JsonUtils.getString("account", data);
                    int havePassword = JsonUtils.getInt("have_password", data);
                    String username = JsonUtils.getString("username", data);

                    int uid = JsonUtils.getInt("userid", data);
                    String enuid = JsonUtils.getString("enuid", data);
                    User user = User.getUserByUid(uid);
                    if (user == null) {
                        user = new User();
                    }
                    // The uid is set for both new and existing users, unlike password login, which
                    // sets it only on new ones.
                    user.setUid(uid);
                    user.setHavePassword(havePassword);
                    user.setName(username);
                    user.setEnuid(enuid);
                    if (PhoneUtil.isEmail(account)) {
                        user.setEmail(account);
                        AppSettings.getInstance().setEmail(account);
                    } else if (PhoneUtil.isPhoneNumber(account)) {
                        user.setPhone(account);
                        AppSettings.getInstance().setUserPhone(account);
                    }
                    if (platform == SHARE_MEDIA.QQ) {
                        AppSettings.getInstance().setLoginStyle(0);
                    } else if (platform == SHARE_MEDIA.WEIXIN) {
                        AppSettings.getInstance().setLoginStyle(1);
                    } else if (platform == SHARE_MEDIA.SINA) {
                        AppSettings.getInstance().setLoginStyle(2);
                    } else {
                        AppSettings.getInstance().setLoginStyle(-1);
                    }

                    // The result map holds exactly two keys: "status" (an int) and "user" (a
                    // User).
                    hashMap.put("status", status);
                    hashMap.put("user", user);
                    return Observable.just(hashMap);
                } catch (Exception e) {
                    e.printStackTrace();
                    App.getInstance().showToastRes(R.string.mine_login_toast_login_failed);
                    return Observable.error(e);
                }
            }
        });
    }
}
