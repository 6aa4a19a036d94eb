package im.xingzhe.activity;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import im.xingzhe.R;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.network.BaseCallback;

/**
 * Sets the account password (type 0 or 1 from the caller), entered twice.
 */
public class PasswordSettingActivity extends BaseActivity {

    private EditText passwordView;
    private EditText confirmView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_form);
        initToolbar(true);
        setTitle(R.string.mine_profile_desc_set_password);
        passwordView = (EditText) findViewById(R.id.input1);
        confirmView = (EditText) findViewById(R.id.input2);
        passwordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        confirmView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        findViewById(R.id.confirmBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePassword();
            }
        });
    }

    private void savePassword() {
        String pass = passwordView.getText().toString();
        // Password length must be 6 to 20 characters inclusive, as on the other account screens.
        if (pass.length() < 6) {
            showToastRes(R.string.mine_profile_password_too_short);
            return;
        } else if (pass.length() > 20) {
            showToastRes(R.string.mine_profile_password_too_long);
            return;
        }
        if (!pass.equals(confirmView.getText().toString())) {
            confirmView.requestFocus();
            return;
        }
        showLoadingDialog();
        ApiClient2.setPassword(new BaseCallback(this, true) {
            @Override
            public void onSuccess(String response) {
                dismissDialog();
                setResult(RESULT_OK);
                finish();
            }
        }, pass);
    }
}
