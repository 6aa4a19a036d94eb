package im.xingzhe.lib.devices.bici.cmd;

import im.xingzhe.lib.devices.bici.BiciCommand;

import java.nio.ByteBuffer;
import java.util.Map;

/**
 * 只解析报文头：命令号、标志位、长度、CRC与序号
 */
public class StateResponseCMD extends BiciCommand {
    public StateResponseCMD(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] encodePayload(Map<Byte, Object> param) {
        return new byte[0];
    }

    /**
     * Reads an 8-byte big-endian header: command, flags, length, CRC and sequence. Shorter input
     * throws BufferUnderflowException.
     */
    @Override
    public void parsePayload(byte[] payload) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(payload);
        cmdCode = byteBuffer.get();
        byte temp = byteBuffer.get();
        // Flag bit 0x10 (ack) gives param and 0x20 (error) gives subCommand, each as 0 or 1. For
        // example, 0x30 sets both.
        param = (temp & 0x10) > 0 ? (byte) 0x1 : 0x0;
        subCommand = (temp & 0x20) > 0 ? (byte) 0x1 : 0x0;
        length = byteBuffer.getShort();
        crc = byteBuffer.getShort();
        sequence = byteBuffer.getShort();
    }
}
