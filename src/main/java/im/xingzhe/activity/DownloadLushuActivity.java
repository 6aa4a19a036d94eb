/*
 * Downloads one GPX file, either a route or a workout, chosen by the "isLushu" extra, into an
 * external "lushu" directory named after the "fileId" extra. It shows progress and reports the
 * result in dialogs. onCreate either starts a new FileDownloadTask or reattaches the one retained
 * across a configuration change. The task then drives the UI through the public
 * showDownloadingDialog, updateProgress and onDownloadResult methods, so its reference must
 * outlive activity recreation.
 */
package im.xingzhe.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import im.xingzhe.R;
import im.xingzhe.task.FileDownloadTask;
import im.xingzhe.util.FileUtils;
import im.xingzhe.view.DialogHelper;
import im.xingzhe.view.StyledAlertDialogBuilder;

import java.io.File;

/**
 * 下载路书Activity
 *
 */
public class DownloadLushuActivity extends BaseActivity {

    private static final String TAG = "DownloadLushuActivity";


    private static final int DIALOG_DOWNLOADING = 0x00;
    private static final int DIALOG_CONFIRM = 0x01;

    private FileDownloadTask downloadTask;


    private ProgressDialog progressDialog;

    private File file;
    private long fileId;
    private boolean isLushu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A missing or non-positive id returns before any file or task is set up, so no download
        // starts.
        fileId = intent.getLongExtra("fileId", 0);
        isLushu = intent.getBooleanExtra("isLushu", true);
        if (fileId <= 0) {
            return;
        }

        // When no external directory path is available, the activity closes instead of
        // downloading.
        String dirPath = FileUtils.buildExternalDirectoryPath("lushu");
        if (dirPath == null) {
            finish();
            return;
        }

        // For example, fileId 42 gives "<dir>/42.gpx"; an existing file of that name is the
        // download target.
        String filePath = dirPath + File.separatorChar + fileId + ".gpx";
        file = new File(filePath);

        // Reuse a download task kept across a configuration change
        Object lastInstance = getLastCustomNonConfigurationInstance();
        // The retained task gets this new instance through setActivity, so its callbacks reach
        // live dialogs instead of the destroyed activity; it is not executed a second time.
        if (lastInstance instanceof FileDownloadTask) {
            downloadTask = (FileDownloadTask) lastInstance;
            downloadTask.setActivity(this);
        } else {
            // The same id is placed in one of two endpoint paths, for a route or a workout, each
            // ending in a slash.
            String url = isLushu ? "http://www.app.example/api/download_lushu/" + fileId + "/"
                    : "http://www.app.example/api/download_workout/" + fileId + "/";
            downloadTask = new FileDownloadTask(this, file, url);
            downloadTask.execute();
        }
    }

    /**
     * Hands the running task to the next instance so a rotation does not restart the download.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return downloadTask;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_DOWNLOADING:
                // Cancelling the progress dialog interrupts the task and closes the screen;
                // progressDialog is kept so updateProgress can reach it.
                progressDialog = DialogHelper.createProgressDialogWithArgs(this, R.string.dialog_downloading, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        downloadTask.cancel(true);
                        finish();
                    }
                });
                return progressDialog;
            case DIALOG_CONFIRM:
                // Both cancelling and confirming the success dialog close the activity.
                String message = getString(R.string.lushu_download_dialog_content);
                return new StyledAlertDialogBuilder(this)
                        .setCancelable(true)
                        .setMessage(message)
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                finish();
                            }
                        })
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).create();
            default:
                return null;
        }
    }

    private String stripMntPrefix(String path) {
        String mntStr = "/mnt";
        if (path != null && path.startsWith(mntStr)) {
            path = path.substring(mntStr.length());
        }

        return path;
    }



    /**
     * Removing, rather than dismissing, the progress dialog makes a later showDialog build a new
     * one; success shows the confirmation, failure toasts the message and exits.
     */
    public void onDownloadResult(boolean isSuccessful, String message) {
        removeDialog(DIALOG_DOWNLOADING);
        if (isSuccessful) {
            showDialog(DIALOG_CONFIRM);
        } else {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    public void showDownloadingDialog() {
        showDialog(DIALOG_DOWNLOADING);
    }

    public void updateProgress(int progress, int total) {
        if (progressDialog != null) {
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(total);
            // The clamp stops the bar from passing its max, e.g. progress 120 of total 100 shows
            // 100.
            progress = Math.min(progress, total);
            progressDialog.setProgress(progress);
        }
    }


}
