/*
 * Row model variant for importing device files that maps DeviceFileStatus to the row's text and
 * color. Unlike FileSyncStatusModel, the text is chosen from the status first and the disk check
 * decides only the default case. The color still lets a file on disk win over any status.
 */
package im.xingzhe.databinding.sync;

import android.databinding.Bindable;
import android.support.v4.content.ContextCompat;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.lib.devices.core.sync.DeviceFile;
import im.xingzhe.lib.devices.core.sync.DeviceFileStatus;
import im.xingzhe.util.FileUtils;

public class ImportingFileItemModel extends DeviceFileItemModel {

    public ImportingFileItemModel(DeviceFile syncFile) {
        super(syncFile);
    }

    /**
     * Implicitly calls the parent no-argument constructor, leaving the file null.
     */
    public ImportingFileItemModel() {
    }

    @Override
    public boolean isSyncing() {
        DeviceFileStatus status = DeviceFileStatus.fromValue(getSyncStatus());
        // Same enum check as in FileSyncStatusModel, so unknown codes do not count as syncing.
        return status != null && status == DeviceFileStatus.STATUS_SYNCING;
    }

    @Override
    @Bindable
    public String getStatusText(){
        // Read only in the default branch below, where it must be non-null.
        DeviceFile syncFile = getSyncFile();
        DeviceFileStatus status = DeviceFileStatus.fromValue(getSyncStatus());
        if (status == null) {
            status = DeviceFileStatus.STATUS_NONE;
        }

        Integer statusResId = null;
        // Pending has its own text here, whereas FileSyncStatusModel shows the waiting text for
        // it.
        switch (status){
            case STATUS_SYNCING:
                statusResId = R.string.str_sync_import_data;
                break;
            case STATUS_SYNCED:
                statusResId = R.string.str_sync_already_exists;
                break;
            case STATUS_SYNC_PENDING:
                statusResId = R.string.str_sync_pending;
                break;
            case STATUS_SYNC_FAIL:
                statusResId = R.string.str_sync_failed;
                break;
            default:
                statusResId = R.string.str_sync_not_exists;
                // Only when no known status applies can a file already on disk change the text
                // from not existing to already existing.
                if (FileUtils.fileExists(syncFile.getPath())) {
                    statusResId = R.string.str_sync_already_exists;
                }
                break;
        }

        return App.getInstance().getString(statusResId);
    }

    @Override
    @Bindable
    public Integer getStatusColor(){
        Integer color;
        // Checked before the status, so a file on disk is blue even when its status is failed.
        if (FileUtils.fileExists(getSyncFile().getPath())){
            color = ContextCompat.getColor(App.getInstance(), R.color.common_blue);
            return color;
        }
        DeviceFileStatus status = DeviceFileStatus.fromValue(getSyncStatus());
        if (status == null) {
            status = DeviceFileStatus.STATUS_NONE;
        }

        switch (status) {
            case STATUS_SYNCING:
            case STATUS_SYNCED:
            case STATUS_SYNC_PENDING:
                color = ContextCompat.getColor(App.getInstance(), R.color.common_blue);
                break;
            // Failure, STATUS_NONE and any unknown code turn red.
            default:
                color = ContextCompat.getColor(App.getInstance(), R.color.common_red);
                break;
        }

        return color;
    }

}
