/*
 * Runs phone-number sign-up: the user enters a phone, requests an SMS or voice code, then enters
 * the code and a password and submits. Text watchers on all three inputs call updateButtonsState,
 * so the buttons follow the input. A code request goes through presenter.search, and its result
 * returns through setToggleState, which records verifiedPhone and, on the SMS path, starts a
 * lockout countdown. register validates the fields against verifiedPhone and then calls
 * ApiClient2.registerAccount. On success it stores the new user and opens the profile editor.
 */
package im.xingzhe.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.umeng.analytics.MobclickAgent;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.model.database.User;
import im.xingzhe.model.event.MyProfileEvent;
import im.xingzhe.mvp.presetner.AuthCodePresenter;
import im.xingzhe.mvp.presetner.compare.SearchPresenter;
import im.xingzhe.mvp.view.compare.ToggleView;
import im.xingzhe.network.BaseCallback;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.util.PhoneUtil;
import im.xingzhe.util.SharedHolder;
import im.xingzhe.view.AccountInputView;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneRegisterActivity extends BaseActivity implements ToggleView {

    @InjectView(R.id.getAuthcodeBtn)
    TextView getAuthcodeBtn;
    @InjectView(R.id.emailRegisterBtn)
    TextView emailRegisterBtn;
    @InjectView(R.id.registerBtn)
    TextView registerBtn;
    @InjectView(R.id.voiceView)
    TextView voiceView;
    @InjectView(R.id.phoneView)
    AccountInputView phoneView;
    @InjectView(R.id.authcodeView)
    AccountInputView authcodeView;
    @InjectView(R.id.passwordView)
    AccountInputView passwordView;
    @InjectView(R.id.mainView)
    LinearLayout mainView;

    /**
     * Created only after a successful SMS code request, and cancelled in onDestroy so that its
     * callbacks do not touch the views of a destroyed activity.
     */
    private CountDownTimer countDownTimer;
    private SearchPresenter presenter;
    /**
     * register accepts only a phone equal to this value, so editing the number after requesting a
     * code forces a new request.
     */
    private String verifiedPhone;//已成功获取验证码的手机号
    /**
     * Number of the latest code request; setToggleState copies it into verifiedPhone when that
     * request succeeds.
     */
    private String requestedPhone;
    /**
     * True from an SMS code request until the countdown ends or the request fails. It keeps
     * updateButtonsState from re-enabling getAuthcodeBtn on every keystroke.
     */
    private boolean authcodeLocked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ButterKnife.inject(this);
        initToolbar(true);
        // presenter must exist before any click handler runs, because both code buttons call
        // presenter.search and onDestroy calls destroy on it.
        presenter = new AuthCodePresenter(this);

        emailRegisterBtn.setText(R.string.mine_register_title_email_register);
        registerBtn.setEnabled(false);
        getAuthcodeBtn.setEnabled(false);

        phoneView.getInputField().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateButtonsState();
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
                updateButtonsState();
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
                updateButtonsState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Works from field lengths only; format checks happen later, in register and in the click
     * handlers. For example, phone "138" with an empty password and code "1234" enables
     * getAuthcodeBtn when it is unlocked, but leaves registerBtn off.
     */
    public void updateButtonsState(){
        int phoneLen = phoneView.getText().length();
        int passwordLen = passwordView.getText().length();
        int authcodeLen = authcodeView.getText().length();

        registerBtn.setEnabled(phoneLen > 0 && passwordLen > 0 && authcodeLen > 0);
        getAuthcodeBtn.setEnabled(phoneLen > 0 && !authcodeLocked);
    }

    @OnClick(R.id.registerBtn)
    void onRegisterBtnClick(){
        register();
    }

    private void register() {
        MobclickAgent.onEventValue(this, "v20_account_register_phone_in", null, 1);
        final String phone = phoneView.getText().toString();
        String password = passwordView.getText().toString();
        String authcodeStr = authcodeView.getText().toString();

        // An invalid number and a valid number that is not verifiedPhone both show the same toast
        // and return focus to the phone field.
        if (PhoneUtil.isValidPhone(phone)) {
            if (!phone.equals(verifiedPhone)) {
                App.getInstance().showToast(R.string.mine_profile_phone_not_valid);
                phoneView.requestFocus();
                return;
            }
        } else {
            App.getInstance().showToast(R.string.mine_profile_phone_not_valid);
            phoneView.requestFocus();
            return;
        }
        // Accepted password lengths are 6 to 20 inclusive: 5 characters fail here, and 21 fail the
        // next check.
        if (password.length() < 6) {
            App.getInstance().showToast(R.string.mine_profile_password_too_short);
            passwordView.requestFocus();
            return;
        }
        if (password.length() > 20) {
            App.getInstance().showToast(R.string.mine_profile_password_too_long);
            passwordView.requestFocus();
            return;
        }

        int authcode;
        // The code is sent as an int, so text with a non-digit, such as "12a4", lands in the catch
        // and aborts before the loading dialog appears.
        try {
            authcode = Integer.parseInt(authcodeStr);
        } catch (NumberFormatException e) {
            App.getInstance().showToast(R.string.mine_profile_authcode_not_valid);
            authcodeView.requestFocus();
            return;
        }

        showLoadingDialog(R.string.mine_register_dialog_registering);

        // The user is built from data.userid, data.username and data.enuid plus the typed phone. A
        // missing key throws JSONException before any setting or the current user is written.
        ApiClient2.registerAccount(new BaseCallback(this, true){

            @Override
            public void onSuccess(String responseBody) throws JSONException {
                JSONObject jData = new JSONObject(responseBody).getJSONObject("data");
                int userid = jData.getInt("userid");

                User user = new User();
                user.setUid(userid);
                String username = jData.getString("username");
                String enuid = jData.getString("enuid");
                user.setName(username);
                user.setEnuid(enuid);
                user.setPhone(phone);
                // The account, the current user and the user id are all stored before
                // onRegisterSuccess runs its login steps.
                AppSettings.getInstance().setLastLoginAccount(phone);
                App.getInstance().setCurrentUser(user);

                AppSettings.getInstance().setUserId(userid);

                onRegisterSuccess(userid);
            }
        }, 0, phone, authcode, password);
    }

    /**
     * Marks the account as new, posts two profile events, notifies login, and replaces this screen
     * with ProfileEditActivity. finish keeps back navigation from returning to the filled-in form.
     */
    private void onRegisterSuccess(long userid) {
        MobclickAgent.onEventValue(this, "v20_account_register_phone_suc", null, 1);
        AppSettings.getInstance().setNewUser(true);
        SharedHolder.getInstance().post(new MyProfileEvent(4));
        App.getInstance().showToast(R.string.mine_register_toast_successful);
        SharedHolder.getInstance().post(new MyProfileEvent(1));
        App.getInstance().onUserLogin();
        startActivity(new Intent(this, ProfileEditActivity.class).putExtra("type", 1));
        finish();
    }

    /**
     * Disables the button and sets authcodeLocked before the request, so neither a second tap nor
     * a text change can send another SMS request while one is pending. requestedPhone is kept for
     * setToggleState. An invalid number only shows a toast.
     */
    @OnClick(R.id.getAuthcodeBtn)
    void getAuthcodeBtnClick(){
        String phone = phoneView.getText();
        boolean validPhone = PhoneUtil.isValidPhone(phone);
        if(validPhone){
            getAuthcodeBtn.setEnabled(false);
            authcodeLocked = true;
            requestedPhone = phone;
            presenter.search(phone, 0, 0);
        }else{
            App.getInstance().showToast(R.string.mine_profile_phone_not_valid);
        }
    }

    /**
     * Voice-code request: voiceView is disabled and recolored while the request is pending, and is
     * restored only when setToggleState reports a failure for flag 1. Unlike the SMS path, it
     * starts no countdown.
     */
    @OnClick(R.id.voiceView)
    void voiceViewClick(){
        if(voiceView.isEnabled() != true){
            return;
        }

        String phone = phoneView.getText();
        boolean validPhone = PhoneUtil.isValidPhone(phone);
        if(validPhone){
            voiceView.setEnabled(false);
            voiceView.setTextColor(Color.parseColor("#666666"));
            requestedPhone = phone;
            presenter.search(phone, 0, 1);
        }else{
            App.getInstance().showToast(R.string.mine_profile_phone_not_valid);
        }
    }

    @OnClick(R.id.emailRegisterBtn)
    void onEmailRegisterBtnClick(){
        startActivity(new Intent(this, EmailRegisterActivity.class).putExtra("type", 1));
        finish();
    }

    // 定时器 验证码计时
    private void startCountDown(){
        // Runs for 60 000 ms with a tick every 1000 ms. onTick uses integer division, so 45 600 ms
        // left shows 45.
        countDownTimer =  new CountDownTimer(60 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {//毫秒
                long left = millisUntilFinished/1000;
                getAuthcodeBtn.setText(getString(R.string.mine_profile_get_auth_code_time,
                        String.valueOf(left)));
            }

            @Override
            public void onFinish() {
                // Clears the lock and re-enables the button directly, without checking the phone
                // field.
                getAuthcodeBtn.setText(R.string.mine_register_btn_verify);
                authcodeLocked = false;
                getAuthcodeBtn.setEnabled(true);
            }
        }.start();
    }

    /**
     * flag 1 is handled as the voice path and any other value as the SMS path. Both record
     * verifiedPhone on success, and a failure re-enables the control that was disabled for that
     * request so the user can retry.
     */
    @Override
    public void setToggleState(boolean isSuccess, int flag) {
        if(flag == 1){
            if(isSuccess){
                verifiedPhone = requestedPhone;
            }else{
                voiceView.setEnabled(true);
                voiceView.setTextColor(Color.parseColor("#ff007ac2"));
            }
        }else{
            if(isSuccess){
                verifiedPhone = requestedPhone;
                startCountDown();
            }else{
                authcodeLocked = false;
                getAuthcodeBtn.setEnabled(true);
            }
        }
    }

    /**
     * Cancels the timer and destroys the presenter before the base teardown; each is checked for
     * null because it may never have been created.
     */
    @Override
    protected void onDestroy() {
        if(countDownTimer != null){
            countDownTimer.cancel();
        }

        if(presenter != null){
            presenter.destroy();
        }

        super.onDestroy();
    }
}
