/*
 * Shows and edits the personal settings of a paired XOSS G device through a SprintSettingsAccess
 * presenter built from the device address in the launching Intent. onCreate shows a loading
 * message and asks the presenter for settings; refreshPage later fills the status rows from the
 * presenter's PersonalSettings. Each row's dialog then edits that same object in place and updates
 * its row text, while speedWarnValue and weightValue keep the displayed strings that preselect the
 * wheel dialogs. finish hands off to presenter.persistSettings while the presenter is enabled, and
 * setNextEnabled(true) performs the real close.
 */
package im.xingzhe.activity.bluetooth;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.umeng.analytics.MobclickAgent;

import im.xingzhe.R;
import im.xingzhe.activity.BaseActivity;
import im.xingzhe.lib.devices.sprint.callbacks.SprintSettingsAccess;
import im.xingzhe.lib.devices.sprint.entity.PersonalSettings;
import im.xingzhe.lib.devices.sprint.entity.SprintWeightVal;
import im.xingzhe.lib.devices.sprint.view.SprintPageView;
import im.xingzhe.lib.devices.utils.DeviceVersionStore;
import im.xingzhe.mvp.presetner.SprintSettingsPresenter;
import im.xingzhe.view.StyledAlertDialogBuilder;
import im.xingzhe.view.WheelSelectDialog;

import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * As the SprintPageView, this activity receives refreshPage, showRouteData and setNextEnabled
 * calls from the presenter and passes taps back to it.
 */
public class XossGSettingActivity extends BaseActivity implements SprintPageView {

    /**
     * Request code for the firmware screens; onActivityResult matches it to decide whether the
     * parent navigation activity should close.
     */
    public static final int firmwareUpdateRequestCode = 4;

