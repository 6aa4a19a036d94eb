/*
 * One email form serves three flows, chosen by the "type" extra: registering a new account,
 * binding an email to an existing user, or binding an email with a password. onCreate adjusts the
 * title, button text and visible fields for the mode. Text watchers keep the button enabled only
 * while the needed fields are filled. A click dispatches to the mode's method, which validates
 * input, shows a loading dialog and calls ApiClient2. Success callbacks then store the user, post
 * results and navigate away.
 */
package im.xingzhe.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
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
import im.xingzhe.network.ApiClient2;
import im.xingzhe.network.BaseCallback;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.model.database.User;
import im.xingzhe.model.event.MyProfileEvent;
import im.xingzhe.mvp.view.activity.AccountNumLoginActivity;
import im.xingzhe.mvp.view.activity.MainTabActivity;
import im.xingzhe.util.PhoneUtil;
import im.xingzhe.util.SharedHolder;
import im.xingzhe.view.AccountInputView;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailRegisterActivity extends BaseActivity {

    public static final int MODE_REGISTER = 1;
    public static final int MODE_BIND = 2;
    public static final int MODE_BIND_WITH_PASSWORD = 3;

    /**
     * Fixed from the intent in onCreate; both the layout set-up and the button dispatch switch on
     * it.
     */
    private int mode;

    private User user;
    /**
     * Controls only whether the skip action appears in the options menu.
     */
    private boolean skipEnabled;

    @InjectView(R.id.emailView) AccountInputView emailView;
    @InjectView(R.id.passwordView) AccountInputView passwordView;
    @InjectView(R.id.registerBtn) TextView registerBtn;
    @InjectView(R.id.emailLine) View emailLine;
    @InjectView(R.id.passwordLine) View passwordLine;
    @InjectView(R.id.returnLogin) TextView returnLogin;
    @InjectView(R.id.returnPhoneRegister) TextView returnPhoneRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_register);
        ButterKnife.inject(this);
        initToolbar(true);

        mode = getIntent().getIntExtra("type", MODE_REGISTER);
        int userId = getIntent().getIntExtra("user_id", 0);
        skipEnabled = getIntent().getBooleanExtra("skip", false);
        // This user is the one updated in onEmailBound, so bind modes depend on a valid "user_id"
        // extra.
        user = User.getUserByUid(userId);

        switch (mode){
            case MODE_REGISTER:
                setTitle(R.string.mine_register_title_email_register);
                registerBtn.setText(R.string.mine_register_btn_register);
                break;
            case MODE_BIND:
                setTitle(R.string.mine_bind_title_email_bind);
                registerBtn.setText(R.string.mine_bind_btn_bind);
                // Bind mode asks only for the email, so the password row and the links to login
                // and phone registration are hidden.
                passwordLine.setVisibility(View.GONE);
                passwordView.setVisibility(View.GONE);
                emailLine.setVisibility(View.GONE);
                returnLogin.setVisibility(View.GONE);
                returnPhoneRegister.setVisibility(View.GONE);
                break;
            case MODE_BIND_WITH_PASSWORD:
                setTitle(R.string.mine_bind_title_email_bind);
                registerBtn.setText(R.string.mine_bind_btn_bind);
                break;
        }
        // Starts disabled because both fields are empty; the watchers below re-evaluate on every
        // edit.
        registerBtn.setEnabled(false);
        emailView.getInputField().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateRegisterButton();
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
                updateRegisterButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * A hidden password field does not count, e.g. in bind mode an email of one character enables
     * the button, while in register mode the password also needs at least one.
     */
    public void updateRegisterButton() {
        int emailCount = emailView.getText().length();
        int passwordCount = passwordView.getText().length();
        boolean enabled = emailCount > 0
                && (passwordView.getVisibility() != View.VISIBLE || passwordCount > 0);

        registerBtn.setEnabled(enabled);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_email_register, menu);

        // The item is inflated in every case and only its visibility follows the "skip" extra.
        MenuItem skipItem = menu.findItem(R.id.action_skip);
        if (skipEnabled) {
            skipItem.setVisible(true);
        } else {
            skipItem.setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Skipping finishes this screen and opens the main tab, but the call still falls through
        // to the base handler.
        if (R.id.action_skip == item.getItemId()) {
            goToMainTab();
        }

        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.registerBtn)
    void onRegisterBtnClick(){
        switch (mode){
            case MODE_REGISTER:
                registerAccount();
                break;
            case MODE_BIND:
                bindEmail();
                break;
            case MODE_BIND_WITH_PASSWORD:
                bindEmailWithPassword();
                break;
        }
    }

    /**
     * finish runs before startActivity; both take effect once this callback returns.
     */
    void goToMainTab() {
        finish();
        startActivity(new Intent(this, MainTabActivity.class));
    }

    /**
     * Checks run in order: email format, then password at least 6, then at most 20 characters. The
     * first failure toasts, focuses the field and stops before any request.
     */
    private void registerAccount(){
        MobclickAgent.onEventValue(this, "v20_account_register_email_in", null, 1);
        final String email = emailView.getText().toString();
        String password = passwordView.getText().toString();

        if (!PhoneUtil.isValidEmail(email)) {
            App.getInstance().showToastRes(R.string.mine_profile_email_format_error);
            emailView.requestFocus();
            return;
        }

        // The accepted range is 6 to 20 inclusive: "abc12" (5) and a 21-character password are
        // rejected.
        if (password.length() < 6) {
            App.getInstance().showToastRes(R.string.mine_profile_password_too_short);
            passwordView.requestFocus();
            return;
        }

        if (password.length() > 20) {
            App.getInstance().showToastRes(R.string.mine_profile_password_too_long);
            passwordView.requestFocus();
            return;
        }

        showLoadingDialog(R.string.mine_register_dialog_registering);
        ApiClient2.registerAccount(new BaseCallback(this, true) {
            @Override
            public void onSuccess(String response) throws JSONException {
                // The response must hold a "data" object with "userid", "username" and "enuid"; a
                // missing key throws JSONException out of onSuccess.
                JSONObject data = new JSONObject(response);
                JSONObject result = data.getJSONObject("data");
                int userId = result.getInt("userid");

                User user = new User();
                user.setUid(userId);

                String uname = result.getString("username");
                String enuid = result.getString("enuid");
                user.setName(uname);
                user.setEnuid(enuid);
                user.setEmail(email);
                // The email is written both to the new user and to AppSettings.
                AppSettings.getInstance().setEmail(email);

                // The new user becomes current and its id is stored before onRegisterSuccess
                // navigates on.
                App.getInstance().setCurrentUser(user);
                AppSettings.getInstance().setUserId(userId);

                onRegisterSuccess(userId);
            }

        }, 1, email, 0, password);
    }

    /**
     * Only the email format is checked here, and the request sends it as the single "email" form
     * field.
     */
    private void bindEmail(){
        final String email = emailView.getText().toString();

        if (!PhoneUtil.isValidEmail(email)) {
            App.getInstance().showToastRes(R.string.mine_profile_email_format_error);
            emailView.requestFocus();
            return;
        }

        showLoadingDialog();
        ApiClient2.updateUserInfo(new BaseCallback(this) {
            @Override
            public void onSuccess(String response) throws JSONException {
                onEmailBound(email);
            }
        }, new FormBody.Builder()
                .add("email", email)
                .build());
        // This analytics event is recorded as soon as the request is queued, before its outcome is
        // known.
        MobclickAgent.onEventValue(this, "v20_mine_info_bind_email", null, 1);
    }

    /**
     * Applies the same 6 to 20 character password rule as registration before sending email and
     * password to bindAccount.
     */
    private void bindEmailWithPassword(){
        final String email = emailView.getText().toString();
        String password = passwordView.getText().toString();

        if (!PhoneUtil.isValidEmail(email)) {
            App.getInstance().showToastRes(R.string.mine_profile_email_format_error);
            emailView.requestFocus();
            return;
        }

        if (password.length() < 6) {
            App.getInstance().showToastRes(R.string.mine_profile_password_too_short);
            passwordView.requestFocus();
            return;
        }

        if (password.length() > 20) {
            App.getInstance().showToastRes(R.string.mine_profile_password_too_long);
            passwordView.requestFocus();
            return;
        }

        showLoadingDialog();
        ApiClient2.bindAccount(new BaseCallback(this) {
            @Override
            public void onSuccess(String response) throws JSONException {
                onEmailBound(email);
            }

            // Adds nothing to the base failure handling.
            @Override
            public void handleFailure(Request request, IOException e) {
                super.handleFailure(request, e);
            }
        }, email, 0, password);
    }

    /**
     * Returns the bound email to the caller as a RESULT_OK extra, then saves it on the user from
     * onCreate and makes that user current.
     */
    private void onEmailBound(String email) {
        MobclickAgent.onEventValue(this, "v20_account_register_email_suc", null, 1);
        App.getInstance().showToastRes(R.string.toast_operate_successful);
        Intent result = new Intent();
        result.putExtra("email", email);
        setResult(RESULT_OK, result);

        user.setEmail(email);
        user.save();
        App.getInstance().setCurrentUser(user);
        finish();

        // Only the password bind continues into a completed login and the main tab; plain binding
        // just returns to the caller.
        if(mode == MODE_BIND_WITH_PASSWORD){
            AccountNumLoginActivity.completeLogin(user);
            startActivity(new Intent(this, MainTabActivity.class));
        }
    }

    /**
     * Posts two profile events and a success toast, then opens ProfileEditActivity with "type" 1
     * and closes this screen.
     */
    private void onRegisterSuccess(final long userId) {
        AppSettings.getInstance().setSignedOut(true);
        SharedHolder.getInstance().post(new MyProfileEvent(4));
        App.getInstance().showToastRes(R.string.mine_register_toast_successful);
        SharedHolder.getInstance().post(new MyProfileEvent(1));
        App.getInstance().doNothing();
        startActivity(new Intent(this, ProfileEditActivity.class).putExtra("type", 1));
        finish();
    }

    /**
     * Both links replace this screen with the chosen one by finishing after starting it.
     */
    @OnClick(R.id.returnLogin)
    public void returnLogin(){
        AccountNumLoginActivity.start(this, 0);
        finish();
    }

    @OnClick(R.id.returnPhoneRegister)
    public void returnPhoneRegister(){
        startActivity(new Intent(this, PhoneRegisterActivity.class));
        finish();
    }

}
