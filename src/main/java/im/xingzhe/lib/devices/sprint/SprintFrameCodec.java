/*
 * Converts between raw byte arrays laid out as command, data, checksum and SprintFrame or
 * SprintResponse objects, builds outgoing packets with an XOR checksum, and formats frames as
 * text. Parsing takes the first and last bytes as command and checksum and keeps the middle only
 * when ByteUtils.hasNonZero accepts it; the stored checksum is not recomputed. encodeFrame always
 * yields a fixed 20-byte array, while buildPacket sizes its packet to the data.
 */
package im.xingzhe.lib.devices.sprint;

import im.xingzhe.lib.devices.utils.ByteUtils;

/**
 * Sprint 帧的解析与构建.
 * <p>
 * 帧格式：[1byte(command)] [data] [1byte(checksum)]
 */
public class SprintFrameCodec {

    /**
     * Command byte values offered to callers; none are referenced by the codec methods themselves.
     */
    public static final byte CMD_SET_MODE = 5;
    public static final byte CMD_SET_SPEED = 7;
    public static final byte CMD_GET_STATUS = 13;
    public static final byte CMD_GET_VERSION = 15;
    public static final byte CMD_RESET = 31;
    public static final byte CMD_ERROR = -33;
    public static final byte CMD_CONFIG = 9;
    public static final byte CMD_HEADER = 84;
    public static final byte CMD_NONE = -1;
    public static final byte CMD_PING = 4;
    public static final byte CMD_DATA = 20;
    public static final byte CMD_ACK = 6;
    public static final byte CMD_STATE = 8;
    public static final byte CMD_INFO = 14;
    public static final byte CMD_STOP = 17;
    public static final byte CMD_START = 18;
    public static final byte CMD_SYNC = 10;
    public static final byte CMD_END = -84;
    /**
     * HEADER_SIZE + PAYLOAD_SIZE + 1 fixes the output of encodeFrame at 20 bytes; PAYLOAD_SIZE
     * also bounds the range buildPacket checksums.
     */
    private static final int HEADER_SIZE = 1;
    private static final int PAYLOAD_SIZE = 18;
    private static final int DEFAULT_LENGTH = 1;
    private static final int DEFAULT_FLAG = 1;

    public static SprintFrame parseFrame(byte[] command) {
        SprintFrame frame = new SprintFrame();
        // Null or empty input gives a frame with command and checksum 0 and null data; a single
        // byte serves as both command and checksum.
        if (command == null || command.length < 2) {
            if (command != null && command.length == 1) {
                frame.command = command[0];
                frame.checksum = command[0];
            }
            frame.data = null;
            return frame;
        }
        frame.command = command[0];
        frame.checksum = command[command.length - 1];
        // Data is the bytes between first and last: {0x0F,0x41,0x42,0x4E} gives command 0x0F,
        // checksum 0x4E and size 2 covering 0x41 0x42.
        int size = command.length - 2;
        // check empty data.
        boolean null_data = ByteUtils.hasNonZero(command, 1, size);
        // null_data is true when the data is to be copied; otherwise data is left null.
        if (null_data) {
            frame.data = new byte[size];
            System.arraycopy(command, 1, frame.data, 0, size);
        } else {
            frame.data = null;
        }
        return frame;
    }

    public static SprintResponse parseExtendedFrame(byte[] command) {
        SprintResponse response = new SprintResponse();
        if (command == null || command.length < 2) {
            if (command != null && command.length == 1) {
                response.command = command[0];
                response.checksum = command[0];
            }
            response.data = null;
            return response;
        }
        response.command = command[0];
        response.checksum = command[command.length - 1];
        int size = command.length - 2;
        // check empty data.
        boolean null_data = ByteUtils.hasNonZero(command, 1, size);
        if (null_data) {
            response.data = new byte[size];
            System.arraycopy(command, 1, response.data, 0, size);
        } else {
            response.data = null;
        }
        return response;
    }

