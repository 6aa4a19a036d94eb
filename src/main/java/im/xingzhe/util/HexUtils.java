/*
 * Formats bytes as spaced two-digit lowercase hex and builds single-bit byte masks, indexed from
 * the most significant bit.
 */
package im.xingzhe.util;

public class HexUtils {

	public final static String toHexString(byte[] b) {
		if (b == null)
			return null;
		StringBuffer builder = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			String hexString = Integer.toHexString(toUnsignedInt(b[i]));
			if (hexString.length() == 1) {
				hexString = '0' + hexString;
			}
			builder.append(hexString);
			// Every byte, the last included, is followed by a space: {0x0A, (byte)0xFF} gives "0a
			// ff ".
			builder.append(" ");
		}

		return builder.toString();
	}

	public final static String toHexString(byte[] b, int offset, int length) {
		if (b == null)
			return null;
		StringBuffer builder = new StringBuffer();
		for (int i = 0; i < length; i++) {
			// Stops at the first index outside the array, so a negative offset yields an empty
			// string instead of throwing.
			if (i + offset < b.length && i + offset >= 0) {
				String hexString = Integer.toHexString(toUnsignedInt(b[i + offset]));
				if (hexString.length() == 1) {
					hexString = '0' + hexString;
				}
				builder.append(hexString);
				builder.append(" ");
			} else {
				break;
			}
		}

		return builder.toString();
	}

	/**
	 * 生成位掩码, for example: (byte)0x01 => 0 0 0 0 0 0 0 1
	 * 
	 * @param index
	 *            位置 0-7，0 为最高位
	 * @return 输出字节
	 */
	public final static byte bitMask(int index) {
		StringBuffer bitMask = new StringBuffer();

		for (int i = 0; i < 8; i++) {
			if (i != index) {
				bitMask.append("0");
			} else {
				bitMask.append("1");
			}
		}
		// Index 0 gives 10000000, which is 128 and casts to -128; index 7 gives 1; any index
		// outside 0..7 gives 0.
		return (byte) Short.parseShort(bitMask.toString(), 2);
	}

	public final static byte inverseBitMask(int index) {
		StringBuffer bitMask = new StringBuffer();

		for (int i = 0; i < 8; i++) {
			if (i != index) {
				bitMask.append("1");
			} else {
				bitMask.append("0");
			}
		}
		// Index 0 gives 127, index 7 gives 254 cast to -2, and out-of-range indexes give -1.
		return (byte) Short.parseShort(bitMask.toString(), 2);
	}

	public final static int toUnsignedInt(byte b) {
		int input = b;
		if (input < 0) {
			input += 256;
		}
		return input;
	}
}
