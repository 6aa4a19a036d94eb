/*
 * Edits a stored workout's title, description, sport type and visibility, and can delete it.
 * onCreate loads the workout from the "workout_id" extra and finishes at once if none is found, so
 * later handlers rely on it being set. Type and title edits stay in memory until saveWorkout
 * writes them and returns "has_modify" to the caller. Visibility is sent to the server first and
 * saved locally only on success. Delete asks for confirmation, requests server deletion when there
 * is a server id, then removes the workout, its track points and its segments locally and returns
 * its id.
 */
package im.xingzhe.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.workout.WorkoutDetailActivity;
import im.xingzhe.calc.display.RemoteServiceManager;
import im.xingzhe.model.database.Segment;
import im.xingzhe.model.database.Trackpoint;
import im.xingzhe.model.database.Workout;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.network.BaseCallback;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.util.Enums;
import im.xingzhe.util.SportTextFormatter;
import im.xingzhe.util.SportTypeResources;
import im.xingzhe.view.PopupMenuHelper;
import im.xingzhe.view.StyledAlertDialogBuilder;

import org.json.JSONException;

public class SportEditActivity extends BaseActivity {

    /**
     * Read from "edit_flag". When false, saving also opens the workout detail screen.
     */
    private boolean editMode = true;

    @InjectView(R.id.sportTitleView)
    TextView sportTitleView;

    @InjectView(R.id.descriptionView)
    TextView descriptionView;

    @InjectView(R.id.typeText)
    TextView typeText;

    @InjectView(R.id.sport_hide_switcher)
    Switch hideSwitcher;

    private Workout workout;

    private String startTimeText;

    /**
     * Set when a type change is confirmed. saveWorkout then raises the stored type change count by
     * one per save, however many changes were made.
     */
    private boolean typeChanged = false;

