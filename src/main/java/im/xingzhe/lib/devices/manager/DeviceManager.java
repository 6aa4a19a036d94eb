/*
 * Connects and manages the user's bound smart devices on top of BaseDeviceManager.
 * connectBoundDevices filters the stored bound list and hands it to a ConnectThread. That thread
 * calls back into wrapDevice, which builds one controller per address, chosen by protocol and
 * type, and caches it. Each controller reports its states here. State 2 saves the device and
 * evicts other same-type controllers, and every state then goes to listeners and, when local, is
 * broadcast within the app package. Device-action intents reach a controller by address or type,
 * and clear stops the thread and the receivers.
 */
package im.xingzhe.lib.devices.manager;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.Intent;
import android.os.ParcelUuid;
import android.text.TextUtils;

import im.xingzhe.lib.devices.ant.AntPlusCadenceDevice;
import im.xingzhe.lib.devices.ant.AntPlusHeartRateDevice;
import im.xingzhe.lib.devices.api.DeviceController;
import im.xingzhe.lib.devices.api.DeviceStateListener;
import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.lib.devices.bici.BiciController;
import im.xingzhe.lib.devices.bici.BiciDevice;
import im.xingzhe.lib.devices.ble.heartrate.HeartRateCallback;
import im.xingzhe.lib.devices.ble.device.BleCadenceDevice;
import im.xingzhe.lib.devices.ble.device.BleComputerDevice;
import im.xingzhe.lib.devices.ble.device.BleHeartRateDevice;
import im.xingzhe.lib.devices.ble.device.BleSpeedCadenceDevice;
import im.xingzhe.lib.devices.ble.device.EightChannelDevice;
import im.xingzhe.lib.devices.ble.x1.X1BleDevice;
import im.xingzhe.lib.devices.ble.x1.X1SprintDevice;
import im.xingzhe.lib.devices.ble.xingzhex1.DisplayCallback;
import im.xingzhe.lib.devices.bryton.BrytonDevice;
import im.xingzhe.lib.devices.bryton.ncs.NotificationCenterService;
import im.xingzhe.lib.devices.core.BaseDeviceManager;
import im.xingzhe.lib.devices.core.ble.AbsBleDevice;
import im.xingzhe.lib.devices.core.ble.GattUuids;
import im.xingzhe.lib.devices.core.dfu.DfuController;
import im.xingzhe.lib.devices.core.dfu.GattDfuController;
import im.xingzhe.lib.devices.igpsport.IgpsportDevice;
import im.xingzhe.lib.devices.sprint.SprintApi;
import im.xingzhe.lib.devices.sprint.SprintDeviceSync;
import im.xingzhe.lib.devices.utils.AntUtils;
import im.xingzhe.lib.devices.utils.ConnectionStateReceiver;
import im.xingzhe.lib.devices.utils.DeviceActionReceiver;
import im.xingzhe.lib.devices.utils.DeviceMatcher;

import java.util.Iterator;
import java.util.List;

public abstract class DeviceManager extends BaseDeviceManager implements DeviceStateListener, RemoteDeviceService {
    /**
     * The current bound-device connection thread. It is package-private so ConnectThread can clear
     * it on exit, and connectBoundDevices, saveDevice and clear cancel or replace it.
     */
    ConnectThread connectThread;
    /**
     * Created in remote mode on the first addListener, and unregistered once no listeners remain.
     */
    private ConnectionStateReceiver connectionReceiver;
    private DeviceActionReceiver actionReceiver;

    /**
     * Hook that receives a reason before bound devices are connected and before a BLE controller
     * is created; it does nothing here.
     */
    @Override
    protected void onDeviceRemoved(String reason) {

    }

