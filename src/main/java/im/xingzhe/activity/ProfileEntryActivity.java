/*
 * Shows the signed-in user's profile and handles phone, email, password, third-party account and
 * sign-out actions. Every onResume re-reads the current user from App, redraws all the labels from
 * it and rebuilds the workout presenter. The user field is the state every click handler reads,
 * and server success callbacks change and save it. Binding a third-party account runs as a chain
 * of callbacks: authorizeThirdParty gets the OAuth token, fetchPlatformInfo adds profile data to
 * bindParams, bindThirdParty sends it, and applyThirdPartyBinding stores the result. Signing out
 * first checks for workouts not yet uploaded, then asks for confirmation, then logout tears down
 * the session and the services.
 */
package im.xingzhe.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.calc.display.RemoteServiceManager;
import im.xingzhe.chat.ChatClient;
import im.xingzhe.model.database.City;
import im.xingzhe.model.database.Province;
import im.xingzhe.model.database.User;
import im.xingzhe.model.database.Workout;
import im.xingzhe.mvp.contract.WorkoutCleanupContract;
import im.xingzhe.mvp.presetner.ClubPresenter;
import im.xingzhe.mvp.repository.WorkoutSyncPresenter;
import im.xingzhe.mvp.view.activity.LevelPermissionActivity;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.network.BaseCallback;
import im.xingzhe.service.WorkoutRemoteService;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.settings.BaseSharedPreference;
import im.xingzhe.settings.RemoteSharedPrefs;
import im.xingzhe.util.AppUtils;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.JsonUtils;
import im.xingzhe.view.StyledAlertDialogBuilder;
import im.xingzhe.view.UserAvatarView;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class ProfileEntryActivity extends BaseActivity {

    public static final int REQUEST_PHONE_BIND = 0x01;
    public static final int REQUEST_EMAIL_BIND = 0x02;
    /**
     * These are sent as "ltype" in the bind request and used as switch keys in
     * applyThirdPartyBinding. onThirdPartClick and unbindPlatform use the same numbers 0, 1 and 2
     * as literals.
     */
    public static final int TYPE_QQ = 0;
    public static final int TYPE_WECHAT = 1;
    public static final int TYPE_WEIBO = 2;

    @InjectView(R.id.toolbar)
    Toolbar toolbar;

    @InjectView(R.id.avatarView)
    UserAvatarView avatarView;
    @InjectView(R.id.nicknameView)
    TextView nicknameView;
    @InjectView(R.id.emailView)
    TextView emailView;
    @InjectView(R.id.cityView)
    TextView cityView;
    @InjectView(R.id.phoneContainer)
    View phoneContainer;
    @InjectView(R.id.phoneView)
    TextView phoneView;
    @InjectView(R.id.passwordHintView)
    TextView passwordHintView;
    @InjectView(R.id.signoutBtn)
    TextView signoutBtn;
    @InjectView(R.id.wechatBtn)
    Button wechatBtn;
    @InjectView(R.id.qqBtn)
    Button qqBtn;
    @InjectView(R.id.weiboBtn)
    Button weiboBtn;


    /**
     * Snapshot of App's current user, replaced on each onResume. Handlers change this same object
     * and call save() on it.
     */
    private User user;
    /**
     * Request body for a third-party bind. It is created fresh in authorizeThirdParty, gets ltype,
     * access_token and open_id in the first callback and profile fields in the second, and is then
     * posted by bindThirdParty.
     */
    private JSONObject bindParams;

    /**
     * Assigned in refreshUserInfo, so signoutClick depends on onResume having run first.
     */
    WorkoutCleanupContract presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_entry);
        // Injection must come before initToolbar and setupViews, because setupViews uses the
        // injected signoutBtn.
        ButterKnife.inject(this);
        initToolbar(true);
        setupViews();
    }

    private void setupViews() {
        setTitle(R.string.mine_title_profile);
        
        if (App.getInstance().isLoggedIn()) {
            signoutBtn.setVisibility(View.VISIBLE);
        } else {
            signoutBtn.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshUserInfo();
    }

    private void refreshUserInfo() {
        // The user is read again on every resume so that changes made in screens started from here
        // show up when the user returns.
        user = App.getInstance().getCurrentUser();
        if (user == null) {
            // With no current user the screen closes and nothing below runs, so the handlers are
            // not reached from this path with a null user.
            finish();
            return;
        }

        presenter = new WorkoutSyncPresenter();

        avatarView.setAvatarMode(2);
        avatarView.setAvatarForUrl(user.getPhotoUrl());
        avatarView.setUserLevelText(user.getLevel());
        avatarView.setWhiteRingBackground();

        // The pro frame and title show only for a non-null, non-empty pro name; otherwise the
        // frame is hidden and the title is cleared.
        if (user.getProName() != null && !user.getProName().isEmpty()) {
            avatarView.setFrameVisible(true);
            avatarView.setProTitle(user.getProName());
        } else {
            avatarView.setFrameVisible(false);
            avatarView.setProTitle(null);
        }
        nicknameView.setText(user.getName());

        // Example: province "P" and city "C" give "P C". If AppUtils.containsCityName(province) is
        // true, the province is dropped and the label is "C". If both are empty, the "not set"
        // string is shown instead.
        String cityName = "";
        if (!TextUtils.isEmpty(user.getProvince()) && !AppUtils.containsCityName(user.getProvince())) {
            cityName = user.getProvince()+" ";
        }

        if (!TextUtils.isEmpty(user.getCity())) {
            cityName += user.getCity();
        }
        if(TextUtils.isEmpty(cityName)){
            cityView.setText(R.string.value_not_setting);
        }else {
            cityView.setText(cityName);
        }

        String phoneNumber = user.getPhone();
        if (TextUtils.isEmpty(phoneNumber)) {
            phoneView.setText(R.string.mine_profile_desc_bind_phone);
        } else {
            phoneView.setText(phoneNumber);
        }

        if(TextUtils.isEmpty(user.getEmail())){
            emailView.setText(R.string.mine_profile_desc_bind_email);
        }else {
            emailView.setText(user.getEmail());
        }

        // 0 means no password yet, so the row offers to set one; any other value offers to change
        // it.
        if (user.getHavePassword() == 0) {
            passwordHintView.setText(R.string.mine_profile_desc_set_password);
        } else {
            passwordHintView.setText(R.string.mine_profile_desc_change_password);
        }

        refreshThirdPartButtons();
    }

    /**
     * For each platform, an empty stored value shows the unbind label and the plain icon.
     * Otherwise the label is AppUtils.decodeThirdPartyName of the stored value, with the binding
     * icon. applyThirdPartyBinding writes that value and unbindPlatform clears it to "".
     */
    private void refreshThirdPartButtons() {
        if (TextUtils.isEmpty(user.getQq())) {
            qqBtn.setText(R.string.mine_profile_label_3rd_unbind);
            qqBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.me_qq), null, null);
        } else {
            qqBtn.setText(AppUtils.decodeThirdPartyName(user.getQq()));
            qqBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.me_qq_binding), null, null);
        }

        if (TextUtils.isEmpty(user.getWechat())) {
            wechatBtn.setText(R.string.mine_profile_label_3rd_unbind);
            wechatBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.me_wechat), null, null);
        } else {
            wechatBtn.setText(AppUtils.decodeThirdPartyName(user.getWechat()));
            wechatBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.me_wechat_binding), null, null);
        }

        if (TextUtils.isEmpty(user.getWeibo())) {
            weiboBtn.setText(R.string.mine_profile_label_3rd_unbind);
            weiboBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.me_weibo), null, null);
        } else {
            weiboBtn.setText(AppUtils.decodeThirdPartyName(user.getWeibo()));
            weiboBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.me_weibo_binding), null, null);
        }
    }


    @OnClick(R.id.userContainer)
    void onUserClick() {
        MobclickAgent.onEventValue(this, "v20_mine_info_profile", null, 1);
        startActivity(new Intent(this, ProfileEditActivity.class));
    }

    @OnClick(R.id.competitionContainer)
    void onCompetitionClick() {
        // Signed-out users are sent to login instead of the card screen.
        if (!App.getInstance().isLoggedIn()) {
            App.getInstance().redirectToLogin();
            return;
        }
        MobclickAgent.onEventValue(this, "v20_mine_info_card_entry", null, 1);
        startActivity(new Intent(this, UserCardActivity.class));
    }

    @OnClick(R.id.deviceSettignsContainer)
    void onDeviceSettingsClick() {
        startActivity(new Intent(this, DeviceSettingsActivity.class));
    }

    @OnClick(R.id.rl_level_detail)
    void onLevelDetailClick() {
        Intent it = new Intent(this, LevelPermissionActivity.class);
        startActivity(it);
    }


    @OnClick(R.id.phoneContainer)
    void onPhoneClick() {
        // With no phone, the bind screen opens; with a phone, the unbind confirmation is shown.
        if (TextUtils.isEmpty(user.getPhone())) {
            Intent it = new Intent(this, PhoneBindActivity.class);
            it.putExtra("user_id", user.getUid());
            // The type extra is 3 when the account has no password and 2 otherwise. The email row
            // and both dialogs use the same rule and request code 76, so onActivityResult reads
            // both the phone and the email extras.
            it.putExtra("type", user.getHavePassword() == 0 ? 3 : 2);
            startActivityForResult(it, 76);
        } else {
            confirmUnbindPhone();
        }
    }

    @OnClick(R.id.emailContainer)
    void onEmailClick() {
        if (TextUtils.isEmpty(user.getEmail())) {
            Intent it = new Intent(this, EmailRegisterActivity.class);
            it.putExtra("user_id", user.getUid());
            it.putExtra("type", user.getHavePassword() == 0 ? 3 : 2);
            startActivityForResult(it, 76);
        } else {
            confirmUnbindEmail();
        }
    }

    @OnClick(R.id.passwordContainer)
    void onPasswordClick() {
        // Without a password, the user goes to phone binding if no phone is set, otherwise to
        // email registration, both with type 3. With a password, the settings screen opens with
        // type 1.
        if (user.getHavePassword() == 0) {
            if (TextUtils.isEmpty(user.getPhone())) {
                Intent it = new Intent(this, PhoneBindActivity.class);
                it.putExtra("type", 3);
                it.putExtra("user_id", user.getUid());
                startActivity(it);
            } else {
                Intent it = new Intent(this, EmailRegisterActivity.class);
                it.putExtra("user_id", user.getUid());
                it.putExtra("type", 3);
                startActivity(it);
            }
        } else {
            Intent it = new Intent(this, PasswordSettingActivity.class).putExtra("type", 1);
            startActivity(it);
        }
    }

    @OnClick(R.id.signoutBtn)
    void signoutClick() {
        MobclickAgent.onEventValue(this, "my_signout", null, 1);
        // Sign-out is refused while a workout is being recorded.
        if (RemoteServiceManager.getInstance().isSporting()) {
            App.getInstance().showToastRes(R.string.mine_history_toast_stop_sport_first);
            return;
        }

        // Loads the current user's workouts that still need handling. A non-empty list shows a
        // toast and stops; a null or empty list, or an error, leads to the logout dialog.
        // onCompleted does nothing.
        presenter.loadWorkoutsToCleanup(AppSettings.getInstance().getUserId(), new Subscriber() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                showLogoutDialog();
            }

            @Override
            public void onNext(Object o) {
                // The untyped Subscriber hands over Object, so the item is cast to a workout list
                // here.
                checkWorkoutsUploaded((List<Workout>) o);
            }

            public void checkWorkoutsUploaded(List<Workout> _list) {
                if(_list != null && !_list.isEmpty()){
                    App.getInstance().showToastRes(R.string.mine_history_toast_upload_first);
                    return;
                }

                showLogoutDialog();
            }
        });
    }

    @OnClick({R.id.wechatBtn, R.id.qqBtn, R.id.weiboBtn})
    void onThirdPartClick(View view) {
        // A button with no stored binding starts OAuth for its platform. An already bound one
        // calls bindPlatform with the type number, which calls ApiClient2.unbindThirdParty.
        switch (view.getId()) {
            case R.id.qqBtn:
                if (TextUtils.isEmpty(user.getQq())) {
                authorizeThirdParty(SHARE_MEDIA.QQ);
                } else {
                    bindPlatform(0);
                }
                break;
            case R.id.wechatBtn:
                if (TextUtils.isEmpty(user.getWechat())) {
                    authorizeThirdParty(SHARE_MEDIA.WEIXIN);
                } else {
                    bindPlatform(1);
                }
                break;
            case R.id.weiboBtn:
                if (TextUtils.isEmpty(user.getWeibo())) {
                    authorizeThirdParty(SHARE_MEDIA.SINA);
                } else {
                    bindPlatform(2);
                }
                break;
        }
    }

    private void confirmUnbindPhone() {
        // When an email is also bound, the positive button unbinds the phone (type 1). Otherwise
        // the dialog text and button change and the button opens email registration, so the phone
        // is not removed.
        final boolean hasEmail = !TextUtils.isEmpty(user.getEmail());
        String title = getString(R.string.mine_profile_dialog_title_unbind_phone);
        String content = hasEmail ? getString(R.string.mine_profile_dialog_content_unbind_phone_1, user.getPhone()) : getString(R.string.mine_profile_dialog_content_unbind_phone_2, user.getPhone());
        // The dialog body and the button label both depend on hasEmail, so one flag decides both
        // the wording and the action.
        String btnLabel = hasEmail ? getString(R.string.mine_profile_dialog_btn_unbind) : getString(R.string.mine_profile_dialog_btn_bind_email);
        new StyledAlertDialogBuilder(this)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(btnLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (hasEmail) {
                            unbindContact(1);
                        } else {
                            Intent it = new Intent(ProfileEntryActivity.this, EmailRegisterActivity.class);
                            it.putExtra("user_id", user.getUid());
                            it.putExtra("type", user.getHavePassword() == 0 ? 3 : 2);
                            startActivityForResult(it, 76);
                        }
                    }
                })
                .setNegativeButton(R.string.dialog_btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    private void confirmUnbindEmail() {
        // Mirror of confirmUnbindPhone: unbinding the email (type 2) is offered only when a phone
        // is bound, and otherwise the button opens phone binding.
        final boolean hasPhone = !TextUtils.isEmpty(user.getPhone());
        String title = getString(R.string.mine_profile_dialog_title_unbind_email);
        String content = hasPhone ? getString(R.string.mine_profile_dialog_content_unbind_email_1, user.getEmail()) : getString(R.string.mine_profile_dialog_content_unbind_email_2, user.getEmail());
        String btnLabel = hasPhone ? getString(R.string.mine_profile_dialog_btn_unbind) : getString(R.string.mine_profile_dialog_btn_bind_phone);
        new StyledAlertDialogBuilder(this)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(btnLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (hasPhone) {
                            unbindContact(2);
                        } else {
                            Intent it = new Intent(ProfileEntryActivity.this, PhoneBindActivity.class);
                            it.putExtra("user_id", user.getUid());
                            it.putExtra("type", user.getHavePassword() == 0 ? 3 : 2);
                            startActivityForResult(it, 76);
                        }
                    }
                })
                .setNegativeButton(R.string.dialog_btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    private void unbindContact(final int type) {
        // type is sent to the server as is: 1 means phone, 2 means email. Only on success is the
        // local field nulled and saved, and the label reset.
        ApiClient2.unbindAccount(new BaseCallback(this) {
            @Override
            public void onSuccess(String response) throws JSONException {
                App.getInstance().showToastRes(R.string.mine_profile_toast_unbind_successful);
                if (type == 1) {
                    // phone
                    user.setPhone(null);
                    user.save();

                    // The label change is posted to the UI thread because views must be updated on
                    // the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            phoneView.setText(R.string.mine_profile_desc_bind_phone);
                        }
                    });

                } else if (type == 2) {
                    // email
                    user.setEmail(null);
                    user.save();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            emailView.setText(R.string.mine_profile_desc_bind_email);
                        }
                    });
                }
            }
        }, type);
    }

    private void logoutConfirmed() {
        logout(true);
    }

    /**
     * finish is a boxed Boolean, so passing null would fail at the if below; the only caller
     * passes true.
     */
    private void logout(Boolean finish) {
        // The steps run in order: server logout and settings reset, then clearing the current
        // user, stopping the workout service, resetting the workout, releasing the API client and
        // logging out of chat.
        ApiClient2.logout();
        AppSettings.getInstance().setSignedOut(false);
        AppSettings.getInstance().setEventId(0);
        AppSettings.getInstance().setEventType(0);
        RemoteSharedPrefs.getInstance().putValue("key_upload_location", false);
        AppSettings.getInstance().setSyncQqHealth(false);
        ((BaseSharedPreference) AppSettings.getInstance()).putValue("key_main_club_auth", 0);
        App.getInstance().setCurrentUser(null);
        App.getInstance().stopRemoteService(WorkoutRemoteService.class);
        RemoteServiceManager.getInstance().resetWorkout();
        ApiClient2.release();
        ChatClient.getInstance().logout(true, null);

        App.getInstance().showToastRes(R.string.mine_profile_toast_logout_successful);

        signoutBtn.setVisibility(View.GONE);
        // Other screens learn of the logout through msg_user_logout and club listener code 13.
        sendEvent(R.id.msg_user_logout);
        ClubPresenter.notifyListeners(13, 0L, null);

        if (finish) {
            finish();
        }
    }

    private void showLogoutDialog() {
        // Only the positive button logs out. Cancel and a touch outside just close the dialog.
        new StyledAlertDialogBuilder(this)
                .setTitle(R.string.mine_profile_dialog_title_logout)
                .setMessage(R.string.mine_profile_dialog_content_logout)
                .setPositiveButton(R.string.mine_profile_dialog_btn_do_logout, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logoutConfirmed();
                    }
                })
                .setNegativeButton(R.string.mine_profile_dialog_btn_not_logout, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show()
                .setCanceledOnTouchOutside(true);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed to the share SDK first and whatever resultCode is, so its own OAuth
        // screens get their results even when they are not RESULT_OK.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }

        // Only request 76 is handled here. A non-empty phoneNumber or email extra updates the
        // label; the user field is not touched.
        if (requestCode == 76 && data != null) {
            String phoneNumber = data.getStringExtra("phoneNumber");
            if (!TextUtils.isEmpty(phoneNumber)) {
                phoneView.setText(phoneNumber);
            }
            String email = data.getStringExtra("email");
            if(!TextUtils.isEmpty(email)){
                emailView.setText(email);
            }
        }
    }


    private void authorizeThirdParty(final SHARE_MEDIA platform) {
        // No loading dialog is shown for SINA.
        if (platform != SHARE_MEDIA.SINA) {
            showLoadingDialog();
        }
        // The province and city tables are imported when empty, because fetchPlatformInfo turns
        // city names into ids with City.getCityIdByName.
        if (Province.getCount() <= 0) {
            Province.importDatas();
            City.importDatas();
        }

        // A new object for each attempt, so fields from an earlier attempt do not carry over.
        bindParams = new JSONObject();
        UMShareAPI.get(this).doOauthVerify(this, platform, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                BikeLogger.logBike("umDoOauthVerify onStart " + share_media);
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                BikeLogger.logBike("umDoOauthVerify onComplete " + share_media);
                // A null map always fails. A missing uid fails for every platform except WEIXIN,
                // which is not checked for uid.
                if (map == null || (share_media != SHARE_MEDIA.WEIXIN && TextUtils.isEmpty(map.get("uid")))) {
                    App.getInstance().showToastRes(R.string.mine_profile_toast_3rd_auth_failed);
                    dismissDialog();
                    return;
                }
                try {
                    String openId = null;
                    String accessToken = null;
                    int type = TYPE_QQ;
                    // QQ and WEIXIN read the same keys; only SINA differs.
                    if (platform == SHARE_MEDIA.QQ) {
                        type = TYPE_QQ;
                        accessToken = map.get("access_token");
                        openId = map.get("openid");
                    } else if (platform == SHARE_MEDIA.WEIXIN) {
                        type = TYPE_WECHAT;
                        accessToken = map.get("access_token");
                        openId = map.get("openid");
                    } else if (platform == SHARE_MEDIA.SINA) {
                        type = TYPE_WEIBO;
                        // SINA prefers access_key and falls back to access_token when it is empty;
                        // its open id comes from uid.
                        String s = map.get("access_key");
                        if (TextUtils.isEmpty(s)) {
                            s = map.get("access_token");
                        }
                        accessToken = s;
                        openId = map.get("uid");
                    }
                    bindParams.put("ltype", type);
                    bindParams.put("access_token", accessToken);
                    bindParams.put("open_id", openId);
                    // The profile request starts only after the token fields are in bindParams, so
                    // the bind request carries both.
                    fetchPlatformInfo(platform);
                } catch (Exception e) {
                    App.getInstance().showToastRes(R.string.mine_profile_toast_3rd_parse_failed);
                    e.printStackTrace();
                    dismissDialog();
                }
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                BikeLogger.logBike("umDoOauthVerify onError " + share_media + " , " + throwable);
                App.getInstance().showToastRes(R.string.mine_profile_toast_3rd_auth_failed);
                dismissDialog();
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                BikeLogger.logBike("umDoOauthVerify onCancel " + share_media);
                dismissDialog();
            }
        });
    }

    /**
     * Second OAuth step: reads the nickname, avatar, location and gender, then sends the bind
     * request. Errors and cancels here close the loading dialog.
     */
    private void fetchPlatformInfo(final SHARE_MEDIA platform) {
        UMShareAPI.get(this).getPlatformInfo(this, platform, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                BikeLogger.logInfo("umDoOauthVerify", "onStart " + share_media);
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                BikeLogger.logInfo("auth", "status = " + i);
                // A null map ends the chain with a toast and closes the loading dialog.
                if (map == null) {
                    App.getInstance().showToastRes(R.string.mine_profile_toast_3rd_request_failed);
                    dismissDialog();
                    return;
                }
                try {
                    int type = TYPE_QQ;
                    String nickName = null;
                    String avatarUrl = null;
                    String province = null;
                    String city = null;
                    boolean isMale = true;
                    String unionId = null;
                    if (platform == SHARE_MEDIA.QQ) {
                        type = TYPE_QQ;
                        nickName = map.get("screen_name");
                        avatarUrl = map.get("profile_image_url");
                        province = map.get("province");
                        city = map.get("city");
                        // Gender is male only when the value equals the fixed literal; any other
                        // value, including a missing one, counts as not male.
                        isMale = "男".equals(map.get("gender")) ? true : false;
                    } else if (platform == SHARE_MEDIA.WEIXIN) {
                        type = TYPE_WECHAT;
                        unionId = map.get("unionid");
                        nickName = map.get("screen_name");
                        avatarUrl = map.get("profile_image_url");
                        province = map.get("province");
                        city = map.get("city");
                        isMale = "男".equals(map.get("gender")) ? true : false;
                    } else if (platform == SHARE_MEDIA.SINA) {
                        type = TYPE_WEIBO;
                        nickName = map.get("screen_name");
                        avatarUrl = map.get("profile_image_url");
                        // SINA gives a single location, used as the city, so province stays null
                        // for it.
                        city = map.get("location");
                        isMale = "男".equals(map.get("gender")) ? true : false;
                    }
                    // union_id is added only when the platform returned one, which happens only on
                    // the WEIXIN branch.
                    if (!TextUtils.isEmpty(unionId)) {
                        bindParams.put("union_id", unionId);
                    }

                    bindParams.put("avatar", avatarUrl);
                    bindParams.put("nick_name", nickName);

                    // Example: an unknown city gives 0, so the province name is tried. If that
                    // gives 5, the request sends 5. If both give 0, or the city is empty, it sends
                    // 1.
                    int cityId = 0;
                    if (!TextUtils.isEmpty(city)) {
                        cityId = City.getCityIdByName(city);
                        if (cityId == 0) {
                            cityId = City.getCityIdByName(province);
                        }
                    }
                    // The city name itself is not sent, only the resolved id, with 1 as the
                    // fallback.
                    bindParams.put("city_id", cityId == 0 ? 1 : cityId);
                    bindParams.put("gender", isMale ? 1 : 0);
                    bindThirdParty(type, bindParams);
                } catch (Exception e) {
                    App.getInstance().showToastRes(R.string.mine_profile_toast_3rd_request_failed);
                    e.printStackTrace();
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
                dismissDialog();
            }
        });
    }

    private void bindThirdParty(final int type, final JSONObject params) {
        // On success, a toast is shown and the result is applied on the UI thread, using the same
        // params object that was sent.
        ApiClient2.bindThirdPartyAccount(new BaseCallback(this) {
            @Override
            public void onSuccess(String response) throws JSONException {
                App.getInstance().showToastRes(R.string.mine_profile_toast_bind_successful);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        applyThirdPartyBinding(type, params);
                    }
                });
            }
        }, params);

    }

    private void bindPlatform(final int type) {

        // The loading dialog is shown before the request to unlink the account already bound for
        // this type.
        showLoadingDialog();
        // The type number goes to the server, and on success unbindPlatform resets the matching
        // button and user field.
        ApiClient2.unbindThirdParty(new BaseCallback(this) {
            @Override
            public void onSuccess(String response) throws JSONException {
                App.getInstance().showToastRes(R.string.mine_profile_toast_bind_successful);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        unbindPlatform(type);
                    }
                });
            }
        }, type);

    }

    private void applyThirdPartyBinding(int type, JSONObject params) {
        String openId = JsonUtils.getString("open_id", params);
        String accessToken = JsonUtils.getString("access_token", params);
        String nickName = JsonUtils.getString("nick_name", params);
        // The open id, token and nickname are packed into one string and stored in the platform's
        // user field. refreshThirdPartButtons later turns it back into a label with
        // decodeThirdPartyName.
        String content = AppUtils.encodeThirdPartyCredentials(openId, accessToken, nickName);

        BikeLogger.logBike("bindSuccess");
        switch (type) {
            case TYPE_QQ:
                MobclickAgent.onEventValue(this, "v20_mine_info_bind_qq", null, 1);
                qqBtn.setText("" + nickName);
                qqBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.me_qq_binding), null, null);
                user.setQq(content);
                // Binding QQ also turns on QQ health sync; logout turns it off again.
                AppSettings.getInstance().setSyncQqHealth(true);
                break;
            case TYPE_WECHAT:
                MobclickAgent.onEventValue(this, "v20_mine_info_bind_wechat", null, 1);
                wechatBtn.setText("" + nickName);
                wechatBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.me_wechat_binding), null, null);
                user.setWechat(content);
                break;
            case TYPE_WEIBO:
                MobclickAgent.onEventValue(this, "v20_mine_info_bind_weibo", null, 1);
                weiboBtn.setText("" + nickName);
                weiboBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.me_weibo_binding), null, null);
                user.setWeibo(content);
                break;
        }
        // The user is saved once after the switch. An unknown type still saves, but with nothing
        // changed.
        user.save();
    }

    /**
     * The type numbers here match TYPE_QQ, TYPE_WECHAT and TYPE_WEIBO.
     */
    private void unbindPlatform(int type) {
        switch (type) {
            case 0:
                qqBtn.setText(R.string.mine_profile_label_3rd_unbind);
                qqBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.me_qq), null, null);
                // The field is cleared to "" rather than null. TextUtils.isEmpty treats both as
                // unbound, both in refreshThirdPartButtons and in onThirdPartClick.
                user.setQq("");
                break;
            case 1:
                wechatBtn.setText(R.string.mine_profile_label_3rd_unbind);
                wechatBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.me_wechat), null, null);
                user.setWechat("");
                break;
            case 2:
                weiboBtn.setText(R.string.mine_profile_label_3rd_unbind);
                weiboBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.me_weibo), null, null);
                user.setWeibo("");
                break;
        }
        user.save();
    }
}
