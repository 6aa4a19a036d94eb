/*
 * Decodes and encodes the file transfer command as a chain of key-length-value records.
 * parsePayload fills the delete result, names, index, content and package count from the first
 * record and recurses on the bytes that follow. encodePayload writes a file list, a name to delete
 * and a delete flag after a two-byte header. A static sequence counter is shared by every
 * instance; resetSequence sets it to 0 and getSequence2 reads it.
 */
package im.xingzhe.lib.devices.bici.cmd;

import android.text.TextUtils;

import im.xingzhe.lib.devices.bici.BiciCommand;
import im.xingzhe.lib.devices.utils.ByteUtils;

import java.io.Serializable;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Map;

public class FileTransCMD extends BiciCommand implements Serializable {

    public static final int MAX_PACKAGE_COUNT = 60;

    public static final String FILE_LIST_DIR = "filelist";

    public static final String LIST_FILE_SUFFIX = ".l";
    public static final String HEADER_FILE_SUFFIX = ".h";
    public static final String CONTENT_FILE_PREFIX = "con";

    public static final byte CMD_FILE_TRANS = 0x0b;

    /**
     * encodePayload writes keys 1, 2 and 8; parsePayload reads keys 2 through 6 and 10.
     */
    public static final byte KEY_FILE_LIST = 1;     // byteArray
    public static final byte KEY_DELETE_NAME = 2;
    public static final byte KEY_TRANS_NAME = 3;
    public static final byte KEY_INDEX = 4;
    public static final byte KEY_CONTENT = 5;
    public static final byte KEY_PACKAGE_COUNT = 6;
    public static final byte KEY_DELETE_FLAG = 8;
    public static final byte KEY_RESERVED_9 = 9;
    public static final byte KEY_DELETE_RESULT = 10;

    public static final int STATE_1 = 1;
    public static final int STATE_2 = 2;
    public static final int STATE_3 = 3;
    public static final int STATE_4 = 4;

    private static final int RECORD_SIZE_SMALL = 13;
    private static final int RECORD_SIZE_MEDIUM = 56;
    private static final int RECORD_SIZE_LARGE = 64;
    private static final int RECORD_SIZE_XLARGE = 72;

    private String deleteName;
    private String transName;
    private short index;
    private byte[] content;
    private int packageCount;
    /**
     * Static, so one value is shared by all instances rather than held per command.
     */
    private static int sequence = 00;
    public static final int DEFAULT_VALUE = 34;
    private byte deleteResult;

    public FileTransCMD() {
        deviceId = CMD_FILE_TRANS;
    }

    public FileTransCMD(byte[] data) {
        super(data);
    }

    @Override
    public void parsePayload(byte[] data) {
        // A payload under three bytes cannot hold a record header; this also ends the recursion on
        // an empty tail.
        if (data.length < 3) {
            return;
        }

        // key 1byte + valueLength(byteArray) 2byte + value nbyte
        ByteBuffer buffer = ByteBuffer.wrap(data);

        byte key = buffer.get();
        short valueLength = buffer.getShort();
        // Negative lengths, which come from signed reads of 0x8000 and above, and lengths past the
        // end stop parsing without changing any field.
        if (valueLength < 0 || valueLength > buffer.remaining()) {
            return;
        }
        byte[] leftData = null;

        if (data.length > valueLength - 3) {
            leftData = new byte[data.length - valueLength - 3];
        }

        // Each case reads from offset 3. Fixed-size keys read 1 or 2 bytes whatever valueLength
        // declares, and unknown keys skip valueLength bytes. With no reset, the tail is taken from
        // wherever the case stopped.
        switch (key) {
            case KEY_DELETE_RESULT:
                if (!buffer.hasRemaining()) {
                    return;
                }
                deleteResult = buffer.get();
                break;

            case KEY_DELETE_NAME:
                byte[] deleteName = new byte[valueLength];
                buffer.get(deleteName);
                // new String decodes with the platform default charset; the transfer name below is
                // decoded the same way.
                this.deleteName = new String(deleteName);
                break;

            case KEY_TRANS_NAME:
                byte[] transName = new byte[valueLength];
                buffer.get(transName);
                this.transName = new String(transName);
                break;

            case KEY_INDEX:
                if (buffer.remaining() < 2) {
                    return;
                }
                // Read as a signed big-endian short; packageCount below is widened from one, so
                // counts above 32767 come out negative.
                index = buffer.getShort();
                break;

            case KEY_CONTENT:
                // Content size is valueLength, so an empty content record yields a zero-length
                // array rather than null.
                content = new byte[valueLength];
                buffer.get(content);

                TextUtils.isEmpty(this.transName);
                break;

            case KEY_PACKAGE_COUNT:
                if (buffer.remaining() < 2) {
                    return;
                }
                packageCount = buffer.getShort();
                break;

            default:
                ((Buffer) buffer).position(buffer.position() + valueLength);
                break;
        }

        // 是否还有多余数据
        if (leftData != null && buffer.remaining() >= leftData.length) {
            buffer.get(leftData);
            parsePayload(leftData);
        }
    }

    @Override
    public String toString() {
        return "deleteName = " + deleteName + "\n transName = " + transName
                + "\n index = " + index + "\n packageCount = " + packageCount
                + "\n content = " + ByteUtils.toHexString(content)
                + "\n deleteResult = " + deleteResult;
    }

    @Override
    protected byte[] encodePayload(Map<Byte, Object> dataMap) {
        int len = 0;
        ByteBuffer buffer = ByteBuffer.allocate(500);
        buffer.put(CMD_FILE_TRANS);
        buffer.put((byte) 16);
        len += 2;

        if (dataMap.get(KEY_FILE_LIST) != null) {
            buffer.put(KEY_FILE_LIST);
            byte[] fileList = (byte[]) dataMap.get(KEY_FILE_LIST);
            buffer.putShort((short) fileList.length);
            buffer.put(fileList);
            len += 3;
            len += fileList.length;
        }

        if (dataMap.get(KEY_DELETE_NAME) != null) {
            buffer.put(KEY_DELETE_NAME);
            byte[] deleteName = (byte[]) dataMap.get(KEY_DELETE_NAME);
            buffer.putShort((short) deleteName.length);
            buffer.put(deleteName);
            len += 3;
            len += deleteName.length;
        }

        if (dataMap.get(KEY_DELETE_FLAG) != null) {
            buffer.put(KEY_DELETE_FLAG);
            // The value must be a boxed Byte for this cast to unbox.
            byte deleteFlag = (byte) dataMap.get(KEY_DELETE_FLAG);
            buffer.putShort((short) 1);
            buffer.put(deleteFlag);
            len += 4;
        }

        byte[] result = new byte[len];
        ((Buffer) buffer).flip();
        // After flip the position is 0, so the first len bytes are copied out.
        buffer.get(result);

        return result;
    }

    public static void resetSequence() {
        sequence = 0;
    }

    public byte getDeleteResult() {
        return deleteResult;
    }

    public void setDeleteResult(byte deleteResult) {
        this.deleteResult = deleteResult;
    }

    public String getDeleteName() {
        return deleteName;
    }

    public String getTransName() {
        return transName;
    }

    public short getIndex() {
        return index;
    }

    public byte[] getContent() {
        return content;
    }

    public int getPackageCount() {
        return packageCount;
    }

    public static int getSequence2() {
        return sequence;
    }
}
