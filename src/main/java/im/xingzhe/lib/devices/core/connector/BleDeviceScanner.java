/*
 * Adapts SmartDeviceScanner to the DeviceConnector base. The inner scanner reports into the
 * results field, which drops repeated addresses and forwards new devices to the connector
 * callback. startScan records the duration before the base calls onStartScan. release destroys the
 * inner scanner, so later starts return false.
 */
package im.xingzhe.lib.devices.core.connector;

import android.content.Context;

import im.xingzhe.lib.devices.api.DeviceRepository;
import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.lib.devices.core.connector.callback.ConnectorCallback;
import im.xingzhe.lib.devices.core.scan.SmartDeviceScanner;

/**
 * BLE side of the connectors: scans with {@link SmartDeviceScanner} and reports SmartDevices.
 */
public class BleDeviceScanner extends DeviceConnector<SmartDevice> {

    private SmartDeviceScanner scanner;
    /** Held here: SmartDeviceScanner keeps its listener only weakly. */
    private final im.xingzhe.lib.devices.core.scan.DeviceConnector.ConnectorCallback<SmartDevice> results =
            new im.xingzhe.lib.devices.core.scan.DeviceConnector.ConnectorCallback<SmartDevice>() {
                @Override
                public void onScanStarted() {
                }

                @Override
                public void onDeviceFound(SmartDevice device) {
                    // Lets each address through once per scan; a null address or one already seen
                    // is dropped.
                    if (isAddressAccepted(device.getAddress())) {
                        notifyDeviceFound(device);
                    }
                }

                @Override
                public void onScanStopped() {
                    // Calls the base stopScan, not this class's override, so the inner scanner is
                    // not told to stop again. Whichever base stopScan runs first reports
                    // onScanStopped, and the other finds scanning already false.
                    BleDeviceScanner.super.stopScan();
                }
            };

    public BleDeviceScanner(Context context, ConnectorCallback<SmartDevice> callback, DeviceRepository repository) {
        this(context, callback, repository, -1);
    }

    public BleDeviceScanner(Context context, ConnectorCallback<SmartDevice> callback, DeviceRepository repository,
                            int deviceType, String... nameFilters) {
        super(context, callback);
        // Null or empty filters select the constructor that takes no names.
        scanner = nameFilters == null || nameFilters.length == 0
                ? new SmartDeviceScanner(context, results, repository, deviceType)
                : new SmartDeviceScanner(context, results, repository, deviceType, nameFilters);
    }

    private long duration = -1;

    @Override
    public boolean startScan(long duration) {
        // This must be set before super.startScan, because that call runs onStartScan, which reads
        // the field.
        this.duration = duration;
        return super.startScan(duration);
    }

    @Override
    protected boolean onStartScan() {
        return scanner != null && scanner.startScan(duration);
    }

    @Override
    public boolean stopScan() {
        if (scanner != null) {
            scanner.stopScan();
        }
        return super.stopScan();
    }

    @Override
    public void release() {
        if (scanner != null) {
            scanner.destroy();
            scanner = null;
        }
        super.release();
    }
}
