/*
 * Derives a turn maneuver for a route step from the geometry where it meets the previous step.
 * linkSteps resamples both steps' draw paths and takes the last segment of the first path and the
 * first segment of the second. It measures the turn between them with turnAngle and writes a
 * maneuver string onto the second step through applyManeuver.
 */
package im.xingzhe.nav;

import com.baidu.mapapi.model.LatLng;

import im.xingzhe.nav.json.RouteStep;
import im.xingzhe.util.map.GeoMath;
import im.xingzhe.util.map.MapGeometry;

import java.util.List;

public class RouteManeuver {
    private static final double SAMPLE_DISTANCE = 40;

    public static void linkSteps(RouteStep step1, RouteStep step2) {
        if (step1 == null || step2 == null) {
            return;
        }
        List<LatLng> path1 = step1.getPolyPath();
        List<LatLng> path2 = step2.getPolyPath();
        if (path1 == null || path1.size() < 2 || path2 == null || path2.size() < 2) {
            return;
        }

        // Both paths are resampled with SAMPLE_DISTANCE before the direction points are picked, so
        // the angle comes from the sampled points rather than the raw vertices.
        path1 = MapGeometry.sampleByDistance(path1, SAMPLE_DISTANCE);
        path2 = MapGeometry.sampleByDistance(path2, SAMPLE_DISTANCE);
        // The incoming direction runs from the second-to-last to the last sampled point of step1,
        // and the outgoing one from there to the second sampled point of step2.
        LatLng pre = path1.get(path1.size() - 2);
        LatLng cur = path1.get(path1.size() - 1);
        LatLng next = path2.get(1);

        double delta = turnAngle(pre, cur, next);
        applyManeuver(step2, delta);
    }


    /**
     * 计算在via点的转向角(弧度)，右转为正，左转为负
     */
    public static double turnAngle(LatLng from, LatLng via, LatLng to) {
        // Longitudes and Mercator-projected latitudes in radians give planar coordinates, so atan2
        // yields headings on a conformal map.
        double x1 = Math.toRadians(from.longitude);
        double y1 = GeoMath.mercatorY(Math.toRadians(from.latitude));
        double x2 = Math.toRadians(via.longitude);
        double y2 = GeoMath.mercatorY(Math.toRadians(via.latitude));
        double x3 = Math.toRadians(to.longitude);
        double y3 = GeoMath.mercatorY(Math.toRadians(to.latitude));
        double a1 = Math.atan2(y2 - y1, x2 - x1);
        double a2 = Math.atan2(y3 - y2, x3 - x2);
        // Heading before minus heading after: going east then north gives 0 - π/2 = -π/2, a left
        // turn. The difference can reach ±2π, so it is folded back into [-π, π].
        double delta = a1 - a2;
        if (delta > Math.PI) {
            delta -= 2 * Math.PI;
        }else if (delta < -Math.PI) {
            delta += 2 * Math.PI;
        }
        return delta;
    }

    public static RouteStep applyManeuver(RouteStep routeStep, double delta) {

        // Thresholds in degrees: up to 15 either way is straight, up to 60 is slight, up to 105 is
        // a normal turn, and beyond that is sharp. For example, -π/2 (90 degrees left) gives
        // turn-left.
        if (delta > Math.PI / 12) {
            if (delta > 7 * Math.PI / 12) {
                routeStep.setManeuver("turn-sharp-right");
            }else if (delta > Math.PI / 3) {
                routeStep.setManeuver("turn-right");
            }else {
                routeStep.setManeuver("turn-slight-right");
            }
        }else if (delta < -Math.PI / 12) {
            delta = -delta;
            if (delta > 7 * Math.PI / 12) {
                routeStep.setManeuver("turn-sharp-left");
            }else if (delta > Math.PI / 3) {
                routeStep.setManeuver("turn-left");
            }else {
                routeStep.setManeuver("turn-slight-left");
            }
        }else {
            routeStep.setManeuver("straight");
        }
        return routeStep;
    }

}
