/*
 * Drives one BLE peripheral as a GATT client, running connect, service discovery, disconnect,
 * reconnect scans and GATT requests as messages on a private HandlerThread. start queues a
 * connect, and openConnection calls connectGatt and then blocks that thread on lock until the GATT
 * callback reaches onConnectionStateChange or onServicesDiscovered, which call notifyWaiters, or
 * until the wait times out. The volatile pair state/targetState changes only through setState,
 * which reports each new state once, through handleStateChange or dispatchEvent on the handler
 * thread. Requests are accepted only after services are discovered; each one runs under
 * requestLock and waits up to 2 s for notifyOperationResult. release queues a close that tears
 * everything down and quits the looper.
 */
package im.xingzhe.lib.devices.core.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.CallSuper;

import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.lib.devices.core.BaseDevice;
import im.xingzhe.lib.devices.core.scan.DeviceConnector;
import im.xingzhe.lib.devices.core.scan.DeviceScanner;
import im.xingzhe.lib.devices.core.scan.ScanResult;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 简化 ble 开发的抽象基类
 */
@TargetApi(18)
public abstract class AbsBleDevice extends BaseDevice implements GattHost, BleUuids, Thread.UncaughtExceptionHandler {

    /**
     * Milliseconds passed to scanner.startScan for each reconnect scan round.
     */
    private static final int SCAN_TIMEOUT = 20000;
    /**
     * Delay in milliseconds between reconnect rounds, and before the first round after reset.
     */
    private static final int RECONNECT_INTERVAL = 30 * 1000;

    private static final String LOG_TAG = "GattClient";
    private static final int MAX_RETRIES = 0x10;

    /**
     * Message codes that dispatchMessage switches on; each is a separate bit, and release checks
     * for a pending MSG_CLOSE so that a second close is not queued.
     */
    private static final int MSG_CONNECT = 0x00010000;
    private static final int MSG_RECONNECT = 0x00020000;
    private static final int MSG_SERVICES_DISCOVERED = 0x00040000;
    private static final int MSG_DISCONNECT = 0x00080000;
    private static final int MSG_CLOSE = 0x00100000;
    private static final int MSG_STATE_CHANGED = 0x00200000;
    private static final int MSG_REQUEST = 0x00400000;

    /**
     * The connect wait is connectionCount times this step, so if two devices are opening at once,
     * the second one waits 20 s instead of 10 s.
     */
    private static final int CONNECT_WAIT_STEP = 10 * 1000;
    /**
     * How long discoverServices waits for onServicesDiscovered before reporting a timeout.
     */
    private static final int SERVICE_DISCOVERY_TIMEOUT = 20 * 1000;
    private static final int DISCONNECT_TIMEOUT = 3 * 1000;
    /**
     * Shared by all instances; it counts openConnection calls in progress, incremented before
     * connectGatt and decremented on every exit after that point.
     */
    private static AtomicInteger connectionCount = new AtomicInteger(0);
    protected Context context;
    protected BluetoothAdapter adapter;
    private String address;
    private String deviceName;
    private String softwareVersion;
    private String firmwareVersion;
    private String hardwareVersion;
    private String serialNumber;
    private String manufacturer;
    // 状态：0 未知，1 连接中，2 已连接，3 断开中，4 已断开，8 服务已发现
    private volatile int state;
    /**
     * The state the running operation is heading toward; onConnectionStateChange compares each
     * reported state against it to tell an expected transition from an unexpected one.
     */
    private volatile int targetState;
    /**
     * GATT status of the last request, set to -1 before each request and written under lock by
     * notifyOperationResult.
     */
    private int operationResult;
    /**
     * Cleared before each wait and set by notifyWaiters; waitForRemoteDevice treats it still being
     * false after the wait as a timeout.
     */
    private boolean deviceReady;
    protected BluetoothDevice bluetoothDevice;
    protected BluetoothGatt gatt;
    private BluetoothGattCallback gattCallback;
    /**
     * Holds whatever setRssi stores; onConnectionStateChange stores a value converted from the
     * GATT status here, and getStatus returns it.
     */
    private int rssi;
    /**
     * Monitor for both kinds of blocking wait: waitForRemoteDevice and the 2 s wait in
     * performRequest. notifyWaiters, notifyOperationResult and release all notify it.
     */
    private final Object lock = new Object();
    /**
     * Keeps GATT requests from overlapping between the handler thread and executeRequest callers.
     */
    private final Object requestLock = new Object();
    protected BleHandler handler;
    /**
     * Created on the first reconnect round and reused until releaseOnHandlerThread destroys it.
     */
    private DeviceScanner scanner;

