package im.xingzhe.service;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.orm.SugarContext;
import com.orm.SugarRecord;

import im.xingzhe.model.WorkoutDatabaseHelper;
import im.xingzhe.model.database.Trackpoint;
import im.xingzhe.model.database.Workout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WorkoutRemoteServiceTest {

    /**
     * Rides north at 10 m/s, stands still for 5 s (auto-paused from the 4th slow fix), rides on,
     * then stops: the saved workout holds the moving distance and the stored points.
     */
    @Test
    public void recordsRideFromLocationService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SugarContext.init(app); // a new app per test, but Sugar keeps the last test's closed database
        ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        Intent intent = new Intent(app, WorkoutRemoteService.class).putExtra("workout_id", 0L);
        WorkoutRemoteService service = Robolectric.buildService(WorkoutRemoteService.class, intent)
                .create().startCommand(0, 1).get();
        WorkoutRemoteService2 remote = WorkoutRemoteService2.Stub.asInterface(service.onBind(intent));
        assertTrue(remote.isPaused()); // the session is running

        long t0 = System.currentTimeMillis();
        double lat = 30;
        for (int i = 0; i < 15; i++) {
            boolean moving = i < 5 || i >= 10;
            if (moving) {
                lat += 10 / 111195.0;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(lat);
            fix.setLongitude(120);
            fix.setAltitude(50);
            fix.setAccuracy(5);
            fix.setSpeed(moving ? 10 : 0);
            fix.setTime(t0 + i * 1000L);
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            gps.simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(1100); // one tick of the service's 1 s track timer
            if (i == 9) {
                assertEquals(18, remote.getLastPoint().getWorkStatus()); // auto-paused
            }
        }
        assertEquals(17, remote.getLastPoint().getWorkStatus()); // resumed

        remote.stop();
        assertFalse(remote.isPaused());

        List<Workout> workouts = SugarRecord.listAll(Workout.class);
        assertEquals(1, workouts.size());
        Workout workout = workouts.get(0);
        assertEquals(32, workout.getWorkStatus());
        // 3 + 5 moving intervals of 10 m are counted; the first fix is only the reference
        assertEquals(80, workout.getDistance(), 8);
        List<Trackpoint> points = WorkoutDatabaseHelper.queryTrackPoint(null, "WORKOUT_ID=?",
                new String[]{String.valueOf(workout.getId())}, null, 0, 0);
        // the first 3 accepted fixes are skipped, paused fixes are not stored
        assertEquals(9, points.size());
    }

    /**
     * A ride resumed with normalized power on its dashboard: its stored points make two 30 s
     * windows at 200 W, and the first window ridden after the resume (no power meter, 0 W) is the
     * third, so normalized power reads 200 * (2/3)^(1/4).
     */
    @Test
    public void resumedRideCountsItsStoredNormalizedPowerWindows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SugarContext.init(app);
        ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        long t0 = System.currentTimeMillis() - 600000;
        Workout stored = new Workout();
        stored.setUuid(UUID.randomUUID().toString());
        stored.setSport(3);
        stored.setStartTime(t0);
        stored.setEndTime(t0 + 50000);
        WorkoutDatabaseHelper.save(stored);
        List<Trackpoint> points = new ArrayList<>();
        for (int i = 0; i < 6; i++) { // 0, 10, 20 s and 30, 40, 50 s
            Trackpoint point = new Trackpoint();
            point.setWorkoutId(stored.getId());
            point.setTime(t0 + i * 10000L);
            point.setPower(200);
            points.add(point);
        }
        WorkoutDatabaseHelper.saveTrackPoints(points);

        Intent intent = new Intent(app, WorkoutRemoteService.class).putExtra("workout_id", stored.getId())
                .putExtra("sport_data_types", new int[]{33}); // normalized power
        WorkoutRemoteService service = Robolectric.buildService(WorkoutRemoteService.class, intent)
                .create().startCommand(0, 1).get();
        WorkoutRemoteService2 remote = WorkoutRemoteService2.Stub.asInterface(service.onBind(intent));
        Thread.sleep(1100); // the first tick opens a window with the sample before any fix

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30);
        fix.setLongitude(120);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis() + 31000); // past the end of that window
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        gps.simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(1100);

        assertEquals(200 * Math.pow(2 / 3d, 0.25), remote.getLastPoint().getNormalizedPower(), 0.1);
        remote.stop();
    }
}
