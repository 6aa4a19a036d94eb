/*
 * Backs a device list screen that shows devices in three fixed groups: sensors, bike computers and
 * watches. Each group is a list of DeviceItem entries, built once in the constructor. The view
 * reads the lists through getGroupCount, getGroupItemCount and getItem. getProtocolType turns an
 * item's list type into a protocol type before DeviceConfig is asked whether that type is
 * supported. Watch flags are read from and written to RemoteSharedPrefs. The presenter registers
 * with DeviceConfig as a connection listener when it is built, so onDestroy has to be called to
 * unregister it and drop the view.
 */
package im.xingzhe.mvp.presetner;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.calc.display.RemoteServiceManager;
import im.xingzhe.devices.config.DeviceConfig;
import im.xingzhe.lib.devices.api.DeviceHub;
import im.xingzhe.lib.devices.api.DeviceStateListener;
import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.lib.devices.utils.AntUtils;
import im.xingzhe.mvp.view.compare.BaseContextView;
import im.xingzhe.settings.RemoteSharedPrefs;
import im.xingzhe.settings.BaseSharedPreference;

import java.util.ArrayList;
import java.util.List;

public class DeviceListPresenter implements DeviceStateListener {

    /**
     * Group（分类），标识这个设备属于哪个分组
     * 传感器
     */
    public static final int GROUP_SENSORS = 0;
    /**
     * 码表
     */
    public static final int GROUP_COMPUTERS = 1;
    /**
     * 手表、手环
     */
    public static final int GROUP_WATCHES = 2;

    /**
     * Type（设备类型），标识这个具体是哪一种设备
     * 齐
     */
    public static final int TYPE_QI = 1;
    public static final int TYPE_CADENCE = 2;
    /**
     * 心率表
     */
    public static final int TYPE_HEART_RATE = 3;
    /**
     * Type values are not in sequence: the belt is 17 while most others run from 1 to 16. They
     * only have to be distinct, because duplicate case labels in getProtocolType would not
     * compile.
     */
    public static final int TYPE_HEART_RATE_BELT = 17;

    public static final int TYPE_XINGZHE_X1 = 4;
    public static final int TYPE_GARMIN = 5;
    public static final int TYPE_BRYTON = 6;
    public static final int TYPE_IGPSPORT = 7;
    public static final int TYPE_SPRINT = 8;
    public static final int TYPE_XPLOVA = 18;
    public static final int TYPE_XOSS_G = 19;
    public static final int TYPE_BICI = 9;
    public static final int TYPE_MAIBU = 10;
    public static final int TYPE_TENCENT_WATCH = 11;
    public static final int TYPE_ANDROID_WATCH = 12;
    public static final int TYPE_PEBBLE = 13;
    public static final int TYPE_TICWATCH = 14;
    /**
     * T6 is not put in any group by initGroups and has no case in getProtocolType, so it maps to
     * protocol type 0.
     */
    public static final int T6 = 15;
    public static final int TYPE_DISCOVERY = 16;

    private BaseContextView view;
    /**
     * Keyed by the GROUP_* constants 0, 1 and 2. Because the keys run on from 0, the accessors'
     * checks of an index against size() also work as checks of a key.
     */
    private SparseArray<List<DeviceItem>> groups;

    public DeviceListPresenter(BaseContextView view) {
        this.view = view;
        // Every new presenter calls finishWorkout on the shared RemoteServiceManager before
        // registering, so creating one has this side effect even if the list is never shown.
        RemoteServiceManager.getInstance().finishWorkout();
        // Paired with removeListener in onDestroy; until that runs, onConnectionStateChanged can
        // fire on this instance.
        DeviceConfig.addListener(this);
        initGroups();
    }

