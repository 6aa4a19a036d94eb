/*
 * Lists the workout history through UserHistoryPresenter: loadWorkout starts things off, setYears
 * fills the year menu and asks for the first year, and showMonths and showSections put sections
 * into the adapter. Taps reach onSelectionChange, whose result depends on choose_mode: mode 1
 * returns the workout to the caller, mode 0 hands it to the presenter, and mode 2 lets the adapter
 * collect up to MERGE_LIMIT checks for openMerge. year holds the selected year, and month replies
 * for any other year are dropped.
 */
package im.xingzhe.activity.workout;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import im.xingzhe.R;
import im.xingzhe.activity.BaseActivity;
import im.xingzhe.adapter.WorkoutHistoryAdapter;
import im.xingzhe.adapter.WorkoutHistoryAdapter.WorkoutSection;
import im.xingzhe.fileimport.FitListActivity;
import im.xingzhe.model.database.Workout;
import im.xingzhe.mvp.presetner.UserHistoryPresenter;
import im.xingzhe.mvp.view.compare.WorkoutSelectionView;
import im.xingzhe.settings.AppSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's workouts by month of one year, the newest at first; the menu reloads the year from
 * the server, opens the FIT file import, uploads the local rides and switches to another year.
 * choose_mode 1 returns the tapped workout, choose_mode 2 picks workouts for merging.
 */
