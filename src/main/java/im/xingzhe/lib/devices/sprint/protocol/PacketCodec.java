/*
 * Encodes and decodes the sprint frame layout: a signal byte, a sequence number, its bitwise
 * complement, the payload, then a big-endian CRC-16 computed over the payload alone.
 * PacketAssembler parses received 133-byte frames and checks their CRC here, and TransferSource
 * builds outgoing frames with createPacket or encodePacket, which yield the same bytes that
 * toBytes gives for the created packet. The static sequence counter is shared by every caller of
 * nextSequence.
 */
package im.xingzhe.lib.devices.sprint.protocol;

import im.xingzhe.lib.devices.utils.ByteUtils;
import im.xingzhe.lib.devices.utils.Crc16Calculator;

/**
 * 冲刺数据包编码与解码
 */
public class PacketCodec {

    /**
     * 3 header bytes + 128 data bytes + 2 CRC bytes.
     */
    public static final int PACKET_SIZE = 133;

    public static final int DATA_SIZE = 128;

    public static byte sequence = 0;

    /**
     * 帧头1
     */
    public static final byte SIGNAL_TYPE_1 = 0x01;

    /**
     * 帧头2
     */
    public static final byte SIGNAL_TYPE_2 = 0x02;

    /**
     * 帧头3
     */
    public static final byte SIGNAL_TYPE_4 = 0x04;

    /**
     * 帧头4
     */
    public static final byte SIGNAL_TYPE_6 = 0x06;

    /**
     * 帧头5
     */
    public static final byte SIGNAL_TYPE_21 = 0x15;

    /**
     * 帧头6
     */
    public static final byte SIGNAL_TYPE_24 = 0x18;

    /**
     * 帧头7
     */
    public static final byte SIGNAL_TYPE_67 = (byte) 0x43;

    private static final int HEADER_LENGTH = 3;

    private static final int CRC_LENGTH = 2;


    public synchronized static byte nextSequence() {
        // Counts 1 to 254 then wraps to 0, so 255 is never produced; e.g. 254 gives (254 + 1) %
        // 255 = 0. The & 0xFF keeps a stored negative byte from making the sum negative.
        return sequence = (byte) (((sequence & 0xFF) + 1) % 255);
    }


    /**
     * 把字节解析为一个数据包
     */
    public static Packet parsePacket(byte[] bytes, int offset, int length) {
        Packet packet = new Packet();
        packet.signal = bytes[offset];
        packet.seqNo = bytes[offset+1];
        packet.rseqNo = bytes[offset+2];

        // For a 133-byte frame this is 133 - 3 - 2 = 128 data bytes, and the CRC is read from
        // offset + 131.
        int dataLength = length - HEADER_LENGTH - CRC_LENGTH;
        packet.data = new byte[dataLength];
        System.arraycopy(bytes, offset + 3, packet.data, 0, dataLength);
        int crc = offset + HEADER_LENGTH + dataLength;
        packet.crc = ByteUtils.readShortBE(bytes, crc);
        return packet;
    }

    public static Packet parsePacket(byte[] bytes) {
        return parsePacket(bytes, 0, bytes.length);
    }

    /**
     * 创建数据包。
     * 设置完数据后，会自动计算出{@link Packet#rseqNo} 和 {@link Packet#crc}
     */
    public static Packet createPacket(byte signal, byte sequence, byte[] data) {
        int len = data != null ? data.length : 0;

        Packet packet = new Packet();
        packet.signal = signal;
        // The array is stored, not copied, so later changes to data alter the payload but not the
        // CRC computed below.
        packet.data = data;
        packet.seqNo = sequence;
        // Example: sequence 0x01 gives rseqNo 0xFE.
        packet.rseqNo = (byte)(~sequence & 0xFF);
        packet.crc = Crc16Calculator.computeCrc(data, 0, len);

        return packet;
    }

    /**
     * 把数据编码为字节
     * @param sig 信号
     * @param seq 序列号
     * @param data 数据
     */
    public static byte[] encodePacket(byte sig, byte seq, byte[] data) {
        int len = data != null ? data.length : 0;
        byte[] packet = new byte[HEADER_LENGTH + len + CRC_LENGTH];

        packet[0] = sig;
        packet[1] = seq;
        packet[2] = (byte)(~seq & 0xFF);

        if (len > 0) {
            System.arraycopy(data, 0, packet, HEADER_LENGTH, len);
        }

        short crcReal = Crc16Calculator.computeCrc(data, 0, len);
        ByteUtils.writeShortBE(crcReal, packet, HEADER_LENGTH + len);
        return packet;
    }

