/*
 * Process-wide singleton that routes BLE characteristic notifications to listeners registered per
 * device type. Listeners are kept in a SparseArray of lists keyed by type. dispatch picks the list
 * for the notifying host's type, and speed-cadence hosts are sent to the cadence list. release
 * drops the instance and its listeners, so the next getInstance starts with none.
 */
package im.xingzhe.lib.devices.manager;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.SparseArray;

import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.lib.devices.core.ble.GattHost;

import java.util.ArrayList;
import java.util.List;

/**
 * 负责 BLE 设备通知数据回调时的类型分派
 */
public class CharacteristicDispatcher {
    /**
     * Created lazily on the first register. While it is null nothing is registered, and dispatch
     * returns at once.
     */
    private SparseArray<List<CharacteristicListener>> listeners;
    private static CharacteristicDispatcher instance;

    public static CharacteristicDispatcher getInstance() {
        synchronized (CharacteristicDispatcher.class) {
            if (instance == null) {
                instance = new CharacteristicDispatcher();
                instance.init();
            }
            return instance;
        }
    }

    private void init() {}
    private CharacteristicDispatcher() {}

    synchronized void dispatch(GattHost host, BluetoothGattCharacteristic characteristic) {
        if (listeners == null) {
            return;
        }
        // TYPE_SPEED_CADENCE 的通知分派给 TYPE_CADENCE 的监听器
        int type = host.getType() == SmartDevice.TYPE_SPEED_CADENCE ? SmartDevice.TYPE_CADENCE : host.getType();
        // Listeners for the type are called in the order they were registered.
        List<CharacteristicListener> listenerList = listeners.get(type);
        if (listenerList != null) {
            for (CharacteristicListener listener : listenerList) {
                listener.onCharacteristicChanged(host, characteristic);
            }
        }
    }

    /**
     * Duplicates are not filtered: a listener registered twice for one type is called twice for
     * each notification.
     */
    public synchronized void register(int type, CharacteristicListener listener) {
        if (listeners == null) {
            listeners = new SparseArray<>();
        }
        List<CharacteristicListener> listenerList = listeners.get(type);
        if (listenerList == null) {
            listenerList = new ArrayList<>();
            listenerList.add(listener);
            listeners.put(type, listenerList);
        } else {
            listenerList.add(listener);
        }
    }

    /**
     * Removes one occurrence. An emptied list stays in the array, and dispatch then calls nobody
     * for that type.
     */
    public synchronized void unregister(int type, CharacteristicListener listener) {
        if (listeners != null) {
            List<CharacteristicListener> listenerList = listeners.get(type);
            if (listenerList != null) {
                listenerList.remove(listener);
            }
        }
    }

    /**
     * Locks on the class, as getInstance does, so a concurrent getInstance sees either the old
     * instance or a fresh empty one.
     */
    public static void release() {
        synchronized (CharacteristicDispatcher.class) {
            if (instance == null) {
                return;
            }
            if (instance.listeners != null) {
                instance.listeners.clear();
                instance.listeners = null;
            }
            instance = null;
        }
    }
}
