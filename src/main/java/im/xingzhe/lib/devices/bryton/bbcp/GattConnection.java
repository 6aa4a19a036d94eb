/*
 * Manages one BLE GATT link for subclasses. connect opens the link and blocks the caller on lock
 * until the handlers report that services were found or an error occurred, or until no event
 * arrives within 5000 ms; the GATT callback must call handleConnectionStateChange and
 * handleServicesDiscovered. Those handlers update the volatile connectionState and errorCode and
 * wake the waiter. disconnect tears the link down through waitForDisconnect and close, and
 * terminateConnection adds a final error code. The broadcast helpers send integer results through
 * local broadcasts using the context saved by connect.
 */
package im.xingzhe.lib.devices.bryton.bbcp;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import im.xingzhe.lib.devices.bryton.nordic.dfu.AbortedException;
import im.xingzhe.lib.devices.bryton.nordic.dfu.DeviceDisconnectedException;

import java.lang.reflect.Method;

/**
 * 自定义 BLE 连接类，增加将 Gatt 对象暴露
 *
 */
public abstract class GattConnection {

    // connectionState values
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = -1;
    public static final int STATE_CONNECTED = -2;
    public static final int STATE_SERVICES_FOUND = -3;
    public static final int STATE_DISCONNECTING = -4;

    // errorCode values
    public static final int ERROR_GATT_FLAG = 0x0400;
    public static final int ERROR_NULL_GATT = 0x0110;
    public static final int ERROR_CONNECT_TIMEOUT = 0x0111;
    public static final int ERROR_CONNECT_FAILED = 0x0112;
    public static final int ERROR_DISCONNECTED = 0x0113;
    public static final int ERROR_SERVICE_FAILED = 0x0114;
    public static final int ERROR_UNKNOWN = 0x0200;

    /**
     * Must be set before a successful connection event arrives, because the state handler posts
     * service discovery to it.
     */
    protected volatile Handler handler;
    protected volatile Looper callbackLooper;
    protected Context context;

    /**
     * Monitor shared by connect, waitForDisconnect and both event handlers; every wait and
     * notification happens while holding it.
     */
    protected final Object lock = new Object();
    /**
     * Upper bound for each single wait in connect; a silent 5000 ms window ends the connection
     * attempt.
     */
    private final int timeoutMs = 5000;

    protected volatile int connectionState;
    /**
     * 0 means no error; connect and waitForDisconnect both stop waiting once it becomes non-zero.
     */
    protected int errorCode;
    /**
     * Cleared before each wait and set by the handlers under lock, so connect can tell a
     * notification from an expired wait.
     */
    private volatile boolean eventReceived = false;
    /**
     * Checked by both wait loops; connect clears it on entry.
     */
    protected boolean aborted = false;

    /**
     * Non-null from a successful connectGatt until close releases it.
     */
    protected BluetoothGatt gatt;

    protected String logTag;

    /**
     * Blocks until services are found. It throws DeviceDisconnectedException on a recorded error
     * or a timeout, and AbortedException if aborted is set. A call made while already connecting
     * only records 0x0401 and returns without throwing.
     */
    protected void connect(Context ctx, BluetoothDevice device, BluetoothGattCallback callback, BroadcastReceiver receiver)
            throws AbortedException, DeviceDisconnectedException {

        if (connectionState == STATE_CONNECTING) {
            logInfo("Connection error: during connecting");
            errorCode = ERROR_GATT_FLAG | 1;
            return;
        }
        aborted = false;
        errorCode = 0;
        connectionState = STATE_CONNECTING;
        context = ctx;

        logInfo("Connecting to the device...");
        // autoConnect is false, so a single direct connection attempt is made and its events go to
        // callback.
        gatt = device.connectGatt(context, false, callback);
        if (gatt == null) {
            errorCode = ERROR_NULL_GATT;
            logError("return null gatt");
            throw new DeviceDisconnectedException("return null gatt", connectionState);
        }

        try {
            synchronized (lock) {
                // Waiting continues through CONNECTED because the attempt completes only at
                // STATE_SERVICES_FOUND; a DISCONNECTED state, an error or an abort ends the loop.
                while ((connectionState == STATE_CONNECTING || connectionState == STATE_CONNECTED) && errorCode == 0 && !aborted) {
                    eventReceived = false;
                    lock.wait(timeoutMs);
                    if (!eventReceived) {
                        logError("connect timeout");
                        break;
                    }
                }
            }
        } catch (final InterruptedException e) {
            logException("Sleeping interrupted", e);
        }
        // Checked before aborted and the timeout, so an error reported by a handler takes
        // precedence.
        if (errorCode > 0) {
            logError("An error occurred while connecting to the device");
            if (connectionState == STATE_CONNECTING) {
                // The state is set before close because close does nothing while CONNECTING.
                connectionState = STATE_DISCONNECTED;
                close();
            }
            throw new DeviceDisconnectedException("An error occurred while connecting to the device", connectionState);
        }
        if (aborted) {
            logInfo("connect aborted");
            errorCode = GattConnection.RESULT_ABORTED;
            throw new AbortedException();
        }

        // eventReceived is false only when the last wait expired with no handler notification,
        // which is reported as ERROR_CONNECT_TIMEOUT (0x0111).
        if (!eventReceived) {
            errorCode = ERROR_CONNECT_TIMEOUT;
            if (connectionState == STATE_CONNECTING) {
                connectionState = STATE_DISCONNECTED;
                close();
            }
            throw new DeviceDisconnectedException("An error occurred while connecting to the device", connectionState);
        }
    }

