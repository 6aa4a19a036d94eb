package im.xingzhe.util.map;

import com.baidu.mapapi.model.LatLng;

import im.xingzhe.App;
import im.xingzhe.R;

import java.util.List;

import static java.lang.Math.PI;
import static java.lang.Math.asin;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;
import static java.lang.Math.tan;
import static java.lang.Math.toDegrees;
import static java.lang.Math.toRadians;

/**
 * Spherical-earth helpers on a sphere of radius 6,371,009 m. The trig works in radians, while
 * LatLng values are in degrees.
 */
public class GeoUtils {

    private GeoUtils() {
        //no instance
    }

    /**
     * 返回两点间的大圆方位角
     * 
     * @param from 起点
     * @param to 终点
     * @return -180 到 180 之间，坐标系北方向为 0，经度增加的方向为正方向的方位角
     */
    public static double bearing(LatLng from, LatLng to) {

        double lat1 = Math.toRadians(from.latitude);
        double lon1 = Math.toRadians(from.longitude);
        double lat2 = Math.toRadians(to.latitude);
        double lon2 = Math.toRadians(to.longitude);
        double dLon = lon2 - lon1;

        double y = sin(dLon) * cos(lat2);
        double x = cos(lat1) * sin(lat2) - sin(lat1) * cos(lat2) * cos(dLon);
        // atan2 already gives -π..π, so two identical points yield 0 instead of failing.
        return GeoMath.wrapInRange(Math.toDegrees(atan2(y, x)), -180, 180);
    }

    /**
     * 从给定的地理坐标、大圆距离和方位角计算目的地
     * 
     * @param from 起点
     * @param angularDistance 距离（以米为单位）
     * @param bearing 坐标系北方向为 0，经度增加的方向为正方向的方位角
     * @return 目的地
     */
    public static LatLng destination(LatLng from, double angularDistance, double bearing) {

        // Converts meters to radians of arc, e.g. 1000 m / 6,371,009 m ≈ 0.000157 rad.
        angularDistance = angularDistance / 6.371009E06;
        bearing = Math.toRadians(bearing);

        double lat1 = Math.toRadians(from.latitude);
        double lon1 = Math.toRadians(from.longitude);

        double cosAngularDistance = cos(angularDistance);
        double sinAngularDistance = sin(angularDistance);
        double sinLat1 = sin(lat1);
        double cosLat1 = cos(lat1);

        double lat2 = asin(sinLat1 * cosAngularDistance + cosLat1 * sinAngularDistance * cos(bearing));
        double lon2 = lon1 + atan2(sin(bearing) * sinAngularDistance * cosLat1, cosAngularDistance - sinLat1 * sin(lat2));

        return new LatLng(Math.toDegrees(lat2), Math.toDegrees(lon2));
    }

    /**
     * Solves a quadratic in latX. Returns null when the discriminant delta is negative, or when
     * neither root gives a latitude within ±90°.
     */
    public static LatLng findIntersection(LatLng from, double angularDistance, double bearing) {
        bearing = Math.toRadians(bearing);
        angularDistance = angularDistance / 6.371009E06;

        double co = cos(angularDistance);
        double x = sin(angularDistance) * cos(bearing);
        double y = sin(angularDistance) * sin(bearing);
        double S = sin(toRadians(from.latitude));

        double coSquared = co * co;
        double xSquared = x * x;
        double delta = xSquared * coSquared + coSquared * coSquared - coSquared * S * S;
        if (delta < 0) {
            return null;
        }

        double sx = x * S;
        double denominator = coSquared + xSquared;
        // The + root is tried first. atan2 goes beyond ±90° exactly when latX is negative, so the
        // checks below reject a negative root.
        double latX = (sx + sqrt(delta)) / denominator;
        double latY = (S - x * latX) / co;
        double lat2 = atan2(latY, latX);
        // 第一个解的纬度超出 [-90°, 90°] 时改用另一个解
        if (lat2 < -Math.PI / 2 || lat2 > Math.PI / 2) {
            lat2 = atan2(latY, (sx - sqrt(delta)) / denominator);
        }
        if (lat2 < -Math.PI / 2 || lat2 > Math.PI / 2) {
            return null;
        }

        double lon2 = toRadians(from.longitude) - atan2(y, co * cos(lat2) - x * sin(lat2));

        return new LatLng(toDegrees(lat2), toDegrees(lon2));
    }

