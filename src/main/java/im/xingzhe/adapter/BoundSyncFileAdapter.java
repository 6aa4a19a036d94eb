/*
 * Sync file list whose per-file row model is an ImportingFileItemModel built around the file
 * itself.
 */
package im.xingzhe.adapter;

import im.xingzhe.databinding.sync.DeviceFileItemModel;
import im.xingzhe.databinding.sync.ImportingFileItemModel;
import im.xingzhe.lib.devices.core.sync.DeviceFile;

public class BoundSyncFileAdapter extends SyncFileAdapter {

    @Override
    protected DeviceFileItemModel createBinder(DeviceFile file){
        return new ImportingFileItemModel(file);
    }

}