    public void connectBoundDevices() {
        onDeviceRemoved("connect to bound devices");

        // The list is filtered in place below and then handed to the ConnectThread, which removes
        // connected entries from it.
        List<SmartDevice> bindList = DeviceManager2.getDevices();

        Context context = getContext();
        // 上下文为 null 或者没有绑定的设备
        if (context == null || bindList == null || bindList.isEmpty()) return;

        Iterator<SmartDevice> iterator = bindList.listIterator();
        // Drops three kinds of entry: those whose type isTypeSupported rejects, type 1 (the value
        // of TYPE_BICI) when the listener turns auto connect off, and protocol 2 (the value of
        // PROTOCOL_ANT) when ANT is not ready. Since isTypeSupported returns false here, every
        // entry is dropped unless a subclass overrides it.
        while (iterator.hasNext()) {
            SmartDevice bindBle = iterator.next();
            if (!isTypeSupported(bindBle.getType())) {
                iterator.remove();
            } else if (bindBle.getType() == 1 && !DeviceManager2.getListener().isBiciAutoConnect()) {
                iterator.remove();
            } else if (!AntUtils.isAntReady(context) && bindBle.getProtocol() == 2) {
                iterator.remove();
            }
        }

        if (!bindList.isEmpty()) {
            // 终止旧的连接任务
            if (connectThread != null) {
                // Cancelling first keeps two threads from scanning for and starting the same
                // devices.
                connectThread.cancel();
            }
            // 创建一个连接任务，启动，然后看看各个已绑定的设备是否连接上
            connectThread = new ConnectThread(DeviceManager.this, bindList);
            // ConnectThread.start marks the thread running; the scan rounds then run on that
            // thread.
            connectThread.start();
        }
    }

    /**
     * Hook: returning true makes onConnectionStateChanged broadcast each state within the app
     * package.
     */
    protected boolean isLocal() {
        return false;
    }

    /**
     * Bluetooth on/off receiver. It is non-null while registered, which keeps init from
     * registering it twice and lets clear unregister it.
     */
    private BroadcastReceiver bluetoothReceiver;

