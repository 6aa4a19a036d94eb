/*
 * Fans one Android GATT callback out to a set of registered callbacks, so a single BluetoothGatt
 * connection can serve several listeners. Descriptor, characteristic, reliable write, RSSI and MTU
 * events go to every registered callback after the base class handler runs. Connection state and
 * service discovery events go to at most one BleGattCallback and never reach plain listeners. The
 * set is created lazily and, being a HashSet, ignores duplicates and has no defined iteration
 * order.
 */
package im.xingzhe.lib.devices.ble.callback;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import im.xingzhe.lib.devices.core.ble.BleGattCallback;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class CallbackMultiplexer extends BluetoothGattCallback {

    /**
     * Null until the constructor receives a non-null array or addCallback first runs; every
     * dispatch method checks for null instead of assuming a set exists.
     */
    private Set<BluetoothGattCallback> callbacks;

    /**
     * Calling with no arguments passes an empty array, not null, so the set is created empty; only
     * an explicit null array leaves it null.
     */
    public CallbackMultiplexer(BluetoothGattCallback... callbacks) {
        if (callbacks != null) {
            this.callbacks = new HashSet<>();
            this.callbacks.addAll(Arrays.asList(callbacks));
        }
    }

    public void addCallback(BluetoothGattCallback callback) {
        // Null is ignored, and adding a callback that is already present leaves the set unchanged.
        if (callback == null) return;
        if (callbacks == null) {
            callbacks = new HashSet<>();
        }
        callbacks.add(callback);
    }

    /**
     * Removing an absent callback, or removing before any set exists, does nothing.
     */
    public void removeCallback(BluetoothGattCallback callback) {
        if (callbacks != null) {
            callbacks.remove(callback);
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // HashSet order is unspecified, so when more than one BleGattCallback is registered the
        // one chosen is arbitrary, and listeners of other types never see connection changes.
        if (callbacks != null) {
            for (BluetoothGattCallback callback: callbacks) {
                // 只转发给第一个 BleGattCallback
                if (callback instanceof BleGattCallback) {
                    callback.onConnectionStateChange(gatt, status, newState);
                    break;
                }
            }
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // Same single-target rule as onConnectionStateChange, so at most one BleGattCallback
        // handles each service discovery.
        if (callbacks != null) {
            for (BluetoothGattCallback callback: callbacks) {
                // 只转发给第一个 BleGattCallback
                if (callback instanceof BleGattCallback) {
                    callback.onServicesDiscovered(gatt, status);
                    break;
                }
            }
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        // The base handler runs first, and then every callback in the set receives the same
        // arguments; the remaining overrides follow the same order.
        super.onDescriptorWrite(gatt, descriptor, status);
        if (callbacks != null) {
            for (BluetoothGattCallback callback: callbacks) {
                callback.onDescriptorWrite(gatt, descriptor, status);
            }
        }
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorRead(gatt, descriptor, status);
        if (callbacks != null) {
            for (BluetoothGattCallback callback: callbacks) {
                callback.onDescriptorRead(gatt, descriptor, status);
            }
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
        if (callbacks != null) {
            for (BluetoothGattCallback callback: callbacks) {
                callback.onCharacteristicWrite(gatt, characteristic, status);
            }
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicRead(gatt, characteristic, status);
        if (callbacks != null) {
            for (BluetoothGattCallback callback: callbacks) {
                callback.onCharacteristicRead(gatt, characteristic, status);
            }
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);
        if (callbacks != null) {
            for (BluetoothGattCallback callback: callbacks) {
                callback.onCharacteristicChanged(gatt, characteristic);
            }
        }
    }

    @Override
    public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
        super.onReliableWriteCompleted(gatt, status);
        if (callbacks != null) {
            for (BluetoothGattCallback callback: callbacks) {
                callback.onReliableWriteCompleted(gatt, status);
            }
        }
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        super.onReadRemoteRssi(gatt, rssi, status);
        if (callbacks != null) {
            for (BluetoothGattCallback callback: callbacks) {
                callback.onReadRemoteRssi(gatt, rssi, status);
            }
        }
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        super.onMtuChanged(gatt, mtu, status);
        if (callbacks != null) {
            for (BluetoothGattCallback callback: callbacks) {
                callback.onMtuChanged(gatt, mtu, status);
            }
        }
    }
}
