/*
 * Lets the user put the workouts chosen for a merge in order, then open a map preview of them.
 * onCreate reads the ids from the "workout_id_arrays" extra and gives them to a
 * WorkoutBatchPresenterImpl. The list adapter and the drag callback both use that presenter, so
 * the row order and the presenter order change together. The ProgressView callbacks move the
 * screen from the download button to the preview button. The preview is opened for a result, and a
 * RESULT_OK from it is passed back before this screen closes.
 */
package im.xingzhe.activity.workout;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.TextView;

import im.xingzhe.R;
import im.xingzhe.adapter.WorkoutMergeAdapter;
import im.xingzhe.model.database.Workout;
import im.xingzhe.mvp.presetner.WorkoutBatchPresenterImpl;
import im.xingzhe.mvp.presetner.compare.WorkoutListPresenter;
import im.xingzhe.mvp.view.compare.ProgressView;
import im.xingzhe.mvp.view.activity.BaseViewActivity;
import im.xingzhe.util.DensityUtil2;
import im.xingzhe.util.RecyclerViewHelper;
import im.xingzhe.util.ui.HorizontalDividerDecoration;
import im.xingzhe.view.StyledAlertDialogBuilder;

import java.lang.ref.WeakReference;

public class WorkoutMergeListActivity extends BaseViewActivity implements
        View.OnClickListener, ProgressView, RecyclerViewHelper.DragListener {

    /**
     * Request code that onActivityResult matches to pick out the preview's reply.
     */
    private static final int previewRequestCode = 2;

    private TextView previewButton;
    private TextView downloadButton;
    private RecyclerViewHelper recyclerHelper;
    private WorkoutListPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        long[] workoutIds = getIntent().getLongArrayExtra("workout_id_arrays");
        // With a null or empty id array there is nothing to merge, so the screen closes before a
        // presenter or any view exists. The null checks in onDestroy cover this early exit.
        if (workoutIds == null || workoutIds.length == 0) {
            showToastRes(R.string.params_error);
            finish();
            return;
        }

        presenter = new WorkoutBatchPresenterImpl(workoutIds, this);

        setContentView(R.layout.activity_workout_merge_list);
        initViews();
    }

    private void initViews() {
        initToolbar(true);
        setTitle(R.string.workout_merge_list_title);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new HorizontalDividerDecoration(ContextCompat.getColor(this, R.color.common_back),
                DensityUtil2.dipToPx(this, 6.0F)));

        // The callback holds the presenter weakly and turns long-press drag off, so a drag only
        // starts where the adapter, which is given this helper, starts it.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new MergeTouchCallback(presenter));
        itemTouchHelper.attachToRecyclerView(recyclerView);

        recyclerView.setAdapter(new WorkoutMergeAdapter(presenter, itemTouchHelper));
        recyclerView.addItemDecoration(itemTouchHelper);

        previewButton = (TextView) findViewById(R.id.btn_preview);
        downloadButton = (TextView) findViewById(R.id.btn_download);

        recyclerHelper = new RecyclerViewHelper(this, null);
        recyclerHelper.attachTo(recyclerView);

        // The presenter sets the starting state: with a selection only the preview button shows,
        // and without one only the download button shows.
        boolean hasSelection = presenter.hasSelection();
        previewButton.setVisibility(hasSelection ? View.VISIBLE : View.GONE);
        downloadButton.setVisibility(hasSelection ? View.GONE : View.VISIBLE);

        previewButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_preview:
                Intent intent = new Intent(this, WorkoutMergePreviewActivity.class);
                intent.putExtra("workout_id_arrays", presenter.getWorkoutIds());
                startActivityForResult(intent, previewRequestCode);
                break;
            case R.id.btn_download:
                // The download button's only action is this call. After it, the button's text and
                // state are changed only by the ProgressView callbacks below.
                presenter.clearSelection();
                break;
        }
    }

    @Override
    public void updateProgress(int progress, int total) {
        // Fills the format string with both counts, e.g. updateProgress(3, 10) passes 3 and 10.
        downloadButton.setText(getString(R.string.workout_merge_list_download_progress, progress, total));
    }

    @Override
    public void showProgressBar() {
        downloadButton.setEnabled(false);
    }

    @Override
    public void hideProgressBar() {
        // On success the download button is hidden and disabled, and the enabled preview button
        // takes its place.
        showToastRes(R.string.toast_download_finish);
        downloadButton.setEnabled(false);
        downloadButton.setVisibility(View.GONE);
        previewButton.setEnabled(true);
        previewButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void resetProgress() {
        // On failure the button gets its start label back and is enabled again, so the download
        // can be retried.
        showToastRes(R.string.toast_download_failed);
        downloadButton.setText(R.string.workout_merge_list_download_start);
        downloadButton.setEnabled(true);
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder viewHolder) {
        // The adapter position is used directly as the presenter's index. A null workout opens
        // nothing.
        Workout workout = presenter.getWorkout(viewHolder.getAdapterPosition());
        if (workout != null) {
            WorkoutDetailActivity.start(this, workout);
        }
    }

    @Override
    public void onBackPressed() {
        // The positive button carries the cancel label and only closes the dialog. The negative
        // button, labelled confirm, finishes the activity.
        new StyledAlertDialogBuilder(this).setTitle(R.string.workout_merge_list_title_back_to_select)
            .setMessage(R.string.workout_merge_list_message_back_to_select)
            .setPositiveButton(R.string.cancel, null)
            .setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Both can be null when onCreate left early on bad ids. They are released, then dropped.
        if (recyclerHelper != null) {
            recyclerHelper.release();
        }
        if (presenter != null) {
            presenter.destroy();
        }

        presenter = null;
        recyclerHelper = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A completed merge in the preview returns RESULT_OK. The result is passed on to this
        // screen's caller, and this screen closes as well.
        if (requestCode == previewRequestCode && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Rows can only be dragged up or down. The swipe flags are 0, so onSwiped has nothing to
     * handle.
     */
    private static class MergeTouchCallback extends ItemTouchHelper.Callback {

        /**
         * A weak reference, so this callback never keeps the presenter reachable after onDestroy
         * drops it.
         */
        private WeakReference<WorkoutListPresenter> presenterRef;

        public MergeTouchCallback(WorkoutListPresenter presenter) {
            this.presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            WorkoutListPresenter presenter = presenterRef.get();
            if (presenter == null) {
                // If the presenter has already been collected, the move is refused and the row
                // snaps back.
                return false;
            }

            final int src = viewHolder.getAdapterPosition();
            final int dest = target.getAdapterPosition();

            // The data is swapped before the adapter is told, so a rebind reads the new order.
            // E.g. dragging row 0 over row 1 swaps workouts 0 and 1 and moves row 0 to position 1.
            presenter.swapWorkouts(src, dest);
            recyclerView.getAdapter().notifyItemMoved(src, dest);
            return true;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        }
    }

}
