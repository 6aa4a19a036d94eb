/*
 * Sync file adapter whose row binder is always a new DeviceFileItem, whatever DeviceFile is passed
 * in.
 */
package im.xingzhe.adapter;

import im.xingzhe.databinding.sync.DeviceFileItem;
import im.xingzhe.databinding.sync.DeviceFileItemModel;
import im.xingzhe.lib.devices.core.sync.DeviceFile;

public class DeviceSyncAdapter extends SyncFileAdapter {

    @Override
    protected DeviceFileItemModel createBinder(DeviceFile file) {
        return new DeviceFileItem();
    }
}
