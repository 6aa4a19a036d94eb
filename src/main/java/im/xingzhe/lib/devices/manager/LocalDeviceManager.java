/*
 * Device hub for the process that owns the device connections; DeviceManager2 picks it when the
 * listener reports a background process. create builds the singleton, initializes it and calls
 * connectBoundDevices, which is called again whenever Bluetooth turns on. On top of the base
 * manager it keeps at most one alert controller for device types 3 and 16. That controller is
 * created on state 2 when the warning setting is on, registered with the characteristic dispatcher
 * and the ANT registry, toggled by sport state in notifyConnectionChanged, and released on state
 * 4.
 */
package im.xingzhe.lib.devices.manager;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import im.xingzhe.lib.devices.ant.AntDeviceRegistry;
import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.lib.devices.common.DeviceLogger;
import im.xingzhe.lib.devices.utils.AlertController;

/**
 * 本地设备管理类。
 */
class LocalDeviceManager extends DeviceManager {

    static final String TAG = "LocalDeviceManager";
    /**
     * Nulled by clear, so destroy followed by create yields a fresh manager.
     */
    static LocalDeviceManager instance;

    // 设备连接状态提示
    private int deviceType;
    /**
     * The single alert controller, or null when none exists; deviceType holds the key it was
     * registered under, so unregister uses the same type.
     */
    private AlertController device;

    private LocalDeviceManager() {
        // onDeviceRemoved here only logs through DeviceManager2's logger, marking creation in the
        // log.
        onDeviceRemoved("initial manager");
    }

    @Nullable
    public static LocalDeviceManager getInstance() {
        return instance;
    }

    /**
     * 初始化设备管理器。
     */
    public static void create() {
        synchronized (LocalDeviceManager.class) {
            if (instance != null) {
                return;
            }
        }

        instance = new LocalDeviceManager();
        instance.init();
        instance.connectBoundDevices();
    }

    public static void destroy() {
        synchronized (LocalDeviceManager.class) {
            if (instance != null) {
                instance.clear();
            }
        }
    }

    @Override
    public Context getContext() {
        return !DeviceManager2.isReleased() ? DeviceManager2.getContext() : null;
    }

    //设备连接回调 ---------------------------------------------------------------------------

    @Override
    public void onConnectionStateChanged(final SmartDevice block, int state, int sport) {
        // The type is captured only while no controller exists, so an event from another type
        // cannot change the key a live controller is registered under.
        if (device == null) {
            deviceType = block.getType();
        }
        handleStateChange(block, state);
        super.onConnectionStateChanged(block, state, sport);
    }

    /**
     * 根据设备状态，创建或释放提示控制器。
     */
    private void handleStateChange(SmartDevice smartDevice, int state) {
        int type = smartDevice.getType();
        // Types 3 and 16 follow the same rule: state 2 creates the controller when the warning
        // setting is on, and state 4 releases it. Other types and states leave it untouched.
        switch (type) {
            case 3:
                if (state == 2) {
                    if (DeviceManager2.getListener().isHeartRateWarningEnabled()) {
                        connectDevice();
                    }
                } else if (state == 4) {
                    disconnectDevice();
                }
                break;

            case 16:
                if (state == 2) {
                    if (DeviceManager2.getListener().isHeartRateWarningEnabled()) {
                        connectDevice();
                    }
                } else if (state == 4) {
                    disconnectDevice();
                }
                break;
        }
    }

    private void connectDevice() {
        // The listener may return null, in which case nothing is registered.
        device = DeviceManager2.getListener().createAlertController();
        if (device != null) {
            CharacteristicDispatcher.getInstance().register(deviceType, device);
            AntDeviceRegistry.getInstance().addListener(device);
        }

    }

    private void disconnectDevice() {
        if (device != null) {
            // Unregisters under the stored deviceType, then releases and nulls the controller so a
            // later connect starts fresh.
            CharacteristicDispatcher.getInstance().unregister(deviceType, device);
            AntDeviceRegistry.getInstance().removeListener(device);
            device.release();
            device = null;
        }
    }

    @Override
    public void notifyConnectionChanged(boolean isSport, int sportType) {
        super.notifyConnectionChanged(isSport, sportType);

        // During sport with a type 3 or 16 device connected, the controller is created if missing
        // and enabled with the sport type as its sound setting; otherwise any existing one is
        // disabled and released.
        if (isSport && (hasConnectedDevice(3) || hasConnectedDevice(16))) {
            if (device == null) {
                connectDevice();
            }

            if (device != null) {
                device.setEnabled(true);
                device.setSoundResId(sportType);
            }
        } else {
            if (device != null) {
                device.setEnabled(false);
                device.setSoundResId(sportType);
                disconnectDevice();
            }
        }
    }

    @Override
    protected boolean onBluetoothIntent(Intent intent) {
        final boolean handled = super.onBluetoothIntent(intent);

        switch (intent.getAction()) {
        case BluetoothAdapter.ACTION_STATE_CHANGED:
            // A missing extra defaults to STATE_OFF, so only an explicit STATE_ON reconnects; the
            // base handler's result is returned either way.
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
            if (state == BluetoothAdapter.STATE_ON) {
                // 连接所有绑定过的设备
                connectBoundDevices();
            }
            break;
        }
        return handled;
    }

    /**
     * 清理所有设备
     */
    @Override
    public void clear() {
        super.clear();

        // The log line is written before the singleton reference is dropped, under the same lock
        // that create and destroy use.
        onDeviceRemoved("release manager");
        synchronized (LocalDeviceManager.class) {
            instance = null;
        }
    }

    @Override
    protected void onDeviceRemoved(String reason) {
        DeviceLogger logger = DeviceManager2.getLogger();
        if (logger != null) {
            logger.d(TAG, reason);
        }
    }

    @Override
    protected boolean isLocal() {
        return true;
    }

    @Override
    protected boolean isTypeSupported(int type) {
        // The types this manager answers for; RemoteDeviceManager's list shares none of them.
        return type == 2
                || type == 6
                || type == 3
                || type == 16
                || type == 5
                || type == 1;
    }

}
