/*
 * Lays out smart devices in sections through SectionAdapter. Each section has a title header
 * followed by its device rows, and no section has a footer. Section counts, row counts, device
 * items, connection state and selection handling all come from DeviceListPresenter. This adapter
 * only maps section indexes to title strings and presenter items to row views.
 */
package im.xingzhe.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import im.xingzhe.R;
import im.xingzhe.adapter.holder.SmartDeviceGroupHolder;
import im.xingzhe.adapter.holder.SmartDeviceHolder;
import im.xingzhe.lib.widget.SectionAdapter;
import im.xingzhe.mvp.presetner.DeviceListPresenter;
import im.xingzhe.util.text.TextSpanUtils;

public class SmartDeviceAdapter extends SectionAdapter {


    private DeviceListPresenter presenter;

    public SmartDeviceAdapter(DeviceListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public int getSectionCount() {
        return presenter.getGroupCount();
    }

    @Override
    protected int getCountInSection(int section) {
        return presenter.getGroupItemCount(section);
    }

    protected SmartDeviceGroupHolder createTitleHolder(ViewGroup parent,int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new SmartDeviceGroupHolder(inflater.inflate(R.layout.item_smart_device_title, parent, false));
    }

    protected SmartDeviceHolder createDeviceHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new SmartDeviceHolder(inflater.inflate(R.layout.item_smart_device, parent, false));
    }

    protected void bindTitle(SmartDeviceGroupHolder holder, int section) {

        // Only sections 0, 1 and 2 have titles here: sensor, computer and other. For any other
        // section index the title text is not set.
        switch (section) {
            case 0:
                holder.title.setText(R.string.device_type_sensor);
                break;

            case 1:
                holder.title.setText(R.string.device_type_computer);
                break;

            case 2:
                holder.title.setText(R.string.device_type_other);
                break;
        }
    }

    protected void bindDevice(SmartDeviceHolder holder, int section, int index) {

        final DeviceListPresenter.DeviceItem deviceItem = presenter.getItem(section, index);

        // A null item returns before any view is touched or any click listener is set.
        if (null == deviceItem) {
            return;
        }

        Context context = holder.itemView.getContext();

        CharSequence title = deviceItem.getTitle();
        CharSequence subTitle;

        // The item's own title is preferred. When it is null or empty, the string resource from
        // getTitleRes is used instead.
        if (TextSpanUtils.isEmptyOrNull(title)) {
            subTitle = context.getString(deviceItem.getTitleRes());
        } else {
            subTitle = title;
        }

        holder.icon.setImageResource(deviceItem.getIconRes());
        holder.name.setText(subTitle);
        // A connected device shows its name in the global blue color and also shows the connected
        // flag. presenter.connectDevice is queried separately for the color and for the flag.
        holder.name.setTextColor(ContextCompat.getColor(context,
                presenter.connectDevice(deviceItem) ? R.color.global_blue_color : R.color.smart_device_type_title ));

        holder.connectedFlag.setVisibility(presenter.connectDevice(deviceItem) ? View.VISIBLE : View.INVISIBLE);

        // The listener captures this bind's item, so a recycled row selects the device it
        // currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onDeviceSelected(deviceItem);
            }
        });
    }


    @Override
    public View getGroupView(ViewGroup parent, View convertView, int section, int index) {
        return null;
    }


    @Override
    protected boolean hasFooter(int section) {
        return false;
    }

    @Override
    protected CharSequence getSectionName(int section) {
        return null;
    }


    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int section, int index) {

        // Casts without checking, so createItemViewHolder must keep returning SmartDeviceHolder.
        bindDevice((SmartDeviceHolder) holder, section, index);
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        return createDeviceHolder(parent, viewType);
    }

    @Override
    protected RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        return createTitleHolder(parent, viewType);
    }

    @Override
    protected RecyclerView.ViewHolder createFooter(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    protected void bindHeader(RecyclerView.ViewHolder holder, int section) {

        // Relies on createHeaderViewHolder returning a SmartDeviceGroupHolder.
        bindTitle((SmartDeviceGroupHolder) holder, section);
    }

    @Override
    protected void bindFooter(RecyclerView.ViewHolder holder, int section) {

    }
}