public class HistoryListActivity extends BaseActivity implements WorkoutSelectionView,
        WorkoutHistoryAdapter.ItemSelectionListener<Workout> {

    private static final int MODE_SELECT = 1;
    private static final int MODE_MERGE = 2;
    /**
     * Most workouts selectable for a merge; getSelectionLimit returns it.
     */
    private static final int MERGE_LIMIT = 10;

    private UserHistoryPresenter presenter;
    private WorkoutHistoryAdapter adapter;
    private int chooseMode;
    private long userId;
    /**
     * The year whose months are shown; set from the first entry given to setYears and changed by
     * the year menu items.
     */
    private int year;
    /**
     * Years offered in the options menu, each also used as its menu item id; empty until setYears.
     */
    private List<Integer> years = new ArrayList<>();

    public static void start(Context context) {
        context.startActivity(new Intent(context, HistoryListActivity.class));
    }

    public static void startForSelect(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getContext(), HistoryListActivity.class)
                .putExtra("choose_mode", MODE_SELECT), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycler_list);
        initToolbar(true);
        setTitle(R.string.mine_title_history);
        chooseMode = getIntent().getIntExtra("choose_mode", 0);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new WorkoutHistoryAdapter(recyclerView);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        // Only merge mode turns on checkboxes, capped at 10, and shows the confirm button that
        // opens the merge.
        if (chooseMode == MODE_MERGE) {
            adapter.setSelectionMode(true, getSelectionLimit());
            View confirm = findViewById(R.id.confirmBtn);
            confirm.setVisibility(View.VISIBLE);
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMerge();
                }
            });
        }
        userId = AppSettings.getInstance().getUserId();
        presenter = new UserHistoryPresenter(this);
        presenter.loadWorkout(userId);
    }

    @Override
    protected void onDestroy() {
        presenter.destroy();
        super.onDestroy();
    }

    private void openMerge() {
        List<Workout> selected = adapter.getSelectedWorkouts();
        // A merge needs at least two workouts; with fewer the tap does nothing and the list stays
        // open.
        if (selected.size() < 2) {
            return;
        }
        // Local ids are copied in the adapter's selection order into the long array that
        // WorkoutMergeListActivity receives as workout_id_arrays; this list then closes.
        long[] ids = new long[selected.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = selected.get(i).getId();
        }
        startActivity(new Intent(this, WorkoutMergeListActivity.class).putExtra("workout_id_arrays", ids));
        finish();
    }

    @Override
    public boolean onSelectionChange(int position, Workout workout, View selectionView, boolean checked) {
        // Mode 1 answers the caller with the server id, uuid, title and sport, then closes; merge
        // mode does nothing here; the default mode 0 hands the workout and its position to
        // moveWorkout. Every mode returns true.
        if (chooseMode == MODE_SELECT) {
            setResult(RESULT_OK, new Intent()
                    .putExtra("workout_server_id", workout.getServerId())
                    .putExtra("workout_uuid", workout.getUuid())
                    .putExtra("workout_title", workout.getTitle())
                    .putExtra("workout_sport_type", workout.getSport()));
            finish();
        } else if (chooseMode != MODE_MERGE) {
            presenter.moveWorkout(workout, position);
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.history_refresh, Menu.NONE, R.string.history_refresh);
        menu.add(Menu.NONE, R.id.fit_import, Menu.NONE, R.string.fit_import);
        menu.add(Menu.NONE, R.id.history_upload, Menu.NONE, R.string.history_upload);
        // One item per year, its id the year itself, so onOptionsItemSelected can tell years from
        // the fixed items by looking the id up in years.
        for (Integer y : years) {
            menu.add(Menu.NONE, y, Menu.NONE, String.valueOf(y));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reloads the selected year with the flag false, where choosing a year passes true.
        if (item.getItemId() == R.id.history_refresh) {
            presenter.updateStatus(year, userId, false);
            return true;
        }
        if (item.getItemId() == R.id.fit_import) {
            startActivity(new Intent(this, FitListActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.history_upload) {
            presenter.deleteWorkout(userId); // uploads the signed-in rider's local rides (the id goes unread)
            return true;
        }
        // getItemId is boxed to an Integer for the contains lookup, so only years from the last
        // setYears match.
        if (years.contains(item.getItemId())) {
            year = item.getItemId();
            presenter.updateStatus(year, userId, true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void setYears(List<Integer> years) {
        // Replacing the list and invalidating the menu makes onCreateOptionsMenu rebuild the year
        // items; the first year then becomes the selected one and is loaded.
        this.years = years;
        supportInvalidateOptionsMenu();
        year = years.get(0);
        presenter.updateStatus(year, userId, true);
    }

    public void showMonths(int year, List<WorkoutSection> sections) {
        // Sections arrive tagged with their year; a reply for a year no longer selected, or a null
        // list, is dropped so it cannot overwrite the months shown.
        if (year == this.year && sections != null) {
            adapter.addSections(true, sections);
        }
    }

    public void showWorkoutDetail(Workout workout, int position) {
        WorkoutDetailActivity.start(this, workout);
    }

    public int getSportType() {
        return 0;
    }

    public void showLoading() {
        showLoadingDialog();
    }

    public void hideLoading() {
        dismissDialog();
    }

    /**
     * Ends loading the same way as hideLoading, by dismissing the dialog.
     */
    public void finishLoading() {
        dismissDialog();
    }

    @Override
    public void showSections(int selectCount, List<WorkoutSection> workoutSectionList) {
        adapter.addSections(true, workoutSectionList);
    }

    @Override
    public void showSection(WorkoutSection workoutSection) {
        adapter.updateSection(workoutSection);
    }

    @Override
    public void setWorkoutSelected(Workout workout, int selectCount) {
        adapter.updateWorkout(workout);
    }

    @Override
    public void setSelectedPositions(List<Integer> positions) {
    }

    @Override
    public void updateSelectionCount(int selectedCount, int limitCount) {
    }

    @Override
    public void clearSelection() {
        // Resets selection: checkboxes stay on only in merge mode, with the same cap of 10.
        adapter.setSelectionMode(chooseMode == MODE_MERGE, getSelectionLimit());
    }

    @Override
    public int getSelectionLimit() {
        return MERGE_LIMIT;
    }

    @Override
    public void onPauseView() {
    }

    @Override
    public void onStopView() {
    }
}
