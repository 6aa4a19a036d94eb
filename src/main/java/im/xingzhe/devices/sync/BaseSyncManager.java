/*
 * Tracks sync state for a list of device files and drives either one manual transfer or a queue of
 * transfers over them. Subclasses supply startSync, which should end in publishFileList, and
 * startFileSync, then report results through updateStatus, updateProgress and
 * updateStatusWithMessage. Every status passes through applyStatus, which records it per file id,
 * lets onStatus advance the queue or post a summary, and then notifies listeners. addListener must
 * be called before any of this, since the notifier it creates is used without a null check.
 */
package im.xingzhe.devices.sync;

import android.support.v4.util.LongSparseArray;
import android.util.Log;

import im.xingzhe.lib.devices.core.sync.DeviceFile;
import im.xingzhe.lib.devices.core.sync.SyncListener;
import im.xingzhe.lib.devices.core.sync.SyncNotifier;
import im.xingzhe.lib.devices.core.sync.SyncTask;

import java.util.LinkedList;
import java.util.List;

@Deprecated
abstract class BaseSyncManager implements SyncTask {

    /**
     * Last recorded status per file id, created on the first status.
     */
    private LongSparseArray<Integer> statusMap;
    private List<DeviceFile> fileList;

    /**
     * Static, so ids from nextSequence are shared by all instances.
     */
    private static int sequence = 1;

    private Object userData;

    private SyncNotifier callbackHub;

    private LinkedList<DeviceFile> syncQueue;

    /**
     * Index of the next queued file to start, not of the file in progress.
     */
    private int queueIndex;

    /**
     * Set for a batch started by isSyncing and cleared by attachManager; isFailed returns it and
     * it decides whether a summary is posted.
     */
    private boolean queueing;

    private DeviceFile currentFile;

    /**
     * 开始执行
     */
    @Override
    public void start() {
        // With a list loaded and a transfer active or queued, the cached list is republished
        // instead of starting discovery again.
        if (fileList != null && isCompleted()) {
            publishFileList(fileList);
            return;
        }
        startSync();
    }

    @Override
    public int getProgress(long fileId) {
        int status = statusMap != null ? statusMap.get(fileId, -1) : -1;
        // A file with no recorded status whose data is already complete reports 3; any other
        // unknown file reports -1.
        if (status == -1 && isFileReady(fileId)) {
            status = 3;
        }
        return status;
    }

    /**
     * 开始手动同步
     *
     * @param file 同步的文件
     */
    @Override
    public boolean attachManager(DeviceFile file) {
        // Refused while a file is transferring or queued; clearing queueing means finishing this
        // file posts no summary.
        if (isCompleted()) {
            return false;
        }
        queueing = false;
        return startFile(file);
    }

    @Override
    public boolean detachManager(DeviceFile file) {
        return false;
    }

    protected boolean isPaused() {
        return false;
    }

    @Override
    public void reset() {

    }

    @Override
    public boolean matchesFile(String filePath) {
        return false;
    }

    protected boolean canResume(DeviceFile file) {
        return false;
    }

    @Override
    public boolean isSynced(long fileId) {
        if (isCompleted()) {
            return false;
        }
        if (fileList != null) {
            for (DeviceFile file : fileList) {
                if (file.getId() == fileId) {
                    // Starts the listed file with that id manually; an unknown id returns false.
                    return attachManager(file);
                }
            }
        }
        return false;
    }

    @Override
    public boolean isSyncing() {
        if (isCompleted()) {
            return false;
        }
        // Rebuilds the queue from every listed file that is not yet complete, marking each with 5
        // before the first one starts.
        queueing = true;
        if (syncQueue == null) {
            syncQueue = new LinkedList<>();
        } else {
            syncQueue.clear();
        }
        if (fileList != null) {
            for (DeviceFile file : fileList) {
                if (!isFileReady(file.getId())) {
                    syncQueue.add(file);
                    updateStatus(file.getId(), 5);
                }
            }
        }

        queueIndex = 0;
        DeviceFile file = syncQueue.isEmpty() ? null : syncQueue.get(queueIndex++);
        // If the first start fails, its status 4 makes onStatus start the next file, so false here
        // does not mean nothing is transferring.
        return file != null && startFile(file);
    }

    protected boolean isFileReady(long fileId) {
        return false;
    }

    @Override
    public void delete(long id) {
    }

    @Override
    public void finish() {

    }

    abstract void startSync();

    abstract boolean startFileSync(DeviceFile file);

    protected boolean startFile(DeviceFile file) {
        // Set before startFileSync so getCurrentFile returns this file while that call runs.
        currentFile = file;
        if (startFileSync(file)) {
            updateStatus(file.getId(), 1);
            return true;
        } else {
            currentFile = null;
            updateStatus(file.getId(), 4);
            return false;
        }
    }

