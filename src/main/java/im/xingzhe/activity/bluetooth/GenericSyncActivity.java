package im.xingzhe.activity.bluetooth;

import android.content.Context;
import android.content.Intent;

import im.xingzhe.adapter.SyncFileAdapter;
import im.xingzhe.databinding.sync.DeviceFileItemModel;
import im.xingzhe.devices.sync.BiciSyncTask;
import im.xingzhe.devices.sync.BrytonSyncTask;
import im.xingzhe.devices.sync.IgpsportFitUploader;
import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.lib.devices.core.sync.DeviceFile;
import im.xingzhe.lib.devices.core.sync.DeviceFileStatus;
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
     * These tasks (BaseSyncManager) send their own codes: 1 started, 2 saved, 3 done, 4 failed,
     * 5 pending. The plain row model (DeviceFileItemModel) reads them as sent.
     */
    @Override
    protected SyncFileAdapter createAdapter() {
        return new SyncFileAdapter();
    }

    /**
     * The toast reads a DeviceFileStatus: done is STATUS_SYNCED, failed STATUS_SYNC_FAIL; the row
     * then gets the task's own code.
     */
    @Override
    public void notifyStatus(DeviceFile file, int status, String statusMsg) {
        super.notifyStatus(file, (status == 3 ? DeviceFileStatus.STATUS_SYNCED : status == 4
                ? DeviceFileStatus.STATUS_SYNC_FAIL : DeviceFileStatus.STATUS_NONE).getValue(), statusMsg);
        DeviceFileItemModel binder = getAdapter() != null ? getAdapter().getBinder(file.getId()) : null;
        if (binder != null) {
            binder.setSyncStatus(status);
        }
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
