/*
 * RecyclerView adapter that shows an array of ISportItem as digital cells. SportMainDigitalItem
 * entries use the main layout, which carries the device click listener; all others use the plain
 * digital layout. Each bind sizes the cell from PanelSize.layouts by item count and position,
 * themes it with the DashboardStyle and sets its edit state. updatePoint, updateBleState and
 * refreshAll push new data into the items, and the last two then rebind cells.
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
import im.xingzhe.model.sport.SportDigitalItem;
import im.xingzhe.model.sport.watchface.SportMainDigitalItem;
import im.xingzhe.view.sport.AbsSportItemView;
import im.xingzhe.view.sport.DeviceClickListener;
import im.xingzhe.view.sport.DigitalSportItemView;
import im.xingzhe.view.sport.MainSportItemView;
import im.xingzhe.view.theme.DashboardStyle;

public class DigitalItemAdapter extends RecyclerView.Adapter<DigitalItemAdapter.DigitalViewHolder> {

    private static final int TYPE_MAIN_DIGITAL = 1;
    private static final int TYPE_DIGITAL = 2;

    private ISportItem[] items;
    private DeviceClickListener deviceClickListener;
    /**
     * Style applied as the theme of each cell on bind; replacing it rebinds every cell.
     */
    private DashboardStyle itemListener;
    /**
     * Combined with each item's own edit mode when setting edit state.
     */
    private final boolean editable;

    public DigitalItemAdapter(ISportItem[] items, DashboardStyle listener, boolean editable) {
        this.items = items;
        this.itemListener =listener;
        this.editable = editable;
    }

    public void setItemListener(DashboardStyle listener) {
        // Passing the same instance skips the full rebind.
        if (itemListener == listener) {
            return;
        }

        this.itemListener = listener;
        // 更新所有子项
        notifyDataSetChanged();
    }

    public void setItems(ISportItem[] items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public DigitalViewHolder createItemViewHolder(final ViewGroup parent, int viewType) {
        AbsSportItemView itemView = null;
        switch (viewType) {
            // The device listener is set only when the cell is created, so one set later does not
            // reach cells that already exist.
            case TYPE_MAIN_DIGITAL:
                itemView = (AbsSportItemView) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_sport_data_main_digital, parent, false);
                ((MainSportItemView) itemView).setDeviceClickListener(deviceClickListener);
                break;
            case TYPE_DIGITAL:
                itemView = (AbsSportItemView) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_sport_data_digital, parent, false);
                break;
        }

        // A view type other than the two constants throws.
        if (itemView == null) {
            throw new IllegalArgumentException("unknown item view type:" + viewType);
        } else {
            itemView.bindViews();
            return new DigitalViewHolder(itemView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items[position] instanceof SportMainDigitalItem ? TYPE_MAIN_DIGITAL : TYPE_DIGITAL;
    }

    public void bindItem(DigitalViewHolder holder, final int position) {
        DigitalSportItemView itemView = (DigitalSportItemView) holder.itemView;
        // The first three cells get a 36dp minimum text size.
        if (position < 3) {
            itemView.setMinTextSize(DensityUtil2.dpToPx(App.getInstance(), 36.0F));
        }
        PanelSize size = null;
        // The row is the item count minus five and the column is the position; for example, six
        // items read layouts[1][0] through layouts[1][5].
        size = PanelSize.layouts[getItemCount() - 5][position];

        // 设置 LayoutParams 比例
        itemView.setLayoutWeight(size.count);
        itemView.setItemHeight(size.width);
        itemView.setTextSize(size.height);
        ISportItem item = items[position];
        // The theme is applied only when bindItem reports true.
        if (itemView.bindItem(item)) {
            itemView.setTheme(itemListener);
        }
        // Edit state comes from the item's sport context together with the adapter's editable
        // flag.
        itemView.setEditState(item.getSportContext().isEditMode(), editable);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    public void onBindViewHolder(DigitalViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public DigitalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public ISportItem getItem(int position) {
        if (position >= 0 && position < getItemCount()) {
            return items[position];
        } else {
            return null;
        }
    }

    public ISportItem[] getItems() {
        return items;
    }

    /**
     * 同类型替换
     */
    public boolean replaceItem(int position, int correlationId) {
        // Keeps the item's kind and sport context but creates a new item for correlationId,
        // detaches the old one and rebinds that cell. Returns false for positions out of range.
        if (position >= 0 && position < getItemCount()) {
            ISportItem oldItem = items[position];

            if (oldItem instanceof SportMainDigitalItem) {
                items[position] = new SportMainDigitalItem(oldItem.getSportContext(), correlationId);
            } else {
                items[position] = new SportDigitalItem(oldItem.getSportContext(), correlationId);
            }
            oldItem.detach();
            notifyItemChanged(position);
            return true;
        }
        return false;
    }

    @Override
    public long getItemId(int position) {
        if (items == null) {
            // 当列表没有数据时, 返回position(0)也不影响
            return position;
        } else {
            // Ids come from the item object's hashCode, so replaceItem gives that position a new
            // id.
            return items[position].hashCode();
        }
    }

    public void setDeviceClickListener(DeviceClickListener listener) {
        this.deviceClickListener = listener;
    }

    /**
     * Only the items are updated; no adapter notification is sent.
     */
    public void updatePoint(DisplayPoint point) {
        if (items == null || items.length == 0) {
            return;
        }

        for (ISportItem item : items) {
            item.update(point, true);
        }
    }

    public void updateBleState() {
        if (items == null || items.length == 0) {
            return;
        }

        for (ISportItem item : items) {
            item.updateBleState(true);
        }
        // todo 这里有一个问题，只能更新第一个item
        notifyItemRangeChanged(0, 1);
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
     * Detaches every item; the array and cells remain in place.
     */
    public void detachAll() {
        if (items == null) {
            return;
        }

        for (ISportItem item : items) {
            item.detach();
        }
    }

    static class DigitalViewHolder extends RecyclerView.ViewHolder {

        private DigitalViewHolder(View itemView) {
            super(itemView);
        }
    }
}
