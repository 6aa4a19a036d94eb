/*
 * Keeps FitDeviceFileAdapter's behavior, but each row's model is a FileSyncStatusModel built from
 * its file instead of a plain DeviceFileItemModel.
 */
package im.xingzhe.adapter;

import im.xingzhe.databinding.sync.DeviceFileItemModel;
import im.xingzhe.databinding.sync.FileSyncStatusModel;
import im.xingzhe.lib.devices.core.sync.DeviceFile;

public class SyncFitFileAdapter extends FitDeviceFileAdapter {

    @Override
    protected DeviceFileItemModel createItemModel(DeviceFile file) {
        return new FileSyncStatusModel(file);
    }

}
