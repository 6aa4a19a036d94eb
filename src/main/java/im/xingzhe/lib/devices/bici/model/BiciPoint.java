/*
 * Decodes one recorded track point from a 34-byte big-endian record of seven 4-byte ints followed
 * by three 2-byte shorts. The device time is converted by BiciTimeCodec.decodeTime and also
 * formatted once into timeString in the default time zone. The setters change fields independently
 * and never refresh timeString. The index is supplied by the caller rather than read from the
 * record.
 */
package im.xingzhe.lib.devices.bici.model;

import im.xingzhe.lib.devices.bici.BiciTimeCodec;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;

public class BiciPoint implements Serializable{

    private int lon;
    private int lat;
    private int alt;
    private long timestamp;
    private String timeString;
    private int speed;
    private int cumulativeWheel;
    private int cumulativeCrank;
    private short crank;
    private short wheel;
    private short flag;
    private int index;

    public BiciPoint(final byte[] value, int index){
        String timeFormat = "yyyy-MM-dd HH:mm:ss";
        // A new formatter per call keeps SimpleDateFormat, which is not thread-safe, from being
        // shared between threads.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(timeFormat);
        ByteBuffer buffer = ByteBuffer.wrap(value);
        lon = buffer.getInt();
        lat = buffer.getInt();
        alt = buffer.getInt();
        // Offset 12 holds the device time; the decoded long is passed to DateFormat.format, which
        // treats a Number as epoch milliseconds.
        timestamp = BiciTimeCodec.decodeTime(buffer.getInt());
        timeString = simpleDateFormat.format(timestamp);
        speed = buffer.getInt();
        cumulativeWheel = buffer.getInt();
        cumulativeCrank = buffer.getInt();
        // Signed shorts: a raw value above 32767 is stored as a negative number.
        crank = buffer.getShort();
        wheel = buffer.getShort();
        flag = buffer.getShort();

        // Bytes after offset 34 are ignored, and a shorter array throws BufferUnderflowException
        // before this line is reached.
        this.index = index;
    }

    @Override
    public String toString() {
        String result = "\n index = " + index +
                "\n lon = " + lon +
                "\n lat = " + lat +
                "\n alt = " + alt +
                "\n timestamp = " + timestamp + " , " + timeString +
                "\n speed = " + speed +
                "\n cumulativecrank = " + cumulativeCrank +
                "\n cumulativewheel = " + cumulativeWheel +
                "\n crank = " + crank +
                "\n wheel = " + wheel +
                "\n flag = " + flag;

        return result;
    }

    public int getIndex() {
        return index;
    }

    public short getFlag() {
        return flag;
    }

    public void setFlag(short flag) {
        this.flag = flag;
    }

    public int getLon() {
        return lon;
    }

    public void setLon(int lon) {
        this.lon = lon;
    }

    public int getLat() {
        return lat;
    }

    public void setLat(int lat) {
        this.lat = lat;
    }

    public int getAlt() {
        return alt;
    }

    public void setAlt(int alt) {
        this.alt = alt;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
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
}
