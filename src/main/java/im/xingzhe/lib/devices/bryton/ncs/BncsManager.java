/*
 * Sends a notification to a BLE device as a chain of characteristic writes, one packet per
 * key/value extra, on top of GattConnection. connect opens the GATT link and registers a local
 * broadcast receiver. When services are discovered, connectionState becomes -3 and a local
 * broadcast goes out, which the receiver turns into a listener call carrying the current state.
 * writeNotification works only in state -3: it stores the notification, writes the first packet,
 * and each successful write callback advances the index and writes the next until the extras run
 * out. pendingNotification and packageIndex are shared between the caller's thread and the GATT
 * callback thread, so they are read and changed under the instance lock.
 */
package im.xingzhe.lib.devices.bryton.ncs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Pair;

import im.xingzhe.lib.devices.bryton.bbcp.BbcpValidationException;
import im.xingzhe.lib.devices.bryton.bbcp.PacketBuilder;
import im.xingzhe.lib.devices.bryton.bbcp.GattConnection;

import java.util.List;
import java.util.UUID;

public class BncsManager extends GattConnection{

    public static final UUID SERVICE_UUID = new UUID(4993778844497479053L, -7259066960687485054L);
    private static final UUID CHARACTERISTIC_UUID = new UUID(4993704223735678349L, -7259066960687485054L);

    /**
     * Notification whose extras are being written; null when no write chain is active.
     */
    private Notification2 pendingNotification;
    /**
     * Index into pendingNotification's extras of the packet to write next; reset to 0 when a new
     * notification starts or the chain ends.
     */
    private int packageIndex;

    protected BncsManager.ConnectionListener listener;


    public interface ConnectionListener {

        void onStatusChanged(int status);
    }

    private static final String EXTRA_STATUS = "status";

    private static final String ACTION_CONNECTION_STATUS = "com.brytonsport.bbcp.BNCS_BROADCAST_CONNECTION";


