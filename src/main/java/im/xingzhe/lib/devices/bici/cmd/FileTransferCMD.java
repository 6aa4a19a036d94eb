/*
 * Builds and reads the file transfer command 01. encodePayload turns a map keyed by the FIELD_
 * constants into fields made of a type byte, a big-endian two-byte length and the value.
 * parsePayload reads one such field per call, keeps only FIELD_RESULT in result for getResult, and
 * recurses on the bytes after it.
 */
package im.xingzhe.lib.devices.bici.cmd;

import im.xingzhe.lib.devices.bici.BiciCommand;
import im.xingzhe.lib.devices.utils.ByteUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Map;

/**
 * 命令号：01
 * 文件发送设置
 */
public class FileTransferCMD extends BiciCommand {

    /**
     * 文件名称
     */
    public static final byte FIELD_FILE_NAME = 0x01;
    /**
     * 文件整体的大小
     */
    public static final byte FIELD_FILE_SIZE = 0x02;
    /**
     * 分包总数
     */
    public static final byte FIELD_PACKAGE_COUNT = 0x03;
    /**
     * 当前分包序号
     */
    public static final byte FIELD_PACKAGE_INDEX = 0x04;
    /**
     * 分包内容，未解析的字节数组
     */
    public static final byte FIELD_CONTENT = 0x05;

    /**
     * 传输结果
     */
    public static final byte FIELD_RESULT = 0x06;

    /**
     * 最大等待时间
     */
    public static final int TIMEOUT_SECONDS = 120;
    /**
     * 最大分包长度
     */
    public static final int MAX_PACKAGE_SIZE = 250;


    public static boolean enabled = false;

    public static final byte COMMAND_TYPE = 0x01;

    private String fileName;
    private int fileSize;
    private short packageCount;
    private short packageIndex;
    private byte[] content;

    private short result;

    public FileTransferCMD() {
        // Stores the command number in the inherited deviceId field.
        this.deviceId = COMMAND_TYPE;
    }

    public FileTransferCMD(byte[] bytes) {
        super(bytes);
    }

    @Override
    public void parsePayload(byte[] payload) {
        // Fewer than 3 bytes cannot hold a type and a length; this check also ends the recursion
        // on the empty tail after the last field.
        if (payload.length < 3) {
            return;
        }
        ByteBuffer byteBuffer = ByteBuffer.wrap(payload);
        byte type = byteBuffer.get();
        short length = byteBuffer.getShort();
        // The length is a signed short, so a declared 0x8000 reads as -32768 and stops parsing, as
        // does a length that runs past the end of the buffer.
        if (length < 0 || length > payload.length - 3) {
            return;
        }
        byte[] remain = null;
        // After the check above this condition always holds, so remain is always allocated, sized
        // to the bytes after this field.
        if (payload.length > length - 3) {
            remain = new byte[payload.length - length - 3];
        }

        switch (type) {
            case FIELD_RESULT:
                // Example: 06 00 02 00 01 gives length 2 and result 1, then an empty tail.
                if (length >= 2) {
                    this.result = byteBuffer.getShort();
                }

                break;
        }

        if (remain != null) {
            ((Buffer) byteBuffer).position(3 + length);
            byteBuffer.get(remain);

            parsePayload(remain);
        }
    }

    @Override
    public String toString() {
        return "fileName = " + fileName
                + "\n fileSize = " + fileSize
                + "\n packageCount = " + packageCount
                + "\n packageIndex = " + packageIndex
                + "\n content = " + ByteUtils.toHexString(content);
    }

    @Override
    protected byte[] encodePayload(Map<Byte, Object> param) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(500);
        // Counts the command and flag bytes; each field adds 3 header bytes plus its value, and
        // the total sizes the returned array.
        int length = 2;

        byteBuffer.put(COMMAND_TYPE);
        // 标志字节
        byteBuffer.put((byte) 16);

        if (param.get(FIELD_FILE_NAME) != null) {
            byteBuffer.put(FIELD_FILE_NAME);
            String fileNameValue = (String) param.get(FIELD_FILE_NAME);
            // The name is encoded with the platform default charset; its byte count, not its
            // character count, is declared and counted.
            byteBuffer.putShort((short) fileNameValue.getBytes().length);
            byteBuffer.put(fileNameValue.getBytes());
            length += 3;
            length += fileNameValue.getBytes().length;
        }

        if (param.get(FIELD_FILE_SIZE) != null) {
            byteBuffer.put(FIELD_FILE_SIZE);
            // Values must be boxed as Integer here and as Short for the two package fields, or the
            // casts throw ClassCastException.
            int fileSizeValue = ((Integer) param.get(FIELD_FILE_SIZE)).intValue();
            byteBuffer.putShort((short)4);
            byteBuffer.putInt(fileSizeValue);
            length += 7;
        }

        if (param.get(FIELD_PACKAGE_COUNT) != null) {
            byteBuffer.put(FIELD_PACKAGE_COUNT);
            short packageCountValue = ((Short) param.get(FIELD_PACKAGE_COUNT)).shortValue();
            byteBuffer.putShort((short)2);
            byteBuffer.putShort(packageCountValue);
            length += 5;
        }

        if (param.get(FIELD_PACKAGE_INDEX) != null) {
            byteBuffer.put(FIELD_PACKAGE_INDEX);
            short packageIndexValue = ((Short) param.get(FIELD_PACKAGE_INDEX)).shortValue();
            byteBuffer.putShort((short)2);
            byteBuffer.putShort(packageIndexValue);
            length += 5;
        }

        if (param.get(FIELD_CONTENT) != null) {
            byteBuffer.put(FIELD_CONTENT);
            byte[] contentValue = (byte[]) param.get(FIELD_CONTENT);
            byteBuffer.putShort((short) contentValue.length);
            byteBuffer.put(contentValue);
            length += 3;
            length += contentValue.length;
        }


        // Fields go out in the fixed order above, not map order; more than 500 bytes in total
        // makes put throw BufferOverflowException.
        byte[] temp = new byte[length];
        ((Buffer) byteBuffer).flip();
        byteBuffer.get(temp);
        return temp;
    }

    public short getResult() {
        return result;
    }

    public void setResult(short result) {
        this.result = result;
    }
}
