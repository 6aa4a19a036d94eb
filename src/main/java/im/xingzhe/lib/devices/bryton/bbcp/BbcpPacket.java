/*
 * Encodes and decodes the transport packets, each starting with a big-endian 16-bit sequence.
 * Sequence 0 marks an extended header of at least 7 bytes; otherwise parse builds a kind-1
 * checksummed packet when isAcked is set, or a kind-2 data packet. Kind 1 places a zero byte
 * between the sequence and its payload. Static helpers supply big-endian integer codecs, a
 * byte-sum checksum and a zero-terminated key/value map format.
 */
package im.xingzhe.lib.devices.bryton.bbcp;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.TreeMap;

public class BbcpPacket implements Packet {

    public static final int HEADER_LENGTH = 2;
    public static final int MIN_EXTENDED_LENGTH = 7;
    /**
     * Data bytes per fragment; FragmentedPacketSource splits payloads at this size.
     */
    public static final int FRAGMENT_SIZE = 18;

    protected byte kind;
    protected short sequence;
    protected byte[] payload;

    public static BbcpPacket parse(byte[] buffer, boolean isAcked)
            throws BbcpValidationException {
        if (buffer.length < HEADER_LENGTH) {
            throw new BbcpValidationException("invalid length");
        }

        BbcpPacket packet;
        // The sequence alone decides extended versus normal, so normal packets must never use
        // sequence 0.
        if (readShort(buffer, 0) == (short) 0) {
            if (buffer.length < MIN_EXTENDED_LENGTH) {
                throw new BbcpValidationException("invalid length");
            }

            packet = new BbcpExtendedPacket(buffer);
        } else if (isAcked) {
            packet = new BbcpPacket((byte) 1);
            packet.fromBytes(buffer);
        } else {
            packet = new BbcpPacket((byte) 2);
            packet.fromBytes(buffer);
        }

        return packet;
    }

    public static BbcpPacket createExtended(short packetCount,
                                            byte remainderLength, byte id, byte type) {
        return new BbcpExtendedPacket(packetCount, remainderLength, id, type);
    }

    public static BbcpPacket createChecksummed(short sequence, byte[] data) {
        byte[] checksum = computeChecksum(data);
        // The packet carries only the four checksum bytes, not the data they were computed from.
        return new BbcpPacket((byte) 1, sequence, checksum);
    }

    public static BbcpPacket createDataPacket(short sequence, byte[] data) {
        return new BbcpPacket((byte) 2, sequence, data);
    }

    public BbcpPacket(byte kind, short sequence, byte[] payload) {
        this.kind = kind;
        this.sequence = sequence;
        this.payload = payload;
    }

    protected BbcpPacket(byte kind) {
        this.kind = kind;
    }

    public static byte[] computeChecksum(byte[] buffer) {
        long sum = 0L;

        for (byte value : buffer) {
            // Bytes are added as unsigned values, e.g. 01 FF sums to 256 and is returned as 00 00
            // 01 00.
            long word = value & 0x00FF;
            sum += word;
        }

        long checksum = sum & 0xFFFFFFFF;
        return intToBytes((int) checksum);
    }

    public static byte[] intToBytes(int value) {
        byte[] bytes = new byte[4];

        // Big-endian: 0x12345678 becomes 12 34 56 78, and readInt32 reverses it.
        bytes[3] = (byte) (value & 0xFF);
        value >>= 8;
        bytes[2] = (byte) (value & 0xFF);
        value >>= 8;
        bytes[1] = (byte) (value & 0xFF);
        value >>= 8;
        bytes[0] = (byte) (value & 0xFF);

        return bytes;
    }

    public static int readInt32(byte[] buffer, int offset) {
        int value = 0;

        value |= (buffer[offset] & 0xFF) << 24;
        value |= (buffer[offset + 1] & 0xFF) << 16;
        value |= (buffer[offset + 2] & 0xFF) << 8;
        value |= (buffer[offset + 3] & 0xFF);

        return value;
    }

    public static short readShort(byte[] buffer, int offset) {
        int value = 0;

        value |= (buffer[offset] & 0xFF) << 8;
        value |= (buffer[offset + 1] & 0xFF);

        return (short) value;
    }

    public static void writeShort(short value, byte[] buffer, int offset) {
        // High byte first, matching readShort, e.g. 0x0102 is written as 01 02.
        buffer[offset + 1] = (byte) (value & 0xFF);
        buffer[offset] = (byte) (value >> 8);
    }

    public static byte[] encodeMap(TreeMap<String, String> entries)
            throws BbcpValidationException {
        ByteBuffer buffer = ByteBuffer.allocate(512);

        // Each entry is written as key then value in US-ASCII followed by a zero byte, in sorted
        // key order; e.g. key "1" with value "ab" gives 31 61 62 00.
        for (Map.Entry<String, String> item : entries.entrySet()) {
            if (buffer.position() >= 512) {
                throw new BbcpValidationException(
                        "ascii payload is more than 512 bytes");
            }

            String entry = item.getKey() + item.getValue();
            try {
                buffer.put(entry.getBytes("US-ASCII"));
            } catch (UnsupportedEncodingException e) {
                throw new BbcpValidationException(e.getMessage());
            }

            buffer.put((byte) 0);
        }

        int position = buffer.position();
        // flip sets the limit to the bytes written, so the result holds only the encoded entries.
        buffer.flip();

        byte[] result = new byte[buffer.limit()];
        position = result.length;
        buffer.get(result);

        return result;
    }

    public static TreeMap<String, String> decodeMap(byte[] payload) {
        TreeMap<String, String> entries = new TreeMap<String, String>();
        int position = 0;

        // Each zero byte ends an entry whose first two characters form the key and the rest the
        // value, e.g. "ab12" then 0 gives ab → 12; a segment shorter than 3 bytes stops decoding,
        // and bytes after the last zero are ignored.
        for (int i = 0; i < payload.length; ++i) {
            if (payload[i] == 0) {
                int length = i - position;
                if (length < 3)
                    break;

                byte[] mapEntry = new byte[length];
                System.arraycopy(payload, position, mapEntry, 0, length);
                position = i + 1;

                String keyValue = new String(mapEntry);
                entries.put(keyValue.substring(0, 2),
                        keyValue.substring(2));
            }
        }

        return entries;
    }

    @Override
    public byte[] toBytes() throws BbcpValidationException {
        int offset = 2;

        // Kind 1 reserves one extra byte after the sequence, written as zero.
        byte[] buffer = new byte[this.kind == 1 ?
                this.payload.length + 1 + offset : this.payload.length + offset];
        writeShort(sequence, buffer, 0);

        if (this.kind == 1) {
            buffer[offset++] = (byte) 0;
        }

        System.arraycopy(this.payload, 0, buffer, offset, this.payload.length);

        return buffer;
    }

    @Override
    public void fromBytes(byte[] buffer) throws BbcpValidationException {
        // At least one byte beyond the sequence is required.
        if (buffer.length <= HEADER_LENGTH) {
            throw new BbcpValidationException("invalid length");
        }

        this.sequence = readShort(buffer, 0);
        // The payload is copied from the end of the buffer, so for kind 1 the byte after the
        // sequence is skipped.
        this.payload = new byte[kind == 1 ? (buffer.length - 3)
                : (buffer.length - HEADER_LENGTH)];
        System.arraycopy(buffer, buffer.length - this.payload.length,
                this.payload, 0, this.payload.length);
    }

    public byte getKind() {
        return kind;
    }

    public short getSequence() {
        return sequence;
    }

    public byte[] getPayload() {
        return payload;
    }
}
