// Stand-in for the Baidu Location SDK (com.baidu.location): a location fix. Speed is in km/h.
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;

    private int locType;
    /**
     * Nothing in this stub sets city or province, so getCity and getProvince give null even after
     * setIsNeedAddress(true), while the Baidu SDK fills them in from the address.
     */
    private String time, coorType, city, province;
    private double latitude = Double.MIN_VALUE, longitude = Double.MIN_VALUE, altitude = Double.MIN_VALUE;
    private boolean hasRadius;
    private float radius, speed, direction = -1;

    public BDLocation() {
    }

    public BDLocation(BDLocation l) {
        locType = l.locType;
        time = l.time;
        coorType = l.coorType;
        city = l.city;
        province = l.province;
        latitude = l.latitude;
        longitude = l.longitude;
        altitude = l.altitude;
        hasRadius = l.hasRadius;
        radius = l.radius;
        speed = l.speed;
        direction = l.direction;
    }

    public int getLocType() {
        return locType;
    }

    public void setLocType(int locType) {
        this.locType = locType;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCoorType() {
        return coorType;
    }

    void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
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

    public boolean hasRadius() {
        return hasRadius;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
        hasRadius = true;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getDirection() {
        return direction;
    }

    public void setDirection(float direction) {
        this.direction = direction;
    }
}
