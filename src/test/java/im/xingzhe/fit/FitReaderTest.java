/*
 * Checks that FitReader posts a FIT activity's content to the app's SharedHolder bus and that
 * FitConverter turns the posted records and session into a sample and a workout. The test
 * registers itself as subscriber for sync options, records and sessions, reads one file,
 * unregisters, and only then converts the collected messages, so the order in posted is the order
 * the reader posted them.
 */
package im.xingzhe.fit;

import com.garmin.fit.DateTime;
import com.garmin.fit.FileEncoder;
import com.garmin.fit.FileIdMesg;
import com.garmin.fit.RecordMesg;
import com.garmin.fit.SessionMesg;
import com.garmin.fit.Sport;
import com.squareup.otto.Subscribe;

import im.xingzhe.calc.data.WorkoutSample;
import im.xingzhe.igps.SyncOptions;
import im.xingzhe.model.database.Workout;
import im.xingzhe.util.SharedHolder;

import org.junit.Rule;
import com.orm.SugarContext;

import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FitReaderTest {

    /**
     * A new folder for each test, removed after it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Filled by the three subscribers in arrival order; the test expects options first, then three
     * records, then the session.
     */
    private final List<Object> posted = new ArrayList<>();

    @Subscribe
    public void onOptions(SyncOptions options) {
        posted.add(options);
    }

    @Subscribe
    public void onRecord(RecordMesg record) {
        posted.add(record);
    }

    @Subscribe
    public void onSession(SessionMesg session) {
        posted.add(session);
    }

    /**
     * Degrees to FIT semicircles, 2^31 per 180 degrees: 120 degrees is 120 * 2147483648 / 180,
     * rounded to 1431655765.
     */
    private static int semicircles(double degrees) {
        return (int) Math.round(degrees * Math.pow(2, 31) / 180);
    }

    /**
     * An activity file written with the SDK's encoder is decoded by FitReader and turned into a
     * track point and a workout by FitConverter.
     */
    @Test
    public void readsActivityFile() throws Exception {
        SugarContext.init(RuntimeEnvironment.getApplication()); // a new app per test, but Sugar keeps the last test's closed database
        long start = 1_560_000_000_000L;
        File file = folder.newFile("ride.fit");
        FileEncoder encoder = new FileEncoder(file);
        FileIdMesg fileId = new FileIdMesg();
        fileId.setType(com.garmin.fit.File.ACTIVITY);
        fileId.setTimeCreated(new DateTime(new Date(start)));
        encoder.write(fileId);
        // Three records one second apart, latitude stepping by 0.001 degrees; the second, posted
        // at index 2, is the one converted below.
        for (int i = 0; i < 3; i++) {
            RecordMesg record = new RecordMesg();
            record.setTimestamp(new DateTime(new Date(start + i * 1000L)));
            record.setPositionLat(semicircles(30 + i * 0.001));
            record.setPositionLong(semicircles(120));
            record.setSpeed(5f);
            record.setCadence((short) 80);
            record.setHeartRate((short) 150);
            record.setPower(200);
            encoder.write(record);
        }
        SessionMesg session = new SessionMesg();
        session.setStartTime(new DateTime(new Date(start)));
        // The session's timestamp, 610 s after start, becomes the workout's end time.
        session.setTimestamp(new DateTime(new Date(start + 610_000)));
        session.setSport(Sport.CYCLING);
        // Moving time 600.4 s, asserted below as a duration of 600.
        session.setTotalMovingTime(600.4f);
        session.setTotalDistance(3000f);
        // 120 calories here are asserted as 120 000 on the workout, a factor of 1000.
        session.setTotalCalories(120);
        session.setTotalAscent(25);
        session.setMaxPower(400);
        session.setAvgPower(200);
        session.setNormalizedPower(250);
        encoder.write(session);
        encoder.close();

        // Registered only around the read, so nothing posted outside it reaches posted.
        SharedHolder.getInstance().register(this);
        new FitReader().readFile(file);
        SharedHolder.getInstance().unregister(this);

        // 5 = one SyncOptions, three RecordMesg and one SessionMesg; the file id message has no
        // subscriber here.
        assertEquals(5, posted.size());
        SyncOptions options = (SyncOptions) posted.get(0);
        assertEquals(3, options.getType());
        // The options' timestamp is FIT DateTime's seconds count for the start, not the
        // millisecond start.
        assertEquals(new DateTime(new Date(start)).getTimestamp().longValue(), options.getTimestamp());

        // Index 2 is the second record: 1000 ms after start and at 30.001 degrees.
        WorkoutSample sample = FitConverter.toTrackPoint((RecordMesg) posted.get(2), FitConverter.SOURCE_GPS);
        assertEquals(30.001, sample.getGps().getLatitude(), 1e-6);
        assertEquals(120, sample.getGps().getLongitude(), 1e-6);
        assertEquals(start + 1000, sample.getTime());
        assertEquals(5, sample.getSpeed(), 1e-6);
        // Cadence and heart rate are read through getThreshold and getStatus on the sample's
        // values.
        assertEquals(80, sample.getCadence().getThreshold());
        assertEquals(150, sample.getHeartRate().getStatus());
        assertEquals(200, sample.getPower(), 1e-6);

        Workout workout = new Workout();
        // applySession and applySport both write into the same workout before it is checked.
        FitConverter.applySession((SessionMesg) posted.get(4), workout, FitConverter.SOURCE_GPS);
        FitConverter.applySport((SessionMesg) posted.get(4), workout);
        assertEquals(start, workout.getStartTime());
        assertEquals(start + 610_000, workout.getEndTime());
        assertEquals(600, workout.getDuration());
        assertEquals(3000, workout.getDistance(), 1e-6);
        assertEquals(120_000, workout.getCalorie());
        assertEquals(25, workout.getElevationGain(), 1e-6);
        // The numeric power source, location source, status and sport are the codes FitConverter
        // sets for this session with SOURCE_GPS.
        assertEquals(100, workout.getPowerSource());
        assertEquals(3, workout.getLocSource());
        assertEquals(32, workout.getWorkStatus());
        assertEquals(3, workout.getSport());
        assertEquals(1.25, workout.getPowerVI(), 1e-6); // normalized 250 over average 200
    }
}
