package im.xingzhe.util.map;

import com.baidu.mapapi.model.LatLng;

import im.xingzhe.util.GeoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Geometry on paths of map points: polyline encoding (5 decimals, the form RoutePolyline decodes),
 * nearness of a point to a path, and resampling at even distances.
 */
public class MapGeometry {

    private static final double EARTH_RADIUS = 6371009;

    public static String encodePolyline(List<LatLng> path) {
        StringBuilder result = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (LatLng point : path) {
            long lat = Math.round(point.latitude * 1e5);
            long lng = Math.round(point.longitude * 1e5);
            encode(lat - lastLat, result);
            encode(lng - lastLng, result);
            lastLat = lat;
            lastLng = lng;
        }
        return result.toString();
    }

    private static void encode(long v, StringBuilder result) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            result.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        result.append((char) (v + 63));
    }

    /**
     * Whether the point lies within tolerance metres of a segment of the path (of the path's only
     * point, when it has one). geodesic is accepted for the callers; at these distances the
     * segments are taken as straight.
     */
    public static boolean isNearPath(LatLng point, List<LatLng> path, boolean geodesic, double tolerance) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        if (path.size() == 1) {
            return GeoUtils.getDistance(point, path.get(0)) <= tolerance;
        }
        for (int i = 1; i < path.size(); i++) {
            if (distanceToSegment(point, path.get(i - 1), path.get(i)) <= tolerance) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNearRoute(LatLng point, List<LatLng> route, boolean geodesic, double tolerance) {
        return isNearPath(point, route, geodesic, tolerance);
    }

    /**
     * Metres from p to the segment a-b, on a plane laid at p.
     */
    private static double distanceToSegment(LatLng p, LatLng a, LatLng b) {
        double cos = Math.cos(Math.toRadians(p.latitude));
        double ax = Math.toRadians(a.longitude - p.longitude) * cos * EARTH_RADIUS;
        double ay = Math.toRadians(a.latitude - p.latitude) * EARTH_RADIUS;
        double bx = Math.toRadians(b.longitude - p.longitude) * cos * EARTH_RADIUS;
        double by = Math.toRadians(b.latitude - p.latitude) * EARTH_RADIUS;
        double dx = bx - ax, dy = by - ay;
        double len2 = dx * dx + dy * dy;
        double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, -(ax * dx + ay * dy) / len2));
        double x = ax + t * dx, y = ay + t * dy;
        return Math.sqrt(x * x + y * y);
    }

    /**
     * Points every step metres along the path, from its first point; the last point is kept.
     */
    public static List<LatLng> sampleByDistance(List<LatLng> path, double step) {
        List<LatLng> result = new ArrayList<>();
        if (path == null || path.isEmpty()) {
            return result;
        }
        result.add(path.get(0));
        double carried = 0;
        for (int i = 1; i < path.size(); i++) {
            LatLng a = path.get(i - 1);
            LatLng b = path.get(i);
            double length = GeoUtils.getDistance(a, b);
            double at = step - carried;
            while (length > 0 && at <= length) {
                double f = at / length;
                result.add(new LatLng(a.latitude + (b.latitude - a.latitude) * f, a.longitude + (b.longitude - a.longitude) * f));
                at += step;
            }
            carried = length - (at - step);
        }
        LatLng last = path.get(path.size() - 1);
        if (result.get(result.size() - 1) != last) {
            result.add(last);
        }
        return result;
    }
}
