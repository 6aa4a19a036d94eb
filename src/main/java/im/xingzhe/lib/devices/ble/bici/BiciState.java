/*
 * Holds one connection state code for a device, along with an optional BluetoothDevice, a label
 * and a retry count, and maps the code to display text. The codes are plain ints grouped by tens:
 * searching, connection, binding, then single codes for the BiCi link and for a timeout.
 */
package im.xingzhe.lib.devices.ble.bici;

import android.bluetooth.BluetoothDevice;

public class BiciState {

    public static final int STATE_SEARCHING = 1;
    public static final int STATE_SEARCH_STOPPED = 2;
    public static final int STATE_SEARCH_DONE = 3;

    public static final int STATE_CONNECTING = 11;
    public static final int STATE_CONNECTED = 12;
    public static final int STATE_DISCONNECTED = 13;
    public static final int STATE_LINKED = 15;
    public static final int STATE_RECONNECTING = 16;

    public static final int STATE_BINDING = 21;
    public static final int STATE_BOUND = 22;
    public static final int STATE_BIND_FAILED_SERVER = 23;
    public static final int STATE_BIND_FAILED_BICI = 24;
    public static final int STATE_UNBOUND = 25;

    public static final int STATE_BICI_CONNECTED = 31;

    public static final int STATE_TIMEOUT = 41;

    private BluetoothDevice device;
    private int state;
    /**
     * Has no setter, so only the two-argument constructor sets it; otherwise getLabel returns
     * null.
     */
    private String label;

    /**
     * Only stored and returned here; nothing in this class increments it or reads it.
     */
    private int retryCount;

    /**
     * Leaves state at 0, which matches no constant, so getStatusText returns the empty string
     * until setState is called.
     */
    public BiciState() {
    }

    public BiciState(int state) {
        this.state = state;
    }

    public BiciState(int state, String label) {
        this.state = state;
        this.label = label;
    }

    /**
     * Returns a fixed string for each listed code. STATE_SEARCH_DONE and any unlisted code,
     * including 0, fall to default and yield an empty string.
     */
    public String getStatusText() {
        switch (state) {
            case STATE_SEARCHING:
                return "正在搜索...";
            case STATE_SEARCH_STOPPED:
                return "停止搜索";
            case STATE_CONNECTING:
                return "正在连接...";
            case STATE_CONNECTED:
                return "CONNECTED ======";
            case STATE_DISCONNECTED:
                return "连接断开...";
            case STATE_LINKED:
                return "连接成功";
            case STATE_RECONNECTING:
                return "正在重连...";
            case STATE_BINDING:
                return "正在绑定...";
            case STATE_BOUND:
                return "绑定成功";
            case STATE_BIND_FAILED_SERVER:
                return "绑定失败（SERVER）";
            case STATE_BIND_FAILED_BICI:
                return "绑定失败（BICI）";
            case STATE_UNBOUND:
                return "解绑成功";

            case STATE_BICI_CONNECTED:
                return "BiCi连接成功";

            case STATE_TIMEOUT:
                return "连接超时";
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

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public String getLabel() {
        return this.label;
    }
}
