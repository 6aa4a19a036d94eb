/*
 * Maps the three notification event kinds (added, modified and removed) to their one-byte wire
 * codes, which getEventCode reads back.
 */
package im.xingzhe.lib.devices.bryton.ncs.constant;

public enum EventID {
    //    0	Notification Added
    NOTIFICATION_ADDED ((byte)0x00),
    //    1	Notification Modified
    NOTIFICATION_MODIFIED ((byte)0x01),
    //    2	Notification Removed
    NOTIFICATION_REMOVED ((byte)0x02);

    private final byte eventCode;

    private EventID(byte eventCode) {
        this.eventCode = eventCode;
    }

    public byte getEventCode() {
        return eventCode;
    }
}
