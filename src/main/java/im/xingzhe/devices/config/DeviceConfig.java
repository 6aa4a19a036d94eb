/*
 * A static facade that starts and stops the device manager, forwards connection-state events to
 * app listeners, looks up device controllers, and keeps small per-device values in app
 * preferences. initDevices builds the manager only when it is released. It makes one shared
 * DeviceEventAdapter and queues that adapter's registration on the hub. releaseDevices undoes this
 * in reverse order. Listeners added through addListener live in that shared adapter, so
 * releaseDevices drops them and callers must add them again after the next init. The last-address
 * and firmware getters and savers read and write the AppSettings preference store.
 */
package im.xingzhe.devices.config;

import android.content.Context;

import im.xingzhe.devices.app.AppDeviceLogger;
import im.xingzhe.devices.app.BiciDeviceAdapter;
import im.xingzhe.devices.app.DeviceAppConfig;
import im.xingzhe.devices.app.DeviceServiceConnection;
import im.xingzhe.devices.app.DeviceStore;
import im.xingzhe.lib.devices.api.DeviceHub;
import im.xingzhe.lib.devices.api.DeviceStateListener;
import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.lib.devices.ble.heartrate.HeartRateCallback;
import im.xingzhe.lib.devices.ble.xingzhex1.DisplayCallback;
import im.xingzhe.lib.devices.bici.BiciController;
import im.xingzhe.lib.devices.core.d.DeviceServiceLocator;
import im.xingzhe.lib.devices.manager.DeviceManager2;
import im.xingzhe.lib.devices.sprint.SprintApi;
import im.xingzhe.lib.devices.utils.DeviceFinder;
import im.xingzhe.model.database.Device;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.settings.BaseSharedPreference;
import im.xingzhe.util.text.TextSpanUtils;

public class DeviceConfig {

    public static final String EXTRA_WATCH_TYPE = "extra_watch_type";
    public static final int WATCH_TYPE_1 = 1;
    public static final int WATCH_TYPE_2 = 2;
    public static final int WATCH_TYPE_3 = 3;
    public static final int WATCH_TYPE_4 = 4;
    public static final int WATCH_TYPE_5 = 5;
    public static final String KEY_QI_VERSION = "key_qi_version";
    public static final String KEY_QI_FW_PATH = "key_qi_fw_path";
    public static final String PREF_QI_VERSION = "key_qi_version";
    public static final String PREF_QI_FW_PATH = "key_qi_fw_path";
    public static final String KEY_LAST_DEVICE_ADDRESS = "key_last_device_address_";

    /**
     * Shared fan-out adapter for connection events. It is created lazily by addListener or
     * initDevices and set back to null by releaseDevices.
     */
    private static DeviceEventAdapter listener;

    //============ 设备初始化 ============

    public static DeviceManager2 buildDeviceManager(Context context) {
        // Wires the store, Bici manager, logger, service connection and file transfer into the
        // manager. initDevices ignores the returned value.
        return DeviceManager2
                .create(context)
                .setDeviceStore(new DeviceStore())
                .setBiciManager(new DeviceAppConfig())
                .setLogger(new AppDeviceLogger())
                .setService(new DeviceServiceConnection())
                .setBiciFileTransfer(new BiciDeviceAdapter());
    }

    public static void initDevices(Context context) {
        // Building happens only after a release, so calling this twice does not recreate the
        // manager or the adapter. An adapter made earlier by addListener is reused.
        if (DeviceManager2.isReleased()) {
            buildDeviceManager(context);
            if (listener == null) {
                listener = new DeviceEventAdapter();
            }
            // Registration is queued through DeviceManager2.post instead of running inline. If the
            // hub is still null when the task runs, the adapter is not registered and nothing here
            // retries.
            DeviceManager2.post(new Runnable() {
                @Override
                public void run() {
                    DeviceHub deviceManager = DeviceManager2.getDeviceManager();
                    if (deviceManager != null) {
                        deviceManager.addListener(listener);
                    }
                }
            });
        }
        // Runs on every call, including when the manager already existed.
        DeviceManager2.attachContext(context);
    }

