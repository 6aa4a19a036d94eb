/*
 * Edits which watch-face pages are shown and in what order, in a draggable RecyclerView list laid
 * out as: an "open" header, the open profiles, a divider row that heads the closed group, then the
 * closed profiles. A row's group field decides both which header text it gets and the profile's
 * open flag, which every move writes back through setOpen. Rows toggle through ItemActionListener,
 * which moves a profile across the divider, or drag it by hand through an ItemTouchHelper built on
 * attach. Both paths refuse to close or drag away the last open profile, and getProfiles returns
 * the profiles in their current order.
 */
package im.xingzhe.adapter;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.xingzhe.R;
import im.xingzhe.databinding.SprintWatchfacePagingBinding;
import im.xingzhe.lib.devices.sprint.entity.DisplayProfile;
import im.xingzhe.util.DensityUtil2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProfilePagingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Group values kept in each PagingItem; header and divider rows use them only to pick their
     * text.
     */
    private final int OPEN_STATE = 0;
    private final int CLOSED_STATE = 1;

    /**
     * getItemViewType returns only these two values: rows with a profile are PAGING, header and
     * divider rows are TEXT.
     */
    private final int VIEW_TYPE_PAGING = 1;
    private final int VIEW_TYPE_TEXT =2;

    /**
     * RecyclerView 中的数据项即可以是分割线也可以是 profile, 这是为了使其中一个条目变成可用于分割 state 的文本
     */
    private class PagingItem {

        private int group = OPEN_STATE;
        private DisplayProfile profile;

        public PagingItem(int state, DisplayProfile profile) {
            this.group = state;
            this.profile = profile;
        }
    }

    /**
     * One shared instance, so indexOf and the identity check in swapItems can find the divider.
     * The top header is a separate object.
     */
    private final PagingItem dividerItem = new PagingItem(CLOSED_STATE, null);

    /**
     * Created in onAttachedToRecyclerView, so startDrag works only once the adapter is attached.
     */
    private ItemTouchHelper dragHelper;
    private final List<PagingItem> items = new ArrayList<>();
    private final ItemActionListener listener = new ItemActionListener() {
        @Override
        public void onOpen(RecyclerView.ViewHolder holder) {
            // Opening a profile moves it to just above the divider, the end of the open group.
            moveItemToGroup(holder.getAdapterPosition(), OPEN_STATE);
        }

        @Override
        public void onClose(RecyclerView.ViewHolder holder) {
            // 必须至少有一个界面开启
            if (!hasMultipleOpen()) {
                return;
            }
            moveItemToGroup(holder.getAdapterPosition(), CLOSED_STATE);
        }

        @Override
        public boolean onDragStart(RecyclerView.ViewHolder holder) {
            startDrag(holder);
            // Returns true even when startDrag refuses to start the drag.
            return true;
        }
    };

    private boolean editMode;


    /**
     * The list is built in two passes: open profiles first, then closed ones, each in their input
     * order. Example: [A open, B closed, C open] gives [header, A, C, divider, B].
     */
    public ProfilePagingAdapter(List<DisplayProfile> profiles) {
        items.add(new PagingItem(OPEN_STATE, null));
        for (DisplayProfile profile : profiles) {
            if (profile.isOpen()) {
                items.add(new PagingItem(OPEN_STATE, profile));
            }
        }
        items.add(dividerItem);
        for (DisplayProfile profile : profiles) {
            if (!profile.isOpen()) {
                items.add(new PagingItem(CLOSED_STATE, profile));
            }
        }
    }

    /**
     * Only the profile is replaced; the row keeps its group.
     */
    public void setProfileAt(int adapterPosition, DisplayProfile profile) {
        items.get(adapterPosition).profile = profile;
        notifyItemChanged(adapterPosition);
    }

    public void startDrag(RecyclerView.ViewHolder holder) {
        // 如果只剩下一个屏幕,不开始拖动
        PagingItem item = items.get(holder.getAdapterPosition());
        // The sole open profile cannot be dragged, so at least one page stays open.
        if (!hasMultipleOpen() && item.group == OPEN_STATE) {
            return;
        }
        // Header and divider rows carry no profile and are never dragged.
        if (item.profile == null) {
            return;
        }
        dragHelper.startDrag(holder);
    }

    public DisplayProfile getProfile(int position) {
        PagingItem item = position >= 0 && position < items.size() ? items.get(position) : null;
        return item != null ? item.profile : null;
    }

    /**
     * Counts only rows with a profile, so the two text rows never count as open.
     */
    private boolean hasMultipleOpen() {
        int openCount = 0;
        for (PagingItem item : items) {
            if (item.profile == null) {
               continue;
            }
            if (item.group == OPEN_STATE) {
                openCount++;
            }
        }
        return openCount > 1;
    }

    /**
     * 获取全部 profile 包括隐藏的
     */
    public List<DisplayProfile> getProfiles() {
        // Profiles come back in list order, so the result carries the order and open flags as they
        // stand after the user's moves.
        List<DisplayProfile> fullProfiles = new ArrayList<>();
        for (PagingItem item : items) {
            if (item.profile != null) {
                fullProfiles.add(item.profile);
            }
        }
        return fullProfiles;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // A full rebind is needed because every row's enabled flag depends on editMode.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        dragHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Only vertical dragging is allowed, and swipe flags are 0, so onSwiped is never
                // triggered.
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // 开始拖动时检查互斥
                PagingItem item = items.get(viewHolder.getAdapterPosition());
                // This check runs again on each move, so the last open profile cannot be dragged
                // down past the divider.
                if (!hasMultipleOpen() && item.group == OPEN_STATE) {
                    return false;
                }
                return swapItems(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            }

            @Override
            public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
                // Nothing may be dropped on position 0, so the open header always stays first.
                return target.getAdapterPosition() != 0;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }
        });
        dragHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * The target is computed before the removal. Example with [H, A, B, D, C]: closing A (from 1)
     * gives to = 4; after removal [H, B, D, C], inserting at 4 gives [H, B, D, C, A]. Opening C
     * (from 4) gives to = 3, and the result is [H, A, B, C, D]. The remove does not shift the
     * divider here because an opened row always sits below it.
     */
    private void moveItemToGroup(int from, int group) {
        final int to;
        if (group == OPEN_STATE) {
            to = items.indexOf(dividerItem);
        } else {
            to = items.size() - 1;
        }
        PagingItem item = items.remove(from);
        item.group = group;
        item.profile.setOpen(item.group == OPEN_STATE);
        items.add(to, item);
        notifyItemMoved(from, to);
        // Both rows are rebound after the move so their selected state and text match the new
        // group.
        notifyItemChanged(from);
        notifyItemChanged(to);
    }

    /**
     * The dragged row takes the group of the row it passes, and a passed profile row takes the
     * dragged row's old group. Header and divider rows keep their group. Example: in [H, A, D, C],
     * dragging A down over D sets A to closed and gives [H, D, A, C].
     */
    private boolean swapItems(int from, int to) {
        PagingItem fromItem = items.get(from);
        PagingItem toItem = items.get(to);
        int tmp = fromItem.group;
        fromItem.group = toItem.group;
        // 特殊情况:拖动分割线至切换组
        if (tmp == CLOSED_STATE && toItem.group == CLOSED_STATE && toItem == dividerItem) {
            fromItem.group = OPEN_STATE;
        }
        if (toItem.profile != null) {
            toItem.group = tmp;
        }
        // fromItem always has a profile, because startDrag refuses rows without one.
        fromItem.profile.setOpen(fromItem.group == OPEN_STATE);
        Collections.swap(items, from, to);
        notifyItemMoved(from, to);
        notifyItemChanged(from);
        notifyItemChanged(to);
        return true;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case VIEW_TYPE_PAGING:
                final View pagingRoot = inflater.inflate(R.layout.item_sprint_watchface_paging, parent, false);
                return new BindingViewHolder(pagingRoot);
            case VIEW_TYPE_TEXT:
                final TextView textView = new TextView(parent.getContext());
                return new TextViewHolder(textView);
            default:
                // Unreachable, since getItemViewType yields only the two handled types.
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The item is looked up by the holder's current adapter position, not the position
        // argument.
        PagingItem item = items.get(holder.getAdapterPosition());
        if (holder instanceof TextViewHolder) {
            // 分割文本
            final int state = item.group;
            TextViewHolder textHolder = (TextViewHolder) holder;
            final Context context = textHolder.textView.getContext();
            final TextView textView = textHolder.textView;
            textView.setTextColor(ContextCompat.getColor(context, R.color.grey_666666));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            textView.setText(state == OPEN_STATE ? R.string.device_sprint_settings_paging_watchface_open_page :
                    R.string.device_sprint_settings_paging_watchface_close_page);
            // 6dp vertical padding and 12dp left padding set the header rows apart from the
            // profile rows.
            int vPadding = DensityUtil2.dp2px(6);
            textView.setPadding(DensityUtil2.dp2px(12), vPadding, 0, vPadding);
        } else {
            DisplayProfile profile = item.profile;
            // 普通选项
            BindingViewHolder bindingHolder = (BindingViewHolder) holder;
            SprintWatchfacePagingBinding binding = bindingHolder.binding;

            // Rows can be toggled only in edit mode; selected mirrors the profile's open flag.
            binding.setEnabled(editMode);
            binding.setSelected(profile.isOpen());
            binding.setTitle(profile.getName());
            binding.setHolder(holder);
            // The holder and the shared listener go into the binding, so the row layout can report
            // open, close and drag for this holder.
            binding.setListener(listener);

            binding.executePendingBindings();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).profile != null ? VIEW_TYPE_PAGING : VIEW_TYPE_TEXT;
    }

    static class BindingViewHolder extends RecyclerView.ViewHolder {
        SprintWatchfacePagingBinding binding;
        public BindingViewHolder(View root) {
            super(root);
            binding = DataBindingUtil.bind(root);
        }
    }

    static class TextViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public TextViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView;
        }
    }

    /**
     * Row actions passed through the binding. onDragStart returns whether the event was handled.
     */
    public interface ItemActionListener {
        void onOpen(RecyclerView.ViewHolder holder);
        void onClose(RecyclerView.ViewHolder holder);
        boolean onDragStart(RecyclerView.ViewHolder holder);
    }

}
