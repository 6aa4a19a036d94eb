/*
 * Downloads a URL to a file path on the service's worker thread, either silently or with a
 * progress notification. Callers use the static startDownload methods, which put the URL and
 * output path into a package-limited intent whose action picks the mode; onHandleIntent turns that
 * action into download's needNotify flag. download streams the response into a temp file beside
 * the target, renames it to the output path once the stream ends, then reports the result. An .apk
 * output opens the installer, any other output gets a completed broadcast, and failures get a fail
 * broadcast. The OkHttpClient is built in onCreate and dropped in onDestroy.
 */
package im.xingzhe.service;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.webkit.MimeTypeMap;

import im.xingzhe.R;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.UriUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadService extends IntentService {

    /**
     * These extra keys are used both on the start intent and on the completed and failed
     * broadcasts, so a receiver reads the URI and path back under the same keys.
     */
    public static final String EXTRA_URI = "im.xingzhe.uri";
    public static final String EXTRA_OUTPUT_PATH = "im.xingzhe.output_path";

    /**
     * Both broadcasts go only to this app's package. ACTION_DOWNLOAD_COMPLETED is not sent for
     * outputs ending in ".apk", which open the installer instead.
     */
    public static final String ACTION_DOWNLOAD_COMPLETED = "im.xingzhe.download_completed";
    public static final String ACTION_DOWNLOAD_FAIL = "im.xingzhe.download_fail";

    /**
     * This is a private start action. onHandleIntent ignores any intent whose action is neither
     * this one nor ACTION_DOWNLOAD_SILENTLY.
     */
    private static final String ACTION_DOWNLOAD_NOTIFY = "im.xingzhe.download_notify";
    private static final String NOTIFICATION_TAG = "im.xingzhe.download";
    private static final String TAG = "DownloadService";
    private static final String ACTION_DOWNLOAD_SILENTLY = "im.xingzhe.download_silently";
    /**
     * Tag and id together name one notification slot, so the progress, finished and failed
     * notifications replace each other rather than stacking up.
     */
    private static final int NOTIFICATION_ID = 1;
    private OkHttpClient httpClient;
    //通知频道id
    private final static String CHANNEL_ID = "PUSH_NOTIFY_ID";
    /**
     * The channel with these values is created only on Android O and later, and only for downloads
     * that show notifications.
     */
    private final static String CHANNEL_NAME = "PUSH_NOTIFY_NAME";
    private int pendingTasks;


    /**
     * The name labels the IntentService worker thread, which handles queued start intents one at a
     * time, so downloads run one after another.
     */
    public DownloadService() {
        super("DownloadService");
    }

    /**
     * 要在后台静默下载使用该方法
     *
     * @param context    context
     * @param url        下载文件url
     * @param outputPath 输出路径
     */
    public static void startDownload(Context context, String url, String outputPath) {
        // The two-argument form always downloads silently.
        startDownload(context, url, outputPath, true);
    }

    /**
     * 调用该方法需要指定是否静默下载
     *
     * @param context    context
     * @param url        下载文件url
     * @param outputPath 输出路径
     * @param silently   是否静默下载（否则在通知栏提示下载进度）
     */
    public static void startDownload(Context context, String url, String outputPath, boolean silently) {
        // The mode travels as the intent action, and setPackage limits resolution to this app's
        // own components.
        Intent intent = new Intent(silently ? ACTION_DOWNLOAD_SILENTLY : ACTION_DOWNLOAD_NOTIFY);
        intent.putExtra(EXTRA_URI, url);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_OUTPUT_PATH, outputPath);
        context.startService(intent);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // initHttpClient returns early if a client already exists, so the client is ready before
        // any onHandleIntent call.
        initHttpClient();
        pendingTasks = 0;
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        // handle ACTION
        String action = intent.getAction();
        String uri = intent.getStringExtra(EXTRA_URI);
        String outputPath = intent.getStringExtra(EXTRA_OUTPUT_PATH);

        // An intent with any other action, including none, does nothing.
        if (ACTION_DOWNLOAD_SILENTLY.equals(action)) {
            download(uri, outputPath, false);
        } else if (ACTION_DOWNLOAD_NOTIFY.equals(action)) {
            download(uri, outputPath, true);
        }
    }

    private void notifyDownloadComplete(String uri, String outputPath) {
        // Only the path suffix decides. FLAG_ACTIVITY_NEW_TASK is needed because the activity is
        // started from a service context rather than an activity.
        if (outputPath.endsWith(".apk")) {
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            File apkFile = new File(outputPath);
            UriUtils.setDataAndType(install, "application/vnd.android.package-archive", UriUtils.getUriForFile(getApplicationContext(), apkFile), true);
            getApplicationContext().startActivity(install);
        } else {
            Intent intent = new Intent(ACTION_DOWNLOAD_COMPLETED);
            intent.putExtra(EXTRA_OUTPUT_PATH, outputPath);
            intent.putExtra(EXTRA_URI, uri);
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }
    }

    /**
     * The failure broadcast carries the same extras as the completion broadcast, so a listener can
     * match it to its request by URI.
     */
    private void notifyDownloadFailed(String uri, String outputPath) {
        Intent intent = new Intent(ACTION_DOWNLOAD_FAIL);
        intent.putExtra(EXTRA_OUTPUT_PATH, outputPath);
        intent.putExtra(EXTRA_URI, uri);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private void download(final String uri, final String outputPath, final boolean needNotify) {
        final Request request = new Request.Builder().url(uri).get().build();
        File file = new File(outputPath);
        final File parent = file.getParentFile();
        // The parent directory must exist before File.createTempFile can place the temp file in
        // it.
        if (!parent.exists()) {
            parent.mkdirs();
        }

        // Any file already at outputPath counts as a finished download: no request is made and
        // completion is reported at once. For example, a second call for the same .apk path just
        // opens the installer again. Partial data never sits at outputPath, because the transfer
        // writes to a temp file first.
        if (file.exists()) {
            BikeLogger.logDebug(TAG, "The file has been downloaded");
            notifyDownloadComplete(uri, outputPath);
            return;
        }

        NotificationManager nm = null;
        NotificationCompat.Builder builder = null;

        // nm and builder are built only in notify mode. Every later use of them is guarded by
        // needNotify.
        if (needNotify) {
            nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            builder = new NotificationCompat.Builder(getApplicationContext())
                    .setSmallIcon(R.drawable.notification_48)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                    // make non cancelable
                    .setOngoing(true)
                    .setWhen(System.currentTimeMillis())
                    .setChannelId(CHANNEL_ID)
                    .setContentTitle(getString(R.string.dialog_downloading));

            // A maximum of 100 makes the progress value a percentage, and false keeps the bar
            // determinate.
            builder.setProgress(100, 0, false);
            // NotificationChannel exists only from Android O. The channel has to be created for
            // notifications that name CHANNEL_ID with setChannelId, and vibration is turned off so
            // repeated progress updates stay quiet.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                        CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
                if (nm != null) {
                    channel.enableVibration(false);
                    channel.setVibrationPattern(new long[]{0});
                    nm.createNotificationChannel(channel);
                }
            }
        }


        try {
            // execute() blocks, which is fine on the IntentService worker thread. Network failures
            // throw IOException, which is handled in the catch at the end.
            Response response = httpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                final ResponseBody body = response.body();
                // The temp file sits in the same directory as the target, so renameTo only moves
                // it within one directory and outputPath never holds half-written data.
                final File tmp = File.createTempFile("tmp", null, parent);

                // contentLength() is -1 when the server sends no length. The check below then
                // keeps progress at 0 for the whole transfer.
                final long totalByte = body.contentLength();

                InputStream is = body.byteStream();
                OutputStream os = new FileOutputStream(tmp);
                final byte[] buf = new byte[4 * 1024];
                int read;

                // A float accumulator makes the division fractional. For example, 1,500,000 bytes
                // read of 3,000,000 gives 0.5 × 100 = 50.
                float tmpTotalBytes = 0;
                int progress = 0;
                boolean completed = false;
                try {
                    while ((read = is.read(buf)) != -1) {
                        os.write(buf, 0, read);
                        tmpTotalBytes += read;
                        final int tmpProgress = totalByte > 0 ? (int) ((tmpTotalBytes / totalByte) * 100) : 0;

                        BikeLogger.logDebug(TAG, "progress: " + progress );
                        // 更新进度条
                        if (needNotify && tmpProgress != progress) {
                            builder.setProgress(100, tmpProgress, false);
                            // 这句必须要有，不然部分手机没有进度
                            builder.setContentText(getString(R.string.web_download_notify_progress, tmpProgress));
                            if (nm != null) {
                                nm.notify(NOTIFICATION_TAG, NOTIFICATION_ID, builder.build());
                            }
                        }
                        progress = tmpProgress;
                    }
                    // This line is reached only when the read loop ends normally. If read or write
                    // throws, the finally block deletes the partial temp file and the IOException
                    // goes on to the outer catch.
                    completed = true;
                } finally {
                    body.close();
                    is.close();
                    os.close();
                    if (!completed) {
                        tmp.delete();
                    }
                }
                tmp.renameTo(file);

                if (needNotify) {
                    // The ongoing progress notification is removed, and a dismissible finished
                    // notification is posted in the same slot.
                    nm.cancel(NOTIFICATION_TAG, NOTIFICATION_ID);
                    final NotificationCompat.Builder builder_finish = new NotificationCompat.Builder(getApplicationContext())
                            .setSmallIcon(R.drawable.notification_48)
                            .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                            .setOngoing(false)
                            .setAutoCancel(true)
                            .setChannelId(CHANNEL_ID)
                            .setContentTitle(getString(R.string.toast_download_finish))
                            .setContentText(getString(R.string.web_download_notify_finished, outputPath));

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    final String type = getMimeType(file.getAbsolutePath());
                    Uri path = UriUtils.getUriForFile(getApplicationContext(), file);
                    if (type == null) {
                        UriUtils.setDataAndType(intent, "application/*", path, true);
                    } else {
                        UriUtils.setDataAndType(intent, getMimeType(file.getAbsolutePath()), path, true);
                    }
                    // Tapping the finished notification opens the downloaded file with
                    // ACTION_VIEW.
                    PendingIntent pi = PendingIntent.getActivity(
                            getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    builder_finish.setContentIntent(pi);
                    nm.notify(NOTIFICATION_TAG, NOTIFICATION_ID, builder_finish.build());
                }

                // This runs in both modes after any notification work, so silent downloads report
                // completion in the same way.
                notifyDownloadComplete(uri, outputPath);
            } else {
                // For a non-2xx response the body is never read. The response is closed, and the
                // progress notification is simply removed, with no failed notification, unlike the
                // IOException path.
                BikeLogger.logDebug(TAG, "download fail");
                response.close();
                notifyDownloadFailed(uri, outputPath);
                if (needNotify) {
                    nm.cancel(NOTIFICATION_TAG, NOTIFICATION_ID);
                }
            }

        } catch (IOException e) {
            // On an IOException the fail broadcast is sent first. In notify mode the progress
            // notification is then replaced by a failed one that names the file.
            notifyDownloadFailed(uri, outputPath);
            if (needNotify) {
                nm.cancel(NOTIFICATION_TAG, NOTIFICATION_ID);
                nm.notify(NOTIFICATION_TAG, NOTIFICATION_ID, new NotificationCompat.Builder(getApplicationContext())
                        .setSmallIcon(R.drawable.notification_48)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                        .setOngoing(false)
                        .setChannelId(CHANNEL_ID)
                        .setContentTitle(getString(R.string.toast_download_failed))
                        .setContentText(getString(R.string.web_download_notify_failed, file.getName()))
                        .build());
            }
        }
    }

    /**
     * The extension is whatever follows the last dot in the whole path. For example,
     * "/sdcard/docs/b.pdf" gives "pdf", and MimeTypeMap returns null for extensions it does not
     * know.
     */
    private String getMimeType(String path) {
        int dotPosition = path.lastIndexOf(".");
        String extension = null;
        if (dotPosition != -1) {
            extension = path.substring(dotPosition + 1);
        }
        if (extension == null) {
            return null;
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    private void initHttpClient() {
        if (httpClient != null) {
            return;
        }

        // Connect, read and write timeouts are each 30 seconds, so a stalled transfer ends in an
        // IOException and takes the failure path.
        httpClient = new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The client is cleared here, and onCreate builds a new one the next time the service
        // starts.
        httpClient = null;
    }

}
