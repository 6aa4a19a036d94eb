/*
 * Computes great-circle distances in metres with the haversine formula on a sphere of mean Earth
 * radius. Every overload, whatever point type it takes, ends in distance(double, double, double,
 * double).
 */
package im.xingzhe.util;

import android.location.Location;

import com.baidu.mapapi.model.LatLng;

import im.xingzhe.calc.data.LocationPoint;
import im.xingzhe.calc.data.WorkoutSample;

/**
 * Great-circle distances in metres.
 */
public class GeoUtils {

    /**
     * Mean Earth radius in metres.
     */
    private static final double EARTH_RADIUS = 6371008.8;

    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        // h is the haversine of the central angle, and the distance is 2R·asin(√h).
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // Clamping √h to 1 keeps asin in its domain when rounding pushes it just over 1 near
        // antipodal points. Example: one degree of latitude gives asin(sin 0.5°) = 0.5° ≈
        // 0.0087266 rad, and 2 × 6371008.8 × 0.0087266 ≈ 111195 m.
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    public static double distance(Location l1, Location l2) {
        return distance(l1.getLatitude(), l1.getLongitude(), l2.getLatitude(), l2.getLongitude());
    }

    public static double distance(LocationPoint p1, LocationPoint p2) {
        return distance(p1.getLatitude(), p1.getLongitude(), p2.getLatitude(), p2.getLongitude());
    }

    public static double distance(WorkoutSample s1, WorkoutSample s2) {
        // Workout samples are measured through their locations, using the LatLng overload.
        return distanceBetween(s1.getLocation(), s2.getLocation());
    }

    public static double distanceBetween(LatLng p1, LatLng p2) {
        return distance(p1.latitude, p1.longitude, p2.latitude, p2.longitude);
    }

    public static double distanceBetween(double lat1, double lng1, double lat2, double lng2) {
        return distance(lat1, lng1, lat2, lng2);
    }

    public static double calculateDistance(LatLng p1, LatLng p2) {
        return distanceBetween(p1, p2);
    }

    public static double calculateDistance(double lat1, double lng1, double lat2, double lng2) {
        return distance(lat1, lng1, lat2, lng2);
    }

    public static double getDistance(LatLng p1, LatLng p2) {
        return distanceBetween(p1, p2);
    }

    public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
        return distance(lat1, lng1, lat2, lng2);
    }
}
