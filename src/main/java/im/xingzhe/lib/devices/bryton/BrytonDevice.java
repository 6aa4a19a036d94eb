/*
 * Adapts a BBDevice link to the BaseDevice API: start, stop and release drive the BBDevice
 * connection, file reads are delegated to it, and the object registers itself as the BbcpListener
 * so BBDevice callbacks come back here. Connection states reported by BBDevice are translated into
 * BaseDevice codes and sent through dispatchEvent. Decoded file data, packet states and errors are
 * forwarded to an optional DataListener set with setDataListener.
 */
package im.xingzhe.lib.devices.bryton;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;

import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.lib.devices.bryton.bbcp.BBDevice;
import im.xingzhe.lib.devices.bryton.bbcp.BbcpListener;
import im.xingzhe.lib.devices.bryton.bbcp.TransferState;
import im.xingzhe.lib.devices.core.BaseDevice;
import im.xingzhe.lib.devices.core.ble.GattHost;

import java.util.AbstractMap;

public class BrytonDevice extends BaseDevice implements BbcpListener, GattHost {

    /**
     * Optional receiver of forwarded callbacks; every forward checks it for null, so callbacks
     * arriving before setDataListener are dropped.
     */
    private DataListener listener;

    private BBDevice device;

    public BrytonDevice(Context context, SmartDevice deviceInfo) {
        super(deviceInfo);
        this.device = new BBDevice(context);
    }

    public static boolean isSupported() {
        return BBDevice.isConnected();
    }

    @Override
    public void start() {
        // Passes this object as the BbcpListener, so all connection and transfer callbacks land in
        // the overrides below.
        device.connect(getAddress(), false, this);
    }

    @Override
    public void stop() {
        // Aborts any running transfer before disconnecting, whereas release only disconnects.
        device.abortAction();
        device.disconnect();
    }

    @Override
    public void release() {
        device.disconnect();
    }

    public void abort() {
        device.abortAction();
    }

    public void readLogFileList() {
        device.readLogFileList();
    }

    public void readFile(int type, byte id) {
        device.readFile(type, id);
    }

    @Override
    public boolean isConnected() {
        return isSupported();
    }

    @Override
    public int getConnectionState() {
        // Translates BBDevice codes -4..0 with the same table onStatus uses, e.g. -3 becomes 8 and
        // 0 becomes 4; any other value is returned unchanged because the switch has no default.
        int state = device.getConnectionState();
        switch (state) {
            case -4:
                state = 3;
                break;
            case -3:
                state = 8;
                break;
            case -2:
                state = 2;
                break;
            case -1:
                state = 1;
                break;
            case 0:
                state = 4;
                break;
        }
        return state;
    }

    ////// event dispatch
    @Override
    public void onStatus(int state) {
        // Same table as getConnectionState, so an event and a later state query agree; codes
        // outside -4..0 dispatch nothing.
        switch (state) {
            case -4:
                dispatchEvent(3, 0);
                break;
            case -3:
                dispatchEvent(8, 0);
                break;
            case -2:
                dispatchEvent(2, 0);
                break;
            case -1:
                dispatchEvent(1, 0);
                break;
            case 0:
                dispatchEvent(4, 0);
                break;
        }
    }

    @Override
    public void onLinkChanged(int status) {
        // Status 0 dispatches event 2 and every other status dispatches 4.
        if (status == 0) {
            dispatchEvent(2, 0);
        } else {
            dispatchEvent(4, 0);
        }
    }

    @Override
    public void onAck(int statusCode) {
        dispatchEvent(4, 0);
    }

    @Override
    public void onError(int error) {
        // Errors reach the DataListener through its onStatus method, not through dispatchEvent.
        if (listener != null) {
            listener.onStatus(error);
        }
    }

    /**
     * Progress, enable results, raw data, and index and count changes are not passed on; only
     * data, packet states, errors and status go anywhere.
     */
    @Override
    public void onProgress(int fileType, int percent) {

    }

    @Override
    public void onEnabled(int type, boolean success) {

    }

    @Override
    public void onData(int subFileType, int fileId, byte[] payload,
                         AbstractMap<String, String> fields) {
        if (listener != null) {
            listener.onData(subFileType, fileId, payload, fields);
        }
    }

    @Override
    public void onRawData(byte[] payload) {

    }

    @Override
    public void onIndexChanged(int id) {

    }

    @Override
    public void onCountChanged(int count) {

    }

    @Override
    public void onPackets(int type, TransferState[] states) {
        if (listener != null) {
            listener.onPackets(type, states);
        }
    }

    public void setDataListener(DataListener listener) {
        this.listener = listener;
    }


    /**
     * Receives what BrytonDevice forwards: decoded file data with its parsed fields, per-packet
     * transfer states, and error codes delivered as status.
     */
    public interface DataListener {

        void onData(int subFileType, int fileId, byte[] payload, AbstractMap<String, String> fields);

        void onPackets(int fieldType, TransferState[] states);

        void onStatus(int status);
    }

    @Override
    public BluetoothGatt getBluetoothGatt() {
        return null;
    }

    @Override
    public int getProtocol() {
        return 1;
    }

    @Override
    public int getType() {
        return 12;
    }

    @Override
    public BluetoothDevice getBluetoothDevice() {
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality compares only the address from BaseDevice, so two wrappers for the same device
        // are equal.
        if (obj == null || !(obj instanceof BrytonDevice)) {
            return false;
        }

        return this.getAddress().equals(((BrytonDevice) obj).getAddress());
    }
}
