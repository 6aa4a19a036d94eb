package im.xingzhe.lib.devices.bryton.ncs.constant;

/**
 * Notification category codes. Each constant carries the one-byte value sent for it, 0x00 to 0x0C,
 * as listed beside it.
 */
public enum CategoryID {
//    0	Other
    OTHER ((byte)0x00),
//    1	Incoming Call
    INCOMING_CALL ((byte)0x01),
//    2	Missed Call
    MISSED_CALL ((byte)0x02),
//    3	Voice Mail
    VOICE_MAIL ((byte)0x03),
//    4	Social
    SOCIAL ((byte)0x04),
//    5	Schedule
    SCHEDULE ((byte)0x05),
//    6	Email
    EMAIL ((byte)0x06),
//    7	News
    NEWS ((byte)0x07),
//    8	Health and Fitness
    HEALTH_FITNESS ((byte)0x08),
//    9	Business and Finance
    BUSINSESS_FINANCE ((byte)0x09),
//    A	Location
    LOCATION ((byte)0x0A),
//    B	Entertainment
    ENTERTAINMENT ((byte)0x0B),
//    C	Weather
    WEATHER ((byte)0x0C);


    private final byte categoryCode;

    private CategoryID(byte categoryCode) {
        this.categoryCode = categoryCode;
    }

    public byte getCategoryCode() {
        return categoryCode;
    }
}
