/*
 * Observable state for the device file sync screen, which also receives device events as a
 * SyncListener. notifyList stores the full file list and a map, keyed by file id, of files missing
 * on disk. notifyStatus then selects the file being synced, updates the status text and the
 * sync-enabled flag, and drops finished files from the map. setFileMap keeps a clone in
 * pendingFileMap that removeFile does not touch, so selectFile can still find files already
 * removed from fileMap. setMode and setSyncEnabled need non-null values before isMultiMode,
 * isSingleMode or notifyList run, because those unbox the fields.
 */
package im.xingzhe.databinding.sync;

import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.LongSparseArray;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.devices.sync.SyncClassNames;
import im.xingzhe.lib.devices.core.sync.DeviceFile;
import im.xingzhe.lib.devices.core.sync.DeviceFileStatus;
import im.xingzhe.lib.devices.core.sync.SyncListener;
import im.xingzhe.util.text.TextSpanUtils;

import java.io.File;
import java.util.List;

public class FileSyncListModel extends BaseObservable implements SyncListener {

    /**
     * Files still to sync, keyed by id; it shrinks as files finish.
     */
    private LongSparseArray<DeviceFile> fileMap;
    private List<DeviceFile> files;

    private Integer selectedIndex;
    private Integer selectedPosition;

    /**
     * Snapshot taken in setFileMap and never shrunk by removeFile, so lookups by id keep working
     * for files that are already synced.
     */
    private LongSparseArray<DeviceFile> pendingFileMap;

    private Integer progressPercent;
    private String selectedFileName;
    private String selectedFileDescription;
    private String currentFileName;

    private String statusText;
    private Boolean cancelled;
    private Integer mode;

    private Integer totalCount;

    private Boolean syncEnabled;
    private Boolean selectAllEnabled;

    /**
     * Set without notification and read only when a sync ends, to decide the sync-enabled flag.
     */
    private String currentFilePath;

    @Bindable
    public Boolean getSelectAllEnabled() {
        return selectAllEnabled;
    }

    public void setSelectAllEnabled(Boolean selectAllEnabled) {
        this.selectAllEnabled = selectAllEnabled;
        notifyPropertyChanged(140);
    }

    public void setCurrentFilePath(String currentFilePath) {
        this.currentFilePath = currentFilePath;
    }

    @Bindable
    public Integer getProgressPercent() {
        return progressPercent;
    }

    @Bindable
    public String getSelectedFileDescription() {
        return selectedFileDescription;
    }

    public void setSelectedFileDescription(String selectedFileDescription) {
        this.selectedFileDescription = selectedFileDescription;
        notifyPropertyChanged(49);
    }

    @Bindable
    public Boolean isMultiMode() {
        // Modes 2 and 8 count as multi-select and mode 1 as single; any other value is neither.
        return mode.intValue() == 2 || mode.intValue() == 8;
    }

    @Bindable
    public Boolean isSingleMode() {
        return mode.intValue() == 1;
    }

    public void setMode(Integer mode) {
        this.mode = mode;
        notifyPropertyChanged(33);
    }

    @Bindable
    public Boolean getSyncEnabled() {
        return syncEnabled;
    }

    public void setSyncEnabled(Boolean syncEnabled) {
        this.syncEnabled = syncEnabled;
        notifyPropertyChanged(158);
    }

    @Bindable
    public Boolean isCancelled() {
        // A null flag reads as not cancelled.
        return cancelled != null && cancelled;
    }

    public void setCancelled(Boolean cancelled) {
        this.cancelled = cancelled;
        notifyPropertyChanged(95);
    }

    @Bindable
    public Integer getFileCount() {
        // 0 when no list has arrived yet.
        return files != null ? files.size() : 0;
    }

    @Bindable
    public Integer getFileMapSize() {
        // -1 means no map has been set, which keeps it apart from an empty map (0) after every
        // file has synced.
        return fileMap != null ? fileMap.size() : -1;
    }

    @Bindable
    public String getCurrentFileName() {
        return currentFileName;
    }

    public void setCurrentFileName(String currentFileName) {
        this.currentFileName = currentFileName;
        notifyPropertyChanged(94);
    }

