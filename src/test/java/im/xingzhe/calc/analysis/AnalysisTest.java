package im.xingzhe.calc.analysis;

import android.location.Location;

import im.xingzhe.calc.data.CalcState;
import im.xingzhe.calc.data.LocationPoint;
import im.xingzhe.calc.data.WorkoutSample;
import im.xingzhe.calc.tracking.RideStats;
import im.xingzhe.model.database.Trackpoint;
import im.xingzhe.model.database.Workout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AnalysisTest {

    private static WorkoutSample fix(double lat, float speed, long time) {
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(120);
        location.setSpeed(speed);
        location.setTime(time);
        WorkoutSample sample = new WorkoutSample();
        sample.setGps(new LocationPoint(location));
        return sample;
    }

    @Test
    public void autoPause() {
        // GPS lost: no fix pauses, a fresh fix resumes
        AutoPauseDetector gpsPause = new AutoPauseDetector();
        assertTrue(gpsPause.isAutoPaused(new WorkoutSample()));
        assertFalse(gpsPause.isAutoPaused(fix(30, 5, 1000)));
        assertFalse(gpsPause.isAutoPaused(fix(30, 5, 2000)));

        // standing still (cycling, under 2 km/h) pauses from the 4th slow fix; moving resumes
        PauseDetector stop = new PauseDetector();
        assertFalse(stop.isPause(fix(30, 5, 1000)));
        for (int i = 1; i <= 3; i++) {
            assertFalse(stop.isPause(fix(30, 0, 1000 + i * 1000)));
        }
        assertTrue(stop.isPause(fix(30, 0, 5000)));
        assertFalse(stop.isPause(fix(30.0001, 5, 6000)));
    }

    @Test
    public void altitudeAndGrade() {
        AltitudeCalc altitude = new AltitudeCalc();
        assertEquals(0, altitude.getAltitude(1013.25f, 1013.25f, 15), 0.01);
        assertFalse(altitude.isCalibrated());
        altitude.reset();
        assertEquals(1011, altitude.getAltitude(1013.25f, 900f, 15), 2);

        // barometric altitude rising 1 m per 10 m of wheel distance: 10 % and about 1 m gained per
        // sample once the smoothing has caught up
        ElevationGradeCalc2 calc = new ElevationGradeCalc2();
        float gain = 0;
        for (int i = 0; i < 40; i++) {
            CalcState cadence = new CalcState();
            cadence.setThreshold(80);
            cadence.setScale(10);
            cadence.setDecay(100 + i);
            WorkoutSample sample = new WorkoutSample();
            sample.setCadence(cadence);
            calc.addPoint(sample);
            gain += calc.getElevation();
        }
        assertEquals(10, calc.getGrade(), 1.5);
        assertEquals(36, gain, 3);

        // wheel sensor: 2 revolutions in 1 s (1024 ticks) are 120 wheel rpm
        CadenceCalc wheel = new CadenceCalc();
        CalcState first = new CalcState();
        first.setHeight(100);
        first.setWeight(1024);
        wheel.update(first);
        CalcState second = new CalcState();
        second.setHeight(102);
        second.setWeight(2048);
        assertTrue(wheel.update(second));
        assertEquals(120, second.getZone());

        // the wheel speed is stored with the track point and comes back when the point is loaded
        WorkoutSample ride = new WorkoutSample();
        ride.setCadence(second);
        WorkoutSample loaded = new WorkoutSample(ride.toTrackpoint(), new Workout());
        assertEquals(second.getCalibration(), loaded.getCadence().getCalibration(), 1e-6);
        // so does a place west of Greenwich, whose longitude is negative
        LocationPoint west = new LocationPoint();
        west.setLatitude(51.5);
        west.setLongitude(-0.1);
        ride.setGps(west);
        assertEquals(-0.1, new WorkoutSample(ride.toTrackpoint(), new Workout()).getGps().getLongitude(), 1e-9);
    }

    /** A device ride read back point by point: 60 s heading north, 10 wheel turns (15.93 m) and 1 m
     *  up each second, a 6 % climb, gives the climb's height, grade and distance. */
    @Test
    public void rideStatsOfAClimb() {
        RideStats stats = new RideStats();
        for (int i = 0; i < 60; i++) {
            Trackpoint point = new Trackpoint();
            point.setLatitude(30.25 + i * 15.93 / 111195);
            point.setLongitude(120.15);
            point.setAltitude(100 + i);
            point.setSumWheel(1000 + i * 10);
            point.setTime(1700000000000L + i * 1000);
            stats.addTrackpoint(point);
        }
        assertEquals(22, stats.getUpElevation(), 3);
        assertEquals(6, stats.getMaxGrade(), 1);
        assertTrue(stats.getUpDistance() > 0);
    }
}
