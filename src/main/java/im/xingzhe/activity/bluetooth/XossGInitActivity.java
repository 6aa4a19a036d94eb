/*
 * First-run setup screen for a XOSS G device: it shows the device's backlight mode, key tone and
 * rider weight, lets the user change them, and then hands off to the device page. A
 * SprintSettingsPresenter created in onCreate owns the PersonalSettings object; the dialogs and
 * saveWeight edit that object in place, and refreshPage, called through the SprintPageView
 * interface, repaints from it. Weight is entered on three digit pickers, mWheelSelect1 for
 * hundreds down to mWheelSelect3 for units, each using values 1 to 10 where 10 shows zero. The
 * next button writes the picked weight into the settings and either persists through the presenter
 * or opens the device page directly.
 */
package im.xingzhe.activity.bluetooth;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.lib.devices.core.utils.BGLibUtils;
import im.xingzhe.lib.devices.sprint.callbacks.SprintSettingsAccess;
import im.xingzhe.lib.devices.sprint.entity.PersonalSettings;
import im.xingzhe.lib.devices.sprint.entity.SprintWeightVal;
import im.xingzhe.lib.devices.sprint.view.SprintPageView;
import im.xingzhe.model.database.User;
import im.xingzhe.mvp.presetner.SprintSettingsPresenter;
import im.xingzhe.mvp.view.activity.BaseViewActivity;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.settings.BaseSharedPreference;
import im.xingzhe.view.SprintDataFieldPicker;

public class XossGInitActivity extends BaseViewActivity implements SprintPageView {


    @InjectView(R.id.wheel_select1)
    SprintDataFieldPicker mWheelSelect1;
    @InjectView(R.id.wheel_select2)
    SprintDataFieldPicker mWheelSelect2;
    @InjectView(R.id.wheel_select3)
    SprintDataFieldPicker mWheelSelect3;
    @InjectView(R.id.tv_light_mode_status)
    TextView mTvLightModeStatus;
    @InjectView(R.id.ll_light_mode)
    LinearLayout mLlLightMode;
    @InjectView(R.id.tv_sound_status)
    TextView mTvSoundStatus;
    @InjectView(R.id.ll_sound)
    LinearLayout mLlSound;
    @InjectView(R.id.btn_next)
    Button mBtnNext;


    private String deviceAddress;
    private SprintSettingsAccess presenter;