    /**
     * On success with CONNECTED it records the state and posts service discovery to handler. On a
     * disconnect it marks the link DISCONNECTED. Any non-success status becomes status |
     * ERROR_GATT_FLAG; for example, 133 becomes 0x0485. Every path except the early return wakes
     * connect.
     */
    protected void handleConnectionStateChange(final BluetoothGatt gatt, final int state, final int newState) {
        // If an error was already recorded while connecting, the event only marks the link
        // DISCONNECTED and returns without notifying, so connect leaves the loop when its current
        // wait expires.
        if (errorCode != BluetoothGatt.GATT_SUCCESS && connectionState == STATE_CONNECTING) {
            connectionState = STATE_DISCONNECTED;
            return;
        }

        if (state == BluetoothGatt.GATT_SUCCESS) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                logInfo("Connected to GATT server");
                connectionState = STATE_CONNECTED;
                // Discovery runs on handler's thread; a failed start records
                // RESULT_DISCOVERY_FAILED (0x105) but wakes no waiter.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        final boolean success = gatt.discoverServices();
                        logInfo("Attempting to start service discovery..." + (success ? "succeed" : "failed"));
                        if (!success) {
                            logError("discover services failed");
                            errorCode = RESULT_DISCOVERY_FAILED;
                            return;
                        }
                    }
                });
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                logInfo("Disconnected from GATT server");
                // DISCONNECTING marks a disconnect this class requested. Any other state means the
                // remote side dropped the link, so the local client is disconnected as well.
                if (connectionState != STATE_DISCONNECTING) {
                    logInfo("Disconnected from remote device");
                    if (this.gatt != null) {
                        this.gatt.disconnect();
                    }
                }
                connectionState = STATE_DISCONNECTED;
            }
        } else {
            logError("Connection state change error: " + state + " newState: " + newState);
            errorCode = (state | ERROR_GATT_FLAG);
        }
        synchronized (lock) {
            logInfo("ConnectionStateChange: notify all");
            eventReceived = true;
            lock.notifyAll();
        }
    }

    /**
     * Moves to SERVICES_FOUND, which ends connect's wait loop, or records status |
     * ERROR_GATT_FLAG; either way it wakes the waiter.
     */
    protected void handleServicesDiscovered(final BluetoothGatt gatt, final int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            logInfo("Services discovered");
            connectionState = STATE_SERVICES_FOUND;
        } else {
            logError("Service discovery error: " + status);
            errorCode = (status | ERROR_GATT_FLAG);
        }
        synchronized (lock) {
            eventReceived = true;
            lock.notifyAll();
        }
    }

    /**
     * Acts only on a CONNECTED or SERVICES_FOUND link. It resets errorCode to RESULT_OK so that
     * waitForDisconnect can run, requests disconnection, waits up to two rounds of 2000 ms, then
     * closes. A call made while connecting returns at once.
     */
    public void disconnect() {
        logInfo("connection state="+String.valueOf(connectionState));
        if (connectionState == STATE_CONNECTING) {
            return;
        }


        if (connectionState == STATE_CONNECTED || connectionState == STATE_SERVICES_FOUND) {
            errorCode = RESULT_OK;
            // Set before gatt.disconnect so the resulting state event is recognized as locally
            // requested.
            connectionState = STATE_DISCONNECTING;
            if (gatt != null) {
                logInfo("Disconnecting from the device...");
                gatt.disconnect();
                waitForDisconnect(2);
                close();
                connectionState = STATE_DISCONNECTED;
            }
        }
        logInfo("disconnected");
    }

    /**
     * Ignored while CONNECTING; otherwise it releases the client and nulls gatt, so repeated calls
     * do nothing.
     */
    public void close() {
        if (connectionState == STATE_CONNECTING) {
            return;
        }

        logInfo("Cleaning up...");
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
    }

    /**
     * Waits in rounds of up to 2000 ms until the state becomes DISCONNECTED, an error or abort is
     * recorded, or waitCount rounds pass; waitCount 2 gives at most about 4 seconds. An
     * interruption is logged and ends the wait.
     */
    protected void waitForDisconnect(int waitCount) {
        try {
            synchronized (lock) {
                while (connectionState != STATE_DISCONNECTED && errorCode == RESULT_OK && !aborted && waitCount > 0) {
                    lock.wait(2000);
                    if (waitCount > 0) {
                        waitCount--;
                    }
                    logInfo(String.format("wake: connectionState=%d, error=%d,mAborted=%b, waitCount=%d", connectionState, errorCode, aborted, waitCount));
                }
                if (waitCount == 0) {
                    logError("disconnect timeout");
                }
                logInfo(String.format("leave: connectionState=%d, error=%d,mAborted=%b, waitCount=%d", connectionState, errorCode, aborted, waitCount));
            }
        } catch (InterruptedException e) {
            logException("Sleeping interrupted", e);
        }
    }

    /**
     * Refreshes the device cache. The refresh method is hidden, but still available. Therefore it's called using reflections.
     *
     * @param gatt the GATT object
     */
    protected void refreshCache(final BluetoothGatt gatt) {
        try {
            // Any failure, including a missing method or a null or non-Boolean result, is caught
            // below and only logged.
            Method refresh = gatt.getClass().getMethod("refresh");
            if (refresh != null) {
                final boolean success = (Boolean) refresh.invoke(gatt);
                logInfo("Refreshing result: " + success);
            }
        } catch (Exception e) {
            logException("An exception occured while refreshing device", e);
        }
    }

    /**
     * Sends value under EXTRA_DATA through LocalBroadcastManager using the context saved by
     * connect, so connect must have run first.
     */
    protected void broadcastValue(int value, String action) {
        final Intent intent = new Intent(action);
        intent.putExtra(EXTRA_DATA, value);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Builds the same intent layout as broadcastValue.
     */
    protected void broadcastStatus(int value, String action) {
        final Intent intent = new Intent(action);
        intent.putExtra(EXTRA_DATA, value);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    protected void logError(String message) {
        Log.e(logTag, message);
    }

    protected void logException(String message, Throwable t) {
        Log.e(logTag, message, t);
    }

    protected void logInfo(String message) {
        Log.i(logTag, message);
    }

    /**
     * Disconnects and closes, then stores error last, because disconnect resets errorCode to
     * RESULT_OK and would otherwise overwrite it.
     */
    protected void terminateConnection(BluetoothGatt gatt, int error) {
        logInfo("terminateConnection");
        if (connectionState != STATE_DISCONNECTED) {
            disconnect();
        }
        close();

        errorCode = error;
    }

    protected static final String EXTRA_DATA = "com.brytonsport.bbcp.EXTRA_DATA";
    protected static final String EXTRA_TARGET = "com.brytonsport.bbcp.EXTRA_TARGET";

    /**
     * Formats each byte as two uppercase hex digits followed by a space; for example, {0x0A,
     * (byte) 0xFF} gives "0A FF ", and an empty array gives an empty string.
     */
    public static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X ", b));
        }
        return sb.toString();
    }

    /**
     * Local result codes are RESULT_OK (0) and the range from 0x100 upward; RESULT_LAST (0x10F) is
     * one past the last defined code, RESULT_PROTOCOL (0x10E).
     */
    public static final int RESULT_OK = 0;
    public static final int RESULT_BASE = 0x100;
    public static final int RESULT_READ_FAILED = RESULT_BASE + 0;
    public static final int RESULT_WRITE_FAILED = RESULT_BASE + 1;
    public static final int RESULT_TIMEOUT = RESULT_BASE + 2;
    public static final int RESULT_BAD_RESPONSE = RESULT_BASE + 3;
    public static final int RESULT_BAD_LENGTH = RESULT_BASE + 4;
    public static final int RESULT_DISCOVERY_FAILED = RESULT_BASE + 5;
    public static final int RESULT_CHECKSUM_FAILED = RESULT_BASE + 6;
    public static final int RESULT_ABORTED = RESULT_BASE + 7;
    public static final int RESULT_NOT_FOUND = RESULT_BASE + 8;
    public static final int RESULT_BUSY = RESULT_BASE + 9;
    public static final int RESULT_CANCELLED = RESULT_BASE + 10;
    public static final int RESULT_UNSUPPORTED = RESULT_BASE + 11;
    public static final int RESULT_NO_DEVICE = RESULT_BASE + 12;
    public static final int RESULT_PERMISSION = RESULT_BASE + 13;
    public static final int RESULT_PROTOCOL = RESULT_BASE + 14;
    public static final int RESULT_LAST = RESULT_PROTOCOL + 1;
}
