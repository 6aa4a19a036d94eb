/*
 * Runs in the background, keeps the device and user addresses, and forwards extension
 * notifications to a device over BbcpManager. Start intents with ACTION_UPDATE_EXTENSIONS save any
 * addresses to shared preferences and ask ExtensionUpdater to refresh one or all registered
 * components. When the registry reports a change, messageHandler waits 500 ms, so a burst of
 * changes collapses into one, and then sends the notification of each matching entry. Sending is
 * posted to a worker HandlerThread, which connects, binds the user address if needed, writes the
 * notification and disconnects, with up to two attempts. The wake lock of the last start intent is
 * released by a task posted to the same worker after the sends, so the lock is held until they
 * finish.
 */
package im.xingzhe.lib.devices.bryton.ncs;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.text.TextUtils;
import android.util.Log;

import im.xingzhe.lib.devices.bryton.bbcp.BBDevice;
import im.xingzhe.lib.devices.bryton.bbcp.BbcpManager;

public class NotificationCenterService extends Service implements ExtensionRegistry.RegistryListener {

    private static final String TAG = "NotificationCenterService";

    public static final String ACTION_UPDATE_EXTENSIONS = "com.brytonsport.ncs.action.UPDATE_EXTENSIONS";

    // Reasons for an update
    public static final String EXTRA_UPDATE_REASON = "com.brytonsport.ncs.extra.UPDATE_REASON";

    // Component name to update
    public static final String EXTRA_COMPONENT_NAME = "com.brytonsport.ncs.extra.COMPONENT_NAME";

    // deviceAddress
    public static final String EXTRA_DEVICE_ADDRESS = "com.brytonsport.ncs.extra.DEVICE_ADDRESS";

    public static final String EXTRA_USER_ADDRESS = "com.brytonsport.ncs.extra.USER_ADDRESS";

    private final IBinder binder = new ServiceBinder();

    private ExtensionRegistry registry;

    private ExtensionUpdater updater;

    /**
     * Empty until set from a start intent or read back from preferences in sendNotification.
     */
    private String deviceAddress;
    private String userAddress;

    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothDevice remoteDevice;

    private BbcpManager bbcpConnection;

    /**
     * Looper of the worker thread; created in onCreate and quit in onDestroy.
     */
    private Looper looper;
    private Handler handler;

    /**
     * The most recent non-null start intent; its wake lock is released after the next send round
     * or when a newer intent replaces it.
     */
    private Intent lastIntent = null;

