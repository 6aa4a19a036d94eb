/*
 * Sync file list whose row model is a plain DeviceFileItem, made without reading the file.
 */
package im.xingzhe.adapter;

import im.xingzhe.databinding.sync.DeviceFileItem;
import im.xingzhe.databinding.sync.DeviceFileItemModel;
import im.xingzhe.lib.devices.core.sync.DeviceFile;

public class PlainSyncFileAdapter extends SyncFileAdapter {

    @Override
    protected DeviceFileItemModel createBinder(DeviceFile file){
        return new DeviceFileItem();
    }

}