    /**
     * Picker labels in display order: value v shows digits[v-1], so 1 to 9 show themselves and 10
     * shows 0.
     */
    private String[] digits = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xoss_ginit);
        ButterKnife.inject(this);

        deviceAddress = getIntent().getStringExtra("EXTRA_DEVICE_ADDRESS");

        presenter = new SprintSettingsPresenter(this, deviceAddress, this);
        // The progress dialog started here is closed by refreshPage.
        showProgressRes(R.string.device_config_acquisition, false);
        presenter.saveSettings();

        initWeightPickers();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.refresh();
    }

    private void initWeightPickers() {
        initToolbar(true);
        setTitle("");

        // Every picker starts at value 10, showing 0, so digits the weight lacks read as leading
        // zeros.
        setupPicker(mWheelSelect1, 10);
        setupPicker(mWheelSelect2, 10);
        setupPicker(mWheelSelect3, 10);
        // Reversed order so the reversed digit string fills the units picker first at index 0.
        SprintDataFieldPicker[] wheelSelects = new SprintDataFieldPicker[]{
                mWheelSelect3,
                mWheelSelect2,
                mWheelSelect1
        };

        User user = App.getInstance().getCurrentUser();
        if (user != null) {
            double weight = user.getWeight();
            // Weight is truncated to an int and its digits reversed; for 72.6 the string is 27, so
            // mWheelSelect3 gets value 2, mWheelSelect2 gets 7 and mWheelSelect1 stays at 10,
            // shown as 072.
            String reverseWeight = new StringBuilder(String.valueOf((int) weight)).reverse().toString();
            for (int i = 0;i < reverseWeight.length(); i++) {
                setupPicker(wheelSelects[i],
                        findDigitIndex(String.valueOf(reverseWeight.charAt(i))));
            }
        }
    }

    /**
     * Maps a digit character to its picker value: 1 to 9 give themselves, 0 gives 10, anything
     * else gives 0, which is below the pickers' minimum of 1.
     */
    private int findDigitIndex(String digit) {
        for (int i = 0; i < digits.length; i++) {
            if (digits[i].equals(digit)) return i + 1;
        }
        return 0;
    }

    /**
     * Reverse of findDigitIndex for picker values: 1 to 9 give that digit, 10 gives 0, and 0 or
     * less also gives 0.
     */
    private String digitAt(int index) {
        if (index > 0) {
            if (index == 10) return digits[digits.length - 1];
            else return digits[index - 1];
        }
        return "0";
    }

    private void setupPicker(SprintDataFieldPicker picker, int currentIndex) {
        picker.setMinValue(1);
        picker.setMaxValue(digits.length);
        picker.setDisplayedValues(digits);
        // Wrapping lets the user scroll from 0 back round to 1.
        picker.setWrapSelectorWheel(true);
        picker.setValue(currentIndex);
    }

    /**
     * Returns false and shows a toast while the presenter reports sync enabled, so the backlight
     * and sound dialogs open only when it does not.
     */
    private boolean checkSettingsReady() {
        if (presenter.isSyncEnabled()) {
            showToastRes(R.string.device_sprint_settings_no_settings_obj);
            return false;
        }

        return true;
    }

    @OnClick({R.id.ll_light_mode, R.id.ll_sound, R.id.btn_next})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_light_mode:
                if (! checkSettingsReady()) return;
                showBacklightDialog();
                break;

            case R.id.ll_sound:
                if (! checkSettingsReady()) return;
                showSoundDialog();
                break;

            // saveWeight runs before the branch, so the weight is in the settings object when
            // persistSettings is called; when the presenter is not enabled the device page opens
            // without persisting.
            case R.id.btn_next: {
                if (presenter != null) {
                    saveWeight();
                    if (presenter.isEnabled()) {
                        presenter.persistSettings(17);
                    } else {
                        openDeviceActivity();
                    }
                }
            }
        }
    }

    private void saveWeight() {
        // Always three characters, hundreds first; for picker values 10, 7 and 2 this is 072.
        String weight = digitAt(mWheelSelect1.getValue()) +
                    digitAt(mWheelSelect2.getValue()) +
                    digitAt(mWheelSelect3.getValue());

        PersonalSettings settings = presenter.getPersonalSettings();
        // The new weight keeps the unit the device settings already use.
        int unit = settings.getUnit();

        if (TextUtils.isEmpty(weight)) {
            // keep origin weight value if no inputs
            settings.setWeight(settings.getWeight());
        } else {
            settings.setWeight(new SprintWeightVal(weight, unit, false, false));
        }
    }

    @Override
    public void showRouteData(SprintSettingsAccess sprintSettingsAccess) {
        // Later dialogs and saveWeight read settings from whichever presenter was set last.
        this.presenter = sprintSettingsAccess;
    }

    @Override
    public void refreshPage() {
        // Closes the progress dialog from onCreate before anything else, so it also closes when
        // the early return below is taken.
        dismissDialog();
        if (presenter.isSyncEnabled()) return;

        PersonalSettings settings = presenter.getPersonalSettings();

        // backlight
        int backlight = settings.getBacklight();
        showBacklightStatus(backlight);

        // sound
        boolean keyTone = settings.isKeyTone();
        mTvSoundStatus.setText(keyTone ? R.string.device_switch_on : R.string.device_switch_off);

        // weight
        int weight = settings.getWeight().toIntValue(0, false);
        SprintDataFieldPicker[] wheelSelects = new SprintDataFieldPicker[]{
                mWheelSelect3,
                mWheelSelect2,
                mWheelSelect1
        };
        // Every picker is reset to 10 before the digits are written, so a shorter weight does not
        // keep a digit from an earlier value; 85 gives 0, 8, 5 from left to right.
        for (SprintDataFieldPicker picker : wheelSelects) {
            setupPicker(picker, 10);
        }
        String reverseWeight = new StringBuilder(String.valueOf(weight)).reverse().toString();
        for (int i = 0;i < reverseWeight.length(); i++) {
            setupPicker(wheelSelects[i], findDigitIndex(String.valueOf(reverseWeight.charAt(i))));
        }
    }

    private void showBacklightStatus(int backlight) {
        String text;
        // Values other than 1 and 2, including 0, show the auto text.
        switch (backlight) {
            case 1:
                text = getString(R.string.device_sprint_settings_backlight_always);
                break;
            case 2:
                text = getString(R.string.device_sprint_settings_backlight_turn_off);
                break;
            default:
                text = getString(R.string.device_sprint_settings_backlight_auto);
                break;
        }

        mTvLightModeStatus.setText(text);
    }

    /**
     * Whatever the flag, this callback opens the device page.
     */
    @Override
    public void setNextEnabled(boolean enabled) {
        // open device page
        openDeviceActivity();
    }

    @Override
    public void setBackEnabled(boolean enabled) {

    }

    private void openDeviceActivity() {
        ((BaseSharedPreference) AppSettings.getInstance()).putValue("xoss_g_guide", true);
        // The preference is set just before this, and finish removes this screen from the back
        // stack so back from the device page does not return here.
        startActivity(new Intent(this, XossGDeviceActivity.class)
                .putExtra("EXTRA_DEVICE_ADDRESS", deviceAddress));
        finish();
    }

    @Override
    public void showEmpty() {

    }

    public void showBacklightDialog() {
        final Dialog dialog = new Dialog(this, R.style.AppTheme_SprintSettingsSelector);
        dialog.setContentView(R.layout.dialog_sprint_settings_backlight);
        Window window = dialog.getWindow();
        // The dialog window is anchored to the bottom and stretched to full width, sized to its
        // content.
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        final PersonalSettings settings = presenter.getPersonalSettings();
        RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.rg_settings_items);
        // 0 auto, 1 always on, 2 turned off
        switch (settings.getBacklight()) {
            case 0:
                radioGroup.check(R.id.rb_sprint_settings_item_backlight_auto);
                break;
            case 1:
                radioGroup.check(R.id.rb_sprint_settings_item_backlight_always);
                break;
            case 2:
                radioGroup.check(R.id.rb_sprint_settings_item_backlight_turn_off);
                break;
        }

        // The listener is attached after the current value is checked, so pre-selecting the button
        // does not trigger it.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {


            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                int backlight;
                switch (checkedId) {

                    case R.id.rb_sprint_settings_item_backlight_always:
                        backlight = 1;
                        break;

                    case R.id.rb_sprint_settings_item_backlight_turn_off:
                        backlight = 2;
                        break;

                    case R.id.rb_sprint_settings_item_backlight_auto:
                    // Unknown ids fall back to 0, the auto mode.
                    default:
                        backlight = 0;
                        break;
                }

                // The settings and label change only when the choice differs; the dialog closes on
                // any pick.
                if (settings.getBacklight() != backlight) {
                    settings.setBacklight(backlight);
                    showBacklightStatus(backlight);
                }

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public void showSoundDialog() {
        final Dialog dialog = new Dialog(this, R.style.AppTheme_SprintSettingsSelector);
        dialog.setContentView(R.layout.dialog_sprint_settings_switch);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        final PersonalSettings settings = presenter.getPersonalSettings();
        RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.rg_settings_items);

        // Same pattern as the backlight dialog: pre-select from the current key tone, then listen.
        boolean isSoundOn = settings.isKeyTone();
        if (isSoundOn) {
            radioGroup.check(R.id.tv_sprint_settings_item_on);
        } else {
            radioGroup.check(R.id.tv_sprint_settings_item_off);
        }

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                boolean keyTone;
                switch (checkedId) {
                    case R.id.tv_sprint_settings_item_on:
                        keyTone = true;
                        break;

                    case R.id.tv_sprint_settings_item_off:
                    // Any id other than the on button counts as off.
                    default:
                        keyTone = false;
                        break;
                }

                if (settings.isKeyTone() != keyTone) {
                    settings.setKeyTone(keyTone);
                    mTvSoundStatus.setText(keyTone ? R.string.device_switch_on : R.string.device_switch_off);
                }

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    protected boolean shouldFinishOnHome() {
        // Both the home action and back release the device through BGLibUtils before the screen
        // goes; openDeviceActivity does not make this call.
        BGLibUtils.release(deviceAddress);
        return super.shouldFinishOnHome();
    }

    @Override
    public void onBackPressed() {
        BGLibUtils.release(deviceAddress);
        super.onBackPressed();
    }
}
