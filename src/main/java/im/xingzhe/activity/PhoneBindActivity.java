/*
 * Binds a phone number to an existing account using a text or voice verification code, optionally
 * together with a new password. The intent supplies the user id, the bind type (2 for code only, 3
 * for code and password), a prefilled phone number and whether a skip action is offered. Code
 * requests go to an AuthCodePresenter, which answers through setToggleState. A successful request
 * records the number in phone and, for text codes, starts a 60-second countdown that keeps the
 * request button disabled. Both bind paths require the entered number to match that recorded
 * number, then call ApiClient2, save the updated User locally and finish.
 */
package im.xingzhe.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.umeng.analytics.MobclickAgent;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.model.database.User;
import im.xingzhe.model.event.MyProfileEvent;
import im.xingzhe.mvp.presetner.AuthCodePresenter;
import im.xingzhe.mvp.presetner.compare.SearchPresenter;
import im.xingzhe.mvp.view.activity.AccountNumLoginActivity;
import im.xingzhe.mvp.view.activity.MainTabActivity;
import im.xingzhe.mvp.view.compare.ToggleView;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.network.BaseCallback;
import im.xingzhe.util.PhoneUtil;
import im.xingzhe.util.SharedHolder;
import im.xingzhe.util.ui.KeyboardUtils;
import im.xingzhe.view.AccountInputView;

import java.io.IOException;

import okhttp3.Request;

import org.json.JSONException;

public class PhoneBindActivity extends BaseActivity implements ToggleView {

    @InjectView(R.id.phoneView)
    AccountInputView phoneView;

    @InjectView(R.id.getAuthcodeBtn)
    TextView getAuthcodeBtn;

    @InjectView(R.id.authcodeView)
    AccountInputView authcodeView;

    @InjectView(R.id.passwordView)
    AccountInputView passwordView;

    @InjectView(R.id.voiceView)
    TextView voiceView;

    @InjectView(R.id.emailBindBtn)
    TextView emailBindBtn;

    @InjectView(R.id.passwordLine)
    View passwordLine;

    @InjectView(R.id.bindBtn)
    TextView bindBtn;

    /**
     * Held as a SearchPresenter; its search call requests a code, with a last argument of 0 for a
     * text code and 1 for a voice code.
     */
    private SearchPresenter presenter;
    /**
     * Non-null only while a countdown runs; updateButtonState relies on that to keep the code
     * button disabled.
     */
    private CountDownTimer authCodeTimer;

    /**
     * {@link #BIND_WITH_AUTH_CODE} 仅用验证码绑定手机号
     * {@link #BIND_WITH_PASSWORD}  用验证码和密码绑定手机号
     */
    private int bindType;
    /**
     * The number a code was last requested for, or the prefilled number from the intent; both bind
     * paths reject any other number.
     */
    private String phone;
    private User user;
    /**
     * Whether the menu offers a skip action; it is also forwarded to the email bind screen.
     */
    private boolean skip;

