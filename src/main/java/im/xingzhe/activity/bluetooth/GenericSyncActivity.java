package im.xingzhe.activity.bluetooth;

import android.content.Context;
import android.content.Intent;

import im.xingzhe.devices.sync.IgpsportFitUploader;

/**
 * The device file list and sync screen of a device whose sync task class names the sync;
 * by default the iGPSPORT uploader.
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
        return IgpsportFitUploader.class.getName();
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
