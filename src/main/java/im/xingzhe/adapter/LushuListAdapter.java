/*
 * Lists route files from a device as selectable cards, showing for each file the Lushu record
 * found by using the file's id as a server id. Lookups are cached per position in lushuCache, and
 * setItems clears that cache whenever the list is swapped. Selection lives in selectedMap keyed by
 * server id, not position, so it outlasts list changes. In single-select mode each change first
 * clears earlier picks. Bound rows toggle selection from the header or the checkbox, and
 * getSelectedIds returns the checked ids.
 */
package im.xingzhe.adapter;

import android.content.Context;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import im.xingzhe.R;
import im.xingzhe.lib.devices.core.sync.DeviceFile;
import im.xingzhe.model.database.Lushu;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.util.AppUtils;
import im.xingzhe.util.ImageLoader3;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 路书列表的Adapter
 */
public class LushuListAdapter extends RecyclerView.Adapter<LushuListAdapter.LushuHolder> {

    private List<DeviceFile> items;
    /**
     * Keyed by list position, not by file id. Entries are added in getLushu and cleared in setItems.
     */
    private SparseArray<Lushu> lushuCache;
    private RecyclerView recyclerView;
    /**
     * Maps server id to checked state; unchecked ids stay in the map with false, so readers test
     * the value rather than presence.
     */
    private LongSparseArray<Boolean> selectedMap;
    /**
     * When true, setSelected clears the map before each put, so only the latest entry remains.
     */
    private boolean singleSelect;

    public LushuListAdapter(boolean singleItem) {
        this.singleSelect = singleItem;
        this.lushuCache = new SparseArray<>();
        this.selectedMap = new LongSparseArray<>();
    }

    public LushuListAdapter() {
        this(false);
    }

    @Override
    public long getItemId(int position) {
        // Uses the record's server id as the item id, or -1 when no record matches the file.
        Lushu lushu = getLushu(position);
        return lushu != null ? lushu.getServerId() : -1;
    }

    public void setItems(List<DeviceFile> items) {
        this.items = items;
        // The cache is keyed by position, so stale entries would show old records at new positions
        // if it were kept.
        lushuCache.clear();
        notifyDataSetChanged();
    }

    @Override
    public LushuHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.item_sprint_navigation_lushu, parent, false);
        return new LushuHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final LushuHolder holder, int position) {
        Context context = holder.itemView.getContext();
        final Lushu lushu = getLushu(position);
        // With no record, every view is reset and both listeners are removed so a recycled holder
        // shows nothing from its previous row.
        if (lushu == null) {
            holder.distanceView.setText("");
            holder.titleView.setText("");
            holder.numberView.setVisibility(View.GONE);
            holder.map.setImageDrawable(null);
            holder.selector.setChecked(false);
            holder.header.setOnClickListener(null);
            holder.selector.setOnClickListener(null);
            return;
        }

        // distance
        holder.distanceView.setText(AppUtils.formatDistance(lushu.getDistance()) + context.getString(R.string.unit_km));
        // title
        String title = lushu.getTitle() == null ? "" : lushu.getTitle();
        holder.titleView.setText(title);
        // map
        int width = AppSettings.getInstance().getDisplayWidth();
        // Keeps the map at a 280:640 ratio of screen width; e.g. 1080 px gives 1080 * 280 / 640 =
        // 472 after integer division.
        int height = width * 280 / 640;
        ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        holder.map.setLayoutParams(layoutParams);
        // route image path
        String imagePath = lushu.getImageUrl();
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cloneFrom(ImageLoader3.DEFAULT_MAP_OPTIONS).displayer(new SimpleBitmapDisplayer())
                .build();
        ImageLoader3.getInstance().displayImage(imagePath, holder.map, options, 4);
        // number
        if (lushu.getServerId() <= 0) {
            holder.numberView.setVisibility(View.GONE);
        } else {
            holder.numberView.setVisibility(View.VISIBLE);
            holder.numberView.setText("#" + lushu.getServerId());
        }
        // selector
        boolean selected = selectedMap.get(lushu.getServerId()) != null
                && selectedMap.get(lushu.getServerId());
        holder.selector.setChecked(selected);
        holder.header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A header tap flips the checkbox by hand, while a checkbox tap reads the state
                // the box has already switched to.
                boolean checked = !holder.selector.isChecked();
                holder.selector.setChecked(checked);
                setSelected(lushu, checked);
            }
        });
        holder.selector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = v instanceof CompoundButton
                        && ((CompoundButton) v).isChecked();
                setSelected(lushu, checked);
            }
        });
    }

    /**
     * notifyDataSetChanged rebinds every row, which is what unchecks the previously chosen row in
     * single-select mode.
     */
    private void setSelected(Lushu lushu, boolean checked) {
        if (selectedMap == null) {
            return;
        }
        if (singleSelect) {
            selectedMap.clear();
        }
        selectedMap.put(lushu.getServerId(), checked);
        notifyDataSetChanged();
    }

    /**
     * Needs items non-null and position in range. A null lookup is stored too, but SparseArray.get
     * returns null for it, so that position is looked up again on the next call.
     */
    private Lushu getLushu(int position) {
        DeviceFile file = items.get(position);
        Lushu lushu = lushuCache.get(position);
        if (lushu == null) {
            lushu = Lushu.getByServerId(file.getId());
            lushuCache.put(position, lushu);
        }
        return lushu;
    }

    /**
     * Returns null when nothing was ever recorded, and an empty list when every entry is false;
     * e.g. {5: true, 7: false} gives [5].
     */
    public List<Long> getSelectedIds() {
        if (selectedMap == null || selectedMap.size() == 0) {
            return null;
        }
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < selectedMap.size(); i++) {
            long id = selectedMap.keyAt(i);
            Boolean checked = selectedMap.get(id);
            if (checked) {
                ids.add(id);
            }
        }
        return ids;
    }

    /**
     * Only marks ids as checked: it does not clear entries in single-select mode and does not
     * notify, so rows already shown keep their old checkbox state until rebound.
     */
    public void selectIds(long... ids) {
        if (ids == null) {
            return;
        }
        for (long id : ids) {
            selectedMap.put(id, true);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Holds the card's views, looked up once by id when the holder is created.
     */
    public static class LushuHolder extends RecyclerView.ViewHolder {

        TextView distanceView;
        TextView titleView;
        TextView numberView;
        CheckBox selector;
        ImageView map;
        View header;

        public LushuHolder(View itemView) {
            super(itemView);
            map = (ImageView) itemView.findViewById(R.id.map_view);
            titleView = (TextView) itemView.findViewById(R.id.lushu_title);
            numberView = (TextView) itemView.findViewById(R.id.lushu_number);
            distanceView = (TextView) itemView.findViewById(R.id.route_distance);
            selector = (CheckBox) itemView.findViewById(R.id.cb_lushu_selector);
            header = itemView.findViewById(R.id.ct_lushu_header);
        }
    }
}
