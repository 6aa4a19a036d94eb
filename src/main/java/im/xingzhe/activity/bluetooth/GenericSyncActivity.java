package im.xingzhe.activity.bluetooth;

import android.content.Context;
import android.content.Intent;

import im.xingzhe.devices.sync.BiciSyncTask;
import im.xingzhe.devices.sync.BrytonSyncTask;
import im.xingzhe.devices.sync.IgpsportFitUploader;
import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.lib.devices.manager.DeviceManager2;

/**
 * The device file list and sync screen of the device in "EXTRA_DEVICE_ADDRESS": a Bici or a Bryton
 * syncs with its own task, other devices (iGPSPORT) with the FIT uploader.
 */
public class GenericSyncActivity extends GenericSyncActivity2 {

    public static void launch(Context context, String address) {
        context.startActivity(new Intent(context, GenericSyncActivity.class)
                .putExtra("EXTRA_DEVICE_ADDRESS", address));
    }

    /**
     * Fully qualified class name of the sync task.
     */
    protected String getDeviceClassName() {
        SmartDevice device = DeviceManager2.isReleased() ? null : DeviceManager2.findDeviceByAddress(getDeviceAddress());
        int type = device != null ? device.getType() : SmartDevice.TYPE_IGPSPORT;
        return (type == SmartDevice.TYPE_BICI ? BiciSyncTask.class
                : type == SmartDevice.TYPE_BRYTON ? BrytonSyncTask.class : IgpsportFitUploader.class).getName();
    }

    @Override
    protected String getSyncKey() {
        return getDeviceClassName();
    }

    /**
     * One connection per screen, however often a subclass asks to start.
     */
    @Override
    protected void startSync() {
        if (syncController == null) {
            super.startSync();
        }
    }
}
