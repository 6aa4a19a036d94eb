package im.xingzhe.lib.devices.bryton.ncs.constant;

/**
 * Flag values are distinct single bits (0x01, 0x02), so they can be combined in one byte.
 */
public enum EventFlags {
//    Indicates that the event is silent.
    SILENT ((byte)0x01),

//    Indicates that the event is important.
    IMPORTANT ((byte)0x02);

    private final byte flagBits;

    private EventFlags(byte flagBits) {
        this.flagBits = flagBits;
    }

    public byte getFlagBits() {
        return flagBits;
    }
}
