/*
 * Base for commands exchanged with the device. Each subclass turns a parameter map into a payload
 * and parses received payloads. buildPacket wraps that payload in an 8-byte big-endian header:
 * start byte, type flag, payload length, CRC-16 of the payload and a sequence number. The sequence
 * number comes from one static counter shared by every command instance. buildHeaderPacket emits a
 * header with no payload, and parseEntries cuts a payload into fixed 4-byte records keyed by their
 * first byte.
 */
package im.xingzhe.lib.devices.bici;

import im.xingzhe.lib.devices.utils.Crc16Calculator;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public abstract class BiciCommand {

    public static final int HEADER_SIZE = 8;
    public static final byte START_BYTE = (byte) 0xAB;

    public static final byte FLAG_A = 0x01;
    public static final byte FLAG_B = 0x00;
    public static final byte FLAG_C = 0x00;
    public static final byte FLAG_D = 0x01;
    public static final byte FLAG_E = 0x01;

    public static final int MODE_NONE = 0x00;
    public static final int MODE_ONE = 0x01;
    public static final int MODE_TWO = 0x02;

    public static final byte CODE_SEVEN = 0x07;
    public static final byte CODE_FOUR = 0x04;
    public static final byte CODE_ONE = 0x01;
    public static final byte CODE_TWO = 0x02;

    /**
     * Shared by all command instances and advanced only through nextSequence.
     */
    public static short sequenceCounter;

    protected byte cmdCode;
    protected byte flags;
    protected byte subCommand;
    protected byte param;
    protected byte reserved;
    protected short length;
    protected short crc;
    protected short sequence;
    protected byte deviceId;

    protected Charset charset = Charset.forName("utf-8");

    public BiciCommand() {
    }

    /**
     * parsePayload runs here, before the subclass's own field initializers, so any subclass field
     * that has an initializer is overwritten after parsing.
     */
    public BiciCommand(byte[] payload) {
        parsePayload(payload);
    }

    /**
     * 解析负载数据
     * @param payload
     */
    public abstract void parsePayload(byte[] payload);

    /**
     * 编码负载数据
     * @param params
     * @return
     */
    protected abstract byte[] encodePayload(Map<Byte, Object> params);

    /**
     *
     * @param type BiciCommand.MODE_NONE, BiciCommand.MODE_ONE, or BiciCommand.MODE_TWO
     * @param params
     * @return
     */
    public byte[] buildPacket(int type, Map<Byte, Object> params) {
        byte[] payload = encodePayload(params);
        int payloadSize = payload.length;
        // Packet size is header plus payload; a 5-byte payload gives a 13-byte packet: 1 start
        // byte, 1 flag, 2 length, 2 CRC, 2 sequence, then the payload.
        int packetSize = HEADER_SIZE + payloadSize;
        ByteBuffer buffer = ByteBuffer.allocate(packetSize);
        buffer.order(ByteOrder.BIG_ENDIAN);
        // 1. 数据包开始字节 固定为 0xAB
        buffer.put(START_BYTE);
        // 2. 标记位
        byte t = toTypeByte(type);
        buffer.put(t);
        // 3. 数据长度
        buffer.putShort((short) payloadSize);
        // 4. CRC 校验码
        short crc = Crc16Calculator.computeCrc(payload);
        // The CRC covers the payload alone, matching how BiciDevice.parsePacket recomputes it over
        // the bytes after the header.
        buffer.putShort(crc);
        // 5. 序列号
        buffer.putShort(nextSequence());
        // 6. 命令
        buffer.put(payload);
        return buffer.array();
    }

    /**
     * Increments the static counter and returns it. When the counter is (short) 0xFFFF, that is
     * -1, it resets to 0 first. Values therefore run 1 to 32767, then -32768 to -1, then back to
     * 1, and 0 is never returned.
     */
    public static short nextSequence() {
        if (sequenceCounter == (short) 0xFFFF) {
            sequenceCounter = 0;
        }
        sequenceCounter ++;
        return sequenceCounter;
    }

    /**
     * Builds only the 8-byte header: length and CRC fields are zero, and the sequence field is the
     * Short stored under CODE_SEVEN. params must hold a Short there; a missing entry fails on
     * unboxing and any other type fails the cast.
     */
    public static byte[] buildHeaderPacket(int type,  Map<Byte, Object> params) {
        ByteBuffer buffer = ByteBuffer.allocate(HEADER_SIZE);
        buffer.order(ByteOrder.BIG_ENDIAN);
        // 1. 数据包开始字节 固定为 0xAB
        buffer.put(START_BYTE);
        // 2. 标记位
        buffer.put(toTypeByte(type));
        // 3. 空数据
        buffer.putShort((short) 0);
        // 4. CRC 校验码
        buffer.putShort((short) 0);
        // 5. 序列号 包数
        Short value = (Short) params.get(CODE_SEVEN);
        buffer.putShort(value);
        return buffer.array();
    }



    /**
     * Maps MODE_NONE to 0x01, MODE_ONE to 0x11 and MODE_TWO to 0x31; any other value keeps the
     * default 0x01. BiciDevice.parsePacket treats bit 0x10 of this flag as an ack marker, and
     * findStartIndex ignores bit 0x20.
     */
    private static byte toTypeByte(int type) {
        byte flag = 1;

        switch (type) {
            case BiciCommand.MODE_NONE:
                flag = (byte) 0x01;
                break;
            case BiciCommand.MODE_ONE:
                flag = (byte) 0x11;
                break;
            case BiciCommand.MODE_TWO:
                flag = (byte) 0x31;
                break;
        }
        return flag;
    }

    public byte getDeviceId() {
        return deviceId;
    }

    /**
     * Each record is 4 bytes including its key byte, so 01 AA BB CC 02 DD EE FF maps keys 1 and 2
     * to their whole 4-byte slices. A later record with the same key replaces the earlier one, and
     * an empty array gives an empty map. A length not divisible by 4 makes arraycopy throw on the
     * last partial record.
     */
    public static Map<Byte, byte[]> parseEntries(byte[] cmdData) {
        Map<Byte, byte[]> entries = new HashMap<>();

        for (int i = 0; i < cmdData.length; i += 4) {
            byte[] entryValue = new byte[4];
            System.arraycopy(cmdData, i, entryValue, 0, entryValue.length);
            entries.put(cmdData[i], entryValue);
        }
        return entries;
    }


    public byte getCmdCode() {
        return cmdCode;
    }

    public void setCmdCode(byte cmdCode) {
        this.cmdCode = cmdCode;
    }

    public byte getFlags() {
        return flags;
    }

    public void setFlags(byte flags) {
        this.flags = flags;
    }

    public byte getSubCommand() {
        return subCommand;
    }

    public void setSubCommand(byte subCommand) {
        this.subCommand = subCommand;
    }

    public byte getParam() {
        return param;
    }

    public void setParam(byte param) {
        this.param = param;
    }

    public byte getReserved() {
        return reserved;
    }

    public void setReserved(byte reserved) {
        this.reserved = reserved;
    }

    public short getLength() {
        return length;
    }

    public void setLength(short length) {
        this.length = length;
    }

    public short getCrc() {
        return crc;
    }

    public void setCrc(short crc) {
        this.crc = crc;
    }

    public short getSequence() {
        return sequence;
    }

    public void setSequence(short sequence) {
        this.sequence = sequence;
    }

    public void setDeviceId(byte deviceId) {
        this.deviceId = deviceId;
    }
}
