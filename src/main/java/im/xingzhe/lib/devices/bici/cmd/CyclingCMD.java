/*
 * Decodes and encodes the cycling command as a chain of records, each one key byte, a signed
 * big-endian two-byte value length and the value. parsePayload reads the first record into fields
 * and then recurses on the bytes after it. Cycling and GPS records carry 20-byte blocks, which
 * parseCyclingData and parseGpsData split into big-endian integers and copy into new CyclingData
 * and GPSData objects. encodePayload writes the records present in a map after a two-byte header.
 * findTypedValue walks the same layout in a raw array to pull out the flag byte without building a
 * command.
 */
package im.xingzhe.lib.devices.bici.cmd;

import im.xingzhe.lib.devices.bici.BiciCommand;
import im.xingzhe.lib.devices.bici.BiciTimeCodec;
import im.xingzhe.lib.devices.bici.model.CyclingData;
import im.xingzhe.lib.devices.bici.model.GPSData;

import java.io.Serializable;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class CyclingCMD extends BiciCommand implements Serializable {

    public static final int TYPE_CYCLING_DATA = 1;  // 踏频 + 速度
    public static final int TYPE_GPS_DATA = 2;      // GPS
    public static final int TYPE_HEART_RATE = 3;    // 心率

    /**
     * Written as the first header byte by encodePayload and assigned to the inherited deviceId by
     * the no-argument constructor.
     */
    public static final byte CMD_CYCLING_ID = 0x05;

    /**
     * Record keys; in the stream each is followed by a two-byte length and the value bytes.
     */
    public static final byte KEY_CYCLING_DATA = 0x01;
    public static final byte KEY_GPS_DATA = 0x02;
    public static final byte KEY_HEART_RATE = 0x03;
    public static final byte KEY_FLAG = 0x04;

    /**
     * Fixed block sizes: encodePayload always writes these as the length field, and parsePayload
     * needs at least this many bytes after the record header before it reads a block.
     */
    public static final short CYCLING_DATA_LENGTH = 20;
    public static final short GPS_DATA_LENGTH = 20;

    public static final int DEFAULT_VALUE = 0;

    private int longitude;
    private int latitude;
    private int altitude;
    private long timestamp;
    private int speed;
    private short crank;            // 当前踏频
    private short wheel;            // 当前速度
    private int cumulativeCrank;    // 累计踏频
    private int cumulativeWheel;    // 累计速度
    private int duration;           // 本次运动时间
    private int distance;           // 本次运动距离
    private byte heartRate;
    private byte flag;

    private CyclingData cyclingData;
    private GPSData gpsData;

    /**
     * Raw blocks from the last parsed records; the parse helpers decode from these fields, so each
     * must be filled before its helper runs.
     */
    private byte[] cyclingBytes;
    private byte[] gpsBytes;

    /**
     * Used by toString to render timestamp as a local date and time.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Sets the inherited deviceId; the byte-array constructor instead hands the data to the
     * superclass constructor.
     */
    public CyclingCMD() {
        this.deviceId = CMD_CYCLING_ID;
    }

    public CyclingCMD(byte[] data) {
        super(data);
    }

    @Override
    public void parsePayload(byte[] data) {
        // Fewer than three bytes cannot hold a record header, which also ends the recursion on an
        // empty tail.
        if (data.length < 3) {
            return;
        }

        // key 1byte + valueLength(byteArray) 2byte + value nbyte
        ByteBuffer buffer = ByteBuffer.wrap(data);

        byte key = buffer.get();
        // getShort is signed, so lengths of 0x8000 and above read as negative and the next check
        // rejects them without changing any field.
        short valueLength = buffer.getShort();
        if (valueLength < 0 || valueLength > buffer.remaining()) {
            return;
        }
        // Size of the tail after this record; for example, 30 bytes that start with a 23-byte
        // cycling record (3 + 20) leave 7 bytes for the next call.
        byte[] leftData = new byte[data.length - 3 - valueLength];

        // Each case reads from offset 3, and the position is reset to 3 + valueLength after the
        // switch. A case that reads fewer or more bytes than valueLength therefore does not shift
        // the next record, and an unknown key is skipped by that reset.
        switch (key) {
            case KEY_CYCLING_DATA:
                // The block size comes from the constant, not from valueLength, so 20 bytes are
                // read whenever that many follow, even if they run into the next record.
                if (buffer.remaining() < CYCLING_DATA_LENGTH) {
                    return;
                }
                cyclingBytes = new byte[CYCLING_DATA_LENGTH];
                buffer.get(cyclingBytes);

                parseCyclingData();
                break;

            case KEY_GPS_DATA:
                if (buffer.remaining() < GPS_DATA_LENGTH) {
                    return;
                }
                gpsBytes = new byte[GPS_DATA_LENGTH];
                buffer.get(gpsBytes);

                parseGpsData();
                break;

            case KEY_HEART_RATE:
                if (!buffer.hasRemaining()) {
                    return;
                }
                // Heart rate and flag take one byte whatever valueLength declares.
                heartRate = buffer.get();
                break;

            case KEY_FLAG:
                if (!buffer.hasRemaining()) {
                    return;
                }
                flag = buffer.get();
                break;
        }

        ((Buffer) buffer).position(3 + valueLength);
        // 是否还有多余数据
        if (buffer.remaining() >= leftData.length) {
            // After the reset, remaining equals leftData.length, so the whole tail is copied and
            // parsed in a nested call.
            buffer.get(leftData);
            parsePayload(leftData);
        }
    }

    /**
     * Splits the block into wheel total (4 bytes), crank total (4), crank (2), wheel (2), duration
     * (4) and distance (4), which adds up to 20. The model receives cumulativeCrank as cadence
     * time and cumulativeWheel as distance; duration and distance stay only in this command's
     * fields.
     */
    private void parseCyclingData() {
        ByteBuffer buffer = ByteBuffer.wrap(cyclingBytes);
        cumulativeWheel = buffer.getInt();
        cumulativeCrank = buffer.getInt();
        crank = buffer.getShort();
        wheel = buffer.getShort();
        duration = buffer.getInt();
        distance = buffer.getInt();

        CyclingData cyclingData = new CyclingData();
        cyclingData.setCadence(crank);
        cyclingData.setWheelRpm(wheel);
        cyclingData.setCadenceTime(cumulativeCrank);
        cyclingData.setDistance(cumulativeWheel);
        setCyclingData(cyclingData);
    }

    /**
     * Reads five big-endian ints in order: longitude, latitude, altitude, an encoded time that
     * BiciTimeCodec.decodeTime turns into the long timestamp, and speed. The raw integers go into
     * a new GPSData without any scaling.
     */
    private void parseGpsData() {
        ByteBuffer buffer = ByteBuffer.wrap(gpsBytes);
        longitude = buffer.getInt();
        latitude = buffer.getInt();
        altitude = buffer.getInt();
        timestamp = BiciTimeCodec.decodeTime(buffer.getInt());
        speed = buffer.getInt();

        GPSData gpsData = new GPSData();
        gpsData.setLon((float) longitude);
        gpsData.setLat(latitude);
        gpsData.setAlt(altitude);
        gpsData.setTimestamp(timestamp);
        gpsData.setSpeed(speed);
        setGpsData(gpsData);
    }

    @Override
    protected byte[] encodePayload(Map<Byte, Object> dataMap) {
        int len = 0;
        // Scratch space; only the first len bytes are returned.
        ByteBuffer buffer = ByteBuffer.allocate(500);
        buffer.put(CMD_CYCLING_ID);
        buffer.put((byte) 16);
        len += 2;

        if (dataMap.get(KEY_CYCLING_DATA) != null) {
            buffer.put(KEY_CYCLING_DATA);
            buffer.putShort(CYCLING_DATA_LENGTH);
            byte[] data = (byte[]) dataMap.get(KEY_CYCLING_DATA);
            buffer.put(data);
            // len adds CYCLING_DATA_LENGTH, not data.length, so the returned bytes match what was
            // written only when the supplied block is 20 bytes; the same holds for GPS below.
            len += 3;
            len += CYCLING_DATA_LENGTH;
        }

        if (dataMap.get(KEY_GPS_DATA) != null) {
            buffer.put(KEY_GPS_DATA);
            buffer.putShort(GPS_DATA_LENGTH);
            byte[] data = (byte[]) dataMap.get(KEY_GPS_DATA);
            buffer.put(data);
            len += 3;
            len += GPS_DATA_LENGTH;
        }

        if (dataMap.get(KEY_HEART_RATE) != null) {
            buffer.put(KEY_HEART_RATE);
            // The map value must be a boxed Byte; a value of another boxed type throws
            // ClassCastException on this cast.
            byte heartRate = (byte) dataMap.get(KEY_HEART_RATE);
            buffer.putShort((short) 1);
            buffer.put(heartRate);
            len += 4;
        }

        if (dataMap.get(KEY_FLAG) != null) {
            buffer.put(KEY_FLAG);
            byte flag = (byte) dataMap.get(KEY_FLAG);
            buffer.putShort((short) 1);
            buffer.put(flag);
            len += 4;
        }

        // flip moves the limit to the end of the written bytes and the position to 0, so get
        // copies the first len bytes.
        byte[] result = new byte[len];
        ((Buffer) buffer).flip();
        buffer.get(result);

        return result;
    }

    @Override
    public String toString() {
        // The Date constructor treats timestamp as milliseconds since the epoch.
        return "lon = " + longitude + "\n lat = " + latitude
                + "\n timestamp = " + timestamp + "\n timeString = " + dateFormat.format(new Date(timestamp))
                + "\n heartrate = " + heartRate + "\n alt = " + altitude
                + "\n speed = " + speed + "\n cum_crank = " + cumulativeCrank
                + "\n cum_wheel = " + cumulativeWheel + "\n crank = " + crank
                + "\n wheel = " + wheel + "\n duration = " + duration
                + "\n distance = " + distance + "\n flag = " + flag;
    }

    public GPSData getGpsData() {
        return gpsData;
    }

    public void setGpsData(GPSData gpsData) {
        this.gpsData = gpsData;
    }

    public byte getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(byte heartRate) {
        this.heartRate = heartRate;
    }

    public byte getFlag() {
        return flag;
    }

    public void setFlag(byte flag) {
        this.flag = flag;
    }

    public CyclingData getCyclingData() {
        return cyclingData;
    }

    public void setCyclingData(CyclingData cyclingData) {
        this.cyclingData = cyclingData;
    }

    public int getLongitude() {
        return longitude;
    }

    public void setLongitude(int longitude) {
        this.longitude = longitude;
    }

    public int getLatitude() {
        return latitude;
    }

    public void setLatitude(int latitude) {
        this.latitude = latitude;
    }

    public int getAltitude() {
        return altitude;
    }

    public void setAltitude(int altitude) {
        this.altitude = altitude;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public short getCrank() {
        return crank;
    }

    public void setCrank(short crank) {
        this.crank = crank;
    }

    public short getWheel() {
        return wheel;
    }

    public void setWheel(short wheel) {
        this.wheel = wheel;
    }

    public int getCumulativeCrank() {
        return cumulativeCrank;
    }

    public void setCumulativeCrank(int cumulativeCrank) {
        this.cumulativeCrank = cumulativeCrank;
    }

    public int getCumulativeWheel() {
        return cumulativeWheel;
    }

    public void setCumulativeWheel(int cumulativeWheel) {
        this.cumulativeWheel = cumulativeWheel;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public byte[] getCyclingBytes() {
        return cyclingBytes;
    }

    public void setCyclingBytes(byte[] cyclingBytes) {
        this.cyclingBytes = cyclingBytes;
    }

    public byte[] getGpsBytes() {
        return gpsBytes;
    }

    public void setGpsBytes(byte[] gpsBytes) {
        this.gpsBytes = gpsBytes;
    }

    // 逐个跳过 key + valueLength + value，返回 KEY_FLAG 的值，找不到返回 -1
    public static int findTypedValue(byte[] data, int startIndex) {
        // Recurses once per skipped record. A start that leaves fewer than three bytes, including
        // the end of the array, yields -1. Example: bytes 01 00 02 AA BB 04 00 01 07 from index 0
        // jump to index 5, and the second record returns 7.
        if (data == null || startIndex < 0 || startIndex + 3 > data.length) {
            return -1;
        }
        int index = startIndex;

        byte key = data[index++];
        // Assembled big-endian; casting back to short keeps lengths of 0x8000 and above negative,
        // and the check below turns them into -1.
        short length = (short) (((data[index++] << 8) | (data[index++] & 0xFF)) & 0xFFFF);

        if (key == KEY_FLAG) {
            // The byte is sign-extended, so flag values 0x80 to 0xFF come back negative, and 0xFF
            // returns the same -1 as not found; the flag record's own length is not checked.
            return index < data.length ? data[index] : -1;
        }

        if (length < 0) {
            return -1;
        }

        return findTypedValue(data, index + length);
    }
}
