package im.xingzhe.mvp.presetner;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.orm.SugarRecord;

import im.xingzhe.activity.LaunchActivity;
import im.xingzhe.model.database.LaunchBanner;
import im.xingzhe.mvp.BackendApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class LaunchPresenterTest {

    private static LaunchActivity launch() throws Exception {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Background work posts back to the main looper; the clock runs on through the banner countdown.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return activity;
    }

    /**
     * The splash screen takes a stored banner whose image is on disk: a quota used up on an
     * earlier day starts again, the showing is counted, and a used-up quota on the same day is
     * skipped; either way the app goes on to the main screen.
     */
    @Test
    public void countsBannerShowingsPerDay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        LaunchBanner banner = new LaunchBanner();
        banner.setServerId(7);
        banner.setImageUrl("http://banner.example/7.png");
        banner.setType(1);
        banner.setShowCount(1);
        banner.setLaunchCount(1);
        long twoDaysAgo = System.currentTimeMillis() - 2 * 24 * 3600 * 1000L;
        banner.setShowTime(twoDaysAgo);
        banner.setEndTime(Long.MAX_VALUE / 2);
        banner.save();
        File image = banner.getBannerImageFile();
        image.getParentFile().mkdirs();
        new FileOutputStream(image).close();

        LaunchActivity first = launch();
        LaunchBanner shown = SugarRecord.findById(LaunchBanner.class, banner.getId());
        assertEquals(1, shown.getLaunchCount());
        assertNotEquals(twoDaysAgo, shown.getShowTime());
        assertEquals("im.xingzhe.mvp.view.activity.MainTabActivity",
                shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        LaunchActivity second = launch();
        assertEquals(shown.getShowTime(), SugarRecord.findById(LaunchBanner.class, banner.getId()).getShowTime());
        assertEquals("im.xingzhe.mvp.view.activity.MainTabActivity",
                shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }
}
