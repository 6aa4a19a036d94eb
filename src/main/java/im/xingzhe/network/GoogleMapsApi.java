package im.xingzhe.network;

import com.baidu.mapapi.model.LatLng;

import im.xingzhe.model.json.BiciLatlng;

import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Callback;

/**
 * Google Maps web services (directions, elevation, static map) through the app server's proxy
 * paths, as ApiClient2.getGoogleDirection does; parameters and replies in Google's format.
 */
public class GoogleMapsApi {

    private static Call call(String path, HashMap<String, Object> params) {
        // Built first: building the request sets up the client when nothing has yet.
        Request request = ApiClient2.buildGetRequest(path, params).build();
        return ApiClient2.httpClient.newCall(request);
    }

    private static String latLng(double lat, double lng) {
        return lat + "," + lng;
    }

    /** spherical: the route follows the ground (avoids highways); smoothed: without alternatives. */
    public static Call getDirectionsCall(List<BiciLatlng> points, boolean spherical, boolean smoothed) {
        HashMap<String, Object> p = new HashMap<>();
        p.put("mode", "walking");
        p.put("alternatives", String.valueOf(!smoothed));
        if (spherical) {
            p.put("avoid", "highways");
        }
        p.put("units", "metric");
        BiciLatlng start = points.get(0);
        BiciLatlng end = points.get(points.size() - 1);
        p.put("origin", latLng(start.getLatitude(), start.getLongitude()));
        p.put("destination", latLng(end.getLatitude(), end.getLongitude()));
        if (points.size() > 2) {
            StringBuilder waypoints = new StringBuilder();
            for (int i = 1; i < points.size() - 1; i++) {
                if (waypoints.length() > 0) {
                    waypoints.append('|');
                }
                waypoints.append(latLng(points.get(i).getLatitude(), points.get(i).getLongitude()));
            }
            p.put("waypoints", waypoints.toString());
        }
        return call("google_direction", p);
    }

    /** elevation of one point; sensor: the point comes from the device's gps. */
    public static void getElevation(Callback callback, LatLng latLng, boolean sensor) {
        HashMap<String, Object> p = new HashMap<>();
        p.put("locations", latLng(latLng.latitude, latLng.longitude));
        p.put("sensor", String.valueOf(sensor));
        call("google_elevation", p).enqueue(callback);
    }

    /** A static map image of the encoded path with markers at the given points. */
    public static void getStaticMap(Callback callback, String encodedPath, List<LatLng> markers) {
        HashMap<String, Object> p = new HashMap<>();
        p.put("size", "640x320");
        p.put("path", "enc:" + encodedPath);
        StringBuilder m = new StringBuilder();
        for (LatLng point : markers) {
            if (m.length() > 0) {
                m.append('|');
            }
            m.append(latLng(point.latitude, point.longitude));
        }
        p.put("markers", m.toString());
        call("google_staticmap", p).enqueue(callback);
    }
}
