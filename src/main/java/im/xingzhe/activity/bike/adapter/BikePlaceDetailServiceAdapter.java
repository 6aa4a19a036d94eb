/*
 * Shows each PlaceService as a row with its name and picture. getView inflates the row layout only
 * when no recycled view is offered, and keeps a ViewHolder in the view's tag so later binds skip
 * the lookups. It then sets the name text and starts an image request that shows the default
 * service icon until the picture arrives.
 */
package im.xingzhe.activity.bike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import im.xingzhe.R;
import im.xingzhe.activity.bike.bean.PlaceService;
import im.xingzhe.adapter.BaseListAdapter;
import im.xingzhe.util.image.ImageRequest;

import java.util.List;

public class BikePlaceDetailServiceAdapter extends BaseListAdapter<PlaceService> {

    private DisplayImageOptions displayOptions;

    public BikePlaceDetailServiceAdapter(Context context, List<PlaceService> items) {
        super(context, items);
        // Options that use the default service icon while loading, for an empty address and on
        // failure, cached in memory and on disk.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.bike_place_service_icon_default)
                .showImageForEmptyUri(R.drawable.bike_place_service_icon_default)
                .showImageOnFail(R.drawable.bike_place_service_icon_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // An empty list yields no row view at all.
        if(items.size() == 0) return null;
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.new_carts_service_type_detail_adapter,parent,false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled view already carries the holder that was stored in its tag when it was
            // first inflated.
            holder = (ViewHolder) convertView.getTag();
        }
        PlaceService placeService = items.get(position);
        holder.CarServiceFlag.setText(placeService.getName());
        // In this chain the first load takes the picture address and the second takes the target
        // ImageView.
        new ImageRequest()
                .context(context)
                .load(placeService.getPicture())
                .placeholder(R.drawable.bike_place_service_icon_default)
                .load(holder.carServiceIcon);
        return convertView;
    }

    class ViewHolder {

        @InjectView(R.id.carServiceFlag)
        TextView CarServiceFlag;
        @InjectView(R.id.carServiceIcon)
        ImageView carServiceIcon;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
}
