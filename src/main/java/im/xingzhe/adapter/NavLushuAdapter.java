/*
 * Lists routes for a navigation chooser, one row per route showing its title and formatted
 * distance. Rows are recycled through a ViewHolder kept in the view's tag, and items come from
 * BaseListAdapter's getItem.
 */
package im.xingzhe.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import im.xingzhe.R;
import im.xingzhe.model.database.Lushu;
import im.xingzhe.util.AppUtils;

import java.util.List;

public class NavLushuAdapter extends BaseListAdapter<Lushu> {

    public NavLushuAdapter(Context context, List<Lushu> lushus) {
        super(context, lushus);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated against parent without attaching, so the row takes the parent's layout
            // params.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_nav_lushu_chooser, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Lushu lushu = getItem(position);
        holder.titleView.setText(lushu.getTitle());
        // Appends ' km' to the formatted distance, e.g. '12.3 km' when the formatter returns
        // '12.3'.
        holder.distanceView.setText(AppUtils.formatDistance(lushu.getDistance()) + " km");

        return convertView;
    }

    class ViewHolder {

        @InjectView(R.id.tv_lushu_title)
        TextView titleView;
        @InjectView(R.id.tv_lushu_distance)
        TextView distanceView;

        ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
}
