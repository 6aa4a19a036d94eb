/*
 * Lists devices from DeviceConnectPresenter by name, one row per index up to the presenter's
 * device count. Each row is a DeviceHolder2 that holds a single name view.
 */
package im.xingzhe.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.xingzhe.R;
import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.mvp.presetner.DeviceConnectPresenter;

public class SprintDeviceAdapter extends RecyclerView.Adapter {

    private DeviceConnectPresenter presenter;

    public SprintDeviceAdapter(DeviceConnectPresenter presenter) {
        this.presenter = presenter;
    }

    public DeviceHolder2 createDeviceHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new DeviceHolder2(inflater.inflate(R.layout.item_search_sprint_device, parent, false));
    }

    public void bindDevice(DeviceHolder2 holder, int index) {
        SmartDevice device = presenter.getDeviceByIndex(index);

        // When the presenter returns no device for the index, the name is not set.
        if (device != null) {
            holder.nameView.setText(device.getName());
        }

    }

    @Override
    public int getItemCount() {
        // A null presenter counts as an empty list.
        return presenter != null ? presenter.getDeviceCount() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns DeviceHolder2.
        bindDevice((DeviceHolder2) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDeviceHolder(parent, viewType);
    }

    /**
     * Keeps the name TextView, found once per row view.
     */
    static class DeviceHolder2 extends RecyclerView.ViewHolder {

        TextView nameView;

        public DeviceHolder2(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_sprint_name);
        }
    }

}
