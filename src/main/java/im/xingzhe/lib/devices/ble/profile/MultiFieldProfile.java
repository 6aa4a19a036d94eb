package im.xingzhe.lib.devices.ble.profile;

import java.util.UUID;

/**
 * The multi-field record a speed/cadence sensor notifies: CSC Measurement (0x2A5B).
 */
public interface MultiFieldProfile {

    UUID DATA_UUID = UUID.fromString("00002a5b-0000-1000-8000-00805f9b34fb");
}
