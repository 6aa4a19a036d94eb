package im.xingzhe.mvp;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.orm.SugarContext;

import backend.BackendServer;
import im.xingzhe.App;
import im.xingzhe.lib.devices.manager.DeviceManager2;
import im.xingzhe.model.database.Lushu;
import im.xingzhe.model.database.LushuPoint;
import im.xingzhe.model.database.Segment;
import im.xingzhe.model.database.TrackPointOther;
import im.xingzhe.model.database.Trackpoint;
import im.xingzhe.model.database.Waypoint;
import im.xingzhe.model.database.Workout;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.settings.RemoteSharedPrefs;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app, pointed at the backend stand-in the way a run is: the custom server (4) and its base
 * URL, set before the app reads them at start.
 */
public class BackendApp extends App {

    public static BackendServer server;

    @Override
    public void onCreate() {
        try {
            // A server of its own for each test, so no earlier test's data shows in it.
            if (server != null) {
                server.stop();
            }
            server = BackendServer.start(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Each test starts a new app, but statics keep what an earlier test's app set up: Sugar's
        // (closed) database and the records' handles on it, the settings over its preferences
        // (with the user id of its login), a device manager built in part, and the http client
        // with the urls of its server.
        if (getInstance() != null) {
            clear(SugarContext.class, "instance");
            for (Class<?> record : new Class<?>[]{Workout.class, Trackpoint.class, TrackPointOther.class,
                    Segment.class, Lushu.class, LushuPoint.class, Waypoint.class}) {
                clear(record, "db");
            }
            clear(AppSettings.class, "INSTANCE");
            clear(RemoteSharedPrefs.class, "instance");
            clear(DeviceManager2.class, "instance");
            ApiClient2.httpClient = null;
        }
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("httpDomain", 4)
                .putString("baseUrl", server.baseUrl() + "api/").commit();
        super.onCreate();
    }

    private static void clear(Class<?> holder, String name) {
        try {
            Field field = holder.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds (background work posts back to it). */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
