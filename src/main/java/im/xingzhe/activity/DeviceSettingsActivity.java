/*
 * Shows and edits rider settings for devices. FTP and HRLT come from the current user, with
 * fallbacks of 200 and 172. A shared numeric input dialog edits them, and its callback saves the
 * value to the user, updates the row and uploads the change. The wheel length is read from remote
 * shared preferences each time the screen resumes and is changed in WheelLengthSetting, reached
 * through a two-option dialog. Zone rows log an analytics event and open their own settings
 * screens.
 */
package im.xingzhe.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.umeng.analytics.MobclickAgent;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.bluetooth.WheelLengthSetting;
import im.xingzhe.model.database.User;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.settings.BaseSharedPreference;
import im.xingzhe.settings.RemoteSharedPrefs;
import im.xingzhe.util.ui.KeyboardUtils;
import im.xingzhe.view.StyledAlertDialogBuilder;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class DeviceSettingsActivity extends BaseActivity {

    @InjectView(R.id.cadenceWheelView)
    TextView cadenceWheelView;

    @InjectView(R.id.powerFTPView)
    TextView powerFTPView;

    @InjectView(R.id.powerHRLTView)
    TextView powerHRLTView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_settings);
        ButterKnife.inject(this);
        initToolbar(true);

        refreshValues();
    }

    private void refreshValues() {
        User user = App.getInstance().getCurrentUser();
        // Fallbacks for when there is no current user or a stored value is zero or negative.
        float ftp = 200f;
        float hrlt = 172f;
        if (user != null) {
            if (user.getPowerFTP() > 0) {
                ftp = user.getPowerFTP();
            }

            if (user.getPowerHRLT() > 0) {
                hrlt = user.getPowerHRLT();
            }
        }
        powerFTPView.setText(String.valueOf(ftp));
        // HRLT is shown truncated to a whole number, so 171.8 shows as 171; FTP keeps its float
        // form, such as 200.0.
        powerHRLTView.setText(String.valueOf((int) hrlt));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read in onResume rather than onCreate so a length changed in WheelLengthSetting shows on
        // return.
        float cadenceWheel = ((BaseSharedPreference) RemoteSharedPrefs.getInstance()).getFloat("key_wheel_length", 2.133f);
        // Stored in metres and shown in whole millimetres: the default 2.133 gives 2133 mm, and
        // the cast truncates.
        cadenceWheelView.setText((int)(cadenceWheel * 1000) + " mm");
    }

    @OnClick(R.id.heartrateSectionLayout)
    void onHeartrateSectionClick() {
        // Each zone row logs an analytics event with value 1 before opening its screen.
        MobclickAgent.onEventValue(this, "v20_mine_info_hr_section", null, 1);
        Intent intent = new Intent(this, HeartrateSectionSettingActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.cadenceSectionLayout)
    void onCadenceSectionClick() {
        MobclickAgent.onEventValue(this, "v20_mine_info_ca_section", null, 1);
        Intent intent = new Intent(this, CadenceSectionSettingActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.powerSectionLayout)
    void onPowerSectionClick() {
        MobclickAgent.onEventValue(this, "v20_mine_info_power_section", null, 1);
        Intent intent = new Intent(this, PowerSectionSettingActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.cadenceWheelLayout)
    void onCadenceWheelClick() {
        MobclickAgent.onEventValue(this, "v20_mine_info_wheel_perimeter", null, 1);
        showWheelDialog();
    }

    @OnClick(R.id.powerFTPLayout)
    void onFTPClick() {
        User user = App.getInstance().getCurrentUser();
        // Uses the same fallback as refreshValues, so the dialog opens with the value shown in the
        // row.
        float ftp = user != null && user.getPowerFTP() > 0 ? user.getPowerFTP() : 200f;
        showInputDialog(String.valueOf(ftp), new InputCallback() {
            @Override
            public void onInputEntered(String input) {
                // Parsing runs before anything is saved. An unparsable entry throws
                // NumberFormatException, which showInputDialog catches, so the user, the row and
                // the server stay unchanged.
                float value = Float.parseFloat(input);

                User user = App.getInstance().getCurrentUser();
                if (user != null) {
                    user.setPowerFTP(value);
                    // Saved locally only when a user exists, but the row and the upload happen
                    // either way.
                    user.save();
                }
                powerFTPView.setText(String.valueOf(value));

                uploadSetting("ftp", value);
            }
        });
    }

    @OnClick(R.id.powerHRLTLayout)
    void onHRLTClick() {
        User user = App.getInstance().getCurrentUser();
        float hrlt = user != null && user.getPowerHRLT() > 0 ? user.getPowerHRLT() : 172f;
        showInputDialog(String.valueOf(hrlt), new InputCallback() {
            @Override
            public void onInputEntered(String input) {
                // Parsed as a float and then truncated, so 171.9 is stored and uploaded as 171
                // under the key lthr.
                int value = (int) Float.parseFloat(input);

                User user = App.getInstance().getCurrentUser();
                if (user != null) {
                    user.setPowerHRLT(value);
                    user.save();
                }
                powerHRLTView.setText(String.valueOf(value));

                uploadSetting("lthr", value);
            }
        });
    }

    private void showInputDialog(final String initialValue, final InputCallback callback) {
        View view = LayoutInflater.from(this).inflate(R.layout.edittext_view, null);
        final EditText editText = (EditText) view.findViewById(R.id.editText);
        // Numeric keyboard that allows a sign.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        editText.setMaxLines(1);
        if (TextUtils.isEmpty(initialValue)) {
            editText.setHint(R.string.dialog_hint_input);
        } else {
            editText.setText(initialValue);
        }

        AlertDialog.Builder builder = new StyledAlertDialogBuilder(this)
                .setView(view)
                .setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String input = editText.getText().toString().trim();
                        // Empty input, or input unchanged after trimming, closes the dialog
                        // without calling back; leaving 200.0 as it is does nothing.
                        if (TextUtils.isEmpty(input) || input.equals(initialValue)) {
                            dialog.cancel();
                        } else {
                            if (callback != null) {
                                try {
                                    // Only NumberFormatException is caught here; any other
                                    // exception from the callback propagates.
                                    callback.onInputEntered(input);
                                } catch (NumberFormatException e) {
                                    dialog.cancel();
                                }
                            }
                        }
                        KeyboardUtils.hideKeyboard(editText);
                    }
                })
                .setNegativeButton(R.string.dialog_btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        KeyboardUtils.hideKeyboard(editText);
                    }
                });
        builder.setTitle(R.string.mine_device_setting_dialog_title);
        builder.show();
        // Requests the keyboard right after showing the dialog so typing can start at once.
        KeyboardUtils.showKeyboard(editText);
    }

    /**
     * Receives the trimmed text only when it is non-empty and differs from the initial value.
     */
    private interface InputCallback {
        void onInputEntered(String input);
    }

    /**
     * Sends a single key/value pair. Failures are ignored, and a response body is closed once it
     * arrives.
     */
    private void uploadSetting(String key, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        ApiClient2.updateUserSettings(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.body().close();
            }
        }, map);
    }

    private void showWheelDialog() {
        String[] items = new String[]{getString(R.string.mine_wheel_setting_dialog_item_custom), getString(R.string.mine_wheel_setting_dialog_item_check_table)};
        new StyledAlertDialogBuilder(this)
                .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(DeviceSettingsActivity.this, WheelLengthSetting.class);
                                // Item 0 (custom entry) starts WheelLengthSetting with auto false;
                                // item 1 (table lookup) starts it with auto true.
                                if (which == 0) {
                                    intent.putExtra("auto", false);
                                } else {
                                    intent.putExtra("auto", true);
                                }
                                startActivity(intent);
                            }
                        }
                ).show();
    }
}
