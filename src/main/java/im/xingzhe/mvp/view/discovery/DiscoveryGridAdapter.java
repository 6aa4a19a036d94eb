/*
 * Binds discovery grid items into cells showing an icon, a title and up to two badges. The items
 * come from a DiscoveryGridView presenter that is held only weakly. The count and each item are
 * read live from the presenter, so the grid turns empty once the presenter is gone. One
 * adapter-wide click listener serves every cell. It finds the clicked holder through the
 * RecyclerView recorded while the adapter is attached, then passes the item at that holder's
 * position to openGridItem.
 */
package im.xingzhe.mvp.view.discovery;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import im.xingzhe.R;
import im.xingzhe.model.json.DiscoveryGridItem;
import im.xingzhe.mvp.presetner.compare.DiscoveryGridView;
import im.xingzhe.util.ImageLoader3;
import im.xingzhe.view.SimpleBadgeView;

import java.lang.ref.WeakReference;

public class DiscoveryGridAdapter extends RecyclerView.Adapter<DiscoveryGridAdapter.GridItemHolder> implements View.OnClickListener {

    private WeakReference<DiscoveryGridView> presenterRef;
    private RecyclerView recyclerView;

    public DiscoveryGridAdapter(DiscoveryGridView presenter) {
        this.presenterRef = new WeakReference<>(presenter);
    }

