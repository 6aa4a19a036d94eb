/*
 * Collects nearby devices for a list during a Bluetooth scan. It keeps only devices whose
 * lowercased name is dfu_ followed by word characters, or that DeviceMatcher.isSprintPacket
 * accepts. A DeviceConnectorImpl runs the scan and reports back through the ConnectorCallback
 * methods. Those methods fill an insertion-ordered map keyed by address and drive the
 * LoadingView2, while the provider methods read the map by position or address. scanFor or start
 * must run before any device arrives, since scanFor creates the map; pause destroys the connector
 * and drops the map.
 */
package im.xingzhe.lib.devices.sprint.base2;

import android.content.Context;
import android.text.TextUtils;

import im.xingzhe.lib.devices.api.DeviceRepository;
import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.lib.devices.core.scan.DeviceConnector;
import im.xingzhe.lib.devices.core.scan.DeviceConnectorImpl;
import im.xingzhe.lib.devices.sprint.callbacks.DeviceProvider;
import im.xingzhe.lib.devices.sprint.view.LoadingView2;
import im.xingzhe.lib.devices.utils.DeviceMatcher;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class DeviceScanner implements DeviceConnector.ConnectorCallback<SmartDevice>, DeviceProvider {

    /**
     * 搜索蓝牙
     */
    DeviceConnector scanner;
    /**
     * 蓝牙搜索设备缓存[address,device]
     */
    private Map<String, SmartDevice> devicesByAddress;

    private LoadingView2 scanListener;

    public DeviceScanner(Context context, DeviceRepository repo, LoadingView2 listener) {
        this.scanListener = listener;
        scanner = new DeviceConnectorImpl(context, this, repo);
    }

    /**
     * This is a no-op while a scan is running, so an active scan never has its results cleared.
     * Otherwise it reuses the map or creates it, so positions start again from 0.
     */
    public void scanFor(long millis) {
        if (scanner.isScanning())
            return;
        if (devicesByAddress != null)
            devicesByAddress.clear();
        else devicesByAddress = new LinkedHashMap<>();
        scanner.startScan(millis);
    }

    /**
     * 搜索新设备
     */
    @Override
    public void start() {
        // The value -1 is passed through unchanged as the duration for startScan.
        scanFor(-1);
    }

    @Override
    public void stop() {
        if (scanner != null)
            scanner.stopScan();
    }

    @Override
    public SmartDevice getDeviceAt(int pos) {
        // Walks the keys in insertion order, so the cost grows with pos. It returns null when pos
        // is past the end, for example pos 3 with three devices.
        int i = 0;
        for (String key : devicesByAddress.keySet()) {
            if (i++ == pos) {
                return devicesByAddress.get(key);
            }
        }
        return null;
    }


    @Override
    public void resume() {
        // Does nothing before the first scan or after pause, when there is no map to clear.
        if (devicesByAddress != null) {
            devicesByAddress.clear();
            if (scanListener != null)
                scanListener.hideLoading();
        }
    }

    @Override
    public void pause() {
        // The scan is stopped before the connector is destroyed. From here on scanner stays null,
        // which is why stop and isConnected check it.
        stop();
        if (scanner != null) {
            scanner.destroy();
            scanner = null;
        }
        if (devicesByAddress != null) {
            devicesByAddress.clear();
            devicesByAddress = null;
        }
    }

    @Override
    public boolean isConnected() {
        return scanner != null && scanner.isScanning();
    }

    public String getRssiText(String address) {
        String text = null;
        // Returns null for an unknown address and for any device whose protocol is not 1.
        SmartDevice dev = devicesByAddress.get(address);
        if (dev == null)
            return text;
        if (dev.getProtocol() == 1)
            text = String.valueOf(dev.getRssi());
        return text;

    }

    @Override
    public int getState() {
        // Reports how many devices have been found so far, or 0 when there is no map.
        return devicesByAddress != null ? devicesByAddress.size() : 0;
    }

    @Override
    public void onDeviceFound(SmartDevice device) {
        String address = device.getAddress();
        String name = device.getName();
        // Lowercasing lets the dfu_ prefix match in any case. A null name becomes empty, so it can
        // pass only the packet check. matches() needs the whole name to fit the pattern.
        String deviceName = name != null ? name.toLowerCase() : "";
        // 更新DFU
        if (deviceName.matches("^dfu_[\\w]+")
                || DeviceMatcher.isSprintPacket(deviceName, device.getScanRecord())) {
            device.setType(9);
            // A new address is appended and shows loading. A known address replaces its entry and
            // is reported as progress instead.
            if (!devicesByAddress.containsKey(address)) {
                devicesByAddress.put(address, device);
                scanListener.showLoading();
            } else
                updateDuplicateDevice(device);
        }
    }

    private void updateDuplicateDevice(SmartDevice device) {
        String address = device.getAddress();
        if (TextUtils.isEmpty(address))
            return;
        devicesByAddress.put(address, device);
        // Gives the device's position counted from 2. Putting a known key into the map keeps its
        // slot, so if the address is the third key, the loop increments twice before breaking and
        // setProgress receives 4.
        int count = 2;
        Set<String> keys = devicesByAddress.keySet();
        for (String key : keys) {
            if (key.equals(address))
                break;
            count++;
        }
        scanListener.setProgress(count);
    }

    @Override
    public void onScanStopped() {
        // The end of a scan is always reported to the view as an error.
        if (scanListener != null)
            scanListener.showError();
    }

    @Override
    public void onScanStarted() {
        if (scanListener != null)
            scanListener.dismissLoading();
    }


}
