/*
 * Robolectric tests that drive the ride broadcasts end to end on BackendApp. In the first, a
 * connectivity broadcast flips the app's network state to Wi-Fi, queues a SyncTaskService start,
 * and running that start uploads a stored finished ride. In the second, workout action broadcasts
 * start and stop WorkoutRemoteService while a dashboard presenter is resumed. The third checks
 * from the package manager that both WeChat entry activities are exported. Each broadcast test
 * first empties the queue of service starts from the app's launch, so only starts caused by the
 * broadcast remain for nextStarted to search.
 */
package im.xingzhe.receiver;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import im.xingzhe.App;
import im.xingzhe.model.database.Trackpoint;
import im.xingzhe.model.database.User;
import im.xingzhe.model.database.Workout;
import im.xingzhe.model.sport.WatchFacesCache;
import im.xingzhe.mvp.BackendApp;
import im.xingzhe.mvp.presetner.DashboardPresenter;
import im.xingzhe.service.SyncTaskService;
import im.xingzhe.service.WorkoutRemoteService;
import im.xingzhe.util.Enums;
import im.xingzhe.wxapi.WXEntryActivity;
import im.xingzhe.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class RideReceiversJobsTest {

    /**
     * Consumes the started-service queue until it finds an intent for the given class, or returns
     * null when the queue runs out. Entries before the match are discarded and later ones stay:
     * with the queue [A, Sync, B], asking for Sync returns Sync, drops A and leaves B.
     */
    private static Intent nextStarted(Application app, Class<?> service) {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null
                && !service.getName().equals(started.getComponent().getClassName())) {
            // other services
        }
        return started;
    }

    /** When the network returns, the connectivity broadcast starts the upload of a finished ride. */
    @Test
    public void connectivityBroadcastUploadsFinishedRide() throws Exception {
        Application app = App.getInstance();
        User user = BackendApp.signUp("netrider");
        // The ride starts 600 s ago and ends 400 s later, so it finished 200 s before the test,
        // with 400 s and 4000 m recorded.
        long start = System.currentTimeMillis() - 600_000;
        final Workout workout = new Workout();
        workout.setUuid("net-ride");
        workout.setSport(3);
        workout.setStartTime(start);
        workout.setEndTime(start + 400_000);
        workout.setDuration(400);
        workout.setDistance(4000);
        // Status 32 is also what the recording test finds on a workout after stop.
        workout.setWorkStatus(32);
        workout.setUserId(user.getUid());
        workout.save();
        // Three points 100 s apart, each 0.009 degrees of latitude further north.
        for (int i = 0; i < 3; i++) {
            Trackpoint p = new Trackpoint();
            p.setWorkoutId(workout.getId());
            p.setLatitude(30 + i * 0.009);
            p.setLongitude(120);
            p.setTime(start + i * 100_000L);
            p.save();
        }
        // Starting from disable means the Wi-Fi value asserted after the broadcast can only come
        // from the receiver.
        App.networkState = Enums.NetworkState.disable;
        shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        // Drains the starts queued at launch, so the sync start found later comes from the
        // broadcast.
        while (shadowOf(app).getNextStartedService() != null) {
            // what the app's start queued
        }

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast is delivered on the main looper, so it must idle before the receiver has
        // run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Enums.NetworkState.wifi, App.networkState);
        Intent sync = nextStarted(app, SyncTaskService.class);
        assertNotNull(sync);
        // Runs the captured sync intent through the intent service directly, since Robolectric
        // does not run started services by itself.
        Robolectric.buildIntentService(SyncTaskService.class, sync).create().handleIntent();
        // The upload can finish off the test thread, so this polls until the stored ride has a
        // server id.
        BackendApp.waitFor(() -> Workout.getById(workout.getId()).getServerId() > 0);
    }

    /** A start broadcast starts the ride's recording service, a stop broadcast stops it. */
    @Test
    public void startAndStopBroadcastsStartAndStopRide() throws Exception {
        // the sport screen's presenter is resumed, as while the sport screen is open
        DashboardPresenter presenter = new DashboardPresenter(null, WatchFacesCache.getSportContext());
        presenter.resume();
        Application app = App.getInstance();
        while (shadowOf(app).getNextStartedService() != null) {
            // what the app's start queued
        }

        app.sendBroadcast(new Intent("im.xingzhe.action.WORKOUT_ACTION").putExtra("workout_action", "start"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        do { // the recording start, among the keep-alive starts of the same service
            started = nextStarted(app, WorkoutRemoteService.class);
        } while (started != null && !started.hasExtra("workout_id"));
        assertNotNull(started);
        // The default of -1 makes a missing extra fail, not pass as 0.
        assertEquals(0L, started.getLongExtra("workout_id", -1));

        app.sendBroadcast(new Intent("im.xingzhe.action.WORKOUT_ACTION").putExtra("workout_action", "stop"));
        // A one-element array lets the lambda keep a result, and the OR keeps it true, because
        // each poll consumes one stopped-service entry.
        boolean[] stopped = new boolean[1];
        BackendApp.waitFor(() -> {
            Intent next = shadowOf(app).getNextStoppedService();
            stopped[0] |= next != null && WorkoutRemoteService.class.getName().equals(next.getComponent().getClassName());
            return stopped[0];
        });
        // Stops the presenter resumed at the start of this test.
        presenter.stop();
    }

    /** The WeChat SDK calls the entry screens back from its own app: they are exported. */
    @Test
    public void weChatEntryScreensAreExported() throws Exception {
        PackageManager pm = App.getInstance().getPackageManager();
        // The exported flag is read from the manifest as the package manager parsed it.
        assertTrue(pm.getActivityInfo(new ComponentName(App.getInstance(), WXEntryActivity.class), 0).exported);
        assertTrue(pm.getActivityInfo(new ComponentName(App.getInstance(), WXPayEntryActivity.class), 0).exported);
    }
}