    private String subtitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sport_edit);
        ButterKnife.inject(this);
        initToolbar(true);

        // A missing extra gives -1. Whatever getById returns for it, a null result ends the
        // activity below.
        long workoutId = getIntent().getLongExtra("workout_id", -1);
        editMode = getIntent().getBooleanExtra("edit_flag", true);
        workout = Workout.getById(workoutId);

        if (workout == null) {
            finish();
            return;
        }

        this.startTimeText = SportTextFormatter.formatTimeOfDay(this, workout.getStartTime());
        typeText.setText(SportTypeResources.getSportNameRes(workout.getSport()));
        // The hint is the start time followed by the sport name, which is also what saveWorkout
        // stores when the title is left empty.
        sportTitleView.setHint(buildSubtitle(workout));
        if (!TextUtils.isEmpty(workout.getTitle())) {
            sportTitleView.setText(workout.getTitle());
        }
        if (!TextUtils.isEmpty(workout.getDescription())) {
            descriptionView.setText(workout.getDescription());
        }
        // Setting the switch fires onChecked, but its guard returns early because the state
        // already matches the workout.
        hideSwitcher.setChecked(workout.getHidden() == 1);
    }

    @OnClick(R.id.sport_type_layout)
    void onTypeClick() {
        if (workout.canChangeType()) {
            showTypeMenu(typeText);
        } else {
            showToastRes(R.string.workout_cannot_change_type);
        }
    }

    private String buildSubtitle(Workout workout) {
        // The two parts are joined without a separator, e.g. a start-time text "08:30" and a sport
        // name "Cycling" give "08:30Cycling".
        return this.startTimeText + getString(SportTypeResources.getSportNameRes(workout.getSport()));
    }

    private void showTypeMenu(View anchor) {
        PopupMenuHelper pop = new PopupMenuHelper(this, anchor);
        pop.getMenuInflater().inflate(R.menu.menu_sport_type, pop.getMenu());
        pop.show();
        pop.setOnMenuItemClickListener(new PopupMenuHelper.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem item) {
                // Choosing an item only opens a confirmation. The sport changes only when the
                // positive button is pressed.
                new StyledAlertDialogBuilder(SportEditActivity.this)
                        .setTitle(R.string.workout_dialog_change_type_title)
                        .setMessage(R.string.workout_dialog_change_type_content)
                        .setPositiveButton(R.string.workout_dialog_change_type_confirm
                                , new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Menu ids map to sport codes: walking 1, running 2,
                                        // cycling 3, swimming 5, skiing 6, training 8. Any other
                                        // item sets 0.
                                        switch (item.getItemId()) {
                                            case R.id.walking:
                                                workout.setSport(1);
                                                break;
                                            case R.id.cycling:
                                                workout.setSport(3);
                                                break;
                                            case R.id.training:
                                                workout.setSport(8);
                                                break;
                                            case R.id.skiing:
                                                workout.setSport(6);
                                                break;
                                            case R.id.running:
                                                workout.setSport(2);
                                                break;
                                            case R.id.swimming:
                                                workout.setSport(5);
                                                break;
                                            default:
                                                workout.setSport(0);
                                                break;
                                        }
                                        // Refreshes the label and hint so the fallback title
                                        // follows the new sport. Nothing is saved yet.
                                        typeText.setText(SportTypeResources.getSportNameRes(workout.getSport()));
                                        sportTitleView.setHint(buildSubtitle(workout));
                                        typeChanged = true;
                                    }
                                })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
                return true;
            }
        });
    }

    @OnCheckedChanged(R.id.sport_hide_switcher)
    void onChecked(final boolean checked) {
        // Returns when the switch already matches the stored flag, so programmatic setChecked
        // calls and repeated states open no dialog.
        if (workout == null || (workout.getHidden() == 1) == checked) return;
        new StyledAlertDialogBuilder(SportEditActivity.this)
                .setTitle(checked ? R.string.workout_dialog_hide_title
                        : R.string.workout_dialog_show_title)
                .setMessage(checked ? R.string.workout_dialog_hide_content
                        : R.string.workout_dialog_show_content)
                .setPositiveButton(checked ? R.string.workout_dialog_hide_confirm
                        : R.string.workout_dialog_show_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Passes the negation of the switch state, so checking the switch (hide)
                        // calls updateHidden(false).
                        updateHidden(!checked);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show().setCanceledOnTouchOutside(true);
    }

    private void updateHidden(final boolean hidden) {
        // A workout with a server id of 0 or less only gets a toast, because visibility is changed
        // on the server.
        if (this.workout == null || this.workout.getServerId() <= 0) {
            showToastRes(R.string.workout_toast_upload_first);
            return;
        }
        // Returns when the request would change nothing. Here true means show, so the call stops
        // if the workout is already shown; false stops it if the workout is already hidden.
        if ((this.workout.getHidden() == 0 && hidden) || (this.workout.getHidden() == 1 && !hidden))
            return;

        // Example: a checked switch gives hidden false, so flag 1 is sent and stored; an unchecked
        // switch gives true and flag 0.
        final int hiddenFlag = hidden ? 0 : 1;
        showLoadingDialog();
        ApiClient2.hideShowWorkoutCb(new BaseCallback() {
            @Override
            public void showError(String s) {
                super.showError(s);
                dismissDialog();
            }

            @Override
            public void onSuccess(String s) throws JSONException {
                // The toast, the local flag and the save all wait for server success. On error,
                // only the loading dialog is closed.
                App.getInstance().showToastRes(hidden ? R.string.workout_show_done : R.string.workout_hide_done);
                dismissDialog();
                workout.setHidden(hiddenFlag);
                workout.save();
            }
        }, this.workout.getServerId(), hiddenFlag);
    }

    @OnClick(R.id.saveBtn)
    void onSaveClick() {
        saveWorkout();
    }

    @OnClick(R.id.deleteBtn)
    void onDeleteClick() {
        // Deletion is refused only when a sport is in progress and this workout is the user's
        // latest one with a status other than 32. In every other case the user is asked to
        // confirm.
        if (RemoteServiceManager.getInstance().isSporting()) {
            Workout recordingWorkout = Workout.getLastByUser(AppSettings.getInstance().getUserId());
            if (recordingWorkout != null && recordingWorkout.getWorkStatus() != 32
                    && workout.getUuid().equals(recordingWorkout.getUuid())) {
                showToastRes(R.string.workout_toast_sporting_cannot_delete);
            } else {
                confirmDelete();
            }
        } else {
            confirmDelete();
        }
    }

    private void confirmDelete() {
        new StyledAlertDialogBuilder(this)
                .setTitle(R.string.workout_dialog_delete_title)
                .setMessage(R.string.workout_dialog_delete_content)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteWorkout();
                    }
                })
                .setNegativeButton(R.string.not_delete, null)
                .show().setCanceledOnTouchOutside(true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    public void deleteWorkout() {
        // The server request is not awaited. Local deletion and finish go ahead at once, whether
        // or not it succeeds.
        if (workout.getServerId() > 0)
            ApiClient2.deleteWorkoutCb(new BaseCallback() {
                @Override
                public void showError(String s) {
                    super.showError(s);
                }

                @Override
                public void onSuccess(String s) throws JSONException {
                    showToastRes(R.string.workout_delete_done);
                }
            }, workout.getServerId(), 0);

        // Local rows are removed in order: the workout first, then its track points and segments
        // by its id.
        workout.delete();

        // 删除相关的Trackpoint
        Trackpoint.deleteByWorkout(workout.getId());
        // 删除相关的Segment
        Segment.deleteByWorkout(workout.getId());
        Intent intent = new Intent();
        // The deleted workout's id goes back to the caller with RESULT_OK.
        intent.putExtra("delete_workout_id", workout.getId());
        setResult(RESULT_OK, intent);
        finish();
    }

    private void saveWorkout() {
        // An empty title falls back to the start-time-and-sport subtitle shown as the hint.
        if (TextUtils.isEmpty(sportTitleView.getText().toString())) {
            workout.setTitle(buildSubtitle(workout));
        } else {
            workout.setTitle(sportTitleView.getText().toString());
        }
        workout.setDescription(descriptionView.getText().toString());
        // The user id is set only when logged in. Otherwise the stored value is left as it is.
        if (App.getInstance().isLoggedIn()) {
            workout.setUserId(AppSettings.getInstance().getUserId());
        }
        // Every save marks the workout as not uploaded, even when nothing changed.
        workout.setUploadStatus(Enums.UploadStatus.NotUpload);
        if (typeChanged) {
            workout.setTypeChangeCount(workout.getTypeChangeCount() + 1);
        }
        workout.save();

        if (!editMode) {
            WorkoutDetailActivity.start(this, workout);
        }
        showToastRes(R.string.workout_toast_save_success);
        Intent intent = new Intent();
        intent.putExtra("has_modify", true);
        // Returns the text in the field, which is empty when the fallback title was stored.
        intent.putExtra("workout_title", sportTitleView.getText().toString());
        setResult(RESULT_OK, intent);
        finish();
    }
}
