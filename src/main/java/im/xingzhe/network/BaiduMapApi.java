/*
 * Turns lists of route points into riding-direction requests, and addresses into geocoding
 * requests, sent as GET calls that ApiClient2 builds on the paths baidu_direction and
 * baidu_geocoder. Both direction entry points first convert their points into Baidu
 * latitude/longitude pairs, and direction then builds the parameter map they share. directionCall
 * and geoDirectionCall return a Call that has not been started, while requestDirection and geocode
 * enqueue theirs with the given callback.
 */
package im.xingzhe.network;

import im.xingzhe.model.json.BiciLatlng;
import im.xingzhe.model.lushu.WayPoint;
import im.xingzhe.model.map.GeoPoint;
import im.xingzhe.model.map.IGeoPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Callback;

/**
 * Baidu map web services (riding directions, geocoding) through the app server's proxy paths;
 * parameters and replies in Baidu's format, coordinates in BD09.
 */
public class BaiduMapApi {

    private static Call call(String path, HashMap<String, Object> params) {
        // Built first: building the request sets up the client when nothing has yet.
        Request request = ApiClient2.buildGetRequest(path, params).build();
        return ApiClient2.httpClient.newCall(request);
    }

    private static Call direction(List<double[]> points) {
        HashMap<String, Object> p = new HashMap<>();
        p.put("mode", "riding");
        p.put("coord_type", "bd09ll");
        // At least one point is needed; the first point is the origin and the last the
        // destination, so a single point makes both the same.
        double[] start = points.get(0);
        double[] end = points.get(points.size() - 1);
        p.put("origin", start[0] + "," + start[1]);
        p.put("destination", end[0] + "," + end[1]);
        // Only the points between the two ends become waypoints, joined by '|'; four points give
        // "lat1,lng1|lat2,lng2" from indexes 1 and 2.
        if (points.size() > 2) {
            StringBuilder waypoints = new StringBuilder();
            for (int i = 1; i < points.size() - 1; i++) {
                if (waypoints.length() > 0) {
                    waypoints.append('|');
                }
                waypoints.append(points.get(i)[0]).append(',').append(points.get(i)[1]);
            }
            p.put("waypoints", waypoints.toString());
        }
        return call("baidu_direction", p);
    }

    public static Call directionCall(List<BiciLatlng> points) {
        List<double[]> list = new ArrayList<>();
        for (BiciLatlng b : points) {
            // Each point goes through GeoPoint.fromEarth and toBaidu so that it matches the bd09ll
            // coord_type sent with the request.
            IGeoPoint bd = GeoPoint.fromEarth(b.getLatitude(), b.getLongitude()).toBaidu();
            list.add(new double[]{bd.getLatitude(), bd.getLongitude()});
        }
        return direction(list);
    }

    public static Call geoDirectionCall(ArrayList<WayPoint> points) {
        List<double[]> list = new ArrayList<>();
        for (WayPoint w : points) {
            IGeoPoint bd = w.toBaidu();
            list.add(new double[]{bd.getLatitude(), bd.getLongitude()});
        }
        return direction(list);
    }

    public static void requestDirection(Callback callback, List<BiciLatlng> points) {
        directionCall(points).enqueue(callback);
    }

    public static void geocode(Callback callback, String address) {
        HashMap<String, Object> p = new HashMap<>();
        p.put("address", address);
        p.put("output", "json");
        call("baidu_geocoder", p).enqueue(callback);
    }
}