    /**
     * 使用球面线性插值在两点之间插值
     * 
     * @param from 起始位置
     * @param to 目标位置
     * @param fraction [0,1] 之间的分数
     * @return 两个坐标点之间的插值
     */
    public static LatLng interpolate(LatLng from, LatLng to, double fraction) {
        double lat1 = toRadians(from.latitude);
        double lon1 = toRadians(from.longitude);
        double lat2 = toRadians(to.latitude);
        double lon2 = toRadians(to.longitude);

        double cosLat1 = cos(lat1);
        double cosLat2 = cos(lat2);

        // 计算两个坐标之间的角距离
        double angularDistance = angularDistance(from, to);
        double sinAngularDistance = sin(angularDistance);
        // Below 1e-6, about 6.4 m on this sphere, the points count as the same. sin is also near
        // zero for almost antipodal points, where the great circle is undefined, so from is
        // returned there too.
        if (sinAngularDistance < 0.000001) {
            return from;
        }

        // Slerp weights: fraction 0 gives a=1, b=0, which is from; fraction 1 gives to.
        double a = sin((1 - fraction) * angularDistance) / sinAngularDistance;
        double b = sin(fraction * angularDistance) / sinAngularDistance;

        double x = a * cosLat1 * cos(lon1) + b * cosLat2 * cos(lon2);
        double y = a * cosLat1 * sin(lon1) + b * cosLat2 * sin(lon2);
        double z = a * sin(lat1) + b * sin(lat2);

        double lat = atan2(z, sqrt(x * x + y * y));
        double lon = atan2(y, x);

        return new LatLng(toDegrees(lat), toDegrees(lon));
    }

    /**
     * 使用 haversine 公式计算两点之间的角距离
     * 
     * @return 两点之间的角距离（以弧度为单位）
     */
    private static double haversine(double lat1, double lon1, double lat2, double lon2) {
        return GeoMath.inverseHaversine(GeoMath.havDistance(lat1, lat2, lon1 - lon2));
    }

    static double angularDistance(LatLng from, LatLng to) {
        return haversine(toRadians(from.latitude), toRadians(from.longitude),
                toRadians(to.latitude), toRadians(to.longitude));
    }

    public static String formatDistance(double distance) {
        // Below 1 km, meters are truncated (999.9 → 999). From 1 km on, kilometers are rounded
        // half up (1499 → 1, 1500 → 2).
        if (distance < 1000.0) {
            return App.getInstance().getString(R.string.str_fm_unit_m_cn, (int) distance);
        } else {
            return App.getInstance().getString(R.string.str_fm_unit_km_cn, (int) (distance / 1000.0 + 0.5));
        }
    }

    /**
     * Returns the distance between two {@link LatLng}s in meters.
     */
    public static double distance(LatLng from, LatLng to) {
        return angularDistance(from, to) * 6.371009E06;
    }

    /**
     * Returns the length of the given path, in meters, on Earth.
     */
    public static double pathLength(List<LatLng> path) {
        if (path.size() < 2) {
            return 0;
        }
        double length = 0;
        LatLng prevLatLng = path.get(0);
        double prevLat = toRadians(prevLatLng.latitude);
        double prevLng = toRadians(prevLatLng.longitude);
        // The loop starts at index 0, so the first step adds a zero segment from the point to
        // itself. The path is open, so no closing edge is added.
        for (LatLng point : path) {
            double lat = toRadians(point.latitude);
            double lng = toRadians(point.longitude);
            length += haversine(prevLat, prevLng, lat, lng);
            prevLat = lat;
            prevLng = lng;
        }
        return length * 6.371009E06;
    }

    /**
     * Returns the area of a closed path on Earth.
     *
     * @param path A closed path.
     * @return The path's area in square meters.
     */
    public static double area(List<LatLng> path) {
        return Math.abs(signedArea(path));
    }

    /**
     * Returns the signed area of a closed path on Earth. The sign of the area may be used to
     * determine the orientation of the path.
     * "inside" is the surface that does not contain the South Pole.
     *
     * @param path A closed path.
     * @return The loop's area in square meters.
     */
    public static double signedArea(List<LatLng> path) {
        return ringArea(path, 6.371009E06);
    }

    /**
     * Returns the signed area of a closed path on a sphere of given radius.
     * The computed area uses the same units as the radius squared.
     */
    static double ringArea(List<LatLng> vertices, double radius) {
        if (vertices.size() < 3) {
            return 0;
        }
        double total = 0;
        // Starting from the last vertex closes the ring, so the first point need not be repeated.
        // A repeated point adds a zero-area edge.
        LatLng prev = vertices.get(vertices.size() - 1);
        // This is tan of half the colatitude: 0 at the North Pole, 1 at the equator.
        double prevTanLat = tan((PI / 2 - toRadians(prev.latitude)) / 2);
        double prevLng = toRadians(prev.longitude);
        // For each edge, accumulate the signed area of the triangle formed by the North Pole
        // and that edge ("polar triangle").
        for (LatLng point : vertices) {
            double tanLat = tan((PI / 2 - toRadians(point.latitude)) / 2);
            double lng = toRadians(point.longitude);
            total += polarTriangleArea(tanLat, lng, prevTanLat, prevLng);
            prevTanLat = tanLat;
            prevLng = lng;
        }
        // The sum is in steradians. Multiplying by radius² gives the area, e.g. m² for a radius in
        // meters.
        return total * (radius * radius);
    }

    // Returns the signed area of a triangle which has North Pole as a vertex.
    // tan(theta/2)= Math.tan((Math.PI/2-lat)/2));
    private static double polarTriangleArea(double tan1, double lng1, double tan2, double lng2) {
        double deltaLng = lng1 - lng2;
        double t = tan1 * tan2;
        return 2 * atan2(t * sin(deltaLng), 1 + t*cos(deltaLng));
    }
}
