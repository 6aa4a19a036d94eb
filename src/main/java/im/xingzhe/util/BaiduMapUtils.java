/*
 * Places routes, route-book tracks, segments and markers on a Baidu map, and wraps several network
 * and search requests used by map screens. Drawing calls pass down a chain of overloads that fill
 * in defaults for width, color, marker flags and camera movement. They end in drawPolyline or
 * drawColoredPolyline for the line, and in addAnchoredMarkerWithZIndex or addIconMarker for icons.
 * Icons are added through addOverlaySafe, which swallows SDK exceptions. Drawing methods return
 * the overlays they created so callers can remove them later, while the request helpers report
 * through ResultCallback, PoiSearchCallback or Handler messages. The class keeps no fields of its
 * own; the only shared state it touches is the AppSettings singleton and callbacks registered on
 * the map.
 */
package im.xingzhe.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;

import im.xingzhe.R;
import im.xingzhe.model.data.Notepoint;
import im.xingzhe.model.database.Lushu;
import im.xingzhe.model.database.Waypoint;
import im.xingzhe.model.json.EventAndClubData;
import im.xingzhe.model.json.LatestLocation;
import im.xingzhe.nav.json.Route;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.network.BaseCallback;
import im.xingzhe.network.GoogleMapsApi;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.util.ui.ViewTints;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Map工具包
 */
public class BaiduMapUtils {

    /**
     * Single-method result sink used by the elevation and event/club requests. For elevation it is
     * called only after a response parses and passes the status check; for events it receives null
     * when the request reports an error.
     */
    public interface ResultCallback<T> {
        void onResult(T result);
    }

    // 添加路书或者普通路径 路线/起点/编辑点/导航点
    public static List<Overlay> addRouteOverlays(BaiduMap baiduMap, List<LatLng> points) {
        // Default route drawing: width 10, the shared default color value, start and end markers,
        // and the camera fitted to the route. Returns null when the map is null or the point list
        // is null or empty.
        return addRouteOverlaysWithFlags(baiduMap, points, 10,
                -939482881, true, true);
    }

    /**
     * Like addRouteOverlays, but the line takes its colors from the colors list through
     * drawColoredPolyline instead of a single color, still with start and end markers and camera
     * fitting.
     */
    public static List<Overlay> addColoredRouteOverlays(BaiduMap baiduMap, List<LatLng> points, List<Integer> colors) {
        return addColoredRouteWithMarkers(baiduMap, points, 10, colors,
        		true, true, true);
    }

    /**
     * 添加路线及起点图标
     */
    public static List<Overlay> addRouteWithStart(BaiduMap baiduMap, List<LatLng> points) {
        // Draws the line with a start marker only: no end marker and no camera movement.
        return addRouteWithMarkers(baiduMap, points, 10,
                -939482881, true, false, false);
    }

    public static List<Overlay> addRouteLine(BaiduMap baiduMap, List<LatLng> points) {
        // Line plus both end markers with the camera fitted, using the default width and color and
        // only the style given here.
        return addRouteOverlaysWithStyle(baiduMap, points, 10, -939482881);
    }

    public static List<Overlay> addRouteOverlaysWithStyle(BaiduMap baiduMap, List<LatLng> points,
            int routeWidth, int routeColor) {
        return addRouteOverlaysWithFlags(baiduMap, points, routeWidth, routeColor, true, true);
    }

    public static List<Overlay> addRouteOverlaysWithFlags(BaiduMap baiduMap, List<LatLng> points,
            int routeWidth, int routeColor, boolean withPoiMarkers, boolean showDestination) {
        // Camera movement is always on here; only the two marker flags are forwarded.
        return addRouteWithMarkers(baiduMap, points, routeWidth, routeColor, withPoiMarkers,
                showDestination, true);
    }

