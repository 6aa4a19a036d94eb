/*
 * Runs the FIT import path end to end: a small cycling file written with the FIT SDK into the
 * app's import folder is opened from the history screen's menu, tapped in FitListActivity and
 * stored as one workout. The file's four records and its session fix what the stored workout must
 * show, and the test polls until a workout with distance appears before checking it.
 */
package im.xingzhe.fileimport;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import com.garmin.fit.DateTime;
import com.garmin.fit.FileEncoder;
import com.garmin.fit.FileIdMesg;
import com.garmin.fit.RecordMesg;
import com.garmin.fit.SessionMesg;
import com.garmin.fit.Sport;
import com.orm.SugarContext;

import im.xingzhe.R;
import im.xingzhe.StartApp;
import im.xingzhe.activity.workout.HistoryListActivity;
import im.xingzhe.model.database.Trackpoint;
import im.xingzhe.model.database.Workout;
import im.xingzhe.mvp.BackendApp;
import im.xingzhe.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric test run with BackendApp as the application.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class FitImportJobsTest {

    /** A FIT ride in the import folder, tapped in the list that the history's menu opens, is stored with its distance, time and points. */
    @Test
    public void importsFitFileAsWorkout() throws Exception {
        // Reinitialised per test so Sugar's records go to this test's application database.
        SugarContext.init(RuntimeEnvironment.getApplication());
        long start = 1_700_000_000_000L;
        // Written under the import/fit/ folder of the external directory path, where the list
        // screen finds files to import.
        File file = new File(FileUtils.buildExternalDirectoryPath("import/fit/"), "ride.fit");
        FileEncoder encoder = new FileEncoder(file);
        FileIdMesg fileId = new FileIdMesg();
        fileId.setType(com.garmin.fit.File.ACTIVITY);
        fileId.setTimeCreated(new DateTime(new Date(start)));
        encoder.write(fileId);
        // Four records 10 s apart, each 0.001 degrees of latitude (about 111 m) north of the last,
        // with cumulative distance i * 111 m: 0, 111, 222 and 333 m.
        for (int i = 0; i < 4; i++) {
            RecordMesg record = new RecordMesg();
            record.setTimestamp(new DateTime(new Date(start + i * 10_000L)));
            // Degrees to FIT semicircles, degrees * 2^31 / 180: 30 degrees is 30 * 2147483648 /
            // 180, rounded to 357913941.
            record.setPositionLat((int) Math.round((30 + i * 0.001) * Math.pow(2, 31) / 180));
            record.setPositionLong((int) Math.round(120 * Math.pow(2, 31) / 180));
            record.setSpeed(11f);
            record.setDistance(i * 111f);
            encoder.write(record);
        }
        SessionMesg session = new SessionMesg();
        session.setStartTime(new DateTime(new Date(start)));
        session.setSport(Sport.CYCLING);
        // 30 s matches the last record at start + 30 000 ms, and 333 m the last record's distance.
        session.setTotalMovingTime(30f);
        session.setTotalElapsedTime(30f);
        session.setTotalDistance(333f);
        encoder.write(session);
        encoder.close();

        HistoryListActivity history = Robolectric.buildActivity(HistoryListActivity.class, new Intent()).setup().get();
        // performIdentifierAction returns true only if the fit_import item exists and was handled;
        // that click is what starts the list screen.
        assertTrue(((Toolbar) history.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.fit_import, 0));
        Intent open = shadowOf(history).getNextStartedActivity();
        assertEquals(FitListActivity.class.getName(), open.getComponent().getClassName());
        FitListActivity activity = Robolectric.buildActivity(FitListActivity.class, open).setup().get();
        // Lets the list screen load its files before row 0 is read.
        StartApp.run(200);
        ListView list = activity.findViewById(R.id.listView);
        // Row 0 is the only file; its image view's click starts the import.
        list.getAdapter().getView(0, null, list).findViewById(R.id.imageView).performClick();
        // Polls with StartApp.run(50) at most 100 times until a workout with distance exists; the
        // assertions below fail if none appears.
        for (int i = 0; i < 100 && Workout.count(Workout.class, "distance > 0", null) == 0; i++) {
            StartApp.run(50);
        }

        List<Workout> workouts = Workout.find(Workout.class, "distance > 0");
        assertEquals(1, workouts.size());
        Workout workout = workouts.get(0);
        assertEquals(333, workout.getDistance(), 0.5);
        // The start comes back in ms, equal to the session's start.
        assertEquals(start, workout.getStartTime());
        assertEquals(30, workout.getDuration());
        assertFalse(workout.getTitle() == null || workout.getTitle().isEmpty());
        // At least the file's 4 records; the check allows more points.
        assertTrue(Trackpoint.getCountByWorkout(workout.getId()) >= 4);
        assertEquals(1, Workout.count(Workout.class)); // no empty second workout
        activity.finish();
    }
}
