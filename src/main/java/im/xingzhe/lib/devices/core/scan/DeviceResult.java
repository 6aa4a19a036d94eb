/*
 * Holds one scan sighting: the device, its signal strength and the raw advertisement bytes; the
 * one-argument constructor leaves the RSSI at 0 and the record null.
 */
package im.xingzhe.lib.devices.core.scan;

public class DeviceResult<DEVICE> {

    private DEVICE device;
    private int rssi;
    private byte[] scanRecord;

    public DeviceResult(DEVICE device, int rssi, byte[] scanRecord) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    public DeviceResult(DEVICE device) {
        this(device, 0, null);
    }

    public DEVICE getDevice() {
        return device;
    }

    public int getRssi() {
        return rssi;
    }

    public byte[] getScanRecord() {
        return scanRecord;
    }
}
