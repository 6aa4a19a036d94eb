package im.xingzhe.lib.devices.ble.profile;

import java.util.UUID;

/**
 * The flagged integer a heart-rate sensor notifies: Heart Rate Measurement (0x2A37).
 */
public interface PrimaryIntProfile {

    UUID VALUE_UUID = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");
}