    /**
     * Listens for device actions and for Bluetooth being switched on or off.
     */
    protected void init() {
        registerActionReceiver();
        Context context = getContext();
        // Registered at most once per manager; each change of Bluetooth adapter state goes to
        // onBluetoothIntent.
        if (context != null && bluetoothReceiver == null) {
            bluetoothReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onBluetoothIntent(intent);
                }
            };
            context.registerReceiver(bluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        }
    }

    /**
     * Hook for BluetoothAdapter.ACTION_STATE_CHANGED intents; they are ignored here.
     */
    protected boolean onBluetoothIntent(Intent intent) {
        return false;
    }

    /**
     * Hook: returning true makes addListener relay connection states from a
     * ConnectionStateReceiver.
     */
    protected boolean isRemote() {
        return false;
    }

    /**
     * Returns the controller cached for the target's address. Otherwise it creates one by
     * protocol, caches it with addDevice and subscribes this manager to its states. It is
     * synchronized, so concurrent wrapDevice calls for one address do not both create a
     * controller. Example: protocol 0 with type 0x02 is treated as BLE and yields a
     * BleCadenceDevice.
     */
    @Override
    protected synchronized DeviceController wrapDevice(SmartDevice target) {
        DeviceController existedDevice = findByAddress(target.getAddress());
        if (existedDevice == null) {
            int protocol = target.getProtocol() == 0 ? SmartDevice.PROTOCOL_BLE : target.getProtocol();
            // Protocols other than BLE and ANT leave the result null, so nothing is cached.
            switch (protocol) {
                case SmartDevice.PROTOCOL_BLE:
                    existedDevice = createDeviceByType(target);
                    break;
                case SmartDevice.PROTOCOL_ANT:
                    existedDevice = createAntDevice(target);
                    break;
            }

            if (existedDevice != null) {
                addDevice(existedDevice);
                // The listener is added only on creation, so a cached controller is never
                // subscribed twice.
                existedDevice.addListener(this);
            }
        }
        return existedDevice;
    }

    private synchronized DeviceController createAntDevice(SmartDevice target) {
        Context context = getContext();
        // Returns null when ANT is unavailable, so ANT devices are skipped.
        if (context == null || !AntUtils.isAntReady(context)) {
            return null;
        }

        DeviceController device = findByAddress(target.getAddress());
        if (device != null) {
            return device;
        }

        int type = target.getType();

        // Only cadence and heart rate have ANT controllers; any other type returns null.
        switch (type) {
            case SmartDevice.TYPE_CADENCE:
                device = new AntPlusCadenceDevice(context, target);
                break;
            case SmartDevice.TYPE_HEART_RATE:
                device = new AntPlusHeartRateDevice(context, target);
                break;
        }
        return device;
    }

    /**
     * 创建BLE设备
     *
     * @param target
     */
    private synchronized DeviceController createDeviceByType(SmartDevice target) {
        Context context = getContext();
        // An address is required, because controllers are cached and looked up by it.
        if (context == null || target == null || TextUtils.isEmpty(target.getAddress())) {
            return null;
        }

        DeviceController device = findByAddress(target.getAddress());
        if (device != null) {
            return device;
        }

        onDeviceRemoved("Create device for: " + target.getName());

        // Types without a case, such as TYPE_POWER or TYPE_OTHER, return null, and no controller
        // is created.
        switch (target.getType()) {
            case SmartDevice.TYPE_CADENCE:
                device = new BleCadenceDevice(context, target);
                break;
            case SmartDevice.TYPE_BICI:
                device = new BiciDevice(context, target);
                break;
            case SmartDevice.TYPE_HEART_RATE:
                device = new BleHeartRateDevice(context, target);
                break;
            case SmartDevice.TYPE_SPRINT:
                // For the types built with a name argument, that value comes from getDeviceName,
                // which here returns the listener's data path for the type.
                device = new SprintDeviceSync(context, target, getDeviceName(SmartDevice.TYPE_SPRINT, target.getAddress()));
                break;
            //X1
            case SmartDevice.TYPE_X1: {
                device = new X1BleDevice(context, target);
                break;
            }
            case SmartDevice.TYPE_SPEED_CADENCE: {
                device = new BleSpeedCadenceDevice(context, target);
                break;
            }
            case SmartDevice.TYPE_IGPSPORT: {
                device = new IgpsportDevice(context, target, getDeviceName(SmartDevice.TYPE_IGPSPORT, target.getAddress()));
                break;
            }
            case SmartDevice.TYPE_BRYTON: {
                device = new BrytonDevice(context, target);
                break;
            }
            case SmartDevice.TYPE_BLE_COMPUTER: {
                device = new BleComputerDevice(context, target, getDeviceName(SmartDevice.TYPE_BLE_COMPUTER, target.getAddress()));
                break;
            }
            case SmartDevice.TYPE_EIGHT_CHANNEL: {
                device = new EightChannelDevice(context, target);
                break;
            }
            case SmartDevice.TYPE_X1_SPRINT: {
                device = new X1SprintDevice(context, target, getDeviceName(SmartDevice.TYPE_X1_SPRINT, target.getAddress()));
                break;
            }
        }
        return device;
    }

    /**
     * 当前设备支持的功能
     *
     * @param type
     */
    @Override
    protected boolean isTypeSupported(int type) {
        // Rejects every type here. Subclasses decide which types this manager connects and which
        // device actions it reports as handled.
        return false;
    }

    /**
     * 获取设备名称
     *
     * @param bleDeviceType
     * @param address
     */
    @Override
    public String getDeviceName(int bleDeviceType, String address) {
        // The address is not used; the result depends only on the type.
        return DeviceManager2.getListener().getDataPath(bleDeviceType);
    }

    /**
     * Falls back to the stored device for the id and wraps it. That caches and subscribes the new
     * controller even when it is not a SprintApi, in which case null is returned.
     */
    @Override
    public SprintApi getDevice(String deviceId) {
        DeviceController device = findByAddress(deviceId);
        if (device == null) {
            SmartDevice target = DeviceManager2.findDeviceByAddress(deviceId);
            if (target != null) {
                device = wrapDevice(target);
            }
        }

        if (device != null && device instanceof SprintApi) {
            return (SprintApi) device;
        } else {
            return null;
        }
    }

    /**
     * Returns only X1BleDevice controllers, cast to DisplayCallback; it never creates one.
     */
    @Override
    public DisplayCallback getXingzheDevice(String address) {
        DeviceController device = findByAddress(address);
        if (device != null && (device instanceof X1BleDevice)) {
            return (DisplayCallback) device;
        }
        return null;
    }

    /**
     * Returns only EightChannelDevice controllers, cast to HeartRateCallback; it never creates
     * one.
     */
    @Override
    public HeartRateCallback getBleDevice(String address) {
        DeviceController device = findByAddress(address);
        if (device != null && (device instanceof EightChannelDevice)) {
            return (HeartRateCallback) device;
        }
        return null;
    }

    /**
     * A missing controller is built with createDeviceByType rather than wrapDevice, so it is
     * neither cached nor subscribed to this manager. Returns the device's command handler, or null
     * when neither a controller nor a stored device exists.
     */
    @Override
    public BiciController getBiciDevice(String deviceId) {
        BiciDevice device = (BiciDevice) findByAddress(deviceId);
        SmartDevice target = DeviceManager2.findDeviceByAddress(deviceId);

        if (device == null && target != null) {
            device = (BiciDevice) createDeviceByType(target);
        }

        return device != null ? device.getCommandHandler() : null;
    }

    @Override
    public void saveDevice(SmartDevice device) {
        // Any running bound-device search is cancelled and dropped before the device is saved
        // through the base class.
        if(connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }
        super.saveDevice(device);
    }

    /**
     * Order matters: onControllerState saves the device and evicts other controllers before
     * listeners hear the state.
     */
    @Override
    public void onConnectionStateChanged(SmartDevice device, int connectionState, int errorCode) {
        // Every state is passed to listeners, and broadcast when local.
        onControllerState(device, connectionState);
        super.notifyListeners(device, connectionState, errorCode);
        if (isLocal()) {
            broadcastConnectionState(device, connectionState, errorCode);
        }
    }

    /**
     * Only state 2 from a controller held here saves the device and evicts stale ones. The
     * remote manager, which dispatches to listeners on the main thread, runs it too.
     */
    void onControllerState(SmartDevice device, int connectionState) {
        // Requires a controller held here for the address; states for devices this manager did not
        // wrap are only forwarded.
        DeviceController smartDevice = findByAddress(device.getAddress());
        if (smartDevice != null && connectionState == 2) {
            DeviceManager2.saveDevice(device);
            removeStaleDevices(device);
            // A Bryton computer shows the phone's calls: its notification center (which schedules
            // its own refresh) gets the device's address, and the user's id (the device layer's
            // account adapter) as the user to bind.
            if (device.getType() == SmartDevice.TYPE_BRYTON && getContext() != null) {
                getContext().startService(new Intent(getContext(), NotificationCenterService.class)
                        .setAction(NotificationCenterService.ACTION_UPDATE_EXTENSIONS)
                        .putExtra(NotificationCenterService.EXTRA_DEVICE_ADDRESS, device.getAddress())
                        .putExtra(NotificationCenterService.EXTRA_USER_ADDRESS,
                                String.valueOf(DeviceManager2.getBiciManager().getFileSize())));
            }
        }
    }

    /**
     * 移除已连接设备中和当前设备同类型的设备
     *
     * @param device
     */
    private void removeStaleDevices(SmartDevice device) {
        // The returned list is edited in place, so it must support removal. It first loses the
        // controller at the new device's address, leaving only the others to release.
        List<DeviceController> targets = getConnectedDevicesByType(device.getType());
        String address = device.getAddress();
        Iterator<DeviceController> iterator = targets.listIterator();
        while (iterator.hasNext()) {
            DeviceController next = iterator.next();
            if (address.equals(next.getAddress())) {
                iterator.remove();
            }
        }
        // A Gemini-named device spares the first other Gemini-named controller. Example: for
        // Gemini device A with targets [B Gemini, C], B is dropped and only C is released.
        if (DeviceMatcher.isGeminiName(device.getName())) {
            iterator = targets.listIterator();
            while (iterator.hasNext()) {
                DeviceController next = iterator.next();
                if (DeviceMatcher.isGeminiName(next.getName())) {
                    iterator.remove();
                    break;
                }
            }
        }
        // Each remaining controller is released and then removed from the cache by its address.
        for (DeviceController target : targets) {
            target.release();
            removeByAddress(target.getAddress());
        }

        // Cadence and speed-cadence controllers exclude each other: connecting one removes every
        // connected controller of the other type.
        if (device.getType() == SmartDevice.TYPE_CADENCE) {
            if (hasConnectedDevice(SmartDevice.TYPE_SPEED_CADENCE)) {
                removeType(SmartDevice.TYPE_SPEED_CADENCE);
            }
        } else if (device.getType() == SmartDevice.TYPE_SPEED_CADENCE) {
            if (hasConnectedDevice(SmartDevice.TYPE_CADENCE)) {
                removeType(SmartDevice.TYPE_CADENCE);
            }
        }
    }

    @Override
    public void addListener(DeviceStateListener listener) {
        super.addListener(listener);
        Context context = getContext();
        // Synchronized so that concurrent addListener calls create only one receiver; only a
        // remote manager with a context gets one.
        synchronized (this) {
            // 本地连接监听
            if (connectionReceiver == null && isRemote() && context != null) {
                connectionReceiver = new ConnectionStateReceiver();
                connectionReceiver.register(getContext(), new DeviceStateListener() {
                    @Override
                    public void onConnectionStateChanged(SmartDevice device, int connectionState, int errorCode) {
                        // States received by the receiver go straight to listeners, without
                        // passing through onControllerState.
                        DeviceManager.this.notifyListeners(device, connectionState, errorCode);
                    }
                });
            }
        }
    }

    @Override
    public void removeListener(DeviceStateListener listener) {
        super.removeListener(listener);
        synchronized (this) {
            // The receiver is dropped once the event dispatcher has no listeners, and the next
            // addListener recreates it.
            if (DeviceManager.this.getEventDispatcher().isEmpty() && connectionReceiver != null) {
                connectionReceiver.unregister(getContext());
                connectionReceiver = null;
            }
        }
    }

    /**
     * 广播连接状态
     *
     * @param device
     * @param connectionState
     * @param errorCode
     */
    protected void broadcastConnectionState(SmartDevice device, int connectionState, int errorCode) {
        Context context = getContext();
        // Checked here as well, so callers outside onConnectionStateChanged broadcast only when
        // local.
        if (context != null && isLocal()) {
            Intent intent = new Intent("action_connection_state_change");
            intent.putExtra("action_connection_state", connectionState);
            intent.putExtra("extra_smart_device", device);
            intent.putExtra("extra_connection_error", errorCode);
            // Limited to this app's package, so only its own receivers get the device and the
            // error code.
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }
    }

    protected void registerActionReceiver() {
        if (actionReceiver == null) {
            actionReceiver = new DeviceActionReceiver() {
                @Override
                protected boolean handleAction(Intent intent) {
                    return DeviceManager.this.handleDeviceAction(intent);
                }
            };
        }

        // Unregistering before registering keeps repeated calls, such as another init, from
        // registering the receiver twice.
        unregisterActionReceiver();

        actionReceiver.register(getContext());
    }

    protected void unregisterActionReceiver() {
        if (actionReceiver != null) {
            actionReceiver.unregister(getContext());
        }
    }

    protected boolean handleDeviceAction(Intent intent) {
        String action = intent.getAction();
        // The type defaults to 0 when the extra is missing. It picks a BLE controller when no
        // address is given, and it sets the return value.
        int type = intent.getIntExtra("EXTRA_DEVICE_TYPE", 0);
        String address = intent.getStringExtra("EXTRA_DEVICE_ADDRESS");
        // The address is accepted under either extra key, and the first key takes precedence.
        if (address == null) {
            address = intent.getStringExtra("extra_address");
        }
        DeviceController target;
        if (TextUtils.isEmpty(address)) {
            // Protocol 1 is the value of PROTOCOL_BLE, so an intent without an address only
            // reaches a BLE controller of the given type.
            target = findByProtocolAndType(1, type);
        } else {
            target = findByAddress(address);
        }

        // Intents with no matching controller are reported as unhandled.
        if (target == null) {
            return false;
        }
        switch (action) {
            case "ACTION_REQUEST_BATTERY":
                if (target instanceof AbsBleDevice) {
                    ((AbsBleDevice) target).readServiceCharacteristic();
                }
                break;
            case "ACTION_REQUEST_DEVICE_INFORMATION":
                if (target instanceof AbsBleDevice) {
                    ((AbsBleDevice) target).readFirstCharacteristic();
                }
                break;
            case "ACTION_ACTION_SEND_CMD":
                // Defaults are unit 1, perimeter 0.0 and weight 0. The values are sent only if the
                // address is connected and belongs to an X1 controller.
                int unit = intent.getIntExtra("EXTRA_XINGZHEX1_UNIT", 1);
                float perimeter = intent.getFloatExtra("EXTRA_XINGZHEX1_PERIMETER", 0.0F);
                int weight = intent.getIntExtra("EXTRA_XINGZHEX1_WEIGHT", 0);

                if (isConnected(address)) {
                    DisplayCallback device = getXingzheDevice(address);
                    if (device != null) {
                        device.updateValues(weight, perimeter, unit);
                    }
                }
                break;
            case "im.xingzhe.action_dfu_modu_setup":
                // The controller is reset in every case; only an extra value of 2 then enters DFU
                // mode, and the default is 4.
                int dfuModeAction = intent.getIntExtra("im.xingzhe.ACTION_ENTER_DFU_MODE", 4);
                if (target instanceof GattDfuController) {
                    GattDfuController gattDfuController = (GattDfuController) target;
                    DfuController dfuController = gattDfuController.reset();

                    if (dfuModeAction == 2) {
                        dfuController.enterDfuMode();
                    }
                }

                break;
            case "action_read_characteristic":
                if (target instanceof AbsBleDevice) {
                    AbsBleDevice absBleDevice = (AbsBleDevice) target;
                    // UUIDs that match none of the listed characteristics are ignored.
                    ParcelUuid uuid = intent.getParcelableExtra("extra_uuid");
                    if (uuid != null) {
                        if (GattUuids.SECOND_CHARACTERISTIC_UUID.equals(uuid.getUuid())) {
                            absBleDevice.readSecondCharacteristic();
                        } else if (GattUuids.FIRST_CHARACTERISTIC_UUID.equals(uuid.getUuid())) {
                            absBleDevice.readFirstCharacteristic();
                        } else if (GattUuids.SERVICE_CHARACTERISTIC_UUID.equals(uuid.getUuid())) {
                            absBleDevice.readServiceCharacteristic();
                        } else if (GattUuids.SIXTH_CHARACTERISTIC_UUID.equals(uuid.getUuid())) {
                            absBleDevice.readSixthCharacteristic();
                        } else if (GattUuids.FOURTH_CHARACTERISTIC_UUID.equals(uuid.getUuid())) {
                            absBleDevice.readFourthCharacteristic();
                        } else if (GattUuids.FIFTH_CHARACTERISTIC_UUID.equals(uuid.getUuid())) {
                            absBleDevice.readFifthCharacteristic();
                        } else if (GattUuids.THIRD_CHARACTERISTIC_UUID.equals(uuid.getUuid())) {
                            absBleDevice.readThirdCharacteristic();
                        }
                    }

                }

                break;
            default:
                break;
        }

        // The handled result depends only on the type extra, not on whether any action ran.
        // Example: an intent with an address but no type extra returns isTypeSupported(0).
        return isTypeSupported(type);
    }

    @Override
    public void clear() {
        // 停止搜索绑定的设备
        if (connectThread != null) {
            // Cancelled before the reference is dropped, so the running thread stops its rounds.
            connectThread.cancel();
        }
        connectThread = null;
        // 停止 ActionReceiver
        unregisterActionReceiver();
        Context context = getContext();
        // Nulling after unregistering keeps a second clear from unregistering a receiver that was
        // already removed, which Android rejects.
        if (bluetoothReceiver != null && context != null) {
            context.unregisterReceiver(bluetoothReceiver);
            bluetoothReceiver = null;
        }
        // Base-class teardown runs after the thread has been cancelled and the receivers stopped.
        super.clear();
    }

    @Override
    public void notifyConnectionChanged(boolean register, int type) {
    }
}
