package im.xingzhe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;
import com.orm.SugarContext;
import im.xingzhe.activity.LaunchActivity;
import im.xingzhe.model.database.User;
import im.xingzhe.mvp.repository.LoginRepository;
import im.xingzhe.mvp.view.activity.AccountNumLoginActivity;
import im.xingzhe.mvp.view.activity.MainTabActivity;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.settings.AppSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Starts the app as the README says: from the launcher screen to the home screen and its tabs,
 * against the backend stand-in, on a fresh install and after a login. Prints each screen's
 * visible text and writes it to target/screens/NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private final ProxySelector proxies = ProxySelector.getDefault();
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = configure();
    }

    @After
    public void tearDown() {
        ProxySelector.setDefault(proxies);
        backend.stop();
    }

    @Test
    public void freshInstall() throws Exception {
        tabs("fresh", launchToMain("fresh"));
    }

    @Test
    public void afterLogin() throws Exception {
        login("rider@example.com", "secret6");
        tabs("login", launchToMain("login"));
    }

    /**
     * The backend stand-in on a free loopback port, set as a configured install holds it. Calls
     * to any other host go to the stand-in too (which answers 404): nothing leaves this machine.
     */
    static BackendServer configure() throws Exception {
        final BackendServer b = BackendServer.start(0);
        ProxySelector.setDefault(toStandIn(b));
        // Sugar keeps an earlier test's (closed) database in a static, which App.onCreate then kept.
        SugarContext.terminate();
        SugarContext.init(App.getInstance());
        AppSettings settings = AppSettings.getInstance();
        settings.putValue("httpDomain", ApiClient2.ENV_CUSTOM);
        settings.putValue("baseUrl", b.baseUrl() + "api/");
        settings.putValue("rsa_public_key", b.publicKeyBase64());
        settings.putValue("rsa_private_key", b.clientKeyBase64());
        // App.onCreate read the settings before they were here; it reads them again as the next start would.
        Method load = App.class.getDeclaredMethod("loadAppMetadata");
        load.setAccessible(true);
        load.invoke(App.getInstance());
        ApiClient2.httpClient = null; // an earlier test's client (in this sandbox) keeps its own server's url
        return b;
    }

    /** Sends calls to any host but 127.0.0.1 to the stand-in, as a plain HTTP proxy. */
    public static ProxySelector toStandIn(final BackendServer b) {
        return new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList("127.0.0.1".equals(uri.getHost()) ? Proxy.NO_PROXY
                        : new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", b.getPort())));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        };
    }

    /** Registers an account and logs in with it through the app's own account code. */
    static void login(String email, String password) throws Exception {
        final CountDownLatch registered = new CountDownLatch(1);
        ApiClient2.registerAccount(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                registered.countDown();
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
                registered.countDown();
            }
        }, 1, email, 0, password);
        registered.await(10, TimeUnit.SECONDS);
        User user = new LoginRepository().loginWithPassword(email, password).toBlocking().first();
        AccountNumLoginActivity.completeLogin(user);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts LaunchActivity with the launcher intent, grants what it asks for as a user would,
     * runs the main looper through the banner countdown and opens the screen it starts.
     */
    static MainTabActivity launchToMain(String name) throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(App.getInstance(), LaunchActivity.class);
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
        if (name != null) {
            print(launch, name + "-launch");
        }
        ShadowActivity shadow = shadowOf(launch);
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        if (asked != null) {
            shadowOf(App.getInstance()).grantPermissions(asked.requestedPermissions);
            launch.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    new int[asked.requestedPermissions.length]);
        }
        Intent next = null;
        for (int i = 0; i < 300 && (next == null || next.getComponent() == null); i++) {
            if (next != null) {
                System.out.println("== started: " + next);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadow.getNextStartedActivity();
            Thread.sleep(50);
        }
        assertNotNull("LaunchActivity started no screen", next);
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
    }

    /** Shows each tab of the home screen as a tap on the bottom bar does, then any screen it started. */
    static void tabs(String name, MainTabActivity main) throws Exception {
        for (int tab = 0; tab < 4; tab++) {
            main.switchTabAndSelect(tab);
            run(1000);
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.main_container);
            print(main, name + "-tab" + tab + "-" + shown.getClass().getSimpleName());
        }
        Intent started;
        while ((started = shadowOf(main).getNextStartedActivity()) != null) {
            System.out.println("== started: " + started);
        }
    }

    /**
     * Runs the main looper for ms of its clock, the clock moving on a millisecond at a time: a
     * pull-to-refresh header reposts its scroll at once until the clock passes its end, so
     * idle() at a standing clock never returns.
     */
    public static void run(long ms) throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < ms; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(1));
            for (int k = 0; k < 100 && !main.isIdle(); k++) {
                main.runOneTask();
            }
            if (i % 20 == 0) {
                Thread.sleep(5);
            }
        }
    }

    private static void print(Activity activity, String png) throws IOException {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("== screen: " + activity.getClass().getName() + " (" + png + ")"
                + "\n   " + String.join(" | ", texts));
        if (root.getWidth() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/screens", png + ".png");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    public static void collect(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
