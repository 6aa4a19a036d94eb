/*
 * Copies one database PacePoint into a flat object whose snake_case field names serve as its json
 * keys. create is the only method that sets the fields, and the getters expose the copy.
 */
package im.xingzhe.model.jsonlocal;

import im.xingzhe.model.database.PacePoint;
import im.xingzhe.util.AppUtils;

/**
 * A pace point (kilometre segment) of a workout, json form for upload.
 */
public class JSegmentKm {

    private int index;
    private int type;
    private double latitude;
    private double longitude;
    private double altitude;
    private long timestamp;
    private double distance;
    private long duration;
    private double max_speed;

    public static JSegmentKm create(PacePoint point) {
        JSegmentKm j = new JSegmentKm();
        j.index = point.getIndex();
        j.type = point.getType();
        // The coordinates pass through AppUtils.roundToPlaces with six places, while altitude,
        // distance and max speed get two; index, type, timestamp and duration are copied
        // unchanged.
        j.latitude = AppUtils.roundToPlaces(point.getLatitude(), 6);
        j.longitude = AppUtils.roundToPlaces(point.getLongitude(), 6);
        j.altitude = AppUtils.roundToPlaces(point.getAltitude(), 2);
        j.timestamp = point.getTimestamp();
        j.distance = AppUtils.roundToPlaces(point.getDistance(), 2);
        j.duration = point.getDuration();
        j.max_speed = AppUtils.roundToPlaces(point.getMaxSpeed(), 2);
        return j;
    }

    public int getIndex() { return index; }
    public int getType() { return type; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public double getAltitude() { return altitude; }
    public long getTimestamp() { return timestamp; }
    public double getDistance() { return distance; }
    public long getDuration() { return duration; }
    public double getMax_speed() { return max_speed; }
}
