/*
 * Drives one Bluetooth LE peripheral: it opens and closes the GATT link, runs protocol operations
 * (binding, reading and writing data, files, settings, time and parameters), switches
 * notifications and runs a firmware update. Public calls check readiness on the caller's thread
 * and post the work to a private HandlerThread, where BbcpManager or DfuManager carry it out.
 * Results come back through GATT callbacks and the onPacket, onError and onFinish listener
 * methods. Most outcomes become local broadcasts that progressReceiver maps onto BbcpListener
 * calls. currentAction marks the one operation in flight (-1 when idle), connectionState the link
 * and lastStatus the latest status code; waits on the shared lock block the handler thread until a
 * callback changes these and calls notifyAll.
 */
package im.xingzhe.lib.devices.bryton.bbcp;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Every protocol operation needs the link in STATE_READY, which only connect followed by a
 * successful service discovery reaches, and no other action in currentAction, so connect must come
 * first.
 */
@TargetApi(18)
public class BBDevice implements TransferCallback, ProgressListener {

    private static final String LOG_TAG = "BBDevice";

    /**
     * 连接设备
     */
    public static final int ACTION_CONNECT = 0x0000;

    /**
     * 升级固件
     */
    public static final int ACTION_UPDATE_SOFTWARE = 0x0002;

    /**
     * 绑定用户
     * 参数: 字符串格式的用户编号
     */
    public static final int ACTION_BIND_USER = 0x0003;


    // *** Notification Progress ***

    /**
     * Enable notify
     */
    public static final int ACTION_ENABLE_NOTIFY = 0x0004;


    /**
     * Characteristic 的值改变
     */

    public static final int ACTION_NOTIFY_CHANGED = 0x005;
    /**
     * The ACTION_ codes are both the EXTRA_ACTION value of local broadcasts and the marker held in
     * currentAction while an operation runs. onPacket and progressReceiver treat this one like
     * ACTION_BIND_USER.
     */
    public static final int ACTION_RESERVED_6 = 0x006;

    /**
     * 绑定设备的结果
     */
    public static final int ACTION_BIND_DEVICE = 0x007;
    public static final int ACTION_WRITE_USER_INFO = 0x0008;

    /**
     * 写入设备设置
     */
    public static final int ACTION_WRITE_SETTINGS = 0x0009;

    /**
     * 同步设备时间
     */
    public static final int ACTION_WRITE_TIME = 0x000A;
    /**
     * onPacket handles this action apart from the other reads and writes and turns its one-byte
     * reply into a status.
     */
    public static final int ACTION_WRITE_PARAMETER = 0x000B;
    /**
     * 读取设备实时状态值
     */
    public static final int ACTION_READ_STATUS = 0x000C;
    /**
     * The reply to this action is parsed into TransferState records by parseLogFiles.
     */
    public static final int ACTION_READ_LOG_LIST = 0x000D;

    /**
     * 读取设备文件
     * 参数: 文件ID
     */
    public static final int ACTION_READ_FILE = 0x000E;
    /**
     * The only read whose reply is also decoded into a key-value map before it reaches the
     * listener.
     */
    public static final int ACTION_READ_DATA = 0x000F;
    public static final int ACTION_WRITE_FILE = 0x0010;
    public static final int ACTION_RESERVED_17 = 0x0011;
    /**
     * These four fields are filled from the device-info reply during bind (keys UD, MN, IV, CP)
     * and stay null until a bind reaches that step.
     */
    private String uuid;
    private String model;
    private String version;
    private String connectionParameter;

    private Context context;
    private BbcpManager bbcpManager;
    /**
     * Set by connect. Every listener method is invoked on it without a null check, so connect must
     * come before any other call.
     */
    private BbcpListener callback;
    // Member fields
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Set from the first byte the peer confirms in the descriptor write. While it is false,
     * progressReceiver drops notification data.
     */
    private boolean notificationsEnabled = false;
    private BluetoothDevice remoteDevice;
    private BluetoothGatt gatt;
    /**
     * Holds one of the STATE_ values. It is volatile because GATT callbacks, the handler thread
     * and callers all read and write it.
     */
    private volatile int connectionState;
    /**
     * The ACTION_ code of the operation in flight, or -1 when idle. checkReady refuses new work
     * unless it is -1.
     */
    private volatile int currentAction;
    private boolean autoConnect;
    /**
     * The latest status code, 0 for success. GATT errors are stored as 0x400 | status: for
     * example, status 8 becomes 0x408 (1032).
     */
    private int lastStatus;
    private byte sequence;
    /**
     * The reply payload that onPacket stores for bindInternal. It is cleared before each command
     * so that waitForResponse does not return an earlier reply.
     */
    private byte[] responseData;

    // *** HandlerThread related ***
    private volatile Looper looper;
    /**
     * Posts to the single HandlerThread created in initialize, so posted operations run one at a
     * time in call order.
     */
    private volatile Handler handler;

    /**
     * Passed to BbcpManager as the timeout for readFile (read) and writeFile (write). Each value
     * is read when the task runs, so setTimeouts affects later operations.
     */
    private short readTimeout = 10;
    private short writeTimeout = 5;
    /**
     * The monitor shared by every wait in this class. GATT, scan and packet callbacks call
     * notifyAll on it, and it also guards characteristicValue.
     */
    private final Object lock = new Object();

    // 连接操作
    private static final int STATE_GATT_CONNECTING = -1;
    private static final int STATE_GATT_DISCOVERING = -2;


    /**
     * 断开连接
     */
    public static final int ACTION_DISCONNECT = 0x0001;
    // ************** 广播相关定义开始 ***************
    private static final String ACTION_CONNECTION_BROADCAST = "com.brytonsport.bbcp.BBDEVICE_BROADCAST_CONNECTION";
    /**
     * Every operation result travels as this broadcast with EXTRA_ACTION and EXTRA_STATUS;
     * sendProgressBroadcast also adds EXTRA_ACTION_TYPE.
     */
    private static final String ACTION_PROGRESS_BROADCAST = "com.brytonsport.bbcp.BBDEVICE_BROADCAST_PROGRESS";
    private static final String EXTRA_STATUS = "status";
    private static final String EXTRA_ACTION = "action";
    private static final String EXTRA_ACTION_TYPE = "action.type";
    public static final int RESULT_OK = 0;
    /**
     * onFinish hands RESULT_PENDING to the listener as 0, the same as RESULT_OK.
     */
    public static final int RESULT_PENDING = 1;

