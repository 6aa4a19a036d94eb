/*
 * Lists a device's watch faces by reading everything from a SprintSettingsAccess instead of
 * holding a list. The item count comes from getWatchfaceCount, and each row's title comes from the
 * key that Watchface.keyOf gives for its position. Long-pressing a row's action button starts a
 * drag through the ItemTouchHelper supplied by the caller. swapWatchfaces exchanges the stored
 * index values of two keys and sends no change notification. Both references are dropped when the
 * adapter is detached from its RecyclerView.
 */
package im.xingzhe.adapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import im.xingzhe.R;
import im.xingzhe.lib.devices.sprint.callbacks.SprintSettingsAccess;
import im.xingzhe.lib.devices.sprint.entity.Watchface;

/**
 * 表盘列表适配器
 */
public class WatchfaceAdapter extends RecyclerView.Adapter<WatchfaceAdapter.WatchfaceViewHolder> {

    private ItemTouchHelper dragHelper;
    private SprintSettingsAccess manager;


    /**
     * The drag helper is owned by the caller; this adapter only calls startDrag on it.
     */
    public WatchfaceAdapter(SprintSettingsAccess sprintManager, ItemTouchHelper dragHelper) {
        this.manager = sprintManager;
        this.dragHelper = dragHelper;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // After detach, binding or counting would dereference these null fields, so the adapter
        // must be attached again with new references before reuse.
        manager = null;
        dragHelper = null;
    }

    @Override
    public WatchfaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View watchfaceChild = inflater.inflate(R.layout.item_watchface, parent, false);
        return new WatchfaceViewHolder(watchfaceChild);
    }

    @Override
    public void onBindViewHolder(final WatchfaceViewHolder holder, int position) {
        // Position maps to a key, and the key maps to a title; the adapter itself stores no
        // titles.
        holder.titleView.setText(manager.getWatchfaceTitle(Watchface.keyOf(position)));
        // The listener is replaced on every bind and captures this holder, so a long press drags
        // the row currently shown.
        holder.actionButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                dragHelper.startDrag(holder);
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return manager.getWatchfaceCount();
    }

    /**
     * Example: if the keys for positions 0 and 2 hold indexes 5 and 7, afterwards the key for 0
     * holds 7 and the key for 2 holds 5. No notify call is made, so the caller must refresh the
     * view.
     */
    public void swapWatchfaces(int position1, int position2) {
        String key1 = Watchface.keyOf(position1);
        String key2 = Watchface.keyOf(position2);
        int value1 = manager.getWatchfaceIndex(key1);
        int value2 = manager.getWatchfaceIndex(key2);
        manager.setWatchfaceIndex(key1, value2);
        manager.setWatchfaceIndex(key2, value1);
    }

    public static class WatchfaceViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageButton actionButton;
        View divider, flagView;

        /**
         * The child views are looked up once per holder instead of on every bind.
         */
        public WatchfaceViewHolder(View watchfaceChild) {
            super(watchfaceChild);
            actionButton = (ImageButton) watchfaceChild.findViewById(R.id.tv_sprint_watchface_item_btn);
            titleView = (TextView) watchfaceChild.findViewById(R.id.tv_sprint_watchface_item_title);
            divider = watchfaceChild.findViewById(R.id.divider);
            flagView = watchfaceChild.findViewById(R.id.flag);
        }
    }
}
