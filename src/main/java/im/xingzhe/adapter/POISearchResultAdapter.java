package im.xingzhe.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;

import im.xingzhe.R;

import java.util.List;

/**
 * The places found by a map search, each row with the place's name and address.
 */
public class POISearchResultAdapter extends BaseListAdapter<PoiInfo> {

    public POISearchResultAdapter(Context context) {
        super(context);
    }

    /**
     * Shows the list, in place of the rows shown so far when clear, after them otherwise.
     */
    public void setData(List<PoiInfo> list, boolean clear) {
        reloadItems(list, clear);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.poi_item, parent, false);
            view.findViewById(R.id.checkView).setVisibility(View.GONE);
        }
        PoiInfo poiInfo = getItem(position);
        ((TextView) view.findViewById(R.id.nameView)).setText(poiInfo.name);
        ((TextView) view.findViewById(R.id.addressView)).setText(poiInfo.address);
        return view;
    }
}