    @Override
    public GridItemHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View itemView = inflater.inflate(R.layout.item_discovery_grid_item, viewGroup, false);
        return new GridItemHolder(itemView);
    }

    @Override
    public void onBindViewHolder(GridItemHolder viewHolder, int position) {
        viewHolder.itemView.getContext();
        // Read from the presenter at bind time; each bind therefore shows the presenter's current
        // data at this position.
        DiscoveryGridItem item = getItem(position);
        // 二级标题
        viewHolder.subtitle.setVisibility(View.GONE);
        // 徽章显示
        switch (item.getBadgeType()) {
            // Badge type 0 hides both badges.
            case 0:
                viewHolder.leftBadge.setVisibility(View.GONE);
                viewHolder.rightBadge.setVisibility(View.GONE);
                break;
            // Badge type 1 uses only the right badge, and only while the item's isShow flag is
            // set.
            case 1:
                viewHolder.leftBadge.setVisibility(View.GONE);

                // For display types 1000, 1300 and 1700, the right badge shows a message count
                // instead of a plain badge.
                boolean isMessageType = item.getDisplayType() == 1000
                        || item.getDisplayType() == 1300
                        || item.getDisplayType() == 1700;
                if (item.getIsShow()) {
                    // 圆点
                    viewHolder.rightBadge.setVisibility(View.VISIBLE);
                    if (isMessageType) {
                        // The count is capped for display: 150 shows "99+", while 42 shows "42".
                        String countText = item.getMessageCount() > 99 ? "99+" : "" + item.getMessageCount();
                        viewHolder.rightBadge.setRectBadge(6, countText);
                    } else {
                        // For other display types the badge is reset rather than given text.
                        viewHolder.rightBadge.reset();
                    }
                } else {
                    if (isMessageType) {
                        // Hiding the badge also zeroes the count on the item object itself, so a
                        // later bind shows no leftover count.
                        item.setMessageCount(0);
                    }
                    viewHolder.rightBadge.setVisibility(View.GONE);
                }
                break;
            // Badge type 2 shows only the left text badge, falling back to "NEW" when the item has
            // no badge name.
            case 2:
                viewHolder.rightBadge.setVisibility(View.GONE);
                viewHolder.leftBadge.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(item.getBadgeName())) {
                    viewHolder.leftBadge.setRectBadge(6, "NEW");
                } else {
                    viewHolder.leftBadge.setRectBadge(6, item.getBadgeName());
                }
                break;
            // Badge type 3 combines the other two: the left badge follows type 2, and the right
            // badge follows type 1.
            case 3:
                viewHolder.leftBadge.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(item.getBadgeName())) {
                    viewHolder.leftBadge.setRectBadge(6, "NEW");
                } else {
                    viewHolder.leftBadge.setRectBadge(6, item.getBadgeName());
                }

                boolean isMessageType2 = item.getDisplayType() == 1000
                        || item.getDisplayType() == 1300
                        || item.getDisplayType() == 1700;
                if (item.getIsShow()) {
                    // 圆点
                    viewHolder.rightBadge.setVisibility(View.VISIBLE);
                    if (isMessageType2) {
                        String countText = item.getMessageCount() > 99 ? "99+" : "" + item.getMessageCount();
                        viewHolder.rightBadge.setRectBadge(6, countText);
                    } else {
                        viewHolder.rightBadge.reset();
                    }
                } else {
                    if (isMessageType2) {
                        item.setMessageCount(0);
                    }
                    viewHolder.rightBadge.setVisibility(View.GONE);
                }
                break;
        }

        // 图标/图片
        if (!TextUtils.isEmpty(item.getDisplayIcon())) {
            // A remote icon URL takes priority over the built-in drawables.
            ImageLoader3.getInstance().displayImage(item.getDisplayIcon(), viewHolder.icon, ImageLoader3.ICON_OPTIONS, 10);
        } else {
            // Without a URL, the built-in icon is chosen by display type. For display types not
            // listed, and for badge types outside 0 to 3, the recycled cell keeps whatever its
            // previous bind set.
            switch (item.getDisplayType()) {
                case 1000:
                    viewHolder.icon.setImageResource(R.drawable.ic_xingzhe_find_challenge);
                    break;
                case 1100:
                    viewHolder.icon.setImageResource(R.drawable.ic_xingzhe_find_activity);
                    break;
                case 1200:
                    viewHolder.icon.setImageResource(R.drawable.ic_xingzhe_find_topic);
                    break;
                case 1300:
                    viewHolder.icon.setImageResource(R.drawable.ic_xingzhe_find_exchange);
                    break;
                case 1400:
                    viewHolder.icon.setImageResource(R.drawable.ic_xingzhe_find_rankinglist);
                    break;
                case 1500:
                    viewHolder.icon.setImageResource(R.drawable.ic_xingzhe_find_shop);
                    break;
                case 1600:
                    viewHolder.icon.setImageResource(R.drawable.ic_xingzhe_find_news);
                    break;
                case 1700:
                    viewHolder.icon.setImageResource(R.drawable.ic_xingzhe_find_events);
                    break;
            }
        }
        // 主标题
        viewHolder.title.setText(item.getDisplayName());
        // 注册点击事件
        viewHolder.itemView.setOnClickListener(this);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // The RecyclerView is recorded so that onClick can map a clicked view back to its holder.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);

        // Cleared on detach, so clicks that arrive afterwards find no holder and do nothing.
        this.recyclerView = null;
    }

    @Override
    public void onClick(View itemView) {
        // Uses the holder's current adapter position, so the item still matches after inserts or
        // removals that happened since the cell was bound.
        RecyclerView.ViewHolder viewHolder = recyclerView != null ? recyclerView.getChildViewHolder(itemView) : null;
        DiscoveryGridView presenter = presenterRef != null ? presenterRef.get() : null;
        if (viewHolder != null && presenterRef != null) {
            DiscoveryGridItem discoveryGridItem = getItem(viewHolder.getAdapterPosition());
            if (discoveryGridItem != null) {
                presenter.openGridItem(discoveryGridItem);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Asked again on every call; the adapter keeps no copy of the items.
        DiscoveryGridView presenter = presenterRef != null ? presenterRef.get() : null;
        return presenter != null ? presenter.getGridCount() : 0;
    }

    /**
     * Returns null once the presenter has been collected.
     */
    public DiscoveryGridItem getItem(int position) {
        DiscoveryGridView presenter = presenterRef != null ? presenterRef.get() : null;
        return presenter != null ? presenter.getGridItemAt(position) : null;
    }

    class GridItemHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView title;
        TextView subtitle;
        SimpleBadgeView leftBadge;
        SimpleBadgeView rightBadge;

        /**
         * The badge colours are set once when the holder is created, so each bind only changes
         * badge visibility and text.
         */
        public GridItemHolder(View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.itemIcon);
            title = itemView.findViewById(R.id.itemText);
            subtitle = itemView.findViewById(R.id.secondText);

            leftBadge = itemView.findViewById(R.id.badge_left);
            rightBadge = itemView.findViewById(R.id.badge_right);

            // 设置红点
            leftBadge.setBadgeColor(ContextCompat.getColor(itemView.getContext(), R.color.md_red_400));
            rightBadge.setBadgeColor(ContextCompat.getColor(itemView.getContext(), R.color.md_red_400));
        }
    }

}
