/*
 * Keeps an ordered, editable list of way points and turns it into a route book. toGeoPoints and
 * buildLushu both work on a copy of the list, require at least two points and split it into
 * segments, which are consecutive pairs by default. Each segment then goes to the subclass's
 * encodeSegment. toGeoPoints feeds each encoded string to parseGeoPoints and sums the distance
 * field, which it zeroes before every call. buildLushu saves a Lushu with its way points, moves
 * the points of temporary per-segment routes into it, and accumulates bounds and distance.
 * onSegmentsSplit and onLushuSaved are hooks, and persistWayPoints ends use by clearing the list
 * and dropping the cache strategy.
 */
package im.xingzhe.mvp.repository;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import im.xingzhe.App;
import im.xingzhe.model.database.Lushu;
import im.xingzhe.model.database.LushuPoint;
import im.xingzhe.model.database.Waypoint;
import im.xingzhe.model.json.BiciLatlng;
import im.xingzhe.model.lushu.InMemoryRouteBookCacheStrategy;
import im.xingzhe.model.lushu.RouteBookCacheStrategy;
import im.xingzhe.model.lushu.WayPoint;
import im.xingzhe.model.map.IGeoPoint;
import im.xingzhe.mvp.contract.WayPointStore;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.util.LushuHelper;
import im.xingzhe.util.LushuTextFormatter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;

/**
 * 路书创建基类
 */

public abstract class AbstractLushuBuilder implements WayPointStore {

    /**
     * Final and created here, so it is never null; all edits go through the WayPointStore methods
     * below.
     */
    private final List<WayPoint> wayPoints = new ArrayList<>();
    /**
     * Becomes null after persistWayPoints and stays null until setCacheStrategy supplies another
     * strategy.
     */
    private RouteBookCacheStrategy cacheStrategy = new InMemoryRouteBookCacheStrategy();
    /**
     * Holds the total from the last toGeoPoints run, or whatever setDistance last stored.
     */
    private double distance;

    /**
     * Copied onto the Lushu by buildLushu; it stays 0 when the no-argument constructor is used.
     */
    protected int sourceType;

    protected abstract boolean isSegmentReady(String uuid);

    /**
     * The returned string identifies a segment: toGeoPoints passes it to parseGeoPoints, and
     * buildLushu passes it to LushuHelper.parseRoute and collects it for onLushuSaved.
     */
    protected abstract String encodeSegment(List<WayPoint> wayPoints) throws IOException;
    protected abstract List<IGeoPoint> parseGeoPoints(String uuid);

    public AbstractLushuBuilder() {
    }

