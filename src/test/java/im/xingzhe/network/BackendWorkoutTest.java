/*
 * Runs the app's network code against the backend held in BackendApp.server. One test registers
 * and logs in, uploads a finished ride through SyncTaskService, clears local rows, and checks that
 * the history screen lists the ride from the server and saves it again. Another checks that a
 * duplicate registration and bad logins are refused. The last sends a device ride's FIT file
 * through the upload task and checks that a request signed with a freshly generated key gets 403.
 */
package im.xingzhe.network;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.orm.SugarRecord;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.workout.HistoryListActivity;
import im.xingzhe.adapter.WorkoutHistoryAdapter;
import im.xingzhe.devices.sync.SyncTaskLauncher;
import im.xingzhe.lib.devices.core.sync.SprintHistoryJobsTest;
import im.xingzhe.model.database.Segment;
import im.xingzhe.model.database.Trackpoint;
import im.xingzhe.model.database.User;
import im.xingzhe.model.database.Workout;
import im.xingzhe.mvp.BackendApp;
import im.xingzhe.mvp.repository.LoginRepository;
import im.xingzhe.mvp.repository.WorkoutPresenter;
import im.xingzhe.mvp.view.activity.AccountNumLoginActivity;
import im.xingzhe.service.SyncTaskService;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.settings.BaseSharedPreference;
import im.xingzhe.util.Enums;

