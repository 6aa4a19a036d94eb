/*
 * Checks a GPX round trip inside Robolectric. A workout with five trackpoints is saved, and the
 * export screen is started for its id and polled until it finishes. The one file it leaves under
 * external storage is then fed to the GPX import. The id that the import returns selects the
 * stored route points, which must match the saved ones in count, order, latitude and longitude.
 */
package im.xingzhe.gpx;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.orm.SugarContext;

import im.xingzhe.activity.GpxExportActivity;
import im.xingzhe.model.WorkoutDatabaseHelper;
import im.xingzhe.model.database.LushuPoint;
import im.xingzhe.model.database.Trackpoint;
import im.xingzhe.model.database.Workout;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GpxRoundTripTest {

    /** The export screen writes a stored workout's track to a GPX file; the route import reads
     *  back the same points. */
    @Test
    public void exportedWorkoutImportsWithSamePoints() throws Exception {
        // A new app per test, but Sugar and the route points keep the last test's closed database.
        SugarContext.init(RuntimeEnvironment.getApplication());
        // Field.set with a null target writes the static field, clearing the handle kept from an
        // earlier test.
        Field db = LushuPoint.class.getDeclaredField("db");
        db.setAccessible(true);
        db.set(null, null);
        Workout workout = new Workout();
        workout.setUuid("gpx-ride");
        workout.setStartTime(1700000000000L);
        workout.save();
        List<Trackpoint> points = new ArrayList<>();
        // Five points one second apart; for example the last (i = 4) sits at 30.254, 120.148 with
        // altitude 14.
        for (int i = 0; i < 5; i++) {
            Trackpoint p = new Trackpoint();
            p.setWorkoutId(workout.getId());
            p.setLatitude(30.25 + i * 0.001);
            p.setLongitude(120.15 - i * 0.0005);
            p.setAltitude(10 + i);
            p.setTime(1700000000000L + i * 1000);
            points.add(p);
        }
        WorkoutDatabaseHelper.saveTrackPoints(points);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        final Activity screen = Robolectric.buildActivity(GpxExportActivity.class,
                new Intent().putExtra("workoutId", workout.getId())).setup().get();
        // Waits at most about 2 s (200 rounds of 10 ms), idling the main looper each round so that
        // work posted back to it runs; the assertion below fails if the screen never finished.
        for (int i = 0; i < 200 && !screen.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(screen.isFinishing());
        File[] files = new File(Environment.getExternalStorageDirectory(), "xingzhe/lushu").listFiles();
        // Exactly one file is expected, so any other file left in that directory fails the test.
        assertEquals(1, files.length);

        List<LushuPoint> read = LushuPoint.getByLushuId(GpxParser.importGpx(files[0]));
        assertEquals(points.size(), read.size());
        for (int i = 0; i < points.size(); i++) {
            // The 1e-9 tolerance allows only for floating-point rounding through the GPX text.
            assertEquals(points.get(i).getLatitude(), read.get(i).getLatitude(), 1e-9);
            assertEquals(points.get(i).getLongitude(), read.get(i).getLongitude(), 1e-9);
        }
    }
}