    /**
     * Builds the three lists in display order. Every item here gets a string-resource title, so
     * getTitle returns null for all of them and only getTitleRes carries the title.
     */
    private void initGroups() {
        groups = new SparseArray<>();

        // 传感器
        List<DeviceItem> items = new ArrayList<>();
        // The list is stored in the map before it is filled, and the map holds that same list
        // object, so the add calls that follow still show up in the group.
        groups.put(GROUP_SENSORS, items);
        items.add(new DeviceItem(R.drawable.ic_smart_device_qi, R.string.device_qi_title, GROUP_SENSORS, TYPE_QI));
        items.add(new DeviceItem(R.drawable.ic_smart_device_cadence, R.string.device_cadence_title, GROUP_SENSORS, TYPE_CADENCE));
        items.add(new DeviceItem(R.drawable.ic_smart_device_heartrate, R.string.device_heartrate_title, GROUP_SENSORS, TYPE_HEART_RATE));
        items.add(new DeviceItem(R.drawable.ic_smart_device_heartrate_belt, R.string.device_heartrate_belt_title, GROUP_SENSORS, TYPE_HEART_RATE_BELT));
        // 码表
        items = new ArrayList<>();
        groups.put(GROUP_COMPUTERS, items);
        items.add(new DeviceItem(R.drawable.ic_smart_device_xoss_g, R.string.device_xoss_g_title, GROUP_COMPUTERS, TYPE_XOSS_G));
        items.add(new DeviceItem(R.drawable.ic_smart_device_sprint, R.string.device_sprint_xz_title, GROUP_COMPUTERS, TYPE_SPRINT));
        items.add(new DeviceItem(R.drawable.ic_smart_device_xplova, R.string.device_xplova_xz_title, GROUP_COMPUTERS, TYPE_XPLOVA));
        items.add(new DeviceItem(R.drawable.ic_smart_device_xingzhe_x1, R.string.device_xingzhe_x1_title, GROUP_COMPUTERS, TYPE_XINGZHE_X1));
        items.add(new DeviceItem(R.drawable.ic_smart_device_garmin, R.string.device_garmin_title, GROUP_COMPUTERS, TYPE_GARMIN));
        items.add(new DeviceItem(R.drawable.ic_smart_device_bryton, R.string.device_bryton_title, GROUP_COMPUTERS, TYPE_BRYTON));
        items.add(new DeviceItem(R.drawable.ic_smart_device_igpsport, R.string.device_igsport_title, GROUP_COMPUTERS, TYPE_IGPSPORT));
        items.add(new DeviceItem(R.drawable.ic_smart_device_discovery, R.string.device_discover_title, GROUP_COMPUTERS, TYPE_DISCOVERY));
        // 手表
        items = new ArrayList<>();
        groups.put(GROUP_WATCHES, items);
        items.add(new DeviceItem(R.drawable.ic_smart_device_bici, R.string.device_bici_title, GROUP_WATCHES, TYPE_BICI));
        items.add(new DeviceItem(R.drawable.ic_smart_device_maibu, R.string.device_watch_item_maibu, GROUP_WATCHES, TYPE_MAIBU));
        items.add(new DeviceItem(R.drawable.ic_smart_device_tx_watch, R.string.device_watch_item_tencent, GROUP_WATCHES, TYPE_TENCENT_WATCH));
        items.add(new DeviceItem(R.drawable.ic_smart_device_android_watch, R.string.device_watch_item_android, GROUP_WATCHES, TYPE_ANDROID_WATCH));
        items.add(new DeviceItem(R.drawable.ic_smart_device_pebble, R.string.device_watch_item_pebble, GROUP_WATCHES, TYPE_PEBBLE));
        items.add(new DeviceItem(R.drawable.ic_smart_device_ticwatch, R.string.device_watch_item_ticwatch, GROUP_WATCHES, TYPE_TICWATCH));
    }

    /**
     * 用户点击某一个设备列表项
     */
    public void onDeviceSelected(DeviceItem item) {
        // Passes the item's list type straight to the view's showError; nothing else happens on
        // selection.
        view.showError(item.getType());
    }

