package im.xingzhe.lib.devices.core.scan;

/**
 * A scanned device with its signal strength and advertisement record.
 */
public class ScanResult<DEVICE> extends DeviceResult<DEVICE> {

    public ScanResult(DEVICE device, int rssi, byte[] scanRecord) {
        super(device, rssi, scanRecord);
    }
}
