/*
 * Holds the same route data as LushuSeries and adds findNearestIndex, which maps a location to the
 * index of a route point. That method first copies each distance into its point, then returns the
 * index of the closest point only when the location is near the route and navigation is running;
 * in every other case it returns 0. The range getters unbox their stored Double values.
 */
package im.xingzhe.chart.series;

import com.baidu.mapapi.model.LatLng;

import im.xingzhe.model.database.ILushuPoint;
import im.xingzhe.chart.series.api.PointLocator;
import im.xingzhe.nav.NavServiceConnector;
import im.xingzhe.util.map.MapGeometry;
import im.xingzhe.util.GeoUtils;

import java.util.ArrayList;
import java.util.List;

public class LushuSeriesLocator implements PointLocator<ILushuPoint> {

    private List<Double> distances;
    private List<ILushuPoint> points;
    private Double rangeStart;
    private Double rangeEnd;

    public void setDistances(List<Double> distances) {
        this.distances = distances;
    }

    public void setPoints(List<ILushuPoint> points) {
        this.points = points;
    }

    public void setRangeStart(Double rangeStart) {
        this.rangeStart = rangeStart;
    }

    public void setRangeEnd(Double rangeEnd) {
        this.rangeEnd = rangeEnd;
    }

    @Override
    public List<Double> getDistances() {
        return distances;
    }

    @Override
    public List<ILushuPoint> getPoints() {
        return points;
    }

    @Override
    public double getRangeStart() {
        // Unboxes the stored Double, so it throws NullPointerException until a range start has
        // been set; getRangeEnd behaves the same.
        return rangeStart;
    }

    @Override
    public double getRangeEnd() {
        return rangeEnd;
    }

    @Override
    public int findNearestIndex(LatLng location) {
        List<LatLng> routeLatLngList = new ArrayList<LatLng>();

        List<ILushuPoint> lushuPoints = getPoints();
        List<Double> distances = getDistances();
        ILushuPoint point;
        // Needs at least as many distances as points; each point's distance field is overwritten
        // as a side effect.
        for (int i = 0; i < lushuPoints.size(); i++) {
            point = lushuPoints.get(i);
            routeLatLngList.add(point.getLatLng());
            point.setDistance(distances.get(i));
        }
        int currentPointIndex = 0;
        // Both the near-route check, with threshold 50.0, and a running navigation session are
        // required; otherwise 0 is returned.
        if (MapGeometry.isNearRoute(location, routeLatLngList, true, 50.0) &&
                NavServiceConnector.getInstance().isNavigating()) {
            LatLng latLng;
            latLng = routeLatLngList.get(0);
            double distance = GeoUtils.getDistance(location.latitude, location.longitude, latLng.latitude, latLng.longitude);
            // maxDistance tracks the smallest distance found so far, with currentPointIndex as its
            // index.
            double maxDistance = distance;
            for (int i = 1; i < routeLatLngList.size(); i++) {
                latLng = routeLatLngList.get(i);
                distance = GeoUtils.getDistance(location.latitude, location.longitude, latLng.latitude, latLng.longitude);
                // Equal distances also update, so on a tie the later point wins.
                if (!(maxDistance < distance)) {
                    maxDistance = distance;
                    currentPointIndex = i;
                }
            }
            return currentPointIndex;
        } else
            return 0;
    }
}
