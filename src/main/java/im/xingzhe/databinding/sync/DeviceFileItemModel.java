/*
 * Observable list-row model for one device file that turns a DeviceFile plus a sync status code
 * and a progress value into the texts, color and icon the row shows. Setters store the value and
 * notify the dependent property ids so bound views read the getters again, and subclasses replace
 * the status mapping. The default branch of getStatusText and the first check of getStatusColor
 * look up whether the file's path already exists on disk, so they need a non-null syncFile.
 */
package im.xingzhe.databinding.sync;

import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.text.format.Formatter;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.lib.devices.core.sync.DeviceFile;
import im.xingzhe.lib.devices.core.sync.DeviceFileStatus;
import im.xingzhe.lib.devices.core.sync.FitDeviceFile;
import im.xingzhe.util.AppUtils;
import im.xingzhe.util.FileUtils;
import im.xingzhe.util.TimeFormatter;

public class DeviceFileItemModel extends BaseObservable {

    /**
     * Null after the no-argument constructor and after reset, until setSyncFile is called.
     */
    private DeviceFile syncFile;
    private float progress;
    /**
     * Plain status code; the initial value 0 falls into the default branches of the status
     * getters.
     */
    private int syncStatus;

    public DeviceFileItemModel(DeviceFile syncFile) {
        setSyncFile(syncFile);
    }

    public DeviceFileItemModel() {
    }

    public DeviceFile getSyncFile() {
        return syncFile;
    }

    public void setSyncFile(DeviceFile syncFile) {
        this.syncFile = syncFile;
        // Replaces the file as a whole, so every bound property is read again.
        notifyChange();
    }

    @Bindable
    public String getDisplayName() {
        if (syncFile instanceof FitDeviceFile){
            FitDeviceFile fitSyncFile = (FitDeviceFile)syncFile;
            // A FIT file with a positive creation time shows that time as date and time, otherwise
            // its name; any other file type yields null.
            return fitSyncFile.getCreateTime() > 0 ? TimeFormatter.formatDateTime(fitSyncFile.getCreateTime()) : fitSyncFile.getName();
        } else {
            return null;
        }
    }

    @Bindable
    public String getSizeText(){
        // Stays null when no FIT value is positive or the file is not a FIT file.
        String sizeText = null;
        if (syncFile instanceof FitDeviceFile){
            FitDeviceFile fitSyncFile = (FitDeviceFile)syncFile;
            // Length wins over size and size over modified time. The length is divided by 1000.0
            // before formatting, so 12500 is passed as 12.5 and Km is appended.
            if (fitSyncFile.getLength() > 0) {
                // 距离优先
                sizeText = AppUtils.formatMeters(fitSyncFile.getLength() / 1000.0) + "Km";
            } else {
                // 文件大小
                if (fitSyncFile.getSize() > 0) {
                    // Formatter.formatFileSize renders the byte count in size units for the
                    // application context.
                    sizeText = Formatter.formatFileSize(App.getInstance(), fitSyncFile.getSize());
                } else {
                    // 文件修改时间
                    if (fitSyncFile.getModifiedTime() > 0) {
                        sizeText = TimeFormatter.DATE_FORMAT.format(fitSyncFile.getModifiedTime());
                    }
                }
            }
        }
        return sizeText;
    }

    @Bindable
    public boolean isSyncing() {
        // Compares against the raw code 1, whereas the subclasses compare against the
        // STATUS_SYNCING enum.
        return getSyncStatus() == 1;
    }

    @Bindable
    public int getProgressPercent() {
        // The cast drops the fraction, so 42.9 shows as 42.
        return (int) progress;
    }

    @Bindable
    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        // Both ids are notified because getProgressPercent is derived from the same field.
        this.progress = progress;
        notifyPropertyChanged(110);
        notifyPropertyChanged(111);
    }

    @Bindable
    public String getStatusText(){
        Integer status = null;
        // Codes 1 and 2 share one text.
        switch (syncStatus){
            case 1:
                status = R.string.str_sync_import_data;
                break;
            case 2:
                status = R.string.str_sync_import_data;
                break;
            case 3:
                status = R.string.str_sync_already_exists;
                break;
            case 4:
                status = R.string.str_sync_failed;
                break;
            case 5:
                status = R.string.str_sync_pending;
                break;
            default:
                status = R.string.str_sync_not_exists;
                // Only in this branch does the file's presence on disk affect the text.
                if (FileUtils.fileExists(syncFile.getPath())) {
                    status = R.string.str_sync_already_exists;
                }
                break;
        }

        return App.getInstance().getString(status);
    }

    @Bindable
    public Integer getStatusColor(){
        Integer color;
        // A file already on disk is always blue, whatever its status code.
        if (FileUtils.fileExists(syncFile.getPath())){
            color = ContextCompat.getColor(App.getInstance(), R.color.common_blue);
            return color;
        }

        switch (syncStatus){
            case 1:
            case 2:
            case 3:
            case 5:
                color = ContextCompat.getColor(App.getInstance(), R.color.common_blue);
                break;
            default:
                color = ContextCompat.getColor(App.getInstance(), R.color.common_red);
                break;
        }

        return color;
    }


    @DrawableRes
    @Bindable
    public int getStatusIcon(){
        DeviceFileStatus fileStatus = DeviceFileStatus.fromValue(getSyncStatus());
        // A code with no matching enum value falls back to STATUS_NONE.
        if (fileStatus == null){
            fileStatus = DeviceFileStatus.STATUS_NONE;
        }

        @DrawableRes
        int icon = R.drawable.shape_transparent;
        // Statuses without a case keep the transparent shape, so the icon keeps its space but
        // draws nothing.
        switch (fileStatus){
            case STATUS_SYNCING:
                icon = R.drawable.ic_sync_ing;
                break;
            case STATUS_SYNCED:
                icon = R.drawable.ic_sync_success;
                break;
            case STATUS_SYNC_FAIL:
                icon = R.drawable.ic_sync_error;
                break;
        }

        return icon;
    }


    @Bindable
    public int getSyncStatus() {
        return syncStatus;
    }

    /**
     * The Integer parameter is unboxed on assignment, so null throws a NullPointerException; the
     * five ids notified cover the getters derived from the status.
     */
    public void setSyncStatus(Integer syncStatus) {
        this.syncStatus = syncStatus;
        notifyPropertyChanged(150);
        notifyPropertyChanged(152);
        notifyPropertyChanged(153);
        notifyPropertyChanged(142);
        notifyPropertyChanged(151);
    }

    public Long getFileId(){
        // -1 stands for no file set.
        return (syncFile != null) ? syncFile.getId() : -1L;
    }

    public void reset() {
        // Fields change without any notify call, so bound views keep their old values until a
        // later setter fires.
        syncStatus = DeviceFileStatus.STATUS_NONE.getValue();
        progress = 0;
        syncFile = null;
    }
}
