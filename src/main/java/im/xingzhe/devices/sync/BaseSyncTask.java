/*
 * Bridges a device sync manager to a FitManager. Raw payloads from the device are wrapped in
 * FitTrans objects and queued for writing. Saved files are queued for decoding, and decoded
 * messages are passed on to a FitCallback. Along the way the current file's status is set to 2
 * after a save, 3 at end of file and 4 on failure. initSync must run before sendData or
 * getFilePath, and release drops both the manager and the callback.
 */
package im.xingzhe.devices.sync;

import android.support.annotation.WorkerThread;

import com.garmin.fit.Mesg;
import com.garmin.fit.SessionMesg;

import im.xingzhe.lib.devices.core.sync.DeviceFile;
import im.xingzhe.lib.devices.fit.FitCallback;
import im.xingzhe.lib.devices.fit.FitManager;
import im.xingzhe.lib.devices.fit.FitTrans;

import java.io.File;

abstract class BaseSyncTask extends BaseSyncManager implements FitManager.Listener {

    /**
     * Set by initSync and cleared by release; the callbacks test it for null to tell whether the
     * task has been released.
     */
    private FitManager syncManager;
    private FitCallback syncHandler;


    BaseSyncTask(FitCallback callback, String address) {
        initSync(callback, address);
    }

    /**
     * DefaultSyncTask uses this constructor and then calls initSync again with its own recorder
     * and directory, which replaces the FitManager built here.
     */
    BaseSyncTask() {
        initSync(null, null);
    }

    protected void initSync(FitCallback callback, String address) {
        syncHandler = callback;
        // The FitManager is given this object as its listener, so onFileSaved, onMessage and
        // onError below are its callbacks.
        syncManager = new FitManager(address, this);
    }

    @Override
    public void release() {
        super.release();
        if (syncManager != null) {
            syncManager.close();
            syncManager = null;
        }
        syncHandler = null;
    }

    /**
     * 文件是否已经准备好供外部读取
     *
     * @param id 文件id
     * @return {@code true} 文件已准备好;
     * {@code false} 文件尚未准备好
     */
    @Override
    protected boolean isFileReady(long id) {
        return syncManager != null && syncManager.findFile(String.valueOf(id)) != null;
    }

    /**
     * Its value goes to setIgnoreErrors in sendData; BrytonSyncTask overrides it to return true.
     */
    protected boolean isFitEnabled() {
        return false;
    }

    /**
     * Its value goes to setSkipCrc in sendData; BrytonSyncTask overrides it to return true.
     */
    protected boolean isDataEnabled() {
        return false;
    }

    /**
     * The payload is dropped without notice when the task is released or no file is current; the
     * transfer is tagged with the current file's id so later callbacks can update that file's
     * status.
     */
    void sendData(byte[] payload, boolean completed) {
        DeviceFile file = getCurrentFile();
        if (syncManager != null && file != null) {
            FitTrans trans = FitTrans.obtain();
            trans.setIgnoreErrors(isFitEnabled());
            trans.setSkipCrc(isDataEnabled());
            trans.setPayload(payload);
            trans.setCompleted(completed);
            trans.setId(file.getId());
            syncManager.enqueueWrite(trans);
        }
    }

    @Override
    public void onFileSaved(FitTrans trans) {
        // While the manager is alive the file is marked 2 and handed to the callback, then queued
        // for decoding, which leads to onFileInfo and onMessage; after release the file is cleared
        // and marked 4.
        if (syncManager != null) {
            updateStatus(trans.getId(), 2);
            syncHandler.onFileSaved(trans);
            syncManager.enqueueDecode(trans);
        } else {
            clearCurrentFile();
            updateStatus(trans.getId(), 4);
        }
    }

    @Override
    public void onFileInfo(FitTrans trans, SessionMesg msg) {
        syncHandler.onFileInfo(msg);
    }

    @Override
    public void onMessage(FitTrans trans, Mesg msg) {
        if (msg == null) {// end of file
            syncHandler.onFileComplete(trans);
            if (isUploadEnabled()) {
                canResume(getCurrentFile());
            }
            updateStatus(trans.getId(), 3);
        } else {
            syncHandler.onMessage(msg);
        }
    }

    @Override
    public void onError(FitTrans trans, Throwable error) {
        // The current file is cleared and marked 4, and any partly written file at the transfer's
        // path is deleted.
        clearCurrentFile();
        updateStatus(trans.getId(), 4);
        if (trans.getPath() != null) {
            File stoneFile = new File(trans.getPath());
            if (stoneFile.exists()) {
                stoneFile.delete();
            }
        }
    }

    @Override
    public String getFilePath(long id) {
        return syncManager.getFilePath(String.valueOf(id));
    }

    @Override
    @WorkerThread
    protected boolean canResume(DeviceFile file) {
        return false;
    }

    /**
     * Whether a finished file is also uploaded (canResume) before it is marked synced.
     */
    protected boolean isUploadEnabled() {
        return false;
    }
}
