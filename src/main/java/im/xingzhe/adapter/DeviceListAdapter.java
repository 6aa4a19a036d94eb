/*
 * Lists smart devices in one or two sections, reading every count, device, signal text and
 * connection state from the presenter on each call. When the presenter has bound devices, section
 * 0 holds them and section 1 holds the getDeviceCount rows under a searching/finished header;
 * otherwise one section holds those rows. getPinnedHeaderViewType decides which kind a section is,
 * and both header and row binding switch on it. Bound rows show connection state, a cadence mode
 * and a delete menu on long press, while other rows show the signal strength text. Tapping any row
 * asks the presenter to connect that device.
 */
package im.xingzhe.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import im.xingzhe.R;
import im.xingzhe.adapter.holder.DeviceHeaderHolder;
import im.xingzhe.adapter.holder.DeviceHolder;
import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.lib.devices.utils.CadenceUtils;
import im.xingzhe.lib.widget.SectionAdapter;
import im.xingzhe.mvp.presetner.DeviceConnectPresenter;
import im.xingzhe.view.PopupMenuHelper;

import java.util.List;

/**
 * 设备列表适配器
 *
 */
public class DeviceListAdapter extends SectionAdapter {

    /**
     * Section kinds, also returned as header view types; they must stay final with constant
     * initializers because bindHeaderHolder and bindDeviceHolder use them as switch case labels.
     */
    private final int headerViewType = 1;
    private final int deviceViewType = 2;

    /**
     * Also receives the connect and remove requests raised by rows.
     */
    private DeviceConnectPresenter presenter;

    public DeviceListAdapter(DeviceConnectPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected CharSequence getSectionName(int sectionIndex) {
        // No section name is supplied; header titles come from bindHeaderHolder instead.
        return null;
    }

    @Override
    public int getSectionCount() {
        // Two sections only while bound devices exist: the bound list first, then the device list.
        return presenter.hasBoundDevices() ? 2 : 1;
    }

    @Override
    protected int getCountInSection(int sectionIndex) {
        // Example: with 2 bound devices and getDeviceCount() of 5, section 0 has 2 rows and
        // section 1 has 5; with nothing bound the single section has 5.
        int size = presenter.getDeviceCount();
        if(presenter.hasBoundDevices() && sectionIndex == 0){ // 已绑定
            List<SmartDevice> devices = presenter.queryBoundDevices();
            // A null bound list counts as empty instead of failing.
            return devices != null ? devices.size() : 0;
        }
        return size;
    }

    @Override
    protected boolean hasFooter(int sectionIndex) {
        // No section has a footer; createFooter returns null and bindFooter does nothing to match.
        return false;
    }

    @Override
    protected boolean isSectionViewType(int viewType) {
        return viewType == headerViewType || deviceViewType == viewType;
    }

    @Override
    public int getPinnedHeaderViewType(int section) {
        // Bound devices put the stored-device section first; every later section, and the only
        // section when nothing is bound, is the device section.
        if(presenter.hasBoundDevices()){
            return section == 0 ? headerViewType : deviceViewType;
        }
        return deviceViewType;
    }

    @Override
    protected RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int headerType) {
        // Both section kinds share one header layout; bindHeaderHolder fills it according to the
        // section.
        return createHeaderHolder(parent, headerType);
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int itemType) {
        // itemType is ignored: every row uses the item_device layout and DeviceHolder.
        return createDeviceHolder(parent, itemType);
    }

    @Override
    protected RecyclerView.ViewHolder createFooter(ViewGroup parent, int itemType) {
        return null;
    }

    protected DeviceHeaderHolder createHeaderHolder(ViewGroup parent, int viewType){
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_device_list_header, parent, false);