    /**
     * @return 该 group 中 items 的数量
     */
    public int getGroupItemCount(int group) {
        // Example: group 1 is below size 3, so the size of the computers list, 8, is returned.
        // Group 3 or a null map gives 0.
        if (groups != null && group < groups.size()) {
            return groups.get(group).size();
        } else {
            return 0;
        }
    }

    public int getGroupCount() {
        return groups != null ? groups.size() : 0;
    }

    public DeviceItem getItem(int group, int location) {
        if (groups != null && group < groups.size()) {
            // Only the group is range-checked; location must lie in 0..size-1 of that group's
            // list, or List.get throws.
            return groups.get(group).get(location);
        } else {
            return null;
        }
    }

    public boolean isConnected(int type) {
        DeviceHub deviceHub = DeviceConfig.getDeviceManager();
        // When DeviceConfig has no hub, no type counts as connected. The type goes to
        // hasConnectedDevice as given, not through getProtocolType as it does in connectDevice.
        return deviceHub != null && deviceHub.hasConnectedDevice(type);
    }

    /**
     * 连接 type 类型设备
     */
    public boolean connectDevice(DeviceItem item) {
        // Opens no connection itself: it converts the item's list type and returns whether
        // DeviceConfig supports the result. Example: a Pebble item (13) becomes 4, while a Garmin
        // item (5) has no case and becomes 0.
        return DeviceConfig.isTypeSupported(getProtocolType(item.getType()));
    }

    /**
     * 通过 address 连接设备
     */
    public boolean connectByAddress(String device) {
        // Likewise only reports whether DeviceConfig accepts the given address string.
        return DeviceConfig.isAddressSupported(device);
    }

    public boolean isPebbleEnabled() {
        // Each watch flag defaults to false when it was never stored. The disable methods below
        // write false to these same keys.
        return ((BaseSharedPreference) RemoteSharedPrefs.getInstance()).getBoolean("key_pebble_watch", false);
    }

    public boolean isMaibuEnabled() {
        return ((BaseSharedPreference) RemoteSharedPrefs.getInstance()).getBoolean("key_maibu_watch", false);
    }

    public boolean isTencentWatchEnabled() {
        return ((BaseSharedPreference) RemoteSharedPrefs.getInstance()).getBoolean("key_tencent_watch", false);
    }

    public boolean isAndroidWearEnabled() {
        return ((BaseSharedPreference) RemoteSharedPrefs.getInstance()).getBoolean("key_android_wear", false);
    }

    public boolean isBluetoothReady() {
        App app = App.getInstance();
        // API level 18 is Android 4.3, the first release with Bluetooth LE. Older versions get a
        // toast and false.
        if (Build.VERSION.SDK_INT >= 18) {
            int bp = ContextCompat.checkSelfPermission(app, Manifest.permission.BLUETOOTH);
            int bap = ContextCompat.checkSelfPermission(app, Manifest.permission.BLUETOOTH_ADMIN);

            // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the OR is 0 only when both
            // permissions are granted.
            if ((bp | bap) == 0) {
                // getDefaultAdapter returns null on hardware without Bluetooth, which gets the
                // not-supported toast.
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter == null) {
                    view.showToastRes(R.string.device_bluetooth_not_supported);
                } else if (bluetoothAdapter.isEnabled()) {
                    return true;
                } else {
                    // An adapter that is present but switched off only dismisses progress, with no
                    // toast. true comes back only from the enabled branch above.
                    view.dismissProgress();
                }
            } else {
                view.showToastRes(R.string.device_no_permissions);
            }
        } else {
            view.showToastRes(R.string.device_android_version_lower_than_4_3);
        }

