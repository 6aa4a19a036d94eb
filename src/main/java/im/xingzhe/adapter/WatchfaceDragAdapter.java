/*
 * Shows the nine watchface slots of a DisplayProfile as a draggable list, mapping each row
 * position to a profile key through Watchface.keyOf. Each row's title comes from the value stored
 * in its slot, and a long press on the row's button starts an ItemTouchHelper drag. swapItems
 * exchanges the values of two slots in the profile and does not notify, so callers move or refresh
 * rows themselves.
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
import im.xingzhe.lib.devices.sprint.entity.DisplayProfile;
import im.xingzhe.lib.devices.sprint.entity.Watchface;

/**
 * Description: 拖拽控制器
 */
public class WatchfaceDragAdapter extends RecyclerView.Adapter<WatchfaceDragAdapter.WatchfaceDragHolder> {

    private DisplayProfile profile;
    /**
     * Used by each row's long-press listener; cleared when the adapter is detached from its
     * RecyclerView.
     */
    private ItemTouchHelper touchHelper;

    public WatchfaceDragAdapter(DisplayProfile profile, ItemTouchHelper helper) {
        this.profile = profile;
        this.touchHelper = helper;
    }

    public DisplayProfile getProfile() {
        return profile;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        touchHelper = null;
    }

    @Override
    public WatchfaceDragHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.item_watchface, parent, false);
        return new WatchfaceDragHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final WatchfaceDragHolder holder, int position) {
        // Position becomes a key, the key gives the stored value, and the value gives the title.
        int value = profile.getItem(Watchface.keyOf(position));
        String title = Watchface.titleOfIndex(value);
        holder.titleView.setText(title);
        holder.deleteButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                touchHelper.startDrag(holder);
                // Returning true consumes the long press so no other long-click handling runs.
                return true;
            }
        });
    }

    /**
     * Swaps stored values, not keys; e.g. if slot 0 holds 5 and slot 2 holds 7, afterwards slot 0
     * holds 7 and slot 2 holds 5.
     */
    public void swapItems(int fromPosition, int toPosition) {
        String keyFrom = Watchface.keyOf(fromPosition);
        String keyTo = Watchface.keyOf(toPosition);
        int from = profile.getItem(keyFrom);
        int to = profile.getItem(keyTo);
        profile.setItem(keyFrom, to);
        profile.setItem(keyTo, from);
    }

    @Override
    public int getItemCount() {
        // The row count is fixed at nine, whatever the profile holds.
        return 9;
    }

    public static class WatchfaceDragHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageButton deleteButton;
        View divider;
        View flag;

        public WatchfaceDragHolder(View itemView) {
            super(itemView);
            deleteButton = (ImageButton) itemView
                    .findViewById(R.id.tv_sprint_watchface_item_btn);
            titleView = (TextView) itemView
                    .findViewById(R.id.tv_sprint_watchface_item_title);
            divider = itemView
                    .findViewById(R.id.divider);
            flag = itemView
                    .findViewById(R.id.flag);
        }
    }
}
