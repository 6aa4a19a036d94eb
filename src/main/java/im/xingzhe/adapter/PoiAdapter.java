/*
 * Shows map points of interest, each row with a name, an address and a check icon that marks one
 * chosen row. The selection is a single index kept by the adapter. It starts at 0, can be set from
 * outside, and goes back to 0 on every reload, so after each reload the first row appears checked.
 */
package im.xingzhe.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.baidu.mapapi.search.core.PoiInfo;

import im.xingzhe.R;

import java.util.List;

public class PoiAdapter extends BaseListAdapter<PoiInfo> {

    private int selectedPosition = 0;

    public PoiAdapter(Context context) {
        super(context);
    }

    public PoiAdapter(Context context, List<PoiInfo> items) {
        super(context, items);
    }

    @Override
    public void reloadItems(List<PoiInfo> items, boolean reLoad) {
        super.reloadItems(items, reLoad);
        // The old index may point past the new list, so selection returns to the first row.
        selectedPosition = 0;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change meaning whenever the items are reloaded.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.poi_item, parent, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        PoiInfo poiInfo = getItem(position);
        viewHolder.nameView.setText(poiInfo.name);
        viewHolder.addressView.setText(poiInfo.address);

        // One row gets the checked icon and every other row is set to unchecked, so a recycled row
        // never keeps a stale check.
        if (selectedPosition == position) {
            viewHolder.checkView.setImageResource(R.drawable.circle_checked);
        } else {
            viewHolder.checkView.setImageResource(R.drawable.circle_uncheck);
        }

        return view;
    }

    /**
     * Only stores the index; rows show the new state once getView runs for them again.
     */
    public void setSelectedPosition(final int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    static class ViewHolder {
        @InjectView(R.id.nameView)
        TextView nameView;
        @InjectView(R.id.addressView)
        TextView addressView;
        @InjectView(R.id.checkView)
        ImageView checkView;

        ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
}
