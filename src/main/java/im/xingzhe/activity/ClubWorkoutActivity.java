/*
 * Lists a club's recent workouts, 10 per page, for the id in the "club_id" extra, and finishes at
 * once when the id is missing or 0. loadWorkouts requests the current page, parses the response's
 * "data" array into Workout objects and appends them on the UI thread. The adapter's refresh
 * callback triggers the next load, and resetLoaded is called after every response, whether it
 * succeeded or failed.
 */
package im.xingzhe.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import im.xingzhe.R;
import im.xingzhe.adapter.Refreshable;
import im.xingzhe.adapter.UserWorkoutAdapter;
import im.xingzhe.model.database.Workout;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.network.BaseCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClubWorkoutActivity extends BaseClubActivity {

    @InjectView(R.id.titleView)
    TextView titleView;
    @InjectView(R.id.workout_list)
    ListView listView;
    private long clubId;
    private List<Workout> workouts;
    private UserWorkoutAdapter adapter;
    /**
     * Advances only when a full page arrives, so after a short page the next load requests the
     * same page again.
     */
    private int page;
    /**
     * A response with at least this many workouts is treated as a full page: page advances and the
     * adapter becomes editable.
     */
    private static final int PAGE_SIZE = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyStatusBarFromTheme();
        clubId = getIntent().getLongExtra("club_id", 0);
        if (clubId == 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_member_workout_record);
        ButterKnife.inject(this);
        initList();
        loadWorkouts();
    }

    private void initList() {
        titleView.setText("轨迹");
        workouts = new ArrayList<>();
        adapter = new UserWorkoutAdapter(this, workouts);
        adapter.setListener(new Refreshable() {
            @Override
            public void refresh() {
                loadWorkouts();
            }
        });
        listView.setAdapter(adapter);
    }

    private void loadWorkouts() {
        ApiClient2.getTeamRecentWorkouts(new BaseCallback() {
            @Override
            public void showError(String message) {
                super.showError(message);
                // On an error the adapter's loaded state is reset as well, so it can request
                // again.
                adapter.resetLoaded();
            }

            @Override
            public void onSuccess(String response) throws JSONException {

                try {
                    // The list is built first and then handed to the UI thread, which performs the
                    // actual append.
                    final List<Workout> temp = new ArrayList<>();
                    JSONObject josnData = new JSONObject(response);
                    JSONArray workoutArray = josnData.getJSONArray("data");
                    for (int i = 0; i < workoutArray.length(); i++) {
                        JSONObject jsonWorkout = workoutArray.getJSONObject(i);
                        temp.add(new Workout(jsonWorkout, false));
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            appendWorkouts(temp);
                        }
                    });

                }
                catch (Exception e){
                    e.printStackTrace();
                    // Any failure while parsing, including a missing "data" array, shows the
                    // network error toast instead of changing the list.
                    showToastRes(R.string.network_err);
                }

                // Runs after the parse whether it succeeded or threw; the append posted above may
                // run after this call.
                adapter.resetLoaded();
            }
        }, clubId, page, PAGE_SIZE);
    }

    private synchronized void appendWorkouts(List<Workout> temp) {

        // Because page is increased first, the clear below runs only while page is still 0. That
        // happens when the fetched page held fewer than 10 items, for example 4 items on the first
        // load.
        if (temp.size() >= PAGE_SIZE) {
            ++page;
            adapter.setEditable(true);
        } else {
            adapter.setEditable(false);
        }

        if (page == 0) {
            workouts.clear();
            adapter.notifyDataSetChanged();
        }
        workouts.addAll(temp);
        adapter.notifyDataSetChanged();
    }
}
