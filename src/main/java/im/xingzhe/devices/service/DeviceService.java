/*
 * Starts and stops the device connection layer in response to two intent actions, and also opens
 * it whenever a client binds. A start request runs openBle or closeBle and then asks the service
 * to stop. Binding opens the layer and hands back a RemoteDeviceServiceImpl. The static bleOpen
 * flag is shared by every instance of the service, so a repeated open does nothing until a close
 * or a release of DeviceManager2.
 */
package im.xingzhe.devices.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresPermission;

import im.xingzhe.calc.display.SourcePointManager;
import im.xingzhe.devices.config.DeviceConfig;
import im.xingzhe.lib.devices.manager.DeviceManager2;
import im.xingzhe.lib.devices.remote.RemoteDeviceServiceImpl;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.text.TextSpanUtils;

public class DeviceService extends Service {

    @RequiresPermission("im.xingzhe.devices.device_service")
    public static final String ACTION_OPEN_BLE = "im.xingzhe.action_open_ble";
    @RequiresPermission("im.xingzhe.devices.device_service")
    public static final String ACTION_CLOSE_BLE = "im.xingzhe.action_close_ble";

    /**
     * True from a completed openBle until the next closeBle; being static, it outlives a destroyed
     * service instance.
     */
    private static boolean bleOpen;


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing action becomes an empty string, so the switch falls to the default case and
        // the request only logs.
        String action = TextSpanUtils.isEmptyOrNull(intent.getAction()) ? "" : intent.getAction();
        BikeLogger.logBike("DeviceService: " + action);
        switch (action) {
            case ACTION_OPEN_BLE:
                openBle();
                break;
            case ACTION_CLOSE_BLE:
                closeBle();
                break;
            default:
                break;
        }
        // Stops the service only if startId is the most recent start request; a bound client keeps
        // it running either way.
        stopSelfResult(startId);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BikeLogger.logBike("DeviceService: onCreate");
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        BikeLogger.logBike("DeviceService: onBind");
        openBle();
        return new RemoteDeviceServiceImpl();
    }

    private void openBle() {
        // Skips when already open, unless the device manager has since been released, in which
        // case the manager is rebuilt and devices restarted.
        if (bleOpen && !DeviceManager2.isReleased()) {
            return;
        }
        BikeLogger.logBike("DeviceService: openBLE");
        bleOpen = true;
        // Builds the manager first and then starts devices; closeBle undoes these two steps in
        // reverse order.
        DeviceConfig.buildDeviceManager(getApplicationContext());
        SourcePointManager.getInstance().startDevices();
    }

    private void closeBle() {
        if (!bleOpen) {
            return;
        }
        BikeLogger.logBike("DeviceService: closeBLE");
        // Devices are stopped before the manager is released, mirroring openBle in reverse.
        SourcePointManager.getInstance().stopDevices();
        DeviceConfig.releaseDevices();
        bleOpen = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BikeLogger.logBike("DeviceService: onDestroy");
    }
}
