/*
 * Converts points among WGS-84, GCJ-02 and BD09, and rewrites Android and Baidu location objects
 * in place. The GCJ-02 offset is computed here from transformLat and transformLng, scaled to
 * degrees with the ellipsoid radii. BD09 to GCJ-02 is a closed-form polar adjustment, while WGS-84
 * or GCJ-02 to BD09 goes through Baidu's CoordinateConverter. Most point methods first ask
 * GeoRegionUtils whether the point needs offsetting, and otherwise return the input unchanged. One
 * static converter is shared by several methods, so each use sets the coordinate and source type
 * before calling convert.
 */
package im.xingzhe.util.map;

import android.location.Location;
import android.support.annotation.NonNull;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import im.xingzhe.model.map.GeoPoint;
import im.xingzhe.model.map.IGeoPoint;
import im.xingzhe.util.GeoRegionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts points between the standard GPS system (WGS84), the Chinese
 * offset system (GCJ-02) and the Baidu system (BD09).
 */
public class CoordinateTransform {
    // Ellipsoid parameters for the GCJ-02 offset
    static double SEMI_MAJOR_AXIS = 6378245.0;
    static double ECCENTRICITY_SQ = 0.00669342162296594323;
    /**
     * Scale applied to the shifted coordinates inside the sine and cosine correction terms of
     * bd09ToGcj02.
     */
    private static double X_PI = 52.35987755982988;
    /**
     * Shared by wgs84ToBd09, gcjToBaidu and applyBaiduConversion, and handed out by getConverter;
     * it keeps the last coord and source type between calls, so every user must set both before
     * convert.
     */
    private static final CoordinateConverter BAIDU_CONVERTER;

    static {
        BAIDU_CONVERTER = new CoordinateConverter();
    }

    /**
     * Converts Baidu coordinates (BD09) to standard GPS coordinates (WGS84).
     * @param bdGeoPoint Baidu coordinate point
     * @return Standard GPS coordinate point
     */
    public static IGeoPoint bd09ToWgs84(IGeoPoint bdGeoPoint) {
        if (!GeoRegionUtils.needsOffsetGeoPoint(bdGeoPoint, true))
            return bdGeoPoint;
        // Two steps: the closed-form BD09 removal, then the ellipsoid offset removal, which
        // gcj02ToWgs84Safe skips for points GeoRegionUtils does not flag.
        IGeoPoint gcj02 = bd09ToGcj02(bdGeoPoint);
        return gcj02ToWgs84Safe(gcj02);
    }

    /**
     * Converts Baidu coordinates (BD09) to Chinese coordinates (GCJ-02).
     * @param bdGeoPoint Baidu coordinate point
     * @return Chinese coordinate point
     */
    public static IGeoPoint bd09ToGcj02(IGeoPoint bdGeoPoint) {
        if (!GeoRegionUtils.needsOffsetGeoPoint(bdGeoPoint, true))
            return bdGeoPoint;
        // Undoes the BD09 shift in polar form: subtract the fixed offsets, shrink the radius and
        // turn the angle by small terms that depend on the other coordinate, then rebuild
        // longitude and latitude from radius z and angle theta.
        double x = bdGeoPoint.getLongitude() - 0.0065;
        double y = bdGeoPoint.getLatitude() - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        double gg_lng = z * Math.cos(theta);
        double gg_lat = z * Math.sin(theta);

        GeoPoint gcjGeoPoint = GeoPoint.fromCommon(gg_lat, gg_lng);
        // For Taiwan or Hong Kong the GCJ result is passed on through gcj02ToWgs84, so the caller
        // gets a point built by fromEarth rather than fromCommon.
        if (GeoRegionUtils.isInTaiwanOrHongKongGeoPoint(bdGeoPoint))
            return gcj02ToWgs84(gcjGeoPoint);
        return gcjGeoPoint;
    }

    /**
     * Uses the shared converter with source GPS and tags the result with GeoPoint.fromBaidu;
     * points GeoRegionUtils does not flag come back as the same instance.
     */
    public static IGeoPoint wgs84ToBd09(IGeoPoint wgs84GeoPoint) {
        if (!GeoRegionUtils.needsOffsetGeoPoint(wgs84GeoPoint, true))
            return wgs84GeoPoint;
        BAIDU_CONVERTER.coord(new LatLng(wgs84GeoPoint.getLatitude(), wgs84GeoPoint.getLongitude()));
        BAIDU_CONVERTER.from(CoordinateConverter.CoordType.GPS);
        LatLng result = BAIDU_CONVERTER.convert();
        return GeoPoint.fromBaidu(result.latitude, result.longitude);
    }

