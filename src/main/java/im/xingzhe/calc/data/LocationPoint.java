/*
 * Holds one position fix as plain fields copied out of an android Location, together with the
 * Location itself and a status. Instances are refilled rather than rebuilt: copy writes every
 * field into a target, duplicate gives a clone through Object.clone, and onChanged clears
 * everything back to the values a new object has. toLatLng turns the stored coordinates into a
 * Baidu map LatLng.
 */
package im.xingzhe.calc.data;

import android.location.Location;

import com.baidu.mapapi.model.LatLng;

/**
 * 经纬度点
 */
public class LocationPoint implements ChangeListener, Cloneable {

    private Location location;
    /**
     * onChanged restores these same starting values, 90 and 180, not zero.
     */
    private double latitude = 90D, longitude = 180D, altitude;
    private float accuracy, speed, bearing;
    private int status;
    private long time;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return duplicate();
    }

    public LocationPoint() {
    }

    /**
     * location must not be null, because its getters are called directly. Sets status to 1, while
     * the no-argument constructor and onChanged leave it at 0.
     */
    public LocationPoint(Location location) {
        this.location = location;
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
        this.altitude = location.getAltitude();
        this.accuracy = location.getAccuracy();
        this.speed = location.getSpeed();
        this.bearing = location.getBearing();
        this.time = location.getTime();
        this.status = 1;
    }

    /**
     * Fills into, or a new object when into is null, and returns it. The Location reference is
     * shared, not copied, so both points hold the same Location object.
     */
    public LocationPoint copy(LocationPoint into) {
        if (into == null) {
            into = new LocationPoint();
        }
        into.location = location;
        into.latitude = latitude;
        into.longitude = longitude;
        into.altitude = altitude;
        into.accuracy = accuracy;
        into.speed = speed;
        into.bearing = bearing;
        into.time = time;
        into.status = status;
        return into;
    }

    /**
     * Object.clone copies the fields, so the Location object is shared with the source. It returns
     * null if cloning throws.
     */
    public LocationPoint duplicate() {
        try {
            return (LocationPoint) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Restores the field initializer values, so a reset object holds the same field values as a
     * new one.
     */
    @Override
    public void onChanged() {
        location = null;
        latitude = 90D;
        longitude = 180D;
        altitude = 0D;
        accuracy = 0F;
        speed = 0F;
        bearing = 0F;
        time = 0L;
        status = 0;
    }

    /**
     * Built from the stored latitude and longitude, not from location, so setLatitude and
     * setLongitude change the result even when location is set.
     */
    public LatLng toLatLng() {
        return new LatLng(latitude, longitude);
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getBearing() {
        return bearing;
    }

    public void setBearing(float bearing) {
        this.bearing = bearing;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
