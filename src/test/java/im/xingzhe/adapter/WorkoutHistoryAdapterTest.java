/*
 * Builds a real RecyclerView inside a Robolectric activity and gives the adapter one month section
 * holding two workouts. It then forces a measure and layout pass so view holders get bound, and
 * reads the header and row texts back by view id. The expected strings follow from the workout
 * values: distances given in metres show as kilometres with two decimals, and the upload status
 * decides whether the sync icon shows.
 */
package im.xingzhe.adapter;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import im.xingzhe.R;
import im.xingzhe.model.database.Workout;
import im.xingzhe.util.Enums;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class WorkoutHistoryAdapterTest {

    /** A month of workouts shows as its summary header followed by one row per workout. */
    @Test
    public void showsMonthHeaderAndWorkoutRows() {
        // setup() runs the activity through create, start and resume, so the content view set
        // below gets a window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter takes the list itself in its constructor, before setAdapter is called.
        WorkoutHistoryAdapter adapter = new WorkoutHistoryAdapter(list);
        list.setAdapter(adapter);
        activity.setContentView(list);

        Workout ride = workout("Lake loop", 12340, Enums.UploadStatus.Uploaded);
        Workout walk = workout("Evening walk", 800, Enums.UploadStatus.NotUpload);
        WorkoutHistoryAdapter.WorkoutSection month = new WorkoutHistoryAdapter.WorkoutSection();
        month.month = "5";
        month.workouts = Arrays.asList(ride, walk);
        // The section's totals are set by hand rather than summed from its workouts: 12340 + 800 =
        // 13140 m, which the header shows as "13.14".
        month.totalDistance = 13140;
        month.duration = 5400;
        adapter.addSections(true, Collections.singletonList(month));
        // Without an exact measure and layout pass the RecyclerView creates no view holders, and
        // findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        // One header plus two workouts gives three items.
        assertEquals(3, adapter.getItemCount());
        View header = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("History month total: 5", text(header, R.id.item_history_header_month));
        assertEquals("13.14", text(header, R.id.item_history_header_distance));
        // The count shown is the size of the section's workouts list, 2.
        assertEquals("2", text(header, R.id.item_history_header_count));

        View first = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Lake loop", text(first, R.id.item_history_content_title));
        // 12340 m shows as 12.34, and below, 800 m shows as 0.80 with two decimals kept.
        assertEquals("12.34", text(first, R.id.item_history_content_distance));
        // An uploaded workout hides the sync icon, while the NotUpload walk below shows it.
        assertEquals(View.GONE, first.findViewById(R.id.historySyncIcon).getVisibility());

        View second = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("Evening walk", text(second, R.id.item_history_content_title));
        assertEquals("0.80", text(second, R.id.item_history_content_distance));
        assertEquals(View.VISIBLE, second.findViewById(R.id.historySyncIcon).getVisibility());
        // Position 1 is a workout row, so it is not treated as a pinned header.
        assertFalse(adapter.isPinnedHeader(1));
    }

    /**
     * Only title, distance and upload status vary; every test workout is cycling and starts one
     * hour before the current time.
     */
    private static Workout workout(String title, double distance, Enums.UploadStatus status) {
        Workout workout = new Workout();
        workout.setTitle(title);
        workout.setDistance(distance);
        workout.setSport(Workout.TYPE_CYCLING);
        workout.setStartTime(System.currentTimeMillis() - 3600_000);
        workout.setUploadStatus(status);
        return workout;
    }

    /**
     * The view with that id must be a TextView; if the row has no such id, findViewById gives null
     * and getText throws.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
