/*
 * Builds a two-leg track of LatLng points, runs PolyAnalyzer.analyze, and checks the steps it
 * splits out, their distances and the distance from a point to a step. It then checks that the
 * encoded overview polyline decodes back to the same points, and that compressRoute cuts the route
 * down to the requested step and point counts.
 */
package im.xingzhe.nav;

import com.baidu.mapapi.model.LatLng;

import im.xingzhe.nav.json.Route;
import im.xingzhe.nav.json.RouteStep;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PolyAnalyzerTest {

    /**
     * A track 300 m north then 300 m east becomes two steps with a right turn between them; the
     * encoded overview decodes back to the track, and compressing keeps at most the given steps
     * and points.
     */
    @Test
    public void buildsStepsAtTurns() {
        List<LatLng> track = new ArrayList<>();
        for (int i = 0; i <= 10; i++) {
            // 0.00027° of latitude is about 30 m, so 10 increments make the 300 m northward leg.
            track.add(new LatLng(30 + i * 0.00027, 120));
        }
        for (int i = 1; i <= 10; i++) {
            // At latitude 30° one degree of longitude is about 96.3 km, so 0.000311° is about 30 m
            // and 10 increments make about 300 m east.
            track.add(new LatLng(30.0027, 120 + i * 0.000311));
        }
        Route route = new PolyAnalyzer().analyze(track);
        List<RouteStep> steps = route.getAllSteps();
        assertEquals(2, steps.size());
        assertEquals("turn-right", steps.get(1).getManeuver());
        assertEquals(300, steps.get(0).getDistance().getValue(), 3);
        assertEquals(300, steps.get(1).getDistance().getValue(), 3);
        // This point lies on the first leg (0.001° north of its start), so its distance is 0.
        assertEquals(0, steps.get(0).calMinDistance(new LatLng(30.001, 120)));
        // 0.0009° of latitude is about 100 m north of the east leg, and 120.0015 lies within that
        // leg's longitude span.
        assertEquals(100, steps.get(1).calMinDistance(new LatLng(30.0027 + 0.0009, 120.0015)), 2);

        List<LatLng> decoded = route.getOverviewPolyline().getPolyPath();
        assertEquals(track.size(), decoded.size());
        // Index 20 is the last point: 11 points on the first leg plus 10 on the second.
        assertEquals(30.0027, decoded.get(20).latitude, 1e-5);
        assertEquals(120.00311, decoded.get(20).longitude, 1e-5);

        // Arguments 1 and 5 match the asserted single step and five points.
        Route small = new PolyAnalyzer().compressRoute(route, 1, 5);
        assertEquals(1, small.getAllSteps().size());
        assertEquals(5, small.getAllSteps().get(0).getPolyPath().size());
    }
}