    public AbstractLushuBuilder(int sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * Any index outside 0..size-1 gives null instead of throwing.
     */
    @Override
    public WayPoint getWayPoint(int index) {
        return wayPoints == null || (index < 0 || index >= wayPoints.size()) ?
                null : wayPoints.get(index);
    }

    /**
     * An index outside the list is ignored, so this never grows the list.
     */
    @Override
    public void setWayPoint(int index, WayPoint wayPoint) {
        if (index >= 0 && index < wayPoints.size()) {
            wayPoints.set(index, wayPoint);
        }
    }

    @Override
    public int indexOfWayPoint(WayPoint wayPoint) {
        return wayPoints.indexOf(wayPoint);
    }

    @Override
    public int size() {
        return wayPoints != null ? wayPoints.size() : 0;
    }

    @Override
    public List<WayPoint> getWayPoints() {
        // Returns a copy, so callers cannot change the stored list through it.
        return new ArrayList<>(wayPoints);
    }

    @Override
    public void clearWayPoints() {
        wayPoints.clear();
    }

    /**
     * An out-of-range index returns null and leaves the list unchanged.
     */
    @Override
    public WayPoint removeWayPoint(int index) {
        if (index < 0 || index >= wayPoints.size()) {
            return null;
        }
        return wayPoints.remove(index);
    }

    @Override
    public void addWayPoints(WayPoint... newWayPoints) {
        if (newWayPoints != null && newWayPoints.length != 0) {
            wayPoints.addAll(Arrays.asList(newWayPoints));
        }
    }

    /**
     * An index equal to size appends at the end. Null or empty input returns before the bounds
     * check, so a bad index with nothing to insert does not throw.
     */
    @Override
    public void insertWayPoints(int index, WayPoint... waypoints) {
        if (waypoints == null || waypoints.length == 0) {
            return;
        }
        if (index < 0 || index > wayPoints.size()) {
            throw new IllegalStateException("Index out of bound");
        }
        wayPoints.addAll(index, Arrays.asList(waypoints));
    }

    /**
     * toGeoPoints and buildLushu both lock on this builder. For example, points A, B, C give
     * segments [A,B] and [B,C]; if parseGeoPoints sets 1.2 and then 0.8 through setDistance,
     * distance ends at 2.0. A segment whose parse returns null adds no points, but its distance
     * still counts.
     */
    @Override
    public synchronized List<IGeoPoint> toGeoPoints() throws IOException, IllegalArgumentException {
        List<WayPoint> wayPointList = getWayPoints();
        checkPointCount(wayPointList);
        List<List<WayPoint>> segments = splitSegments(wayPointList);
        List<IGeoPoint> geoPoints = new ArrayList<>();
        double total = 0;
        for (List<WayPoint> segment: segments) {
            String path = encodeSegment(segment);
            // Zeroed so that the value read after parseGeoPoints is only this segment's
            // contribution.
            distance = 0;
            List<IGeoPoint> segGeoPoints = parseGeoPoints(path);
            total += distance;
            if (segGeoPoints != null) {
                geoPoints.addAll(segGeoPoints);
            }
        }
        // Replaces the last per-segment value with the sum, which totalDistance then reports.
        distance = total;
        return geoPoints;
    }

    @Override
    public synchronized Lushu buildLushu() throws IOException, IllegalArgumentException {
        List<WayPoint> wayPointList = getWayPoints();
        checkPointCount(wayPointList);
        List<List<WayPoint>> segments = splitSegments(wayPointList);
        List<BiciLatlng> biciLatlngs = new ArrayList<>();

        // way point
        for (WayPoint wayPoint: wayPointList) {
            // Each way point becomes a BiciLatlng built from its toEarth(true) coordinates; a way
            // point of type 4 is flagged as a check point and later becomes Waypoint type 1.
            IGeoPoint geoPoint = wayPoint.toEarth(true);
            BiciLatlng biciLatlng = new BiciLatlng(geoPoint.getLatitude(), geoPoint.getLongitude());
            biciLatlng.setAddress(wayPoint.getAddress());
            biciLatlng.setContent(wayPoint.getContent());
            biciLatlng.setImage(wayPoint.getImage());
            biciLatlng.setIsCheckPoint(wayPoint.getWayPointType() == 4);
            biciLatlng.setName(wayPoint.getTitle());
            biciLatlngs.add(biciLatlng);
        }

        // Called after the point list is built and before anything is saved.
        onSegmentsSplit(segments);

        Lushu lushu = new Lushu();
        lushu.setUuid(UUID.randomUUID().toString());
        lushu.setUserId(AppSettings.getInstance().getUserId());
        lushu.setServerType(1);
        lushu.setCreateTime(System.currentTimeMillis());
        lushu.setSport(3);
        // The title is computed from the fields set so far, before the source type and addresses
        // are filled in.
        lushu.setTitle(LushuTextFormatter.getLushuTitle(App.getInstance(), lushu));

        lushu.setSourceType(sourceType);
        lushu.setStartAddress(wayPointList.get(0).getAddress());
        lushu.setEndAddress(wayPointList.get(wayPointList.size() - 1).getAddress());
        // Saving here gives the Lushu its id, which each Waypoint and every moved LushuPoint
        // refers to.
        lushu.save();

        List<Waypoint> waypoints = new ArrayList<>();
        for (int i = 0; i < biciLatlngs.size(); i++) {
            BiciLatlng pt = biciLatlngs.get(i);
            Waypoint pt2 = new Waypoint();
            pt2.setLushuId(lushu.getId());
            pt2.setLatitude(pt.getLatitude());
            pt2.setLongitude(pt.getLongitude());
            pt2.setTitle(pt.getName());
            pt2.setContent(pt.getContent());
            pt2.setImage(pt.getImage());
            pt2.setType(pt.isCheckPoint() ? 1 : 0);
            waypoints.add(pt2);
        }
        Waypoint.savePoints(waypoints);

        List<String> paths = new ArrayList<>();
        LatLngBounds.Builder boundBuilder = new LatLngBounds.Builder();
        // Each segment is encoded again and parsed into a temporary route; its points are
        // reassigned to the main Lushu, its distance is added and its files are deleted. The bound
        // builder is shared, so after segment k the bounds cover the points of segments 1..k, and
        // the Lushu is saved after each segment.
        for (List<WayPoint> segment: segments) {
            String uuid = encodeSegment(segment);
            paths.add(uuid);
            // A JSONException skips the rest of this segment and moves on to the next, but the
            // segment's string is already in paths.
            try {
                long tempLushuId = LushuHelper.parseRoute(uuid, biciLatlngs, null, 3);
                Lushu tmp = Lushu.getById(tempLushuId);
                tmp.setUploadEnable(false);

                // 更新完整路书
                List<LushuPoint> points = LushuPoint.getByLushuId(tempLushuId);
                for (LushuPoint point : points) {
                    boundBuilder.include(new LatLng(point.getLatitude(), point.getLongitude()));
                    point.setLushuId(lushu.getId());
                }
                LatLngBounds bounds = boundBuilder.build();
                lushu.setNortheastLat(bounds.northeast.latitude);
                lushu.setNortheastLng(bounds.northeast.longitude);
                lushu.setSouthwestLat(bounds.southwest.latitude);
                lushu.setSouthwestLng(bounds.southwest.longitude);
                LushuPoint.savePoints(points);
                // Starts from the distance of the freshly created Lushu and adds each temporary
                // route's distance in turn.
                lushu.setDistance(lushu.getDistance() + tmp.getDistance());
                lushu.save();
                // 删除临时数据
                LushuHelper.deleteLushuFiles(tmp);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The hook receives the saved Lushu and one encoded string per segment, in segment order.
        return onLushuSaved(lushu, paths);
    }

    /**
     * 子类负责区间划分
     * @param wayPoints way points
     * @return segments
     */
    protected List<List<WayPoint>> splitSegments(List<WayPoint> wayPoints) {
        // n points give n-1 two-point segments, each starting where the previous one ends: A, B, C
        // give [A,B] and [B,C]. Lists made by Arrays.asList are fixed-size.
        List<List<WayPoint>> segments = new ArrayList<>();

        // 区间划分，两点一区。（子类可以覆盖此实现。）
        for (int i = 0; i < wayPoints.size() - 1; i ++) {
            segments.add(Arrays.asList(
                wayPoints.get(i),
                wayPoints.get(i + 1)
            ));
        }
        return segments;
    }

    protected void onSegmentsSplit(List<List<WayPoint>> wayPointSegments) {
    }

    protected Lushu onLushuSaved(Lushu lushu, List<String> uuid) {
        return lushu;
    }

    public RouteBookCacheStrategy getCacheStrategy() {
        return cacheStrategy;
    }

    public void setCacheStrategy(RouteBookCacheStrategy cacheStrategy) {
        this.cacheStrategy = cacheStrategy;
    }

    @Override
    public double totalDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    @Override
    public void persistWayPoints() {
        // Clears the points and releases the cache strategy, then leaves it null, so
        // getCacheStrategy returns null afterwards.
        wayPoints.clear();
        cacheStrategy.release();
        cacheStrategy = null;
    }

    private void checkPointCount(List<WayPoint> wayPointList) {
        // Rules out empty and single-point lists, since a route needs at least one segment and
        // buildLushu reads both the first and the last point.
        if (wayPointList.size() < 2) {
            throw new IllegalArgumentException("Point must be greater than two");
        }
    }

    /**
     * Formats points as "lat,lng" pairs joined by ':', so two points give "30.1,120.2:30.3,120.4";
     * an empty list gives "".
     */
    protected static String joinPoints(List<WayPoint> wayPoints) {
        StringBuilder points = new StringBuilder();
        WayPoint p;
        for (int i = 0; i < wayPoints.size(); i++) {
            p = wayPoints.get(i);
            if (i != 0) {
                points.append(":");
            }
            points.append(p.getLatitude())
                    .append(",")
                    .append(p.getLongitude());
        }
        return points.toString();
    }
}
