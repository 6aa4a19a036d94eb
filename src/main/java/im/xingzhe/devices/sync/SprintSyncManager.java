/*
 * Syncs activity files from a Sprint device through a SprintApi, on top of the base flow of file
 * list, per-file transfer and status updates. startSync loads the list from a cached filelist.txt
 * in the sync directory or asks the device to start a transfer, and the device's list name or
 * saved file paths arrive through onMessage. Transfers and deletes are requested by file name, and
 * their results come back in onResponse and onProgress for the current or pending file. Without an
 * API set through setSprintListener, start, transfer and delete requests do nothing.
 */
package im.xingzhe.devices.sync;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.lib.devices.core.sync.DeviceFile;
import im.xingzhe.lib.devices.core.sync.FitDeviceFile;
import im.xingzhe.lib.devices.fit.FitCallback;
import im.xingzhe.lib.devices.fit.FitTrans;
import im.xingzhe.lib.devices.sprint.SprintApi;
import im.xingzhe.lib.devices.sprint.SprintCallback;
import im.xingzhe.lib.devices.sprint.SprintFile;
import im.xingzhe.lib.devices.sprint.SprintFrame;
import im.xingzhe.lib.devices.sprint.SprintFrameCodec;
import im.xingzhe.lib.devices.sprint.util.SprintFileUtils;
import im.xingzhe.mvp.view.activity.MainTabActivity;
import im.xingzhe.util.FileUtils;
import im.xingzhe.util.text.TextSpanUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public abstract  class SprintSyncManager extends BaseSyncTask implements SprintCallback {

    /**
     * A fixed id, so each new summary replaces the previous notification.
     */
    private static final int NOTIFICATION_ID = 1000;

    private SprintApi sprintListener;

    private String directory;
    /**
     * Id of the single file whose delete awaits a reply; -1 once that reply is handled.
     */
    private long pendingFileId;
    /**
     * Pattern that file names must follow before their extension; see parseFileTime.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss");

    @Override
    protected void initSync(FitCallback reader, String directory) {
        // The directory is also kept here because startSync and onMessage load file lists from it.
        super.initSync(reader, directory);
        this.directory = directory;
    }

    @Override
    protected void onSyncSummary(int complete, int error) {
        Context context = App.getInstance();
        Intent intent = new Intent(context, MainTabActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The detail text carries the completed and failed counts passed in by the base summary.
        String content = context.getString(R.string.str_sync_notification_message_detail, complete, error);
        String ticker = context.getString(R.string.str_sync_notification_ticker);
        Notification notification = new NotificationCompat.Builder(context, null)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker(context.getString(R.string.str_sync_notification_ticker))
                .setContentTitle(context.getString(R.string.str_sync_notification_message_detail,
                        complete, error))
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .setBigContentTitle(ticker)
                        .bigText(content))
                .setDefaults(Notification.DEFAULT_ALL)
                .build();
        NotificationManagerCompat.from(context)
                .notify(NOTIFICATION_ID, notification);
    }

    @Override
    void startSync() {
        if (sprintListener == null) {
            return;
        }
        File file = new File(directory, "filelist.txt");
        // A local file list skips the device round trip; only without it is a transfer requested.
        if (file.exists()) {
            setSprintFiles(SprintFileUtils.loadSprintFiles(directory, file.getAbsolutePath()));
        } else {
            sprintListener.startTransfer();
        }
    }

    @Override
    boolean startFileSync(DeviceFile fitFile) {
        if (sprintListener == null) {
            return false;
        }
        sprintListener.requestFile(fitFile.getName());
        // Returns true as soon as the request is sent; the outcome arrives later through
        // onResponse and onMessage.
        return true;
    }

    @Override
    public void onProgress(SprintFrame frame, float progress) {
        DeviceFile file = getCurrentFile();
        if (file != null) {
            updateProgress(file.getId(), progress);
        }
    }

    @Override
    public void onResponse(SprintFrame frame, int errorCode, byte[] arg) {
        byte command = frame.getCommand();

        String mapData = SprintFrameCodec.frameDataText(frame);
        switch (command) {
            case 5:
                // Only replies about names ending in fit matter; a nonzero error code marks the
                // current file 4 and deletes its partly written local copy.
                if (mapData.endsWith("fit")) {
                    DeviceFile file = getCurrentFile();
                    if (file != null) {
                        if (errorCode != 0) {
                            updateStatus(file.getId(), 4);
                            String filePath = getFilePath(file.getId());
                            if (!(TextSpanUtils.isEmptyOrNull(filePath))) {
                                FileUtils.deleteFile(filePath);
                            }
                        }
                    }
                }
                break;
            case 13:
                if (mapData.endsWith("fit")) {
                    // Applies to the file recorded by delete(); false means listeners get the
                    // result but it is not stored as that file's status, and the file then leaves
                    // the list.
                    updateStatusWithMessage(pendingFileId, errorCode == 0 ?
                            6 : 7, null, false);
                    removeFile(pendingFileId);
                    pendingFileId = -1;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onMessage(String message) {
        // A message is either a file-list name, which replaces the list, or the path where the
        // current file was written.
        if (SprintFileUtils.isFileListName(message)) {
            List<SprintFile> fitFiles = SprintFileUtils.loadSprintFiles(directory, message);
            setSprintFiles(fitFiles);
        } else {
            FitTrans trans = FitTrans.obtain();
            DeviceFile file = getCurrentFile();
            if (file != null) {
                // The saved path is tagged with the current file's id so onFileSaved can match it;
                // with no current file the path is ignored.
                trans.setId(file.getId());
                trans.setPath(message);
                onFileSaved(trans);
            }
        }
    }

    public void setSprintFiles(List<SprintFile> files) {
        if (files != null) {
            List<DeviceFile> list = new ArrayList<>();
            for (SprintFile file : files) {
                FitDeviceFile fitFile = new FitDeviceFile();
                // Ids come from the shared sequence, so the same device file gets a new id on
                // every listing; crc and offset reuse that id.
                fitFile.id = nextSequence();
                fitFile.crc = fitFile.id;
                fitFile.offset = fitFile.id;
                fitFile.size = file.getSize();
                fitFile.name = file.getName();
                fitFile.path = file.getPath();
                fitFile.createTime = parseFileTime(file.getName());
                list.add(fitFile);
            }
            publishFileList(list);
        } else {
            publishFileList(null);
        }
    }

    @Override
    public void delete(long fileId) {
        // Refused while a transfer is active or queued; a second delete before the reply
        // overwrites pendingFileId.
        if (sprintListener == null || isCompleted()) {
            return;
        }
        DeviceFile file = findFile(fileId);
        if (file != null) {
            pendingFileId = file.getId();
            sprintListener.delete(file.getName());
        }
    }

    @Override
    protected boolean isFileReady(long fileId) {
        return isFileComplete(findFile(fileId));
    }

    protected boolean isFileComplete(DeviceFile file) {
        if (file != null) {
            File crtFile = new File(file.getPath());
            // Complete only when the local file exists with exactly the listed size; a 1024-byte
            // copy of a 2048-byte file counts as not ready and is queued again.
            return crtFile.exists() && crtFile.length() == file.getSize();
        }

        return false;
    }

    @Override
    public String getFilePath(long fileId) {
        // Expects an id from the current list.
        DeviceFile file = findFileById(fileId);
        return file.getPath();
    }

    private long parseFileTime(String fileName) {
        // The extension is stripped and the rest parsed with DATE_FORMAT in the default time zone;
        // a name with no dot, a leading dot or another format yields -1.
        int index = fileName.lastIndexOf(".");
        if (index > 0) {
            fileName = fileName.substring(0, index);
            try {
                return DATE_FORMAT.parse(fileName).getTime();
            } catch (ParseException ignore) {
            }
        }
        return -1;
    }

    protected void setSprintListener(SprintApi sprintListener) {
        // Moves this callback from the old API to the new one; null just detaches.
        if (this.sprintListener != null) {
            this.sprintListener.removeListener(this);
        }
        this.sprintListener = sprintListener;
        if (this.sprintListener != null) {
            this.sprintListener.addListener(this);
        }
    }

    @Override
    public void release() {
        super.release();
        // Unregisters from the device API after the base release and forgets it.
        if (sprintListener != null) {
            sprintListener.removeListener(this);
        }
        sprintListener = null;
    }
}
