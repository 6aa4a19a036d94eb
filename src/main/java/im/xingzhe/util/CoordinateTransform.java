package im.xingzhe.util;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;

import im.xingzhe.model.map.GeoPoint;
import im.xingzhe.model.map.IGeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * LatLng forms of the conversions between WGS84 (gps, "earth"), GCJ-02 ("common", Google in
 * China) and BD09 (Baidu), done by {@link GeoPoint}.
 */
public class CoordinateTransform {

    private static LatLng toLatLng(IGeoPoint p) {
        return new LatLng(p.getLatitude(), p.getLongitude());
    }

    public static LatLng bd09ToWgs84(LatLng bd) {
        return toLatLng(GeoPoint.fromBaidu(bd.latitude, bd.longitude).toEarth());
    }

    public static LatLng bd09ToGcj02(LatLng bd) {
        return toLatLng(GeoPoint.fromBaidu(bd.latitude, bd.longitude).toCommon());
    }

    public static LatLng gcjToWgs84(LatLng gcj) {
        return toLatLng(GeoPoint.fromCommon(gcj.latitude, gcj.longitude).toEarth());
    }

    /** GCJ-02 to WGS84. */
    public static LatLng toWgs84(LatLng gcj) {
        return gcjToWgs84(gcj);
    }

    /** WGS84 to GCJ-02. */
    public static LatLng toGcj02(LatLng wgs) {
        return toLatLng(GeoPoint.fromEarth(wgs.latitude, wgs.longitude).toCommon());
    }

    public static List<LatLng> wgs84ListToGcj02(List<LatLng> wgsList) {
        List<LatLng> result = new ArrayList<>(wgsList.size());
        for (LatLng p : wgsList) {
            result.add(toGcj02(p));
        }
        return result;
    }

    /** A gps (WGS84) point to the coordinates the Baidu map shows it at. */
    public static LatLng toGpsCoordinate(LatLng wgs) {
        return toLatLng(GeoPoint.fromEarth(wgs.latitude, wgs.longitude).toBaidu());
    }

    /** A "common" (GCJ-02) point, such as the OSM map's centre or a located fix, to the Baidu map's coordinates. */
    public static LatLng toCoordinateType(LatLng gcj) {
        return toLatLng(GeoPoint.fromCommon(gcj.latitude, gcj.longitude).toBaidu());
    }

    /** A Baidu route point to the Google (GCJ-02) coordinates. */
    public static LatLng toGoogleLatLng(LatLng bd) {
        return bd09ToGcj02(bd);
    }

    /** A Baidu route point to the stored (WGS84) coordinates that the map overlays draw from. */
    public static LatLng toDrawLatLng(LatLng bd) {
        return bd09ToWgs84(bd);
    }

    /** A copy of a located Baidu fix, in the coordinates the Baidu map shows; the fix itself stays as it was. */
    public static BDLocation convertBdLocation(BDLocation location) {
        return im.xingzhe.util.map.CoordinateTransform.applyBaiduConversion(new BDLocation(location));
    }
}