    public static List<Overlay> addRouteWithMarkers(BaiduMap baiduMap, List<LatLng> points, int routeWidth,
            int routeColor, boolean withPoiMarkers, boolean withDestination, boolean moveToRoute) {
        // The list is returned in drawing order: line first, then the start marker, then the end
        // marker, each only if its flag is set. Because drawPolyline needs at least two points, a
        // single-point list yields a null line entry followed by markers at that same point; SDK
        // failures also show up as null entries.
        if (baiduMap == null || points == null || points.isEmpty()) {
            return null;
        }

        List<Overlay> overlayList = new ArrayList<>();

        // 添加路线
        Overlay routeOverlay = addPolyline(baiduMap, points, routeWidth, routeColor, moveToRoute);
        overlayList.add(routeOverlay);

        if (withPoiMarkers) {
            // 添加起点图标
            Marker startMarker = addStartMarker(baiduMap, points.get(0));
            overlayList.add(startMarker);
        }
        if (withDestination) {
            // 添加终点图标
            Marker stopMarker = addStopMarker(baiduMap, points.get(points.size() - 1));
            overlayList.add(stopMarker);
        }
        return overlayList;
    }

    /**
     * Draws several polylines from a list of segments, with one start marker at the first point of
     * the first segment and one end marker at the last point of the last segment.
     */
    public static List<Overlay> addMultiRouteOverlays(BaiduMap baiduMap, List<List<LatLng>> pointList,
            int routeWidth, int routeColor, boolean withPoiMarkers, boolean withDestination, boolean moveToRoute) {
        if (baiduMap == null || pointList == null || pointList.isEmpty()) {
            return null;
        }

        List<Overlay> overlayList = new ArrayList<>();

        List<LatLng> points;
        // 添加路线
        for (int i = 0; i < pointList.size(); i++) {
            points = pointList.get(i);
            // Any empty segment ends the method with null at that point.
            if (points.size() > 0) {
                // A segment of exactly two points is drawn dotted at reduced width through
                // drawPolyline's dashed flag; longer segments are drawn solid. With moveToRoute
                // each segment refits the camera to its own points in turn, so the fit for the
                // last segment is applied last.
                if (points.size() == 2) {
                    Overlay routeOverlay = drawPolyline(baiduMap, points, routeWidth, routeColor, 0, moveToRoute, true);
                    overlayList.add(routeOverlay);
                } else {
                    Overlay routeOverlay = addPolyline(baiduMap, points, routeWidth, routeColor, moveToRoute);
                    overlayList.add(routeOverlay);
                }
            } else {
                return null;
            }
        }

        if (withPoiMarkers) {
            // 添加起点图标
            Marker startMarker = addStartMarker(baiduMap, pointList.get(0).get(0));
            overlayList.add(startMarker);
        }
        if (withDestination) {
            // 添加终点图标
            points = pointList.get(pointList.size() - 1);
            Marker stopMarker = addStopMarker(baiduMap, points.get(points.size() - 1));
            overlayList.add(stopMarker);
        }

        return overlayList;
    }


    public static List<Overlay> addColoredRouteWithMarkers(BaiduMap baiduMap, List<LatLng> points, int routeWidth,
    		List<Integer> colors, boolean withPoiMarkers, boolean withDestination, boolean moveToRoute) {
    	if (baiduMap == null || points == null || points.isEmpty()) {
            return null;
        }

        List<Overlay> overlayList = new ArrayList<>();

        // 添加路线
        Overlay routeOverlay = drawColoredPolyline(baiduMap, points, routeWidth, colors, 0, moveToRoute);
        overlayList.add(routeOverlay);

        if (withPoiMarkers) {
            // 添加起点图标
            Marker startMarker = addStartMarker(baiduMap, points.get(0));
            overlayList.add(startMarker);
        }
        if (withDestination) {
            // 添加终点图标
            Marker stopMarker = addStopMarker(baiduMap, points.get(points.size() - 1));
            overlayList.add(stopMarker);
        }

        return overlayList;
    }

    public static List<Overlay> addLushuOverlays(BaiduMap baiduMap, Lushu lushu, List<LatLng> points,
            List<LatLng> wayPointLocations, List<LatLng> notepointLocations) {
        // Route-book drawing with width 10, the route-book default color value and the camera
        // fitted to the track.
        return addLushuOverlaysFull(baiduMap, lushu, points, wayPointLocations, notepointLocations,
                10, -1427825629, true);
    }