import java.io.File;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class BackendWorkoutTest {

    /**
     * Each test instance builds its own address from System.nanoTime(), so registrations in
     * different tests do not collide.
     */
    private final String email = "rider" + System.nanoTime() + "@example.com";

    /**
     * A rider registers and logs in, a finished ride is uploaded by the sync service as the app
     * starts it after a ride, and on a device without it the history lists it from the server
     * with its track points, and keeps it.
     */
    @Test
    public void uploadedWorkoutIsListedAgain() throws Exception {
        assertEquals(200, BackendApp.register(email, "secret6"));
        User user = new LoginRepository().loginWithPassword(email, "secret6").toBlocking().first();
        AccountNumLoginActivity.completeLogin(user);

        // The start is ten minutes back; the 400_000 ms end offset agrees with the 400 s duration.
        long start = System.currentTimeMillis() - 600_000;
        final Workout workout = new Workout();
        workout.setUuid("ride-" + email);
        workout.setTitle("Morning ride");
        workout.setSport(3);
        workout.setStartTime(start);
        workout.setEndTime(start + 400_000);
        workout.setDuration(400);
        workout.setDistance(4000);
        workout.setWorkStatus(32);
        workout.setUserId(user.getUid());
        workout.save();
        for (int i = 0; i < 5; i++) {
            Trackpoint p = new Trackpoint();
            p.setWorkoutId(workout.getId());
            // 0.009° of latitude is about 1 km, so five points four gaps apart span about 4000 m.
            // At 100 s apart they span 400 s, which matches the workout's fields.
            p.setLatitude(30 + i * 0.009);
            p.setLongitude(120);
            p.setSpeed(10);
            p.setTime(start + i * 100_000L);
            p.save();
        }

        // handleIntent runs the service's work on the test thread; the upload status is still
        // polled below.
        Robolectric.buildIntentService(SyncTaskService.class, new Intent(App.getInstance(), SyncTaskService.class)
                .putExtra("sync_task_id", 1).putExtra("workout_id", workout.getId())
                .putExtra("sync_only_wifi", false)).create().handleIntent();
        BackendApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polling stops once the row reads Uploaded; the server id is then expected to be
                // set.
                return Workout.getById(workout.getId()).getUploadStatus() == Enums.UploadStatus.Uploaded;
            }
        });
        assertTrue(Workout.getById(workout.getId()).getServerId() > 0);

        // Clearing workouts, track points and segments leaves the device without the ride, so the
        // history must fetch it from the server.
        SugarRecord.deleteAll(Workout.class);
        SugarRecord.deleteAll(Trackpoint.class);
        SugarRecord.deleteAll(Segment.class);
        HistoryListActivity activity = Robolectric.buildActivity(HistoryListActivity.class, new Intent()).setup().get();
        final WorkoutHistoryAdapter adapter = (WorkoutHistoryAdapter)
                ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter();
        BackendApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.getSectionCount() > 0;
            }
        });
        assertEquals(1, adapter.getSections().size());
        Workout listed = adapter.getSections().get(0).workouts.get(0);
        assertEquals("ride-" + email, listed.getUuid());
        assertEquals("Morning ride", listed.getTitle());
        assertEquals(4000, listed.getDistance(), 0.5);
        // The five points come back through WorkoutPresenter, not from the cleared local tables.
        assertEquals(5, new WorkoutPresenter().loadTrackpoints(listed).toBlocking().first().size());
        // The listed workout is written back to the database after the list shows it, so the test
        // waits for a row.
        BackendApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SugarRecord.count(Workout.class) > 0;
            }
        });
        assertEquals(1, SugarRecord.count(Workout.class)); // the listed workout is kept on the device
    }

    /** A second registration of an account, a wrong password and an unknown account are refused. */
    @Test
    public void refusesDuplicateAccountAndWrongLogin() throws Exception {
        assertEquals(200, BackendApp.register(email, "secret6"));
        // Registering the same address again returns 409.
        assertEquals(409, BackendApp.register(email, "other66"));
        // One pair has the right account with a wrong password; the other has an unknown account
        // with a valid password.
        for (String[] login : new String[][]{{email, "wrong66"}, {"nobody@example.com", "secret6"}}) {
            try {
                new LoginRepository().loginWithPassword(login[0], login[1]).toBlocking().first();
                fail("logged in with " + login[0] + "/" + login[1]);
            } catch (RuntimeException e) {
                // The blocking call is expected to throw a RuntimeException whose cause is
                // NetSubscribe.ApiException; any other cause fails with its text.
                assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof NetSubscribe.ApiException);
            }
        }
    }

    /**
     * A device ride's FIT file is sent by the sync service's upload task as the recorder starts it, signed with the
     * install's client key: the stand-in checks the sign and holds the ride. Signed with another key it is refused.
     */
    @Test
    public void deviceRideFitIsUploadedSigned() throws Exception {
        BackendApp.signUp("fitrider");
        // A fixed start time in epoch milliseconds, so the written FIT file has a known start.
        long start = 1_714_636_800_000L;
        File fit = new File(App.getInstance().getFilesDir(), "ride.fit");
        // The 400f here matches the distance the server is later expected to hold for the ride.
        SprintHistoryJobsTest.writeRide(fit, start, 5, 400f);
        final Workout workout = new Workout();
        workout.setUuid("device-ride");
        workout.setTitle("Hill loop");
        workout.setSport(3);
        workout.setStartTime(start);
        workout.setFitPath(fit.getAbsolutePath());
        workout.setEquipmentInfo("{\"manufacturer\":\"Acme\",\"model\":\"C1\",\"sn\":\"0042\"}");
        workout.setUploadStatus(Enums.UploadStatus.NotUpload);
        workout.save();

        SyncTaskLauncher.startUploadService(App.getInstance(), workout.getId());
        Intent upload;
        // Other services started along the way are skipped until the intent with sync_task_id 5
        // appears.
        do {
            upload = shadowOf(App.getInstance()).getNextStartedService();
        } while (upload.getIntExtra("sync_task_id", 0) != 5);
        Robolectric.buildIntentService(SyncTaskService.class, upload).create().handleIntent();
        BackendApp.waitFor(() -> Workout.getById(workout.getId()).getServerId() > 0);
        // The server's record, looked up by the id the app stored, must hold a distance of 400.
        assertEquals(400, BackendApp.server.store().workouts.get(Workout.getById(workout.getId()).getServerId())
                .getDoubleValue("distance"), 0.5);

        // A new 2048-bit RSA private key replaces "rsa_private_key", so the next upload is signed
        // with a key the server does not know.
        KeyPairGenerator keys = KeyPairGenerator.getInstance("RSA");
        keys.initialize(2048);
        ((BaseSharedPreference) AppSettings.getInstance()).putValue("rsa_private_key",
                Base64.getEncoder().encodeToString(keys.generateKeyPair().getPrivate().getEncoded()));
        // try-with-resources closes the response body after the status code is read.
        try (okhttp3.Response refused = ApiClient2.uploadWorkoutFit(workout).execute()) {
            assertEquals(403, refused.code());
        }
        // The refused upload adds nothing, so the server still holds only the first ride.
        assertEquals(1, BackendApp.server.store().workouts.all().size());
    }
}
