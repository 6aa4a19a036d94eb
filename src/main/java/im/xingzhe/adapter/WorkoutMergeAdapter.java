/*
 * Shows workouts that a WorkoutListPresenter supplies by position and count, holding no list
 * itself. Each row's drag handle starts a drag through an ItemTouchHelper on long press. The
 * helper is held only through a weak reference, and the drag is skipped while the presenter is in
 * edit mode.
 */
package im.xingzhe.adapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import im.xingzhe.R;
import im.xingzhe.adapter.holder.WorkoutViewHolder;
import im.xingzhe.mvp.presetner.compare.WorkoutListPresenter;

import java.lang.ref.WeakReference;

public class WorkoutMergeAdapter extends RecyclerView.Adapter<WorkoutViewHolder> {

    private WorkoutListPresenter presenter;
    /**
     * A weak reference, so this adapter does not keep the helper alive; get() may return null once
     * it has been collected.
     */
    private WeakReference<ItemTouchHelper> dragHelperRef;

    public WorkoutMergeAdapter(WorkoutListPresenter presenter, ItemTouchHelper dragHelper) {
        this.presenter = presenter;
        dragHelperRef = new WeakReference<>(dragHelper);
    }

    @Override
    public WorkoutViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.item_workout_merge_list_content, parent, false);
        return new WorkoutViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final WorkoutViewHolder holder, int position) {
        // Row content is fetched from the presenter on every bind, so the presenter's order is the
        // list order.
        holder.bind(presenter.getWorkout(position));
        // The listener is set on the drag view, not the whole row, and is replaced on every bind
        // with the current holder captured.
        holder.getDragView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ItemTouchHelper dragHelper = dragHelperRef.get();
                // Returning false leaves the long press unconsumed when no helper is left or the
                // presenter is in edit mode.
                if (dragHelper == null || presenter.isEditMode()) {
                    return false;
                }
                dragHelper.startDrag(holder);
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return presenter.getWorkoutCount();
    }
}