    private final static int BIND_WITH_AUTH_CODE = 2;
    private final static int BIND_WITH_PASSWORD = 3;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_bind);
        ButterKnife.inject(this);
        initToolbar(true);
        setTitle(R.string.mine_bind_title_phone_bind);

        presenter = new AuthCodePresenter(this);
        // Defaults: type 2, user id 0, skip false. Any type other than 2 takes the password path
        // in bindBtn.
        bindType = getIntent().getIntExtra("type", 2);
        int uid = getIntent().getIntExtra("user_id", 0);
        skip = getIntent().getBooleanExtra("skip", false);

        user = User.getUserByUid(uid);

        // Returning here skips the button setup and the text watchers below.
        if (user == null) {
            showToastRes(R.string.mine_profile_toast_user_request_failed);
            return;
        }

        // 手机号绑定
        if (bindType == BIND_WITH_AUTH_CODE) {
            passwordView.setVisibility(View.GONE);
            passwordLine.setVisibility(View.GONE);
        }

        // 预填传入的手机号
        phone = getIntent().getStringExtra("phone");
        if (!TextUtils.isEmpty(phone)) {
            phoneView.setText(phone);
        }


        // 监听输入框，设置按钮状态
        bindBtn.setEnabled(false);
        getAuthcodeBtn.setEnabled(false);
        // Each of the three watchers recomputes both button states on every edit.
        phoneView.getInputField().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        passwordView.getInputField().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        authcodeView.getInputField().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_phone_bind, menu);
        // The skip item is shown only when the intent asked for it.
        menu.findItem(R.id.action_skip).setVisible(skip);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_skip) {
            // 跳过
            startActivity(new Intent(this, MainTabActivity.class));
            // Skipping opens the main tabs and closes this screen without setting a result here.
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    public void updateButtonState() {
        int phoneLength = phoneView.getText().length();
        int passLength = passwordView.getText().length();
        int authLength = authcodeView.getText().length();
        // Only lengths are checked here; format checks happen on click. For example, with type 2
        // the password field is gone, so one phone digit and one code digit enable binding, while
        // with type 3 an empty password keeps it disabled.
        bindBtn.setEnabled(phoneLength > 0
                && (passwordView.getVisibility() != View.VISIBLE || passLength > 0)
                && authLength > 0);
        // The code button stays disabled while a countdown runs, whatever the input.
        getAuthcodeBtn.setEnabled(authCodeTimer == null && phoneLength > 0);
    }

    @OnClick(R.id.bindBtn)
    void bindBtn() {

        if (bindType == BIND_WITH_AUTH_CODE) {
            bindWithAuthCode();
        } else {
            bindWithPassword();
        }

    }

    @OnClick(R.id.emailBindBtn)
    void emailBindBtnClick() {
        if (user == null) {
            showToastRes(R.string.mine_profile_toast_user_request_failed);
            return;
        }
        Intent intent = new Intent(this, EmailRegisterActivity.class);
        intent.putExtra("user_id", user.getUid());
        intent.putExtra("skip", skip);
        // Any type other than 2 is forwarded as 3.
        if (bindType == BIND_WITH_AUTH_CODE) {
            intent.putExtra("type", BIND_WITH_AUTH_CODE);
        } else {
            intent.putExtra("type", BIND_WITH_PASSWORD);
        }

        startActivity(intent);
    }

    private void bindWithPassword() {
        final String phoneNumber = phoneView.getText();
        String pass = passwordView.getText();
        String auth = authcodeView.getText();
        // The number must be well formed and equal to phone, so editing the field after requesting
        // a code fails here.
        if (!PhoneUtil.isValidPhone(phoneNumber) || !phoneNumber.equals(phone)) {
            showToastRes(R.string.mine_profile_phone_not_valid);
            phoneView.requestFocus();
            return;
        }

        // Passwords must be 6 to 20 characters long, inclusive.
        if (pass.length() < 6) {
            showToastRes(R.string.mine_profile_password_too_short);
            passwordView.requestFocus();
            return;
        } else if (pass.length() > 20) {
            showToastRes(R.string.mine_profile_password_too_long);
            passwordView.requestFocus();
            return;
        }

        int authCode;
        try {
            // A code that is not a decimal integer within int range is rejected before any request
            // is made.
            authCode = Integer.parseInt(auth);
        } catch (NumberFormatException e) {
            showToastRes(R.string.mine_profile_authcode_not_valid);
            authcodeView.requestFocus();
            return;
        }


        showLoadingDialog();
        hideKeyboard();
        ApiClient2.bindAccount(new BaseCallback(this) {
            @Override
            public void onSuccess(String response) throws JSONException {
                // On success, the result carries the number, and the local user gets the phone and
                // is marked as having a password before it is saved.
                showToastRes(R.string.toast_operate_successful);
                setResult(RESULT_OK, new Intent().putExtra("phoneNumber", phoneNumber));
                user.setPhone(phoneNumber);
                user.setHavePassword(1);
                user.save();
                finish();

                // Only the password bind type completes a login, before the main tabs are opened.
                if (bindType == BIND_WITH_PASSWORD) {
                    // 登陆流程
                    AccountNumLoginActivity.completeLogin(user);
                }

                startActivity(new Intent(PhoneBindActivity.this, MainTabActivity.class));
            }

            @Override
            public void handleFailure(Request request, IOException e) {
                super.handleFailure(request, e);
            }
        }, phoneNumber, authCode, pass);
    }

    private void bindWithAuthCode() {
        final String phoneNumber = phoneView.getText();
        String auth = authcodeView.getText();
        if (!PhoneUtil.isValidPhone(phoneNumber) || !phoneNumber.equals(phone)) {
            showToastRes(R.string.mine_profile_phone_not_valid);
            phoneView.requestFocus();
            return;
        }
        // Unlike the password path, the code is sent as text without numeric parsing; only
        // emptiness is checked.
        if (TextUtils.isEmpty(auth)) {
            showToastRes(R.string.mine_profile_authcode_not_valid);
        } else {
            showLoadingDialog();
            hideKeyboard();
            ApiClient2.bindPhone(new BaseCallback(this) {
                @Override
                public void onSuccess(String response) throws JSONException {
                    showToastRes(R.string.toast_operate_successful);
                    setResult(RESULT_OK, new Intent().putExtra("phoneNumber", phoneNumber));
                    user.setPhone(phoneNumber);
                    user.save();
                    // The saved user becomes the app's current user and a MyProfileEvent is
                    // posted. This path returns to the caller instead of opening the main tabs.
                    App.getInstance().setCurrentUser(user);
                    SharedHolder.getInstance().post(new MyProfileEvent(1));
                    finish();
                }

            }, phoneNumber, auth);
            // The analytics event is logged when the request is sent, not when it succeeds.
            MobclickAgent.onEventValue(this, "v20_mine_info_bind_phone", null, 1);
        }

    }

    @OnClick(R.id.getAuthcodeBtn)
    void getAuthCodeBtnClick() {
        String phoneNumber = phoneView.getText();

        if (PhoneUtil.isValidPhone(phoneNumber)) {
            // The button stays disabled until setToggleState reports back: success starts the
            // countdown and failure re-enables the button.
            getAuthcodeBtn.setEnabled(false);
            presenter.search(phoneNumber, 1, 0);
        } else {
            showToastRes(R.string.mine_profile_phone_not_valid);
        }
    }

    @OnClick(R.id.voiceView)
    void voiceViewClick() {
        // Returns early while the view is disabled; only a failed voice request enables it again.
        if (!voiceView.isEnabled()) {
            return;
        }
        String phoneNumber = phoneView.getText();
        if (PhoneUtil.isValidPhone(phoneNumber)) {
            voiceView.setEnabled(false);
            // Greyed out while disabled; setToggleState restores the normal colour on failure.
            voiceView.setTextColor(Color.parseColor("#666666"));
            presenter.search(phoneNumber, 1, 1);
        } else {
            showToastRes(R.string.mine_profile_phone_not_valid);
        }
    }

    private void startCountDown() {
        // Runs for 60 s with 1 s ticks. The label shows whole seconds left by integer division,
        // e.g. 59,400 ms left shows 59.
        authCodeTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long second = millisUntilFinished / 1000;
                getAuthcodeBtn.setText(getString(R.string.mine_profile_get_auth_code_time, String.valueOf(second)));
            }

            @Override
            public void onFinish() {
                getAuthcodeBtn.setText(R.string.mine_register_btn_verify);
                getAuthcodeBtn.setEnabled(true);
                // Clearing the field lets updateButtonState enable the code button again from now
                // on.
                authCodeTimer = null;
            }
        };
        authCodeTimer.start();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        cancelAndExit();
    }

    @Override
    protected boolean shouldFinishOnHome() {
        // The cleanup runs before the superclass decides whether Home finishes the activity.
        cancelAndExit();
        return super.shouldFinishOnHome();
    }

    /**
     * Hides the keyboard, stops any running countdown and reports RESULT_CANCELED to the caller.
     * The timer field ends up null, so the button logic sees no countdown.
     */
    private void cancelAndExit() {
        hideKeyboard();
        if (authCodeTimer != null) {
            authCodeTimer.cancel();
        }
        setResult(RESULT_CANCELED);

        if (authCodeTimer != null){
            authCodeTimer.cancel();
            authCodeTimer = null;
        }
    }

    private void hideKeyboard() {
        // Each field is checked on its own, so the keyboard is hidden for whichever input has
        // focus.
        if (phoneView.getInputField().hasFocus()) {
            KeyboardUtils.hideKeyboard(phoneView.getInputField());
        }
        if (passwordView.getInputField().hasFocus()) {
            KeyboardUtils.hideKeyboard(passwordView.getInputField());
        }
        if (authcodeView.getInputField().hasFocus()) {
            KeyboardUtils.hideKeyboard(authcodeView.getInputField());
        }
    }

    @Override
    public void setToggleState(boolean enable, int type) {
        // type 1: 语音验证码，其他: 短信验证码
        if (type != 1) {
            if (enable) {
                // A successful text-code request fixes phone to the number then in the field,
                // which both bind paths compare against.
                phone = phoneView.getText();
                startCountDown();
            } else {
                getAuthcodeBtn.setEnabled(true);
            }
        } else {
            if (enable) {
                // A successful voice request records the number but starts no countdown and leaves
                // the voice view disabled.
                phone = phoneView.getText();
            } else {
                voiceView.setEnabled(true);
                voiceView.setTextColor(Color.parseColor("#ff007ac2"));
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer here stops its callbacks from updating the button after the
        // activity is destroyed.
        presenter.destroy();
        if (authCodeTimer != null) {
            authCodeTimer.cancel();
            authCodeTimer = null;
        }
        super.onDestroy();
    }
}
