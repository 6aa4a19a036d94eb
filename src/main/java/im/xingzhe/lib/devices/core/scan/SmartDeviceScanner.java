/*
 * Scans for BLE devices and turns each reported BluetoothDevice into a SmartDevice for the
 * caller's listener. The scanner side only picks service filters from a device type.
 * SmartDeviceCallback sits between the base scanner and the caller: it filters by name, reuses any
 * SmartDevice the repository already holds for that address, and fills it from the sighting. The
 * listener and repository are held weakly, so the caller must keep them alive or events are
 * silently dropped.
 */
package im.xingzhe.lib.devices.core.scan;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import im.xingzhe.lib.devices.api.DeviceRepository;
import im.xingzhe.lib.devices.api.SmartDevice;

import java.lang.ref.WeakReference;
import java.util.UUID;

/**
 * Scaner to scan all {@link im.xingzhe.lib.devices.api.SmartDevice}
 */
public class SmartDeviceScanner extends BleScanner {

    /**
     * Read by getServiceUuids when a scan starts, not during construction, so setting it after the
     * super call is enough; -1 means no service filter.
     */
    private int deviceType;

    public SmartDeviceScanner(Context context, ConnectorCallback<SmartDevice> listener,
                              DeviceRepository deviceRepository,
                              int deviceType) {
        super(context, new SmartDeviceCallback(listener, deviceRepository));
        this.deviceType = deviceType;
    }

    public SmartDeviceScanner(Context context, ConnectorCallback<SmartDevice> listener,
                              DeviceRepository deviceRepository,
                              int deviceType,
                              String... nameFilters) {
        super(context, new SmartDeviceCallback(listener, deviceRepository, nameFilters));
        this.deviceType = deviceType;
    }

    public SmartDeviceScanner(Context context,
                              ConnectorCallback<SmartDevice> listener,
                              DeviceRepository deviceRepository) {
        this(context, listener, deviceRepository, -1);
    }

    @Override
    protected UUID[] getServiceUuids() {
        UUID[] uuids = null;
        // Type 2 filters on the Cycling Speed and Cadence service and types 3 and 16 on Heart
        // Rate. Any other type, including -1, returns null, so every BLE device is scanned.
        switch (deviceType) {
            case 2:
                // Cycling Speed and Cadence service
                uuids = new UUID[] {UUID.fromString("00001816-0000-1000-8000-00805f9b34fb")};
                break;
            case 3:
                // Heart Rate service
                uuids = new UUID[] {UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb")};
                break;
            case 16:
                uuids = new UUID[] {UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb")};
                break;
        }
        return uuids;
    }

    private static class SmartDeviceCallback implements ConnectorCallback<DeviceResult<BluetoothDevice>> {

        private WeakReference<ConnectorCallback<SmartDevice>> callbackRef;
        private WeakReference<DeviceRepository> factoryRef;
        /**
         * Empty by default, which lets every name through.
         */
        private String[] nameFilters = new String[0];

        public SmartDeviceCallback(ConnectorCallback<SmartDevice> callback,
                                   DeviceRepository factory) {
            this.callbackRef = new WeakReference<ConnectorCallback<SmartDevice>>(callback);
            this.factoryRef = new WeakReference<>(factory);
        }

        public SmartDeviceCallback(ConnectorCallback<SmartDevice> callback,
                                   DeviceRepository factory,
                                   String[] nameFilters) {
            this.callbackRef = new WeakReference<ConnectorCallback<SmartDevice>>(callback);
            this.factoryRef = new WeakReference<>(factory);
            this.nameFilters = nameFilters;
        }

        @Override
        public void onScanStarted() {
            ConnectorCallback<SmartDevice> listener = callbackRef.get();
            if (listener != null) {
                listener.onScanStarted();
            }
        }

        @Override
        public void onScanStopped() {
            ConnectorCallback<SmartDevice> listener = callbackRef.get();
            if (listener != null) {
                listener.onScanStopped();
            }
        }

        @Override
        public void onDeviceFound(DeviceResult<BluetoothDevice> result) {
            DeviceRepository factory = factoryRef.get();
            ConnectorCallback<SmartDevice> listener = callbackRef.get();
            // If either weak reference has been cleared, the sighting is dropped.
            if (factory == null || listener == null) {
                return;
            }

            BluetoothDevice device = result.getDevice();
            String address = device.getAddress();
            String name = device.getName();

            if (!matchesFilter(name)) {
                return;
            }

            // A device the repository already knows keeps its identity, but its fields are
            // overwritten below with the latest sighting.
            SmartDevice smartDevice = factory.getDeviceByAddress(address);
            if (smartDevice == null) {
                smartDevice = factory.create();
            }
            smartDevice.setName(name);
            smartDevice.setAddress(address);
            smartDevice.setRssi(result.getRssi());
            smartDevice.setScanRecord(result.getScanRecord());
            smartDevice.setProtocol(1);

            listener.onDeviceFound(smartDevice);
        }

        /**
         * True when no filters are set or when the lower-cased name contains any filter. Filters
         * are not lower-cased, so a filter with capitals never matches. For example, the filter
         * "hr" matches the name "Polar HR" through "polar hr", while a null name fails every
         * filter.
         */
        private boolean matchesFilter(String name) {
            if (nameFilters.length == 0) {
                return true;
            }
            for (String filter : nameFilters) {
                if (name != null && name.toLowerCase().contains(filter)) {
                    return true;
                }
            }
            return false;
        }
    }
}