    @Override
    public String getFilePath(long fileId) {
        return null;
    }

    @Override
    public void clear() {
    }

    protected DeviceFile findFile(long fileId) {
        if (fileList != null) {
            for (DeviceFile file : fileList) {
                if (fileId == file.getId()) {
                    return file;
                }
            }
        }
        return null;
    }

    protected void removeFile(long fileId) {
        if (fileList != null) {
            DeviceFile file = findFile(fileId);
            fileList.remove(file);
        }
    }

    private void onStatus(int status) {
        switch (status) {
            case 3:
            case 4:
                // A finished or failed file starts the next queued one; currentFile is then left
                // to startFile rather than cleared.
                if (syncQueue != null && queueIndex < syncQueue.size()) {
                    startFile(syncQueue.get(queueIndex++));
                    break;
                }
                if (isFailed()) {
                    // Example: three queued files ending with 3, 4 and 3 give complete 2 and error
                    // 1; any other status is not counted.
                    int complete = 0, error = 0, flag = -1;
                    if (syncQueue != null) {
                        for (DeviceFile file : syncQueue) {
                            flag = getProgress(file.getId());
                            if (flag == 3) {
                                complete += 1;
                            } else if (flag == 4) {
                                error += 1;
                            }
                        }
                    }
                    onSyncSummary(complete, error);
                }
                clearCurrentFile();
                break;
            default:
                break;
        }
    }

    protected void onSyncSummary(int complete, int error) {
    }

    public DeviceFile getCurrentFile() {
        return currentFile;
    }

    public void setCurrentFile(DeviceFile currentFile) {
        this.currentFile = currentFile;
    }

    public DeviceFile findFileById(long id) {
        if (fileList != null) {
            for (DeviceFile file : fileList) {
                if (file.getId() == id) {
                    return file;
                }
            }
        }
        return null;
    }

    @Override
    public boolean isCompleted() {
        // True while a file is in progress or queued files remain; start, attachManager, isSynced,
        // isSyncing and subclasses use it to refuse new work.
        return currentFile != null ||
                (syncQueue != null && queueIndex < syncQueue.size());
    }

    @Override
    public boolean isFailed() {
        return queueing;
    }

    @Override
    public boolean isDeleted(long fileId) {
        return false;
    }

    void updateStatus(long fileId, int status) {
        DeviceFile file = findFile(fileId);
        if (file != null) {
            applyStatus(file, status, null, true);
        }
    }

    void updateStatusWithMessage(long fileId, int status, String message, boolean ignoreResultStatus) {
        DeviceFile file = findFile(fileId);
        if (file != null) {
            applyStatus(file, status, message, ignoreResultStatus);
        }
    }

    void applyStatus(DeviceFile file, int status, String message, boolean save) {
        if (statusMap == null) {
            statusMap = new LongSparseArray<>();
        }
        // Storing before onStatus matters: the summary reads each queued file's status through
        // getProgress, including the file that just ended.
        if (save) {
            statusMap.put(file.getId(), status);
        }
        // onStatus can start the next file, whose status 1 reaches listeners before this file's
        // final status does.
        onStatus(status);
        if (file != null) {
            callbackHub.notifyStatus(file, status, message);
        }
    }

    void updateProgress(long fileId, float progress) {
        DeviceFile file = findFile(fileId);
        if (file != null) {
            callbackHub.notifyProgress(file, progress);
        }
    }

    void publishFileList(List<DeviceFile> list) {
        if (list != null) {
            // A null list keeps the previous list for lookups, but listeners are still told null.
            fileList = list;
        }
        callbackHub.notifyList(list);
    }

    protected void clearCurrentFile() {
        currentFile = null;
    }

    @Override
    public void removeListener(SyncListener listener) {
        if (callbackHub != null) {
            callbackHub.removeListener(listener);
        }
    }

    @Override
    public void addListener(SyncListener listener) {
        if (callbackHub == null) {
            callbackHub = new SyncNotifier();
        }
        callbackHub.addListener(listener);
    }


    @Override
    public Object getData() {
        return userData;
    }

    @Override
    public void setData(Object object) {
        userData = object;
    }

    @Override
    public void release() {
        // Releases the notifier and clears user data; the file list and recorded statuses are
        // kept.
        if (callbackHub != null) {
            callbackHub.release();
        }
        userData = null;
    }

    protected void logDebug(String message) {
        Log.d("sync-manager", message);
    }

    protected void logError(Throwable throwable) {
        Log.e("sync-manager", Log.getStackTraceString(throwable));
    }

    protected static long nextSequence() {
        // Returns 1, 2, 3 and so on from a counter that is never reset.
        return sequence++ % Long.MAX_VALUE;
    }

}
