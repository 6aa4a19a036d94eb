package im.xingzhe.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.model.database.User;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.network.BaseCallback;

import okhttp3.FormBody;

/**
 * Edits the signed-in user's name, locally and on the server (type 1 right after registering).
 */
public class ProfileEditActivity extends BaseActivity {

    private EditText nameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        User user = App.getInstance().getCurrentUser();
        if (user == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_simple_form);
        initToolbar(true);
        setTitle(R.string.mine_title_profile);
        nameView = (EditText) findViewById(R.id.input1);
        nameView.setText(user.getName());
        findViewById(R.id.input2).setVisibility(View.GONE);
        findViewById(R.id.confirmBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProfile();
            }
        });
    }

    private void saveProfile() {
        final String name = nameView.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            nameView.requestFocus();
            return;
        }
        showLoadingDialog();
        ApiClient2.updateUserInfo(new BaseCallback(this, true) {
            @Override
            public void onSuccess(String response) {
                User user = App.getInstance().getCurrentUser();
                user.setName(name);
                user.save();
                dismissDialog();
                setResult(RESULT_OK);
                finish();
            }
        }, new FormBody.Builder().add("username", name).build());
    }
}