    /**
     * Declares the point as COMMON to Baidu's converter, except in Taiwan or Hong Kong, where it
     * is declared as GPS; otherwise it works like wgs84ToBd09.
     */
    public static IGeoPoint gcjToBaidu(IGeoPoint p1) {
        if (!GeoRegionUtils.needsOffsetGeoPoint(p1, true))
            return p1;
        BAIDU_CONVERTER.coord(new LatLng(p1.getLatitude(), p1.getLongitude()));
        if (GeoRegionUtils.isInTaiwanOrHongKongGeoPoint(p1))
            BAIDU_CONVERTER.from(CoordinateConverter.CoordType.GPS);
        else
            BAIDU_CONVERTER.from(CoordinateConverter.CoordType.COMMON);
        LatLng result = BAIDU_CONVERTER.convert();
        return GeoPoint.fromBaidu(result.latitude, result.longitude);
    }

    /**
     * Applies Baidu coordinate conversion to BDLocation.
     * This modifies in-place.
     * @param bdLocation Original location data
     * @return Converted location data
     */
    public static BDLocation applyBaiduConversion(BDLocation bdLocation) {
        LatLng llLocation = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
        BAIDU_CONVERTER.coord(llLocation);
        // Same region rule as gcjToBaidu, tested on a LatLng built from the location; there is no
        // needsOffset check, so every location passed in is converted.
        if (GeoRegionUtils.isInTaiwanOrHongKong(llLocation))
            BAIDU_CONVERTER.from(CoordinateConverter.CoordType.GPS);
        else
            BAIDU_CONVERTER.from(CoordinateConverter.CoordType.COMMON);
        LatLng result = BAIDU_CONVERTER.convert();
        bdLocation.setLatitude(result.latitude);
        bdLocation.setLongitude(result.longitude);
        return bdLocation;
    }

    /**
     * Overwrites the latitude and longitude of the given Location with Baidu's GPS-to-BD09 result
     * and returns that same object; it builds a fresh converter per call, so it never touches the
     * shared one.
     */
    public static Location gpsLocationToBaidu(Location gpsLocation) {
        LatLng llLocation = new LatLng(gpsLocation.getLatitude(), gpsLocation.getLongitude());
        CoordinateConverter converter = new CoordinateConverter();
        converter.coord(llLocation);
        converter.from(CoordinateConverter.CoordType.GPS);
        LatLng result = converter.convert();
        gpsLocation.setLatitude(result.latitude);
        gpsLocation.setLongitude(result.longitude);
        return gpsLocation;
    }

    /**
     * Gated form of gcj02ToWgs84: only points GeoRegionUtils flags, called with false as the
     * second argument, are shifted, and others are returned as is.
     */
    public static IGeoPoint gcj02ToWgs84Safe(IGeoPoint gcjGeoPoint) {
        if(!GeoRegionUtils.needsOffsetGeoPoint(gcjGeoPoint, false)) {
            return gcjGeoPoint;
        }
        return gcj02ToWgs84(gcjGeoPoint);
    }
    
    /**
     * Converts Chinese coordinates (GCJ-02) to standard GPS coordinates (WGS84).
     * @param gcjGeoPoint Chinese coordinate point
     * @return Standard GPS coordinate point
     */
    public static IGeoPoint gcj02ToWgs84(IGeoPoint gcjGeoPoint){
        double tmp_wgs_lat;
        double tmp_wgs_lng;
        double gg_lat = gcjGeoPoint.getLatitude();
        double gg_lng = gcjGeoPoint.getLongitude();
        // The offsets are evaluated at the GCJ point itself and subtracted in one pass, so a round
        // trip through wgs84ToGcj02 and back differs from the start by how much the offset changes
        // between the two points.
        double dlat = transformLat(gg_lng - 105.0, gg_lat - 35.0);
        double dlng = transformLng(gg_lng - 105.0, gg_lat - 35.0);
        double radlat = gg_lat / 180.0 * Math.PI;
        double magic = Math.sin(radlat);
        // magic is 1 − e²·sin²(lat) and magic·sqrtmagic is its 1.5 power, giving the meridian
        // radius a(1−e²)/magic^1.5, while a/sqrtmagic·cos(lat) is the radius of the parallel;
        // multiplying by 180 and dividing by radius·π turns each offset length into degrees.
        magic = 1 - ECCENTRICITY_SQ * magic * magic;
        double sqrtmagic = Math.sqrt(magic);
        dlat = (dlat * 180.0) / ((SEMI_MAJOR_AXIS * (1 - ECCENTRICITY_SQ)) / (magic * sqrtmagic) *
                Math.PI);
        dlng = (dlng * 180.0) / (SEMI_MAJOR_AXIS / sqrtmagic * Math.cos(radlat) * Math.PI);
        tmp_wgs_lat = gg_lat - dlat;
        tmp_wgs_lng = gg_lng - dlng;
        
        return GeoPoint.fromEarth(tmp_wgs_lat, tmp_wgs_lng);
    }

