/*
 * Mutable GPS sample filled entirely through setters, with float position, altitude and speed and
 * a long timestamp.
 */
package im.xingzhe.lib.devices.bici.model;

import im.xingzhe.lib.devices.bici.BiciTimeCodec;

import java.io.Serializable;

public class GPSData implements Serializable{

    private float lon;
    private float lat;
    private float alt;
    private long timestamp;
    private float speed;
    private String timeString;
    public GPSData(){

    }

    @Override
    public String toString() {
        // The time text is computed from timestamp by BiciTimeCodec.formatTimestamp on each call,
        // not taken from the timeString field.
        String result = "\n lon = " + lon +
                "\n lat = " + lat +
                "\n alt = " + alt +
                "\n timeStamp = " + timestamp +
                "\n speed = " + speed +
                "\n timeString = " + BiciTimeCodec.formatTimestamp(1, timestamp)
        ;

        return result;
    }

    public float getLon() {
        return lon;
    }

    public void setLon(float lon) {
        this.lon = lon;
    }

    public float getLat() {
        return lat;
    }

    public void setLat(float lat) {
        this.lat = lat;
    }

    public float getAlt() {
        return alt;
    }

    public void setAlt(float alt) {
        this.alt = alt;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public String getTimeString() {
        return timeString;
    }

    /**
     * Stored as given and independent of setTimestamp, so the two can disagree; toString ignores
     * this field.
     */
    public void setTimeString(String timeString) {
        this.timeString = timeString;
    }
}
