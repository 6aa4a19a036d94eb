/*
 * Puts a connected BLE device into DFU mode by writing the ASCII bytes of "DFU" to one GATT
 * characteristic, and tracks this through the numeric state kept by AbstractDfuController.
 * enterDfuMode sets state 1 and then writes the command. Any failure on the way surfaces as an
 * IllegalStateException, which is logged and turned into a state broadcast. Because it is
 * registered as a DeviceStateListener on the GattHost, it also moves from idle to state 2 when the
 * host reports connection state 4.
 */
package im.xingzhe.lib.devices.ble.dfu;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import im.xingzhe.lib.devices.api.DeviceStateListener;
import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.lib.devices.common.DeviceLogger;
import im.xingzhe.lib.devices.core.dfu.AbstractDfuController;
import im.xingzhe.lib.devices.core.ble.GattHost;
import im.xingzhe.lib.devices.manager.DeviceManager2;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

@TargetApi(18)
public class DfuAdapter extends AbstractDfuController implements DeviceStateListener {

    private final UUID dfuServiceUuid = UUID.fromString("0000FFF0-0000-1000-8000-00805f9b34fb");
    private final UUID dfuCharacteristicUuid = UUID.fromString("0000FFF1-0000-1000-8000-00805f9b34fb");

    private final String logTag = "DfuAdapter";

    public DfuAdapter(Context context, GattHost client) {
        super(context, client);
        // Registering here is what makes onConnectionStateChanged fire; without it the move from
        // idle to state 2 never happens.
        client.addListener(this);
    }

    @Override
    public void enterDfuMode() {
        // Ready but not connected means the command cannot be written, so the current state is
        // only rebroadcast; every other case attempts the write.
        if (isStateReady() && !isConnectedState()) {
            broadcastState();
        } else {
            try {
                // State 1 is set before the write is attempted; if the write throws, the catch
                // only rebroadcasts and does not reset it.
                setState(1);
                writeDfuCommand();
            } catch (IllegalStateException e) {
                logError(e);
                broadcastState();
            }
        }
    }

    @Override
    public void onConnectionStateChanged(SmartDevice device, int newState, int oldState) {
        if (isStateIdle()) {
            if (newState == 4) {
                setState(2);
            }
        }
    }

    /**
     * 发送进入 DFU 模式的指令
     */
    private void writeDfuCommand() {
        logDebug("Try to enter dfu mode");
        if (!isConnectedState()) {
            throw new IllegalStateException("not connected");
        }

        BluetoothGatt gatt = client.getBluetoothGatt();
        byte[] value;

        try {
            value = "DFU".getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            value = null;
            logError(e);
        }
        if (null == value) {
            throw new IllegalStateException("parse directive err");
        }


        BluetoothGattService service = gatt.getService(dfuServiceUuid);
        if (null == service) {
            throw new IllegalStateException("Not fount dfu service");
        }

        BluetoothGattCharacteristic characteristic = service.getCharacteristic(dfuCharacteristicUuid);
        if (null == characteristic) {
            throw new IllegalStateException("Not fount dfu characteristic");
        }

        characteristic.setValue(value);
        // writeCharacteristic returning true only means Android accepted the write request; any
        // reply from the device is not awaited here.
        if (!gatt.writeCharacteristic(characteristic)) {
            throw new IllegalStateException("Failed to write characteristic");
        }
    }

    private boolean isConnectedState() {
        int state = client.getConnectionState();
        return (state == 8);
    }

    protected void logError(Throwable t) {
        DeviceLogger logger = DeviceManager2.getLogger();
        // Without a logger from DeviceManager2 the message is dropped silently.
        if (null != logger) {
            logger.e(logTag, t);
        }
    }

    protected void logDebug(String message) {
        DeviceLogger logger = DeviceManager2.getLogger();
        if (null != logger) {
            logger.d(logTag, message);
        }
    }
}
