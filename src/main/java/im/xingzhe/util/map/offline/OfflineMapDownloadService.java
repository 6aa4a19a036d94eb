/*
 * Runs offline map downloads in the background. Each start or bind intent that carries an
 * OsmOfflineData extra is handed to OfflineMapManager, and the manager's callbacks are rebroadcast
 * as intents. Start, progress and finish each have their own action, but errors also send the
 * finish action, so receivers cannot tell failure from success by action alone. After a download
 * completes or fails, the service stops itself only if the manager reports it is idle, so one
 * finished download does not end the others.
 */
package im.xingzhe.util.map.offline;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import im.xingzhe.util.BikeLogger;

public class OfflineMapDownloadService extends Service {

    /**
     * Key for the OsmOfflineData in incoming intents and in the progress and finish broadcasts.
     * The start broadcast carries no extra.
     */
    public static final String EXTRA_DATA = "osm_offline_map_data";
    public static final String ACTION_START = "osm_offline_map_start";
    public static final String ACTION_UPDATE = "osm_offline_map_update";
    public static final String ACTION_FINISHED = "osm_offline_map_finished";

    private static final String LOG_TAG = "OfflineMap DL";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding also starts a download, but null is returned, so binders get no interface to
        // call.
        if (intent != null) {
            OsmOfflineData data = intent.getParcelableExtra(EXTRA_DATA);
            if (data != null) {
                startDownload(data);
            }
        }
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            OsmOfflineData data = intent.getParcelableExtra(EXTRA_DATA);
            if (data != null) {
                startDownload(data);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void startDownload(final OsmOfflineData data) {
        OfflineMapManager.getInstance().download(
                data,
                new OfflineMapManager.DownloadListener2() {
            @Override
            public void onStart(int total) {
                BikeLogger.logInfo(LOG_TAG, "onStart: total = " + total);
                sendBroadcast(new Intent(ACTION_START));
            }

            @Override
            public void onProgressUpdate(int total, int size) {
                BikeLogger.logInfo(LOG_TAG, "onProgressUpdate: total = " + total
                        + " size = " + size);
                // The broadcast carries the data object passed to download, not the total and size
                // numbers, which are only logged.
                sendBroadcast(new Intent(ACTION_UPDATE).putExtra(EXTRA_DATA, data));
            }

            /**
             *
             * @param total 总数
             * @param elapsed 耗时
             */
            @Override
            public void onTaskComplete(int total, long elapsed) {
                BikeLogger.logInfo(LOG_TAG, "onTaskComplete: total = " + total
                        + " elapsed = " + elapsed);
                sendBroadcast(new Intent(ACTION_FINISHED).putExtra(EXTRA_DATA, data));
                stopIfDone();
            }

            @Override
            public void onError(int error) {
                BikeLogger.logInfo(LOG_TAG, "onError: error = " + error);
                sendBroadcast(new Intent(ACTION_FINISHED).putExtra(EXTRA_DATA, data));
                stopIfDone();
            }
        });
    }

    /**
     * Called after each completed or failed download; the service keeps running while the manager
     * still has work.
     */
    private void stopIfDone() {
        if (OfflineMapManager.getInstance().isIdle()) {
            stopSelf();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

}
