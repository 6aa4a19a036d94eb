/*
 * Saves two finished workouts, opens the history list with a pick-mode extra, waits for the list
 * to fill, then lays it out and taps a row to check the returned result.
 */
package im.xingzhe.activity.workout;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import im.xingzhe.R;
import im.xingzhe.model.database.Workout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import im.xingzhe.mvp.BackendApp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class HistoryListActivityTest {

    /** The history shows the finished workouts stored on the device by month, and in pick mode
     *  returns the tapped one to its caller. */
    @Test
    public void listsStoredWorkoutsAndReturnsThePickedOne() throws Exception {
        for (int i = 0; i < 2; i++) {
            Workout w = new Workout();
            w.setUuid("uuid-" + i);
            w.setTitle("Ride " + i);
            w.setSport(3);
            w.setStartTime(System.currentTimeMillis() - i * 3600_000L);
            w.setDistance(10000 + i);
            w.setWorkStatus(32);
            w.setUserId(0);
            w.save();
        }
        // setup() drives the activity through create, start and resume, so the layout is inflated
        // before the list is looked up.
        Activity activity = Robolectric.buildActivity(HistoryListActivity.class,
                new Intent().putExtra("choose_mode", 1)).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The list fills asynchronously, so this polls up to 200 times at 10 ms, draining the main
        // looper each time, and stops early once three items appear.
        for (int i = 0; i < 200 && (list.getAdapter().getItemCount() < 3); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, list.getAdapter().getItemCount());

        // RecyclerView creates no child views until measured and laid out, so getChildAt would
        // otherwise return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        // Child 1 is the second item; it should hold uuid-0, the newer workout.
        list.getChildAt(1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("uuid-0", shadowOf(activity).getResultIntent().getStringExtra("workout_uuid"));
    }
}