    /**
     * Runs on the Bluetooth callback thread, not the caller's, and updates connectionState and
     * errorCode, which callers read.
     */
    private final BluetoothGattCallback gattCallback =
            new BluetoothGattCallback() {

                @Override
                public void onConnectionStateChange(BluetoothGatt _gatt, int status, int newState) {

                    handleConnectionStateChange(_gatt, status, newState);

                    // connectionState is updated by handleConnectionStateChange first. A status
                    // broadcast goes out only when that leaves it at 0.
                    if (connectionState == 0) {
                        broadcastStatus(status);
                    }
                }

                // On success the link is marked ready for writeNotification. On failure
                // connectionState is left unchanged, so isReady stays false and only errorCode
                // records the problem.
                @Override
                public void onServicesDiscovered(BluetoothGatt _gatt, int status) {

                    if (status == BluetoothGatt.GATT_SUCCESS) {

                        logInfo("Services discovered");

                        // -3: ready for writing
                        connectionState = -3;
                        broadcastStatus(status);

                    } else {

                        logError("Service discovery error: " + status);
                        // The GATT status fills the low bits and 0x400 marks a discovery error;
                        // for example status 129 (0x81) gives 0x481.
                        errorCode = 0x400 | status;
                    }
                }

                @Override
                public void onCharacteristicWrite(BluetoothGatt _gatt, BluetoothGattCharacteristic characteristic, int status) {

                    // Each successful write acknowledges one packet, so the index moves on and the
                    // next packet goes out. After a failed write nothing more is sent, and
                    // pendingNotification stays set.
                    if (status == BluetoothGatt.GATT_SUCCESS) {

                        packageIndex++;

                        writeNextPackage(_gatt, characteristic);
                    }
                }

                @Override
                public void onCharacteristicChanged(BluetoothGatt _gatt, BluetoothGattCharacteristic characteristic) {
                }

                @Override
                public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

                }
            };

    /**
     * It reports the current connectionState, not the status extra in the intent.
     * LocalBroadcastManager delivers on the main thread, so listener calls happen there rather
     * than on the GATT callback thread.
     */
    private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context _context, Intent intent) {

            String action = intent.getAction();

            if (!ACTION_CONNECTION_STATUS.equals(action))
                return;

            if (listener != null) {
                listener.onStatusChanged(connectionState);
            }
        }
    };

    public BncsManager() {

        this.logTag = "BncsManager";
    }

    /**
     * Requires state -3, which only onServicesDiscovered sets. Replaces any notification still
     * being written and starts again from the first extra.
     */
    public void writeNotification(Notification2 notification) {

        if (connectionState != -3) {
            logError("not connected and ready");
            return;
        }

        BluetoothGattCharacteristic characteristic = findCharacteristic();

        if (characteristic == null) {
            logError("characteristic not found");
            return;
        }

        // Done under the lock because onCharacteristicWrite reads and changes both fields on the
        // callback thread.
        synchronized (this) {
            pendingNotification = notification;
            packageIndex = 0;
        }
        // Only the first packet is written here; the rest follow from onCharacteristicWrite.
        writeNextPackage(gatt, characteristic);
    }

    /**
     * Builds and writes the packet at packageIndex, or ends the chain once the index is past the
     * last extra. Example: with two extras, packets 0 and 1 are written; after the second write
     * succeeds the index is 2, key and value become empty, and the notification is cleared.
     */
    private void writeNextPackage(BluetoothGatt _gatt, BluetoothGattCharacteristic characteristic) {

        final String key;
        final String value;
        final Notification2 notification;

        // Key and value are copied out under the lock, so the packet can be built and written
        // without holding it.
        synchronized (this) {

            if (pendingNotification == null)
                return;

            notification = pendingNotification;
            final List<Pair<String, String>> extras = notification.getExtras();

            if (packageIndex < extras.size()) {
                key = extras.get(packageIndex).first;
                value = extras .get(packageIndex).second;
            } else {
                // Past the end, both become empty strings, which marks the end of the chain. An
                // extra whose key and value are both empty ends it the same way.
                key = value = "";
            }
        }

        if (key.equals("") && value.equals("")) {

            synchronized (this) {
                // Clears only if writeNotification has not stored a newer notification in the
                // meantime.
                if (pendingNotification == notification) {
                    pendingNotification = null;
                    packageIndex = 0;
                }
            }

        } else {

            // Each packet carries the notification's category code along with one key and value.
            PacketBuilder builder = new PacketBuilder(notification.getCategoryId().getCategoryCode(), key, value);

            try {
                byte[] data = builder.toBytes();
                characteristic.setValue(data);

                logInfo("write package: " + toHexString(data));

                // Completion arrives in onCharacteristicWrite, which sends the next packet.
                _gatt.writeCharacteristic(characteristic);

            } catch (BbcpValidationException e) {

                // When the packet fails validation nothing is written, so no write callback
                // follows and the chain stops here.
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when the service is not present on the connected device; it needs the gatt set
     * by connect.
     */
    BluetoothGattCharacteristic findCharacteristic() {

        BluetoothGattService service = gatt.getService(SERVICE_UUID);

        if (service == null)
            return null;

        return service.getCharacteristic(CHARACTERISTIC_UUID);
    }

    /**
     * Returns 0 when the connection attempt has started, or 272 when Bluetooth is unavailable or
     * connectGatt returns null; the link itself comes up later through gattCallback. errorCode and
     * connectionState are reset first so results from an earlier attempt don't carry over.
     */
    public int connect(Context context, String deviceAddress, BncsManager.ConnectionListener _listener) {

        logInfo("connecting " + deviceAddress);

        errorCode = 0;
        connectionState = -1;
        this.context = context;
        listener = _listener;

        BluetoothManager bluetoothManager = (BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            logError("Unable to initialize BluetoothManager.");
            return 272;
        }

        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            logError("Unable to obtain a BluetoothAdapter.");
            return 272;
        }

        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(context);

        // Unregistering first keeps repeated connect calls from registering the receiver twice.
        bm.unregisterReceiver(connectionReceiver);
        bm.registerReceiver(connectionReceiver, buildConnectionFilter());

        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(deviceAddress);

        // With autoConnect true, Android connects whenever the device becomes available instead of
        // failing after a direct-connect timeout.
        gatt = device.connectGatt(context, true, gattCallback);

        if (gatt == null) {

            logError("return null gatt");
            // 272: connection failed
            errorCode = 272;
        }

        return errorCode;
    }

    private IntentFilter buildConnectionFilter() {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_CONNECTION_STATUS);

        return intentFilter;
    }

    /**
     * True for states -1, -2 and -3, the ready state included.
     */
    public boolean isIdle() {

        return connectionState == -2 ||
                connectionState == -1 ||
                connectionState == -3;
    }

    /**
     * Uses the context stored by connect, so connect must have run before this. The status goes
     * into an extra, but the receiver reads connectionState instead.
     */
    private void broadcastStatus(int status) {

        Intent intent = new Intent(ACTION_CONNECTION_STATUS);
        intent.putExtra(EXTRA_STATUS, status);

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Needs the context from connect to unregister the receiver. Clearing the listener stops
     * further status calls to it.
     */
    @Override
    public void disconnect() {

        super.disconnect();

        listener = null;

        LocalBroadcastManager.getInstance(context).unregisterReceiver(connectionReceiver);
    }

    /**
     * True only after services were discovered successfully.
     */
    public boolean isReady() {
        return connectionState == -3;
    }
}