    public static void releaseDevices() {
        // The adapter is removed from the hub before it is cleared and nulled, so no event reaches
        // a half-cleared set. Destroy comes last, once nothing references the adapter.
        DeviceHub manager = DeviceManager2.getDeviceManager();
        if (listener != null) {
            if (manager != null) {
                manager.removeListener(listener);
            }
            listener.clear();
            listener = null;
        }
        DeviceManager2.destroy();
    }

    public static void addListener(DeviceStateListener listener) {
        // Lazy creation lets callers register before initDevices. initDevices then hooks this same
        // adapter into the hub.
        if (DeviceConfig.listener == null) {
            DeviceConfig.listener = new DeviceEventAdapter();
        }
        DeviceConfig.listener.addListener(listener);
    }

    public static void removeListener(DeviceStateListener listener) {
        // Does nothing when no adapter exists, for example after releaseDevices.
        if (DeviceConfig.listener != null) {
            DeviceConfig.listener.removeListener(listener);
        }
    }

    public static boolean isTypeSupported(int type) {
        return DeviceServiceLocator.isTypeSupported(type);
    }

    public static boolean isAddressSupported(String address) {
        return DeviceServiceLocator.isAddressSupported(address);
    }

    public static void connectDevice(int type) {
        DeviceServiceLocator.removeType(type);
    }

    public static void connectAddress(String address) {
        DeviceServiceLocator.removeDevice(address);
    }

    public static void bindDevice(SmartDevice device) {
        DeviceServiceLocator.saveDevice(device);
    }

    public static DeviceHub getDeviceManager() {
        return DeviceServiceLocator.getDeviceManager();
    }

    public static DisplayCallback getBleScanner() {
        return DeviceFinder.findXingzheBleDevice();
    }

    public static HeartRateCallback getBleConnector() {
        return DeviceFinder.findBleDevice();
    }

    public static SprintApi getSprintDevice(String address) {
        return DeviceFinder.findSprintDevice(address);
    }

    public static SprintApi getSprintManager() {
        return DeviceFinder.findDefaultSprintDevice();
    }

    public static BiciController getBiciManager() {
        return DeviceFinder.findBiciDevice();
    }

    public static String getLastDeviceAddress(int deviceId) {
        // The key is the prefix plus the id, so id 3 gives "key_last_device_address_3". This
        // returns null if nothing was saved under that key.
        String key = DeviceConfig.KEY_LAST_DEVICE_ADDRESS + deviceId;
        return ((BaseSharedPreference) AppSettings.getInstance()).getString(key, null);
    }

    public static void saveLastDeviceAddress(int deviceId, String address) {
        // A null or empty address is ignored, so any address stored earlier stays in place.
        if (TextSpanUtils.isEmptyOrNull(address)) {
            return;
        }
        String key = DeviceConfig.KEY_LAST_DEVICE_ADDRESS + deviceId;
        ((BaseSharedPreference) AppSettings.getInstance()).putValue(key, address);
    }

    public static boolean hasBoundDevices() {
        return Device.hasBoundedDevices();
    }

    //============ 固件更新 ============

    public static String getQiVersion(int type) {
        String value = null;
        // Only type 6 has a stored value. Every other type returns null.
        switch (type) {
            case 6:
                // This literal equals KEY_QI_VERSION and PREF_QI_VERSION, so all three refer to
                // the same preference entry.
                value = ((BaseSharedPreference) AppSettings.getInstance()).getString("key_qi_version", null);
                break;
        }
        return value;
    }

    public static void saveQiVersion(int type, String version) {
        // Any type other than 6 is silently ignored.
        switch (type) {
            case 6:
                ((BaseSharedPreference) AppSettings.getInstance()).putValue("key_qi_version", version);
                break;
        }
    }

    public static String getQiFirmwarePath(int type) {
        String value = null;
        switch (type) {
            case 6:
                // This literal equals KEY_QI_FW_PATH and PREF_QI_FW_PATH.
                value = ((BaseSharedPreference) AppSettings.getInstance()).getString("key_qi_fw_path", null);
                break;
        }
        return value;
    }

    /**
     * The parameter called version holds the firmware path. Only type 6 stores it.
     */
    public static void saveQiFirmwarePath(int type, String version) {
        switch (type) {
            case 6:
                ((BaseSharedPreference) AppSettings.getInstance()).putValue("key_qi_fw_path", version);
                break;
        }
    }

}
