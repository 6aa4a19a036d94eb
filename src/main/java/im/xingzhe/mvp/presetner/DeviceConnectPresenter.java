/*
 * Drives a screen that finds and connects sports devices of one type. It scans ANT and BLE
 * together, keeps the results keyed by address in the order they were found, and combines them
 * with the devices bound to the current user in the local database to fill list rows for the view.
 * Picking a row either opens the device's status screen, if it is already connected, or hands the
 * device to the device manager to connect; connection-state callbacks then open a status screen
 * chosen by type. A broadcast receiver handles bind progress and bind results, and uploads device
 * info after a successful bind. The constructor registers the receiver and a service listener, so
 * release must be called to undo both.
 */
package im.xingzhe.mvp.presetner;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;

import com.orm.query.Select;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.PhoneBindActivity;
import im.xingzhe.activity.bluetooth.BiciStatusActivity;
import im.xingzhe.activity.bluetooth.BrytonActivity;
import im.xingzhe.activity.bluetooth.CadenceStatusActivity;
import im.xingzhe.activity.bluetooth.GenericCyclingComputerDeviceActivity;
import im.xingzhe.activity.bluetooth.HeartRateBeltStatusActivity;
import im.xingzhe.activity.bluetooth.HeartRateStatusActivity;
import im.xingzhe.activity.bluetooth.SmartAssistDeviceActivity;
import im.xingzhe.activity.bluetooth.SprintActivity;
import im.xingzhe.activity.bluetooth.XingzheX1Activity;
import im.xingzhe.activity.bluetooth.XossGDeviceActivity;
import im.xingzhe.activity.bluetooth.XossGInitActivity;
import im.xingzhe.calc.display.RemoteServiceManager;
import im.xingzhe.igps.IgpsActivity;
import im.xingzhe.lib.devices.ant.AntDeviceScanner;
import im.xingzhe.lib.devices.api.DeviceHub;
import im.xingzhe.lib.devices.api.DeviceStateListener;
import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.lib.devices.bici.BiciDevice;
import im.xingzhe.lib.devices.core.scanner.BleDeviceScanner;
import im.xingzhe.lib.devices.core.scanner.DeviceConnector;
import im.xingzhe.lib.devices.core.scanner.DualDeviceScanner;
import im.xingzhe.lib.devices.core.d.DeviceServiceLocator;
import im.xingzhe.lib.devices.manager.DeviceManager2;
import im.xingzhe.lib.devices.utils.DeviceMatcher;
import im.xingzhe.lib.devices.utils.DeviceUtils;
import im.xingzhe.model.database.Device;
import im.xingzhe.model.event.MyProfileEvent;
import im.xingzhe.mvp.presetner.compare.DeviceView;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.settings.BaseSharedPreference;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.SharedHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class DeviceConnectPresenter implements DeviceStateListener,
        DeviceConnector.ConnectorCallback {

    /**
     * Set to null by release; isConnected and connect check for null before using it.
     */
    private DeviceHub deviceManager;
    /**
     * Built by the first startScanWithTimeout and reused for every later scan until release.
     */
    private DeviceConnector connector;
    private DeviceView view;
    /**
     * Scan results keyed by address. The LinkedHashMap keeps insertion order, so list indexes
     * follow the order in which devices were first found. It is null until the first scan starts
     * and again after release.
     */
    private Map<String, SmartDevice> devices;
    /**
     * Type code that filters scans and the bound-device query; -1 makes isDeviceMatch accept any
     * type.
     */
    private int deviceType;
    /**
     * True from connect() until a connected callback or connect result arrives; onConnectResult
     * and resetConnecting check it so the connecting dialog is dismissed only once.
     */
    private boolean connecting;
    private Context context;
    /**
     * Name filters handed to the BLE scanner when it is built; setting them after the first scan
     * does not reach the existing scanner.
     */
    private String[] deviceFilters = {};

    public DeviceConnectPresenter(DeviceView view, int deviceType) {
        this.view = view;
        this.deviceType = deviceType;
        this.context = view.getContext();

        RemoteServiceManager.getInstance().finishWorkout();

        deviceManager = DeviceManager2.getDeviceManager();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_BICI_BIND_RESULT");
        filter.addAction("ACTION_BINDING");
        // Registered on the view's context; release unregisters it from the same context, so
        // release must run while that context is still set.
        context.registerReceiver(bindReceiver, filter);

        // Subscribes to connection-state changes (onConnectionStateChanged); removed again in
        // release.
        DeviceServiceLocator.addListener(this);

    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * Handles bind broadcasts: a binding action shows a progress message, and a result action
     * dismisses it and either asks for a phone binding or passes the result on.
     */
    private BroadcastReceiver bindReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "ACTION_BINDING":
                    view.showMessageRes(R.string.mine_device_dialog_binding, true, null);
                    break;
                case "ACTION_BICI_BIND_RESULT":
                    view.dismissDialog();
                    // Defaults to -1 when the extra is missing; that matches no case in
                    // onBindResult, so nothing further happens.
                    final int bindResult = intent.getIntExtra("EXTRA_BICI_BIND_RESULT", -1);
                    final int task = intent.getIntExtra("ACTION_ACTION_SEND_CMD", 0);
                    // Task 1 means a phone number must be bound first: PhoneBindActivity opens
                    // with request code 76 and the bind result is not processed.
                    if (task == 1) {
                        view.startActivityForResult(new Intent(context, PhoneBindActivity.class)
                                .putExtra("user_id", App.getInstance().getCurrentUserId()), 76);
                        App.getInstance().showToastRes(R.string.mine_device_toast_bind_phone_first);
                        break;
                    }
                    SmartDevice device = intent.getParcelableExtra("EXTRA_DEVICE");
                    DeviceConnectPresenter.this.onBindResult(bindResult, device);
                    break;
            }
        }
    };

    private void onBindResult(int bindResult, SmartDevice device) {
        BikeLogger.logDebug(BiciDevice.logTag, "onBindResult, bindResult = " + bindResult);

        // 22 is treated as success, while 23 and 24 both give the same failure toast; any other
        // code is ignored.
        switch (bindResult) {
            case 22:
                view.showToastRes(R.string.mine_device_toast_bind_successful);
                uploadDeviceInfo(device);

                notifyBindSuccess();

                // 跳转到自行车状态界面
                Intent intent = new Intent(context, BiciStatusActivity.class);
                // The status screen finds the device by address, then this screen closes.
                intent.putExtra("EXTRA_DEVICE_ADDRESS", device.getAddress());
                view.startActivity(intent);
                view.finish();
                break;
            case 23:
            case 24:
                view.showToastRes(R.string.mine_device_toast_bici_bind_failed);
                break;
        }

    }

    /**
     * 绑定成功后上报设备信息。
     */
    private void uploadDeviceInfo(SmartDevice device) {
        // Only database Device records can be uploaded and marked; any other SmartDevice is
        // skipped.
        if (!(device instanceof Device)) {
            return;
        }
        final Device dbDevice = (Device) device;
        ApiClient2.updateDevice(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The body is read in full before the status check; OkHttp's string() also
                    // closes it.
                    response.body().string();
                    // Only on HTTP 200 is the record marked uploaded, saved locally and a
                    // MyProfileEvent(4) posted. Network failures and other codes are only logged,
                    // so the flag stays unset.
                    if (response.code() == 200) {
                        dbDevice.setIsInfoUpload(true);
                        dbDevice.save();
                        SharedHolder.getInstance().post(new MyProfileEvent(4));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, dbDevice);
    }

    /**
     * 绑定成功时调用。
     */
    private void notifyBindSuccess() {
        App.getInstance().sendHeartbeat(true);
    }


    /**
     * 开始扫描
     *
     * @param timeout 扫描超时
     */
    public void startScanWithTimeout(long timeout) {

        // The connector is built once: a dual scanner that wraps an ANT and a BLE scanner. Both
        // report to this presenter and use the deviceType current at this moment.
        if (connector == null && context != null) {
            DeviceConnector scanner;
            scanner = new DualDeviceScanner(
                    new AntDeviceScanner(context.getApplicationContext(),
                            this,
                            DeviceServiceLocator.getDeviceFactory(),
                            deviceType), // ANT扫描
                    new BleDeviceScanner(context.getApplicationContext(),
                            this,
                            DeviceServiceLocator.getDeviceFactory(),
                            deviceType,
                            deviceFilters)); // 蓝牙扫描

            // 连接接口
            connector = scanner;
        }

        // A start request during a running scan is ignored and the current results are kept.
        if (connector.isScanning())
            return;

        // Every new scan starts from an empty result map; the map is created on the first scan.
        if (devices != null) {
            devices.clear();
        } else {
            devices = new LinkedHashMap<>();
        }

        connector.startScan(timeout);
    }

    public void startScan() {
        // Scans with a timeout of -1; the connector decides what that value means.
        startScanWithTimeout(-1);
    }

    public void stopScan() {
        if (connector != null) {
            connector.stopScan();
        }
    }

    /**
     * Removes a bound device everywhere: on the server by device number, from the device manager
     * by address, and from local rows that match both the address and the current user. The view
     * then returns to its scanning state.
     */
    public void removeDevice(SmartDevice device) {
        if (!(device instanceof Device)) {
            return;
        }
        final String address = device.getAddress();
        final int deviceNumber = ((Device) device).getDeviceNumber();

        ApiClient2.deleteDevice(deviceNumber);

        if (deviceManager != null) {
            deviceManager.removeDevice(address);
        }

        Device.deleteAll(Device.class,
                "address=? and user_id=?",
                address,
                String.valueOf(App.getInstance().getCurrentUserId()));
        view.showScanning();
    }

    /**
     * 连接设备。
     *
     * @param device 要连接的设备 {@link SmartDevice}
     */
    public void connectDevice(SmartDevice device) {

        // An already connected device opens the status screen for its type (3, 16, 2, 6, 9 or 1);
        // any other type does nothing. Only type 9 also closes this screen.
        if (isConnected(device.getAddress())) {

            Intent intent;
            int type = device.getType();
            // 如果已连接，进入状态界面
            if (type == 3) {
                intent = new Intent(context, HeartRateStatusActivity.class);
                intent.putExtra("EXTRA_DEVICE_ADDRESS", device.getAddress());
                intent.putExtra("EXTRA_DEVICE_TYPE", type);
                view.startActivity(intent);
            }
            if (type == 16) {
                intent = new Intent(context, HeartRateBeltStatusActivity.class);
                intent.putExtra("EXTRA_DEVICE_ADDRESS", device.getAddress());
                intent.putExtra("EXTRA_DEVICE_TYPE", type);
                view.startActivity(intent);
            }
            if (type == 2) {
                intent = new Intent(context, CadenceStatusActivity.class);
                intent.putExtra("EXTRA_DEVICE_ADDRESS", device.getAddress());
                intent.putExtra("EXTRA_DEVICE_TYPE", type);
                view.startActivity(intent);
            }
            if (type == 6) {
                intent = new Intent(context, SmartAssistDeviceActivity.class);
                intent.putExtra("EXTRA_DEVICE_ADDRESS", device.getAddress());
                intent.putExtra("EXTRA_DEVICE_TYPE", type);
                view.startActivity(intent);
            }
            if (type == 9) {
                intent = new Intent(context, SprintActivity.class);
                intent.putExtra("EXTRA_DEVICE_ADDRESS", device.getAddress());
                intent.putExtra("EXTRA_DEVICE_TYPE", type);
                view.startActivity(intent);
                view.finish();
            }
            if (type == 1) {
                intent = new Intent(context, BiciStatusActivity.class);
                intent.putExtra("EXTRA_DEVICE_ADDRESS", device.getAddress());
                intent.putExtra("EXTRA_DEVICE_TYPE", type);
                view.startActivity(intent);
            }

        } else {
            // If a device of the same type is already connected, the new one is refused with a
            // toast, unless DeviceMatcher.isSingleGeminiConnected allows it for this name.
            if (deviceManager.hasConnectedDevice(device.getType())) {
                if (DeviceMatcher.isSingleGeminiConnected(device.getName(), DeviceServiceLocator.getService())) {
                    connect(device);
                } else {
                    view.showToastRes(R.string.device_list_toast_has_connected);
                }
            } else {
                connect(device);
            }
        }
    }

    /**
     * 连接设备
     *
     * @param device
     */
    public void connect(SmartDevice device) {
        // Scanning stops first. The connecting flag lets the later state callback dismiss the
        // dialog. saveDevice only hands the device over; the outcome arrives through
        // onConnectionStateChanged.
        stopScan();
        view.showMessageRes(R.string.mine_device_label_connecting, false, null);
        connecting = true;
        if (deviceManager != null) {
            deviceManager.saveDevice(device);
        }
    }

    /**
     * Unregisters before clearing context, because the receiver must be removed through it.
     * stopScan runs before connector is cleared because it checks the connector. Clearing context
     * also stops a later startScan from building a new connector.
     */
    public void release() {
        context.unregisterReceiver(bindReceiver);
        DeviceServiceLocator.removeListener(this);

        deviceManager = null;
        stopScan();
        if (connector != null) {
            connector.release();
            connector = null;
        }
        context = null;
        if (devices != null) {
            devices.clear();
            devices = null;
        }
    }

    public boolean isScanning() {
        return connector != null && connector.isScanning();
    }

    public boolean isConnected(String address) {
        // A null or empty address, or a released presenter, counts as not connected.
        return !TextUtils.isEmpty(address) && (deviceManager != null && deviceManager.isConnected(address));
    }

    /**
     * 获取设备信号强度
     *
     * @param address
     * @return
     */
    public String getRssi(String address) {
        // Only scanned devices with protocol 1 report RSSI; unknown addresses and other protocols
        // give null.
        SmartDevice device = devices.get(address);
        if (device == null)
            return null;

        if (device.getProtocol() != 1)
            return null;

        return String.valueOf(device.getRssi());
    }

    /**
     * 设备列表总数。
     *
     * @return 扫描到设备的总数
     */
    public int getDeviceCount() {
        return devices != null ? devices.size() : 0;
    }

    /**
     * 查询某一列表项中对应的设备。
     * <p>1. 优先显示已绑定设备
     * <br/>2. 当没有已绑定设备时，显示扫描结果</p>
     *
     * @param section 列表分组。0：已绑定设备项；1：扫描结果项
     * @param at      列表项在组内的顺序
     * @return 设备，若未找到，则返回null.
     */
    public SmartDevice getDeviceAt(int section, int at) {

        // 如果有已绑定设备且项位于第0组，则返回第at个已绑定设备
        if (hasBoundDevices() && section == 0) {
            // Both hasBoundDevices and this line query the database on every call. With 2 bound
            // devices, (0,1) returns the second one and (0,2) returns null.
            List<SmartDevice> boundDevices = queryBoundDevices();
            return at < boundDevices.size() ? boundDevices.get(at) : null;
        }

        // 项位于第1组或未找到已绑定设备，则返回第at个扫描到的设备
        int order = 0;
        // Walks the scan results in discovery order. When no devices are bound, every section
        // reads from this list; an index past the end gives null.
        for (String address : devices.keySet()) {
            if (order++ == at) {
                return devices.get(address);
            }
        }

        return null;
    }

    /**
     * 获取扫描到的设备
     *
     * @param at
     * @return
     */
    public SmartDevice getDeviceByIndex(int at) {
        // Same walk as getDeviceAt, but it returns null when no scan has run yet or the index is
        // out of range.
        if (devices == null || at >= devices.size())
            return null;
        int i = 0;
        for (String address : devices.keySet()) {
            if (i++ == at) {
                return devices.get(address);
            }
        }
        return null;
    }

    /**
     * 查询已绑定设备
     *
     * @return 已绑定设备列表
     */
    public List<SmartDevice> queryBoundDevices() {
        // Matches rows by the current deviceType and the current user id, both passed as strings.
        // With deviceType -1, only rows stored with type -1 match.
        List<Device> devices = Select.from(Device.class)
                .where(
                        "type=? and user_id=?",
                        new String[]{
                                String.valueOf(deviceType),
                                String.valueOf(App.getInstance().getCurrentUserId())
                        }
                ).list();
        return new ArrayList<SmartDevice>(devices);
    }

    public boolean hasBoundDevices() {
        List<SmartDevice> devices = queryBoundDevices();
        return devices != null && !devices.isEmpty();
    }

    /**
     * Acts only while a connect is pending: it clears the flag and the dialog, and on a GATT
     * status other than success it re-selects the device in the view and shows a failure toast.
     */
    private void onConnectResult(SmartDevice device, int status) {
        if (view == null || !connecting) {
            return;
        }
        connecting = false;
        view.dismissDialog();
        if (status != BluetoothGatt.GATT_SUCCESS) {
            view.onDeviceSelected(device);
            view.showToastRes(R.string.mine_device_toast_connect_failed);
        }

    }

    /**
     * Same clearing as onConnectResult but with no status check; used once a device reports
     * connected.
     */
    private void resetConnecting() {
        if (view == null || !connecting) {
            return;
        }
        connecting = false;
        view.dismissDialog();
    }

    /**
     * Stores the fresh scan for a known address and shows its 1-based list position. Re-putting a
     * key in a LinkedHashMap keeps its place. Example: with 2 bound devices the offset is 3 and
     * the position starts at 4, so the third scanned device gives 6; with none bound, the first
     * scanned device gives 1.
     */
    private void notifyDevicePosition(SmartDevice device) {
        String address = device.getAddress();
        if (TextUtils.isEmpty(address)) {
            return;
        }
        int offset = hasBoundDevices() ? queryBoundDevices().size() + 1 : 0; // 0绑定项，1未绑定项
        int position = offset + 1;
        devices.put(address, device);
        for (String s : devices.keySet()) {
            if (s.equals(address)) {
                break;
            }
            position++;
        }
        view.showToast(position);
    }

    @Override
    public void onResult(Object scanResult) {
        // Scanner results arrive here and are always treated as SmartDevice.
        onDeviceFound((SmartDevice) scanResult);
    }

    @Override
    public void onConnectionStateChanged(SmartDevice device, int state, int status) {
        // Every state change first puts the view back into its scanning state.
        view.showScanning();
        // 前台已连接设备，转到状态界面
        Intent intent = null;
        int type = device.getType();
        switch (state) {
            // On connect, the device type picks the status screen and clears the pending connect.
            // Types not listed leave intent null, so this screen stays open.
            case BluetoothProfile.STATE_CONNECTED:

                switch (type) {
                    case 3:
                        intent = new Intent(context, HeartRateStatusActivity.class);
                        resetConnecting();
                        break;
                    case 16:
                        intent = new Intent(context, HeartRateBeltStatusActivity.class);
                        resetConnecting();
                        break;
                    case 2:
                        intent = new Intent(context, CadenceStatusActivity.class);
                        resetConnecting();
                        break;
                    case 1:
                        intent = new Intent(context, BiciStatusActivity.class);
                        resetConnecting();
                        break;
                    case 11:
                        intent = new Intent(context, IgpsActivity.class);
                        resetConnecting();
                        break;
                    case 14:
                        intent = new Intent(context, GenericCyclingComputerDeviceActivity.class);
                        resetConnecting();
                        break;
                    case 6:
                        intent = new Intent(context, SmartAssistDeviceActivity.class);
                        resetConnecting();
                        break;
                    case 5:
                        intent = new Intent(context, XingzheX1Activity.class);
                        resetConnecting();
                        break;
                    case 9:
                        intent = new Intent(context, SprintActivity.class);
                        resetConnecting();
                        break;
                    case 12:
                        intent = new Intent(context, BrytonActivity.class);
                        resetConnecting();
                        break;
                    case 17:
                        // Type 17 opens the device screen once the "xoss_g_guide" preference is
                        // set, and the setup screen before that.
                        boolean init = ((BaseSharedPreference) AppSettings.getInstance()).getBoolean("xoss_g_guide", false);
                        if (init) {
                            intent = new Intent(context, XossGDeviceActivity.class);
                        } else {
                            intent = new Intent(context, XossGInitActivity.class);
                        }
                        resetConnecting();
                        default:
                            break;
                }
                break;
            // State 4 is passed to onConnectResult together with its GATT status; other states
            // only refresh the view.
            case 4:
                onConnectResult(device, status);
                break;
        }
        if (intent != null) {
            // The chosen screen receives the address and type, then this screen closes.
            intent.putExtra("EXTRA_DEVICE_ADDRESS", device.getAddress());
            intent.putExtra("EXTRA_DEVICE_TYPE", device.getType());
            view.startActivity(intent);
            view.finish();
        }
    }

    @Override
    public void onScanStarted() {
        // Scanner callbacks can arrive after the view is gone, so both handlers check it for null.
        if (view != null) {
            view.showConnecting();
        }
    }

    @Override
    public void onScanFinished() {
        if (view != null) {
            view.showDisconnected();
        }
    }

    /**
     * 处理扫描到的设备。
     *
     * @param scanned 新扫描到的设备
     */
    public void onDeviceFound(SmartDevice scanned) {
        // Devices of other types are dropped. The rest are stamped with deviceType, so later
        // routing uses the requested type rather than the detected one.
        if (!isDeviceMatch(scanned)) {
            return;
        }
        scanned.setType(deviceType);
        String address = scanned.getAddress();

        // The payload match decides entry: type 16 needs a matching payload, and every other type
        // needs a non-matching one. A new address is added and the scanning indicator hidden; a
        // repeat address reports its list position instead.
        if (DeviceMatcher.isPayloadMatch(scanned.getName(), scanned.getScanRecord())) {
            if (deviceType == 16) {
                if (!devices.containsKey(address)) {
                    devices.put(address, scanned);
                    view.hideScanning();
                } else {
                    notifyDevicePosition(scanned);
                }
            }
        } else {
            if (deviceType == 16) {
                return;
            }
            if (!devices.containsKey(address)) {
                devices.put(address, scanned);
                view.hideScanning();
            } else {
                notifyDevicePosition(scanned);
            }
        }
    }

    /**
     * Protocol 1 devices have their type detected again from the scan record. An unknown type (0)
     * is accepted only when 2, 3 or 16 was asked for. Example: asked 3, detected 0 gives finalType
     * 3 and a match; asked 6, detected 0 gives finalType 0 and no match; asked 3, detected 2 is
     * rejected early.
     */
    private boolean isDeviceMatch(final SmartDevice scanned) {
        boolean match = deviceType == -1;
        int type = scanned.getType();
        if (scanned.getProtocol() == 1) {
            type = DeviceUtils.detectDeviceType(scanned, scanned.getScanRecord());
        }
        // 若类型不等，上报的未知设备不匹配。
        if (!match) {
            if (type != 0 && deviceType != type) {
                return false;
            }

            int finalType = (deviceType == 2
                    || deviceType == 3
                    || deviceType == 16)
                    && type == 0
                    ? deviceType : type;
            match = deviceType == finalType;
        }

        return match;
    }

    public String[] getDeviceFilters() {
        return deviceFilters;
    }

    public void setDeviceFilters(String[] deviceFilters) {
        this.deviceFilters = deviceFilters;
    }

    @DrawableRes
    public int getSignalIcon(int rssi) {
        // -59 gives signal 4, -60 to -69 signal 3, -70 to -79 signal 2; exactly -80 or below,
        // and 0 or above, fall to signal 1.
        if (rssi < 0 && rssi > -60)
            return R.drawable.ic_bluetooth_signal_4;

        if (rssi <= -60 && rssi > -70)
            return R.drawable.ic_bluetooth_signal_3;

        if (rssi <= -70 && rssi > -80)
            return R.drawable.ic_bluetooth_signal_2;

        return R.drawable.ic_bluetooth_signal_1;
    }
}
