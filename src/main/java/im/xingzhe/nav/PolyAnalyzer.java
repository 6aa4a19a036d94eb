/*
 * Builds a navigation Route from a point path without a routing service. analyze thins the path,
 * splits it into RouteSteps at sharp corners and links consecutive steps with RouteManeuver.
 * compressRoute shrinks an existing route to step and point budgets by merging and thinning its
 * steps. Both end in createRoute, which fills the instructions and wraps the steps in a single
 * leg.
 */
package im.xingzhe.nav;

import com.baidu.mapapi.model.LatLng;

import im.xingzhe.nav.json.Route;
import im.xingzhe.nav.json.RouteLeg;
import im.xingzhe.nav.json.RoutePoint;
import im.xingzhe.nav.json.RoutePolyline;
import im.xingzhe.nav.json.RouteStep;
import im.xingzhe.util.CoordinateTransform;
import im.xingzhe.util.map.MapGeometry;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据路书折线在本地生成导航线路：在转向角超过 TURN_ANGLE 的点处分段，每段一个 RouteStep，
 * 转向由 RouteManeuver 计算。
 */
public class PolyAnalyzer {

    /**
     * A 45-degree turn threshold.
     */
    private static final double TURN_ANGLE = Math.PI / 4;
    private static final double MIN_SEGMENT = 20; // 计算转向角时前后至少取的距离（米）

    public Route analyze(List<LatLng> points) {
        // Integer.MAX_VALUE turns off thinning.
        return analyze(points, Integer.MAX_VALUE);
    }

    /**
     * Builds a route from the points, thinned evenly to at most limit points (first and last
     * kept).
     */
    public Route analyze(List<LatLng> points, int limit) {
        List<LatLng> path = thin(points, limit);
        List<RouteStep> steps = new ArrayList<>();
        int start = 0;
        // The ends are never corners. Each split shares the corner point: with 5 points and a
        // corner at 2, the steps are points 0 to 2 and 2 to 4.
        for (int i = 1; i < path.size() - 1; i++) {
            // A corner is split once, where it turns the most: its neighbours, measured across
            // it, can pass TURN_ANGLE too.
            double angle = turnAngleAt(path, i);
            // Strictly greater than the previous angle but at least the next one, so two equal
            // peak angles split only at the first.
            if (angle > TURN_ANGLE && angle > turnAngleAt(path, i - 1) && angle >= turnAngleAt(path, i + 1)) {
                steps.add(createStep(path.subList(start, i + 1)));
                start = i;
            }
        }
        // One point or none gives no steps, and therefore an empty leg.
        if (path.size() > 1) {
            steps.add(createStep(path.subList(start, path.size())));
        }
        for (int i = 1; i < steps.size(); i++) {
            // Each adjacent pair is linked in path order.
            RouteManeuver.linkSteps(steps.get(i - 1), steps.get(i));
        }
        return createRoute(path, steps);
    }

    /**
     * Returns a route of at most maxSteps steps (the shortest step is merged into its neighbour
     * first) and at most maxPoints path points in total.
     */
    public Route compressRoute(Route route, int maxSteps, int maxPoints) {
        List<RouteStep> steps = new ArrayList<>(route.getAllSteps());
        // A maxSteps below 1 still keeps one step.
        while (steps.size() > Math.max(1, maxSteps)) {
            // The search starts at 1, so the first step is never removed; the shortest step is
            // always merged into the one before it.
            int shortest = 1;
            for (int i = 1; i < steps.size(); i++) {
                if (steps.get(i).getDistance().getValue() < steps.get(shortest).getDistance().getValue()) {
                    shortest = i;
                }
            }
            RouteStep prev = steps.get(shortest - 1);
            List<LatLng> merged = new ArrayList<>(prev.getPolyPath());
            List<LatLng> next = steps.remove(shortest).getPolyPath();
            // Drops the removed step's first point, which repeats the previous step's last point.
            merged.addAll(next.subList(Math.min(1, next.size()), next.size()));
            RouteStep step = createStep(merged);
            // The merged step keeps the earlier step's manoeuvre.
            step.setManeuver(prev.getManeuver());
            steps.set(shortest - 1, step);
        }
        int total = 0;
        for (RouteStep step : steps) {
            total += step.getPolyPath().size();
        }
        List<LatLng> path = new ArrayList<>();
        for (int i = 0; i < steps.size(); i++) {
            RouteStep step = steps.get(i);
            if (total > maxPoints) {
                // Each step gets a share of maxPoints in proportion to its size, but never fewer
                // than 2 points. With 300 points in total and 100 allowed, a 150-point step is
                // thinned to 50. The long cast keeps the product from overflowing.
                int limit = Math.max(2, (int) ((long) step.getPolyPath().size() * maxPoints / total));
                String maneuver = step.getManeuver();
                step = createStep(thin(step.getPolyPath(), limit));
                step.setManeuver(maneuver);
                steps.set(i, step);
            }
            List<LatLng> stepPath = step.getPolyPath();
            // Later steps skip their first point, which is shared with the previous step's end.
            path.addAll(path.isEmpty() ? stepPath : stepPath.subList(Math.min(1, stepPath.size()), stepPath.size()));
        }
        return createRoute(path, steps);
    }