    public static List<Overlay> addLushuOverlaysPlain(BaiduMap baiduMap, Lushu lushu, List<LatLng> points,
            List<LatLng> wayPointLocations, List<LatLng> notepointLocations) {
        // Width 11, same color as addLushuOverlays, and no camera movement.
        return addLushuOverlaysFull(baiduMap, lushu, points, wayPointLocations, notepointLocations,
                11, -1427825629, false);
    }

    public static List<Overlay> addLushuOverlaysWithWidth(BaiduMap baiduMap, Lushu lushu, List<LatLng> points,
            List<LatLng> wayPointLocations, List<LatLng> notepointLocations, int routeColor, boolean moveToRoute) {
        // Width stays at 11; only the color and camera movement are chosen by the caller.
        return addLushuOverlaysFull(baiduMap, lushu, points, wayPointLocations, notepointLocations,
                11, routeColor, moveToRoute);
    }

    public static List<Overlay> addLushuOverlaysFull(BaiduMap baiduMap, Lushu lushu, List<LatLng> points,
            List<LatLng> wayPointLocations, List<LatLng> notepointLocations, int routeWidth, int routeColor,
            boolean moveToRoute) {

        // Needs a non-null route book and a non-empty point list. Waypoints and note points come
        // from the route book, while their map positions come from the separate location lists,
        // matched by index.
        if (baiduMap == null || lushu == null || points == null || points.isEmpty()) {
            return null;
        }

        List<Waypoint> wayPoints = lushu.getWayPoints();
        List<Notepoint> notepoits = lushu.getNotepointList();

        List<Overlay> overlayList = new ArrayList<>();

        // 添加路线
        Overlay routeOverlay = addPolyline(baiduMap, points, routeWidth, routeColor, moveToRoute);
        overlayList.add(routeOverlay);

        // 添加起点标注
        Marker startMarker = addStartMarker(baiduMap, points.get(0));
        // Start and end markers are added unconditionally for route books, unlike the flag-driven
        // route methods.
        overlayList.add(startMarker);

        // 添加终点标注
        Marker stopMarker = addStopMarker(baiduMap, points.get(points.size() - 1));
        overlayList.add(stopMarker);

        // 添加路点图标
        if (wayPoints != null && !wayPoints.isEmpty()) {
            // wayPointLocations must match wayPoints in size or addWaypointMarkers returns null;
            // the list it returns can hold null entries for waypoints that get no marker.
            List<Marker> wayPointMarkers = addWaypointMarkers(baiduMap, wayPoints, wayPointLocations);
            overlayList.addAll(wayPointMarkers);
        }

        // 添加备注点图标
        if (notepoits != null && !notepoits.isEmpty()) {
            // Each note point gets a marker placed at notepointLocations at the same index.
            List<Marker> notepointMarkers = addNotepointMarkers(baiduMap, notepoits, notepointLocations);
            overlayList.addAll(notepointMarkers);
        }

        return overlayList;
    }


    public static Overlay addFittedPolyline(BaiduMap baiduMap, List<LatLng> points) {
        // Single polyline with default width and color, camera fitted to it, no markers.
        return addPolyline(baiduMap, points, 10,
                -939482881, true);
    }

    public static Overlay addPolyline(BaiduMap baiduMap, List<LatLng> points, int routeWidth, int routeColor,
            boolean moveToRoute) {
        // Solid line at z-index 0; see drawPolyline for the null cases and camera handling.
        return drawPolyline(baiduMap, points, routeWidth, routeColor, 0, moveToRoute, false);
    }