    /**
     * These fields are filled by the view injector during ButterKnife.inject and must not be read
     * before onCreate has run it.
     */
    @InjectView(R.id.tv_light_mode_status)
    TextView mTvLightModeStatus;
    @InjectView(R.id.ll_light_mode)
    LinearLayout mLlLightMode;
    @InjectView(R.id.tv_sound_status)
    TextView mTvSoundStatus;
    @InjectView(R.id.ll_sound)
    LinearLayout mLlSound;
    @InjectView(R.id.tv_auto_pause_status)
    TextView mTvAutoPauseStatus;
    @InjectView(R.id.ll_auto_pause)
    LinearLayout mLlAutoPause;
    @InjectView(R.id.tv_speed_warn_status)
    TextView mTvSpeedWarnStatus;
    @InjectView(R.id.ll_speed_warn)
    LinearLayout mLlSpeedWarn;
    @InjectView(R.id.tv_weight_status)
    TextView mTvWeightStatus;
    @InjectView(R.id.ll_weight)
    LinearLayout mLlWeight;
    @InjectView(R.id.tv_date_status)
    TextView mTvDateStatus;
    @InjectView(R.id.ll_date)
    LinearLayout mLlDate;
    @InjectView(R.id.tv_time_zone_status)
    TextView mTvTimeZoneStatus;
    @InjectView(R.id.ll_time_zone)
    LinearLayout mLlTimeZone;
    @InjectView(R.id.tv_firmware_version)
    TextView mTvFirmwareVersion;
    @InjectView(R.id.ll_new_version)
    LinearLayout mLlNewVersion;
    @InjectView(R.id.ll_firmware_version)
    LinearLayout mLlFirmwareVersion;
    @InjectView(R.id.ll_reset)
    LinearLayout mLlReset;
    /**
     * Both version strings come from Intent extras and may be null; showVersionInfo and
     * startFirmwareUpdate do nothing version-related unless both are present.
     */
    private String versionName;
    private String newestVersionName;
    private String deviceAddress;
    private boolean needUpgrade;
    /**
     * Starts as the SprintSettingsPresenter built in onCreate and is replaced if showRouteData is
     * called; onDestroy sets it to null.
     */
    private SprintSettingsAccess presenter;
    /**
     * Holds the speed shown in the speed-warning row, in the form returned by getValue (for
     * example "25.0"); "0.0" means the warning is off.
     */
    private String speedWarnValue = "0.0";
    /**
     * Holds the weight shown in the weight row as a plain number string; the wheel dialog
     * preselects the entry whose text plus ".0" matches it.
     */
    private String weightValue = "0.0";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xoss_g_setting);
        // Injection must happen before showVersionInfo or any presenter callback touches the view
        // fields.
        ButterKnife.inject(this);
        deviceAddress = getIntent().getStringExtra("EXTRA_DEVICE_ADDRESS");
        needUpgrade = getIntent().getBooleanExtra("isNeedUpgrade", false);
        // The presenter is created before the loading message and the settings request so that
        // refreshPage, which dismisses that message, has a presenter to read from.
        presenter = new SprintSettingsPresenter(this, deviceAddress, this);
        showMessage("配置获取中", true);
        presenter.saveSettings();
        // The version extras are read before showVersionInfo because that method returns early
        // when either one is null.
        versionName = getIntent().getStringExtra("versionName");
        newestVersionName = getIntent().getStringExtra("newestVersionName");
        showVersionInfo();
    }

    /**
     * Sets up the toolbar and title unconditionally, then fills the firmware row only when both
     * versions are known.
     */
    private void showVersionInfo() {
        initToolbar(true);
        setTitle(R.string.device_sprint_home_grid_settings);
        if (versionName == null || newestVersionName == null) {
            return;
        }
        // The badge is visible only when the device version is older than the newest one; the same
        // comparison chooses the firmware screen in startFirmwareUpdate.
        mLlNewVersion.setVisibility(DeviceVersionStore.isVersionOlder(versionName, newestVersionName) ? View.VISIBLE : View.GONE);
        mTvFirmwareVersion.setText(getString(R.string.device_sprint_home_grid_firmware, versionName));
    }

    /**
     * Returns true only when the presenter is not syncing. While a sync is on it shows a toast and
     * returns false, and every caller in onViewClicked then returns without opening anything.
     */
    private boolean checkSettingsReady() {
        boolean syncEnabled = presenter.isSyncEnabled();
        if (syncEnabled) {
            showToastRes(R.string.device_sprint_settings_no_settings_obj);
        }

        return !syncEnabled;
    }

    /**
     * Performs the real close that finish defers; super.finish is used because the overridden
     * finish would call persistSettings again instead of closing.
     */
    @Override
    public void setNextEnabled(boolean enabled) {
        if (enabled) {
            super.finish();
        }
    }

    @Override
    public void showEmpty() {

    }

    /**
     * Swaps in whichever SprintSettingsAccess the caller passes, so every later read and write
     * goes to that object.
     */
    @Override
    public void showRouteData(SprintSettingsAccess data) {
        presenter = data;
    }

    /**
     * Called when settings are available. It always dismisses the loading dialog first, so the
     * message goes away even when the rows are not filled.
     */
    @Override
    public void refreshPage() {
        dismissDialog();
        // During a sync the previous row texts stay unchanged.
        if (presenter.isSyncEnabled()) {
            return;
        }

        final PersonalSettings settings = presenter.getPersonalSettings();

        showBacklightMode(settings.getBacklight());
        showTimeZone(settings.getTimeZone());

        // Weight and speed are converted with the device's unit setting; the cached strings later
        // select the matching wheel entries and are written back by saveWeight and saveSpeedWarn.
        weightValue = settings.getWeight().getValue(settings.getUnit(), false);
        mTvWeightStatus.setText(weightValue + "kg");
        mTvAutoPauseStatus.setText(settings.isAutoPause() ? R.string.device_switch_on : R.string.device_switch_off);
        mTvSoundStatus.setText(settings.isKeyTone() ? R.string.device_switch_on : R.string.device_switch_off);
        speedWarnValue = settings.getAlaSpeed().getValue(settings.getUnit(), false);
        // A speed of "0.0" is shown as the off label, and any other value gets a km/h suffix;
        // showSpeedWarnDialog applies the same rule.
        mTvSpeedWarnStatus.setText(speedWarnValue.equals("0.0") ? "已关闭" : speedWarnValue + "km/h");

    }

    /**
     * The format always prints a sign and one decimal in a left-aligned field at least two wide:
     * 8.0 gives "+8.0" and -3.5 gives "-3.5".
     */
    private void showTimeZone(float timeZone) {
        mTvTimeZoneStatus.setText(
                String.format(Locale.getDefault(), "%1$+-2.1f", timeZone)
        );
    }

    /**
     * Backlight codes: 1 shows the always-on text, 2 the turn-off text, and 0 or any other value
     * the auto text.
     */
    private void showBacklightMode(int backlight) {
        String modeStr;
        switch (backlight) {
            case 1:
                modeStr = getString(R.string.device_sprint_settings_backlight_always);
                break;
            case 2:
                modeStr = getString(R.string.device_sprint_settings_backlight_turn_off);
                break;
            default:
                modeStr = getString(R.string.device_sprint_settings_backlight_auto);
        }
        mTvLightModeStatus.setText(modeStr);
    }

    @OnClick({R.id.ll_user_info, R.id.ll_bike_info, R.id.ll_light_mode, R.id.ll_sound, R.id.ll_auto_pause,
            R.id.ll_speed_warn, R.id.ll_weight, R.id.ll_date, R.id.ll_time_zone, R.id.ll_firmware_version,
            R.id.ll_reset, R.id.ll_about, R.id.ll_contact_us})
    public void onViewClicked(View view) {
        // Every branch except firmware, about, contact us and date first calls checkSettingsReady,
        // so nothing that reads or changes settings opens during a sync.
        switch (view.getId()) {
            case R.id.ll_user_info:
                if (!checkSettingsReady()) {
                    return;
                }

                startActivity(new Intent(this, SprintPersonalSettingsActivity.class)
                        .putExtra("EXTRA_DEVICE_ADDRESS", deviceAddress));
                break;
            case R.id.ll_bike_info:
                if (!checkSettingsReady()) {
                    return;
                }

                startActivity(new Intent(this, SprintBikeSettingsActivity.class)
                        .putExtra("EXTRA_DEVICE_ADDRESS", deviceAddress));
                break;
            case R.id.ll_light_mode:
                if (!checkSettingsReady()) {
                    return;
                }
                showBacklightDialog();
                break;
            case R.id.ll_sound:
                if (!checkSettingsReady()) {
                    return;
                }
                showKeyToneDialog();
                break;
            case R.id.ll_auto_pause:
                if (!checkSettingsReady()) {
                    return;
                }
                showAutoPauseDialog();
                break;
            case R.id.ll_speed_warn:
                if (!checkSettingsReady()) {
                    return;
                }
                showSpeedWarnDialog();
                break;
            case R.id.ll_weight:
                if (!checkSettingsReady()) {
                    return;
                }
                showWeightDialog();
                break;
            // The date row has no action.
            case R.id.ll_date:
                break;
            case R.id.ll_time_zone:
                if (!checkSettingsReady()) {
                    return;
                }
                // Asks for confirmation before taking the phone's time zone; Cancel leaves the
                // settings untouched.
                new AlertDialog.Builder(getNavActivity())
                        .setMessage(R.string.device_sprint_settings_message_sync_timezone_with_phone)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Uses the raw offset, so daylight saving is not included. Partial
                                // hours are kept: +5:30 (19,800,000 ms) becomes 5.5.
                                float hours = TimeUnit.MILLISECONDS.toMinutes(TimeZone.getDefault().getRawOffset()) / 60f;
                                // Like the other editors, this updates the shared PersonalSettings
                                // object and the row text only; no write to the device happens
                                // here.
                                PersonalSettings settings = presenter.getPersonalSettings();
                                settings.setTimeZone(hours);
                                showTimeZone(hours);
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
                break;
            case R.id.ll_firmware_version:
                // Logs a count-of-one analytics event before starting the update flow.
                MobclickAgent.onEventValue(getNavActivity(), "v30_G_setting_Firmware", null, 1);
                startFirmwareUpdate();
                break;
            case R.id.ll_reset:
                if (!checkSettingsReady()) {
                    return;
                }

                // Clearing the presenter's cache happens only after the user confirms.
                new AlertDialog.Builder(this)
                        .setMessage(R.string.device_sprint_settings_reset_alert)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                presenter.clearCache();
                            }
                        }).show();
                break;
            case R.id.ll_about:
                startActivity(new Intent(this, AboutSprintActivity.class));
                break;
            case R.id.ll_contact_us:
                // Shows a contact message with no buttons set.
                StyledAlertDialogBuilder builder = new StyledAlertDialogBuilder(this);
                builder.setMessage(R.string.device_sprint_home_message_contact_us)
                        .show();
                break;
        }
    }

    /**
     * Chooses one of three screens and always starts it for a result with the same request code,
     * so onActivityResult handles every outcome the same way.
     */
    private void startFirmwareUpdate() {
        if (versionName == null || newestVersionName == null) {
            return;
        }

        // The value from presenter.getBacklight is compared with 30 below: for example 20 leads to
        // the low-battery warning screen when a newer version exists.
        int batter = presenter.getBacklight();
        Intent intent;
        // The up-to-date check is done first, so an up-to-date device gets the up-to-date warning
        // whatever the value checked next.
        if (!DeviceVersionStore.isVersionOlder(versionName, newestVersionName)) {
            intent = new Intent(this, SprintFirmwareUpdateWarningActivity.class);
            intent.putExtra("extra_up_to_date", true);
        } else if (batter < 30) {
            intent = new Intent(this, SprintFirmwareUpdateWarningActivity.class);
            intent.putExtra("extra_batter_is_too_lower", true);
        } else {
            intent = new Intent(this, SprintFirmwareUpdateActivity.class);
            // The update screen receives presenter.getName() under the device address key.
            intent.putExtra("EXTRA_DEVICE_ADDRESS", presenter.getName());
        }
        // Set on all three paths so the target screen can tell this device type apart.
        intent.putExtra("is_xoss_g", true);
        startActivityForResult(intent, firmwareUpdateRequestCode);


    }

    /**
     * Builds a 62-entry wheel: entry 0 is the off label and entry i (1 to 61) is i+19, so the
     * entries run from 20 to 80.
     */
    private void showSpeedWarnDialog() {
        final String[] speedList = new String[62];
        int selectIndex = 1;
        for (int i = 0; i < speedList.length; i++) {
            if (i == 0) {
                speedList[i] = "已关闭";
            } else {
                speedList[i] = String.valueOf(i + 20 - 1);
                // The current value is matched by adding ".0" to the entry text, so "25.0" matches
                // entry "25".
                if (!speedWarnValue.equals("0.0") && !speedWarnValue.equals("已关闭") && speedWarnValue.equals(speedList[i] + ".0")) {
                    selectIndex = i + 1;
                }
            }

        }

        WheelSelectDialog selectDialog = new WheelSelectDialog(this);
        selectDialog.setCanceledOnTouchOutside(true);
        selectDialog.setValues(speedList);
        selectDialog.setValue(selectIndex);
        selectDialog.setWrapEnabled(false);
        selectDialog.setTitle(getString(R.string.setting_speed_warn_title));
        selectDialog.setOnValueSelectedListener(new WheelSelectDialog.OnValueSelectedListener() {
            @Override
            public void onValueSelected(String content, int position) {
                Log.d("onConfirmClick", "onConfirmClick: " + content + "-----" + position);
                // Choosing the off entry stores "0.0", keeping the same off marker that
                // refreshPage and the row text use.
                speedWarnValue = content.equals("已关闭") ? "0.0" : content;
                mTvSpeedWarnStatus.setText(speedWarnValue.equals("0.0") ? "已关闭" : speedWarnValue + "km/h");
                saveSpeedWarn();
            }
        });
        selectDialog.show();
    }

    /**
     * Builds a new SprintWeightVal from the cached string in the device's unit. An empty string
     * keeps the existing speed object instead.
     */
    private void saveSpeedWarn() {
        PersonalSettings settings = presenter.getPersonalSettings();
        int speedUnit = settings.getUnit();
        settings.setAlaSpeed(TextUtils.isEmpty(speedWarnValue) ? settings.getAlaSpeed() : new SprintWeightVal(speedWarnValue, speedUnit, false, false));
    }

    /**
     * The weight wheel has 91 whole-number entries, where entry i is i+30, so the choices run from
     * 30 to 120.
     */
    private void showWeightDialog() {
        final String[] weightList = new String[91];
        int selectIndex = 1;
        for (int i = 0; i < weightList.length; i++) {
            weightList[i] = String.valueOf(i + 30);
            if (weightValue.equals(weightList[i] + ".0")) {
                selectIndex = i + 1;
            }
        }

        WheelSelectDialog selectDialog = new WheelSelectDialog(this);
        selectDialog.setCanceledOnTouchOutside(true);
        selectDialog.setValues(weightList);
        selectDialog.setValue(selectIndex);
        selectDialog.setWrapEnabled(false);
        selectDialog.setTitle(getString(R.string.setting_weight_title));
        selectDialog.setOnValueSelectedListener(new WheelSelectDialog.OnValueSelectedListener() {
            @Override
            public void onValueSelected(String content, int position) {
                Log.d("onConfirmClick", "onConfirmClick: " + content + "-----" + position);
                // The chosen entry text is stored without ".0", for example "70"; the row then
                // shows "70kg" until the next refreshPage.
                weightValue = content;
                mTvWeightStatus.setText(weightValue + "kg");
                saveWeight();
            }
        });
        selectDialog.show();
    }

    /**
     * Same rule as saveSpeedWarn: an empty weightValue leaves the stored weight object unchanged.
     */
    private void saveWeight() {
        PersonalSettings settings = presenter.getPersonalSettings();
        int weightUnit = settings.getUnit();
        settings.setWeight(TextUtils.isEmpty(weightValue) ? settings.getWeight() : new SprintWeightVal(weightValue, weightUnit, false, false));
    }

    /**
     * 背光
     */
    public void showBacklightDialog() {
        // Bottom-anchored, full-width selector dialog; the window attributes must be set after
        // setContentView, which has already created the dialog window.
        final Dialog dialog = new Dialog(this, R.style.AppTheme_SprintSettingsSelector);
        dialog.setContentView(R.layout.dialog_sprint_settings_backlight);
        final Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        final PersonalSettings settings = presenter.getPersonalSettings();
        RadioGroup group = (RadioGroup) dialog.findViewById(R.id.rg_settings_items);
        // The radio button is checked before the listener is attached, so this preselection does
        // not fire the listener and close the dialog.
        switch (settings.getBacklight()) {
            case 0:
                group.check(R.id.rb_sprint_settings_item_backlight_auto);
                break;
            case 1:
                group.check(R.id.rb_sprint_settings_item_backlight_always);
                break;
            case 2:
                group.check(R.id.rb_sprint_settings_item_backlight_turn_off);
                break;
            default:
                break;
        }
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                int backlight;
                // Reverses the mapping in showBacklightMode: always gives 1, turn-off gives 2, and
                // any other checked id gives 0.
                switch (checkedId) {
                    case R.id.rb_sprint_settings_item_backlight_always:
                        backlight = 1;
                        break;
                    case R.id.rb_sprint_settings_item_backlight_turn_off:
                        backlight = 2;
                        break;
                    default:
                        backlight = 0;
                }
                // The setting and the row text change only when the choice differs, but the dialog
                // is dismissed in either case.
                if (settings.getBacklight() != backlight) {
                    settings.setBacklight(backlight);
                    showBacklightMode(backlight);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 自动暂停
     */
    public void showAutoPauseDialog() {
        final Dialog dialog = new Dialog(this, R.style.AppTheme_SprintSettingsSelector);
        dialog.setContentView(R.layout.dialog_sprint_settings_switch);
        final Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        final PersonalSettings settings = presenter.getPersonalSettings();
        RadioGroup group = (RadioGroup) dialog.findViewById(R.id.rg_settings_items);
        // Preselects from the current setting before the listener exists, so opening the dialog
        // does not count as a choice.
        if (settings.isAutoPause()) {
            group.check(R.id.tv_sprint_settings_item_on);
        } else {
            group.check(R.id.tv_sprint_settings_item_off);
        }
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                boolean isOn;
                switch (checkedId) {
                    case R.id.tv_sprint_settings_item_on:
                        isOn = true;
                        break;
                    default:
                        isOn = false;
                }
                // Writes and relabels only on a real change; selecting the current value just
                // closes the dialog.
                if (settings.isAutoPause() != isOn) {
                    settings.setAutoPause(isOn);
                    mTvAutoPauseStatus.setText(isOn ? R.string.device_switch_on : R.string.device_switch_off);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 指示音
     */
    public void showKeyToneDialog() {
        final Dialog dialog = new Dialog(this, R.style.AppTheme_SprintSettingsSelector);
        dialog.setContentView(R.layout.dialog_sprint_settings_switch);
        final Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        final PersonalSettings settings = presenter.getPersonalSettings();
        RadioGroup group = (RadioGroup) dialog.findViewById(R.id.rg_settings_items);
        if (settings.isKeyTone()) {
            group.check(R.id.tv_sprint_settings_item_on);
        } else {
            group.check(R.id.tv_sprint_settings_item_off);
        }
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                boolean isOn;
                switch (checkedId) {
                    case R.id.tv_sprint_settings_item_on:
                        isOn = true;
                        break;
                    default:
                        isOn = false;
                }
                if (settings.isKeyTone() != isOn) {
                    settings.setKeyTone(isOn);
                    mTvSoundStatus.setText(isOn ? R.string.device_switch_on : R.string.device_switch_off);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void finish() {
        // While the presenter exists and is enabled, closing is handed to persistSettings(17) and
        // the activity stays open; setNextEnabled(true) is what then calls super.finish. Otherwise
        // it closes at once.
        if (presenter != null && presenter.isEnabled()) {
            presenter.persistSettings(17);
        } else {
            super.finish();
        }
    }

    @Override
    public void setBackEnabled(boolean enabled) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Calls refresh before dropping the presenter reference, so it runs even when the activity
        // closes without saving.
        presenter.refresh();
        presenter = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After any return from the firmware screens, the parent navigation activity is closed too
        // if the presenter reports the device as unavailable.
        if (requestCode == firmwareUpdateRequestCode) {
            if (!presenter.isAvailable()) {
                Activity parent = getNavActivity();
                if (parent != null) {
                    parent.finish();
                }
            }
        }
    }
}
