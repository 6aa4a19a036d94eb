/*
 * Decides whether a coordinate needs a map offset by testing it against fixed latitude/longitude
 * boxes. A point needs one only if it falls inside one of the chinaRegions boxes and inside none
 * of the excludedRegions boxes. It must also either have the caller request WGS84, or lie outside
 * both the Taiwan and Hong Kong boxes. The LatLng, IGeoPoint and raw-double entry points all
 * reduce to the same inclusive box test in regionContainsCoordinate.
 */
package im.xingzhe.util;

import com.baidu.mapapi.model.LatLng;

import im.xingzhe.model.map.IGeoPoint;

public class GeoRegionUtils {

    /**
     * Each box is given as two opposite corners in (latitude, longitude) order. Inside at least
     * one of these boxes is the first condition for an offset.
     */
    private static RegionBounds[] chinaRegions = new RegionBounds[] {
            new RegionBounds(49.2204D, 79.4462D, 42.8899D, 96.3300D),
            new RegionBounds(54.1415D, 109.6872D, 39.3742D, 135.0002D),
            new RegionBounds(42.8899D, 73.1246D, 29.5297D, 124.143255D),
            new RegionBounds(29.5297D, 82.9684D, 26.7186D, 97.0352D),
            new RegionBounds(29.5297D, 97.0253D, 20.414096D, 124.367395D),
            new RegionBounds(20.414096D, 107.975793D, 17.871542D, 111.744104D)
    };

    /**
     * These cut-outs are checked only after a china box matches; a point inside any of them
     * returns false even though it lies within a china box.
     */
    private static RegionBounds[] excludedRegions = new RegionBounds[] {
            new RegionBounds(22.2840D, 101.8652D, 20.0988D, 106.6650D),
            new RegionBounds(21.5422D, 106.4525D, 20.4878D, 108.0510D),
            new RegionBounds(55.8175D, 109.0323D, 50.3257D, 119.127D),
            new RegionBounds(55.8175D, 127.4568D, 49.5574D, 137.0227D),
            new RegionBounds(44.8922D, 131.2662D, 42.5692D, 137.0227D)
    };

    private static RegionBounds taiwanBounds = new RegionBounds(25.398623D, 119.921265D, 21.785006D, 122.497559D);
    private static RegionBounds hongKongBounds = new RegionBounds(22.4770632378, 113.8411073498, 22.154747, 114.487332);

    private static class RegionBounds {
        public double left;
        public double top;
        public double right;
        public double bottom;

        /**
         * The two corners are normalized with min and max, so either corner order works. For
         * example, (49.2204, 79.4462, 42.8899, 96.33) gives left 79.4462, right 96.33, top 49.2204
         * and bottom 42.8899.
         */
        public RegionBounds(double topLatitude, double topLongitude, double bottomLatitude, double bottomLongitude) {
            left = Math.min(topLongitude, bottomLongitude);
            top = Math.max(topLatitude, bottomLatitude);
            right = Math.max(topLongitude, bottomLongitude);
            bottom = Math.min(topLatitude, bottomLatitude);
        }
    }

    private static boolean regionContainsLatLng(RegionBounds regionBounds, LatLng latLng) {
        return regionContainsCoordinate(regionBounds, latLng.latitude, latLng.longitude);
    }

    private static boolean regionContainsGeoPoint(RegionBounds regionBounds, IGeoPoint geoPoint) {
        return regionContainsCoordinate(regionBounds, geoPoint.getLatitude(), geoPoint.getLongitude());
    }

    /**
     * All four comparisons are inclusive, so a point lying exactly on an edge counts as inside the
     * box.
     */
    private static boolean regionContainsCoordinate(RegionBounds regionBounds, double latitude, double longitude) {
        return regionBounds.left <= longitude
                && regionBounds.right >= longitude
                && regionBounds.top >= latitude
                && regionBounds.bottom <= latitude;
    }

    @Deprecated
    public static boolean needsOffset(LatLng latLng, boolean needWGS84) {
        // The loop returns at the first china box that contains the point, so overlapping boxes
        // give the same result. Neither the exclusion check nor the Taiwan/Hong Kong check depends
        // on which box matched.
        for (RegionBounds chinaRegion : chinaRegions) {
            if (regionContainsLatLng(chinaRegion, latLng)) {
                // 中国坐标系，判断排除区域
                for (RegionBounds excludedRegion : excludedRegions) {
                    if (regionContainsLatLng(excludedRegion, latLng)) {
                        return false;
                    }
                }
                // Worked case: (22.3, 114.1) lies in the fifth china box (latitude 20.41–29.53,
                // longitude 97.03–124.37), in no excluded box, and inside the Hong Kong box, so
                // the result equals needWGS84.
                return (needWGS84 || !isInTaiwanOrHongKong(latLng));
            }
        }

        return false;
    }

    /**
     * 根据地理坐标判断是否需要偏移
     */
    public static boolean needsOffsetGeoPoint(IGeoPoint geoPoint, boolean needWGS84) {
        // Makes the same decision as needsOffset, but reads latitude and longitude through
        // IGeoPoint instead of LatLng.
        for (RegionBounds chinaRegion : chinaRegions) {
            if (regionContainsGeoPoint(chinaRegion, geoPoint)) {
                // 中国坐标系，判断排除区域
                for (RegionBounds excludedRegion : excludedRegions) {
                    if (regionContainsGeoPoint(excludedRegion, geoPoint)) {
                        return false;
                    }
                }
                return (needWGS84 || !isInTaiwanOrHongKongGeoPoint(geoPoint));
            }
        }

        // A point in no china box returns false whatever needWGS84 is.
        return false;
    }

    @Deprecated
    public static boolean isInTaiwanOrHongKong(LatLng latLng) {
        return regionContainsLatLng(taiwanBounds, latLng)
                || regionContainsLatLng(hongKongBounds, latLng);
    }

    /**
     * 根据地理坐标判断是否为港台
     */
    public static boolean isInTaiwanOrHongKongGeoPoint(IGeoPoint geoPoint) {
        return regionContainsCoordinate(taiwanBounds, geoPoint.getLatitude(), geoPoint.getLongitude())
                || regionContainsCoordinate(hongKongBounds, geoPoint.getLatitude(), geoPoint.getLongitude());
    }

    /**
     * 根据经纬度判断是否为港台
     */
    public static boolean isInTaiwanOrHongKongCoordinate(double latitude, double longitude) {
        return regionContainsCoordinate(taiwanBounds, latitude, longitude)
                || regionContainsCoordinate(hongKongBounds, latitude, longitude);
    }
}
