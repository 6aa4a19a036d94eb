/*
 * Contract for messages that convert to and from raw bytes, plus shared single-byte constants for
 * mode, step, phase, item and flag fields. Interface fields are implicitly public, static and
 * final, so the ones written without modifiers are equally visible. Several values coincide:
 * FLAG_UNSET and FLAG_NEGATIVE are both 0xFF, which reads as -1 in a signed byte, and FLAG_CLEAR,
 * FLAG_ZERO and MODE_NONE are all 0.
 */
package im.xingzhe.lib.devices.bryton.bbcp;

public interface Packet {

    public static final byte MODE_READ = 0x01;

    public static final byte MODE_WRITE = 0x02;

    public static final byte MODE_NONE = 0x00;

    static final byte STEP_1 = 0x01;

    static final byte STEP_2 = 0x02;

    static final byte STEP_3 = 0x03;

    static final byte STEP_4 = 0x04;

    static final byte STEP_5 = 0x05;

    static final byte STEP_6 = 0x06;

    static final byte PHASE_0 = 0x00;

    static final byte PHASE_1 = 0x01;

    static final byte PHASE_2 = 0x02;

    static final byte PHASE_3 = 0x03;

    static final byte PHASE_4 = 0x04;

    static final byte PHASE_5 = 0x05;

    static final byte PHASE_6 = 0x06;

    /**
     * ITEM_1 to ITEM_14 map directly to 0x01 through 0x0E.
     */
    static final byte ITEM_1 = 0x01;
    static final byte ITEM_2 = 0x02;
    static final byte ITEM_3 = 0x03;
    static final byte ITEM_4 = 0x04;
    static final byte ITEM_5 = 0x05;
    static final byte ITEM_6 = 0x06;
    static final byte ITEM_7 = 0x07;
    static final byte ITEM_8 = 0x08;
    static final byte ITEM_9 = 0x09;
    static final byte ITEM_10 = 0x0A;
    static final byte ITEM_11 = 0x0B;
    static final byte ITEM_12 = 0x0C;
    static final byte ITEM_13 = 0x0D;
    static final byte ITEM_14 = 0x0E;

    static final byte FLAG_CLEAR = 0x00;

    static final byte FLAG_UNSET = (byte) 0xFF;

    static final byte FLAG_SET = 0x01;

    static final byte FLAG_TWO = 0x02;

    static final byte FLAG_NEGATIVE = (byte) 0xFF;

    static final byte FLAG_ZERO = 0x00;

    void fromBytes(byte[] data) throws BbcpValidationException;

    byte[] toBytes() throws BbcpValidationException;

}
