/*
 * Holds a smart device list group header, looking up its title text view once when the holder is
 * created.
 */
package im.xingzhe.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import im.xingzhe.R;

public class SmartDeviceGroupHolder extends RecyclerView.ViewHolder {

    public TextView title;

    public SmartDeviceGroupHolder(View itemView) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.tv_smart_device_group_title);
    }
}
