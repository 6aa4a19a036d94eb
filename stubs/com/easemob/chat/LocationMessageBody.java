// Stand-in for the Easemob chat SDK 2.x (com.easemob), not served by any registry: a location body.
package com.easemob.chat;

public class LocationMessageBody extends MessageBody {
    private final String address;
    private final double latitude;
    private final double longitude;

    public LocationMessageBody(String address, double latitude, double longitude) {
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
