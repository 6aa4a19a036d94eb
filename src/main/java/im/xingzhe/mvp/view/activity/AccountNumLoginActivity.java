/*
 * Drives the account-and-password login screen and the QQ, WeChat and Weibo OAuth logins, then
 * applies a successful login to app-wide state. Field watchers and focus listeners keep the clear
 * icons and the submit control in step with the text, and a keyboard listener hides the logo panel
 * while the user types. Password login goes through the presenter, which answers via showUser.
 * Third-party login chains oauthVerify, fetchPlatformInfo and presenter.onShareResult, filling the
 * shared loginParams object along the way, and the presenter answers via showUserData. Both
 * success paths end in the static completeLogin followed by finish.
 */
package im.xingzhe.mvp.view.activity;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.BaseActivity;
import im.xingzhe.activity.CommonWebActivity;
import im.xingzhe.activity.PhoneBindActivity;
import im.xingzhe.activity.PhoneRegisterActivity;
import im.xingzhe.analytics.AnalyticsHelper;
import im.xingzhe.databinding.AccountNumLoginBinding;
import im.xingzhe.viewmodel.callback.AccountNumLoginHandler;
import im.xingzhe.model.database.City;
import im.xingzhe.model.database.PopwindowBean;
import im.xingzhe.model.database.Province;
import im.xingzhe.model.database.User;
import im.xingzhe.model.event.MyProfileEvent;
import im.xingzhe.model.event.UserSignoutEvent;
import im.xingzhe.model.json.ServerCodeJson;
import im.xingzhe.mvp.presetner.ClubPresenter;
import im.xingzhe.mvp.presetner.LoginPresenter;
import im.xingzhe.mvp.presetner.compare.SharePresenter;
import im.xingzhe.mvp.view.compare.UserDataView;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.network.NetSubscribe;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.util.AppInitializer;
import im.xingzhe.util.AppUtils;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.SharedHolder;
import im.xingzhe.util.SharePlatformUtils;
import im.xingzhe.util.ui.KeyboardUtils;
import im.xingzhe.view.ListenerKeyboardLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.schedulers.Schedulers;

/**
 * 登录选项
 */
public class AccountNumLoginActivity extends BaseActivity implements UserDataView {

    /**
     * Request code for the verification-code login screen; onActivityResult finishes this screen
     * only when that screen returns RESULT_OK with this code.
     */
    private static final int REQUEST_CODE_VERIFY = 101;

    /**
     * Set once in onCreate; every other method reads views through it, so none of them may run
     * before setContentView.
     */
    private AccountNumLoginBinding binding;
    /**
     * Looked up by id in initViews rather than through binding fields; the watchers, clear icons
     * and login handler all read these two fields.
     */
    private EditText accountEdit, passwordEdit;
    private ImageView clearPasswordIcon, clearAccountIcon;

    /**
     * Declared as SharePresenter but created as LoginPresenter in initViews; it receives password
     * and third-party login requests and is destroyed in onDestroy.
     */
    private SharePresenter presenter;
    /**
     * Request body built across two callbacks. oauthVerify replaces it with an empty object and
     * puts ltype, access_token and open_id, then fetchPlatformInfo adds union_id, avatar,
     * nick_name, city_id and gender before handing it to the presenter.
     */
    private org.json.JSONObject loginParams;