    private BbcpScanner scanner;
    // *** DFU-Related ***
    private DfuManager dfuManager;
    /**
     * Static, so isConnected reflects the GATT link of any instance. The GATT callback sets it on
     * connect, and cleanup and disconnectGatt clear it.
     */
    private static BBDevice connectedInstance;
    /**
     * Ignores every result. It only gives startLeScan a callback for the one-off warm-up scan in
     * connectInternal.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        /**
         * Callback reporting scanned bluetooth device.
         * @param device
         *            Scanned device.
         * @param rssi
         *            Current received signal strength indication.
         * @param scanRecord
         *            Advertised data by scanned bluetooth device.
         */
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi,
                             byte[] scanRecord) {

        }
    };
    /**
     * Link states held in connectionState. Connect moves through CONNECTING and DISCOVERING to
     * READY, and disconnect moves through DISCONNECTING back to DISCONNECTED.
     */
    public static final int STATE_DISCONNECTED     = 0;
    public static final int STATE_CONNECTING = -1;
    public static final int STATE_DISCOVERING = -2;
    public static final int STATE_READY = -3;
    public static final int STATE_DISCONNECTING     = -4;
    public static final int STATE_ERROR = -5;
    /**
     * Used by the firmware update, where the scan is started with the device's address as filter.
     * Any report sets scanFound and wakes the lock, which ends waitForScan early.
     */
    private BbcpScanner.ScanCallback scanCallback = new BbcpScanner.ScanCallback() {
        @Override
        public void onDeviceFound(String address, String name, int rssi, byte[] scanData) {
            logInfo("scanned device name=" + name);
            // Set before notifyAll so that waitForScan's loop condition sees it on waking.
            scanFound = true;
            synchronized (lock) {
                lock.notifyAll();
            }
        }
    };
    private boolean scanFound;
    /**
     * Static, so the two-second warm-up scan in connectInternal runs only for the first connect in
     * the process, across all instances.
     */
    private static boolean initialScanPending = true;
    // *** Notification Callback related ***
    private static final UUID CLIENT_CONFIG_DESCRIPTOR_UUID = new UUID(0x0000290200001000L, 0x800000805F9B34FBL);
    /**
     * These callbacks arrive on a Bluetooth binder thread, not the handler thread. Longer work is
     * posted to the handler, or handed over to the waiting handler thread through the lock.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            // A non-success status goes to handleConnectionFailed even when newState is connected,
            // so only clean transitions reach handleGattState directly.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                handleGattState(gatt, newState);
            } else {
                logError("Connection state change error: " + status
                        + " newState: " + newState);
                lastStatus = 0x400 | status;
                handleConnectionFailed(gatt, newState);
            }
            // Runs after either branch, so isConnected follows the reported state whatever the
            // status was.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                connectedInstance = BBDevice.this;
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                connectedInstance = null;
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Normally ACTION_CONNECT. Broadcasting with it lets progressReceiver finish the
            // connect and call onLinkChanged with 0 or with the error status.
            int action = currentAction;
            if (status == BluetoothGatt.GATT_SUCCESS) {
                logInfo("Services discovered");
                connectionState = STATE_READY;
            } else {
                logError("Service discovery error: " + status);
                connectionState = STATE_DISCONNECTED;
                lastStatus = 0x400 | status;
                // On a failed discovery the link is dropped and the GATT object released, and the
                // listener then gets 0x400 | status.
                disconnectGatt();
                cleanup();
            }
            sendStatusBroadcast(action, connectionState == STATE_READY ? 0 : lastStatus);

        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
                                      int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (CLIENT_CONFIG_DESCRIPTOR_UUID.equals(descriptor.getUuid())) {
                    // ENABLE_NOTIFICATION_VALUE starts with 1 and DISABLE_NOTIFICATION_VALUE with
                    // 0, so the first byte of the written value shows which way the switch went.
                    notificationsEnabled = descriptor.getValue()[0] == 1;
                    logInfo("descriptor enable=" + String.valueOf(notificationsEnabled));
                    lastStatus = 0;
                }
            } else {
                logError("Descriptor write error: " + status);
                lastStatus = 0x400 | status;
            }

            // Only the enable/disable notifications action reports its result here
            if (currentAction == ACTION_ENABLE_NOTIFY) {
                sendStatusBroadcast(currentAction, lastStatus);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            // Stored under lock because progressReceiver copies it later on the main thread. A
            // newer notification can replace the value before the broadcast is handled, and the
            // listener then sees the newer bytes.
            synchronized (lock) {
                characteristicValue = characteristic.getValue();
            }
            sendStatusBroadcast(ACTION_NOTIFY_CHANGED,0);
        }
    };

    // 通知操作
    private byte[] characteristicValue;

    /**
     * Construct instance of the class
     *
     * @param context application context
     */
    public BBDevice(final Context context) {
        this.context = context;
        // The idle marker. The state starts as disconnected, so the first operation has to be
        // connect.
        currentAction = -1;
        autoConnect = false;
        connectionState = STATE_DISCONNECTED;

        // Also creates the handler thread. If Bluetooth is unavailable, initialize returns before
        // that, and the methods that post work need the handler.
        initialize(context);
    }

    public static boolean isConnected() {
        // True while any instance holds a connected GATT link; see connectedInstance.
        return connectedInstance != null;
    }

    public int getConnectionState() {
        return connectionState;
    }

    public boolean connect(final String address, final boolean autoConnect, BbcpListener callBack) {
        // Refused while a link is being set up or is already usable. Any other state,
        // DISCONNECTING included, accepts a new connect.
        if(connectionState == STATE_CONNECTING || connectionState == STATE_DISCOVERING || connectionState == STATE_READY)
            return false;
        else{
            // The listener and the autoConnect flag replace those of the previous connect before
            // the work is queued.
            this.callback = callBack;
            this.autoConnect = autoConnect;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    connectInternal(address);
                }
            });
            return true;
        }
    }
    private void connectInternal(final String address) {
        // Setting the action first lets the broadcast from onServicesDiscovered be recognised as
        // the result of this connect.
        connectionState = STATE_CONNECTING;
        currentAction = ACTION_CONNECT;
        // Any GATT object left from an earlier session is disconnected and closed before a new one
        // is opened.
        disconnectGatt();
        cleanup();
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        // Unregistering first keeps the receiver registered only once, so repeated connects do not
        // deliver each broadcast twice.
        lbm.unregisterReceiver(progressReceiver);
        lbm.registerReceiver(progressReceiver, createProgressFilter());
        // On the first connect in the process this blocks the handler thread for about two
        // seconds; leScanCallback ignores the scan results.
        if(initialScanPending) {
            bluetoothAdapter.startLeScan(leScanCallback);
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            bluetoothAdapter.stopLeScan(leScanCallback);
            initialScanPending = false;
        }
        // Get the device
        logInfo("Connecting to the device..."+address+",thread id="+String.valueOf(Thread.currentThread().getId()));
        remoteDevice = bluetoothAdapter.getRemoteDevice(address);
        if (remoteDevice != null) {
            logInfo("connectGatt...");

            // autoConnect is passed to connectGatt unchanged. The rest of the connect continues in
            // gattCallback.
            gatt = remoteDevice.connectGatt(context, autoConnect, gattCallback);
            if (gatt == null) {
                logError("connectGatt failed");
                connectionState = STATE_DISCONNECTED;
                // A failure here is broadcast with status 272 under ACTION_CONNECT, and then the
                // action marker is cleared.
                sendStatusBroadcast(currentAction, 272);
                currentAction = -1;
            }
        } else {
            logError("get remote device error: address=" + address);
            connectionState = STATE_DISCONNECTED;
            sendStatusBroadcast(currentAction, 272);
            currentAction = -1;
        }
        logInfo("connecting successfully");
    }
    private IntentFilter createProgressFilter() {
        // Both broadcast actions this class sends go to the one receiver.
        final IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_PROGRESS_BROADCAST);
        filter.addAction(ACTION_CONNECTION_BROADCAST);
        return filter;
    }
    /**
     * LocalBroadcastManager delivers asynchronously on the main thread. Every listener call made
     * here therefore runs there, possibly after the sending thread has already changed
     * currentAction.
     */
    private BroadcastReceiver progressReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            logInfo("BBDevice onReceive");
            final String action = intent.getAction();

            if (ACTION_CONNECTION_BROADCAST.equals(action)) {
                // Connection broadcasts feed the same state handling as the GATT callback.
                final int state = intent.getIntExtra(EXTRA_CONNECTION_STATE, 0);
                handleGattState(gatt, state);
            } else if (ACTION_PROGRESS_BROADCAST.equals(action)) {
                final int act = intent.getIntExtra(EXTRA_ACTION, 0);
                final int result = intent.getIntExtra(EXTRA_STATUS, 0);
                logInfo("receive action=" + act + ",result=" + result + ",mAction=" + currentAction);

                // The ACTION_ code picks the listener method. Several cases fire only while
                // currentAction still matches, so a result for an operation that is no longer
                // current is dropped.
                switch (act) {
                    // Action -1 is sent by handleGattState after a link drop that no disconnect or
                    // update asked for.
                    case -1:
                        logInfo("onReceive: connectStateChanged");
                        callback.onStatus(connectionState);
                        break;
                    case ACTION_CONNECT:
                        if (currentAction == ACTION_CONNECT) {
                            logInfo("onConnectCompleted");
                            currentAction = -1;
                            callback.onLinkChanged(result);
                        } else {
                            logError("connect state is not consistent");
                            callback.onStatus(connectionState);
                        }
                        break;
                    case ACTION_DISCONNECT:
                        logInfo("onDisconnectCompleted");
                        currentAction = -1;
                        // There is no check on currentAction here, so every disconnect broadcast
                        // reaches onAck.
                        callback.onAck(result);
                        break;
                    case ACTION_BIND_DEVICE:
                        // Bind results arrive under ACTION_BIND_DEVICE while currentAction holds
                        // ACTION_BIND_USER, so all three codes are accepted.
                        if (currentAction == ACTION_BIND_DEVICE ||
                                currentAction == ACTION_BIND_USER ||
                                currentAction == ACTION_RESERVED_6) {
                            currentAction = -1;
                            logInfo("onBonded() is called");
                            callback.onCountChanged(result);
                        }
                        break;
                    case ACTION_ENABLE_NOTIFY:
                        if (currentAction == ACTION_ENABLE_NOTIFY) {
                            currentAction = -1;
                            callback.onEnabled(result,notificationsEnabled);
                        }
                        break;
                    case ACTION_NOTIFY_CHANGED: //Data Changed
                        // Data that arrives while notifications are off is discarded.
                        if(!notificationsEnabled) break;
                        byte[] copiedValue;
                        synchronized (lock) {
                            // The listener gets a copy, so it keeps its bytes even when the next
                            // notification replaces characteristicValue.
                            copiedValue = new byte[characteristicValue.length];
                            System.arraycopy(characteristicValue, 0, copiedValue, 0, characteristicValue.length);
                        }
                        callback.onRawData(copiedValue);
                        break;
                    default:
                        // The remaining actions reach the listener only with status 270 (busy in
                        // checkReady) or 256 (not ready, or link lost). A missing
                        // EXTRA_ACTION_TYPE reads as 0, which is ACTION_READ's code, so results
                        // from sendStatusBroadcast go to onData. For example, readFile while busy
                        // sends (14, 270, read) and leads to onData(14, 270, null, null).
                        // writeSettings while disconnected leads to onProgress(9, 256).
                        if(result == 270 || result == 256) {
                            final int possibleType = intent.getIntExtra(EXTRA_ACTION_TYPE, 0);
                            if (possibleType == ActionType.ACTION_READ.getCode()) {
                                callback.onData(act, result, null, null);
                            } else {
                                callback.onProgress(act, result);
                            }
                        }
                }
            }
        }
    };
    public boolean disconnect() {
        // Returns false only when already disconnected. Otherwise the disconnect is queued behind
        // any work already posted.
        if(connectionState == STATE_DISCONNECTED)
            return false;
        else{
            handler.post(new Runnable() {
                @Override
                public void run() {
                    disconnectInternal();
                }
            });
            return true;
        }
    }
    private void disconnectInternal() {
        // already disconnecting: close the gatt directly
        if (connectionState == STATE_DISCONNECTING) {
            cleanup();
            connectionState = STATE_DISCONNECTED;
            // A second disconnect that arrives during an ongoing one closes the GATT object at
            // once and reports 272 under ACTION_DISCONNECT.
            sendStatusBroadcast(ACTION_DISCONNECT, 272);
            return;
        } else if (connectionState == STATE_CONNECTING) {
            // if peripheral is connecting, wait until discovery
            logInfo("during connecting, wait...");
            // Waits up to 3 × 2 s, then continues with the disconnect whether or not the link got
            // that far.
            waitForConnect(3);
        }

        logInfo("Start disconnecting,thread id=" + String.valueOf(Thread.currentThread().getId()));
        // Marking the state here sends a later disconnect call down the early path above.
        connectionState = STATE_DISCONNECTING;
        // 如果正在进行后台操作，先取消
        if(currentAction != -1 && currentAction != ACTION_CONNECT){
            logInfo("disconnect bbcp manager");
            // An operation other than connect is cut off by closing the BBCP session before the
            // link goes down.
            final BbcpManager bbcpManager = getBbcpManager();
            bbcpManager.disconnect();
            bbcpManager.close();
        }
        // handleGattState and handleConnectionFailed recognise a requested disconnect by this
        // value and only wake the wait, instead of reporting a lost link.
        currentAction = ACTION_DISCONNECT;
        logInfo("Disconnecting to the device...");
        if (gatt != null) {
            if (remoteDevice != null) {
                // This local variable shadows the field. It holds the system's GATT profile state
                // for the device, not one of this class's STATE_ values.
                int connectionState = bluetoothManager.getConnectionState(remoteDevice,
                        BluetoothGatt.GATT);
                logInfo("bluetoothManager connect state=" + String.valueOf(connectionState));
                if ((connectionState == BluetoothGatt.STATE_CONNECTED) ||
                        (connectionState == BluetoothGatt.STATE_CONNECTING)) {
                    logInfo("gatt disconnect");
                    // Only a link that the system still reports as connected or connecting gets
                    // gatt.disconnect, followed by a wait of up to 2 × 2 s for the callback.
                    disconnectGatt();
                    waitForDisconnectTimeout(2);
                }
            } else {
                logError("null bluetooth device");
                sendStatusBroadcast(ACTION_DISCONNECT, 272);
            }
            // Cleanup and the final report run even after a wait that timed out. lastStatus is 0
            // when the callback reported a clean disconnect, 0x400 | status when it reported an
            // error, and otherwise keeps its earlier value.
            cleanup();
            connectionState = STATE_DISCONNECTED;
            sendStatusBroadcast(currentAction, lastStatus);
            logInfo("bluetooth gatt disconnect()");
        } else {
            logError("null bluetooth gatt");
            sendStatusBroadcast(ACTION_DISCONNECT, 272);
        }
    }
    public void updateSoftware(final String fileName, final Uri uri) {
        // make sure to reset
        releaseDfuManager();

        // A fresh DfuManager is created and registered with this object as its listener.
        final DfuManager dfuManager = getDfuManager();
        dfuManager.register(this, context);
        // The name is read before the GATT cache is refreshed and before the work is queued;
        // performSoftwareUpdate uses it to decide whether to reset first. remoteDevice must
        // already be set by a connect.
        final String originalName = remoteDevice.getName();
        refreshGatt(gatt);
        handler.post(new Runnable() {
            @Override
            public void run() {
                performSoftwareUpdate(fileName, uri, originalName);
            }
        });
    }

    private void releaseDfuManager() {
        // Aborts an unfinished update before the reference is dropped, so an old update is stopped
        // before a new one starts.
        if (dfuManager != null) {
            dfuManager.abortTask();
            dfuManager = null;
        }
    }

    private void performSoftwareUpdate(String fileName, Uri uri, String originalName) {
        // handleGattState wakes waitForDisconnect only while currentAction holds this value.
        currentAction = ACTION_UPDATE_SOFTWARE;
        final String address = remoteDevice.getAddress();
        logInfo("_updateSoftware, name="+originalName+", address="+address);
        // A device whose name already equals DFU_TARGET_NAME skips the reset and goes straight to
        // the DFU transfer.
        if((originalName == null) || !originalName.equals(DFU_TARGET_NAME))
            // 设备不在DFU模式时，先复位设备，再重新扫描
            {
            logInfo("starting bbcp to reset device");
            final BbcpManager bbcpManager = getBbcpManager();
            bbcpManager.connect(context, remoteDevice);
            bbcpManager.sendCommand(new BbcpCommand((byte) 0,
                    (byte) 9, nextSequence()));
            logInfo("waiting for disconnection");
            // There is no timeout: the handler thread stays blocked until handleGattState sets
            // STATE_DISCONNECTED and notifies the lock.
            waitForDisconnect();
            bbcpManager.disconnect();
            bbcpManager.close();
            // peripheral caches GATT result, 如果不清楚缓存就启动DFU的话会出现未发现服务的情况
            // In this case clear the cache
            logInfo("clean the cache of gatt...");
            refreshGatt(gatt);
            // close gatt
            gatt.close();
            // The device is looked up again by address after the scan, because the reset device
            // has to be found again.
            remoteDevice = null;
            // scan until the reset device shows up again
            logInfo("Scanning the device...");
            scanFound = false;
            final BbcpScanner scanner = getScanner();
            scanner.startScanWithFilter(null, scanCallback, address);
            // Waits up to 15 × 2 s for the scanner to report the same address; a device that
            // never shows up again ends the update as failed.
            waitForScan(15);
            scanner.stopScan();
            if (!scanFound) {
                logError("scan device timeout");
                // onFinish(-1) reaches the listener as onIndexChanged(-1).
                onFinish(-1);
                return;
            }

            remoteDevice = bluetoothAdapter.getRemoteDevice(address);
        }
        // Start ota
        logInfo("starting dfu manager: device name=" + remoteDevice.getName());
        final DfuManager dfuManager = getDfuManager();

        // Connect, setFile, disconnect and close run in this order on the handler thread.
        dfuManager.connect(context, remoteDevice);
        dfuManager.setFile(fileName, uri);
        dfuManager.disconnect();
        dfuManager.close();
    }

    /**
     * 绑定用户
     * 参数: 字符串格式的用户编号
     */
    public void bind(final String address) {
        /*현재 연결상태가 정상이면 처리과정을 계속 진행하게 되며 아니면 자료 갱신이 진행되지 않는다.*/
        if (!checkReady()) {
            // A refused bind is reported with the status that checkReady left: 256 when not ready,
            // 270 when busy.
            sendStatusBroadcast(ACTION_BIND_DEVICE, lastStatus);
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                bindInternal(address);
            }
        });
    }

    private void bindInternal(String address) {
        // Set on the handler thread. onPacket uses it to route replies to waitForResponse.
        currentAction = ACTION_BIND_USER;
        BbcpManager bbcpManager = getBbcpManager();
        int connectResult = bbcpManager.connect(context, remoteDevice);
        // A non-zero result from opening the BBCP session is reported as the bind status.
        if(connectResult != 0){
            sendStatusBroadcast(ACTION_BIND_DEVICE,connectResult);
        }else {
            try {
                logInfo("write user address: " + address);
                BbcpCommand writeUseridCmd = BbcpCommand.withString(nextSequence(), address);
                // Both fields are reset before sending, because the reply can arrive on another
                // thread before waitForResponse starts waiting.
                responseData = null;
                lastStatus = 0;
                bbcpManager.sendCommand(writeUseridCmd);
                logInfo("waiting for response");
                byte[] commandResp = waitForResponse();
                if (commandResp == null) {
                    // Keeps 256 when the link was lost during the wait; any other missing reply
                    // becomes 269.
                    if(lastStatus != 256)
                        lastStatus = 269;
                    sendStatusBroadcast(ACTION_BIND_DEVICE,lastStatus);
                } else if (lastStatus != 0 || commandResp[0] != 2) {
                    logInfo("bind error: statusCode=" + String.valueOf(commandResp[0]));
                    sendStatusBroadcast(ACTION_BIND_DEVICE, 0x200 | commandResp[0]);
                }else {

                    logInfo("read device info");
                    responseData = null;
                    lastStatus = 0;
                    // The device-info request goes through requestData rather than sendCommand,
                    // and its reply also lands in responseData via onPacket.
                    BbcpCommand readInfoCmd = new BbcpCommand((byte) 0, (byte) 6,
                            nextSequence());
                    bbcpManager.requestData(readInfoCmd);
                    logInfo("waiting for response of device info");
                    commandResp = waitForResponse();
                    if (commandResp == null) {
                        logError("response is null for device info");
                        if(lastStatus != 256)
                            lastStatus = 274;
                    }
                    // With a reply present, lastStatus is 0 and the decoded fields are stored
                    // before the success broadcast. A missing reply reports 274, or 256 if the
                    // link was lost.
                    if (lastStatus == 0) {
                        if (parseDeviceInfo(commandResp))
                            sendStatusBroadcast(ACTION_BIND_DEVICE, lastStatus);
                    } else {
                        sendStatusBroadcast(ACTION_BIND_DEVICE, lastStatus);
                    }
                }
                // The BBCP session is closed on both normal and exception paths, after any failure
                // report.
                bbcpManager.disconnect();
                bbcpManager.close();
            } catch (BbcpValidationException e) {
                bbcpManager.disconnect();
                bbcpManager.close();
                // A command that fails validation is reported as 265.
                sendStatusBroadcast(ACTION_BIND_DEVICE, 265);
            }
        }
    }

    private boolean parseDeviceInfo(byte[] data) {
        // A key missing from the decoded map leaves its field null, and the method returns true
        // whatever the map holds.
        TreeMap<String, String> dict = BbcpPacket.decodeMap(data);
        uuid = dict.get("UD");
        model = dict.get("MN");
        version = dict.get("IV");
        connectionParameter = dict.get("CP");
        logInfo("uuid=" + uuid);
        logInfo("model=" + model);
        logInfo("version=" + version);
        return true;
    }
    /**
     * Blocks without a timeout until the link drops, onPacket stores a reply, or lastStatus
     * becomes non-zero. The caller must clear responseData and lastStatus before sending, or the
     * loop ends at once.
     */
    private byte[] waitForResponse() {
        try {
            synchronized(lock) {
                while (connectionState != STATE_DISCONNECTED && responseData == null && lastStatus == 0) {
                    lock.wait();
                }
            }
        } catch (InterruptedException e) {
            logException("Sleeping interrupted", e);
        }
        // A lost link overrides any reply status with 256, so callers can tell it apart from a
        // missing reply.
        if (connectionState == STATE_DISCONNECTED) {
            lastStatus = 256;
        }
        return responseData;
    }

    /**
     * 读取设备数据，结果为KEY-VALUE列表
     * 参数: 无
     */
    public void readHistory() {
        /*현재 연결상태가 정상이면 처리과정을 계속 진행하게 되며 아니면 자료 갱신이 진행되지 않는다.*/
        if (!checkReady()) {
            // Refusals here use a read type, so progressReceiver turns a 270 or 256 into onData.
            sendProgressBroadcast(ACTION_READ_DATA, lastStatus, ActionType.ACTION_READ);
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                // onPacket decodes the reply into a key-value map only for this action.
                currentAction = ACTION_READ_DATA;
                BbcpManager bbcpManager = getBbcpManager();
                int result = bbcpManager.connect(context, remoteDevice);
                if (result != 0) {
                    // A session that fails to open is reported through progressReceiver's default
                    // case, which forwards only 270 and 256.
                    sendStatusBroadcast(currentAction, result);
                } else {
                    // The session is closed right after requestData; onPacket handles the reply.
                    BbcpCommand command = new BbcpCommand((byte) 0, (byte) 13, nextSequence(), null);
                    bbcpManager.requestData(command);
                    bbcpManager.disconnect();
                    bbcpManager.close();
                }

            }
        });
    }

    /**
     * 写入设备数据
     * 参数: 字符窜格式的KEY-VALUE列表
     */
    public void writeUserInfo(final TreeMap<String, String> info) {
        /*현재 연결상태가 정상이면 처리과정을 계속 진행하게 되며 아니면 자료 갱신이 진행되지 않는다.*/
        if (!checkReady()) {
            // A write-type refusal ends in onProgress with the status.
            sendProgressBroadcast(ACTION_WRITE_USER_INFO, lastStatus, ActionType.ACTION_WRITE);
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                writeUserInfoInternal(info);
            }
        });
    }

    private void writeUserInfoInternal(final TreeMap<String, String> dict) {
        currentAction = ACTION_WRITE_USER_INFO;
        final BbcpManager bbcpManager = getBbcpManager();
        int result = bbcpManager.connect(context, remoteDevice);
        if (result != 0) {
            sendStatusBroadcast(currentAction, result);
        } else {
            // sendMap carries the whole map in one request, and onPacket's general branch passes
            // the reply to onData.
            BbcpCommand ofRequest = BbcpCommand.ofRequest(nextSequence());
            bbcpManager.sendMap(ofRequest, dict);
            bbcpManager.disconnect();
            bbcpManager.close();
        }
    }

    /**
     * 把指定路径的文件写入设备
     * 参数: 文件路径, Int32
     */
    public void writeFile(final String path, final int timestamp) {
        /*현재 연결상태가 정상이면 처리과정을 계속 진행하게 되며 아니면 자료 갱신이 진행되지 않는다.*/
        if (!checkReady()) {
            sendProgressBroadcast(ACTION_WRITE_FILE, lastStatus, ActionType.ACTION_WRITE);
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                writeFileInternal(path, timestamp);
            }
        });
    }

    /**
     * 把指定路径的文件写入设备
     * 参数: 文件路径, Int32
     */
    public void writeFileInternal(String path, int timestamp) {
        currentAction = ACTION_WRITE_FILE;
        final BbcpManager bbcpManager = getBbcpManager();
        int result = bbcpManager.connect(context, remoteDevice);
        if (result != 0) {
            sendStatusBroadcast(currentAction, result);
        } else {
            // The timestamp goes along with the file as the bytes from intToBytes. writeTimeout is
            // read when this task runs.
            BbcpCommand command = new BbcpCommand((byte) 0, (byte) 14, nextSequence(), null);
            byte[] data = BbcpPacket.intToBytes(timestamp);
            bbcpManager.sendFile(command, path, data, writeTimeout);
            bbcpManager.disconnect();
            bbcpManager.close();
        }
    }

    /**
     * 写入设备设置
     */
    public void writeSettings(final PayloadBuilder builder) {
        /*현재 연결상태가 정상이면 처리과정을 계속 진행하게 되며 아니면 자료 갱신이 진행되지 않는다.*/
        if (!checkReady()) {
            sendProgressBroadcast(ACTION_WRITE_SETTINGS, lastStatus, ActionType.ACTION_WRITE);
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                writeSettingsInternal(builder);
            }
        });
    }

    private void writeSettingsInternal(PayloadBuilder builder) {
        currentAction = ACTION_WRITE_SETTINGS;
        BbcpManager bbcpManager = getBbcpManager();
        int result = bbcpManager.connect(context, remoteDevice);
        if (result != 0) {
            sendStatusBroadcast(currentAction, result);
        } else {
            // The settings travel as builder.toBytes() after an ofReset command.
            BbcpCommand command = BbcpCommand.ofReset(nextSequence());
            try {
                bbcpManager.sendData(command, builder.toBytes());
                bbcpManager.disconnect();
                bbcpManager.close();
            } catch (BbcpValidationException e) {
                e.printStackTrace();
                bbcpManager.disconnect();
                bbcpManager.close();
                // A validation failure calls onError directly, so the listener gets
                // onProgress(ACTION_WRITE_SETTINGS, 265) on the handler thread instead of through
                // a broadcast.
                onError(265);
            }
        }
    }

    /**
     * 把设备时钟同步到指定时间
     */
    public void syncTime(final Date date) {
        /*현재 연결상태가 정상이면 처리과정을 계속 진행하게 되며 아니면 자료 갱신이 진행되지 않는다.*/
        if (!checkReady()) {
            // A refused time sync is typed as a read, so it reaches onData.
            sendProgressBroadcast(ACTION_WRITE_TIME, lastStatus, ActionType.ACTION_READ);
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                syncTimeInternal(date);
            }
        });
    }

    private void syncTimeInternal(Date date) {
        currentAction = ACTION_WRITE_TIME;
        BbcpManager bbcpManager = getBbcpManager();
        int result = bbcpManager.connect(context, remoteDevice);
        if (result != 0) {
            sendStatusBroadcast(currentAction, result);
        } else {

            try {
                BbcpCommand command = BbcpCommand.withTimestamp(nextSequence(), date);
                bbcpManager.requestData(command);
                bbcpManager.disconnect();
                bbcpManager.close();
            } catch (BbcpValidationException e) {
                e.printStackTrace();
                bbcpManager.disconnect();
                bbcpManager.close();
                // As with the settings, this reaches the listener as onProgress(ACTION_WRITE_TIME,
                // 265) on the handler thread.
                onError(265);
            }

        }
    }

    /**
     * 写入设备实时状态值
     * 参数: Int32,数据ID,Int16,短整数大小值
     */
    public void writeParameter(final int key, final short value) {
        /*현재 연결상태가 정상이면 처리과정을 계속 진행하게 되며 아니면 자료 갱신이 진행되지 않는다.*/
        if (!checkReady()) {
            sendProgressBroadcast(ACTION_WRITE_PARAMETER, lastStatus, ActionType.ACTION_WRITE);
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                writeParameterInternal(key, value);
            }
        });
    }

    private void writeParameterInternal(int key, short value) {
        currentAction = ACTION_WRITE_PARAMETER;
        // Payload layout: bytes 0-3 come from intToBytes(key), and bytes 4-5 hold value's high
        // byte, then its low byte. Value 0x0102 gives 01 02; -1 gives FF FF, because the mask
        // keeps eight bits after the sign-extending shift.
        byte[] payload = new byte[6];
        System.arraycopy(BbcpPacket.intToBytes(key), 0, payload, 0, 4);
        payload[5] = (byte) (value & 0xff);
        payload[4] = (byte) (value >> 8 & 0xff);
        BbcpManager bbcpManager = getBbcpManager();
        int result = bbcpManager.connect(context, remoteDevice);
        if (result != 0) {
            sendStatusBroadcast(currentAction, result);
        } else {
            // onPacket's ACTION_WRITE_PARAMETER branch turns the device's one-byte reply into a
            // status.
            bbcpManager.sendCommand(new BbcpCommand((byte) 0, (byte) 10, nextSequence(), payload));
            bbcpManager.disconnect();
            bbcpManager.close();
        }
    }

    /**
     * 读取设备实时状态值
     * 参数: 无
     */
    public void requestStatus() {
        /*현재 연결상태가 정상이면 처리과정을 계속 진행하게 되며 아니면 자료 갱신이 진행되지 않는다.*/
        if (!checkReady()) {
            sendProgressBroadcast(ACTION_READ_STATUS, lastStatus, ActionType.ACTION_READ);
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                requestStatusInternal();
            }
        });
    }

    private void requestStatusInternal() {
        currentAction = ACTION_READ_STATUS;
        final BbcpManager bbcpManager = getBbcpManager();
        int result = bbcpManager.connect(context, remoteDevice);
        if (result != 0) {
            sendStatusBroadcast(currentAction, result);
            return;
        }
        // onPacket's general branch passes the status reply to the listener as onData.
        bbcpManager.sendCommand(new BbcpCommand((byte) 0, (byte) 7, nextSequence()));
        bbcpManager.disconnect();
        bbcpManager.close();
    }

    /**
     * 读取设备的文件列表
     * 参数: 无
     */
    public void readLogFileList() {
        /*현재 연결상태가 정상이면 처리과정을 계속 진행하게 되며 아니면 자료 갱신이 진행되지 않는다.*/
        if (!checkReady()) {
            sendProgressBroadcast(ACTION_READ_LOG_LIST, lastStatus, ActionType.ACTION_READ);
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                readLogFileListInternal();
            }
        });
    }

    private void readLogFileListInternal() {
        currentAction = ACTION_READ_LOG_LIST;
        final BbcpManager bbcpManager = getBbcpManager();
        final int connectResult = bbcpManager.connect(context, remoteDevice);
        if (connectResult != 0) {
            sendStatusBroadcast(currentAction, connectResult);
        } else {
            BbcpCommand command = new BbcpCommand((byte) 0,
                    (byte) 11, nextSequence(),
                    (byte[]) null);
            // The item count that parseLogFiles uses arrives in the reply's extra bytes.
            bbcpManager.requestData(command);
            bbcpManager.disconnect();
            bbcpManager.close();
        }
    }

    /**
     * 读取设备文件
     * 参数: 文件ID，类型
     */
    public void readFile(final int id, final byte type) {
        /*현재 연결상태가 정상이면 처리과정을 계속 진행하게 되며 아니면 자료 갱신이 진행되지 않는다.*/
        if (!checkReady()) {
            sendProgressBroadcast(ACTION_READ_FILE, lastStatus, ActionType.ACTION_READ);
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                readFileInternal(id, type);
            }
        });
    }

    private void readFileInternal(int id, byte type) {
        currentAction = ACTION_READ_FILE;
        final int connectResult;
        BbcpManager bbcpManager = getBbcpManager();
        connectResult = bbcpManager.connect(context, remoteDevice);
        if (connectResult != 0) {
            sendStatusBroadcast(currentAction, connectResult);
        } else {

            // request data from server
            logInfo("read file id="+String.valueOf(id)+", type="+String.valueOf(type));
            // withIntValue packs the file id and type. requestDataWithAction gets readTimeout as
            // it stands when the task runs.
            BbcpCommand command = BbcpCommand.withIntValue(nextSequence(), id, type);
            bbcpManager.requestDataWithAction(command, readTimeout);
            bbcpManager.disconnect();
            bbcpManager.close();
        }
    }

    /**
     * 检查设备是否已连接且空闲
     */

    private boolean checkReady() {
        // Records the reason in lastStatus: 256 when the link is not READY, 270 when another
        // action is in flight, 0 when the call may proceed.
        if(connectionState != STATE_READY){
            logError("not connected and ready, mConnectionState="+connectionState);
            lastStatus = 256;
            return false;
        }
        if(currentAction != -1){
            logError("device is busy,action="+currentAction);
            lastStatus = 270;
            return false;
        }

        lastStatus = 0;
        return true;
    }

    public void setTimeouts(short readTimeout, short writeTimeout) {
        this.readTimeout = readTimeout;
        this.writeTimeout = writeTimeout;
    }

    /**
     * 取消当前操作
     */
    public boolean abortAction(){
        // With nothing running, every posted but unstarted task on the handler is dropped and
        // false is returned. Otherwise only the BBCP transfer is asked to abort.
        if(currentAction == -1){
            logInfo("abort none");
            handler.removeCallbacksAndMessages(null);
            return false;
        }
        else{
            getBbcpManager().abortTask();
            return true;
        }
    }

    public String getUuid() {
        return uuid;
    }

    public String getVersion() {
        return version;
    }

    public String getModel() {
        return model;
    }
    public BbcpScanner getScanner() {
        // Created on first use and then reused; the update flow calls it from the handler thread.
        if (scanner == null)
            scanner = new BbcpScanner(bluetoothAdapter,context);
        return scanner;
    }
    // ************** 自定义方法开始 ********************
    private void handleGattState(final BluetoothGatt gatt, final int state) {
        // On connect, discovery is posted to the handler thread so that this callback returns at
        // once; onServicesDiscovered finishes the connect.
        if (state == BluetoothProfile.STATE_CONNECTED) {
            logInfo("Connected to GATT server");
            connectionState = STATE_DISCOVERING;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    /*로컬디바이스와 원격디바이스와의 연결이 처리 되면 기속성들을 가져 오는것을 실행하ㄱ러나 성공한다는 표식은 아니다.*/
                    boolean result = gatt.discoverServices();
                    logInfo("Attempting to start service discovery..." + ((result) ? "succeed" : "failed"));
                    if (!result) {
                        logError("discover services failed");
                        // A refused discovery is reported as 261 after the link is closed.
                        lastStatus = 261;
                        connectionState = STATE_DISCONNECTED;
                        disconnectGatt();
                        cleanup();
                        sendStatusBroadcast(currentAction, lastStatus);
                    }
                }
            });
        } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
            logInfo("Disconnected from GATT server");
            connectionState = STATE_DISCONNECTED;
            // A drop during an update or a requested disconnect only wakes the waiting handler
            // thread. Any other drop closes the GATT object and broadcasts action -1, which the
            // receiver turns into onStatus(STATE_DISCONNECTED).
            if(currentAction == ACTION_UPDATE_SOFTWARE){
                logInfo("device reset");
                synchronized (lock) { lock.notifyAll(); }
            } else if(currentAction == ACTION_DISCONNECT) {
                lastStatus = 0;
                synchronized (lock) { lock.notifyAll(); }
            } else {
                disconnectGatt();
                cleanup();
                sendStatusBroadcast(-1, 0);
            }
        }
    }
    /**
     * Returns false without creating the handler thread when Bluetooth is unavailable; the
     * constructor ignores the result.
     */
    private boolean initialize(final Context context) {
        // For API version 18 (Android 4.3) and above, initialize Bluetooth adapter.
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) context
                    .getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                logError("Unable to initialize BluetoothManager.");
                return false;
            }
        }

        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            logError("Unable to obtain a BluetoothAdapter.");
            return false;
        }
        // Registers this object as the BbcpManager's listener, so protocol replies and errors
        // arrive in onPacket and onError.
        getBbcpManager().register(this, context);

        // One looper thread per instance runs all posted operations in order and carries the
        // blocking waits.
        HandlerThread thread = new HandlerThread("BBDevice");
        thread.start();
        looper = thread.getLooper();
        handler = new Handler(looper);

        return true;
    }
    /**
     * A failed connect is reported to the listener. A failure during disconnect just wakes
     * the thread waiting in waitForDisconnectTimeout. Any other drop is handled by handleGattState.
     */
    protected void handleConnectionFailed(BluetoothGatt gatt, int state) {
        if(currentAction == ACTION_CONNECT){
            logInfo("handleConnectionFailed");
            connectionState = STATE_DISCONNECTED;
            cleanup();
            sendStatusBroadcast(currentAction, lastStatus);
        }else if(currentAction == ACTION_DISCONNECT){
            synchronized (lock) {
                lock.notifyAll();
            }
        }else if(state == BluetoothProfile.STATE_DISCONNECTED){
            handleGattState(gatt, state);
        }
    }
    // ************** 辅助方法开始 ***********************

    private void logError(String msg) {
        Log.e(LOG_TAG, msg);
    }
    private void logException(String msg, Throwable e) {
        Log.e(LOG_TAG, msg, e);
    }

    private void logInfo(String msg) {
        Log.i(LOG_TAG, msg);
    }
    private DfuManager getDfuManager() {
        if (dfuManager == null)
            dfuManager = new DfuManager();
        return dfuManager;
    }
    private BbcpManager getBbcpManager() {
        if (bbcpManager == null)
            bbcpManager = new BbcpManager();
        return bbcpManager;
    }
    /**
     * Sends a connection-state broadcast, which progressReceiver passes to handleGattState.
     */
    private void sendConnectionBroadcast(int state) {
        Intent localIntent = new Intent(ACTION_CONNECTION_BROADCAST);
        localIntent.putExtra(EXTRA_CONNECTION_STATE, state);
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.sendBroadcast(localIntent);
    }
    /**
     * Adds EXTRA_ACTION_TYPE so that progressReceiver's default case can choose onData or
     * onProgress.
     */
    private void sendProgressBroadcast(int action, int status,
                                       ActionType actionType) {
        Intent localIntent = new Intent(ACTION_PROGRESS_BROADCAST);
        localIntent.putExtra(EXTRA_STATUS, status);
        localIntent.putExtra(EXTRA_ACTION, action);
        localIntent.putExtra(EXTRA_ACTION_TYPE, actionType.getCode());
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.sendBroadcast(localIntent);
    }

    /**
     * Without EXTRA_ACTION_TYPE, the receiver treats the result as a read.
     */
    private void sendStatusBroadcast(int action, int status) {
        Intent localIntent = new Intent(ACTION_PROGRESS_BROADCAST);
        localIntent.putExtra(EXTRA_STATUS, status);
        localIntent.putExtra(EXTRA_ACTION, action);
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.sendBroadcast(localIntent);
    }

    /**
     * Counts from 1 to 7 and wraps to 0: starting at 0 it returns 1, 2, … 7, then 0, 1 again, so
     * the value always fits in three bits.
     */
    private byte nextSequence() {
        if (++sequence > 7)
            sequence = 0;
        return sequence;
    }

    /**
     * There is no timeout; this returns only when connectionState is STATE_DISCONNECTED or the
     * thread is interrupted.
     */
    private void waitForDisconnect() {
        try {
            synchronized(lock) {
                while (connectionState != STATE_DISCONNECTED) {
                    lock.wait();
                }
            }
        } catch (InterruptedException e) {
            logException("Sleeping interrupted", e);
        }
    }

    /**
     * Waits in 2 s slices, and every wake, timed out or notified, uses up one count, so a count of
     * 3 gives about 6 s at most. Returns early once the link reaches DISCOVERING or READY.
     */
    private void waitForConnect(int waitCount) {
        try {
            synchronized(lock) {
                while (connectionState != STATE_DISCOVERING
                        && connectionState != STATE_READY && waitCount > 0) {
                    lock.wait(2000);
                    if(waitCount > 0)waitCount--;
                    logInfo(String.format("wait connect wake: connectionState=%d, error=%d, waitCount=%d", connectionState, lastStatus, waitCount));
                }
                if(waitCount == 0){
                    logError("wait connect timeout");
                }
                logInfo(String.format("wait connect leave: connectionState=%d, error=%d, waitCount=%d", connectionState, lastStatus, waitCount));
            }
        } catch (InterruptedException e) {
            logException("Sleeping interrupted", e);
        }
    }

    /**
     * The update flow passes 15, so this waits about 30 s at most. scanCallback's notifyAll ends
     * it as soon as scanFound is set.
     */
    private void waitForScan(int waitCount) {
        try {
            synchronized(lock) {
                while (!scanFound && waitCount > 0) {
                    lock.wait(2000);
                    waitCount--;
                }
            }
        } catch (InterruptedException e) {
            logException("Sleeping interrupted", e);
        }
    }

    /**
     * Calls BluetoothGatt's non-public refresh method through reflection to clear the cached
     * service list. Any failure, a null gatt included, is only logged.
     */
    private void refreshGatt(BluetoothGatt gatt) {
        try {
            final Method refresh = gatt.getClass().getMethod("refresh");
            if (refresh != null) {
                final boolean success = (Boolean) refresh
                        .invoke(gatt);
                logInfo("Refreshing result: " + success);
            }
        } catch (Exception e) {
            logException("An exception occured while refreshing device", e);
        }

    }
    // *** notifications related method****
    public void enableNotifications(final boolean enable) {
        // Runs on the caller's thread rather than the handler thread.
        if(!checkReady()){
            sendStatusBroadcast(ACTION_ENABLE_NOTIFY, 270);
            return;
        }
        // Errors below are reported under this action as well, so progressReceiver clears it and
        // calls onEnabled with 267. On success, onDescriptorWrite's broadcast does the same with
        // the result.
        currentAction = ACTION_ENABLE_NOTIFY;

        final BluetoothGattService gattService = gatt.getService(BbcpManager.UUID_DATA_SERVICE);
        if (gattService == null) {
            logError("Device has no required service");
            sendStatusBroadcast(currentAction, 267);
            return;
        }
        final BluetoothGattCharacteristic notificationCharacteristic = gattService
                .getCharacteristic(BbcpManager.UUID_CHARACTERISTIC_C);
        if (notificationCharacteristic == null) {
            logError("Device has no required characteristic");
            sendStatusBroadcast(currentAction, 267);
            return;
        }
        setNotification(gatt, notificationCharacteristic, enable);
    }

    private void setNotification(BluetoothGatt gatt,
                                 BluetoothGattCharacteristic notificationCharacteristic, boolean enable) {
        // lastStatus starts at 0, so the status set by the descriptor-write callback is the one
        // reported.
        lastStatus = 0;

        logInfo((enable ? "Enabling " : "Disabling") + " notifications...");
        // Enabling local delivery alone is not enough: the descriptor write tells the peripheral
        // to send, and its confirmation arrives in onDescriptorWrite.
        gatt.setCharacteristicNotification(notificationCharacteristic, enable);
        BluetoothGattDescriptor descriptor = notificationCharacteristic
                .getDescriptor(CLIENT_CONFIG_DESCRIPTOR_UUID);
        descriptor
                .setValue((enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                        : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE));
        gatt.writeDescriptor(descriptor);
    }
    @Override
    public void onProgress(int progress) {
        callback.onError(progress);
    }

    @Override
    public void onPacket(int action, byte[] data, byte[] extrax) {
        // Routes a BBCP reply by this snapshot. Bind replies wake bindInternal and leave
        // currentAction set; the branches below clear it and call the listener directly on the
        // thread that delivered the packet.
        final int mAction = currentAction;
        logInfo("onDataReceived: operation="+String.valueOf(mAction)+",status="+String.valueOf(action));
        if (mAction == ACTION_UPDATE_SOFTWARE) {
            logInfo( "update software response=" + (data != null ? String.valueOf(data[0]) : "null"));
            if (data != null) {
                byte feedback = data[0];
            }
        } else if (mAction == ACTION_BIND_USER
                || mAction == ACTION_RESERVED_6
                ) {
            // bindInternal() is waiting for this response
            lastStatus = action;
            // lastStatus is written before the notify so that waitForResponse's loop sees either
            // the data or a non-zero status.
            responseData = data;
            synchronized(lock) { lock.notifyAll(); }
        } else {

            if (mAction == ACTION_READ_LOG_LIST) {
                currentAction = -1;
                TransferState[] files = null;
                // Records are parsed only for a successful reply with data; otherwise the listener
                // gets null files.
                if(action == 0 && data != null){
                    files = parseLogFiles(data, extrax);
                }
                logInfo("onLogFileListRead() is called");
                callback.onPackets(action, files);
            } else if(mAction == ACTION_WRITE_PARAMETER) {
                currentAction = -1;
                int statusCode = action;
                // A successful single-byte reply other than 2 becomes 0x200 | byte: for example,
                // data {5} gives 0x205 (517). Any other reply keeps the transfer status.
                if (action == 0 && data.length == 1 && data[0] != 2) {
                    statusCode = 0x200 | data[0];
                }
                logInfo("onDataWrite() is called");
                callback.onProgress(mAction, statusCode);
            }else {
                currentAction = -1;
                TreeMap<String, String> dict = null;
                // Only ACTION_READ_DATA replies are decoded into a map; other actions get the raw
                // bytes and a null map.
                if (mAction == ACTION_READ_DATA &&
                        data != null && action == 0){
                    dict = BbcpPacket.decodeMap(data);
                }

                logInfo("onDataRead() is called");
                callback.onData(mAction, action, data, dict);
            }
        }
    }

    /**
     * The first short of extrax gives the record count, and data is cut into equal slices of
     * data.length / count bytes. Each slice starts with a length byte followed by packetIndex,
     * bytesSent and totalBytes (four bytes each), done (one byte), attempts (four bytes) and
     * status. A field is read only when the length byte, capped at the slice size, covers it.
     * Example: 40 bytes with count 2 give 20-byte slices, and the second slice starts at offset
     * 20.
     */
    private TransferState[] parseLogFiles(byte[] data, byte[] extrax) {
        if (extrax == null || extrax.length < 2) {
            return null;
        }
        // Returns null when extrax is missing or shorter than 2 bytes, an empty array for a count
        // of 0 or less, and null when the count exceeds data.length.
        int itemcount = BbcpPacket.readShort(extrax, 0);
        if (itemcount <= 0) {
            return new TransferState[0];
        }
        if (itemcount > data.length) {
            logError("invalid log file count: " + itemcount);
            return null;
        }
        int singlesize = data.length / itemcount;
        TransferState[] result = new TransferState[itemcount];
        for(int i = 0; i <itemcount; i++){
            int offset = singlesize * i;
            // The length byte is signed, so a value of 0x80 or more is negative and no field is
            // read for that record. With length 19 in a 20-byte slice every field is read:
            // packetIndex at +1, bytesSent at +5, totalBytes at +9, done at +13, attempts at +14
            // and status at +18.
            int item_length = Math.min(data[offset], singlesize);

            result[i] = new TransferState();
            if(item_length > 4){
                ++offset;
                result[i].packetIndex = BbcpPacket.readInt32(data, offset);
            }
            if(item_length > 8){
                offset += 4;
                result[i].bytesSent = BbcpPacket.readInt32(data, offset);
            }
            if(item_length > 12){
                offset += 4;
                result[i].totalBytes = BbcpPacket.readInt32(data, offset);
            }
            if(item_length > 13){
                offset += 4;
                result[i].done = data[offset] == 1;
            }
            if(item_length > 17){
                offset += 1;
                result[i].attempts = BbcpPacket.readInt32(data, offset);
            }
            if(item_length > 18){
                // status is read four bytes past the start of attempts, without moving offset.
                result[i].status = data[offset+4];
            }
        }
        return result;
    }

    @Override
    public void onError(int code) {
        // Clears the busy marker and reports the code through onProgress for the action that was
        // running, or -1 if none was.
        final int mAction = currentAction;
        currentAction = -1;
        callback.onProgress(mAction, code);
    }

    @Override
    public void onFinish(int status) {
        // Drops the DfuManager so the next update starts a fresh one, and maps RESULT_PENDING (1)
        // to 0 before onIndexChanged. Any other status, such as -1 from a scan timeout, passes
        // through unchanged.
        releaseDfuManager();
        if(status == RESULT_PENDING) status = 0;
        callback.onIndexChanged(status);
    }

    /**
     * Uses the same 2 s slices as waitForConnect; disconnectInternal passes 2, so about 4 s at
     * most. handleGattState sets DISCONNECTED and notifies, which ends the wait early; a notify
     * from handleConnectionFailed only uses up one slice.
     */
    protected void waitForDisconnectTimeout(int timeout) {
        try {
            synchronized(lock) {
                while (connectionState != STATE_DISCONNECTED && timeout > 0) {
                    lock.wait(2000);
                    if(timeout > 0) timeout --;
                    logInfo(String.format("wake: connectionState=%d, error=%d, waitCount=%d", connectionState, lastStatus, timeout));
                }
                if(timeout == 0){
                    logError("disconnect timeout");
                }
                logInfo(String.format("leave: connectionState=%d, error=%d, waitCount=%d", connectionState, lastStatus, timeout));
            }
        } catch (InterruptedException e) {
            logException("Sleeping interrupted", e);
        }
    }
    /**
     * Closes and forgets the GATT object and clears connectedInstance. It synchronizes on this
     * instance, not on lock, so it does not contend with the waits.
     */
    private synchronized void cleanup() {
        logInfo("Cleaning up...");
        connectedInstance = null;
        // Release the GATT resource
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
    }
    /**
     * Asks the link to close but keeps the GATT object, so the disconnect callback can still
     * arrive; cleanup releases the object afterwards.
     */
    private synchronized void disconnectGatt() {
        connectedInstance = null;
        if (gatt != null) {
            gatt.disconnect();
        }
    }
    // ************** 自定义数据类开始 ********************
    private enum ActionType {
        /**
         * Codes carried in EXTRA_ACTION_TYPE. 0 is also what the receiver reads when the extra is
         * absent.
         */
        ACTION_READ(0),
        ACTION_WRITE(1);

        private int code;

        ActionType(int code) {
            this.code = code;
        }

        int getCode() {
            return code;
        }
    }

    /**
     * performSoftwareUpdate compares the device name with this value to decide whether to skip the
     * reset step.
     */
    static final String DFU_TARGET_NAME = "DfuTarg";
    /**
     * progressReceiver reads this extra for connection broadcasts. A missing value reads as 0,
     * which handleGattState treats as BluetoothProfile.STATE_DISCONNECTED.
     */
    static final String EXTRA_CONNECTION_STATE = "connection.state";
    static final String ACTION_SCAN_BROADCAST      = "com.brytonsport.bbcp.BBDEVICE_BROADCAST_SCAN";
    static final String EXTRA_ADDRESS              = "address";
    static final String EXTRA_NAME          = "name";
    static final String EXTRA_RSSI          = "rssi";
    static final String EXTRA_SCAN_RECORD   = "scanRecord";
    // ************** 自定义数据类结束 ********************
}
