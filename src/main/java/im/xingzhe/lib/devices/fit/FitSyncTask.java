/*
 * Base for device-file sync tasks that receive FIT files. It holds a FitManager, opened per
 * directory by openFile, and forwards its worker-thread events to a FitCallback. Saves, decode
 * completion and errors become device-file status notifications. processFile marks the given file
 * as syncing or failed, and a synced or failed status advances currentTask to the next queued
 * file. While a file is in hand, isCompleted reports true. Subclasses choose files through
 * canProcess and may act in onTaskStart.
 */
package im.xingzhe.lib.devices.fit;

import com.garmin.fit.Mesg;
import com.garmin.fit.SessionMesg;

import im.xingzhe.lib.devices.core.sync.BaseDeviceFileSync;
import im.xingzhe.lib.devices.core.sync.DeviceFile;
import im.xingzhe.lib.devices.core.sync.DeviceFileStatus;
import im.xingzhe.lib.devices.core.sync.FitDeviceFile;

import java.io.File;

public abstract class FitSyncTask extends BaseDeviceFileSync implements FitManager.Listener {

    protected FitManager fitManager;
    protected FitCallback listener;
    private DeviceFile currentTask;

    protected void openFile(String path, FitCallback listener) {
        if (fitManager != null) {
            // Closing the previous manager stops its thread and deletes its temp files before the
            // new directory is used.
            fitManager.close();
        }
        fitManager = new FitManager(path, this);
        this.listener = listener;
    }

    @Override
    public void finish() {
        if (fitManager != null) {
            fitManager.close();
            fitManager = null;
        }
    }

    public DeviceFile getCurrentTask() {
        return currentTask;
    }

    @Override
    public boolean isCompleted() {
        // Also true while a file is being handled, not only when the base class reports
        // completion.
        return super.isCompleted() || currentTask != null;
    }

    @Override
    protected boolean processFile(DeviceFile deviceFile) {
        if (canProcess(deviceFile)) {
            currentTask = deviceFile;
            notifyStatus(deviceFile, DeviceFileStatus.STATUS_SYNCING.getValue());
            return true;
        } else {
            currentTask = null;
            notifyStatus(deviceFile, DeviceFileStatus.STATUS_SYNC_FAIL.getValue());
            return false;
        }
    }

    @Override
    protected void notifyStatusDetail(DeviceFile deviceFile, int status, String mesg, boolean server) {
        // The base class handles the status first; only then does a final status move on to the
        // next file.
        super.notifyStatusDetail(deviceFile, status, mesg, server);

        DeviceFileStatus s = DeviceFileStatus.fromValue(status);
        if (s == null) return;

        switch (s) {
            case STATUS_SYNCED:
            case STATUS_SYNC_FAIL:
                currentTask = dequeueNext();
                break;

            default:
                break;
        }
    }


    @Override
    public String getFilePath(long id) {
        return fitManager != null ? fitManager.getFilePath(String.valueOf(id)) : null;
    }

    @Override
    public void onFileSaved(FitTrans trans) {
        // Transfers whose id matches no known device file are ignored.
        DeviceFile df = findFileById(trans.getId());
        if (df == null) {
            return;
        }

        // Without a manager or a callback the saved file cannot be decoded, so it is marked as
        // failed.
        if (fitManager == null || listener == null) {
            notifyStatus(df, DeviceFileStatus.STATUS_SYNC_FAIL.getValue());
            return;
        }
        listener.onFileSaved(trans);
        // trans.path now names the renamed ".fit" file, so the decode reads it rather than
        // building a new path.
        fitManager.enqueueDecode(trans);
    }

    @Override
    public void onMessage(FitTrans trans, Mesg mesg) {
        DeviceFile df = null;
        // A null message is the end-of-decode marker from FitManager.
        if (mesg == null) {
            df = findFileById(trans.getId());
            listener.onFileComplete(trans);
        }

        if (mesg == null) {
            // onTaskStart runs after all messages and before the synced status, which moves
            // currentTask on.
            onTaskStart(df);
            notifyStatus(df, DeviceFileStatus.STATUS_SYNCED.getValue());
        } else {
            listener.onMessage(mesg);
        }
    }

    @Override
    public void onFileInfo(FitTrans trans, SessionMesg fileInfo) {
        DeviceFile df = findFileById(trans.getId());
        if (df instanceof FitDeviceFile && fileInfo != null) {
            FitDeviceFile file = (FitDeviceFile) df;
            // Missing fields become 0; the timer time is in seconds, so 12.5 becomes a duration of
            // 12500 ms.
            file.startTime = fileInfo.getStartTime() != null ? fileInfo.getStartTime().getDate().getTime() : 0;
            file.distance = fileInfo.getTotalDistance() != null ? fileInfo.getTotalDistance() : 0;
            file.duration = fileInfo.getTotalTimerTime() != null ? (long) (fileInfo.getTotalTimerTime() * 1000) : 0;
        }
        if (listener != null) {
            listener.onFileInfo(fileInfo);
        }
    }

    @Override
    public void onError(FitTrans trans, Throwable e) {
        e.printStackTrace();
        DeviceFile df = findFileById(trans.getId());
        if (df == null) {
            return;
        }

        // The failure is reported first, then whatever file trans.path names, temp or final, is
        // deleted.
        notifyStatus(df, DeviceFileStatus.STATUS_SYNC_FAIL.getValue());
        if (trans.path != null) {
            File file = new File(trans.path);
            if (file.exists()) {
                //noinspection ResultOfMethodCallIgnored
                file.delete();
            }
        }
    }

    /**
     * Decides whether processFile accepts a file or marks it as failed.
     */
    protected abstract boolean canProcess(DeviceFile deviceFile);

    // 处理 DeviceFile
    protected void onTaskStart(DeviceFile deviceFile) {
        // do nothing
    }

}
