/*
 * Keeps a registry of device controllers keyed by address and serves as a hub for their
 * connections and state events. saveDevice asks the subclass's wrapDevice for a controller and
 * starts it, while the map itself is filled through addDevice. Lookups by address, type or
 * protocol scan every entry through deviceIterator. As a DeviceStateListener, the manager forwards
 * connection changes to its own weakly held listeners. removeDevice, removeType and clear call
 * release on controllers, but only clear and removeByAddress take entries out of the map.
 */
package im.xingzhe.lib.devices.core;

import android.Manifest;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import im.xingzhe.lib.devices.api.DeviceController;
import im.xingzhe.lib.devices.api.DeviceHub;
import im.xingzhe.lib.devices.api.DeviceStateListener;
import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.lib.devices.core.d.WeakListenerSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class BaseDeviceManager implements DeviceStateListener, DeviceHub {
    /**
     * Keyed by each controller's address at insert time. Because this is a HashMap, scans visit
     * entries in no fixed order.
     */
    private final Map<String, DeviceController> devices = new HashMap<>();

    private final WeakListenerSet dispatcher = new WeakListenerSet();

    protected BaseDeviceManager() {
    }

    /**
     * BluetoothManager exists only from API 18, which is why this method is annotated for that
     * level.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static boolean isBluetoothEnabled(Context context) {
        int checkBluetoothPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH);
        int checkBluetoothAdminPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_ADMIN);
        boolean isEnable = false;
        // checkSelfPermission returns 0 when granted and -1 when denied. The OR is 0 only when
        // both are granted; for example, 0 | -1 gives -1, so the result stays false.
        if ((checkBluetoothPermission | checkBluetoothAdminPermission) == 0) {
            BluetoothManager bluetoothManager = (BluetoothManager)
                    context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager != null) {
                BluetoothAdapter adapter = bluetoothManager.getAdapter();
                // Returns false if the device has no Bluetooth adapter or if Bluetooth is switched
                // off.
                isEnable = adapter != null && adapter.isEnabled();
            }
        }
        return isEnable;
    }

    public abstract Context getContext();

    /**
     * Returns false unless a subclass overrides it.
     */
    protected boolean isTypeSupported(int type) {
        return false;
    }

    /**
     * 为设备创建控制器
     */
    protected abstract DeviceController wrapDevice(SmartDevice device);

    /**
     * 找到协议和类型一致的设备
     * @param protocol 协议
     * @param type 类型
     * @return 找不到时为null
     */
    public DeviceController findByProtocolAndType(int protocol, int type) {
        // If several controllers share the protocol and type, the one returned depends on the
        // HashMap's iteration order.
        Iterator<Map.Entry<String, DeviceController>> iterator = deviceIterator();
        while (iterator.hasNext()) {
            DeviceController controller = iterator.next().getValue();
            if (controller.getProtocol() == protocol
                    && controller.getType() == type) {
                return controller;
            }
        }
        return null;
    }

    /**
     * The address must not be null. Only the first matching entry is removed, through the
     * iterator. The controller is not released here.
     */
    public void removeByAddress(String address) {
        Iterator<Map.Entry<String, DeviceController>> iterator = deviceIterator();
        while (iterator.hasNext()) {
            Map.Entry<String, DeviceController> entry = iterator.next();
            DeviceController controller = entry.getValue();
            if (address.equals(controller.getAddress())) {
                iterator.remove();
                return;
            }
        }
    }

    /**
     * This is a no-op hook that subclasses may override.
     */
    protected void onDeviceRemoved(String address) {

    }

    public void addDevice(DeviceController controller) {
        // A second controller with the same address replaces the earlier one in the map.
        devices.put(controller.getAddress(), controller);
    }

    @NonNull
    public List<DeviceController> getDevicesByType(int type) {
        List<DeviceController> deviceList = new ArrayList<>();
        Iterator<Map.Entry<String, DeviceController>> iterator = deviceIterator();
        while (iterator.hasNext()) {
            DeviceController controller = iterator.next().getValue();
            if (controller.getType() == type) {
                deviceList.add(controller);
            }
        }
        return deviceList;
    }

    /**
     * Unlike getDevicesByType, this also requires isConnected to be true.
     */
    public List<DeviceController> getConnectedDevicesByType(int type) {
        List<DeviceController> deviceList = new ArrayList<>();
        Iterator<Map.Entry<String, DeviceController>> iterator = deviceIterator();
        while (iterator.hasNext()) {
            DeviceController controller = iterator.next().getValue();
            if (controller.getType() == type && controller.isConnected()) {
                deviceList.add(controller);
            }
        }
        return deviceList;
    }

    public DeviceController findByAddress(String address) {
        // Because null and empty addresses return null early, findController and isConnected
        // accept them without throwing.
        if (TextUtils.isEmpty(address)) {
            return null;
        }
        Iterator<Map.Entry<String, DeviceController>> iterator = deviceIterator();
        while (iterator.hasNext()) {
            DeviceController controller = iterator.next().getValue();
            if (address.equals(controller.getAddress())) {
                return controller;
            }
        }
        return null;
    }

    @Override
    public DeviceController getDeviceController(int protocol, int type) {
        return findByProtocolAndType(protocol, type);
    }

    @Override
    public DeviceController findController(String address) {
        return findByAddress(address);
    }

    @Override
    public void saveDevice(SmartDevice SmartDevice) {
        // saveDevice puts nothing into the map itself. When wrapDevice returns null, nothing is
        // started.
        DeviceController controller = wrapDevice(SmartDevice);
        if (controller != null) {
            controller.start();
        }
    }

    @Override
    public boolean hasConnectedDevice(int type) {
        List<DeviceController> controllers = getDevicesByType(type);
        if (!controllers.isEmpty()) {
            for (DeviceController controller : controllers) {
                if (controller.isConnected()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean isConnected(String address) {
        DeviceController controller = findByAddress(address);
        return controller != null && controller.isConnected();
    }

    @Override
    public void removeType(int type) {
        // Each controller of the type is released but stays in the map.
        List<DeviceController> controllers = getDevicesByType(type);
        if (!controllers.isEmpty()) {
            for (DeviceController controller : controllers) {
                controller.release();
            }
        }
    }

    @Override
    public void removeDevice(String address) {
        DeviceController controller = findByAddress(address);
        if (controller != null) {
            controller.release();
        }
    }

    @Override
    public void onConnectionStateChanged(SmartDevice SmartDevice, int state, int errorCode) {
        // Passes the event unchanged to this manager's own listeners.
        notifyListeners(SmartDevice, state, errorCode);
    }

    /**
     * 添加设备状态监听
     */
    @Override
    public void addListener(DeviceStateListener listener) {
        dispatcher.addListener(listener);
    }

    /**
     * 移除设备状态监听
     */
    @Override
    public void removeListener(DeviceStateListener listener) {
        dispatcher.removeListener(listener);
    }

    protected void notifyListeners(SmartDevice SmartDevice, int state, int errorCode) {
        dispatcher.notifyListeners(SmartDevice, state, errorCode);
    }

    /**
     * Gives subclasses the same listener set used by addListener and notifyListeners.
     */
    protected WeakListenerSet getEventDispatcher() {
        return dispatcher;
    }

    /**
     * Removing through this iterator, as removeByAddress does, changes the map without a
     * ConcurrentModificationException.
     */
    protected Iterator<Map.Entry<String, DeviceController>> deviceIterator() {
        return devices.entrySet().iterator();
    }

    @Override
    public void clear() {
        Iterator<Map.Entry<String, DeviceController>> iterator = deviceIterator();
        while (iterator.hasNext()) {
            DeviceController controller = iterator.next().getValue();
            controller.release();
        }
        // Entries are cleared in one step only after every controller has been released.
        devices.clear();
    }
}
