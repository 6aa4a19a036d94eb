/*
 * Adapts an int array to adapter views and reuses convert views when they are given. The array
 * sets the count and supplies the value returned as each position's item and id. Every cell shows
 * the altitude label with the altitude icon above it, tinted with the sport watchface item title
 * color list.
 */
package im.xingzhe.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import im.xingzhe.R;

public class SportItemAdapter extends BaseAdapter {

    private int[] items;

    public SportItemAdapter(int[] items) {
        this.items = items;
    }


    @Override
    public int getCount() {
        // A null array counts as empty.
        return null != items ? items.length : 0;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        // The id is the array value itself, so equal values give equal ids.
        return items[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int itemIcon = items[position];
        Context context = parent.getContext();

        TextView textView;

        // Inflates only when there is no view to recycle; both branches then find the same
        // TextView.
        if (null == convertView) {
            LayoutInflater inflater =
                LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.item_watchface_sport_item, parent, false);

            textView = (TextView) convertView.findViewById(R.id.tv_sport_item);

        } else {
            textView = (TextView) convertView.findViewById(R.id.tv_sport_item);
        }

        // Wrapping lets DrawableCompat apply a color state list as the icon's tint.
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context,
                R.drawable.sport_dashboard_altitude));
        DrawableCompat.setTintList(drawable, ContextCompat.getColorStateList(context,
                R.color.sport_watchface_item_title));

        textView.setText(R.string.sport_tag_altitude);
        // Places the icon above the text, using its intrinsic size.
        textView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);

        return convertView;
    }
}
