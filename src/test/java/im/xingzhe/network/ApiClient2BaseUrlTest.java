package im.xingzhe.network;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Switch;

import backend.BackendServer;
import com.orm.SugarContext;
import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.more.NewMoreActivity;
import im.xingzhe.settings.AppSettings;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ApiClient2BaseUrlTest {

    /** The next start reads the settings again: a new store, the server choice and the base URLs. */
    private static void restart() throws Exception {
        AppSettings.init();
        Method load = App.class.getDeclaredMethod("loadAppMetadata");
        load.setAccessible(true);
        load.invoke(App.getInstance());
        ApiClient2.init("test");
    }

    /** The servers build the URL from their host (and the backup's port); the custom server (4)
     *  with a base URL, as the engineering screen stores them, is where calls go. */
    @Test
    public void callsGoToTheConfiguredServer() throws Exception {
        SugarContext.init(RuntimeEnvironment.getApplication()); // a new app per test, but Sugar keeps the last test's closed database
        AppSettings.init();
        AppSettings.getInstance().putValue("httpDomain", 2);
        AppSettings.getInstance().putValue("httpDomain_port", 8080);
        restart();
        assertEquals("http://backup8080.ridehub.example/api/", ApiClient2.apiBaseUrl);
        AppSettings.getInstance().putValue("httpDomain", 1);
        restart();
        assertEquals("http://www.ridehub.example/api/", ApiClient.apiUrl);

        BackendServer server = BackendServer.start(0);
        try {
            AppSettings.getInstance().putValue("httpDomain", 4);
            AppSettings.getInstance().putValue("baseUrl", server.baseUrl() + "api/");
            restart();
            assertEquals(server.baseUrl() + "api/", ApiClient.apiUrl);
            final String[] sent = new String[2];
            final CountDownLatch done = new CountDownLatch(1);
            ApiClient2.getChannels(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    done.countDown();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    sent[0] = call.request().url().toString();
                    sent[1] = response.code() + response.body().string();
                    done.countDown();
                }
            });
            done.await(10, TimeUnit.SECONDS);
            assertEquals(server.baseUrl() + "api/v4/get_channels", sent[0]);
            assertTrue(sent[1], sent[1].startsWith("200"));
        } finally {
            server.stop();
        }
    }

    /** Auto upload is on until the user turns it off on the more screen; the choice holds after a restart. */
    @Test
    public void autoUploadSettingDefaultsOnAndKeepsTheChoice() throws Exception {
        SugarContext.init(RuntimeEnvironment.getApplication()); // the screen's push switches ask the database who is logged in
        AppSettings.init();
        NewMoreActivity screen = Robolectric.buildActivity(NewMoreActivity.class, new Intent()).setup().get();
        Switch autoUpload = screen.findViewById(R.id.autoUpload);
        assertTrue(autoUpload.isChecked());
        autoUpload.setChecked(false);

        restart();
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getInt(AppSettings.AUTO_UPLOAD_MODE_KEY, 0));
        screen = Robolectric.buildActivity(NewMoreActivity.class, new Intent()).setup().get();
        assertFalse(((Switch) screen.findViewById(R.id.autoUpload)).isChecked());
    }
}
