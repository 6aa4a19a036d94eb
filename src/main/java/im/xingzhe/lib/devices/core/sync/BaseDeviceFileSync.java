/*
 * Base for syncing files from a device. It keeps the known files as a list plus an id map, a
 * per-file status cache, and a FIFO queue of files waiting to be processed. Status, progress, list
 * and byte events go to SyncListener objects through a lazily created SyncNotifier. Files enter
 * the queue only through enqueue, which attachManager, isSynced and isSyncing() all use. startNext
 * and dequeueNext pop the head and pass it to the subclass's processFile, and subclasses supply
 * the file list through setFiles.
 */
package im.xingzhe.lib.devices.core.sync;

import android.support.v4.util.LongSparseArray;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public abstract class BaseDeviceFileSync implements SyncTask {

    protected SyncNotifier callback;

    /**
     * Holds the last recorded status per file id; ids missing here fall back to a disk check in
     * getProgress.
     */
    private LongSparseArray<Integer> statusMap;

    private LongSparseArray<DeviceFile> fileMap;

    private List<DeviceFile> files;

    private Object userData;

    /**
     * Static, so one counter is shared by all instances.
     */
    private static long nextId;

    /**
     * This field is private and only set to true in isSyncing(); nothing in this class resets it,
     * and isFailed returns it.
     */
    private boolean synced;

    private final LinkedList<DeviceFile> pendingQueue = new LinkedList<>();

    private LinkedList<DeviceFile> syncingList;

    public int getPendingCount() {
        return pendingQueue.size();
    }

    /**
     * contains compares with equals, so for file types without their own equals only the same
     * instance counts as queued. Any non-null file returns true, whether it was just queued or
     * already waiting.
     */
    public boolean enqueue(DeviceFile file) {
        if (file == null) return false;
        if (!pendingQueue.contains(file)) {
            notifyStatus(file, DeviceFileStatus.STATUS_SYNC_PENDING.getValue());
            pendingQueue.addLast(file);
        }
        return true;
    }

    public boolean startNext() {
        if (getPendingCount() <= 0) return false;
        DeviceFile file = pendingQueue.removeFirst();
        return processFile(file);
    }

    public DeviceFile dequeueNext() {
        if (getPendingCount() <= 0) return null;
        DeviceFile file = pendingQueue.removeFirst();
        // Recurses past files that processFile rejects. Example: with queue [A, B], processFile(A)
        // false and processFile(B) true, A is dropped and B is returned with the queue empty; if
        // every file is rejected the result is null.
        if (!processFile(file)) return dequeueNext();
        return file;
    }

    public void clearQueue() {
        pendingQueue.clear();
    }

    @Override
    public final boolean attachManager(DeviceFile file) {
        if (null == file || isDeleted(file.getId()) || isSyncing(file.getId())) return false;
        // This must be read before enqueue, because enqueue changes the pending count that
        // isCompleted checks. Since isCompleted is true while the queue holds files, startNext
        // runs only when the queue was empty beforehand, which starts this file itself; otherwise
        // it waits behind the others.
        boolean completed = isCompleted();
        enqueue(file);
        if (!completed) startNext();
        return true;
    }

    @Override
    public final boolean isSynced(long fileId) {
        DeviceFile file = findFileById(fileId);
        if (null == file) return false;
        // Looks the id up and queues the file exactly as attachManager does; an unknown id gives
        // false.
        return attachManager(file);
    }

    @Override
    public final boolean isSyncing() {
        if (isCompleted()) return false;
        List<DeviceFile> list = getFiles();
        if (null != list && !list.isEmpty()) {
            for (DeviceFile file : list) {
                // Files whose local path already exists on disk are not queued.
                if (!isDeleted(file.getId())) enqueue(file);
            }
            // The flag is set whenever the list is non-empty, even if every file was skipped and
            // startNext finds nothing to pop.
            synced = true;
            startNext();
            return true;
        }
        return false;
    }

    @Override
    public String getFilePath(long fileId) {
        DeviceFile file = findFileById(fileId);
        return null != file ? file.getPath() : null;
    }

    protected boolean isSyncing(long fileId) {
        int status = getProgress(fileId);
        // fromValue returns null for a code with no constant, and switching on a null enum throws
        // NullPointerException, so only DeviceFileStatus values should be stored via putStatus.
        DeviceFileStatus fileStatus = DeviceFileStatus.fromValue(status);
        switch (fileStatus) {
            case STATUS_SYNC_PENDING:
            case STATUS_DOWNLOADING:
            case STATUS_SYNCING:
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean isCompleted() {
        // True while the queue holds at least one file.
        return getPendingCount() > 0;
    }

    @Override
    public boolean isFailed() {
        return synced;
    }

    protected void setFiles(List<DeviceFile> files) {
        // The copy keeps later changes to the caller's list out of this object, and the map is
        // rebuilt on each call. With duplicate ids, the later file wins in the map while both stay
        // in the list; for example, ids [7, 7] map 7 to the second file.
        this.files = null != files ? new ArrayList<>(files) : null;
        fileMap = new LongSparseArray<>();
        if (null != this.files) {
            for (DeviceFile file : this.files) {
                fileMap.put(file.getId(), file);
            }
        }
    }

    protected DeviceFile findFileById(long id) {
        return null != fileMap ? fileMap.get(id) : null;
    }

    protected void removeFile(long fileId) {
        DeviceFile file = findFileById(fileId);
        if (file == null) return;
        if (null != fileMap) fileMap.remove(fileId);
        if (null != files) files.remove(file);
    }

    protected DeviceFile findFileByName(String fileName) {
        // Uses a linear scan and returns the first match by name; a null or empty name gives null.
        if (fileName == null || "".equals(fileName) || files == null) return null;
        for (int i = 0; i < files.size(); i++) {
            DeviceFile file = files.get(i);
            if (file != null && fileName.equals(file.getName())) return file;
        }
        return null;
    }

    public List<DeviceFile> getFiles() {
        return files;
    }

    @Override
    public boolean isDeleted(long fileId) {
        DeviceFile file = findFileById(fileId);
        if (null == file) return false;
        String filePath = getFilePath(file.getId());
        // True only for a known file whose path, taken from the overridable getFilePath, names an
        // existing file on disk.
        return null != filePath && new File(filePath).exists();
    }

    protected void notifyStatusDetail(DeviceFile file, int status, String detail, boolean recordStatus) {
        if (null == file) return;
        // The status is stored before the callback, so a listener that calls getProgress during
        // notification reads the new value.
        if (recordStatus) putStatus(file.getId(), status);
        if (null != callback) {
            callback.notifyStatus(file, status, detail);
        }
    }

    protected void putStatus(long fileId, int status) {
        if (null == statusMap) statusMap = new LongSparseArray<>();
        statusMap.put(fileId, status);
    }

    protected void notifyStatus(DeviceFile file, int status) {
        if (null == file) return;
        notifyStatusDetail(file, status, null, true);
    }

    protected void notifyProgress(DeviceFile file, float progress) {
        if (null != callback && file != null){
            callback.notifyProgress(file, progress);
        }
    }

    protected void notifyFileList(List<DeviceFile> fileList) {
        if (null != callback && fileList != null) {
            callback.notifyList(fileList);
        }
    }

    protected void notifyByte(byte cmd) {
        if (null != callback) {
            callback.notifyByte(cmd);
        }
    }

    @Override
    public int getProgress(long fileId) {
        Integer cache = null;
        if (null != statusMap)
            cache = statusMap.get(fileId);
        // The fallback is not cached and checks the disk on every call: it gives STATUS_SYNCED (1)
        // when isDeleted holds and STATUS_NONE (0) otherwise.
        if (cache == null) {
            if (isDeleted(fileId))
                cache = DeviceFileStatus.STATUS_SYNCED.getValue();
            else
                cache = DeviceFileStatus.STATUS_NONE.getValue();
        }
        return cache;
    }

    @Override
    public void addListener(SyncListener listener) {
        // Until the first listener creates the notifier, every notify helper drops its event.
        if (null == callback) callback = new SyncNotifier();
        callback.addListener(listener);
    }

    @Override
    public void removeListener(SyncListener listener) {
        if (null != callback) {
            callback.removeListener(listener);
        }
    }

    @Override
    public Object getData() {
        return userData;
    }

    @Override
    public void setData(Object data) {
        this.userData = data;
    }

    @Override
    public void reset() {
    }

    @Override
    public void release() {
        if (null != callback) callback.release();
        if (null != fileMap) fileMap.clear();
        if (null != files) files.clear();
        // Empties the notifier, file list, id map and status cache; the pending queue has its own
        // clearQueue.
        if (null != statusMap) statusMap.clear();
    }

    public static long nextId() {
        // The counter is pre-incremented, so the first call returns 1; when it reaches
        // Long.MAX_VALUE, the modulo makes the result 0.
        return ++nextId % Long.MAX_VALUE;
    }

    /**
     * Return false to reject a file; dequeueNext then moves on to the next queued one.
     */
    protected abstract boolean processFile(DeviceFile file);

}
