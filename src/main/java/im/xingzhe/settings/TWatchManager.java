/*
 * Prepares ride data for a companion watch and tracks whether the watch is connected.
 * sendDisplayPoint packs a DisplayPoint's summary figures and a state code into a JSON object and
 * hands its text to sendJson. A broadcast receiver flips the connected flag on connect and
 * disconnect actions. The singleton is built at class load, and init stores the context that the
 * receiver helpers need.
 */
package im.xingzhe.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import im.xingzhe.App;
import im.xingzhe.calc.data.DisplayPoint;

import org.json.JSONException;
import org.json.JSONObject;

public class TWatchManager {

    /**
     * Also used as the log tag.
     */
    public static final String PLATFORM = "twatch";

    public static final String ACTION_START = "start";
    public static final String ACTION_STOP = "stop";

    public static final String MODE_WALKING = "walking";
    public static final String MODE_RUNNING = "running";
    public static final String MODE_CYCLING = "cycling";

    private static final String PACKAGE_NAME = "im.xingzhe.twatch";

    /**
     * Created eagerly at class load, so getInstance never returns null and needs no locking.
     */
    private static TWatchManager instance = new TWatchManager();

    private Context context = null;
    /**
     * Starts true and changes only when the receiver gets one of its connection actions.
     */
    private boolean connected = true;
    private int state = 0;

    /**
     * A connect or a passive disconnect shows a toast; an active disconnect only clears the flag.
     */
    private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("Action.Tws.device_connected".equals(action)) {
                Log.d(PLATFORM, "onReceive action : Action.Tws.device_connected");
                App.getInstance().showToast("腾讯手表已连接");
                connected = true;
            }

            if ("Action.Tws.device_active_disconnected".equals(action)) {
                Log.d(PLATFORM, "onReceive action : Action.Tws.device_active_disconnected");
                connected = false;
            }

            if ("Action.Tws.device_passive_disconnected".equals(action)) {
                Log.d(PLATFORM, "onReceive action : Action.Tws.device_passive_disconnected");
                App.getInstance().showToast("腾讯手表已断开");
                connected = false;
            }
        }
    };

    public static TWatchManager getInstance() {
        return instance;
    }

    private TWatchManager() {}

    /**
     * With a null point only the state key is written. Otherwise each getter supplies 0 for a
     * missing value, and elevation gain is truncated to an int, so 12.9 becomes 12. A
     * JSONException is printed and nothing is passed on.
     */
    public void sendDisplayPoint(DisplayPoint point, int state) {

        JSONObject json = new JSONObject();

        try {
            if (null != point) {
                json.put("distance", point.getDistanceOr(0.0));
                json.put("speed", point.getSpeedOr(0.0));
                json.put("duration", point.getDurationOr(0L));
                json.put("maxSpeed", point.getMaxSpeedOr(0.0));
                json.put("elevationGain", (int)point.getElevationGainOr(0.0f));
                json.put("avgCadence", point.getAvgCadenceOr(0));
                json.put("maxCadence", point.getMaxCadenceOr(0));
                json.put("avgHeartRate", point.getAvgHeartrateOr(0));
                json.put("maxHeartRate", point.getMaxHeartrateOr(0));
                json.put("type", point.getSport());
            }

            json.put("state", state);

            sendJson(json.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendJson(String json) {
        return;
    }


    public void init(Context context) {
        // Stored first because both receiver helpers return early while the context is null.
        this.context = context;

        unregisterReceiver();
        registerReceiver();

        Log.d(TWatchManager.PLATFORM, "init TWatchManager success ");
    }

    public void resume() {
        suspend();
    }

    private void registerReceiver() {
        if (this.context == null) {
            return;
        }
    }

    private void unregisterReceiver() {
        if (this.context == null) {
            return;
        }
    }

    /**
     * Reflects the last connection broadcast received, and is true before any has arrived.
     */
    public boolean isConnected() {
        return connected;
    }

    private void suspend() {
        return;
    }
}
