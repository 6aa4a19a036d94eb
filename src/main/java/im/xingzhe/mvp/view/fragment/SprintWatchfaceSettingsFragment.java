/*
 * Lets the user reorder and edit the device's watchface slots in a list. The list is backed by a
 * WatchfaceAdapter over the device settings access, so showRouteData must run before
 * onViewCreated. Drags move items through the adapter's swap, and a tap opens a number picker that
 * writes a new index for that slot. The preview button collects the current index of each slot in
 * order and hands the array to a preview screen. Most page-view callbacks here are empty.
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
import im.xingzhe.adapter.WatchfaceAdapter;
import im.xingzhe.fragment.BaseFragment;
import im.xingzhe.lib.devices.sprint.callbacks.SprintSettingsAccess;
import im.xingzhe.lib.devices.sprint.entity.Watchface;
import im.xingzhe.lib.devices.sprint.view.SprintPageView;
import im.xingzhe.util.RecyclerViewHelper;
import im.xingzhe.view.NumberPickerDialog;

import java.util.Map;

public class SprintWatchfaceSettingsFragment extends BaseFragment implements SprintPageView {

    private RecyclerView recyclerView;
    /**
     * Turns touches into item clicks and drag starts; it is released and dropped in onDestroyView.
     */
    private RecyclerViewHelper dragHelper;
    private WatchfaceAdapter adapter;

    private SprintSettingsAccess deviceSettings;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sprint_settings_watch_face, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Drag is vertical only and swipe is off (swipe flags 0). With long-press drag disabled, a
        // drag starts only through dragHelper's drag-start listener.
        final ItemTouchHelper touchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                return makeMovementFlags(ItemTouchHelper.DOWN | ItemTouchHelper.UP, 0);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                // Swaps the data first, then tells the list that the row moved; both calls use the
                // positions before the move, so dragging row 2 over row 1 swaps slots 2 and 1 and
                // moves row 2 to 1.
                adapter.swapWatchfaces(
                        source.getAdapterPosition(),
                        target.getAdapterPosition());
                adapter.notifyItemMoved(
                        source.getAdapterPosition(),
                        target.getAdapterPosition());
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

            }

            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }
        });
        dragHelper = new RecyclerViewHelper(new RecyclerViewHelper.DragListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder) {
                showItemEditor(holder.getAdapterPosition());
            }
        }, new RecyclerViewHelper.DragStartListener() {
            @Override
            public void onDragStart(RecyclerView.ViewHolder holder) {
                touchHelper.startDrag(holder);
            }
        });
        dragHelper.attachTo(recyclerView);

        // The adapter is built from deviceSettings here, so that reference must already be set.
        adapter = new WatchfaceAdapter(deviceSettings, touchHelper);
        recyclerView.setAdapter(adapter);
        touchHelper.attachToRecyclerView(recyclerView);
        recyclerView.addItemDecoration(touchHelper);

        Button btnPreview = (Button) view.findViewById(R.id.btn_sprint_watch_face_preview);
        btnPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPreview();
            }
        });

    }

    private void showPreview() {
        Map<String, Integer> indices = deviceSettings.getWatchfaceMap();
        // Position i of the array takes the index stored under Watchface.keyOf(i), for i from 0 to
        // size-1; with 3 entries, previewIndices[2] is the value at keyOf(2). Each of those keys
        // must be present, since unboxing a missing value throws NullPointerException.
        int[] previewIndices = new int[indices.size()];
        for (int i = 0; i < indices.size(); i++) {
            String key = Watchface.keyOf(i);
            int index = indices.get(key);
            previewIndices[i] = index;
        }

        Intent intent = new Intent(getActivity(), SprintPreviewActivity.class);
        intent.putExtra("extra_item_indices", previewIndices);
        startActivity(intent);
    }

    private void showItemEditor(final int position) {
        // The slot key comes from the row's adapter position, and the slot's current index
        // pre-fills the picker.
        final String key = Watchface.keyOf(position);
        final int value = deviceSettings.getWatchfaceIndex(key);
        final NumberPickerDialog dialog = new NumberPickerDialog(getContext());
        dialog.setValue(value);
        dialog.show();

        View tvConfirm = dialog.findViewById(R.id.tv_sprint_watchface_confirm);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int selected = dialog.getValue();
                // A result of -1 or the unchanged value closes the dialog without writing. Any
                // other value, such as 7 when the slot held 4, is written to the device settings,
                // and only that row is redrawn.
                if (selected == -1 || selected == value) {
                    dialog.dismiss();
                } else {
                    deviceSettings.setWatchfaceIndex(key, selected);
                    adapter.notifyItemChanged(position);
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the helper's hold on the list; the next onViewCreated makes a new one.
        dragHelper.release();
        dragHelper = null;
    }

    @Override
    public void showEmpty() {
    }

    @Override
    public void showRouteData(SprintSettingsAccess settings) {
        // Must be called before onViewCreated, which builds the adapter from this reference.
        this.deviceSettings = settings;
    }

    @Override
    public void setBackEnabled(boolean status) {

    }

    @Override
    public void setNextEnabled(boolean status) {

    }

    @Override
    public void refreshPage() {

    }

    @Override
    public void finish() {
        // Closes the host activity only while the fragment is still attached.
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

}