    /**
     * Created without a looper argument, so it is bound to the thread that constructs the service,
     * normally the main thread; only the sending itself moves to the worker.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            logInfo("NotificationCenterService:handleMessage");
            ComponentName componentName = (ComponentName) msg.obj;

            for (ExtensionRegistry.ExtensionEntry entry : registry.getEntries()) {
                // Components are compared by their flattened string form, and every matching entry
                // is sent, so zero, one or several notifications may go out.
                if ( entry.extension.component.flattenToString().equals(componentName.flattenToString()) ) {
                    logInfo("send ble notification");
                    sendNotification (entry.notification);
                }
            }

            // Posted to the same single-thread handler after any send tasks from the loop above,
            // so it runs only when those have finished.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (lastIntent != null) {
                        WakefulBroadcastReceiver.completeWakefulIntent(lastIntent);
                        logInfo("release the wake lock");
                    }
                }
            });
        }
    };

    @Override
    public void onExtensionsChanged(ComponentName name) {
        logInfo ("onExtensionsChanged");
        // Removing pending messages debounces. For example, a change for A at 0 ms and one for B
        // at 200 ms leave a single message, handled for B at 700 ms, and A's change is not sent.
        messageHandler.removeCallbacksAndMessages(null);
        messageHandler.sendMessageDelayed(messageHandler.obtainMessage(0, name), 500);
    }

    @Override
    public IBinder onBind(Intent intent) {
        logInfo ("onBind");
        return binder;
    }

    public class ServiceBinder extends Binder {
        /**
         * Lets a client in the same process that bound through onBind reach the service directly.
         */
        NotificationCenterService getService() {
            return NotificationCenterService.this;
        }
    }

    /**
     * Creates one BbcpManager on first use and reuses it for every connection attempt.
     */
    private BbcpManager getBbcpConnection() {
        if (bbcpConnection == null) {
            bbcpConnection = new BbcpManager();
        }
        return bbcpConnection;
    }

    protected void sendNotification (final Notification2 notification) {

        // Falls back to the addresses saved by onStartCommand, so sends still work after the
        // service is recreated; with no address from either source the notification is dropped.
        if (TextUtils.isEmpty(deviceAddress)) {
            logInfo("null device address");

            String address = PreferenceManager
                    .getDefaultSharedPreferences(this)
                    .getString(EXTRA_DEVICE_ADDRESS, "");

            if (TextUtils.isEmpty(address))
                return;

            deviceAddress = address;
            logInfo("read from preference: deviceAddress="+ deviceAddress);
        }

        if (TextUtils.isEmpty(userAddress)) {
            logInfo("null user address");

            String address = PreferenceManager
                    .getDefaultSharedPreferences(this)
                    .getString(EXTRA_USER_ADDRESS, "");

            if (TextUtils.isEmpty(address))
                return;

            userAddress = address;
            logInfo("read from preference: userAddress="+ userAddress);
        }


        // This check also ensures wakeupBluetooth, called later on the worker, has an adapter.
        if (bluetoothAdapter == null) {
            logError("no bluetooth adapter");
            return;
        }

        remoteDevice = bluetoothAdapter.getRemoteDevice(deviceAddress);

        if (remoteDevice == null) {
            logInfo ("device is null");
            return;
        }

        // The connect-and-send sequence runs on the worker thread, so notifications are handled
        // one after another in the order they were posted.
        handler.post(new Runnable() {
            @Override
            public void run() {

                // The first attempt is made directly and the second follows a two-second LE scan
                // from wakeupBluetooth. The loop stops early only after a successful send; a
                // failed connect or a failed send leads to the next attempt, and after two
                // attempts the notification is given up.
                int retries = 2;

                int connectionStatus;
                BbcpManager connection;

                for (int i = 0; i < retries; i++) {

                    if (i == 1) {
                        wakeupBluetooth();
                    }

                    connection = getBbcpConnection();

                    logInfo("connect remote device: " + deviceAddress);
                    connectionStatus = connection.connect(NotificationCenterService.this, remoteDevice);

                    if (connectionStatus != 0) {
                        logError("connect failed");
                    } else {

                        // The user address is written only when BBDevice.isConnected() reports
                        // false.
                        if (!BBDevice.isConnected()) {
                            logInfo("write user address=" + userAddress);
                            connection.bindAddress(userAddress);
                        }

                        logInfo("send notification data");
                        boolean ok = connection.sendNotification(notification);

                        if (!ok) {
                            logError("send notification failed");
                        }

                        // Disconnect and close run after every successful connect, whether or not
                        // the send worked.
                        logInfo("disconnect");
                        connection.disconnect();

                        logInfo("close");
                        connection.close();

                        if (ok) {
                            break;
                        }
                    }
                }

            }
        });
    }

    /**
     * The reason defaults to 0 when the intent has none. With a component name, only that
     * component is updated; otherwise every component in the registry is. The reason is passed
     * both as an int and mapped through ExtensionUpdater.REASON_TYPES.
     */
    private void handleUpdateExtensions(Intent intent) {
        logInfo("execute: handleUpdateExtensions");

        int reason = intent.getIntExtra(EXTRA_UPDATE_REASON, 0);
        String componentNameStr = intent.getStringExtra(EXTRA_COMPONENT_NAME);

        if (!TextUtils.isEmpty(componentNameStr)) {
            ComponentName componentName = ComponentName.unflattenFromString(componentNameStr);
            updater.update(componentName,
                    ExtensionUpdater.REASON_TYPES.get(reason),
                    500, reason);
        } else {
            for (ComponentName name : registry.getComponents()) {
                updater.update(name,
                        ExtensionUpdater.REASON_TYPES.get(reason),
                        500, reason);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logInfo("onStartCommand");

        // A null intent, which START_STICKY restarts can deliver, is skipped.
        if (intent != null) {
            if (ACTION_UPDATE_EXTENSIONS.equals(intent.getAction())) {

                String address = intent.getStringExtra(EXTRA_DEVICE_ADDRESS);
                if (!TextUtils.isEmpty(address)) {
                    deviceAddress = address;
                    // commit writes synchronously, so the address is stored before any later
                    // sendNotification reads it back.
                    PreferenceManager
                            .getDefaultSharedPreferences(this)
                            .edit()
                            .putString(EXTRA_DEVICE_ADDRESS, deviceAddress)
                            .commit();
                }

                String user = intent.getStringExtra(EXTRA_USER_ADDRESS);
                if (!TextUtils.isEmpty(user)) {
                    userAddress = user;
                    PreferenceManager
                            .getDefaultSharedPreferences(this)
                            .edit()
                            .putString(EXTRA_USER_ADDRESS, userAddress)
                            .commit();
                }

                handleUpdateExtensions(intent);
            }

            // Any non-null start intent is kept, not only update actions. messageHandler later
            // releases its wake lock. The wake lock of the intent it replaces is released here.
            if (this.lastIntent != null && this.lastIntent != intent) {
                WakefulBroadcastReceiver.completeWakefulIntent(this.lastIntent);
            }
            this.lastIntent = intent;
        }

        return START_STICKY;
    }

    /**
     * The worker thread and handler are created first, because every send posts to them. Bluetooth
     * is looked up before updateAll starts the first refresh.
     */
    @Override
    public void onCreate() {
        logInfo("onCreate");

        HandlerThread thread = new HandlerThread("BNCS:" + getClass().getSimpleName());
        thread.start();

        looper = thread.getLooper();
        handler = new Handler(looper);

        this.registry = ExtensionRegistry.getInstance(this);
        this.registry.addListener(this);

        this.updater = new ExtensionUpdater(this);

        bluetoothManager = (BluetoothManager)getSystemService(BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            logError("Unable to initialize BluetoothManager.");
        } else {
            bluetoothAdapter = bluetoothManager.getAdapter();
        }
        if (bluetoothAdapter == null) {
            logError("Unable to obtain a BluetoothAdapter.");
        }

        updater.updateAll(registry.getComponents());

        // Besides setting the repeating alarm, schedule starts this service again with a request
        // to update all extensions at once.
        PeriodicExtensionRefreshReceiver.schedule(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        logInfo("onDestroy");

        super.onDestroy();

        // Clearing queued tasks and quitting the looper ends the worker thread; the pending
        // debounce message is removed too.
        handler.removeCallbacksAndMessages(null);
        looper.quit();

        messageHandler.removeCallbacksAndMessages(null);
        this.registry.removeListener(this);
        this.updater.cancel();
    }

    private void logError (String msg) {
        Log.e(TAG, msg);
    }

    private void logInfo (String msg) {
        Log.i(TAG, msg);
    }

    /**
     * Runs on the worker thread and blocks it for two seconds while an LE scan runs; scan results
     * are ignored. An interrupted sleep ends the wait early and the scan is then stopped.
     */
    private void wakeupBluetooth() {

        logInfo("wakeupBluetooth");

        BluetoothAdapter.LeScanCallback callback = new BluetoothAdapter.LeScanCallback() {
            public void onLeScan(final BluetoothDevice device, final int rssi,
                                 final byte[] scanRecord) {

            }
        };

        bluetoothAdapter.startLeScan(callback);
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        bluetoothAdapter.stopLeScan(callback);
    }
}
