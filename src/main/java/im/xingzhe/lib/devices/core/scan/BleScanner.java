/*
 * Runs a BLE scan on the default Bluetooth adapter and feeds each sighting into the timed,
 * de-duplicating base scanner. startPlatformScan uses the ScanCallback-based scanner on API 21 and
 * later and the older LeScanCallback API below that. Both callbacks funnel into onDeviceScanned,
 * which drops unnamed devices, applies shouldReport and posts the result through deliverResult.
 * Subclasses narrow the scan by overriding getServiceUuids.
 */
package im.xingzhe.lib.devices.core.scan;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.ParcelUuid;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * BLE device scanner.
 */
public class BleScanner extends TimedScanner<DeviceResult<BluetoothDevice>> {

    /* api >= 21 */
    private ScanCallback scanCallback;

    /* api < 21 */
    private BluetoothAdapter.LeScanCallback legacyCallback;

    public BleScanner(Context context, ConnectorCallback<DeviceResult<BluetoothDevice>> listener) {
        super(context, listener);
    }

    @Override
    protected boolean startPlatformScan() {
        return startNativeScan();
    }

    @Override
    public boolean stopScan() {
        // Stopping needs an enabled adapter; with Bluetooth off the platform call is skipped, but
        // super.stopScan still clears pending messages and reports the stop.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isEnabled()) {
            // Only one callback is ever registered, chosen by API level at start, so a non-null
            // scanCallback means the newer scanner API is in use.
            if (scanCallback != null) {
                BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
                if (scanner != null) {
                    scanner.stopScan(scanCallback);
                }
            } else if (legacyCallback != null){
                adapter.stopLeScan(legacyCallback);
            }
        }
        return super.stopScan();
    }

    /**
     * Default device service UUID. If this method returns NULL, any BLE device
     * will be scanned. You can override the method to return supported service UUID.
     */
    protected UUID[] getServiceUuids() {
        return null;
    }

    /**
     * Returns true only when a scan was requested. On API 21 and later that means a
     * BluetoothLeScanner existed, because its startScan returns nothing; below 21 it is the
     * boolean from startLeScan. A missing or disabled adapter gives false.
     */
    private boolean startNativeScan() {
        boolean succeed = false;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isEnabled()) {
            UUID[] uuids = getServiceUuids();
            if (Build.VERSION.SDK_INT >= 21) {
                BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
                if (scanner != null) {
                    // Built once and reused, so stopScan can unregister the same instance that was
                    // registered here.
                    if (scanCallback == null) {
                        scanCallback = new ScanCallback() {
                            @Override
                            public void onScanFailed(int errorCode) {
                                // A failed scan goes through stopScan, so the listener still gets
                                // onScanStopped.
                                stopScan();
                            }

                            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                            @Override
                            public void onScanResult(int callbackType, ScanResult result) {
                                BluetoothDevice device = result.getDevice();
                                int rssi = result.getRssi();
                                onDeviceScanned(device, rssi, result.getScanRecord().getBytes());
                            }

                            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                            @Override
                            public void onBatchScanResults(List<ScanResult> results) {
                                // The loop ends early once destroy has cleared the listener or
                                // handler, dropping the rest of the batch.
                                for (int i = 0; listener != null && handler != null && i < results.size(); i++) {
                                    ScanResult result = results.get(i);
                                    BluetoothDevice device = result.getDevice();
                                    int rssi = result.getRssi();
                                    onDeviceScanned(device, rssi, result.getScanRecord().getBytes());
                                }
                            }
                        };
                    }

                    // A null list means no filtering; otherwise there is one filter per service
                    // UUID, and a device matching any of them is reported.
                    List<ScanFilter> filters = null;
                    if (uuids != null) {
                        filters = new ArrayList<>();
                        for (UUID uuid : uuids) {
                            filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuid)).build());
                        }
                    }
                    scanner.startScan(filters, new ScanSettings.Builder()
                            .setScanMode(ScanSettings.SCAN_MODE_BALANCED).build(), scanCallback);
                }
                succeed = scanner != null;
            } else {
                if (legacyCallback == null) {
                    legacyCallback = new BluetoothAdapter.LeScanCallback() {
                        @Override
                        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                            onDeviceScanned(device, rssi, scanRecord);
                        }
                    };
                }
                // Below API 21 the UUID array, null when there is no filter, goes straight to
                // startLeScan.
                succeed = adapter.startLeScan(uuids, legacyCallback);
            }
        }
        return succeed;
    }

    protected void onDeviceScanned(BluetoothDevice device, int rssi,
                                            byte[] scanRecord) {
        String address = device.getAddress();
        String name = device.getName();
        // Devices with no address or no advertised name are never reported.
        if (TextUtils.isEmpty(address) || TextUtils.isEmpty(name)) {
            return;
        }

        if (!shouldReport(address)) {
            return;
        }

        deliverResult(new DeviceResult<BluetoothDevice>(device, rssi, scanRecord));
    }

    @Override
    public void destroy() {
        // stopScan must run first, because it needs both callbacks to unregister the scan and the
        // handler to post the stop message; the fields are cleared only afterwards.
        stopScan();
        scanCallback = null;
        legacyCallback = null;
        super.destroy();
    }
}