    /**
     * Forward GCJ-02 offset with the same scaling as gcj02ToWgs84, but added; it has no region
     * check of its own, and here it is reached only through wgs84ToGcj02Safe and wgsListToGcj02.
     */
    private static IGeoPoint wgs84ToGcj02(IGeoPoint wgsGeoPoint){
        double tmp_wgs_lat;
        double tmp_wgs_lng;
        double wgs_lan_point = wgsGeoPoint.getLatitude();
        double wgs_lon_point = wgsGeoPoint.getLongitude();
        double dlat = transformLat(wgs_lon_point - 105.0, wgs_lan_point - 35.0);
        double dlng = transformLng(wgs_lon_point - 105.0, wgs_lan_point - 35.0);
        double radlat = wgs_lan_point / 180.0 * Math.PI;
        double magic = Math.sin(radlat);
        magic = 1 - ECCENTRICITY_SQ * magic * magic;
        double sqrtmagic = Math.sqrt(magic);
        dlat = (dlat * 180.0) / ((SEMI_MAJOR_AXIS * (1 - ECCENTRICITY_SQ)) / (magic * sqrtmagic) *
                Math.PI);
        dlng = (dlng * 180.0) / (SEMI_MAJOR_AXIS / sqrtmagic * Math.cos(radlat) * Math.PI);
        tmp_wgs_lat = wgs_lan_point + dlat;
        tmp_wgs_lng = wgs_lon_point + dlng;

        return GeoPoint.fromCommon(tmp_wgs_lat, tmp_wgs_lng);
    }

    public static IGeoPoint wgs84ToGcj02Safe(IGeoPoint wgsGeoPoint){
        if(GeoRegionUtils.needsOffsetGeoPoint(wgsGeoPoint, false)) {
            return wgs84ToGcj02(wgsGeoPoint);
        }
        return wgsGeoPoint;
    }

    /**
     * Decides for the whole list from its middle element, at index size/2 (2 for both 4 and 5
     * items), so a track crossing the region border is converted all or nothing. When converted, a
     * new ArrayList is returned, otherwise the input list itself; an empty list makes get(0) throw
     * IndexOutOfBoundsException.
     */
    public static List<IGeoPoint> wgsListToGcj02(List<IGeoPoint> wgsList) {
        IGeoPoint testPoint = wgsList.get(wgsList.size()/2);
        if(GeoRegionUtils.needsOffsetGeoPoint(testPoint, false)) {
            List<IGeoPoint> result = new ArrayList<>();
            for(IGeoPoint p : wgsList) {
                result.add(wgs84ToGcj02(p));                
            }
            return result;
        }
        return wgsList;
    }

    /**
     * Latitude part of the GCJ-02 offset: a polynomial plus sine terms in the shifted inputs,
     * returned as a length that the caller scales to degrees.
     */
    static double transformLat(double lng, double lat) {
        double ret = -100.0 + 2.0 * lng + 3.0 * lat + 0.2 * lat * lat + 0.1 * lng * lat + 0.2 * Math.sqrt(Math.abs(lng));
        ret += (20.0 * Math.sin(6.0 * lng * Math.PI) + 20.0 * Math.sin(2.0 * lng * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(lat * Math.PI) + 40.0 * Math.sin(lat / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(lat / 12.0 * Math.PI) + 320 * Math.sin(lat * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    /**
     * Longitude counterpart of transformLat, with its own coefficients; its periodic terms depend
     * only on the shifted longitude.
     */
    static double transformLng(double lng, double lat) {
        double ret = 300.0 + lng + 2.0 * lat + 0.1 * lng * lng + 0.1 * lng * lat + 0.1 * Math.sqrt(Math.abs(lng));
        ret += (20.0 * Math.sin(6.0 * lng * Math.PI) + 20.0 * Math.sin(2.0 * lng * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(lng * Math.PI) + 40.0 * Math.sin(lng / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(lng / 12.0 * Math.PI) + 300.0 * Math.sin(lng / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }

    @NonNull
    public static Object getConverter() {
        return BAIDU_CONVERTER;
    }
}
