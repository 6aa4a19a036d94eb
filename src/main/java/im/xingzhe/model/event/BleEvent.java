/*
 * Reports a Bluetooth device's progress through scanning, connecting, binding and unbinding as an
 * int state, optionally with the device or its name, and turns that state into display text. The
 * type field is stored apart from state and has no effect on the description.
 */
package im.xingzhe.model.event;

import android.bluetooth.BluetoothDevice;

public class BleEvent {

    /**
     * Codes 1 to 3 cover scanning; the connection states use 11 to 16, except CONNECT_TIMEOUT,
     * which is 41.
     */
    public static final int SCANING = 1;
    public static final int SCAN_STOPED = 2;
    public static final int SCAN_NOT_FOUND = 3;

    public static final int CONNECTING = 11;
    public static final int CONNECTED = 12;
    public static final int DISCONNECTED = 13;
    public static final int CONNECT_TIMEOUT = 41;
    public static final int SERVICE_DISCOVERED = 15;
    public static final int RECONNECTING = 16;

    /**
     * Binding results use 21 to 25, and 31 marks the BiCi link.
     */
    public static final int BINDING = 21;
    public static final int BIND_SUCCESS = 22;
    public static final int BIND_FAILED_BY_SERVER = 23;
    public static final int BIND_FAILED_BY_BICI = 24;
    public static final int UNBIND_FINISH = 25; //解除绑定

    public static final int BICI_CONNECTED = 31;

    private int type;
    private int state;
    /**
     * Set only by the two-argument constructor; there is no setter.
     */
    private String deviceName;
    private BluetoothDevice device;

    public BleEvent() {
    }

    public BleEvent(int state) {
        this.state = state;
    }

    public BleEvent(int state, String deviceName) {
        this.state = state;
        this.deviceName = deviceName;
    }

    /**
     * Maps state to fixed text. SCAN_NOT_FOUND, any code not listed, and the 0 left by the no-arg
     * constructor all fall to the default and return an empty string.
     */
    public String getDescription() {
        switch (state) {
            case SCANING:
                return "正在搜索...";
            case SCAN_STOPED:
                return "停止搜索";
            case CONNECTING:
                return "正在连接...";
            case CONNECT_TIMEOUT:
                return "连接超时";
            case CONNECTED:
                return "CONNECTED ======";
            case DISCONNECTED:
                return "连接断开...";
            case SERVICE_DISCOVERED:
                return "连接成功";
            case RECONNECTING:
                return "正在重连...";
            case BINDING:
                return "正在绑定...";
            case BIND_SUCCESS:
                return "绑定成功";
            case BIND_FAILED_BY_SERVER:
                return "绑定失败（SERVER）";
            case BIND_FAILED_BY_BICI:
                return "绑定失败（BICI）";
            case BICI_CONNECTED:
                return "BiCi连接成功";
            case UNBIND_FINISH:
                return "解绑成功";
            default:
                return "";
        }
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDeviceName() {
        return deviceName;
    }

}
