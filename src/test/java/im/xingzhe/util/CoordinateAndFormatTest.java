/*
 * Checks under Robolectric the util classes' map-coordinate conversions and display formatting.
 * One Beijing fix goes into the two Chinese map systems and back to within a few metres, and
 * foreign points must come back exactly. The second test pins the strings shown for times and
 * distances.
 */
package im.xingzhe.util;

import com.baidu.mapapi.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CoordinateAndFormatTest {

    /**
     * Compares each coordinate on its own, so the tolerance is in degrees; a tolerance of 0 asks
     * for exactly the same values.
     */
    private static void near(LatLng expected, LatLng actual, double tolerance) {
        assertEquals(expected.latitude, actual.latitude, tolerance);
        assertEquals(expected.longitude, actual.longitude, tolerance);
    }

    /** A gps fix in Beijing goes to the China (GCJ-02) and Baidu (BD09) maps and back; abroad, and
     *  for the China offset in Hong Kong, the point stays as it is. */
    @Test
    public void convertsBetweenMapCoordinatesNearBeijingOnly() {
        LatLng wgs = new LatLng(39.9087, 116.3975);
        LatLng gcj = CoordinateTransform.toGcj02(wgs);
        assertTrue(Math.abs(gcj.longitude - wgs.longitude) > 0.004 && Math.abs(gcj.latitude - wgs.latitude) > 0.001);
        // 3e-5 degrees of latitude is about 3.3 m (3e-5 × 111195 m).
        near(wgs, CoordinateTransform.toWgs84(gcj), 3e-5);
        LatLng bd = CoordinateTransform.toGpsCoordinate(wgs);
        assertTrue(Math.abs(bd.longitude - gcj.longitude) > 0.005);
        near(gcj, CoordinateTransform.bd09ToGcj02(bd), 3e-5);
        near(wgs, CoordinateTransform.toDrawLatLng(bd), 5e-5);
        // This GeoUtils, in im.xingzhe.util, is a different class from the im.xingzhe.util.map one
        // used below; one degree of latitude is 6371000 m × π / 180 ≈ 111195 m.
        assertEquals(111195, GeoUtils.distance(39.9, 116.4, 40.9, 116.4), 5);

        LatLng paris = new LatLng(48.8566, 2.3522);
        near(paris, CoordinateTransform.toGcj02(paris), 0);
        near(paris, CoordinateTransform.toGpsCoordinate(paris), 0);
        near(paris, CoordinateTransform.toDrawLatLng(paris), 0);
        LatLng hongKong = new LatLng(22.3, 114.17);
        near(hongKong, CoordinateTransform.toGcj02(hongKong), 0);
    }

    /** Durations (hours or minutes), and distances (metres or kilometres) as the screens show them. */
    @Test
    public void formatsDurationsAndDistances() {
        assertEquals("1:02:05", TimeFormatter.formatDuration(3725000L, 2));
        assertEquals("0:00:59", TimeFormatter.formatDuration(59000L, 2));
        assertEquals("00:59", TimeFormatter.format(59000L));
        assertEquals("1:00:00", TimeFormatter.format(3600000L));
        // This overload takes seconds: 1170 s is 19.5 min and shows as 20min, and 3599 s, just
        // under an hour, shows as 1h 0min.
        assertEquals("20min", TimeFormatter.formatDuration(1170));
        assertEquals("1h 20min", TimeFormatter.formatDuration(4800));
        assertEquals("1h 0min", TimeFormatter.formatDuration(3599));
        long now = System.currentTimeMillis();
        assertEquals("5 min ago", TimeFormatter.format(now - 5 * 60000L - 1000, 13));
        assertEquals("3 h ago", TimeFormatter.format(now - 3 * 3600000L - 1000, 13));

        // 999.9 m stays 999 rather than rounding up, while 1500 m shows as 2 km.
        assertEquals("999 m", im.xingzhe.util.map.GeoUtils.formatDistance(999.9));
        assertEquals("2 km", im.xingzhe.util.map.GeoUtils.formatDistance(1500));
        assertEquals("12.34", AppUtils.formatDistance(12340.0));
        assertEquals("0.5", DistanceUtil.formatDistanceShort(500));
    }
}
