/*
 * A RecyclerView holder for one device row. Its image, name, description, state and mode views are
 * exposed as public fields and filled when the holder is built.
 */
package im.xingzhe.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import im.xingzhe.R;

public class DeviceHolder extends RecyclerView.ViewHolder {

    @InjectView(R.id.iv_device_img)
    public ImageView deviceImg;

    @InjectView(R.id.tv_device_name)
    public TextView deviceNameView;

    @InjectView(R.id.tv_device_desc)
    public TextView deviceDescView;

    @InjectView(R.id.tv_device_state)
    public TextView deviceStateView;

    @InjectView(R.id.tv_device_mode)
    public TextView deviceModeView;

    public DeviceHolder(View itemView) {
        super(itemView);
        // Assigns the five fields from itemView through DeviceHolder$$ViewInjector, which throws
        // if the row layout lacks any of their ids.
        ButterKnife.inject(this, itemView);
    }
}
