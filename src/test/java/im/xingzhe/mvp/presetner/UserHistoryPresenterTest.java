/*
 * Saves four Workout rows on set days of one fixed year, opens HistoryListActivity and polls its
 * WorkoutHistoryAdapter until sections appear, because the list loads after setup returns. The
 * assertions then check the grouping by month, the month order, the per-month distance totals and
 * the order within a month.
 */
package im.xingzhe.mvp.presetner;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import im.xingzhe.R;
import im.xingzhe.activity.workout.HistoryListActivity;
import im.xingzhe.adapter.WorkoutHistoryAdapter;
import im.xingzhe.model.database.Workout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import im.xingzhe.mvp.BackendApp;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class UserHistoryPresenterTest {

    /**
     * Builds a start time at noon on the given day. month is 1-based here, and month - 1 turns it
     * into Calendar's 0-based month, so 3 means March. set() leaves the millisecond field at its
     * value from getInstance(), so start times carry up to 999 ms of noise.
     */
    private static Workout workout(String title, int month, int day, double distance, int status) {
        Calendar c = Calendar.getInstance();
        c.set(2025, month - 1, day, 12, 0, 0);
        Workout w = new Workout();
        w.setTitle(title);
        w.setStartTime(c.getTimeInMillis());
        w.setDistance(distance);
        w.setWorkStatus(status);
        w.save();
        return w;
    }

    /**
     * The history screen lists the finished workouts of the stored year by month, newest month
     * first, with each month's distance; a workout still being recorded is left out.
     */
    @Test
    public void listsFinishedWorkoutsByMonth() throws Exception {
        // Three rows get status 32 and one gets 16; the assertions expect only the status-32 rows
        // listed.
        workout("Morning", 3, 5, 20000, 32);
        workout("Evening", 3, 20, 15000, 32);
        workout("Winter", 1, 10, 8000, 32);
        workout("Running now", 3, 21, 5000, 16);

        HistoryListActivity activity = Robolectric.buildActivity(HistoryListActivity.class, new Intent()).setup().get();
        final WorkoutHistoryAdapter adapter = (WorkoutHistoryAdapter)
                ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter();
        BackendApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter fills on a later pass, so the test waits until at least one section
                // exists.
                return adapter.getSectionCount() > 0;
            }
        });

        List<WorkoutHistoryAdapter.WorkoutSection> sections = adapter.getSections();
        assertEquals(2, sections.size());
        // Month labels are two-digit strings, and March comes before January.
        assertEquals("03", sections.get(0).month);
        // 20000 + 15000 = 35000; the status-16 row's 5000 on the 21st is not added.
        assertEquals(35000, sections.get(0).totalDistance);
        assertEquals(2, sections.get(0).workouts.size());
        // Evening (the 20th) precedes Morning (the 5th), so rows within a month run newest first.
        assertEquals("Evening", sections.get(0).workouts.get(0).getTitle());
        assertEquals("01", sections.get(1).month);
        assertEquals(1, sections.get(1).workouts.size());
    }
}
