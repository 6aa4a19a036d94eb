/*
 * Static helpers for byte arrays exchanged with hardware: reading and writing multi-byte integers
 * in a fixed byte order, converting strings with a named charset, zero-byte checks and hex dumps.
 * The zero checks treat null or empty arrays as all zero and stop at the array's end, so callers
 * may pass a count longer than the remaining bytes.
 */
package im.xingzhe.lib.devices.utils;

import java.io.UnsupportedEncodingException;

public class ByteUtils {

    /**
     * 硬件返回的字节数据是大端格式，低位在后
     */
    public static short readShortBE(byte[] bytes, int index) {
        // Example: bytes 0x12, 0x34 give 0x1234; & 0xFF stops sign extension of bytes above 0x7F.
        return (short)(((bytes[index] & 0xFF) << 8) | (bytes[index + 1] & 0xFF));
    }

    public static short readShortLE(byte[] bytes, int index) {
        // The same two bytes read the other way: 0x12, 0x34 give 0x3412.
        return (short)((bytes[index] & 0xFF) | ((bytes[index + 1] & 0xFF) << 8));
    }

    public static void writeShortBE(short value, byte[] bytes, int index) {
        bytes[index + 1] = (byte)(value & 0xFF);
        // The cast keeps only the low 8 bits of the shifted value, so sign extension from >> does
        // not matter.
        bytes[index] = (byte)(value >> 8);
    }

    public static void writeIntLE(int value, byte[] bytes, int index) {
        // Example: 0x01020304 is written as 04, 03, 02, 01.
        bytes[index]     = (byte)((value)        & 0xFF);
        bytes[index + 1] = (byte)((value >>> 8)  & 0xFF);
        bytes[index + 2] = (byte)((value >>> 16) & 0xFF);
        bytes[index + 3] = (byte)((value >>> 24) & 0xFF);
    }

    public static int readIntBE(byte [] bytes, int index)  {
        // Each mask strips the sign bits spread by shifting a negative byte.
        return (bytes[index]   << 24) & 0xFF000000|
               (bytes[index+1] << 16) & 0x00FF0000|
               (bytes[index+2] << 8)  & 0x0000FF00|
               (bytes[index+3] << 0)  & 0x000000FF;
    }

    public static String toHexByte(byte b) {
        String hexString = Integer.toHexString(b & 0xFF);
        return hexString.length() < 2 ? "0" + hexString : hexString;
    }

    public static byte[] encodeString(String str, String charset) {
        // Null or empty input and an unsupported charset all give null.
        if (str != null && !str.isEmpty()) {
            try {
                return str.getBytes(charset);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static String decodeString(byte[] bytes, String charset) {
        // A null, empty or all-zero array gives null instead of a string of NUL characters.
        if (isAllZero(bytes)) {
            return null;
        }
        String str = null;
        try {
            str = new String(bytes, charset);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }

    public static byte[] encodeUtf8(String str) {
        return encodeString(str, "utf-8");
    }

    /**
     * 判断字节数组中的所有字节是不是都为零
     */
    public static boolean isAllZero(byte[] bytes, int startIndex, int count) {
        return !hasNonZero(bytes, startIndex, count);
    }

    /**
     * 判断字节数组中的所有字节是不是都为零
     */
    public static boolean isAllZero(byte[] bytes) {
        int len = bytes != null ? bytes.length : 0;
        return !hasNonZero(bytes, 0, len);
    }

    /**
     * 判断字节数组中是否有不为零的字节
     */
    public static boolean hasNonZero(byte[] bytes, int startIndex, int count) {
        boolean isEmpty = bytes == null || bytes.length == 0;
        if (!isEmpty) {
            for (int i = 0; i < count; i++) {
                int index = startIndex + i;
                if (index >= bytes.length) {
                    break;
                }
                if (bytes[index] != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断字节数组中是否有不为零的字节
     */
    public static boolean hasNonZero(byte[] bytes) {
        int len = bytes != null ? bytes.length : 0;
        return hasNonZero(bytes, 0, len);
    }

    /**
     * 把字节转换为16进制字符串（每个字节用空格分隔）
     */
    public static final String toHexString(byte[] data, int offset, int length) {
        StringBuffer sb = new StringBuffer();
        // Output is lowercase with a trailing space, e.g. 0x01, 0xAB gives "01 ab "; the loop also
        // stops at the array end.
        for (int i = 0; i < length && i + offset < data.length; i++) {
            int value = data[i + offset] & 0xFF;
            String hex = Integer.toHexString(value);
            if (hex.length() == 1) {
                hex = "0" + hex;
            }
            sb.append(hex).append(" ");
        }
        return sb.toString();
    }

    /**
     * 把字节转换为16进制字符串（每个字节用空格分隔）
     */
    public static String toHexString(byte[] data) {
        return data != null ? toHexString(data, 0, data.length) : "";
    }
}
