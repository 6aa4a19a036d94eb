/*
 * Runs an LE scan through BluetoothAdapter.startLeScan and filters each advertisement either to
 * one target address or to devices advertising one of the filter service UUIDs, parsing UUIDs and
 * the local name from the raw advertisement bytes. Matches are packed into an intent and sent
 * through LocalBroadcastManager, and a receiver registered only while scanning unpacks the extras
 * and calls ScanCallback.onDeviceFound. The scanning flag turns a second start, or a stop without
 * a start, into a no-op. A GATT callback can also report a device after service discovery and
 * disconnects and closes the connection once discovery finishes.
 */
package im.xingzhe.lib.devices.bryton.bbcp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Scans for BLE devices and relays each result through a local broadcast
 * to the registered callback.
 */
public class BbcpScanner {

    private static final String TAG = "BBDeviceAdapter";

    private static final String BROADCAST_SCAN =
            "com.brytonsport.bbcp.BBDEVICE_BROADCAST_SCAN";

    ScanCallback callback;

    private BluetoothAdapter bluetoothAdapter;

    private Context context;

    private boolean scanning;

    /**
     * Non-null restricts the scan to this one address; set on each start, and null when started
     * through startScan.
     */
    private String targetAddress;

    /**
     * A device must advertise at least one of these UUIDs; not consulted when targetAddress is
     * set.
     */
    private UUID[] filterUuids;

    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Without a target address, a device with a non-empty name is reported only if it
                // exposes BbcpManager.SERVICE_UUID; with a target set, or with an empty name, the
                // device is reported unconditionally.
                if (targetAddress == null
                        && !gatt.getDevice().getName().equals("")) {
                    if (gatt.getService(BbcpManager.SERVICE_UUID) != null) {
                        broadcastScanResult(gatt.getDevice().getAddress(),
                                gatt.getDevice().getName(), rssi, scanRecord);
                    }
                } else {
                    broadcastScanResult(gatt.getDevice().getAddress(), gatt
                            .getDevice().getName(), rssi, scanRecord);
                }
            } else {
                Log.e(TAG, "Service discovery error: " + status);
            }
            // The connection is released after every discovery, whether it succeeded or failed.
            gatt.disconnect();
            gatt.close();
        }
    };
    private byte[] scanRecord;
    private int rssi;

    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // With a target address, other devices are ignored and the first match is reported and
            // the radio scan stopped; scanning stays true and the receiver stays registered until
            // stopScan.
            if (targetAddress != null
                    && !device.getAddress().equals(targetAddress)) {
                return;
            }
            if (targetAddress != null) {
                broadcastScanResult(targetAddress, device.getName(), rssi, scanRecord);
                bluetoothAdapter.stopLeScan(leScanCallback);
            } else {
                List<UUID> serviceUuids = parseServiceUuids(scanRecord);
                // A device is dropped only when a filter exists and none of its advertised UUIDs
                // are in it; with a null filter every device passes.
                if (filterUuids != null
                        && Collections.disjoint(serviceUuids, Arrays.asList(filterUuids))) {
                    return;
                }

                String deviceName = device.getName();
                // Falls back to the advertised complete local name when the system has none
                // cached; the result may still be null.
                if (deviceName == null) {
                    deviceName = parseDeviceName(scanRecord);
                }

                broadcastScanResult(device.getAddress(), deviceName, rssi, scanRecord);
            }
        }
    };

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Extras are read back under the keys broadcastScanResult writes; a missing rssi
            // defaults to 0.
            if (BROADCAST_SCAN.equals(intent.getAction())) {
                String address = intent.getStringExtra("address");
                String name = intent.getStringExtra("name");
                int rssi = intent.getIntExtra("rssi", 0);
                byte[] scanRecord = intent.getByteArrayExtra("scanRecord");

                if (callback != null) {
                    callback.onDeviceFound(address, name, rssi, scanRecord);
                }
            }
        }

    };

    BbcpScanner(BluetoothAdapter bluetoothAdapter, Context context) {
        this.context = context;
        this.bluetoothAdapter = bluetoothAdapter;
    }

    public void startScan(ScanCallback callback) {
        if (scanning) {
            return;
        }

        UUID[] uuids = {BbcpManager.SERVICE_UUID,
                BbcpManager.UUID_DATA_SERVICE};
        // Filters on the BBCP service and data service UUIDs, with no target address.
        startScanWithFilter(uuids, callback, null);
    }

    void startScanWithFilter(final UUID[] serviceUuids, ScanCallback callback,
                             String address) {
        if (scanning) {
            return;
        }

        this.targetAddress = address;
        this.filterUuids = serviceUuids;

        // Registered before startLeScan, so results broadcast as soon as scanning begins already
        // have a receiver.
        LocalBroadcastManager.getInstance(context).registerReceiver(
                broadcastReceiver, createFilter());

        this.callback = callback;
        scanning = true;
        bluetoothAdapter.startLeScan(leScanCallback);
    }

    public void stopScan() {
        if (!scanning) {
            return;
        }

        LocalBroadcastManager.getInstance(context).unregisterReceiver(
                broadcastReceiver);
        scanning = false;
        bluetoothAdapter.stopLeScan(leScanCallback);
    }

    private IntentFilter createFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BROADCAST_SCAN);
        return intentFilter;
    }

    private void broadcastScanResult(String address, String name, int rssi, byte[] scanRecord) {

        Intent intent = new Intent(BROADCAST_SCAN);

        intent.putExtra("address", address);
        intent.putExtra("name", name);
        intent.putExtra("rssi", rssi);
        intent.putExtra("scanRecord", scanRecord);

        // LocalBroadcastManager queues the intent, so onDeviceFound runs later on the main thread
        // rather than inside the scan callback.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Walks the advertisement as structures of [length][type][length-1 data bytes] and returns the
     * first type 0x09 (complete local name), one char per byte; e.g. 05 09 42 69 6B 65 gives
     * "Bike". A zero length or a structure running past the array ends the walk with null.
     */
    private String parseDeviceName(byte[] scanRecord) {
        int index = 0;

        while (index < scanRecord.length - 2) {
            int length = scanRecord[index++] & 0xFF;
            if (length == 0)
                break;
            if (index + length > scanRecord.length)
                break;

            int type = scanRecord[index++];

            switch (type) {
                case 0x09:
                    StringBuilder sb = new StringBuilder();
                    while (length > 1) {
                        sb.append((char) scanRecord[index++]);
                        --length;
                    }
                    return sb.toString();
                default:
                    index += length - 1;
                    break;
            }
        }
        return null;
    }

    /**
     * Same structure walk as parseDeviceName; types 0x02/0x03 hold little-endian 16-bit UUIDs,
     * each widened into the Bluetooth base UUID, e.g. 03 03 0D 18 gives
     * 0000180d-0000-1000-8000-00805f9b34fb, while unknown types are skipped by their length.
     */
    private List<UUID> parseServiceUuids(byte[] scanRecord) {
        List<UUID> serviceUuids = new ArrayList<UUID>();

        int index = 0;
        while (index < scanRecord.length - 2) {
            int length = scanRecord[index++] & 0xFF;
            if (length == 0)
                break;
            if (index + length > scanRecord.length)
                break;

            int type = scanRecord[index++];
            switch (type) {
                case 0x02: // Partial list of 16-bit UUIDs
                case 0x03: // Complete list of 16-bit UUIDs
                    while (length > 2) {
                        int uuid16 = scanRecord[index++] & 0xFF;
                        uuid16 += ((scanRecord[index++] & 0xFF) << 8);
                        length -= 2;
                        serviceUuids.add(UUID.fromString(String.format(
                                "%08x-0000-1000-8000-00805f9b34fb", uuid16)));

                    }
                    // After the loop length is 1 for a list of whole UUIDs, so this skips only a
                    // leftover odd byte.
                    index += length - 1;
                    break;

                case 0x06:// Partial list of 128-bit UUIDs
                case 0x07:// Complete list of 128-bit UUIDs
                    // Loop through the advertised 128-bit UUID's.
                    while (length > 16) {
                        // The finally block advances 16 bytes even when a read throws, so the loop
                        // always makes progress.
                        try {
                            // Wrap the advertised bits and order them.
                            ByteBuffer buffer = ByteBuffer.wrap(scanRecord,
                                    index, 16).order(ByteOrder.LITTLE_ENDIAN);
                            long mostSignificantBit = buffer.getLong();
                            long leastSignificantBit = buffer.getLong();
                            // The first long read holds bytes 0-7, the low half of the UUID, and
                            // is passed as the least significant bits despite its variable name;
                            // the second long becomes the most significant.
                            serviceUuids.add(new UUID(leastSignificantBit,
                                    mostSignificantBit));
                        } catch (IndexOutOfBoundsException e) {
                            Log.e(TAG, e.toString());
                        } finally {
                            // Move the offset to read the next uuid.
                            index += 16;
                            length -= 16;
                        }
                    }
                    index += length - 1;
                    break;

                default:
                    index += length - 1;
                    break;
            }
        }

        return serviceUuids;
    }

    private boolean isScanning() {
        return false;
    }

    public interface ScanCallback {
        void onDeviceFound(String address, String name, int rssi, byte[] scanRecord);
    }
}