    public static Overlay drawPolyline(final BaiduMap baiduMap, final List<LatLng> points, int routeWidth,
            int routeColor, int zIndex, final boolean moveToRoute, boolean dashed) {
        // Fewer than two points returns null with nothing drawn and no camera movement.
        if (baiduMap == null || points == null || points.size() < 2) {
            return null;
        }

        Overlay routeOverlay = null;
        try {
            // When dashed is set, the SDK dotted-line style is used and the width is divided by
            // 1.5 and truncated, e.g. width 10 becomes (int) 6.67 = 6. If the SDK throws, the
            // exception is printed and the result stays null, but the camera still moves if
            // requested.
            OverlayOptions option = new PolylineOptions()
                    .points(points)
                    .width(dashed ? (int) (routeWidth/1.5) : routeWidth)
                    .zIndex(zIndex)
                    .dottedLine(dashed)
                    .color(routeColor);
            routeOverlay = baiduMap.addOverlay(option);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fits the camera immediately and registers a map-loaded callback that repeats the fit,
        // covering calls made before the map finished loading. The callback keeps a reference to
        // points, so later changes to that list change what it fits.
        if (moveToRoute) {
            fitBounds(baiduMap, points);

            // 地图加载完成后再次移动到路线处
            baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    BikeLogger.logVerbose("", "onMapLoaded");
                    fitBounds(baiduMap, points);
                }
            });
        }

        return routeOverlay;
    }

    /**
     * Same flow as drawPolyline without the dashed option; the colors list is passed to the SDK
     * through colorsValues in place of a single color.
     */
    public static Overlay drawColoredPolyline(final BaiduMap baiduMap, final List<LatLng> points, int routeWidth,
    		List<Integer> colors, int zIndex, final boolean moveToRoute) {
    	if (baiduMap == null || points == null || points.size() < 2) {
            return null;
        }

        Overlay routeOverlay = null;
        try {
            OverlayOptions option = new PolylineOptions()
                    .points(points)
                    .width(routeWidth)
                    .zIndex(zIndex)
            		.colorsValues(colors);
            routeOverlay = baiduMap.addOverlay(option);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (moveToRoute) {
            fitBounds(baiduMap, points);

            // 地图加载完成后再次移动到路线处
            baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    BikeLogger.logVerbose("", "onMapLoaded");
                    fitBounds(baiduMap, points);
                }
            });
        }

        return routeOverlay;
    }

    /**
     * 显示路段及起终点
     */
    public static List<Overlay> addRouteWithDefaultStyle(BaiduMap map, List<LatLng> points, boolean setCenter) {

        // Segment style: width 13 and a fixed color value, with segment start and end icons;
        // setCenter decides whether the camera fits the segment.
        return addSegmentWithIcons(map, points, 13,
                -31469, setCenter);
    }

    public static List<Overlay> addSegmentWithIcons(BaiduMap baiduMap, List<LatLng> points, int segmentWidth,
            int segmentColor, boolean moveToRoute) {
        // The segment line and both icons use z-index 5, above the z-index 0 used by the route
        // methods, so a segment drawn over a route lies on top of it. Both icons are centered on
        // their points with anchor (0.5, 0.5).
        if (baiduMap == null || points == null || points.isEmpty()) {
            return null;
        }

        List<Overlay> overlayList = new ArrayList<>();

        // 添加路线
        Overlay overlay = drawPolyline(baiduMap, points, segmentWidth, segmentColor, 5, moveToRoute, false);
        overlayList.add(overlay);

        // 添加起点图标
        Marker startMarker = addAnchoredMarkerWithZIndex(
                baiduMap, points.get(0), R.drawable.marker_segment_start,
                .5f, .5f, 5);
        overlayList.add(startMarker);

        // 添加终点图标
        Marker stopMarker = addAnchoredMarkerWithZIndex(
                baiduMap, points.get(points.size() - 1), R.drawable.marker_segment_destination,
                .5f, .5f, 5);
        overlayList.add(stopMarker);

        return overlayList;
    }

    /**
     * 移动到路线处
     */
    public static void fitBounds(BaiduMap baiduMap, List<LatLng> points) {
        // Fits the camera to the bounding box of all points, then issues a second update that sets
        // the center to the box center.
        if (baiduMap == null || points == null) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng point : points) {
            builder.include(point);
        }
        LatLngBounds bounds = builder.build();
        // SDK exceptions during either update are printed and ignored.
        try {
            baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds));
            baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(bounds.getCenter()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static List<Marker> addWaypointMarkers(BaiduMap baiduMap, List<Waypoint> wayPoints,
            List<LatLng> locations) {
        // wayPoints and locations are paired by index and must be the same size, otherwise null is
        // returned; locations must not be null.
        if (baiduMap == null || wayPoints == null || wayPoints.size() != locations.size()) {
            return null;
        }
        final List<Marker> markers = new ArrayList<>();

        Marker marker;
        Waypoint waypoint;
        LatLng latLng;
        List<Waypoint> checkpoints = new ArrayList<>();
        for (int i = 0; i < wayPoints.size(); i++) {
            waypoint = wayPoints.get(i);
            latLng = locations.get(i);
            marker = null;
            // Only waypoints of type 1 get a marker. Every other waypoint adds a null entry, so
            // the result stays index-aligned with wayPoints. The waypoint is stored under the key
            // infoPoint in the marker's extra info, so code holding the marker can read it back.
            if (waypoint.getType() == 1) {
                // 编辑状态下的标记点
                marker = addIconMarker(baiduMap, latLng, R.drawable.lushu_edit_map_checkpoint);
                Bundle bundle = new Bundle();
                bundle.putParcelable("infoPoint", waypoint);
                marker.setExtraInfo(bundle);

                checkpoints.add(waypoint);
            }
            markers.add(marker);
        }
        
        return markers;
    }

    public static List<Marker> addNotepointMarkers(BaiduMap baiduMap, List<Notepoint> notePoints,
            List<LatLng> locations) {
        // Paired by index like addWaypointMarkers, but every note point gets a marker, with the
        // note point stored under infoPoint.
        if (baiduMap == null || notePoints == null || notePoints.size() != locations.size()) {
            return null;
        }

        List<Marker> markers = new ArrayList<>();
        Marker marker;
        Notepoint notePoint;
        LatLng latLng;
        for (int index = 0; index < notePoints.size(); index++) {
            notePoint = notePoints.get(index);
            latLng = locations.get(index);
            marker = addIconMarker(baiduMap, latLng, R.drawable.lushu_edit_map_waypoint);

            Bundle bundle = new Bundle();
            bundle.putParcelable("infoPoint", notePoint);
            marker.setExtraInfo(bundle);

            markers.add(marker);
        }

        return markers;
    }

    /**
     * Animates the zoom level only, through animateMapStatus, which prints and ignores SDK
     * exceptions.
     */
    public static void zoomTo(BaiduMap baiduMap, float zoom) {
        if (baiduMap == null) {
            return;
        }
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomTo(zoom);
        animateMapStatus(baiduMap, mapStatusUpdate);
    }


    public static Marker addStartMarker(BaiduMap baiduMap, LatLng position) {
        // Start and stop icons are centered on the point at z-index 0.
        return addAnchoredMarker(baiduMap, position, R.drawable.location_start, 0.5f, 0.5f);
    }

    public static Marker addStopMarker(BaiduMap baiduMap, LatLng position) {
        return addAnchoredMarker(baiduMap, position, R.drawable.location_stop, 0.5f, 0.5f);
    }

    /**
     * Renders an inflated layout into a bitmap icon. The view is inflated without a parent, so its
     * root layout parameters are not applied, and the marker uses the SDK's default anchor.
     */
    public static Marker addViewMarker(BaiduMap baiduMap, LatLng position, @LayoutRes int viewRes, Context context) {
        if (baiduMap == null) {
            return null;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        View routeView = inflater.inflate(viewRes, null);
        BitmapDescriptor icon = BitmapDescriptorFactory.fromView(routeView);

        return (Marker) addOverlaySafe(baiduMap, new MarkerOptions()
                .position(position)
                .icon(icon));
    }


    /**
     * Marker with a drawable icon and the SDK's default anchor and z-index. Returns null if the
     * map is null or the SDK throws.
     */
    public static Marker addIconMarker(BaiduMap baiduMap, LatLng position, @DrawableRes int drawableRes) {
        if (baiduMap == null) {
            return null;
        }
        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(drawableRes);

        return (Marker) addOverlaySafe(baiduMap, new MarkerOptions()
                .position(position)
                .icon(icon));
    }

    public static Marker addAnchoredMarker(BaiduMap baiduMap, LatLng position, @DrawableRes int drawableRes,
            float anchorX, float anchorY) {
        // Same as addAnchoredMarkerWithZIndex at z-index 0.
        return addAnchoredMarkerWithZIndex(baiduMap, position, drawableRes, anchorX, anchorY, 0);
    }

    public static Marker addAnchoredMarkerWithZIndex(BaiduMap baiduMap, LatLng position, @DrawableRes int drawableRes,
            float anchorX, float anchorY, int zIndex) {
        if (baiduMap == null) {
            return null;
        }
        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(drawableRes);

        return (Marker) addOverlaySafe(baiduMap, new MarkerOptions()
                .anchor(anchorX, anchorY)
                .position(position)
                .zIndex(zIndex)
                .icon(icon));
    }

    /**
     * Central add path for markers: any SDK exception is printed and turned into a null return, so
     * callers must expect null. Callers cast the result to Marker, which holds because they pass
     * MarkerOptions.
     */
    public static Overlay addOverlaySafe(BaiduMap baiduMap, OverlayOptions options) {
        if (baiduMap == null) {
            return null;
        }
        try {
            return baiduMap.addOverlay(options);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Animated camera change; SDK exceptions are printed and ignored.
     */
    public static void animateMapStatus(BaiduMap baiduMap, MapStatusUpdate mapStatusUpdate) {
        if (baiduMap == null) {
            return;
        }
        try {
            baiduMap.animateMapStatus(mapStatusUpdate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void clearMap(BaiduMap baiduMap) {

    }

    /**
     * Plain holder for a computed route: its points, distance, time and the Route it came from.
     * Values stay null or zero until their setters are called.
     */
    public static class RouteInfo {

        private List<LatLng> points = null;
        private double distance = 0;
        private long time = 0;
        private Route route;

        public RouteInfo() {
        }

        public void setPoints(List<LatLng> points) {
            this.points = points;
        }

        public List<LatLng> getPoints() {
            return points;
        }

        public void setDistance(double distance) {
            this.distance = distance;
        }

        public double getDistance() {
            return distance;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public long getTime() {
            return time;
        }

        public Route getRoute() {
            return route;
        }

        public void setRoute(Route route) {
            this.route = route;
        }
    }

    /**
     * Asks the primary elevation service for the point's elevation. A network failure, or any
     * exception while reading or parsing the response, switches to requestElevationFallback with
     * the same point and callback. The callback is invoked only when the status check passes, with
     * the first result's elevation.
     */
    public static void requestElevation(final LatLng latLng, final ResultCallback<Double> callback) {
        ApiClient2.getElevationCb(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                requestElevationFallback(latLng, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String strResponse = response.body().string();
                    BikeLogger.logDebug("response", "requestAltitude : " + strResponse);
                    JSONObject jsonObject = new JSONObject(strResponse);

                    // getString throws when status is absent, which lands in the catch block and
                    // triggers the fallback.
                    String errorMsg = jsonObject.getString("status");
                    if ("".equalsIgnoreCase(errorMsg)) {
                        double elevation = parseElevation(jsonObject);
                        if (callback != null) {
                            callback.onResult(elevation);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    requestElevationFallback(latLng, callback);
                }
            }
        }, latLng);
    }

    /**
     * Second elevation source, reached only from requestElevation. It parses the response the same
     * way but has no further fallback, and exceptions are only printed.
     */
    public static void requestElevationFallback(final LatLng latLng, final ResultCallback<Double> callback) {
        GoogleMapsApi.getElevation(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String strResponse = response.body().string();
                    BikeLogger.logDebug("response", "requestAltitude : " + strResponse);
                    JSONObject jsonObject = new JSONObject(strResponse);

                    String errorMsg = jsonObject.getString("status");
                    if ("".equalsIgnoreCase(errorMsg)) {
                        double elevation = parseElevation(jsonObject);
                        if (callback != null) {
                            callback.onResult(elevation);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, latLng, false);
    }

    /**
     * Reads elevation from the first entry of results. Returns 0.0 when results is absent or the
     * JSON is malformed, so 0.0 also stands for no data. An empty results array makes
     * getJSONObject(0) throw a JSONException, which also yields 0.0.
     */
    private static double parseElevation(JSONObject jsonObject) {
        double elevation = 0.0;
        try {
            if (jsonObject.has("results")) {
                JSONArray jsonArray = jsonObject.getJSONArray("results");
                JSONObject jsonObjectResult = jsonArray.getJSONObject(0);
                elevation = jsonObjectResult.getDouble("elevation");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return elevation;
    }

    /**
     * Fetches team activities and clubs and flattens them into one display list, delivered through
     * callback.
     */
    public static void requestEventsAndClubs(final ResultCallback<List<EventAndClubData>> callback) {
        ApiClient2.getTeamActivitiesCb(new BaseCallback() {
            @Override
            public void onSuccess(String responseStr) throws JSONException {
                JSONObject jsonObj = new JSONObject(responseStr);
                JSONObject jsonData = JsonUtils.getJSONObject("data", jsonObj);
                JSONArray jsonActivities = JsonUtils.getJSONArray("activity", jsonData);
                List<EventAndClubData> contentList = new ArrayList<EventAndClubData>();

                // 活动
                if (jsonActivities != null && jsonActivities.length() > 0) {
                    // Type 2 marks events: a header entry flagged true goes first, then each
                    // activity. Entries equal, by EventAndClubData's equals, to one already in the
                    // list are dropped.
                    EventAndClubData eventTitle = new EventAndClubData(2, true);
                    contentList.add(eventTitle);
                    for (int i = 0; i < jsonActivities.length(); i++) {
                        JSONObject object = jsonActivities.getJSONObject(i);
                        EventAndClubData event = new EventAndClubData(object, 2);
                        if (!contentList.contains(event)) {
                            contentList.add(event);
                        }
                    }
                }
                // 俱乐部
                JSONArray jsonTeams = JsonUtils.getJSONArray("team", jsonData);
                if (jsonTeams != null && jsonTeams.length() > 0) {
                    // Type 1 marks clubs, laid out the same way after the events.
                    EventAndClubData clubTitle = new EventAndClubData(1, true);
                    contentList.add(clubTitle);
                    for (int i = 0; i < jsonTeams.length(); i++) {
                        JSONObject object = jsonTeams.getJSONObject(i);
                        EventAndClubData club = new EventAndClubData(object, 1);
                        if (!contentList.contains(club)) {
                            contentList.add(club);
                        }
                    }
                }

                // title
                if (!contentList.isEmpty()) {
                    // A type 3 entry goes at the very front only when some section was added. For
                    // example, one event and one club give the order: type 3, event header, event,
                    // club header, club.
                    contentList.add(0, new EventAndClubData(3, false));
                }

                if (AppSettings.getInstance().isEventFooterEnabled()) {
                    // The type 4 footer is appended whenever the setting is on, even if the list
                    // is otherwise empty.
                    contentList.add(new EventAndClubData(4, false, true));
                }

                callback.onResult(contentList);
            }

            @Override
            public void handleResponse(okhttp3.Response response) throws IOException {
                // A 403 response skips the base handling entirely.
                if (response.code() == 403) {
                    return;
                }
                super.handleResponse(response);
            }

            @Override
            public void showError(String msg) {
                super.showError(msg);
                // After the base error handling, the callback receives null, which lets callers
                // tell a failure from an empty list.
                callback.onResult(null);
            }
        });
    }

    public static void requestTeamMembers(final Handler handler, long teamId) {
        // Non-positive ids never reach the network; the handler gets the no-team message at once.
        if (teamId <= 0) {
            handler.sendEmptyMessage(R.id.msg_map_no_team);
            return;
        }
        // The last argument is 1 when the stored event type is 2, otherwise 0.
        ApiClient2.getMembersLocationCb(new BaseCallback() {
            @Override
            public void handleResponse(okhttp3.Response response) throws IOException {
                // A 400 response clears the stored event id and type and posts the wait-approve
                // message after 1000 ms, then still runs the base handling.
                if (response.code() == 400) {
                    AppSettings.getInstance().setEventId(0);
                    AppSettings.getInstance().setEventType(0);
                    handler.sendEmptyMessageDelayed(R.id.msg_map_team_wait_approve, 1000);
                }
                super.handleResponse(response);
            }

            @Override
            public void onSuccess(String responseStr) throws JSONException {
                BikeLogger.logDebug("hh", "" + responseStr);
                JSONArray array = new JSONArray(responseStr);

                List<LatestLocation> locationList = new ArrayList<LatestLocation>();
                long curID = AppSettings.getInstance().getUserId();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    LatestLocation latestLocation = new LatestLocation(object);
                    // 不包含当前用户自己
                    if (latestLocation.getServerUser().getUserId() != curID) {
                        locationList.add(latestLocation);
                    }
                }

                // The filtered list is attached as the message object and may be empty.
                handler.obtainMessage(R.id.msg_map_team_member_data, locationList).sendToTarget();
            }
        }, teamId, AppSettings.getInstance().getEventType() == 2 ? 1 :0);
    }


    public static Drawable toDrawable(View view) {
        return ViewTints.createSnapshot(view);
    }

    /**
     * Below 1000 the value is rounded to a whole number, e.g. 850.4 gives 850. From 1000 up it is
     * divided by 1000 and shown with two decimals, e.g. 1500 gives 1.50. DecimalFormat rounds
     * half-even by default.
     */
    public static String formatDistance(double distance) {
        String distanceStr;
        DecimalFormat decimalFormat = new DecimalFormat();
        if (distance < 1000) {
            distanceStr = "";
            decimalFormat.applyPattern("0");
        } else {
            distanceStr = "";
            decimalFormat.applyPattern("0.00");
            distance /= 1000;
        }

        return decimalFormat.format(distance) + distanceStr;
    }

    public static String formatDistanceRounded(double distance) {
        String distanceStr;
        DecimalFormat decimalFormat = new DecimalFormat();
        distanceStr = "";
        // Always a whole number with no division, e.g. 1234.6 gives 1235.
        decimalFormat.applyPattern("0");
        return decimalFormat.format(distance) + distanceStr;
    }

    /**
     * 根据关键字搜poi
     */
    public static void searchPoi(final String key, final PoiSearchCallback callback) {
        // Two-step search: geocode the keyword within a city, then search for the same keyword
        // near the geocoded point.
        final GeoCoder geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
                // A geocoding error reports onFailure and skips the nearby search.
                if (geoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
                    LatLng result = geoCodeResult.getLocation();
                    final PoiSearch poiSearch = PoiSearch.newInstance();
                    poiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
                        @Override
                        public void onGetPoiResult(PoiResult poiResult) {
                            if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
                                List<PoiInfo> poiInfos = poiResult.getAllPoi();
                                callback.onSuccess(poiInfos);
                            } else {
                                callback.onFailure();
                            }
                            // The nearby-search object is destroyed once its listener has
                            // delivered a result, whether it succeeded or not.
                            poiSearch.destroy();
                        }

                        @Override
                        public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

                        }

                        @Override
                        public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

                        }
                    });

                    PoiNearbySearchOption poiNearbySearchOption = new PoiNearbySearchOption();
                    poiNearbySearchOption.location(result);
                    poiNearbySearchOption.keyword(key);
                    // Searches within a radius of 50000 around the geocoded point, up to 50
                    // results, first page only (page 0); no further pages are requested.
                    poiNearbySearchOption.radius(50000);
                    poiNearbySearchOption.pageCapacity(50);
                    poiNearbySearchOption.pageNum(0);
                    poiSearch.searchNearby(poiNearbySearchOption);
                } else {
                    callback.onFailure();
                }
                // The geocoder is destroyed at the end of its listener, whether or not the nearby
                // search was started.
                geoCoder.destroy();
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {

            }
        });

        String city = "";

        // The geocode is scoped to the current city stored in AppSettings.
        if (TextUtils.isEmpty(city)) {
            city = AppSettings.getInstance().getCurCity();
        }
        if (TextUtils.isEmpty(city)) {
            city = "";
        }
        BikeLogger.logBike("geoCodeSearch city = " + city);

        GeoCodeOption geoCodeOption = new GeoCodeOption().address(key).city(city);
        try {
            geoCoder.geocode(geoCodeOption);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Result sink for searchPoi: onFailure when either search step fails, onSuccess with the
     * nearby results otherwise.
     */
    public interface PoiSearchCallback {
        void onFailure();

        void onSuccess(List<PoiInfo> poiInfos);
    }

}