        return new DeviceHeaderHolder(itemView);
    }

    protected DeviceHolder createDeviceHolder(ViewGroup parent, int itemType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_device, parent, false);
        return new DeviceHolder(itemView);
    }

    @Override
    protected void bindHeader(RecyclerView.ViewHolder holder, int section) {
        // The cast holds because createHeaderViewHolder always returns a DeviceHeaderHolder.
        bindHeaderHolder((DeviceHeaderHolder) holder, section);
    }

    protected void bindHeaderHolder(DeviceHeaderHolder holder, int section){
        // The section kind decides the header: the stored-device header hides the spinner, while
        // the device header shows the spinner and searching text during a scan and the finished
        // text once the presenter stops scanning.
        int viewType = getPinnedHeaderViewType(section);
        switch (viewType){
            case headerViewType:
                holder.progressBar.setVisibility(View.GONE);
                holder.titleView.setText(R.string.mine_device_label_stored_device);
                break;
            case deviceViewType:
                boolean isScanning = presenter.isScanning();
                holder.progressBar.setVisibility(isScanning ? View.VISIBLE : View.GONE);
                holder.titleView.setText(isScanning ? R.string.mine_device_label_searching
                        : R.string.mine_device_label_search_finish);
                break;
        }
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int section, int position) {
        bindDeviceHolder((DeviceHolder) holder, section, position);
    }

    protected void bindDeviceHolder(DeviceHolder holder, final int section, final int position) {
        // Worked out once per row; it picks the long-press behaviour and which state text the row
        // shows.
        int viewType = getPinnedHeaderViewType(section);
        // The presenter maps section and position to a device; when it has none there, the method
        // returns before touching any view.
        final SmartDevice device = presenter.getDeviceAt(section, position);
        if(device == null){
            return;
        }
        Context context = holder.itemView.getContext();
        int type = device.getType();
        final String name = device.getName();
        String addr = device.getAddress();
        // Signal strength text looked up by address; only device-section rows display it.
        String RSSI = presenter.getRssi(addr);
        // Flags are read only to name a cadence device's wheel or crank mode.
        int flags = device.getFlags();

        // Device type picks the icon: types 3 and 16 share one, as do 11 and 12, and any unlisted
        // type gets the generic equip_00 icon.
        switch (type) {
            case 3: // 心率带
                holder.deviceImg.setImageResource(R.drawable.equip_03);
                break;
            case 16:
                holder.deviceImg.setImageResource(R.drawable.equip_03);
                break;
            case 2: // 踏频器
                holder.deviceImg.setImageResource(R.drawable.equip_02);
                break;
            case 1:
                holder.deviceImg.setImageResource(R.drawable.equip_01);
                break;
            case 14:
                holder.deviceImg.setImageResource(R.drawable.equip_discovery);
                break;
            case 11:
            case 12:
                holder.deviceImg.setImageResource(R.drawable.equip_igps);
                break;
            case 5:
                holder.deviceImg.setImageResource(R.drawable.equip_xingzhe_x1);
                break;
            case 6:
                holder.deviceImg.setImageResource(R.drawable.equip_xingzhe_qi);
                break;
            default:
                holder.deviceImg.setImageResource(R.drawable.equip_00);
                break;
        }
        holder.deviceNameView.setText(name);
        // Empty when the protocol is not 0, 1 or 2; see describeDevice.
        String desc = describeDevice(context, device);
        holder.deviceDescView.setText(desc);

        // Replaced on every bind since holders are reused; the listener captures this row's
        // device.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.connectDevice(device);
            }
        });

        // Only rows in the bound section get the long-press delete menu.
        if(viewType == headerViewType){ // 上方已绑定的设备
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    PopupMenuHelper popupMenu = new PopupMenuHelper(v.getContext(), v);
                    popupMenu.inflate(R.menu.device_delete);
                    popupMenu.show();

                    popupMenu.setOnMenuItemClickListener(new PopupMenuHelper.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Any item of the device_delete menu triggers removal; the clicked
                            // item is not checked.
                            presenter.removeDevice(device);
                            return true;
                        }
                    });

                    // Returning true consumes the long press, so no click or connectDevice
                    // follows on release.
                    return true;
                }
            });
        } else {
            // Clears a long-press listener a recycled holder may still carry from a bound row, so
            // device-section rows offer no delete menu.
            holder.itemView.setOnLongClickListener(null);
        }

        switch (viewType){
            case headerViewType:
                // Connection state is asked by address at bind time, so the text changes only when
                // the row is bound again.
                if(presenter.isConnected(addr)){
                    holder.deviceStateView.setText(R.string.mine_device_label_connected);
                    holder.deviceStateView.setTextColor(ContextCompat.getColor(context, R.color.device_connected));
                }
                else{
                    holder.deviceStateView.setText(R.string.mine_device_label_disconnected);
                    holder.deviceStateView.setTextColor(ContextCompat.getColor(context, R.color.device_not_connected));
                }
                // Only type 2 rows show a mode line. Example: flags passing both isWheelMode and
                // isCrankMode give the wheel-and-crank label, only one of them gives that mode's
                // label, and neither hides the line.
                if(type == 2){
                    holder.deviceModeView.setVisibility(View.VISIBLE);
                    if(CadenceUtils.isWheelMode(flags) && CadenceUtils.isCrankMode(flags)){
                        holder.deviceModeView.setText(R.string.device_cadence_label_wheel_and_crank);
                    }else if(CadenceUtils.isWheelMode(flags)){
                        holder.deviceModeView.setText(R.string.device_cadence_label_wheel_mode);
                    }else if(CadenceUtils.isCrankMode(flags)){
                        holder.deviceModeView.setText(R.string.device_cadence_label_crank_mode);
                    }
                    else{
                        holder.deviceModeView.setVisibility(View.GONE);
                    }
                }
                else{
                    holder.deviceModeView.setVisibility(View.GONE);
                }
                break;
            case deviceViewType:
                // Device-section rows never show a mode and put the signal text, in black, where
                // bound rows show connection state.
                holder.deviceModeView.setVisibility(View.GONE);
                holder.deviceStateView.setText(RSSI);
                holder.deviceStateView.setTextColor(Color.BLACK);
                break;
        }
    }

    @Override
    protected void bindFooter(RecyclerView.ViewHolder holder, int section) {

    }

    /**
     * Maps protocol and type to a label: protocol 2 covers types 2 and 3, protocols 0 and 1 cover
     * a longer list, unlisted types get the fixed other text, and any other protocol leaves the
     * empty string. Only type 14 reads a localized string resource; the rest are fixed text.
     */
    private String describeDevice(Context context, SmartDevice device){
        final int protocol = device.getProtocol();
        String desc = "";

        if(protocol == 2){
            switch (device.getType()){
                case 2:
                    desc = "ANT+踏频器";
                    break;
                case 3:
                    desc = "ANT+心率带";
                    break;
                default:
                    desc = "其他";
                    break;
            }
        }
        else if(protocol == 1
                || protocol == 0){

            switch (device.getType()){
                case 1:
                    desc = "基本概念启孜智能自行车";
                    break;
                case 2:
                    desc = "标准蓝牙踏频器";
                    break;
                case 3:
                    desc = "标准蓝牙心率带";
                    break;
                case 16:
                    desc = "Acme蓝牙心率臂带";
                    break;
                case 4:
                    desc = "手表";
                    break;
                case 6:
                    desc = "智能骑行辅助";
                    break;
                case 14:
                    desc = context.getString(R.string.device_discover_title);
                    break;
                default:
                    desc = "其他";
            }
        }
        return desc;
    }

    @Override
    public View getGroupView(ViewGroup parent, View convertView, int groupPosition, int flags) {
        return null;
    }
}
