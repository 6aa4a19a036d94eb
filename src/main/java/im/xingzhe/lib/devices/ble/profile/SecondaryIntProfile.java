package im.xingzhe.lib.devices.ble.profile;

import java.util.UUID;

/**
 * The flagged integer the heart-rate alert listens to: Heart Rate Measurement (0x2A37).
 */
public interface SecondaryIntProfile {

    UUID VALUE_UUID = PrimaryIntProfile.VALUE_UUID;
}