    /**
     * Build a frame; null data becomes a single zero byte.
     *
     * @param cmd command
     * @param d   data
     * @return the frame.
     */
    public static SprintFrame buildFrame(int cmd, byte[] d) {
        if (d == null) {
            d = new byte[]{0x00};
        }

        SprintFrame frame = new SprintFrame();
        frame.command = (byte) cmd;
        frame.data = d;
        // Command XOR the XOR of all data bytes: cmd 7 with data {0x01,0x02} gives 0x07 ^ 0x03 =
        // 0x04; null data gives a checksum equal to the command.
        frame.checksum = (byte) (frame.command ^ checksum(d, 0, d.length));
        return frame;
    }

    public static byte[] buildPacket(byte command, byte[] data) {
        // Data that hasNonZero rejects is replaced by one zero byte, giving a 3-byte packet.
        int data_size = ByteUtils.hasNonZero(data) ? data.length : DEFAULT_LENGTH;
        byte[] frame = new byte[HEADER_SIZE + data_size + 1];
        frame[0] = command;
        if (ByteUtils.hasNonZero(data)) {
            System.arraycopy(data, 0, frame, 1, data_size);
        } else {
            frame[1] = 0x00;
        }
        // XOR over at most the first 18 bytes, stopping at the array end, so data past index 17 of
        // a longer packet is left out; the last slot is still 0 and adds nothing. Command 0x05
        // with data {0x01,0x02} gives 0x05 ^ 0x01 ^ 0x02 = 0x06.
        frame[frame.length - 1] = checksum(frame, 0, PAYLOAD_SIZE);
        return frame;
    }

    public static byte[] encodeFrame(SprintFrame frame) {
        int N = HEADER_SIZE + PAYLOAD_SIZE + 1;
        byte[] data = new byte[N];
        data[0] = frame.command;
        // Data over 18 bytes makes arraycopy throw; shorter or rejected data leaves the remaining
        // slots 0.
        if (ByteUtils.hasNonZero(frame.data)) {
            System.arraycopy(frame.data, 0, data, 1, frame.data.length);
        }
        // The stored checksum is copied as is, so it must already match the command and data.
        data[data.length - 1] = frame.checksum;
        return data;
    }

    /**
     * XOR of the bytes in the given range, stopping at the end of the array.
     */
    public static byte checksum(byte[] source, int offset, int length) {
        // Null, empty or negative arguments give 0; {0x01,0x03,0x04} with offset 1 and length 5
        // gives 0x03 ^ 0x04 = 0x07.
        if (source == null || source.length == 0 || offset < 0 || length < 0) {
            return 0x00;
        }
        byte checker = 0;
        for (int i = 0; i < length; ++i) {
            int index = offset + i;
            if (index >= source.length) {
                break;
            }
            checker ^= source[index];
        }
        return checker;
    }

    public static String frameDataText(SprintFrame frame) {
        if (frame == null) {
            return "";
        }
        byte[] data = frame.getData();
        // Decodes with the platform default charset and trims, so spaces, zero bytes and other
        // control characters at either end are dropped; no data gives an empty string.
        String text = data != null ? new String(data) : "";
        return text.trim();
    }

    public static String dataAsText(byte[] data) {
        if (data == null) {
            return "";
        }
        return frameDataText(parseFrame(data));
    }

    public static String describeFrame(SprintFrame frame) {
        return "cmd: " + ByteUtils.toHexByte(frame.command) + "\n" +
                "Data: " + ByteUtils.toHexString(frame.data) + "\n" +
                "Checksum: " + ByteUtils.toHexByte(frame.checksum) + "\n";
    }

    public static String describeRaw(byte[] raw) {
        if (raw == null || raw.length < 2) {
            return describeFrame(parseFrame(raw));
        }
        int size = raw.length - 2;
        // Arrays of two or more bytes are formatted straight from the raw bytes, so the data shows
        // even when parseFrame would leave it null.
        return "cmd: " + ByteUtils.toHexByte(raw[0]) + "\n" +
                "Data: " + ByteUtils.toHexString(raw, 1, size) + "\n" +
                "Checksum: " + ByteUtils.toHexByte(raw[raw.length - 1]) + "\n";
    }

}
