/*
 * Shows a list of Baidu map points of interest, each as a row with the place name and address.
 * getView inflates a row only when no recycled view is passed in, and keeps a ViewHolder in the
 * view's tag so later passes skip the lookups. The ViewHolder has ButterKnife fill its two text
 * fields from the row layout.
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

import com.baidu.mapapi.search.core.PoiInfo;

import im.xingzhe.R;

import java.util.ArrayList;
import java.util.List;

public class LocationSearchAdapter extends BaseAdapter {

    /**
     * Starts as an empty list so that getCount returns 0 when the no-argument constructor is used.
     */
    private List<PoiInfo> items = new ArrayList<>();

    private Context context;

    /**
     * Leaves context null and the list empty, so the adapter shows no rows.
     */
    public LocationSearchAdapter() {

    }

    /**
     * Keeps the given list itself as the backing data; a null list makes getCount throw
     * NullPointerException.
     */
    public LocationSearchAdapter(Context context, List<PoiInfo> results) {
        this.context = context;
        this.items = results;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // A row's id is just its position, so ids do not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;

        if (convertView == null) {
            // Inflates with the parent's own context rather than the stored field, so this path
            // also works after the no-argument constructor.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.location_search_list_item, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        PoiInfo item = items.get(position);
        holder.nameView.setText(item.name);
        holder.addressView.setText(item.address);

        return view;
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
