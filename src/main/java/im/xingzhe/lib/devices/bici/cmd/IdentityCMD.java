/*
 * Builds and reads the identity command 08. parsePayload walks type-length-value fields
 * recursively and keeps only the four-byte integer of FIELD_TYPE_1, in deviceId2. encodePayload
 * writes at most FIELD_TYPE_1 and FIELD_TYPE_12 after the command and flag bytes; other keys in
 * the map are ignored.
 */
package im.xingzhe.lib.devices.bici.cmd;

import im.xingzhe.lib.devices.bici.BiciCommand;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Map;

/**
 * 命令号：08
 * 身份信息
 */
public class IdentityCMD extends BiciCommand {
    public static final byte FIELD_TYPE_1 = 0x01;     //id
    public static final byte FIELD_TYPE_2 = 0x02;
    public static final byte FIELD_TYPE_3 = 0x03;
    public static final byte FIELD_TYPE_4 = 0x04;
    public static final byte FIELD_TYPE_5 = 0x05;
    public static final byte FIELD_TYPE_6 = 0x06;
    public static final byte FIELD_TYPE_7 = 0x07;
    public static final byte FIELD_TYPE_8 = 0x08;
    public static final byte FIELD_TYPE_9 = 0x09;
    public static final byte FIELD_TYPE_10 = 0x0A;
    public static final byte FIELD_TYPE_12 = 0x0C;

    public static final byte STATE_OFF_0 = 0x00;
    public static final byte STATE_ON_1 = 0x01;

    public static final byte MODE_OFF_0 = 0x00;
    public static final byte MODE_ON_1 = 0x01;

    public static final byte COMMAND_TYPE = 0x08;

    private int deviceId2;       //设备ID
    private byte flag;
    private String name;
    private String version;
    private byte state;

    public IdentityCMD() {
        this.deviceId = COMMAND_TYPE;
    }

    public IdentityCMD(byte[] bytes) {
        super(bytes);
    }

    @Override
    public void parsePayload(byte[] payload) {
        if (payload.length < 3) {
            return;
        }
        ByteBuffer byteBuffer = ByteBuffer.wrap(payload);
        byte type = byteBuffer.get();
        short length = byteBuffer.getShort();
        if (length < 0 || length > payload.length - 3) {
            return;
        }
        // Holds the tail after this field; the length check above keeps its size at zero or more,
        // and an empty tail ends the recursion at the size check.
        byte[] remain = new byte[payload.length - length - 3];

        switch (type) {
            case FIELD_TYPE_1:
                // Example: 01 00 04 00 00 00 2A sets deviceId2 to 42; a field shorter than 4 bytes
                // is skipped without a change.
                if (length >= 4) {
                    this.deviceId2 = byteBuffer.getInt();
                }

                break;
        }
        ((Buffer) byteBuffer).position(3 + length);
        byteBuffer.get(remain);

        parsePayload(remain);
    }

    @Override
    protected byte[] encodePayload(Map<Byte, Object> param) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(500);
        // Starts at 2 for the command and flag bytes; FIELD_TYPE_1 adds 7 (type, length, int), so
        // a map holding just that key yields a 9-byte payload.
        int length = 2;

        byteBuffer.put(COMMAND_TYPE);
        // 标志字节
        byteBuffer.put((byte) 16);

        if (param.get(FIELD_TYPE_1) != null) {
            byteBuffer.put(FIELD_TYPE_1);
            byteBuffer.putShort((short) 4);
            // The value must be a boxed Integer; any other type makes the cast throw.
            byteBuffer.putInt(((Integer) param.get(FIELD_TYPE_1)).intValue());
            length += 7;
        }

        // 只写入类型与零长度，不带内容
        if (param.get(FIELD_TYPE_12) != null) {
            byteBuffer.put(FIELD_TYPE_12);
            byteBuffer.putShort((short) 0);
            // Only the type byte and the two length bytes are counted, since no value follows.
            length += 3;
        }

        byte[] temp = new byte[length];
        ((Buffer) byteBuffer).flip();
        byteBuffer.get(temp);
        return temp;
    }

    @Override
    public String toString() {
        return null;
    }
}
