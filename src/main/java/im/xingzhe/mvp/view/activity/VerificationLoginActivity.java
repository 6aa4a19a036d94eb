/*
 * Logs a user in with a phone number and an SMS code. Two text watchers call updateButtonStates,
 * which enables the login and get-code buttons from the input lengths and from the loginInFlight
 * and codeRequestActive flags. The binding's handler sends the login through
 * LoginPresenter.shareText and code requests through AuthCodePresenter.search. The ToggleView and
 * UserDataView callbacks, setToggleState and showUser, clear those flags and re-enable the
 * buttons. onDone leaves for AccountNumLoginActivity.
 */
package im.xingzhe.mvp.view.activity;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.BaseActivity;
import im.xingzhe.databinding.VerificationLoginBinding;
import im.xingzhe.viewmodel.callback.SyncStateCallback;
import im.xingzhe.model.database.User;
import im.xingzhe.mvp.presetner.AuthCodePresenter;
import im.xingzhe.mvp.presetner.LoginPresenter;
import im.xingzhe.mvp.presetner.compare.SharePresenter;
import im.xingzhe.mvp.presetner.compare.SearchPresenter;
import im.xingzhe.mvp.view.compare.ToggleView;
import im.xingzhe.mvp.view.compare.UserDataView;
import im.xingzhe.util.PhoneUtil;
import im.xingzhe.util.ui.KeyboardUtils;

import java.util.HashMap;

public class VerificationLoginActivity extends BaseActivity implements ToggleView, UserDataView {

    private VerificationLoginBinding binding;
    private SharePresenter loginPresenter;
    private SearchPresenter smsPresenter;
    private CountDownTimer countDownTimer;
    /**
     * True from a login tap until showUser. It keeps text changes from re-enabling the login
     * button while a login is pending.
     */
    private boolean loginInFlight;
    /**
     * True from a get-code tap until a request fails or the countdown ends. It keeps typing from
     * re-enabling the get-code button during that time.
     */
    private boolean codeRequestActive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_verification_login);
        initViews();
        bindClickListener();
    }

    public void initViews() {
        setTitle(R.string.mine_login_label_message_login);
        initToolbar(true);
        // Both buttons stay disabled until the watchers see text in the inputs.
        binding.getCodeButton.setEnabled(false);
        binding.loginButton.setEnabled(false);
        loginPresenter = new LoginPresenter(this);
        smsPresenter = new AuthCodePresenter(this);
        binding.phoneInput.getInputField().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateButtonStates();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        binding.codeInput.getInputField().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateButtonStates();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void updateButtonStates() {
        int phoneNumLength = binding.phoneInput.getText().length();
        int authCodeLength = binding.codeInput.getText().length();
        // Example: the phone field holds 11 characters and the code field none, so login stays
        // disabled and get-code is enabled unless codeRequestActive is set. Once a 4-character
        // code is typed and no login is in flight, login is enabled too. Only lengths count here;
        // the phone format is checked later, in onBusy and onFail.
        binding.loginButton.setEnabled(!loginInFlight && phoneNumLength > 0 && authCodeLength > 0);
        binding.getCodeButton.setEnabled(!codeRequestActive && phoneNumLength > 0);
    }

    public void bindClickListener() {
        binding.setHandler(new SyncStateCallback() {
            @Override
            public void onIdle() {
                String phoneNum = binding.phoneInput.getText();
                String code = binding.codeInput.getText().toString();
                // Stays disabled until showUser enables it again, so repeated taps cannot
                // send a second login.
                binding.loginButton.setEnabled(false);
                loginInFlight = true;
                // Phone and code go to the login presenter as the two shareText arguments.
                loginPresenter.shareText(phoneNum, code);
                KeyboardUtils.hideKeyboard(binding.phoneInput);
            }

            @Override
            public void onBusy() {
                String phone = binding.phoneInput.getText();
                // An invalid number only shows a toast and leaves the button and flag as they
                // were. A valid one disables the button and sets codeRequestActive before
                // requesting, passing 0 where onFail passes 1.
                if (PhoneUtil.isValidPhone(phone)) {
                    binding.getCodeButton.setEnabled(false);
                    codeRequestActive = true;
                    binding.codeInput.setFocusable(true);
                    smsPresenter.search(phone, 10, 0);
                } else {
                    App.getInstance().showToastRes(R.string.mine_profile_phone_not_valid);
                }
            }

            @Override
            public void onDone() {
                // Switches to the account login screen and closes this one, so back does not
                // return here.
                startActivity(new Intent(VerificationLoginActivity.this, AccountNumLoginActivity.class));
                finish();
            }

            @Override
            public void onFail() {
                // The alternate button is re-enabled only by setToggleState with key 1 and
                // toggleOn false. After any other outcome of its request, further taps return
                // here.
                if (!binding.altCodeButton.isEnabled()) {
                    return;
                }
                String phone = binding.phoneInput.getText();
                if (PhoneUtil.isValidPhone(phone)) {
                    binding.altCodeButton.setEnabled(false);
                    // The text color change marks the button as disabled; setToggleState sets the
                    // other color back when a retry is allowed.
                    binding.altCodeButton.setTextColor(Color.parseColor("#666666"));
                    smsPresenter.search(phone, 10, 1);
                } else {
                    App.getInstance().showToastRes(R.string.mine_profile_phone_not_valid);
                }
            }
        });
    }

    /**
     * 开始倒计时
     */
    public void startCountdown() {
        // Cancelling the previous timer keeps two timers from writing to the button at once.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // 60 000 ms in total, with one tick per 1000 ms. A tick at 45 300 ms left shows 45 because
        // of integer division.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long second = millisUntilFinished / 1000;
                binding.getCodeButton.setText(getString(R.string.mine_profile_get_auth_code_time, String.valueOf(second)));
            }

            @Override
            public void onFinish() {
                // After a successful request, only the end of the countdown clears
                // codeRequestActive, so the button stays disabled for the full minute.
                binding.getCodeButton.setText(R.string.mine_login_get_message_code);
                codeRequestActive = false;
                binding.getCodeButton.setEnabled(true);
            }
        };
        countDownTimer.start();
    }

    @Override
    public void setToggleState(boolean toggleOn, int key) {
        // Key 1 acts only when toggleOn is false, re-enabling the alternate button. Any other key
        // starts the countdown when true; when false, it clears the flag and re-enables the
        // get-code button at once.
        if (key == 1) {
            if (!toggleOn) {
                binding.altCodeButton.setEnabled(true);
                binding.altCodeButton.setTextColor(Color.parseColor("#ff007ac2"));// 允许重试
            }
        } else {
            if (toggleOn) {
                startCountdown();
            } else {
                codeRequestActive = false;
                binding.getCodeButton.setEnabled(true);// 允许重试
            }
        }
    }

    @Override
    protected void onDestroy() {
        loginPresenter.destroy();
        // Cancelling the timer stops onTick and onFinish from touching the binding after the
        // activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void showUserData(HashMap<String, Object> data) {

    }

    @Override
    public void showUser(User user) {
        // The flag is cleared and login re-enabled whatever the outcome. A null user leaves the
        // screen open for another try, while a real user completes the login, returns RESULT_OK
        // and closes the screen.
        loginInFlight = false;
        binding.loginButton.setEnabled(true);
        if (user != null) {
            AccountNumLoginActivity.completeLogin(user);
            setResult(RESULT_OK);
            finish();
        }
    }
}
