/*
 * RecyclerView adapter that shows a fixed array of ISportItem. SportAutoDashboardItem entries use
 * the auto dashboard layout and all others use the digital layout. Each bind sizes the cell from
 * PanelSize.defaultLayout by position, applies the animate factor and text sizes, and themes it
 * through the DashboardStyle. updatePoint, updateBleState and refreshAll push data into the items;
 * the last two then rebind every cell.
 */
package im.xingzhe.mvp.view.sport;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.calc.data.DisplayPoint;
import im.xingzhe.util.DensityUtil2;
import im.xingzhe.model.sport.ISportItem;
import im.xingzhe.model.sport.SportAutoDashboardItem;
import im.xingzhe.view.sport.AbsSportItemView;
import im.xingzhe.view.sport.AutoSportItemView;
import im.xingzhe.view.sport.DigitalSportItemView;
import im.xingzhe.view.theme.DashboardStyle;

public class SportItemAdapter extends RecyclerView.Adapter<SportItemAdapter.ItemViewHolder> {

    private static final int TYPE_AUTO_DASHBOARD = 1;
    private static final int TYPE_DIGITAL = 2;

    /**
     * Final, so the adapter never swaps its array; only the contents of items change.
     */
    private final ISportItem[] items;
    private DashboardStyle itemListener;
    /**
     * Read at bind time; setAnimateFactor sends no notification, so the new value reaches a cell
     * on its next bind.
     */
    private float animateFactor = 0;

    public SportItemAdapter(ISportItem[] items,
                            DashboardStyle listener) {
        this.items = items;
        this.itemListener =listener;
    }

    public ItemViewHolder createItemViewHolder(final ViewGroup parent, int viewType) {
        AbsSportItemView itemView = null;
        switch (viewType) {
            case TYPE_AUTO_DASHBOARD:
                itemView = (AbsSportItemView) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_sport_auto_dashboard, parent, false);
                break;
            case TYPE_DIGITAL:
                itemView = (AbsSportItemView) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_sport_data_digital, parent, false);
                break;
        }

        if (itemView == null) {
            throw new IllegalArgumentException("unknown item view type:" + viewType);
        } else {
            itemView.bindViews();
            return new ItemViewHolder(itemView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items[position] instanceof SportAutoDashboardItem ? TYPE_AUTO_DASHBOARD : TYPE_DIGITAL;
    }

    public void bindItem(ItemViewHolder holder, final int position) {
        AbsSportItemView itemView = (AbsSportItemView) holder.itemView;
        // Indexed directly by position, so defaultLayout needs an entry for every item.
        PanelSize size = PanelSize.defaultLayout[position];
        // 设置 LayoutParams 比例
        itemView.setLayoutWeight(size.count);
        itemView.setItemHeight(size.width);
        itemView.setAnimateFactor(animateFactor);

        // The first three cells get a 36dp minimum text size, whichever of the two view classes
        // they use.
        if (position < 3) {
            if (itemView instanceof DigitalSportItemView) {
                DigitalSportItemView digital = (DigitalSportItemView) itemView;
                digital.setMinTextSize(DensityUtil2.dpToPx(App.getInstance(), 36.0F));
            } else if (itemView instanceof AutoSportItemView) {
                AutoSportItemView digital = (AutoSportItemView) itemView;
                digital.setMinTextSize(DensityUtil2.dpToPx(App.getInstance(), 36.0F));
            }
        }
        // todo itemView可以根据数据和布局自适应TextSize
        if (itemView instanceof DigitalSportItemView) {
            ((DigitalSportItemView) itemView).setTextSize(size.height);
        } else if (itemView instanceof AutoSportItemView) {
            ((AutoSportItemView) itemView).setTextSize(size.height);
        }
        // The theme is applied only when bindItem reports true.
        if (itemView.bindItem(items[position])){
            itemView.setTheme(itemListener);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public long getItemId(int position) {
        if (items == null) {
            // 当列表没有数据时, 返回position(0)也不影响
            return position;
        } else {
            // Ids come from each item's hashCode.
            return items[position].hashCode();
        }
    }

    public void updatePoint(DisplayPoint point) {
        if (items == null || items.length == 0) {
            return;
        }

        for (ISportItem item : items) {
            item.update(point, true);
        }
    }

    /**
     * After updating every item's BLE state, all cells are rebound.
     */
    public void updateBleState() {
        if (items == null || items.length == 0) {
            return;
        }

        for (ISportItem item : items) {
            item.updateBleState(true);
        }
        // 通知所有item刷新
        notifyItemRangeChanged(0, getItemCount());
    }

    public void setAnimateFactor(float factor) {
        this.animateFactor = factor;
    }

    /**
     * Updates each item with a null point and then rebinds every cell.
     */
    public void refreshAll() {
        if (items == null || items.length == 0) {
            return;
        }

        for (ISportItem item : items) {
            item.update(null, true);
        }
        notifyItemRangeChanged(0, getItemCount());
    }

    /**
     * Detaches every item but leaves the array and cells in place.
     */
    public void detachAll() {
        if (items == null) {
            return;
        }

        for (ISportItem item : items) {
            item.detach();
        }
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {

        private ItemViewHolder(View itemView) {
            super(itemView);
        }
    }
}
