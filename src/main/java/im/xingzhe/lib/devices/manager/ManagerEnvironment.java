package im.xingzhe.lib.devices.manager;

import im.xingzhe.lib.devices.utils.AlertController;

/**
 * What the device layer asks of the app: settings, the process it runs in and data folders.
 */
public interface ManagerEnvironment {

    boolean isSuperVersion();

    boolean isBiciAutoConnect();

    boolean isFwTestMode();

    /** True in the device process, which drives the devices itself (local manager). */
    boolean isBackgroundProcess();

    boolean isHeartRateWarningEnabled();

    AlertController createAlertController();

    boolean isSyncEnabled();

    /** Folder that holds the synced files of a device type, or null. */
    String getDataPath(int type);
}