    /**
     * 移除字节数据末尾的0x00
     */
    public static byte[] trimPacket(byte[] data, int index) {
        if (data == null) {
            return null;
        }
        // end stays at data.length unless some index from index on starts an all-zero tail, and
        // the first such index wins. Example: 128 bytes with index 44 and zeros from byte 44 give
        // a 44-byte copy; if byte 50 is nonzero and the rest zero, the copy is 51 bytes. An index
        // at or past the length returns data unchanged.
        int end = data.length;
        for (int i = index; i < data.length; i++) {
            if (ByteUtils.isAllZero(data, i, data.length - i)) {
                end = i;
                break;
            }
        }
        if (end == data.length) {
            return data;
        }
        byte[] body = new byte[end];
        System.arraycopy(data, 0, body, 0, end);
        return body;
    }


    /**
     * 把数据包转换为字节
     */
    public static byte[] toBytes(Packet packet) {
        int len = packet.data != null ? packet.data.length : 0;
        byte[] bytes = new byte[HEADER_LENGTH + len + CRC_LENGTH];

        int index = 0;
        bytes[index] = packet.signal;
        bytes[1] = packet.seqNo;
        bytes[2] = packet.rseqNo;

        if (len > 0) {
            System.arraycopy(packet.data, 0, bytes, HEADER_LENGTH, len);
        }

        ByteUtils.writeShortBE(packet.crc, bytes, HEADER_LENGTH + len);
        return bytes;
    }

    public static boolean isValidPacket(byte[] bytes) {
        // Accepts only a valid signal byte followed by zeros, so a frame with payload fails; a
        // one-byte array passes when its byte is a valid signal.
        if (!ByteUtils.isAllZero(bytes, 1, bytes.length - 1)) {
            return false;
        }
        if (!isValidSignal(bytes[0])) {
            return false;
        }
        return true;
    }

    public static boolean hasValidCrc(byte[] bytes) {
        // Expects a full raw frame, e.g. 133 bytes gives dataLen 128 and reads the stored CRC from
        // bytes 131 and 132.
        int dataLen = bytes.length - HEADER_LENGTH - CRC_LENGTH;

        short crc = Crc16Calculator.computeCrc(bytes, HEADER_LENGTH, dataLen);
        int index = HEADER_LENGTH + dataLen;
        short realCrc = ByteUtils.readShortBE(bytes, index);
        return crc == realCrc;
    }


    public static boolean isCrcValid(Packet packet) {
        short crc = Crc16Calculator.computeCrc(packet.data, 0, packet.data.length);
        return crc == packet.crc;
    }

    public static String describePacket(Packet packet) {
        StringBuilder sb = new StringBuilder();
        // Bytes print as signed decimals, so a signal of 0xC0 shows as -64.
        sb.append("Signal: ").append(packet.signal).append("\n");
        sb.append("SeqNo: ").append(packet.seqNo).append("\n");
        sb.append("RseqNo: ").append(packet.rseqNo).append("\n");
        sb.append("Data: ").append(ByteUtils.toHexString(packet.data)).append("\n");
        sb.append("CRC: ").append(packet.crc).append("\n");
        return sb.toString();
    }

    public static String describeRawPacket(byte[] bytes) {
        int dataLen = bytes.length - HEADER_LENGTH - CRC_LENGTH;
        StringBuilder sb = new StringBuilder();
        sb.append("Signal: ").append(bytes[0]).append("\n");
        sb.append("SeqNo: ").append(bytes[1]).append("\n");
        sb.append("RseqNo: ").append(bytes[2]).append("\n");
        sb.append("Data: ").append(ByteUtils.toHexString(bytes, 3, dataLen)).append("\n");
        int index = HEADER_LENGTH + dataLen ;
        sb.append("CRC: ").append(ByteUtils.readShortBE(bytes, index)).append("\n");
        return sb.toString();
    }

    public static boolean isValidSignal(byte signal) {
        // 0x02 and 0x18 are defined above but not accepted here.
        return signal == SIGNAL_TYPE_1
                || signal == SIGNAL_TYPE_4
                || signal == SIGNAL_TYPE_6
                || signal == SIGNAL_TYPE_21
                || signal == SIGNAL_TYPE_67;
    }
}
