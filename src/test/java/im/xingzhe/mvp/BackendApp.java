package im.xingzhe.mvp;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.orm.SugarContext;

import backend.BackendServer;
import butterknife.internal.DebouncingOnClickListener;
import im.xingzhe.App;
import im.xingzhe.calc.display.RemoteServiceManager;
import im.xingzhe.model.database.User;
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
import im.xingzhe.settings.BaseSharedPreference;
import im.xingzhe.settings.RemoteSharedPrefs;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.security.KeyStore;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.robolectric.shadows.ShadowSystemClock;

import static org.junit.Assert.assertTrue;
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
        // (with the user id of its login), a device manager built in part, the workout service
        // manager with its binding to the old app's service, the http client with the urls of
        // its server, and Butter Knife's click debounce, off until a runnable posted by the last
        // click runs (an earlier test that ended before its looper ran it left every click ignored).
        if (getInstance() != null) {
            clear(SugarContext.class, "instance");
            for (Class<?> record : new Class<?>[]{Workout.class, Trackpoint.class, TrackPointOther.class,
                    Segment.class, Lushu.class, LushuPoint.class, Waypoint.class}) {
                clear(record, "db");
            }
            clear(AppSettings.class, "INSTANCE");
            clear(RemoteSharedPrefs.class, "instance");
            clear(DeviceManager2.class, "instance");
            clear(RemoteServiceManager.class, "instance");
            ApiClient2.httpClient = null;
            set(DebouncingOnClickListener.class, "enabled", true);
        }
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("httpDomain", 4)
                .putString("baseUrl", server.baseUrl() + "api/").putString("rsa_private_key", server.clientKeyBase64()).commit();
        super.onCreate();
    }

    private static void clear(Class<?> holder, String name) {
        set(holder, name, null);
    }

    private static void set(Class<?> holder, String name, Object value) {
        try {
            Field field = holder.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Registers by e-mail as the account screen does and answers the HTTP status code (0 when unreachable). */
    public static int register(String email, String password) throws Exception {
        ApiClient2.init("test");
        ((BaseSharedPreference) AppSettings.getInstance()).putValue("rsa_public_key", server.publicKeyBase64());
        final int[] code = {0};
        final CountDownLatch done = new CountDownLatch(1);
        ApiClient2.registerAccount(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                done.countDown();
            }

            @Override
            public void onResponse(Call call, Response response) {
                code[0] = response.code();
                response.close();
                done.countDown();
            }
        }, 1, email, 0, password);
        assertTrue(done.await(60, TimeUnit.SECONDS));
        return code[0];
    }

    /** Registers a new account through the app's own call (which keeps the session) and signs it in. */
    public static User signUp(String name) throws Exception {
        final JSONObject[] data = new JSONObject[1];
        final CountDownLatch latch = new CountDownLatch(1);
        ApiClient2.registerAccount(name, name + System.nanoTime() + "@example.org", "secret", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                latch.countDown();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                data[0] = JSONObject.parseObject(response.body().string()).getJSONObject("data");
                latch.countDown();
            }
        });
        assertTrue(latch.await(60, TimeUnit.SECONDS));
        User user = new User(new org.json.JSONObject(data[0].toJSONString()));
        App.getInstance().setCurrentUser(user);
        AppSettings.getInstance().setUserId(user.getUid());
        App.getInstance().onUserLogin();
        return user;
    }

    /** Runs the main looper until the condition holds (background work posts back to it). */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** As await, and fails when the condition still does not hold. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        await(done);
        assertTrue(done.call());
    }

    /** The app's client as on a phone with the stand-in's CA installed, its other hosts reached through the stand-in. */
    public static void trustStandIn() throws Exception {
        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
        ks.load(null, null);
        ks.setCertificateEntry("stand-in", BackendApp.server.caCertificate());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        X509TrustManager tm = (X509TrustManager) tmf.getTrustManagers()[0];
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, new TrustManager[]{tm}, null);
        final Proxy tunnel = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", BackendApp.server.tunnelPort()));
        ApiClient2.httpClient = ApiClient2.httpClient.newBuilder().sslSocketFactory(tls.getSocketFactory(), tm).proxySelector(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList("127.0.0.1".equals(uri.getHost()) ? Proxy.NO_PROXY : tunnel);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        }).build();
    }

    /**
     * Starts a daemon thread that moves the clock on as real time passes, every millisecond, until it is
     * interrupted: a pull-to-refresh header reposts its scroll at once until the clock passes its end.
     * It moves by the time that has passed, not by a step a turn, so that a loaded machine, on which
     * a turn takes longer, does not slow the app's timeouts down against the tests' waits.
     */
    public static Thread tickingClock() {
        Thread clock = new Thread(() -> {
            long start = System.nanoTime();
            long moved = 0;
            while (!Thread.currentThread().isInterrupted()) {
                long due = (System.nanoTime() - start) / 1_000_000 - moved;
                ShadowSystemClock.advanceBy(Duration.ofMillis(due));
                moved += due;
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        clock.setDaemon(true);
        clock.start();
        return clock;
    }
}
