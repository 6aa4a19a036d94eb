/*
 * Models one BBCP command frame whose second byte packs a 3-bit type into bits 5-7 and a 3-bit
 * subtype into bits 2-4. Static factories build the common request, timestamp, reset, value and
 * string commands; toBytes serializes a command and fromBytes fills the same fields from received
 * bytes. Frames of type 1 or 2 carry a result code in their first payload byte.
 */
package im.xingzhe.lib.devices.bryton.bbcp;

import java.io.UnsupportedEncodingException;
import java.util.Date;

/*
 [1 byte id] [1 byte type/subtype] [* payload]
 */
public class BbcpCommand implements Packet {

    private byte id;
    private byte type;
    private byte subtype;
    private byte[] payload;

    public static BbcpCommand ofRequest(byte subtype) {
        // Constructor order is (type, id, subtype), so this builds type 0 with id 3.
        return new BbcpCommand((byte) 0, (byte) 3, subtype);
    }

    public static BbcpCommand withTimestamp(byte subtype, Date date)
            throws BbcpValidationException {

        // Milliseconds are truncated to whole epoch seconds and narrowed to int, then sent as four
        // big-endian bytes.
        int seconds = (int) (date.getTime() / 1000);
        byte[] payload = BbcpPacket.intToBytes(seconds);

        return new BbcpCommand((byte) 0, (byte) 4, subtype, payload);
    }

    public static BbcpCommand ofReset(byte subtype) {
        return new BbcpCommand((byte) 0, (byte) 5, subtype);
    }

    public static BbcpCommand withByteValue(byte id, byte subtype, byte value) {
        byte[] payload = new byte[1];
        payload[0] = value;

        // Unlike the other factories, the caller supplies the id and the type is 2; the payload is
        // just the value byte.
        return new BbcpCommand((byte) 2, id, subtype, payload);
    }

    public static BbcpCommand withShortValue(byte id, byte subtype, short value) {
        byte[] payload = new byte[3];
        payload[0] = 5;
        // Payload is the leading 5 followed by the value big-endian, e.g. 0x0102 gives 05 01 02.
        BbcpPacket.writeShort(value, payload, 1);

        return new BbcpCommand((byte) 2, id, subtype, payload);
    }

    public static BbcpCommand withIntValue(byte subtype, int value, byte extra) {
        byte[] payload = new byte[5];
        byte[] bytes = BbcpPacket.intToBytes(value);
        // Four big-endian value bytes then the extra byte, e.g. value 1 with extra 7 gives 00 00
        // 00 01 07.
        System.arraycopy(bytes, 0, payload, 0, 4);
        payload[4] = extra;

        return new BbcpCommand((byte) 0, (byte) 12, subtype, payload);
    }

    public BbcpCommand() {
        type = -1;
        id = -1;
    }

    public BbcpCommand(byte type, byte id, byte subtype) {
        this.type = type;
        this.id = id;
        this.subtype = subtype;
        this.payload = null;
    }

    public BbcpCommand(byte type, byte id, byte subtype, byte[] payload) {
        this.type = type;
        this.id = id;
        this.subtype = subtype;
        this.payload = payload;
    }

    @Override
    public byte[] toBytes() throws BbcpValidationException {

        byte[] buffer = new byte[this.payload != null ? this.payload.length + 2
                : 2];
        buffer[0] = this.id;
        // Type and subtype must each fit in 3 bits to round-trip through fromBytes; e.g. type 2
        // and subtype 3 give 0x40 | 0x0C = 0x4C.
        buffer[1] = (byte) (this.type << 5 | this.subtype << 2);

        if (this.payload != null) {
            System.arraycopy(this.payload, 0, buffer, 2, this.payload.length);
        }

        return buffer;
    }

    @Override
    public void fromBytes(byte[] buffer) throws BbcpValidationException {
        // A frame needs at least one payload byte; a bare 2-byte header is rejected.
        if (buffer.length < 3) {
            throw new BbcpValidationException("invalid length of data");
        }

        this.id = buffer[0];
        this.type = (byte) ((buffer[1] & 0xE0) >> 5);
        this.subtype = (byte) ((buffer[1] & 0x1C) >> 2);

        if (buffer.length > 2) {
            this.payload = new byte[buffer.length - 2];
            System.arraycopy(buffer, 2, this.payload, 0, payload.length);
        }
    }

    public byte getId() {
        return id;
    }

    public byte getSubtype() {
        return subtype;
    }

    public byte getType() {
        return type;
    }

    public byte[] getPayload() {
        return payload;
    }

    public byte getResultCode() throws BbcpValidationException {
        // Valid only on type 1 or 2 frames with a payload; the first payload byte is the result
        // code.
        if (payload.length < 1 || (type != 1 && type != 2)) {
            throw new BbcpValidationException(
                    "method only for response and action");
        }

        return payload[0];
    }

    public static BbcpCommand withString(byte subtype, String value)
            throws BbcpValidationException {
        byte[] bytes;

        try {
            bytes = value.getBytes("US-ASCII");
        } catch (UnsupportedEncodingException e) {
            throw new BbcpValidationException(e.getMessage());
        }

        return new BbcpCommand((byte) 0, (byte) 8, subtype, bytes);
    }
}