    protected AbsBleDevice(SmartDevice deviceType) {
        super(deviceType);
    }

    /**
     * Must run before start. adapter is null on hardware without Bluetooth, and openConnection
     * then reports ERROR_UNAVAILABLE.
     */
    protected void init(Context context, String address, BluetoothGattCallback callback) {
        this.context = context;
        this.gattCallback = callback;
        this.address = address;
        this.adapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Synchronized so concurrent callers create only one thread. The thread is named after the
     * device name, or after the address when there is no name, and exceptions that escape it go to
     * uncaughtException.
     */
    protected synchronized void startHandlerThread() {
        if (this.handler != null) {
            return;
        }
        HandlerThread thread = new HandlerThread(getName() == null ? getAddress() : getName());
        thread.setUncaughtExceptionHandler(this);
        thread.start();
        handler = new BleHandler(this, thread.getLooper());
    }

    protected Handler getHandler() {
        return handler;
    }

    /**
     * Returns the rssi field, which onConnectionStateChange fills from the GATT status.
     */
    public int getStatus() {
        return rssi;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String name) {
        this.deviceName = name;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    @Override
    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    @Override
    public String getAddress() {
        // An address given to init wins over the resolved device's address; with neither, the
        // result is null.
        return address != null ? address : (bluetoothDevice != null ? bluetoothDevice.getAddress() : null);
    }

    @Override
    public BluetoothGatt getBluetoothGatt() {
        return gatt;
    }

    public BluetoothGattCallback getGattCallback() {
        return gattCallback;
    }

    @Override
    public void start() {
        // Every call queues another MSG_CONNECT; a successful openConnection removes any that are
        // still pending.
        startHandlerThread();
        handler.sendEmptyMessage(MSG_CONNECT);
    }

    @Override
    public void stop() {
        // Only disconnects; the handler thread stays alive so start can connect again.
        if (handler != null) {
            handler.sendEmptyMessage(MSG_DISCONNECT);
        }
    }

    @Override
    public boolean isConnected() {
        // True when connected (2) or ready with services discovered.
        return state == 2 || state == STATE_READY;
    }

    /**
     * Queues a reconnect scan for 30 s later and also tries to connect right away; if that connect
     * succeeds, openConnection removes the queued scan.
     */
    private void reset() {
        handler.sendEmptyMessageDelayed(MSG_RECONNECT, RECONNECT_INTERVAL);
        start();
    }

    @Override
    public void release() {
        // Read once: a close running on the handler thread nulls the field (releaseOnHandlerThread).
        BleHandler handler = this.handler;
        if (handler == null || handler.hasMessages(MSG_CLOSE)) {
            logDebug("Already closed");
            return;
        }
        // Drops queued requests, then wakes any wait on lock so that the close message can run
        // soon. A woken waitForRemoteDevice sees deviceReady still false and reports a timeout.
        handler.removeMessages(MSG_REQUEST);
        synchronized (lock) {
            lock.notifyAll();
        }
        handler.sendEmptyMessage(MSG_CLOSE);
    }

    @Override
    public int getConnectionState() {
        return state;
    }

    /**
     * Runs on the handler thread and blocks it through the connect wait and the discovery wait. It
     * ends in state 8 on success, and otherwise ends disconnected with the client closed.
     */
    protected void openConnection() {
        // Closes any previous client before connectGatt creates a new one.
        closeGatt();
        logTrace("try to connect to " + getName());
        deviceReady = false;
        startHandlerThread();
        // Marks the state as connecting with connected as the target, so a CONNECTED callback
        // counts as expected.
        transitionTo(1, 2);

        // With no adapter or Bluetooth off, the state goes straight to disconnected with
        // ERROR_UNAVAILABLE as the event status.
        if (adapter == null || !adapter.isEnabled()) {
            reportError(GattHost.ERROR_UNAVAILABLE);
            setState(4, 4, GattHost.ERROR_UNAVAILABLE);
            return;
        }
        // The device object is resolved once from the address, then reused across reconnects until
        // releaseOnHandlerThread clears it.
        if (bluetoothDevice == null) {
            if (address != null) {
                bluetoothDevice = adapter.getRemoteDevice(address);
            }
            if (bluetoothDevice == null) {
                reportError(GattHost.ERROR_NOT_FOUND);
                setState(4, 4, GattHost.ERROR_NOT_FOUND);
                return;
            }
        }
        connectionCount.incrementAndGet();
        // autoConnect is false, so this is a direct connection attempt.
        gatt = bluetoothDevice.connectGatt(context, false, gattCallback);
        if (gatt != null) {
            waitForRemoteDevice(connectionCount.get() * CONNECT_WAIT_STEP);
            // state is 2 only if the callback reported a connection that matched the target; a
            // failure or timeout leaves it at 4.
            if (state == 2) {
                discoverServices();
                // Fully ready: connects and reconnect scans still queued are dropped, and the
                // counter is balanced before returning early.
                if (state == STATE_READY) {
                    handler.removeMessages(MSG_CONNECT);
                    handler.removeMessages(MSG_RECONNECT);
                    connectionCount.decrementAndGet();
                    return;
                }
            }
            // Connection or discovery failed: the client is closed and the state is settled at
            // disconnected.
            closeGatt();
            transitionTo(4, 4);
        } else {
            reportError(GattHost.ERROR_UNAVAILABLE);
        }
        connectionCount.decrementAndGet();
    }
    protected void scanAndReconnect() {
        // With Bluetooth off, no scan is made and the round is simply rescheduled.
        if (!adapter.isEnabled()) {
            handler.sendEmptyMessageDelayed(MSG_RECONNECT, RECONNECT_INTERVAL);
            return;
        }
        logTrace(String.format("Scan ble device for reconnect."));
        // The scanner is created once and reused for every reconnect round until releaseOnHandlerThread destroys
        // it.
        if (scanner == null) {
            scanner = new DeviceScanner(context, new DeviceConnector.ConnectorCallback<ScanResult<BluetoothDevice>>() {

                @Override
                public void onDeviceFound(final ScanResult<BluetoothDevice> dev) {
                    BluetoothDevice device = dev.getDevice();
                    if (device == null) {
                        return;
                    }
                    // Matched by equality with the stored device; once release has cleared
                    // bluetoothDevice, nothing matches. A match queues a connect and stops this
                    // scan.
                    if (device.equals(bluetoothDevice)) {
                        logTrace("Prepare to reconnect to device.");
                        AbsBleDevice.this.start();
                        scanner.stopScan();
                    }
                }

                @Override
                public void onScanStarted() {

                }

                @Override
                public void onScanStopped() {
                }
            });
        }
        scanner.startScan(SCAN_TIMEOUT);
        // The next round is always queued, so scanning repeats every 30 s until a connect succeeds
        // or releaseOnHandlerThread clears the queue.
        handler.sendEmptyMessageDelayed(MSG_RECONNECT, RECONNECT_INTERVAL);
    }

    /**
     * Does nothing when there is no client or when the state is already disconnecting or
     * disconnected. Otherwise it targets disconnected and waits up to 3 s for the callback.
     */
    protected void disconnectGatt() {
        if (gatt == null) {
            logDebug("No gatt client");
            return;
        }
        if (state == 3 || state == 4) {
            return;
        }
        deviceReady = false;
        transitionTo(3, 4);
        gatt.disconnect();
        waitForRemoteDevice(DISCONNECT_TIMEOUT);
    }

    /**
     * Must run on the handler thread. Queued messages are cleared first so no connect or reconnect
     * follows the teardown; then the link is disconnected, the client closed and the device
     * reference dropped.
     */
    protected void releaseOnHandlerThread() {
        if (scanner != null) {
            scanner.destroy();
            scanner = null;
        }
        handler.removeCallbacksAndMessages(null);
        disconnectGatt();
        transitionTo(4, 4);
        closeGatt();
        bluetoothDevice = null;
        // Nulling the field makes later release calls return early; the posted runnable runs after
        // the current message, clears device so BleHandler ignores leftovers, and quits the
        // looper.
        BleHandler handler = this.handler;
        this.handler = null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                handler.device = null;
                handler.getLooper().quit();
            }
        });
        logTrace("Close gatt client");
    }

    /**
     * Synchronized on this, like startHandlerThread. The cache refresh, when a subclass asks for
     * it, has to happen before close, because the client cannot be used afterwards.
     */
    private synchronized void closeGatt() {
        if (gatt != null) {
            if (shouldRefreshGatt()) {
                refreshGattCache();
            }
            gatt.close();
            gatt = null;
        }
    }

    /**
     * Needs state 2 and a client; any other state returns without doing anything. The wait ends
     * when onServicesDiscovered calls notifyWaiters, whether or not discovery succeeded.
     */
    protected void discoverServices() {
        if (state != 2 || gatt == null) {
            return;
        }
        deviceReady = false;
        // Keeps the current state and only sets the target to ready, so setState updates the
        // target without emitting an event.
        transitionTo(state, STATE_READY);
        if (gatt.discoverServices()) {
            waitForRemoteDevice(SERVICE_DISCOVERY_TIMEOUT);
            if (state != STATE_READY) {
                logDebug("Not discover services");
            } else {
                logTrace("Services discovered");
            }
        } else {
            logDebug("Failed to start discover services");
        }
    }
    /**
     * Calls the client's non-public refresh method through reflection; any failure, including the
     * method not existing, is only logged.
     */
    private void refreshGattCache() {
        try {
            BluetoothGatt localBluetoothGatt = gatt;
            Method localMethod = localBluetoothGatt.getClass().getMethod("refresh");
            if (localMethod != null) {
                boolean result = (Boolean)localMethod.invoke(localBluetoothGatt);
                logTrace("Refreshing result: " + result);
            }
        } catch (Exception localException) {
            logError(localException);
        }
    }

    /**
     * Returns at once if neither value changes. If only the target changes, it is stored silently.
     * A new state is handled inline on the handler thread, or posted there as MSG_STATE_CHANGED
     * with the state in arg1 and the status in arg2.
     */
    private void setState(int newState, int newTargetState, int status) {
        if (state == newState && targetState == newTargetState) {
            return;
        }
        logTrace(String.format("onStateChanged: old currentState-> %d, old targetState-> %d,  currentState-> %d, targetState->%d",
                state, targetState, newState, newTargetState));
        boolean duplicate = newState == state;
        state = newState;
        targetState = newTargetState;
        if (duplicate) {
            return;
        }
        if (handler.getLooper() != Looper.myLooper()) {
            handler.obtainMessage(MSG_STATE_CHANGED, newState, status).sendToTarget();
        } else {
            // A subclass returning true from handleStateChange consumes the change, and no event
            // is dispatched.
            if (!handleStateChange(newState, status)) {
                dispatchEvent(newState, status);
            }
        }
    }

    @Override
    protected void dispatchEvent(final int event, final int extra) {
        // With no handler (after releaseOnHandlerThread), the event is dispatched inline on the caller's thread.
        if (handler == null || Looper.myLooper() == handler.getLooper()) {
            super.dispatchEvent(event, extra);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    AbsBleDevice.super.dispatchEvent(event, extra);
                }
            });
        }
    }

    /**
     * Status 0 marks a transition the code chose itself, not one caused by an error.
     */
    private void transitionTo(int currentState, int targetState) {
        setState(currentState, targetState, 0);
    }

    private void notifyWaiters() {

        synchronized (lock) {
            deviceReady = true;
            lock.notifyAll();
        }
    }

    /**
     * Callers clear deviceReady before starting the operation they wait for. Checking the flag
     * before waiting means a notify that arrived early is not missed. A timeout sets the state to
     * disconnected with ERROR_TIMEOUT, and so does an interrupt, but with status 0.
     */
    private void waitForRemoteDevice(int timeout) {
        logTrace("waitForRemoteDevice: " + timeout);
        try {
            long time = SystemClock.uptimeMillis();
            synchronized (lock) {
                if (!deviceReady) {
                    lock.wait(timeout);
                }
                if (!deviceReady) {
                    reportError(GattHost.ERROR_TIMEOUT);
                    setState(4, 4, GattHost.ERROR_TIMEOUT);
                }
            }
            logTrace("waitForRemoteDevice return: " + (SystemClock.uptimeMillis() - time));
        } catch (InterruptedException e) {
            logError(e);
            transitionTo(4, 4);
        }
    }

    /**
     * Called from BleGattCallback on the thread that delivers GATT callbacks, not on the handler
     * thread. A non-success status always maps to disconnected, whatever the reported state is.
     */
    public void onConnectionStateChange(int status, int connectState) {
        logTrace(String.format("onConnectionStateChange: status->%d, newState->%d",
                status, connectState));
        int newState;
        if (status == BluetoothGatt.GATT_SUCCESS) {
            switch (connectState) {
                case BluetoothProfile.STATE_CONNECTING:
                    newState = 1;
                    break;
                case BluetoothProfile.STATE_CONNECTED:
                    newState = 2;
                    break;
                case BluetoothProfile.STATE_DISCONNECTED:
                    newState = 4;
                    break;
                case BluetoothProfile.STATE_DISCONNECTING:
                    newState = 3;
                    break;
                default:
                    newState = 0;
            }
        } else {
            newState = 4;
        }
        int newTarget = targetState;
        // Expected case. For example, openConnection set (1, 2); a successful CONNECTED callback
        // gives 2, which equals the target, so the state settles at (2, 2) and the waiter is
        // woken.
        if (status == BluetoothGatt.GATT_SUCCESS && newState == newTarget) {
            transitionTo(newTarget, newTarget);
        } else {
            int oldState = state;
            int oldTarget = targetState;
            // An unexpected disconnect closes the client. If the link was fully ready and meant to
            // stay ready, it is treated as lost: the state becomes 4 with ERROR_CONNECTION_LOST
            // and reset starts reconnecting, without waking waiters.
            if (newState == 4) {
                closeGatt();
                if (oldTarget == oldState && oldState == STATE_READY && canReconnect()) {
                    setState(4, 4,
                            GattHost.ERROR_CONNECTION_LOST);
                    reset();
                    return;
                }
            } else {
                // Any other unexpected state, such as connected while disconnecting was the
                // target, tears the device down completely.
                release();
            }
            // The reported state becomes both state and target, with the GATT status as the event
            // extra. For example, a failed callback during a connect gives (4, 4), and
            // openConnection then closes the client.
            setState(newState, newState, status);
            int rssi = ContextListAdapter.convertStatus(status);
            setRssi(rssi);
        }
        notifyWaiters();
    }


    /**
     * Success sets the state to ready and queues onServicesReady. That runs only after the current
     * openConnection message finishes. On failure the state stays 2, so openConnection closes the
     * client.
     */
    public void onServicesDiscovered(int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            transitionTo(STATE_READY, STATE_READY);
            handler.sendEmptyMessage(MSG_SERVICES_DISCOVERED);
        }
        notifyWaiters();

    }
    /**
     * Each read helper does nothing unless the state is ready and the service exists. A
     * characteristic that is missing becomes null, and performRequest rejects it.
     */
    public  void readFirstCharacteristic() {
        if (!isServicesDiscovered()) {
            return;
        }
        BluetoothGattService service = gatt.getService(INFO_SERVICE);
        if (service != null) {
            postRequest(Request.forRead(service.getCharacteristic(FIRST_INFO_CHARACTERISTIC)));
        }
    }

    public  void readSecondCharacteristic() {
        if (!isServicesDiscovered()) {
            return;
        }
        BluetoothGattService service = gatt.getService(INFO_SERVICE);
        if (service != null) {
            postRequest(Request.forRead(service.getCharacteristic(SECOND_INFO_CHARACTERISTIC)));
        }
    }

    public  void readThirdCharacteristic() {
        if (!isServicesDiscovered()) {
            return;
        }
        BluetoothGattService service = gatt.getService(INFO_SERVICE);
        if (service != null) {
            postRequest(Request.forRead(service.getCharacteristic(THIRD_INFO_CHARACTERISTIC)));
        }
    }

    public  void readFourthCharacteristic() {
        if (!isServicesDiscovered()) {
            return;
        }
        BluetoothGattService service = gatt.getService(INFO_SERVICE);
        if (service != null) {
            postRequest(Request.forRead(service.getCharacteristic(FOURTH_INFO_CHARACTERISTIC)));
        }
    }

    public  void readFifthCharacteristic() {
        if (!isServicesDiscovered()) {
            return;
        }
        BluetoothGattService service = gatt.getService(INFO_SERVICE);
        if (service != null) {
            postRequest(Request.forRead(service.getCharacteristic(FIFTH_INFO_CHARACTERISTIC)));
        }
    }

    public  void readSixthCharacteristic() {
        if (!isServicesDiscovered()) {
            return;
        }
        BluetoothGattService service = gatt.getService(INFO_SERVICE);
        if (service != null) {
            postRequest(Request.forRead(service.getCharacteristic(SIXTH_INFO_CHARACTERISTIC)));
        }
    }

    /**
     * Reads from EXTRA_SERVICE rather than INFO_SERVICE; the checks are the same.
     */
    public void readServiceCharacteristic(){
        if (!isServicesDiscovered()) {
            return;
        }
        BluetoothGattService service = gatt.getService(EXTRA_SERVICE);
        if (service != null) {
            postRequest(Request.forRead(service.getCharacteristic(EXTRA_CHARACTERISTIC)));
        }
    }

    /**
     * Enable requests carry one retry, so at most two attempts are made.
     */
    public void enqueueNotifications(BluetoothGattCharacteristic characteristic, boolean enable) {
        // Disable requests are built with no retry.
        postRequest(enable ? Request.forNotifications(characteristic)
                : new Request(Request.Type.DISABLE_NOTIFICATIONS, characteristic));
    }
    /**
     * Below Lollipop nothing is queued.
     */
    public void requestConnectionPriority(int priority) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            postRequest(Request.forConnectionPriority(priority));
        }
    }
    public boolean isServicesDiscovered() {
        return getConnectionState() == STATE_READY;
    }

    /**
     * 仅向本应用发送广播
     *
     * @param intent 消息
     */
    protected void broadcast(Intent intent) {
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Runs on the handler thread, so a blocking case delays every message queued behind it.
     * Overrides must call super so these codes are still handled.
     */
    @CallSuper
    protected void dispatchMessage(Message msg) {
        switch (msg.what) {
            case MSG_CONNECT:
                openConnection();
                break;
            case MSG_DISCONNECT:
                disconnectGatt();
                break;
            case MSG_RECONNECT:
                scanAndReconnect();
                break;
            case MSG_SERVICES_DISCOVERED:
                onServicesReady();
                break;
            case MSG_CLOSE:
                releaseOnHandlerThread();
                break;
            case MSG_STATE_CHANGED:
                if(!handleStateChange(msg.arg1, msg.arg2)) {
                    dispatchEvent(msg.arg1, msg.arg2);
                }
                break;
            case MSG_REQUEST:
                // requestLock keeps a queued request from overlapping one run synchronously
                // through executeRequest.
                synchronized (requestLock) {
                    performRequest((Request) msg.obj);
                }
                break;

        }
    }
    /**
     * Runs on the caller's thread and can block for up to 2 s waiting for the callback. It returns
     * false without doing anything if services are not discovered.
     */
    public final boolean executeRequest(Request request) {
        synchronized (requestLock) {
            return isServicesDiscovered() && performRequest(request);
        }
    }
     /**
     * 执行耗时操作，服务已发现后才能执行
     */
    public final boolean postRequest(Request request) {
        // true only means the request was queued; the result of the request itself is not reported
        // back to the caller.
        if (isServicesDiscovered()) {
            Message message = handler.obtainMessage(MSG_REQUEST,
                    request);
            return handler.sendMessage(message);
        } else {
            return false;
        }
    }

    /**
     * Called by BleGattCallback when a read or write completes; it wakes the wait in
     * performRequest.
     */
    void notifyOperationResult(int status) {

        synchronized (lock) {
            operationResult = status;
            lock.notifyAll();
        }
    }

    /**
     * Issues one GATT operation, then waits up to 2 s for its callback status. A null
     * characteristic is rejected for every type except connection priority.
     */
    private boolean performRequest(Request request) {
        if (request.characteristic == null
                && request.type != Request.Type.REQUEST_CONNECTION_PRIORITY) {
            return false;
        }
        long time = System.currentTimeMillis();
        // Reset before the operation starts, so a status that arrives before the wait is kept and
        // the wait is skipped.
        operationResult = -1;
        boolean succeed = false;
        switch (request.type) {
            case READ:
                succeed = readCharacteristic(request.characteristic);
                break;
            case WRITE:
                BluetoothGattCharacteristic characteristic = request.characteristic;
                // For a write, succeed reflects whether the value was set; the outcome still
                // depends on the callback status.
                succeed = characteristic.setValue((byte[]) request.value);
                writeCharacteristic(characteristic);
                break;
            case ENABLE_INDICATIONS:
                succeed = enableIndicate(request.characteristic);
                break;
            case ENABLE_NOTIFICATIONS:
                succeed = enableNotify(request.characteristic);
                break;
            case DISABLE_NOTIFICATIONS:
                succeed = disableNotify(request.characteristic);
                break;
            // Returns at once without waiting for a callback; below Lollipop it counts as success.
            case REQUEST_CONNECTION_PRIORITY:
                succeed = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    succeed = gatt.requestConnectionPriority((Integer) request.value);
                    logTrace("connection priority: " + request.value);
                }
                return succeed;
            default:
                break;
        }
        synchronized (lock) {
            try {
                if (operationResult == -1) {
                    lock.wait(2000);
                }
                logTrace("Exec duration: " + (System.currentTimeMillis() - time));
                logTrace(String.format(Locale.getDefault(), "Exec result(%d): %s", operationResult, ContextListAdapter.getStatusDescription(operationResult)));

            } catch (InterruptedException e) {
                logError(e);
            }
        }
        // A failed or timed-out attempt is queued again at the back of the queue. For example,
        // with forNotifications, retries goes from 1 to 0 and the request is requeued once, and a
        // second failure is final. Retries go through postRequest even when the first attempt came
        // from executeRequest.
        if (operationResult != GattHost.RESULT_SUCCESS && request.retries > 0) {
            request.retries--;
            postRequest(request);
        }
        // A timeout leaves operationResult at -1, so the result is false.
        return succeed && operationResult == GattHost.RESULT_SUCCESS;
    }
    /**
     * 开启通知
     */
    protected final boolean enableNotify(BluetoothGattCharacteristic characteristic) {
        // Copied once so that a concurrent closeGatt nulling the field cannot affect this call.
        BluetoothGatt localBluetoothGattClient = gatt;
        if (localBluetoothGattClient == null || characteristic == null) {
            return false;
        }
        int properties = characteristic.getProperties();
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0) {
            return false; // 不支持通知操作
        }
        logTrace("gatt.setCharacteristicNotification(" + characteristic.getUuid() + ", true)");
        // Both steps are needed: this call enables delivery on the phone, and the descriptor write
        // tells the peripheral to send. The first step stays in effect even if the descriptor is
        // missing.
        localBluetoothGattClient.setCharacteristicNotification(characteristic, true);

        // 获取配置描述符
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            logTrace("Enabling notifications for " + characteristic.getUuid());
            logTrace("gatt.writeDescriptor(" + CLIENT_CHARACTERISTIC_CONFIG + ", value=0x01-00)");
            return localBluetoothGattClient.writeDescriptor(descriptor);
        }
        return false;
    }
    /**
     * Same steps as enableNotify, but it needs PROPERTY_INDICATE and writes the indication value.
     */
    protected final boolean enableIndicate(BluetoothGattCharacteristic characteristic) {
        BluetoothGatt localBluetoothGattClient = gatt;
        if (localBluetoothGattClient == null || characteristic == null) {
            return false;
        }
        int properties = characteristic.getProperties();
        if ((properties & BluetoothGattCharacteristic.PROPERTY_INDICATE) == 0) {
            return false; // 不支持indicate操作
        }
        logTrace("gatt.setCharacteristicNotification(" + characteristic.getUuid() + ", true)");
        localBluetoothGattClient.setCharacteristicNotification(characteristic, true);

        // 获取配置描述符
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            logTrace("Enabling indications for " + characteristic.getUuid());
            logTrace("gatt.writeDescriptor(" + CLIENT_CHARACTERISTIC_CONFIG + ", value=0x02-00)");
            return localBluetoothGattClient.writeDescriptor(descriptor);
        }
        return false;
    }

    /**
     * Unlike the enable methods, it does not check the characteristic's properties before writing
     * the descriptor.
     */
    private boolean disableNotify(BluetoothGattCharacteristic characteristic) {
        BluetoothGatt localBluetoothGattClient = gatt;
        if (localBluetoothGattClient == null || characteristic == null) {
            return false;
        }
        localBluetoothGattClient.setCharacteristicNotification(characteristic, false);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            return localBluetoothGattClient.writeDescriptor(descriptor);
        }
        return false;
    }

    protected final boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        BluetoothGatt localBluetoothGatt = gatt;
        if (localBluetoothGatt == null || characteristic == null) {
            return false;
        }
        int properties = characteristic.getProperties();
        if ((properties & BluetoothGattCharacteristic.PROPERTY_READ) == 0) {
            return false; // 读操作不支持
        }
        logTrace("Reading characteristic " + characteristic.getUuid());
        logTrace("gatt.readCharacteristic(" + characteristic.getUuid() + ")");
        return localBluetoothGatt.readCharacteristic(characteristic);
    }

    protected final boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        BluetoothGatt localBluetoothGatt = gatt;
        if (localBluetoothGatt == null || characteristic == null) {
            return false;
        }
        int properties = characteristic.getProperties();
        // Either write property is enough; the write type already set on the characteristic
        // decides which kind of write is made.
        if ((properties & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) == 0) {
            return false; // 不支持写操作
        }
        logTrace(
                "Writing characteristic " + characteristic.getUuid() + " (" + getWriteTypeName(characteristic.getWriteType()) + ")");
        logTrace("gatt.writeCharacteristic(" + characteristic.getUuid() + ")");
        return localBluetoothGatt.writeCharacteristic(characteristic);
    }

    protected String getWriteTypeName(int writeType) {
        switch (writeType) {
            case BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE:
                return "WRITE COMMAND";
            case BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT:
                return "WRITE REQUEST";
            case BluetoothGattCharacteristic.WRITE_TYPE_SIGNED:
                return "WRITE SIGNED";
            default:
                return "UNKNOWN: " + writeType;
        }
    }

    /**
     * 报告自定义错误码
     * @param error 错误码
     */
    private void reportError(int error) {
        // Only logs the error; callers make the state change themselves. Code 0 is ignored.
        if (error != 0) {
            StringBuilder info = new StringBuilder();
            info.append(" ERROR(").append(error).append(") --> ");
            switch (error) {
                case GattHost.ERROR_UNAVAILABLE:
                    info.append("Bluetooth unavailable");
                    break;
                case GattHost.ERROR_TIMEOUT:
                    info.append("Operation timeout");
                    break;
                case GattHost.ERROR_CONNECTION_LOST:
                    info.append("Connection lost");
                    break;
                case GattHost.ERROR_NOT_FOUND:
                    info.append("Not found device");
                    break;
                case GattHost.ERROR_BUSY:
                    info.append("Device busy or not active");
                    break;
                default:
                    info.append("Unknown");
                    break;
            }
            logDebug(info.toString());
        }
    }

    /**
     * Hook run on the handler thread for every new state; returning true stops dispatchEvent for
     * that change.
     */
    protected boolean handleStateChange(int state, int status) {
        return false;
    }
    /**
     * 返回Log标志
     * @return 标志名
     */
    @Override
    protected String getLogTag() {
        return LOG_TAG + "-" + getName();
    }

    @Override
    public boolean equals(Object o) {
        // Equal means same class, same resolved device and same address; hashCode uses only the
        // address, which is consistent because equal objects always have equal addresses.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AbsBleDevice that = (AbsBleDevice) o;

        if(bluetoothDevice != null? !bluetoothDevice.equals(that.bluetoothDevice) : that.bluetoothDevice != null) {
            return false;
        }
        return address != null ? address.equals(that.address) : that.address == null;

    }

    @Override
    public int hashCode() {
        return address != null?address.hashCode():0;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        logDebug("Uncaught exception occurs");
        logError(exception);
    }
    /**
     * Hook run on the handler thread once services are discovered, after openConnection returns.
     */
    protected void onServicesReady() {

    }
    @Override
    public int getProtocol() {
        return 1;
    }

    /**
     * Subclasses return true to have the GATT cache refreshed before each close.
     */
    protected boolean shouldRefreshGatt() {
        return false;
    }

    /**
     * Subclasses return false to stay disconnected after a lost link instead of scanning to
     * reconnect.
     */
    public boolean canReconnect() {
        return true;
    }
    /**
     * Describes one queued GATT operation; only retries changes after construction.
     */
    public static final class Request {
        private enum Type {
            WRITE, READ, ENABLE_NOTIFICATIONS, DISABLE_NOTIFICATIONS, ENABLE_INDICATIONS, REQUEST_CONNECTION_PRIORITY;
        }

        private final BluetoothGattCharacteristic characteristic;
        private final Request.Type type;
        private final Object value;
        /**
         * Decremented by performRequest on each failed attempt; 0 means no retry.
         */
        private int retries;

        private Request(Request.Type type, BluetoothGattCharacteristic characteristic) {
            this.type = type;
            this.characteristic = characteristic;
            this.value = null;
        }

        private Request(Request.Type type, BluetoothGattCharacteristic characteristic, Object value) {
            this(type, characteristic, value, 0);
        }

        private Request(Request.Type type, BluetoothGattCharacteristic characteristic, Object value, int retries) {
            this.type = type;
            this.characteristic = characteristic;
            this.value = value;
            this.retries = retries;
        }

        private Request(Request.Type type, Object value) {
            this(type, null, value);
        }

        public static Request forRead(BluetoothGattCharacteristic characteristic) {
            return new Request(Request.Type.READ, characteristic);
        }

        public static Request forWrite(BluetoothGattCharacteristic characteristic, byte[] data) {
            return new Request(Request.Type.WRITE, characteristic, data);
        }

        /**
         * The only factory that sets a retry.
         */
        public static Request forNotifications(BluetoothGattCharacteristic characteristic) {
            return new Request(Request.Type.ENABLE_NOTIFICATIONS, characteristic, null, 1);
        }

        public static Request forIndications(BluetoothGattCharacteristic characteristic) {
            return new Request(Request.Type.ENABLE_INDICATIONS, characteristic);
        }
        public static Request forConnectionPriority(int priority) {
            return new Request(Request.Type.REQUEST_CONNECTION_PRIORITY, null, Integer.valueOf(priority));
        }
    }

}
