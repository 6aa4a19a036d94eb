/*
 * Builds a settings-and-about screen: three switches mirror stored preferences and write back on
 * each toggle, while clickable rows record an analytics event and open a web page, store, feedback
 * form, crash guide, or the SOS and recommendation screens. The QQ-health switch needs a logged-in
 * user with a QQ value; otherwise it reverts and sends the user to login or to a bind prompt. A QQ
 * login flow chains login, a user-info fetch and a server bind, and a successful bind turns that
 * switch on. The version flag compares a stored version code with the running one and is cleared
 * by opening the version page.
 */
package im.xingzhe.activity.more;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.BaseActivity;
import im.xingzhe.activity.CrashTipsActivity;
import im.xingzhe.activity.ProfileEntryActivity;
import im.xingzhe.chat.jump.IntentJumper;
import im.xingzhe.fragment.NotificationSettingsFragment;
import im.xingzhe.settings.BaseSharedPreference;
import im.xingzhe.settings.RemoteSharedPrefs;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.model.database.User;
import im.xingzhe.network.BaseCallback;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.util.AppUtils;
import im.xingzhe.view.StyledAlertDialogBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class NewMoreActivity extends BaseActivity {

    /**
     * Filled by ButterKnife.inject in onCreate from the ids in these annotations, and null before
     * that call.
     */
    @InjectView(R.id.autoUpload)
    Switch autoUpload;
    @InjectView(R.id.syncQQhealth)
    Switch syncQQhealth;
    @InjectView(R.id.autoFront)
    Switch autoFront;
    @InjectView(R.id.versionView)
    TextView versionView;
    @InjectView(R.id.versionFlag)
    TextView versionFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_more);
        // This must follow setContentView, since the lookups search the inflated layout, and it
        // must precede every use of the switch and text fields below.
        ButterKnife.inject(this);
        initToolbar(true);
        // The push switches sit with the other switches.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.notification_settings_container, new NotificationSettingsFragment()).commit();
        }
        versionView.setText(App.getInstance().getVersionName());
        // The flag shows until the user opens the version page for this build. For example, a
        // stored click code of 40 with a running code of 42 shows it; versionClick then stores 42,
        // so the flag stays hidden until the next version code.
        if (AppSettings.getInstance().getVersionClick() < App.getInstance()
                .getVersionCode()) {
            versionFlag.setVisibility(View.VISIBLE);
        } else {
            versionFlag.setVisibility(View.GONE);
        }
        // auto upload mode: 1 = upload, 2 = don't upload
        if (AppSettings.getInstance().getAutoUploadMode() == 2) {
            autoUpload.setChecked(false);
        } else {
            autoUpload.setChecked(true);
        }
        // The listener is registered after the initial setChecked, so restoring the saved state
        // does not write it straight back.
        autoUpload
                .setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            AppSettings.getInstance().setAutoUploadMode(1);
                        } else {
                            AppSettings.getInstance().setAutoUploadMode(2);
                        }
                    }
                });
        syncQQhealth.setChecked(AppSettings.getInstance().isSyncQqHealth());
        syncQQhealth
                .setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // Turning the switch on is kept only when a user is logged in and has a
                        // non-empty QQ value. Each refusal path calls setChecked(false), which
                        // re-enters this listener with isChecked false and so also stores false.
                        if (isChecked) {
                            if (App.getInstance().isLoggedIn()) {
                                String qq = App.getInstance().getCurrentUser().getQq();
                                if (TextUtils.isEmpty(qq)) {
                                    syncQQhealth.setChecked(false);
                                    showQqBindDialog();
                                } else {
                                    AppSettings.getInstance().setSyncQqHealth(true);
                                }
                            } else {
                                App.getInstance().redirectToLogin();
                                syncQQhealth.setChecked(false);
                            }
                        } else {
                            AppSettings.getInstance().setSyncQqHealth(false);
                        }
                    }
                });

        // The flag lives in RemoteSharedPrefs under "key_app_auto_front" and defaults to true when
        // never written. The cast exposes getBoolean, which the listener's putValue counterpart
        // does not need.
        autoFront.setChecked(((BaseSharedPreference) RemoteSharedPrefs.getInstance()).getBoolean("key_app_auto_front", true));
        autoFront.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                RemoteSharedPrefs.getInstance().putValue("key_app_auto_front", isChecked);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The positive button opens the profile entry screen. The negative button's empty handler just
     * lets the dialog close, leaving the switch off.
     */
    private void showQqBindDialog() {
        new StyledAlertDialogBuilder(this)
                .setTitle("此功能需要绑定QQ账号后才可以使用,是否去绑定？")
                .setPositiveButton("去绑定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openProfileEntry(NewMoreActivity.this);
                    }
                }).setNegativeButton("不了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

    @OnClick(R.id.taobaoView)
    void taobaoClick() {
        // Records a counted analytics event with value 1 before leaving the screen, the same
        // pattern the other tracked rows use.
        MobclickAgent.onEventValue(this, "more_taobao", null, 1);
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri
                .parse("http://shop.company.example");
        intent.setData(content_url);
        startActivity(intent);
    }

    @OnClick(R.id.shareView)
    void shareClick() {
        MobclickAgent.onEventValue(this, "more_share", null, 1);
        // With no app registered for market: links, startActivity throws
        // ActivityNotFoundException, which lands here and shows a toast instead of crashing.
        try {
            Uri uri = Uri.parse("market://details?id=im.xingzhe");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            App.getInstance().showToast("请先安装安卓市场。");
        }
    }

    @OnClick(R.id.feedbackView)
    void feedbackClick() {
        MobclickAgent.onEventValue(this, "more_feedback", null, 1);
        // User id and name are added only for a logged-in user; the version and device keys are
        // always attempted.
        JSONObject extInfo = new JSONObject();
        try {
            if (App.getInstance().isLoggedIn()) {
                User user = App.getInstance().getCurrentUser();
                extInfo.put("userId", user.getUid());
                extInfo.put("userName", user.getName());
            }
            extInfo.put("version", App.getInstance().getVersionName());
            extInfo.put("Android SDK", Build.VERSION.RELEASE);
            extInfo.put("Device", Build.MANUFACTURER + " " + Build.MODEL);
        } catch (JSONException e) {
            // A JSONException skips the remaining puts, but the partly filled object is still
            // handed to the feedback API below.
            e.printStackTrace();
        }
        FeedbackAPI.setAppExtInfo(extInfo);
        FeedbackAPI.openFeedbackActivity();
    }

    @OnClick(R.id.helpView)
    void helpClick() {
        MobclickAgent.onEventValue(this, "more_help", null, 1);
        IntentJumper.openWebPage(this, "http://www.company.example/newhelp/#/app_help", null);
    }

    @OnClick(R.id.crashHandlerView)
    void crashHandlerClick() {
        // The crash document address comes from AppUtils and is passed as the intent's data Uri.
        Intent intent = new Intent(this, CrashTipsActivity.class);
        intent.setData(Uri.parse(AppUtils.getCrashDocumentUrl()));
        startActivity(intent);
    }

    @OnClick(R.id.versionContainer)
    void versionClick() {
        MobclickAgent.onEventValue(this, "more_version", null, 1);
        IntentJumper.openWebPage(this, "http://www.company.example/document/474", null);
        // Storing the running version code here is what keeps versionFlag hidden on later onCreate
        // calls, until the version code rises.
        AppSettings.getInstance().setVersionClick(App.getInstance().getVersionCode());
        versionFlag.setVisibility(View.GONE);
    }

    /**
     * This method is static and takes the launching Activity as a parameter rather than using this
     * instance.
     */
    public static void openProfileEntry(Activity activity) {
        Intent intent = new Intent(activity, ProfileEntryActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Runs in two stages: a successful login yields a token used to fetch the user's info. Only
     * when both stages succeed are the two responses, as strings, passed to bindQqAccount; an
     * error or cancel at either stage shows a toast and stops.
     */
    private void loginWithQq() {
        final Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        tencent.login(this, "get_user_info,get_simple_userinfo", new IUiListener() {
            @Override
            public void onComplete(final Object loginResponse) {
                // The token is read from the same Tencent instance that just completed login, so
                // it belongs to that session.
                QQToken token = tencent.getQQToken();
                UserInfo info = new UserInfo(NewMoreActivity.this, token);
                info.getUserInfo(new IUiListener() {
                    @Override
                    public void onComplete(Object userInfoResponse) {
                        String qqAuth = loginResponse.toString();
                        String qqUserInfo = userInfoResponse.toString();
                        bindQqAccount(qqAuth, qqUserInfo);

                    }

                    @Override
                    public void onError(UiError uiError) {
                        App.getInstance().showToast("出错: " + uiError.errorMessage + uiError.errorCode + uiError.errorMessage);
                    }

                    @Override
                    public void onCancel() {
                        App.getInstance().showToast("登录已取消");
                    }
                });
            }

            @Override
            public void onError(UiError uiError) {
                App.getInstance().showToast("出错: " + uiError.errorMessage + uiError.errorCode + uiError.errorMessage);
            }

            @Override
            public void onCancel() {
                App.getInstance().showToast("登录已取消");
            }
        });
    }


    /**
     * Shows a loading dialog and asks the server to link the QQ account. On success, the auth
     * string is saved on the current user, and QQ-health sync is switched on in both the setting
     * and the switch.
     */
    private void bindQqAccount(final String qqAuth, String qqUserInfo) {
        showLoadingDialog("正在绑定QQ...");
        ApiClient2.bindThirdParty(new BaseCallback(this) {
            @Override
            public void onSuccess(String response) throws JSONException {
                try {
                    User user = App.getInstance().getCurrentUser();
                    user.setQqAuth(qqAuth);
                    user.save();
                    App.getInstance().showToast("QQ绑定成功。");
                    // runOnUiThread runs the switch change on the main thread, where Android
                    // requires view changes to happen, whichever thread delivers this callback.
                    NewMoreActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            syncQQhealth.setChecked(true);
                        }
                    });
                    AppSettings.getInstance().setSyncQqHealth(true);
                } catch (Exception e) {
                    // Any failure while updating or saving the user shows a failure toast,
                    // although the server call has already reported success by then.
                    e.printStackTrace();
                    App.getInstance().showToast("QQ绑定失败。");
                }
            }
        }, qqAuth, qqUserInfo);
    }

    /**
     * Opens SosActivity, which builds its message from the stored location.
     */
    @OnClick(R.id.sosMsg)
    void sosMsgClick() {
        Intent intent = new Intent();
        intent.setClass(this, SosActivity.class);
        startActivity(intent);
    }

    /**
     * Opens RecommendActivity, where the user writes a message to share.
     */
    @OnClick(R.id.recommend)
    void recommendClick() {
        Intent intent = new Intent();
        intent.setClass(this, RecommendActivity.class);
        startActivity(intent);
    }


}