    @Bindable
    public Integer getSelectedIndex() {
        return selectedIndex;
    }

    @Bindable
    public void setSelectedIndex(Integer selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyPropertyChanged(15);
    }

    @Bindable
    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
        notifyPropertyChanged(157);
    }

    @Bindable
    public Integer getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(Integer totalCount) {
        this.totalCount = totalCount;
        notifyPropertyChanged(46);
    }

    public void selectFile(Long fileId){
        // Requires setFileMap to have run, because pendingFileMap is null before that.
        DeviceFile deviceFile = pendingFileMap.get(fileId);
        if (deviceFile != null){
            setSelectedFileName(deviceFile.getName());
            int position = files.indexOf(deviceFile);
            if (position >= 0) {
                // Stored one-based: the third file in the list, at index 2, gives position 3. A
                // file missing from the list leaves the position unchanged.
                setSelectedPosition(position + 1);
            }
        }
    }

    @Bindable
    public Integer getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(Integer selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyPropertyChanged(155);
    }

    @Bindable
    public String getSelectedFileName() {
        return TextSpanUtils.isEmptyOrNull(selectedFileName) ? "" : selectedFileName;
    }

    public void setSelectedFileName(String selectedFileName) {
        this.selectedFileName = selectedFileName;
        notifyPropertyChanged(39);
    }

    public void setFiles(@Nullable List<DeviceFile> files) {
        this.files = files;
        notifyPropertyChanged(166);
    }

    public void setFileMap(@NonNull LongSparseArray<DeviceFile> fileMap) {
        this.fileMap = fileMap;
        // The clone is taken before anything can be removed, so pendingFileMap holds every file of
        // this batch.
        this.pendingFileMap = fileMap.clone();
        notifyPropertyChanged(171);
    }

    public void removeFile(long fileId) {
        if (fileMap != null) {
            fileMap.remove(fileId);
            notifyPropertyChanged(171);
        }
    }

    @Override
    public void notifyByte(byte event) {

    }

    @Override
    public void notifyList(@Nullable List<DeviceFile> deviceFiles) {
        // Lists that arrive while a sync is running are ignored, so the current selection and map
        // are not replaced midway.
        if (getSyncEnabled() || deviceFiles == null) {
            return;
        }

        // only files not yet present locally are kept
        LongSparseArray<DeviceFile> fileArray = new LongSparseArray<>();
        for (DeviceFile deviceFile : deviceFiles) {
            String path = deviceFile.getPath();
            // Files without a path are skipped and never enter the map.
            if (path != null) {
                File file = new File(path);
                if (!file.exists()) {
                    fileArray.put(deviceFile.getId(), deviceFile);
                }
            }
        }

        // The full list goes to files, so positions count every device file, while only the
        // missing ones enter the map.
        setFiles(deviceFiles);
        setFileMap(fileArray);
    }

    @Override
    public void notifyProgress(DeviceFile deviceFile, float progress) {
        // The fraction is dropped, so 57.8 becomes 57.
        this.progressPercent = (int) progress;
        notifyPropertyChanged(110);
    }

    @Override
    public void notifyStatus(DeviceFile deviceFile, int status, String msg) {
        DeviceFileStatus fileStatus = DeviceFileStatus.fromValue(status);
        // Status values other than the three cases below leave the model unchanged.
        switch (fileStatus) {
            case STATUS_SYNCING:
                // 开始同步
                setSyncEnabled(true);
                // The lookup uses pendingFileMap, so it works for any file of the current batch.
                selectFile(deviceFile.getId());

                setStatusText(App.getInstance().getString(R.string.str_sync_import_data));
                break;
            // A finished file recomputes the sync-enabled flag from the track sync check on
            // currentFilePath, which should already be set, and then leaves fileMap; a failed file
            // only recomputes the flag and stays in the map.
            case STATUS_SYNCED:
                // 同步完成
                setSyncEnabled(SyncClassNames.isTrackSyncActive(currentFilePath));
                removeFile(deviceFile.getId());
                break;
            case STATUS_SYNC_FAIL:
                // 同步失败
                setSyncEnabled(SyncClassNames.isTrackSyncActive(currentFilePath));
                break;
        }
    }
}
