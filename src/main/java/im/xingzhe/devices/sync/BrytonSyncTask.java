/*
 * Syncs records from a Bryton device through the FIT pipeline of BaseSyncTask. startSync asks the
 * device for its log list, and onPackets turns that list into FitDeviceFile entries and publishes
 * them. startFileSync reads one file, and onData forwards its chunks to sendData. Both FIT flags
 * are switched on, and a WorkoutRecorder with sport type 2 receives the decoded data.
 */
package im.xingzhe.devices.sync;

import im.xingzhe.devices.config.DeviceConfig;
import im.xingzhe.lib.devices.bryton.BrytonDevice;
import im.xingzhe.lib.devices.bryton.bbcp.BBDevice;
import im.xingzhe.lib.devices.bryton.bbcp.TransferState;
import im.xingzhe.lib.devices.core.d.DeviceServiceLocator;
import im.xingzhe.lib.devices.core.sync.DeviceFile;
import im.xingzhe.lib.devices.core.sync.FitDeviceFile;
import im.xingzhe.util.TimeFormatter;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class BrytonSyncTask extends BaseSyncTask implements BrytonDevice.DataListener {

    private BrytonDevice brytonDevice;

    public BrytonSyncTask() {
        // The FitManager address comes from DeviceServiceLocator for type 12 and may be null.
        super(new WorkoutRecorder(2), DeviceServiceLocator.getAddressOrNull(12, null));
        // The controller may be null, in which case no data listener is registered and startSync
        // does nothing.
        brytonDevice = (BrytonDevice) DeviceConfig.getDeviceManager().getDeviceController(1, 12);
        if (brytonDevice != null) {
            brytonDevice.setDataListener(this);
        }
    }

    @Override
    boolean startFileSync(DeviceFile deviceFile) {
        // Returns false when BrytonDevice.isSupported is false, without asking the device for
        // anything.
        if (BrytonDevice.isSupported()) {
            brytonDevice.readFile((int) deviceFile.getId(), (byte) 0x01);
            return true;
        } else {
            return false;
        }
    }

    @Override
    void startSync() {
        // The connected device is asked for its record list, which comes back through onPackets.
        if (brytonDevice != null) {
            brytonDevice.readLogFileList();
        }
    }

    @Override
    public void release() {
        super.release();
        if (brytonDevice != null) {
            brytonDevice.setDataListener(null);
            brytonDevice.stop();
        }
    }

    public boolean isAvailable() {
        return BBDevice.isConnected();
    }

    @Override
    public void onStatus(int status) {
        DeviceFile file = getCurrentFile();
        if (file != null) {
            updateProgress(file.getId(), status);
        }
    }

    @Override
    public void onData(int type, int reportId, byte[] bytes, AbstractMap<String, String> objectMap) {
        DeviceFile pkt = getCurrentFile();
        if (pkt == null) {
            return;
        }
        // Only type 14 is handled: reportId 0 sends the chunk as the completed one, 1 sends it as
        // a further chunk, and any other reportId marks the file 4.
        if (type == 14) {
            if (reportId == 0 || reportId == 1) {
                sendData(bytes, reportId == 0);
                return;
            }
            updateStatus(pkt.getId(), 4);
        }
    }

    @Override
    public void onPackets(int error, final TransferState[] packets) {
        if (error == 0) {
            List<DeviceFile> deviceFiles = new ArrayList<>();
            if (packets != null) {
                for (TransferState p : packets) {
                    FitDeviceFile deviceFile = new FitDeviceFile();
                    deviceFile.modifiedTime = p.bytesSent;
                    deviceFile.id = p.packetIndex;
                    // packetIndex is used as seconds: times 1000 minus the raw time-zone offset,
                    // so 1000 gives 1,000,000 ms less the offset; the formatted date becomes the
                    // name.
                    deviceFile.createTime = p.packetIndex * 1000L - TimeZone.getDefault().getRawOffset();
                    deviceFile.length = p.totalBytes;
                    deviceFile.name = TimeFormatter.DATE_TIME_FORMAT.format(Long.valueOf(deviceFile.createTime));
                    deviceFile.size = packets.length;
                    deviceFile.crc = p.packetIndex * 1000;
                    // Every entry gets the packet count as size, and entries with a length of 10
                    // or less are left out.
                    if (deviceFile.length > 10) {
                        deviceFiles.add(deviceFile);
                    }
                }
            }
            publishFileList(deviceFiles);
        } else {
            // A non-zero error publishes null.
            publishFileList(null);
        }
    }

    @Override
    protected boolean isFitEnabled() {
        return true;
    }

    @Override
    protected boolean isDataEnabled() {
        return true;
    }
}
