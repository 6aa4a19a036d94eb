/*
 * Forwards Android GATT callbacks to an AbsBleDevice. Connection and discovery events go to its
 * state machine. Completed characteristic and descriptor reads and writes go to
 * notifyOperationResult, which wakes the request waiting in performRequest. The two state
 * callbacks are final and log client exceptions instead of letting them escape. Incoming
 * notifications are ignored unless a subclass overrides onCharacteristicChanged.
 */
package im.xingzhe.lib.devices.core.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.support.annotation.CallSuper;

@TargetApi(18)
public class BleGattCallback<CLIENT extends AbsBleDevice >extends BluetoothGattCallback {
    /**
     * May be null, in which case every callback does nothing.
     */
    protected final CLIENT client;

    public BleGattCallback(CLIENT client) {
        this.client = client;
    }

    @Override
    public final void onConnectionStateChange(BluetoothGatt gatt, int status,
                                        int newState) {
        if (client != null) {
            try {
                client.onConnectionStateChange(status, newState);
            } catch (Exception e) {
                client.logError(e);
            }
        }
    }

    @Override
    public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (client != null) {
            try {
                client.onServicesDiscovered(status);
            } catch (Exception e) {
                client.logError(e);
            }
        }
    }



    /**
     * Overrides must call super, or a waiting request only ends at its 2 s timeout and counts as
     * failed.
     */
    @CallSuper
    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
                                  int status) {
        if (client != null) {
            client.notifyOperationResult(status);
        }
    }
    @CallSuper
    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
                                  int status) {
        if (client != null) {
            client.notifyOperationResult(status);
        }
    }

    @CallSuper
    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt,
                                      BluetoothGattCharacteristic characteristic,
                                      int status) {
        if (client != null) {
            client.notifyOperationResult(status);
        }
    }
    @CallSuper
    @Override
    public void onCharacteristicRead(BluetoothGatt gatt,
                                      BluetoothGattCharacteristic characteristic,
                                     int status) {
        if (client != null) {
            client.notifyOperationResult(status);
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt,
                                        BluetoothGattCharacteristic characteristic) {}

}
