/*
 * Feeds rule details to an AdapterView, showing each rule's description and one of its two
 * pictures. The showOnIcon flag is fixed at construction and picks either the on picture or the
 * off picture for every item. getView reuses rows through a ViewHolder kept in each row's tag.
 * updateData replaces the contents and asks the view to redraw.
 */
package im.xingzhe.mvp.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import im.xingzhe.R;
import im.xingzhe.model.json.level.RuleDetail;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.ImageLoader3;

import java.util.ArrayList;
import java.util.List;

public class RuleDetailAdapter extends BaseAdapter {
    private Context context;
    private boolean showOnIcon;
    private List<RuleDetail> rules = new ArrayList<>();

    public RuleDetailAdapter(Context context, boolean showOnIcon, List<RuleDetail> list) {
        this.context = context;
        this.showOnIcon = showOnIcon;
        this.rules = list;
    }

    /**
     * Copies into the existing rules list rather than swapping the reference, so the list given to
     * the constructor is cleared and refilled as well. The argument must be non-null for addAll.
     */
    public void updateData(List<RuleDetail> list) {
        BikeLogger.logVerbose("zdf", "[RuleDetailAdapter] updateData, list = " + list);
        rules.clear();
        rules.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rules.size();
    }

    @Override
    public Object getItem(int position) {
        return rules.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BikeLogger.logVerbose("zdf", "[RuleDetailAdapter] getView, position = " + position + ", convertView = " + convertView);
        ViewHolder holder;
        // A new row is inflated only when no recycled view is passed in. The holder stored as the
        // row's tag lets later calls skip the view lookups.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_rule_detail_gridview, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RuleDetail item = (RuleDetail) getItem(position);
        holder.itemText.setText(item.getRuleDesc());
        ImageLoader3.getInstance().displayImage(showOnIcon ? item.getRulePicOn() : item.getRulePicOff(),
               holder.itemIcon, ImageLoader3.imageOptions, 11);
        return convertView;
    }

    class ViewHolder {
        @InjectView(R.id.itemIcon)
        ImageView itemIcon;
        @InjectView(R.id.itemText)
        TextView itemText;

        ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
}
