/*
 * Stores a WorkoutOther with stored maxima of speed 15 and altitude 300, plus ten TrackPointOther
 * rows tied to it. It asks WorkoutAnalysisPresenter for the extra info of a segment, then reads
 * the ride back from the database, so the test checks both the computed segment values and that
 * the stored row is unchanged.
 */
package im.xingzhe.mvp.repository;

import im.xingzhe.model.database.TrackPointOther;
import im.xingzhe.model.database.WorkoutOther;
import im.xingzhe.model.json.TrackSegment;
import im.xingzhe.model.json.WorkoutExtraInfo;
import im.xingzhe.mvp.BackendApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class WorkoutAnalysisPresenterTest {

    /**
     * A segment of a stored ride (points 2 to 4 of 10) gets that segment's top speed and altitude; the ride's own
     * stored maxima stay as they were.
     */
    @Test
    public void segmentExtraKeepsTheRidesStoredMaxima() {
        WorkoutOther ride = new WorkoutOther();
        ride.setMaxSpeed(15);
        ride.setMaxAltitude(300);
        ride.save();
        // Point i gets speed i and altitude 100 + i, so any segment's maxima come from its last
        // point.
        for (int i = 0; i < 10; i++) {
            TrackPointOther point = new TrackPointOther();
            point.setWorkoutId(ride.getId());
            point.setSpeed(i);
            point.setAltitude(100 + i);
            point.save();
        }
        TrackSegment segment = new TrackSegment();
        // With start 2 and end 4, the expected maxima of speed 4 and altitude 104 show that the
        // end index is included.
        segment.setStart(2);
        segment.setEnd(4);

        // toBlocking().first() waits on the test thread for the first emitted result.
        WorkoutExtraInfo extra = new WorkoutAnalysisPresenter().loadSegmentExtra(ride, segment).toBlocking().first();
        assertEquals(4, extra.getMaxSpeed(), 0);
        assertEquals(104, extra.getMaxAltitude(), 0);
        // Reloaded by id so the check sees the database row, not the in-memory object.
        WorkoutOther stored = WorkoutOther.findById(WorkoutOther.class, ride.getId());
        assertEquals(15, stored.getMaxSpeed(), 0);
        assertEquals(300, stored.getMaxAltitude(), 0);
    }
}