    private static List<LatLng> thin(List<LatLng> points, int limit) {
        // A limit below 2 cannot keep both ends, so the points are copied unchanged.
        if (points.size() <= limit || limit < 2) {
            return new ArrayList<>(points);
        }
        List<LatLng> result = new ArrayList<>(limit);
        for (int i = 0; i < limit; i++) {
            // Evenly spaced indexes: 10 points with a limit of 4 give 0, 3, 6 and 9, so the first
            // and last points are always kept.
            result.add(points.get((int) ((long) i * (points.size() - 1) / (limit - 1))));
        }
        return result;
    }

    /** The turn angle's size at path[i], 0 at the ends. */
    private static double turnAngleAt(List<LatLng> path, int i) {
        LatLng from = findAround(path, i, -1);
        LatLng to = findAround(path, i, 1);
        // At an end, findAround finds no neighbour on one side and returns null, which makes the
        // angle 0.
        return from == null || to == null ? 0 : Math.abs(RouteManeuver.turnAngle(from, path.get(i), to));
    }

    /**
     * The first point at least MIN_SEGMENT metres away from path[i] in direction dir, or the path
     * end in that direction.
     */
    private static LatLng findAround(List<LatLng> path, int i, int dir) {
        LatLng found = null;
        // If no point is far enough, the last point reached is returned, so a short tail still
        // gives a neighbour.
        for (int j = i + dir; j >= 0 && j < path.size(); j += dir) {
            found = path.get(j);
            if (distance(path.get(i), found) >= MIN_SEGMENT) {
                break;
            }
        }
        return found;
    }

    private static RouteStep createStep(List<LatLng> path) {
        RouteStep step = new RouteStep();
        List<LatLng> stepPath = new ArrayList<>(path);
        step.setPolyPath(stepPath);
        step.setPolyline(new RoutePolyline(MapGeometry.encodePolyline(stepPath)));
        // The path is WGS-84 (stored route points); step ends are GCJ-02, as their readers expect.
        step.setStartLoc(new RoutePoint(CoordinateTransform.toGcj02(stepPath.get(0))));
        step.setEndLoc(new RoutePoint(CoordinateTransform.toGcj02(stepPath.get(stepPath.size() - 1))));
        // The length is truncated to whole metres.
        step.setDistance(pair((int) length(stepPath)));
        return step;
    }

    private static Route createRoute(List<LatLng> path, List<RouteStep> steps) {
        // Each step's instruction words its manoeuvre ("turn-left" reads "turn left"); the first
        // step has none. A step ends with the next step's instruction.
        for (int i = steps.size() - 1; i >= 0; i--) {
            String maneuver = steps.get(i).getManeuver();
            steps.get(i).setHtmlInstruction(maneuver == null ? "" : maneuver.replace('-', ' '));
            steps.get(i).setEndInstruction(i + 1 < steps.size() ? steps.get(i + 1).getHtmlInstruction() : "");
        }
        Route route = new Route();
        RouteLeg leg = new RouteLeg();
        leg.setSteps(steps.toArray(new RouteStep[steps.size()]));
        leg.setDistance(pair((int) length(path)));
        if (!path.isEmpty()) {
            // The leg's ends use the path points without the GCJ-02 conversion that step ends get.
            leg.setStartLocation(new RoutePoint(path.get(0)));
            leg.setEndLocation(new RoutePoint(path.get(path.size() - 1)));
        }
        route.setLegs(new RouteLeg[]{leg});
        route.setOverviewPolyline(new RoutePolyline(MapGeometry.encodePolyline(path)));
        return route;
    }

    private static RouteStep.IntValuePair pair(int meters) {
        RouteStep.IntValuePair pair = new RouteStep.IntValuePair();
        pair.setValue(meters);
        // 1234 m reads "1.2 km", 999 m reads "999 m".
        pair.setText(meters >= 1000 ? String.format("%.1f km", meters / 1000f) : meters + " m");
        return pair;
    }

    private static double length(List<LatLng> path) {
        // Sums the gaps between consecutive points, giving 0 for fewer than two points.
        double sum = 0;
        for (int i = 1; i < path.size(); i++) {
            sum += distance(path.get(i - 1), path.get(i));
        }
        return sum;
    }

    private static double distance(LatLng a, LatLng b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.latitude))
                * Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // Haversine great-circle distance on a sphere with a mean Earth radius of 6371 km, in
        // metres.
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
