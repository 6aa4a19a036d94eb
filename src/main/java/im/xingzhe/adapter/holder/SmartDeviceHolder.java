/*
 * Holds one smart device row, caching the device image, name and connected-flag views at creation
 * so the adapter can set them on each bind without further lookups.
 */
package im.xingzhe.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import im.xingzhe.R;

public class SmartDeviceHolder extends RecyclerView.ViewHolder {

    public ImageView icon;
    public TextView name;
    public TextView connectedFlag;

    public SmartDeviceHolder(View itemView) {
        super(itemView);
        icon = (ImageView) itemView.findViewById(R.id.iv_smart_device_img);
        name = (TextView) itemView.findViewById(R.id.tv_smart_device_name);
        connectedFlag = (TextView) itemView.findViewById(R.id.tv_smart_device_connected_flag);
    }
}
