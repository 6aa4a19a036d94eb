/*
 * Builds and reads command 0C, which pairs a one-byte target with a byte-array content.
 * parsePayload walks type-length-value fields recursively into target and content. encodePayload
 * writes whichever of the two the map holds, after the command and flag bytes.
 */
package im.xingzhe.lib.devices.bici.cmd;

import im.xingzhe.lib.devices.bici.BiciCommand;
import im.xingzhe.lib.devices.utils.ByteUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Map;

/**
 * 命令号：0C
 * 目标+内容
 */
public class TargetContentCMD extends BiciCommand {
    /**
     * 目标
     */
    public static final byte FIELD_TARGET = 0x01;
    /**
     * 内容
     */
    public static final byte FIELD_CONTENT = 0x02;


    public static final byte TARGET_TYPE_1 = 0x01;


    public static final byte COMMAND_TYPE = 0x0C;

    private byte[] content;
    private byte target;


    public TargetContentCMD() {
        this.deviceId = COMMAND_TYPE;
    }

    public TargetContentCMD(byte[] bytes) {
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
        // Holds the tail after this field, never negative after the length check. Example: parsing
        // 01 00 01 01 02 00 02 AA BB sets target to 1, then recurses on the last 5 bytes and sets
        // content to AA BB.
        byte[] remain = new byte[payload.length - length - 3];

        switch (type) {
            case FIELD_TARGET:
                if (length >= 1) {
                    target = byteBuffer.get();
                }

                break;

            case FIELD_CONTENT:
                // A new array is made for each content field, so a later content field replaces an
                // earlier one, and a zero-length field gives an empty array.
                content = new byte[length];
                byteBuffer.get(content);

                break;
        }
        ((Buffer) byteBuffer).position(3 + length);
        byteBuffer.get(remain);

        parsePayload(remain);
    }

    @Override
    public String toString() {
        return "target = " + target
                + "\n contentValue = " + ByteUtils.toHexString(content);
    }

    @Override
    protected byte[] encodePayload(Map<Byte, Object> param) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(500);
        // Two bytes for command and flag; a target adds 4 and content adds 3 plus its size, so a
        // target plus 2 content bytes gives 11.
        int length = 2;

        byteBuffer.put(COMMAND_TYPE);
        // 标志字节
        byteBuffer.put((byte) 16);

        if (param.get(FIELD_TARGET) != null) {
            byteBuffer.put(FIELD_TARGET);
            byteBuffer.putShort((short) 1);
            // The target value must be a boxed Byte, or the cast throws.
            byteBuffer.put((Byte) param.get(FIELD_TARGET));
            length += 4;
        }

        if (param.get(FIELD_CONTENT) != null) {
            byteBuffer.put(FIELD_CONTENT);
            byte[] contentValue = (byte[]) param.get(FIELD_CONTENT);
            byteBuffer.putShort((short) contentValue.length);
            byteBuffer.put(contentValue);
            length += 3;
            length += contentValue.length;
        }


        byte[] temp = new byte[length];
        ((Buffer) byteBuffer).flip();
        byteBuffer.get(temp);
        return temp;
    }

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    public byte getTarget() {
        return target;
    }

    public void setTarget(byte target) {
        this.target = target;
    }
}
