/*
 * Supplies the device manager's environment settings from app state, AppSettings and
 * RemoteSharedPrefs, and builds the alert and storage paths the manager asks for. The process name
 * is read once at construction, so every background check compares against that cached value.
 */
package im.xingzhe.devices.app;

import android.text.TextUtils;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.calc.audio.RunAlert;
import im.xingzhe.lib.devices.manager.ManagerEnvironment;
import im.xingzhe.lib.devices.utils.AlertController;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.settings.BaseSharedPreference;
import im.xingzhe.settings.RemoteSharedPrefs;
import im.xingzhe.util.FileUtils;
import im.xingzhe.util.ProcessInfo;

public class DeviceAppConfig implements ManagerEnvironment {

    private String processName;
    public DeviceAppConfig() {
        this.processName = ProcessInfo.getProcessName();
    }

    @Override
    public boolean isSuperVersion() {
        return App.getInstance().isSuperVersion();
    }

    @Override
    public boolean isBiciAutoConnect() {
        return AppSettings.getInstance().isBiciAutoConnect();
    }

    @Override
    public boolean isFwTestMode() {
        return AppSettings.getInstance().isFwTestMode();
    }

    @Override
    public boolean isBackgroundProcess() {
        // True only for a process whose name ends in ":bg"; an empty or unavailable name counts as
        // foreground.
        return !TextUtils.isEmpty(processName) && processName.endsWith(":bg");
    }

    @Override
    public boolean isHeartRateWarningEnabled() {
        // Defaults to off when the key has never been written.
        return ((BaseSharedPreference) RemoteSharedPrefs.getInstance()).getBoolean("key_heart_rate_warning_enable_v2", false);
    }

    @Override
    public AlertController createAlertController() {
        // Each call builds a new RunAlert that starts from the beep sound, then takes the stored
        // heart-rate warning value as its sound id and is returned already enabled.
        RunAlert alert = new RunAlert(App.getInstance(), R.raw.beep);
        alert.setSoundResId(RemoteSharedPrefs.getInstance().getHeartRateWarningValue());
        alert.setEnabled(true);
        return alert;
    }

    @Override
    public boolean isSyncEnabled() {
        // Always true, so this environment never turns syncing off.
        return true;
    }

    @Override
    public String getDataPath(int type) {
        // Maps a numeric data type to a directory under external storage; any type without a case,
        // such as 0, returns null, so callers must handle a missing path.
        switch (type) {
            case 1:
                return FileUtils.buildExternalDirectoryPath("bici");
            case 11:
                return FileUtils.buildExternalDirectoryPath("igps/activity/");
            case 17:
                return FileUtils.buildExternalDirectoryPath("peripheral", ".xoss-g", "fit");
            case 9:
                return FileUtils.buildExternalDirectoryPath(".sprint");
            case 14:
                return FileUtils.buildExternalDirectoryPath(".discovery");
            case 12:
                return FileUtils.buildExternalDirectoryPath("fit");
            default:
                return null;
        }
    }

}
