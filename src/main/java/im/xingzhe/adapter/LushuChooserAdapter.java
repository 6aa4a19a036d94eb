/*
 * Shows saved routes as selectable rows, each with a map image, a check box, a title, an id label
 * and a distance. getView reuses rows through a tagged ViewHolder and stores the row position in
 * the check box's tag. onCheckedChanged reads that tag back and passes the matching Lushu and its
 * new state to the registered OnLushuCheckedListener. toggleCheck flips a row's box and so goes
 * through the same listener path.
 */
package im.xingzhe.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import im.xingzhe.R;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.model.database.Lushu;
import im.xingzhe.util.AppUtils;
import im.xingzhe.util.ImageLoader3;

/**
 * The adapter acts as the check change listener for every row's check box, which lets a single
 * handler serve all rows.
 */
public class LushuChooserAdapter extends BaseListAdapter<Lushu> implements CompoundButton.OnCheckedChangeListener {

    public interface OnLushuCheckedListener {
        void onItemChecked(Lushu lushu, boolean isChecked);
    }

    /**
     * May be null, in which case check changes are simply not reported.
     */
    private OnLushuCheckedListener checkedListener;

    public LushuChooserAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_lushu_chooser, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);

            // Sizes the map to the full display width with a 640:280 ratio, once per new row; for
            // example a width of 1080 gives 1080 * 280 / 640 = 472 after integer division.
            int width = AppSettings.getInstance().getDisplayWidth();
            int height = width * 280 / 640;    // 路书图片宽高比
            ViewGroup.LayoutParams params = viewHolder.mapView.getLayoutParams();
            params.width = width;
            params.height = height;
            viewHolder.mapView.setLayoutParams(params);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Lushu item = getItem(position);
        // 路书地图
        String url = item.getImageUrl();
        // A route with no image URL shows the default map drawable instead.
        if (TextUtils.isEmpty(url)) {
            viewHolder.mapView.setImageResource(R.drawable.summary_default_map);
        } else {
            ImageLoader3.getInstance().display(url, viewHolder.mapView, ImageLoader3.TYPE_MAP, 4);
        }

        // 选中状态
        viewHolder.checkBox.setOnCheckedChangeListener(null);
        // The listener was removed just above, so the new position tag and the item's display
        // state can be applied without firing onCheckedChanged for a recycled box; the listener is
        // attached again afterwards.
        viewHolder.checkBox.setTag(position);
        viewHolder.checkBox.setChecked(item.isDisplay());
        viewHolder.checkBox.setOnCheckedChangeListener(this);

        // 路书标题
        String lushuTitle = item.getTitle();
        // An empty title falls back to the file name, and a null file name shows as empty text.
        if (TextUtils.isEmpty(lushuTitle)) {
            lushuTitle = item.getFileName();
        }
        viewHolder.lushuTitle.setText(lushuTitle == null ? "" : lushuTitle);

        // 路书 id
        String lushuId = item.isUploadEnable() ? "#" + item.getServerId() : "临时路书";
        // Routes that can be uploaded show "#" followed by their server id, and all others show a
        // fixed temporary-route label.
        viewHolder.lushuId.setText(lushuId);

        // 路书距离
        String distance = AppUtils.formatDistance(item.getDistance()) + " km";
        // The formatted distance gets a " km" suffix appended here.
        viewHolder.lushuDistance.setText(distance);

        return convertView;
    }

    /**
     * Expects a row view returned by getView, since it reads the ViewHolder from the tag. Changing
     * the box fires onCheckedChanged, which then notifies the listener.
     */
    public void toggleCheck(View view) {
        ViewHolder gridViewHolder = (ViewHolder) view.getTag();
        gridViewHolder.checkBox.setChecked(!gridViewHolder.checkBox.isChecked());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The tag is the position set in getView; a box with no tag is ignored.
        Object tag = buttonView.getTag();
        if (tag != null) {
            int position = (int) tag;
            Lushu item = getItem(position);

            if (checkedListener != null) {
                checkedListener.onItemChecked(item, isChecked);
            }
        }
    }

    /**
     * Holds a row's views, which ButterKnife fills from the row layout when the holder is created.
     */
    class ViewHolder {
        @InjectView(R.id.lushu_map)
        ImageView mapView;
        @InjectView(R.id.lushu_check_btn)
        CheckBox checkBox;
        @InjectView(R.id.tv_lushu_title)
        TextView lushuTitle;
        @InjectView(R.id.tv_lushu_id)
        TextView lushuId;
        @InjectView(R.id.tv_lushu_distance)
        TextView lushuDistance;

        public ViewHolder(final View itemView) {
            ButterKnife.inject(this, itemView);
        }
    }

    /**
     * Replaces any earlier listener; passing null stops notifications.
     */
    public void setListener(OnLushuCheckedListener listener) {
        this.checkedListener = listener;
    }
}