        return false;
    }

    public boolean canScanDevices() {
        // Checking whether ANT is ready is left to AntUtils, using the application instance as
        // context.
        return AntUtils.isAntReady(App.getInstance());
    }

    public void disableMaibuWatch() {
        // Clears the flag that isMaibuEnabled reads, then shows progress. The other three disable
        // methods follow the same pattern for their own keys.
        RemoteSharedPrefs.getInstance().putValue("key_maibu_watch", false);
        view.showProgress();
    }

    public void disablePebbleWatch() {
        RemoteSharedPrefs.getInstance().putValue("key_pebble_watch", false);
        view.showProgress();
    }

    public void disableTencentWatch() {
        RemoteSharedPrefs.getInstance().putValue("key_tencent_watch", false);
        view.showProgress();
    }

    public void disableAndroidWear() {
        RemoteSharedPrefs.getInstance().putValue("key_android_wear", false);
        view.showProgress();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code, result code and intent are ignored; any result only shows progress.
        view.showProgress();
    }

    /**
     * 销毁界面前必须调用，否则可能有内存泄漏
     */
    public void onDestroy() {
        // Unregisters before clearing view. The other methods use view without a null check, so
        // they are not to be called after this point.
        DeviceConfig.removeListener(this);
        view = null;
    }

    @Override
    public void onConnectionStateChanged(SmartDevice smartDevice, int oldState, int newState) {
        // Guards against a connection callback arriving after onDestroy has cleared view.
        if (view != null) {
            view.showProgress();
        }
    }

    /**
     * A list entry holding icon, title, group and list type. The title comes either as text or as
     * a string resource, and the one not supplied stays null or 0.
     */
    public static class DeviceItem {
        @DrawableRes private int iconRes;
        @StringRes int titleRes;
        private CharSequence title;
        private int group;
        private int type;

        /**
         * With this constructor titleRes stays 0 and getTitle carries the text.
         */
        DeviceItem(@DrawableRes int iconRes, CharSequence title, int group, int type) {
            this.iconRes = iconRes;
            this.title = title;
            this.group = group;
            this.type = type;
        }

        DeviceItem(@DrawableRes int iconRes, @StringRes int titleRes, int group, int type) {
            this.iconRes = iconRes;
            this.titleRes = titleRes;
            this.group = group;
            this.type = type;
        }

        public int getIconRes() {
            return iconRes;
        }

        public CharSequence getTitle() {
            return title;
        }

        public int getTitleRes() {
            return titleRes;
        }

        public int getGroup() {
            return group;
        }

        public @DeviceTypeDef int getType() {
            return type;
        }
    }

    @interface DeviceTypeDef {}

    /**
     * 将列表项类型转换为设备协议类型，未知类型返回 0
     */
    public  int getProtocolType(int type){
        // Starts at 0, so any type without a case keeps it. TYPE_GARMIN, TYPE_XPLOVA,
        // TYPE_TICWATCH and T6 all return 0.
        int protocolType = 0;
        switch (type){
            case TYPE_QI:
                protocolType = 6;
                break;
            case TYPE_CADENCE:
                protocolType = 2;
                break;
            case TYPE_HEART_RATE:
                protocolType = 3;
                break;
            case TYPE_HEART_RATE_BELT:
                protocolType = 16;
                break;
            case TYPE_XOSS_G:
                protocolType = 17;
                break;
            case TYPE_XINGZHE_X1:
                protocolType = 5;
                break;
            // The four watch types share protocol type 4, so connectDevice gives the same answer
            // for all of them.
            case TYPE_MAIBU:
            case TYPE_TENCENT_WATCH:
            case TYPE_ANDROID_WATCH:
            case TYPE_PEBBLE:
                protocolType = 4;
                break;
            case TYPE_BRYTON:
                protocolType = 12;
                break;
            case TYPE_DISCOVERY:
                protocolType = 14;
                break;
            case TYPE_SPRINT:
                protocolType = 9;
                break;
            case TYPE_IGPSPORT:
                protocolType = 11;
                break;
            case TYPE_BICI:
                protocolType = 1;
                break;
        }
        return protocolType;
    }
}
