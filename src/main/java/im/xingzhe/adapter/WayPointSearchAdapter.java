/*
 * Lists way point search results as rows showing a title and an address. The list given to the
 * constructor is kept by reference, so changes to it appear after the adapter is notified. The
 * no-argument constructor leaves context null and the list empty. getView never reads context and
 * inflates from the parent's context instead.
 */
package im.xingzhe.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import im.xingzhe.R;
import im.xingzhe.model.lushu.WayPoint;

import java.util.ArrayList;
import java.util.List;

public class WayPointSearchAdapter extends BaseAdapter {

    private Context context;

    private List<WayPoint> points = new ArrayList<>();

    public WayPointSearchAdapter() {

    }

    public WayPointSearchAdapter(Context context, List<WayPoint> points) {
        this.context = context;
        this.points = points;
    }

    @Override
    public Object getItem(int position) {
        return points.get(position);
    }

    @Override
    public int getCount() {
        return points.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so ids don't stay stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (null == convertView) {
            // Inflated against the parent without attaching it, so the row's XML layout params
            // apply.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.location_search_list_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // getView reads the same list that getCount sizes, so the position is always inside it.
        WayPoint point = points.get(position);
        viewHolder.nameView.setText(point.getTitle());
        viewHolder.addressView.setText(point.getAddress());


        return convertView;
    }


    static class ViewHolder {

        @InjectView(R.id.nameView)
        TextView nameView;

        @InjectView(R.id.addressView)
        TextView addressView;

        ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }

    }

}
