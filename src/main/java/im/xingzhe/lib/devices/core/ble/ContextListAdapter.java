/*
 * Translates a raw GATT status into the error code GattHost uses and into text for logs. Both are
 * static lookups that keep no state.
 */
package im.xingzhe.lib.devices.core.ble;

import android.bluetooth.BluetoothGatt;

/**
 * Maps GATT status codes to the {@link GattHost} error codes and to readable text.
 */
final class ContextListAdapter {

    /**
     * These are the status codes the switches name. Any other non-zero status falls to the default
     * branches.
     */
    private static final int GATT_CONN_TIMEOUT = 0x08;
    private static final int GATT_CONN_TERMINATE_PEER_USER = 0x13;
    private static final int GATT_CONN_TERMINATE_LOCAL_HOST = 0x16;
    private static final int GATT_ERROR = 0x85;

    private ContextListAdapter() {
    }

    /**
     * Success maps to ERROR_NONE, timeout to ERROR_TIMEOUT, and both termination codes to
     * ERROR_CONNECTION_LOST. Everything else becomes ERROR_GATT_FAILURE, including GATT_ERROR.
     */
    static int convertStatus(int status) {
        switch (status) {
            case BluetoothGatt.GATT_SUCCESS:
                return GattHost.ERROR_NONE;
            case GATT_CONN_TIMEOUT:
                return GattHost.ERROR_TIMEOUT;
            case GATT_CONN_TERMINATE_PEER_USER:
            case GATT_CONN_TERMINATE_LOCAL_HOST:
                return GattHost.ERROR_CONNECTION_LOST;
            default:
                return GattHost.ERROR_GATT_FAILURE;
        }
    }

    /**
     * -1 reads as NO RESULT. A status with no case keeps its number, so 7 gives "GATT STATUS 7".
     */
    static String getStatusDescription(int status) {
        switch (status) {
            case -1:
                return "NO RESULT";
            case BluetoothGatt.GATT_SUCCESS:
                return "SUCCESS";
            case GATT_CONN_TIMEOUT:
                return "CONNECTION TIMEOUT";
            case GATT_CONN_TERMINATE_PEER_USER:
                return "TERMINATED BY PEER";
            case GATT_CONN_TERMINATE_LOCAL_HOST:
                return "TERMINATED BY LOCAL HOST";
            case GATT_ERROR:
                return "GATT ERROR";
            default:
                return "GATT STATUS " + status;
        }
    }
}
