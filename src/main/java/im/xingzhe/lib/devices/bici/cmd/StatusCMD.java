/*
 * Builds and reads the status command 06: a set of one-byte status fields plus raw content and a
 * GPS block. parsePayload reads one type-length-value field per call, stores it in the matching
 * field and recurses on the rest. A GPS block of at least 20 bytes is further decoded by
 * parseGpsData into position, altitude, time and speed. encodePayload writes the same fields from
 * a map keyed by the FIELD_ constants, and the getters expose what parsing stored.
 */
package im.xingzhe.lib.devices.bici.cmd;

import im.xingzhe.lib.devices.bici.BiciCommand;
import im.xingzhe.lib.devices.bici.BiciTimeCodec;

import java.io.Serializable;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Map;

/**
 * 命令号：06
 * 状态信息
 */
public class StatusCMD extends BiciCommand implements Serializable {

    /**
     * 具备的状态
     */
    public static final byte FIELD_STATUS = 0x01;
    /**
     * GPS状态
     */
    public static final byte FIELD_GPS = 0x02;
    /**
     * GSM状态
     */
    public static final byte FIELD_GSM = 0x03;
    /**
     * 具体的内容
     */
    public static final byte FIELD_CONTENT = 0x04;
    /**
     * 铃声
     */
    public static final byte FIELD_SOUND = 0x05;
    /**
     * 告警提醒
     */
    public static final byte FIELD_ALARM = 0x06;
    /**
     * 电池电量状态
     */
    public static final byte FIELD_BATTERY = 0x07;
    /**
     * 锁状态
     */
    public static final byte FIELD_LOCK = 0x08;
    /**
     * GPS数据
     */
    public static final byte FIELD_PAYLOAD = 0x09;
    /**
     * 当前GPS是否有效
     */
    public static final byte FIELD_GPS_SIGN = 0x0A;




    // 通用状态值
    /**
     * 状态1
     */
    public static final byte STATE_OFF_1 = 0x01;
    /**
     * 状态2
     */
    public static final byte STATE_ON_2 = 0x02;



    /**
     * Size of the GPS block: five big-endian 4-byte integers.
     */
    public static final short PAYLOAD_LENGTH = 20;
    public static final byte COMMAND_TYPE = 0x06;

    private byte status;
    private byte gps;
    private byte gsm;
    private byte[] content;
    private byte sound;
    private byte alarm;
    private byte battery;
    private byte lock;


    private float lon;
    private float lat;
    private float alt;
    /**
     * The raw 32-bit device time read as unsigned, kept alongside the decoded timeStamp.
     */
    private long biciTime;
    private long timeStamp;
    private float speed;
    private byte[] payload;


    private byte gpsSign;

    public StatusCMD() {
        this.deviceId = COMMAND_TYPE;
    }

    public StatusCMD(byte[] bytes) {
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
        // Bytes after the current field; the check above keeps this size non-negative, and the
        // recursion ends once a tail shorter than 3 bytes is passed in.
        byte[] remain = new byte[payload.length - length - 3];

        switch (type) {
            case FIELD_STATUS:
                // Single-byte fields take the first value byte only when the declared length is at
                // least 1; a zero-length field leaves the stored value as it was.
                if (length >= 1) {
                    status = byteBuffer.get();
                }
                break;

            case FIELD_GPS:
                if (length >= 1) {
                    gps = byteBuffer.get();
                }
                break;

            case FIELD_GSM:
                if (length >= 1) {
                    gsm = byteBuffer.get();
                }
                break;

            case FIELD_CONTENT:
                // Copies exactly length bytes, so a zero-length field stores an empty array rather
                // than null.
                this.content = new byte[length];
                byteBuffer.get(this.content);
                break;

            case FIELD_SOUND:
                if (length >= 1) {
                    sound = byteBuffer.get();
                }
                break;

            case FIELD_ALARM:
                if (length >= 1) {
                    alarm = byteBuffer.get();
                }
                break;

            case FIELD_BATTERY:
                if (length >= 1) {
                    battery = byteBuffer.get();
                }
                break;

            case FIELD_LOCK:
                if (length >= 1) {
                    lock = byteBuffer.get();
                }
                break;

            case FIELD_PAYLOAD:
                // The raw block is always kept, but it is decoded only when it holds the 20 bytes
                // parseGpsData reads; a 12-byte block sets payload and leaves lon through speed
                // unchanged.
                this.payload = new byte[length];
                byteBuffer.get(this.payload);
                if (length >= PAYLOAD_LENGTH) {
                    parseGpsData();
                }
                break;

            case FIELD_GPS_SIGN:
                if (length >= 1) {
                    gpsSign = byteBuffer.get();
                }
                break;
        }

        ((Buffer) byteBuffer).position(3 + length);
        byteBuffer.get(remain);

        parsePayload(remain);
    }

    // 依次为经度、纬度、海拔、时间、速度，各4字节
    private void parseGpsData() {
        // Reads from the start of the stored block, so any bytes after the first 20 are ignored.
        ByteBuffer byteBuffer = ByteBuffer.wrap(this.payload);
        // Each integer is widened to float unchanged, with no scaling, so a raw 1234567 becomes
        // 1234567.0.
        this.lon = byteBuffer.getInt();
        this.lat = byteBuffer.getInt();
        this.alt = byteBuffer.getInt();
        int temp = byteBuffer.getInt();
        // Masking keeps the value unsigned: raw bytes FF FF FF FF give 4294967295 instead of -1.
        this.biciTime = temp & 0xFFFFFFFFL;
        // The same signed int is passed to BiciTimeCodec.decodeTime to get the timestamp that
        // toString also formats.
        this.timeStamp = BiciTimeCodec.decodeTime(temp);
        this.speed = byteBuffer.getInt();
    }

