/*
 * Downloads a URL into a file on a background thread, reporting progress and the outcome to a
 * download activity that can be swapped while the task runs. onPreExecute shows the dialog,
 * doInBackground copies the stream in 1024-byte chunks, and onPostExecute records and reports the
 * result. setActivity repeats an already finished result to a newly attached activity, so a
 * recreated screen still learns the outcome.
 */
package im.xingzhe.task;

import android.os.AsyncTask;

import im.xingzhe.activity.DownloadLushuActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class FileDownloadTask extends AsyncTask<Void, Integer, Boolean> {

    /**
     * Not final so setActivity can replace or clear it; every use checks for null.
     */
    private DownloadLushuActivity activity;
    private File file;
    private String url;
    private String errorMessage;
    private boolean finished;
    private boolean success;

    public FileDownloadTask(DownloadLushuActivity activity, File file, String url) {
        this.activity = activity;
        this.file = file;
        this.url = url;
        this.success = false;
        this.finished = false;
    }

    public void setActivity(DownloadLushuActivity activity) {
        this.activity = activity;
        // Covers an activity attached after onPostExecute has already run.
        if (finished && activity != null) {
            activity.onDownloadResult(success, errorMessage);
        }
    }

    @Override
    protected void onPreExecute() {
        if (activity != null) {
            activity.showDownloadingDialog();
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            URL url = new URL(this.url);
            URLConnection connection = url.openConnection();
            // This connection supplies only the content length; the data is read from a second
            // stream opened by url.openStream.
            connection.connect();

            // this will be useful so that you can show a typical 0-100% progress bar
            int fileLength = connection.getContentLength();

            // download the file
            InputStream input = new BufferedInputStream(url.openStream());
            OutputStream output = new FileOutputStream(file);

            byte data[] = new byte[1024];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                // Returns early on cancel; AsyncTask does not call onPostExecute for a cancelled
                // task, so no result is reported.
                if (isCancelled()) {
                    return true;
                }
                total += count;
                // publishing the progress....
                publishProgress((int) (total * 100), fileLength);

                output.write(data, 0, count);
            }
            output.flush();
            output.close();
            input.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            errorMessage = "请确认编号是否正确，然后重新下载";
            return false;
        } catch (Exception e) {
            // Any other failure reports the exception's text.
            errorMessage = e.toString();
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        updateProgress(progress);
    }

    /**
     * Updating progress bar
     */
    protected void updateProgress(Integer... progress) {
        if (activity != null) {
            activity.updateProgress(progress[0], progress[1]);
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onDownloadFinished(result);
    }

    protected void onDownloadFinished(Boolean result) {
        // The result is stored before notifying so setActivity can pass it on again later.
        success = result;
        finished = true;
        if (activity != null) {
            activity.onDownloadResult(success, errorMessage);
        }
    }
}
