package im.xingzhe.mvp;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.orm.SugarContext;

import backend.BackendServer;
import im.xingzhe.App;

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
            if (server == null) {
                server = BackendServer.start(0);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        try {
            // Each test starts a new app, but Sugar keeps the previous test's (closed) database.
            Field sugar = SugarContext.class.getDeclaredField("instance");
            sugar.setAccessible(true);
            sugar.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("httpDomain", 4)
                .putString("baseUrl", server.baseUrl() + "api/").commit();
        super.onCreate();
    }

    /** Runs the main looper until the condition holds (background work posts back to it). */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