    @Override
    public String toString() {
        return "status = " + status
                + "\n gps = " + gps
                + "\n gsm = " + gsm
                + "\n sound = " + sound
                + "\n alarm = " + alarm
                + "\n battery = " + battery
                + "\n lock = " + lock
                + "\n lon = " + lon
                + "\n lat = " + lat
                + "\n alt = " + alt
                + "\n biciTime = " + biciTime
                + "\n timeStamp = " + timeStamp
                + "\n timeString = " + BiciTimeCodec.formatTimestamp(1, timeStamp)
                + "\n speed = " + speed
                + "\n gpsSign = " + gpsSign;

    }

    @Override
    protected byte[] encodePayload(Map<Byte, Object> param) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(500);
        // Counts the command byte and the flag byte 16 written next; each one-byte field then adds
        // 4 (type, two length bytes, value).
        int length = 2;

        byteBuffer.put(COMMAND_TYPE);
        // 标志字节
        byteBuffer.put((byte) 16);

        if (param.get(FIELD_STATUS) != null) {
            byteBuffer.put(FIELD_STATUS);
            byteBuffer.putShort((short) 1);
            // Map values for the one-byte fields must be boxed Byte, or the cast throws
            // ClassCastException.
            byteBuffer.put((Byte) param.get(FIELD_STATUS));
            length += 4;
        }

        if (param.get(FIELD_GPS) != null) {
            byteBuffer.put(FIELD_GPS);
            byteBuffer.putShort((short) 1);
            byteBuffer.put((Byte) param.get(FIELD_GPS));
            length += 4;
        }

        if (param.get(FIELD_GSM) != null) {
            byteBuffer.put(FIELD_GSM);
            byteBuffer.putShort((short) 1);
            byteBuffer.put((Byte) param.get(FIELD_GSM));
            length += 4;
        }

        if (param.get(FIELD_CONTENT) != null) {
            byteBuffer.put(FIELD_CONTENT);
            byte[] contentValue = (byte[]) param.get(FIELD_CONTENT);
            // The content length is taken from the array, so its declared and counted sizes always
            // match.
            byteBuffer.putShort((short) contentValue.length);
            byteBuffer.put(contentValue);
            length += 3;
            length += contentValue.length;
        }

        if (param.get(FIELD_SOUND) != null) {
            byteBuffer.put(FIELD_SOUND);
            byteBuffer.putShort((short) 1);
            byteBuffer.put((Byte) param.get(FIELD_SOUND));
            length += 4;
        }

        if (param.get(FIELD_ALARM) != null) {
            byteBuffer.put(FIELD_ALARM);
            byteBuffer.putShort((short) 1);
            byteBuffer.put((Byte) param.get(FIELD_ALARM));
            length += 4;
        }

        if (param.get(FIELD_BATTERY) != null) {
            byteBuffer.put(FIELD_BATTERY);
            byteBuffer.putShort((short) 1);
            byteBuffer.put((Byte) param.get(FIELD_BATTERY));
            length += 4;
        }

        if (param.get(FIELD_LOCK) != null) {
            byteBuffer.put(FIELD_LOCK);
            byteBuffer.putShort((short) 1);
            byteBuffer.put((Byte) param.get(FIELD_LOCK));
            length += 4;
        }

        if (param.get(FIELD_PAYLOAD) != null) {
            byteBuffer.put(FIELD_PAYLOAD);
            byte[] payloadValue = (byte[]) param.get(FIELD_PAYLOAD);
            // The declared length is fixed at PAYLOAD_LENGTH and 20 is counted below, so the array
            // must hold exactly 20 bytes for the frame to match what is written.
            byteBuffer.putShort(PAYLOAD_LENGTH);
            byteBuffer.put(payloadValue);
            length += 3;
            length += 20;
        }

        if (param.get(FIELD_GPS_SIGN) != null) {
            byteBuffer.put(FIELD_GPS_SIGN);
            byteBuffer.putShort((short) 1);
            byteBuffer.put((Byte) param.get(FIELD_GPS_SIGN));
            length += 4;
        }


        // Fields are written in this fixed order whatever the map's order; put throws
        // BufferOverflowException if they exceed the 500-byte buffer.
        byte[] temp = new byte[length];
        ((Buffer) byteBuffer).flip();
        byteBuffer.get(temp);
        return temp;
    }

    public byte getStatus() {
        return status;
    }

    public byte getGps() {
        return gps;
    }

    public byte getGsm() {
        return gsm;
    }

    public byte[] getContent() {
        return content;
    }

    public byte getSound() {
        return sound;
    }

    public byte getAlarm() {
        return alarm;
    }

    public byte getBattery() {
        return battery;
    }

    public byte getLock() {
        return lock;
    }

    public float getLon() {
        return lon;
    }

    public float getLat() {
        return lat;
    }

    public float getAlt() {
        return alt;
    }

    /**
     * Returns the value decoded by BiciTimeCodec, not the raw device time kept in biciTime.
     */
    public long getTimeStamp() {
        return timeStamp;
    }

    public float getSpeed() {
        return speed;
    }

    public byte[] getPayload() {
        return payload;
    }

    public byte getGpsSign() {
        return gpsSign;
    }

    public void setGpsSign(byte gpsSign) {
        this.gpsSign = gpsSign;
    }
}
