/*
 * Builds and reads the user connect command 03, which carries a user id, an authorisation code,
 * bind and connect results and a bike id. parsePayload reads one type-length-value field per call
 * into the matching field and recurses on the rest. encodePayload writes the map entries that are
 * present after the command byte and flag byte 16. getBikeId turns the stored bike id bytes into a
 * String on each call.
 */
package im.xingzhe.lib.devices.bici.cmd;

import im.xingzhe.lib.devices.bici.BiciCommand;

import java.io.Serializable;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Map;

/**
 * 命令号：03
 * 用户连接信息
 */
public class UserConnectCMD extends BiciCommand implements Serializable {

    /**
     * 用户ID
     */
    public static final byte FIELD_USER_ID = 0x01;
    /**
     * 用户鉴权相关信息
     */
    public static final byte FIELD_AUTH_CODE = 0x02;
    /**
     * 绑定结果
     */
    public static final byte FIELD_BIND_RESULT = 0x03;
    /**
     * 车辆ID
     */
    public static final byte FIELD_BIKE_ID = 0x04;
    /**
     * 连接结果
     */
    public static final byte FIELD_CONNECT_RESULT = 0x05;

    /**
     * 仅在发送时写入，长度一个字节
     */
    public static final byte FIELD_TYPE_6 = 0x06;

    public static final byte STATE_OFF_0 = 0x00;
    public static final byte STATE_ON_1 = 0x01;

    public static final byte RESULT_OFF_0 = 0x00;
    public static final byte RESULT_ON_1 = 0x01;


    public static final int AUTH_CODE_LENGTH = 0x10;

    public static final byte COMMAND_TYPE = 0x03;

    private int userId;
    private String authCode;
    private byte bindResult;
    private byte connectResult;
    private byte[] bikeId;


    public UserConnectCMD() {
        this.deviceId = COMMAND_TYPE;
    }

    public UserConnectCMD(byte[] bytes) {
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
        // Bytes after this field; the length check keeps the size non-negative, and an empty tail
        // ends the recursion at the size check.
        byte[] remain = new byte[payload.length - length - 3];

        switch (type) {
            case FIELD_USER_ID:
                // Example: 01 00 04 00 00 00 07 sets userId to 7; a shorter user id field is
                // skipped without a change.
                if (length >= 4) {
                    this.userId = byteBuffer.getInt();
                }

                break;

            case FIELD_AUTH_CODE:
                // Takes exactly the declared bytes and decodes them with the platform default
                // charset, so a zero length gives an empty string.
                byte[] authCodeValue = new byte[length];
                byteBuffer.get(authCodeValue);
                this.authCode = new String(authCodeValue);

                break;
            case FIELD_BIND_RESULT:
                if (length >= 1) {
                    this.bindResult = byteBuffer.get();
                }

                break;

            case FIELD_BIKE_ID:
                // Kept as raw bytes; toString and getBikeId decode them with the platform default
                // charset.
                this.bikeId = new byte[length];
                byteBuffer.get(this.bikeId);

                break;

            case FIELD_CONNECT_RESULT:
                if (length >= 1) {
                    this.connectResult = byteBuffer.get();
                }

                break;
        }
        ((Buffer) byteBuffer).position(3 + length);
        byteBuffer.get(remain);

        parsePayload(remain);
    }

    @Override
    public String toString() {
        return "UserConnectCMD: " +
                "userId = " + userId +
                "\n authCode = " + authCode +
                "\n bindResult = " + bindResult +
                "\n bikeId = " + (bikeId == null ? null : new String(bikeId)) +
                "\n connectResult = " + connectResult;
    }

    @Override
    protected byte[] encodePayload(Map<Byte, Object> param) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(500);
        // Counts the command and flag bytes; with only a user id the result is 9 bytes: 03, 10,
        // 01, 00 04 and the four id bytes.
        int length = 2;

        byteBuffer.put(COMMAND_TYPE);
        // 标志字节
        byteBuffer.put((byte) 16);

        if (param.get(FIELD_USER_ID) != null) {
            byteBuffer.put(FIELD_USER_ID);
            byteBuffer.putShort((short)4);
            // Values must be boxed as Integer here and as Byte for the one-byte fields, or the
            // casts throw ClassCastException.
            byteBuffer.putInt(((Integer) param.get(FIELD_USER_ID)).intValue());
            length += 7;
        }

        if (param.get(FIELD_BIND_RESULT) != null) {
            byteBuffer.put(FIELD_BIND_RESULT);
            byteBuffer.putShort((short)1);
            byteBuffer.put((Byte) param.get(FIELD_BIND_RESULT));
            length += 4;
        }

        if (param.get(FIELD_AUTH_CODE) != null) {
            byteBuffer.put(FIELD_AUTH_CODE);
            String authCodeValue = (String) param.get(FIELD_AUTH_CODE);
            // The code is encoded with the platform default charset; its byte count, not its
            // character count, is declared and added to length.
            byteBuffer.putShort((short)authCodeValue.getBytes().length);
            byteBuffer.put(authCodeValue.getBytes());
            length += 3;
            length += authCodeValue.getBytes().length;
        }

        if (param.get(FIELD_BIKE_ID) != null) {
            byteBuffer.put(FIELD_BIKE_ID);
            // The declared length and the counted bytes both follow the array's length.
            byte[] bikeIdValue = (byte[]) param.get(FIELD_BIKE_ID);
            byteBuffer.putShort((short)bikeIdValue.length);
            byteBuffer.put(bikeIdValue);
            length += 3;
            length += bikeIdValue.length;
        }

        if (param.get(FIELD_CONNECT_RESULT) != null) {
            byteBuffer.put(FIELD_CONNECT_RESULT);
            byteBuffer.putShort((short)1);
            byteBuffer.put((Byte) param.get(FIELD_CONNECT_RESULT));
            length += 4;
        }

        // Written with one value byte whenever present, though parsePayload has no case for this
        // type.
        if (param.get(FIELD_TYPE_6) != null) {
            byteBuffer.put(FIELD_TYPE_6);
            byteBuffer.putShort((short)1);
            byteBuffer.put((Byte) param.get(FIELD_TYPE_6));
            length += 4;
        }


        // Fields go out in this fixed order, not map order; more than 500 bytes in total makes put
        // throw BufferOverflowException.
        byte[] temp = new byte[length];
        ((Buffer) byteBuffer).flip();
        byteBuffer.get(temp);
        return temp;
    }

    public int getUserId() {
        return userId;
    }

    public String getAuthCode() {
        return authCode;
    }

    public byte getBindResult() {
        return bindResult;
    }

    public String getBikeId() {
        // Returns null until a bike id field has been parsed.
        if(this.bikeId==null){
            return null;
        }
        return new String(this.bikeId);
    }

    public byte getConnectResult() {
        return connectResult;
    }
}
