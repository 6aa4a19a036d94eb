/*
 * Row model variant that derives a file's status text and color from DeviceFileStatus, where a
 * file already on disk takes precedence over any status. Both getters read getSyncFile(), so a
 * file must be set before they are bound.
 */
package im.xingzhe.databinding.sync;

import android.databinding.Bindable;
import android.support.v4.content.ContextCompat;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.lib.devices.core.sync.DeviceFile;
import im.xingzhe.lib.devices.core.sync.DeviceFileStatus;
import im.xingzhe.util.FileUtils;

public class FileSyncStatusModel extends DeviceFileItemModel {

    public FileSyncStatusModel(DeviceFile syncFile) {
        super(syncFile);
    }

    public FileSyncStatusModel() {
        super();
    }

    @Override
    public boolean isSyncing() {
        // Decodes the stored code to the enum; an unknown code yields null and so does not count
        // as syncing.
        DeviceFileStatus status = DeviceFileStatus.fromValue(getSyncStatus());
        return status != null && status == DeviceFileStatus.STATUS_SYNCING;
    }

    @Override
    @Bindable
    public String getStatusText(){
        DeviceFile syncFile = getSyncFile();
        // Presence on disk wins, so a file that is syncing again still shows as already existing.
        if (FileUtils.fileExists(syncFile.getPath())) {
            return App.getInstance().getString(R.string.str_sync_already_exists);
        } else {
            DeviceFileStatus status = DeviceFileStatus.fromValue(getSyncStatus());
            // Unknown codes are treated like STATUS_NONE and end in the waiting text.
            if (status == null) {
                status = DeviceFileStatus.STATUS_NONE;
            }

            Integer statusResId = null;
            // Pending has no case here, so it shows the waiting text.
            switch (status){
                case STATUS_SYNCING:
                    statusResId = R.string.str_sync_syncing;
                    break;
                case STATUS_SYNCED:
                    statusResId = R.string.str_sync_already_exists;
                    break;
                case STATUS_SYNC_FAIL:
                    statusResId = R.string.str_sync_failed;
                    break;
                default:
                    statusResId = R.string.str_sync_wait;
                    break;
            }

            return App.getInstance().getString(statusResId);
        }
    }

    @Override
    @Bindable
    public Integer getStatusColor(){

        Integer color;
        // A file on disk gets the same color as the synced status.
        if (FileUtils.fileExists(getSyncFile().getPath())){
            color = ContextCompat.getColor(App.getInstance(), R.color.color_21d352);
            return color;
        }

        DeviceFileStatus status = DeviceFileStatus.fromValue(getSyncStatus());
        if (status == null){
            status = DeviceFileStatus.STATUS_NONE;
        }

        switch (status){
            case STATUS_SYNCING:
                color = ContextCompat.getColor(App.getInstance(), R.color.blue_11aefa);
                break;
            case STATUS_SYNCED:
                color = ContextCompat.getColor(App.getInstance(), R.color.color_21d352);
                break;
            case STATUS_SYNC_FAIL:
                color = ContextCompat.getColor(App.getInstance(), R.color.common_red);
                break;
            default:
                // STATUS_NONE, pending and any other status without a case get the grey color.
                color = ContextCompat.getColor(App.getInstance(), R.color.grey_999999);
                break;
        }

        return color;
    }
}
