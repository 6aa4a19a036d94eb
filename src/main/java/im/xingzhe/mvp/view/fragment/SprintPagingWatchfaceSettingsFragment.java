/*
 * Shows a display profile's watchface items in a vertical list that can be reordered by drag, lets
 * the user change one item's value with a number picker, and opens a preview screen whose result
 * changes the profile's item count. The profile and its list position come from the fragment
 * arguments, and the adapter, the picker, the preview and the result all read or change that one
 * DisplayProfile instance in place. Because of that, each change is followed by an adapter
 * notification. showEmpty puts the edited profile and its position into the host activity's
 * result, and finish closes the activity.
 */
package im.xingzhe.mvp.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import im.xingzhe.R;
import im.xingzhe.activity.bluetooth.SprintPreviewActivity;
import im.xingzhe.adapter.WatchfaceDragAdapter;
import im.xingzhe.fragment.BaseFragment;
import im.xingzhe.lib.devices.sprint.callbacks.SprintSettingsAccess;
import im.xingzhe.lib.devices.sprint.entity.DisplayProfile;
import im.xingzhe.lib.devices.sprint.entity.Watchface;
import im.xingzhe.lib.devices.sprint.view.SprintPageView;
import im.xingzhe.util.RecyclerViewHelper;
import im.xingzhe.view.NumberPickerDialog;

public class SprintPagingWatchfaceSettingsFragment extends BaseFragment implements SprintPageView {

    /**
     * Read from the arguments in onViewCreated and changed in place by drags, picker edits and
     * preview results.
     */
    private DisplayProfile displayProfile;
    private SprintSettingsAccess presenter;

    private RecyclerView recyclerView;
    private WatchfaceDragAdapter adapter;
    private RecyclerViewHelper dragHelper;

    /**
     * Returned unchanged alongside the profile in showEmpty's result.
     */
    private int position;

    private final int defaultIndex = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sprint_settings_watch_face, container, false);
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        // Precondition: arguments holding display_profile and position must be set, because
        // getArguments() returns null otherwise and this line would throw.
        Bundle args = getArguments();
        displayProfile = args.getParcelable("display_profile");
        position = args.getInt("position");

        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        ItemTouchHelper.Callback ithCallback = new ItemTouchHelper.Callback() {

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Only vertical dragging is allowed; with swipe flags at 0, onSwiped is never
                // called.
                int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                int swipeFlags = 0;
                return makeMovementFlags(dragFlags, swipeFlags);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView,
                                  RecyclerView.ViewHolder src, RecyclerView.ViewHolder dest) {
                // The model is swapped before the move is announced, so the rows show the swapped
                // data when they are rebound. For example, dragging row 2 onto row 1 swaps their
                // entries and moves the view from 2 to 1, and returning true accepts the move.
                adapter.swapItems(src.getAdapterPosition(), dest.getAdapterPosition());
                adapter.notifyItemMoved(src.getAdapterPosition(), dest.getAdapterPosition());
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }

            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }
        };

        // The same helper is given to the adapter and used by onStartDrag, so a drag started from
        // either goes through one callback.
        final ItemTouchHelper itemTouchHelper = new ItemTouchHelper(ithCallback);
        dragHelper = new RecyclerViewHelper(new RecyclerViewHelper.DragListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder) {
                showItemPicker(viewHolder.getAdapterPosition());
            }
        }, new RecyclerViewHelper.DragStartListener() {
            @Override
            public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
                itemTouchHelper.startDrag(viewHolder);
            }
        });
        dragHelper.attach(recyclerView);

        adapter = new WatchfaceDragAdapter(displayProfile, itemTouchHelper);
        recyclerView.setAdapter(adapter);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        recyclerView.addItemDecoration(itemTouchHelper);

        Button btn = (Button) v.findViewById(R.id.btn_sprint_watch_face_preview);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPreview();
            }
        });
    }

    private void openPreview() {
        // Nine slot keys are read in order, so values[i] holds the profile's item for slot i+1.
        final String[] itemIndexKeys = new String[] {
                "1th", "2th", "3th",
                "4th", "5th", "6th",
                "7th", "8th", "9th"
        };
        int[] values = new int[itemIndexKeys.length];
        for (int i = 0; i < itemIndexKeys.length; i++) {
            values[i] = displayProfile.getItem(itemIndexKeys[i]);
        }
        Intent intent = new Intent(getActivity(), SprintPreviewActivity.class);
        intent.putExtra("extra_item_indices", values);
        // The count is sent with a +3 offset, and onActivityResult removes it again: a count of 4
        // is sent as 7, and a returned 7 becomes 4.
        intent.putExtra("extra_item_count", displayProfile.getCount() + 3);
        // Request code 1 is the one onActivityResult checks.
        startActivityForResult(intent, 1);
    }

    private void showItemPicker(final int adapterPosition) {
        // The row's adapter position picks the profile key, so a row edits the slot at its current
        // position after any drags.
        final String key = Watchface.keyOf(adapterPosition);
        final int value = displayProfile.getItem(key);

        final NumberPickerDialog picker = new NumberPickerDialog(getContext());
        picker.setValue(value);
        picker.show();

        picker.findViewById(R.id.tv_sprint_watchface_confirm)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int newValue = picker.getValue();
                        // A result of -1, or the unchanged value, only closes the picker. For
                        // example, if the value was 5 and 5 is confirmed, the profile is not
                        // touched.
                        if (newValue == -1 || newValue == value) {
                            picker.dismiss();
                            return;
                        }
                        displayProfile.setItem(key, newValue);
                        // Only the edited row is rebound.
                        adapter.notifyItemChanged(adapterPosition);
                        picker.dismiss();
                    }
                });
    }

    @Override
    public void setBackEnabled(boolean enabled) {
        // UNSUPPORTED
    }

    @Override
    public void setNextEnabled(boolean enabled) {
        // UNSUPPORTED
    }

    @Override
    public void refreshPage() {
        // UNSUPPORTED
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The helper is detached and dropped with the view, so it does not outlive the
        // RecyclerView.
        dragHelper.detach();
        dragHelper = null;
    }

    @Override
    public void showRouteData(SprintSettingsAccess presenter) {
        this.presenter = presenter;
    }

    /**
     * Sets RESULT_OK with the current profile and position on the host activity, whether or not
     * anything was edited. The activity is not closed here.
     */
    @Override
    public void showEmpty() {
        Intent data = new Intent();
        data.putExtra("display_profile", displayProfile);
        data.putExtra("position", position);
        getActivity().setResult(Activity.RESULT_OK, data);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the preview request's OK result is handled; any other result leaves the count as it
        // was.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            int newItemCount = data.getIntExtra(
                    "extra_item_count", displayProfile.getCount());
            // Removes the +3 offset added in openPreview, then rebinds every row.
            displayProfile.setCount(newItemCount - 3);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void finish() {
        Activity activity = getActivity();
        // getActivity() is null once the fragment is detached, so the call is guarded.
        if (activity != null) {
            activity.finish();
        }
    }
}