    /**
     * Opens this screen; a flag of 0 sets no intent flags, and any other value replaces the
     * intent's flags.
     */
    public static void start(Context context, int flag) {
        Intent i = new Intent(context, AccountNumLoginActivity.class);
        if (flag != 0) {
            i.setFlags(flag);
        }
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_account_num_login);
        // initViews must run first: it creates the presenter and looks up the fields that
        // setupLoginType fills and the login handler reads.
        initViews();
        setupLoginType();
        setupThirdPartyListeners();
        binding.keyboardLayout.setOnKeyboardStateChangeListener(new ListenerKeyboardLayout.KeyboardStateListener() {
            @Override
            public void onKeyboardVisibilityChanged(boolean isVisible) {
                // While the soft keyboard is open, the logo panel slides away and the third-party
                // buttons are removed from layout to give the input fields room; both come back
                // when the keyboard closes.
                if(isVisible){
                    hideTopPanel();
                    binding.thirdPartyView.setVisibility(View.GONE);
                } else {
                    showTopPanel();
                    binding.thirdPartyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void initViews(){
        // Created here, before any listener can fire, because the login handler bound later calls
        // it directly.
        presenter = new LoginPresenter(this);

        accountEdit =(EditText) binding.getRoot().findViewById(R.id.accountView);
        passwordEdit =(EditText) binding.getRoot().findViewById(R.id.passwordView);
        clearPasswordIcon =(ImageView) binding.getRoot().findViewById(R.id.deletePass);
        clearAccountIcon =(ImageView) binding.getRoot().findViewById(R.id.deleteNum);

        // Submit starts disabled; the text watchers below enable it only when both fields hold
        // text.
        binding.smsLoginTab.setEnabled(false);

        setTitle(R.string.mine_login_title_login);
        initToolbar(true);

        // num
        accountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // isNull is true when the field has text, so the clear icon shows only while the
                // field is both focused and non-empty.
                boolean isNull = (accountEdit.getText().length() > 0);
                clearAccountIcon.setVisibility((hasFocus && isNull) ? View.VISIBLE : View.GONE);
            }
        });
        accountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Both watchers apply the same rule, so editing either field re-evaluates submit.
                // For example, account "a" with an empty password keeps it disabled, and typing
                // one password character enables it.
                int numLength = accountEdit.getText().length();
                int passwordLength = passwordEdit.getText().length();
                if (numLength > 0 && passwordLength > 0) {
                    binding.smsLoginTab.setEnabled(true);
                } else {
                    binding.smsLoginTab.setEnabled(false);
                }
                // Unlike the focus listener, this shows the icon for any non-empty text regardless
                // of focus.
                clearAccountIcon.setVisibility(numLength <= 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // password
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                boolean isNull = (passwordEdit.getText().length() > 0);
                clearPasswordIcon.setVisibility((hasFocus && isNull) ? View.VISIBLE : View.GONE);
            }
        });
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                int numLength = accountEdit.getText().length();
                int passwordLength = passwordEdit.getText().length();
                if (numLength > 0 && passwordLength > 0) {
                    binding.smsLoginTab.setEnabled(true);
                } else {
                    binding.smsLoginTab.setEnabled(false);
                }
                clearPasswordIcon.setVisibility(passwordLength <= 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // clear
        clearPasswordIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the password watcher, which also disables submit.
                passwordEdit.setText("");
                clearPasswordIcon.setVisibility(View.GONE);
            }
        });
        clearAccountIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountEdit.setText("");
                clearAccountIcon.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 登录方式选择
     */
    public void setupLoginType() {
        // -1 hides all three third-party buttons and pre-fills the account field; 0, 1 and 2 show
        // only the QQ, WeChat or Weibo button respectively; any other value leaves the layout's
        // default visibility.
        switch (AppSettings.getInstance().getLoginStyle()) {
            case -1:
                binding.weiboLogin.setVisibility(View.GONE);
                binding.wechatLogin.setVisibility(View.GONE);
                binding.qqLogin.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(AppSettings.getInstance().getEmail())) {
                    accountEdit.setText(AppSettings.getInstance().getEmail());
                }
                // The phone is applied after the email, so when both are saved the phone number is
                // what the field shows.
                if (!TextUtils.isEmpty(AppSettings.getInstance().getUserPhone())) {
                    accountEdit.setText(AppSettings.getInstance().getUserPhone());
                }
                break;
            case 0:
                binding.qqLogin.setVisibility(View.VISIBLE);
                binding.wechatLogin.setVisibility(View.GONE);
                binding.weiboLogin.setVisibility(View.GONE);
                break;
            case 1:
                binding.wechatLogin.setVisibility(View.VISIBLE);
                binding.qqLogin.setVisibility(View.GONE);
                binding.weiboLogin.setVisibility(View.GONE);
                break;
            case 2:
                binding.weiboLogin.setVisibility(View.VISIBLE);
                binding.wechatLogin.setVisibility(View.GONE);
                binding.qqLogin.setVisibility(View.GONE);
                break;
        }
    }

    private void hideTopPanel() {
        // Slides the panel up by its own height over 500 ms while fading the logo image out;
        // fill-after is off, so the view does not hold the animated end state.
        TranslateAnimation ta = new TranslateAnimation(0, 0,
                0, -binding.logoView.getHeight());
        ta.setDuration(500);
        ta.setFillAfter(false);
        binding.logoView.startAnimation(ta);

        AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
        aa.setDuration(500);
        aa.setFillAfter(false);
        binding.logoImage.startAnimation(aa);

        // Set to GONE right after the animations start, so the surrounding layout collapses at
        // once rather than at the end of the slide.
        binding.logoView.setVisibility(View.GONE);
    }

    private void showTopPanel() {
        // Mirror of hideTopPanel: slides the panel down from one panel height above into place
        // while fading the image in, then makes the panel visible.
        TranslateAnimation ta = new TranslateAnimation(0, 0,
                -binding.logoView.getHeight(), 0);
        ta.setDuration(500);
        ta.setFillAfter(false);
        binding.logoView.startAnimation(ta);

        AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
        aa.setDuration(500);
        aa.setFillAfter(false);
        binding.logoImage.startAnimation(aa);

        binding.logoView.setVisibility(View.VISIBLE);
    }

    /**
     * 按键监听
     */
    public void setupThirdPartyListeners() {
        // Binds the layout's click handlers through the binding's presenter variable; each method
        // below runs on its matching tap.
        binding.setPresenter(new AccountNumLoginHandler() {
            @Override
            public void onLoginClick() {
                String account = accountEdit.getText().toString().trim();
                // Both values are trimmed, so a password of only spaces is sent as an empty
                // string.
                String password = passwordEdit.getText().toString().trim();

                // Submit stays disabled until showUser re-enables it. This prevents repeat
                // submissions while a request is in flight.
                binding.smsLoginTab.setEnabled(false);
                presenter.shareText(account, password);
                // The keyboard is hidden after submission, and through the keyboard listener this
                // brings the logo panel and third-party row back.
                KeyboardUtils.hideKeyboard(accountEdit);
            }

            @Override
            public void onRegisterClick() {
                // Counts the tap as an analytics event before opening phone registration.
                MobclickAgent.onEventValue(AccountNumLoginActivity.this, "v20_account_register", null, 1);
                startActivity(new Intent(AccountNumLoginActivity.this, PhoneRegisterActivity.class));
            }

            @Override
            public void onQQLoginClick() {
                // OAuth starts only when the platform's app is installed; otherwise a toast names
                // the missing app and nothing else happens.
                if (SharePlatformUtils.isShareAppInstalled(AccountNumLoginActivity.this, 2)) {
                    oauthVerify(SHARE_MEDIA.QQ);
                } else {
                    App.getInstance().showToastRes(R.string.mine_login_third_party_no_qq);
                }
            }

            @Override
            public void onWeixinLoginClick() {
                if (SharePlatformUtils.isShareAppInstalled(AccountNumLoginActivity.this, 1)) {
                    oauthVerify(SHARE_MEDIA.WEIXIN);
                } else {
                    App.getInstance().showToastRes(R.string.mine_login_third_party_no_weixin);
                }
            }

            @Override
            public void onWeiboLoginClick() {
                if (SharePlatformUtils.isShareAppInstalled(AccountNumLoginActivity.this, 4)) {
                    oauthVerify(SHARE_MEDIA.SINA);
                } else {
                    App.getInstance().showToastRes(R.string.mine_login_third_party_no_weibo);
                }
            }

            @Override
            public void onVerificationLoginClick() {
                Intent intent = new Intent(AccountNumLoginActivity.this, VerificationLoginActivity.class);
                // Started for a result so that a successful verification-code login also closes
                // this screen in onActivityResult.
                startActivityForResult(intent, REQUEST_CODE_VERIFY);
            }

            @Override
            public void onFindPasswordClick() {
                MobclickAgent.onEventValue(AccountNumLoginActivity.this, "v20_account_find_password", null, 1);
                // The find-password page is the server base URL plus a fixed path, shown in the
                // in-app web screen with a localized title.
                String findPwUrl = AppUtils.getServerUrl() + "user/find_password/";
                Intent intent = new Intent(AccountNumLoginActivity.this, CommonWebActivity.class);
                intent.putExtra("web_url", findPwUrl);
                intent.putExtra("title", getString(R.string.mine_login_label_find_password));
                startActivity(intent);
            }
        });
    }

    /**
     * Applies a logged-in user to app-wide state; it is static so it can be called without an
     * instance of this activity. In order, it starts the pop-up download, sets the signed-out
     * setting and posts UserSignoutEvent for the uid, stores the user as current and its id in
     * settings, and toasts success. It then notifies club listeners, posts two MyProfileEvent
     * codes, re-runs app initialization and updates the analytics account with the name and uid.
     */
    public static void completeLogin(User user) {

        fetchPopwindows();

        AppSettings.getInstance().setSignedOut(true);
        SharedHolder.getInstance().post(new UserSignoutEvent(user.getUid()));

        App.getInstance().setCurrentUser(user);
        AppSettings.getInstance().setUserId(user.getUid());
        App.getInstance().showToastRes(R.string.mine_login_toast_login_successful);
        App.getInstance().doNothing();
        ClubPresenter.notifyListeners(15, 0L, null);

        SharedHolder.getInstance().post(new MyProfileEvent(1));
        SharedHolder.getInstance().post(new MyProfileEvent(4));

        AppInitializer.init(App.getInstance());
        AnalyticsHelper.getAnalytics().updateUserAccount(user.getName(), String.valueOf(user.getUid()));
    }

    private static void fetchPopwindows(){
        Call call = ApiClient2.getPopWindow();
        // Subscribing and observing both use the io scheduler, so parsing and database saves stay
        // off the main thread; errors are only printed.
        Observable.create(new NetSubscribe(call)).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Observer() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        System.out.println(e.getMessage());
                    }

                    @Override
                    public void onNext(Object o) {
                        String body = (String) o;
                        handlePopwindows(body);
                    }

                    public void handlePopwindows(String body) {

                        ServerCodeJson json = JSON.parseObject(body, ServerCodeJson.class);

                        // A body that parses to null or carries any non-zero code stops here
                        // without saving anything.
                        if (json == null || json.getCode() != 0) {
                            return;
                        }

                        List<PopwindowBean> datas = json.getData(PopwindowBean.class);
                        // Each returned bean is saved one by one; nothing already stored is
                        // removed first.
                        for (PopwindowBean bean : datas) {
                            bean.save();
                        }
                    }
                });
    }

    /**
     * Starts the third-party OAuth flow; the outcome arrives in the listener below, and only an
     * accepted result continues to fetchPlatformInfo.
     */
    private void oauthVerify(SHARE_MEDIA platform) {
        // Weibo skips the loading dialog; the other platforms show it until a callback dismisses
        // it.
        if (platform != SHARE_MEDIA.SINA) {
            showMessage(getString(R.string.dialog_loading), true);
        }
        // Province and city tables are imported when empty, because fetchPlatformInfo later maps
        // city names to ids through City.
        if (Province.getCount() <= 0L) {
            Province.importDatas();
            City.importDatas();
        }
        // A fresh object for each attempt, so values from an earlier failed attempt never carry
        // into this one.
        loginParams = new org.json.JSONObject();
        UMShareAPI.get(this).doOauthVerify(this, platform, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                BikeLogger.logInfo("umDoOauthVerify", "onStart " + share_media);
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                BikeLogger.logDebug("hh", "doOauthVerify map == " + (map != null ? map.keySet() : null));
                // Accepted when the map exists and either the platform is WeChat or a non-empty
                // uid is present, so WeChat passes without a uid.
                if (map != null && (share_media == SHARE_MEDIA.WEIXIN || !TextUtils.isEmpty(map.get("uid")))) {
                    try {
                        // ltype is 0 for QQ, 1 for WeChat and 2 for Weibo. QQ and WeChat read
                        // access_token and openid, while Weibo prefers access_key, falls back to
                        // access_token, and uses uid as the open id.
                        int lType = 0;
                        String accessToken = null;
                        String openId = null;
                        if (platform == SHARE_MEDIA.QQ) {
                            lType = 0;
                            accessToken = map.get("access_token");
                            openId = map.get("openid");
                        } else if (platform == SHARE_MEDIA.WEIXIN) {
                            lType = 1;
                            accessToken = map.get("access_token");
                            openId = map.get("openid");
                        } else if (platform == SHARE_MEDIA.SINA) {
                            lType = 2;
                            accessToken = map.get("access_key");
                            accessToken = TextUtils.isEmpty(accessToken) ? map.get("access_token") : accessToken;
                            openId = map.get("uid");
                        }
                        loginParams.put("ltype", lType);
                        loginParams.put("access_token", accessToken);
                        loginParams.put("open_id", openId);
                        // The profile request starts only after the three auth fields are stored;
                        // its callback completes loginParams.
                        fetchPlatformInfo(platform);
                    } catch (Exception e) {
                        App.getInstance().showToastRes(R.string.mine_profile_toast_3rd_parse_failed);
                        e.printStackTrace();
                        dismissDialog();
                    }
                } else {
                    App.getInstance().showToastRes(R.string.mine_profile_toast_3rd_auth_failed);
                    dismissDialog();
                }
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                BikeLogger.logDebug("hh", "umDoOauthVerify onError " + share_media + " , " + throwable);
                App.getInstance().showToastRes(R.string.mine_profile_toast_3rd_auth_failed);
                dismissDialog();
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                // Cancel closes the dialog without a toast, unlike the error path.
                BikeLogger.logBike("umDoOauthVerify onCancel " + share_media);
                AccountNumLoginActivity.this.dismissDialog();
            }
        });
    }

    private void fetchPlatformInfo(SHARE_MEDIA platform) {
        // Second step of third-party login: reads the profile for the same platform and, on
        // success, passes the completed loginParams to presenter.onShareResult.
        UMShareAPI.get(this).getPlatformInfo(this, platform, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                BikeLogger.logInfo("umDoOauthVerify", "onStart " + share_media);
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                BikeLogger.logDebug("hh", "status = " + i + "--" + (map != null ? map.keySet() : null));

                if (map != null) {
                    try {
                        String unionId = null;
                        String nickname = null;
                        String avatarUrl = null;
                        String provice = null;
                        String city = null;
                        // Gender is 1 only when the profile value equals the Chinese character for
                        // male; any other or missing value gives 0.
                        int gender = 1;
                        if (platform == SHARE_MEDIA.QQ) {
                            nickname = map.get("screen_name");
                            avatarUrl = map.get("profile_image_url");
                            provice = map.get("province");
                            city = map.get("city");
                            if ("男".equals(map.get("gender"))) {
                                gender = 1;
                            } else {
                                gender = 0;
                            }
                        } else if (platform == SHARE_MEDIA.WEIXIN) {
                            // unionid is read only for WeChat, and it is written to loginParams
                            // only when non-empty.
                            unionId = map.get("unionid");
                            nickname = map.get("screen_name");
                            avatarUrl = map.get("profile_image_url");
                            provice = map.get("province");
                            city = map.get("city");
                            if ("男".equals(map.get("gender"))) {
                                gender = 1;
                            } else {
                                gender = 0;
                            }
                        } else if (platform == SHARE_MEDIA.SINA) {
                            nickname = map.get("screen_name");
                            avatarUrl = map.get("profile_image_url");
                            // Weibo gives a single location string, which is used as the city; the
                            // province stays null.
                            city = map.get("location");
                            if ("男".equals(map.get("gender"))) {
                                gender = 1;
                            } else {
                                gender = 0;
                            }
                        }
                        if (!TextUtils.isEmpty(unionId)) {
                            loginParams.put("union_id", unionId);
                        }
                        loginParams.put("avatar", avatarUrl);
                        loginParams.put("nick_name", nickname);

                        // City name is tried first, then the province name when the city is
                        // unknown; a 0 from both, or an empty city, is sent as 1. Example: with a
                        // blank city, no lookup runs, cityId stays 0, and city_id becomes 1.
                        int cityId = 0;
                        if (!TextUtils.isEmpty(city)) {
                            cityId = City.getCityIdByName(city);
                            if (cityId == 0) {
                                cityId = City.getCityIdByName(provice);
                            }
                        }
                        loginParams.put("city_id", cityId == 0 ? 1 : cityId);
                        loginParams.put("gender", gender);
                        presenter.onShareResult(platform, loginParams);
                    } catch (Exception e) {
                        App.getInstance().showToastRes(R.string.mine_profile_toast_3rd_request_failed);
                        e.printStackTrace();
                        dismissDialog();
                    }
                } else {
                    App.getInstance().showToastRes(R.string.mine_profile_toast_3rd_request_failed);
                    dismissDialog();
                }
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                BikeLogger.logError("umDoOauthVerify", "onError " + share_media + " , " + throwable);
                App.getInstance().showToastRes(R.string.mine_profile_toast_3rd_request_failed);
                dismissDialog();
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                BikeLogger.logInfo("umDoOauthVerify", "onCancel " + share_media);
                AccountNumLoginActivity.this.dismissDialog();
            }
        });
    }

    /**
     * 登录信息返回处理
     * @param user 成功为user信息, 失败为null
     */
    @Override
    public void showUser(User user) {
        // Re-enables submit on every answer, success or failure, so the user can retry; on null
        // the screen stays open.
        binding.smsLoginTab.setEnabled(true);
        if (user != null) {
            completeLogin(user);
            finish();
        }
    }

    /**
     * @param loginArg
     *          status 和 user(login状态)
     */
    @Override
    public void showUserData(HashMap<String,Object> loginArg) {
        // Status 0 finishes login. Status 1 saves the user locally and opens phone binding with
        // type 3 and the uid, leaving this screen open. Any other status, or a null map, does
        // nothing.
        if (loginArg != null) {
            int loginStatus = (Integer) loginArg.get("status");
            User user = (User) loginArg.get("user");
            switch (loginStatus) {
                case 0:
                    completeLogin(user);
                    finish();
                    break;
                case 1:
                    user.save();
                    Intent phoneBindIntent = new Intent(this, PhoneBindActivity.class);
                    phoneBindIntent.putExtra("type", 3);
                    phoneBindIntent.putExtra("user_id", user.getUid());
                    startActivity(phoneBindIntent);
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded to the share SDK so its OAuth and profile callbacks can complete after
        // returning from the platform app.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_VERIFY) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the presenter once the activity is torn down.
        presenter.destroy();
    }
}
