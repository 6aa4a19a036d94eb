/*
 * Shows and edits the settings of a connected Sprint device on a data-bound page. The device
 * access object arrives through showRouteData, and refreshPage then wraps its personal settings in
 * a view model that the layout binds to. That order matters, because nearly every handler here
 * uses deviceSettings and the dialogs write through settingsPresenter. Taps reach the
 * TouchCallbacks presenter, which either opens a selector dialog or starts a sub-activity that is
 * given the fragment arguments. A dialog's choice is written into the view model and sent to the
 * device when the model is dirty, and pull-to-refresh calls saveSettings until
 * setBackEnabled(false) ends the spinner.
 */
package im.xingzhe.mvp.view.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;

import im.xingzhe.R;
import im.xingzhe.activity.bluetooth.SpringPagingWatchfaceActivity;
import im.xingzhe.activity.bluetooth.SprintBikeSettingsActivity;
import im.xingzhe.activity.bluetooth.SprintFirmwareUpdateActivity;
import im.xingzhe.activity.bluetooth.SprintFirmwareUpdateWarningActivity;
import im.xingzhe.activity.bluetooth.SprintPersonalSettingsActivity;
import im.xingzhe.activity.bluetooth.SprintWatchfaceSettingsActivity;
import im.xingzhe.databinding.FragmentSprintSettingsBinding;
import im.xingzhe.databinding.sync.SprintSettingsViewModel;
import im.xingzhe.databinding.sync.TouchCallbacks;
import im.xingzhe.fragment.BaseFragment;
import im.xingzhe.lib.devices.sprint.callbacks.SprintSettingsAccess;
import im.xingzhe.lib.devices.sprint.entity.PersonalSettings;
import im.xingzhe.lib.devices.sprint.view.SprintPageView;
import im.xingzhe.lib.devices.utils.DeviceVersionStore;
import im.xingzhe.view.BikeHeader;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class SprintSettingsFragment extends BaseFragment implements SprintPageView {

    /**
     * Request codes for the sub-activities started below; onActivityResult acts only on
     * REQUEST_CODE_FIRMWARE_UPDATE, and the other results get no handling.
     */
    public static final int REQUEST_CODE_PERSONAL_SETTINGS = 1;
    public static final int REQUEST_CODE_BIKE_SETTINGS = 2;
    public static final int REQUEST_CODE_WATCHFACE_SETTINGS = 3;
    public static final int REQUEST_CODE_FIRMWARE_UPDATE = 4;

    /**
     * Generated binding for fragment_sprint_settings, set in onCreateView; its refreshLayout and
     * its presenter and viewModel variables are used from onViewCreated on.
     */
    FragmentSprintSettingsBinding binding;

    /**
     * View model built anew on each refreshPage and null until the first one, so the dialogs'
     * sendIfChanged depends on refreshPage having run.
     */
    private SprintSettingsViewModel settingsPresenter;
    /**
     * Device settings access handed in by showRouteData. It must be set before onViewCreated's
     * refresh or any tap handler runs, and before onDestroy, which uses it with no null check.
     */
    private SprintSettingsAccess deviceSettings;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToParent is false because the fragment manager adds the returned root view itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_sprint_settings, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // BikeHeader both draws the pull header and follows pull progress, so it is registered as
        // a UI handler as well as set as the header view.
        BikeHeader ptrHeader = new BikeHeader(getContext());
        binding.refreshLayout.addPtrUIHandler(ptrHeader);
        binding.refreshLayout.setHeaderView(ptrHeader);
        // Every refresh, pulled by hand or started by autoRefresh, asks the device layer to save
        // settings; the spinner stays until setBackEnabled(false) calls refreshComplete.
        binding.refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                deviceSettings.saveSettings();
            }
        });
        // autoRefresh is posted so it runs once the view is attached and laid out, which makes
        // opening the page start one save at once.
        binding.refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                binding.refreshLayout.autoRefresh();
            }
        });
        binding.setPresenter(new TouchCallbacks() {
            @Override
            public void onEnter() {
                Bundle arguments = getArguments();
                // Missing arguments or keys give null version names, which are passed as they are
                // to isVersionOlder.
                String versionName = arguments != null ? arguments.getString("versionName", null) : null;
                String newestVersionName = arguments != null ? arguments.getString("newestVersionName", null) : null;
                int batteryLevel = deviceSettings.getBacklight();
                Intent intent;
                // Three outcomes. If the installed version is not older than the newest, the
                // warning screen opens with the up-to-date flag. Otherwise, if the value read from
                // getBacklight() is below 30, the warning screen opens with the low-battery flag.
                // Only otherwise does the update screen open, with the device name as its address
                // extra. Example: an older version with 20 gives the low flag; an older version
                // with 30 or more starts the update.
                if (!DeviceVersionStore.isVersionOlder(versionName, newestVersionName)) {
                    intent = new Intent(getContext(), SprintFirmwareUpdateWarningActivity.class);
                    intent.putExtra("extra_up_to_date", true);
                } else if (batteryLevel < 30) {
                    intent = new Intent(getContext(), SprintFirmwareUpdateWarningActivity.class);
                    intent.putExtra("extra_batter_is_too_lower", true);
                } else {
                    intent = new Intent(getContext(), SprintFirmwareUpdateActivity.class);
                    intent.putExtra("EXTRA_DEVICE_ADDRESS", deviceSettings.getName());
                }
                // This entry runs without the isSettingsAvailable check; its result goes to
                // onActivityResult, which may close the host activity.
                SprintSettingsFragment.this.startActivityForResult(intent, REQUEST_CODE_FIRMWARE_UPDATE);
            }

            @Override
            public void onExit() {
                if (!isSettingsAvailable()) return;
                Intent intent;
                // type 2 edits the watchface page by page
                if (deviceSettings.getLanguage() == 2) {
                    intent = new Intent(getContext(), SpringPagingWatchfaceActivity.class);
                } else {
                    intent = new Intent(getContext(), SprintWatchfaceSettingsActivity.class);
                }
                // The fragment arguments, version names included, are passed on to the watchface
                // screen as a whole.
                Bundle arguments = getArguments();
                if (arguments != null) {
                    intent.putExtras(arguments);
                }
                SprintSettingsFragment.this.startActivityForResult(intent, REQUEST_CODE_WATCHFACE_SETTINGS);
            }

            @Override
            public void onSelect() {
                if (!isSettingsAvailable()) return;
                // The personal settings screen gets the same forwarded arguments.
                Intent intent = new Intent(getContext(), SprintPersonalSettingsActivity.class);
                Bundle arguments = getArguments();
                if (arguments != null) {
                    intent.putExtras(arguments);
                }
                SprintSettingsFragment.this.startActivityForResult(intent, REQUEST_CODE_PERSONAL_SETTINGS);
            }

            @Override
            public void onCancel() {
                if (!isSettingsAvailable()) return;
                // The bike settings screen gets the same forwarded arguments; its result is not
                // handled here.
                Intent intent = new Intent(getContext(), SprintBikeSettingsActivity.class);
                Bundle arguments = getArguments();
                if (arguments != null) {
                    intent.putExtras(arguments);
                }
                SprintSettingsFragment.this.startActivityForResult(intent, REQUEST_CODE_BIKE_SETTINGS);
            }

            @Override
            public void onExitView(View view) {
                if (!isSettingsAvailable()) return;
                // Each of the three selector handlers opens a bottom dialog that is pre-checked
                // from the device's personal settings.
                showBacklightDialog(view);
            }

            @Override
            public void onSelectView(View view) {
                if (!isSettingsAvailable()) return;
                showLanguageDialog(view);
            }

            @Override
            public void onEnterView(View view) {
                if (!isSettingsAvailable()) return;
                showUnitDialog(view);
            }

            @Override
            public void onConfirm() {
                if (!isSettingsAvailable()) return;
                // Asks before overwriting the device time zone with the phone's; cancel leaves the
                // model untouched.
                new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.device_sprint_settings_message_sync_timezone_with_phone)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Uses the raw offset, which leaves daylight saving out, and
                                // keeps partial hours. For example, UTC+8 is 28,800,000 ms,
                                // giving 8; UTC+5:30 is 19,800,000 ms, giving 5.5;
                                // UTC-3:30 gives -3.5.
                                float timeOffset = TimeUnit.MILLISECONDS.toMinutes(TimeZone.getDefault().getRawOffset()) / 60f;
                                settingsPresenter.setTimeZone(timeOffset);
                                // sendIfChanged sends only when the model reports dirty after
                                // setTimeZone.
                                sendIfChanged();
                            }
                        }).setNegativeButton(R.string.cancel, null)
                        .show();
            }

            @Override
            public void onReset() {
                // Reset runs without the isSettingsAvailable check; on confirm the device layer's
                // cached settings are cleared.
                new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.device_sprint_settings_reset_alert)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                deviceSettings.clearCache();
                            }
                        }).show();
            }
        });
    }

    /**
     * No empty state is shown on this page.
     */
    @Override
    public void showEmpty() {

    }

    @Override
    public void setBackEnabled(boolean isEnable) {
        // The presenter drives the pull-to-refresh state here: true starts a refresh (and so
        // deviceSettings.saveSettings()), and false stops the spinner.
        if (isEnable) {
            binding.refreshLayout.autoRefresh();
        } else {
            binding.refreshLayout.refreshComplete();
        }
    }

    /**
     * Not used by this page.
     */
    @Override
    public void setNextEnabled(boolean isEnable) {

    }

    /**
     * Gate for the editing entries: while deviceSettings reports sync enabled, it shows a toast
     * and returns false, so the caller does nothing; otherwise it returns true.
     */
    private boolean isSettingsAvailable() {
        if (deviceSettings.isSyncEnabled()) {
            showToastRes(R.string.device_sprint_settings_no_settings_obj);
            return false;
        }
        return true;
    }

    public void showLanguageDialog(View view) {
        // Each selector dialog uses the same recipe: a themed Dialog docked at the bottom, full
        // width, with its height fitting its content.
        final Dialog dialog = new Dialog(getContext(), R.style.AppTheme_SprintSettingsSelector);
        dialog.setContentView(R.layout.dialog_sprint_settings_language);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        PersonalSettings settings = deviceSettings.getPersonalSettings();

        RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.rg_settings_items);
        // Pre-checks the current value; a language other than 0 or 1 leaves no button checked.
        switch (settings.getLanguage()) {
            case 0:
                radioGroup.check(R.id.rb_sprint_settings_item_language_chinese);
                break;
            case 1:
                radioGroup.check(R.id.rb_sprint_settings_item_language_english);
                break;
        }

        // The listener is attached after the pre-check. If it were set earlier, the check() call
        // would fire it, send the unchanged value and dismiss the dialog at once. Tapping the
        // button that is already checked changes nothing, so the dialog stays open.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                // Maps button id to code: Chinese 0, English 1; an unknown id falls back to 0.
                int language = 0;
                switch (i){
                    case R.id.rb_sprint_settings_item_language_chinese:
                        language = 0;
                        break;
                    case R.id.rb_sprint_settings_item_language_english:
                        language = 1;
                        break;
                }
                // The choice goes into the view model first, then sendIfChanged decides whether to
                // send, then the dialog closes.
                settingsPresenter.setLanguage(language);
                sendIfChanged();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void showUnitDialog(View view) {
        final Dialog dialog = new Dialog(getContext(), R.style.AppTheme_SprintSettingsSelector);
        dialog.setContentView(R.layout.dialog_sprint_settings_unit);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        PersonalSettings settings = deviceSettings.getPersonalSettings();

        RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.rg_settings_items);
        // Unit codes: 0 metric, 1 British; any other value leaves nothing checked.
        switch (settings.getUnit()) {
            case 0:
                radioGroup.check(R.id.rb_sprint_settings_item_unit_metric);
                break;
            case 1:
                radioGroup.check(R.id.rb_sprint_settings_item_unit_british);
                break;
        }

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                // Reverse mapping of the same ids; an unknown id gives 0 (metric).
                int unit = 0;
                switch (i){
                    case R.id.rb_sprint_settings_item_unit_metric:
                        unit = 0;
                        break;
                    case R.id.rb_sprint_settings_item_unit_british:
                        unit = 1;
                        break;
                }
                settingsPresenter.setUnit(unit);
                sendIfChanged();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void showBacklightDialog(View view) {
        final Dialog dialog = new Dialog(getContext(), R.style.AppTheme_SprintSettingsSelector);
        dialog.setContentView(R.layout.dialog_sprint_settings_backlight);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        PersonalSettings settings = deviceSettings.getPersonalSettings();

        RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.rg_settings_items);
        // Backlight codes: 0 auto, 1 always on, 2 off; other values leave nothing checked.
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

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                // Reverse mapping of the same ids; an unknown id gives 0 (auto).
                int backlight = 0;
                switch (i){
                    case R.id.rb_sprint_settings_item_backlight_auto:
                        backlight = 0;
                        break;
                    case R.id.rb_sprint_settings_item_backlight_always:
                        backlight = 1;
                        break;
                    case R.id.rb_sprint_settings_item_backlight_turn_off:
                        backlight = 2;
                        break;
                }
                settingsPresenter.setBacklight(backlight);
                sendIfChanged();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /** A setting that the dialog changed goes to the device as its Setting.json. */
    private void sendIfChanged() {
        // Sends only when the view model reports dirty; otherwise nothing goes to the device. The
        // argument 9 is passed to persistSettings as it stands.
        if (settingsPresenter.isDirty()) {
            deviceSettings.persistSettings(9);
        }
    }

    @Override
    public void refreshPage() {
        // While sync is enabled, the page keeps its previous model and binding untouched.
        if (deviceSettings.isSyncEnabled()) {
            return;
        }

        Bundle arguments = getArguments();
        String versionName = arguments != null ? arguments.getString("versionName", null) : null;
        String newestVersionName = arguments != null ? arguments.getString("newestVersionName", null) : null;

        // A fresh model replaces the old one on each call, so values held only in the old model
        // are dropped. The label shows the installed version name, and the connected flag takes
        // the result of isVersionOlder for installed against newest.
        settingsPresenter = new SprintSettingsViewModel(deviceSettings.getPersonalSettings());
        settingsPresenter.setLabel(versionName);
        settingsPresenter.setConnected(DeviceVersionStore.isVersionOlder(versionName, newestVersionName));
        binding.setViewModel(settingsPresenter);

        // notifyChange makes every bound field read the new model again.
        settingsPresenter.notifyChange();
    }

    @Override
    public void showRouteData(SprintSettingsAccess settings) {
        // Only stores the reference; the page is filled in refreshPage.
        this.deviceSettings = settings;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Whatever the result code, once the firmware screen returns, the host activity closes if
        // the device is no longer available.
        if (requestCode == REQUEST_CODE_FIRMWARE_UPDATE) {
            if (deviceSettings != null && !deviceSettings.isAvailable()) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // deviceSettings.refresh() runs after the fragment is destroyed and assumes showRouteData
        // has been called.
        super.onDestroy();
        // The page closes: the presenter is released.
        deviceSettings.refresh();
    }

    @Override
    public void finish() {
        // Closes the host activity only while the fragment is attached, since getActivity() is
        // null once it is detached.
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
