/*
 * Builds osmdroid map content for tracks, Lushu routes and markers: tile sources, the tile cache,
 * polylines, start, stop, waypoint and note markers, bounding boxes and zooming, plus a
 * point-rotation helper. Track points arrive as IGeoPoint and each is converted with toCommon or
 * toEarth; the rule comes either from the "map_choose_tile" setting (above 999 selects toEarth) or
 * from an explicit useEarthCoordinate flag, and within one call the polyline, the markers and the
 * zoom box use the same rule. The add methods build overlays through private factories and hand
 * them to addOverlay or addOverlays, which post the insertion to the map view's thread. The track
 * builders make their last add a refreshing one, so it sorts the overlay list by Z_ORDER after all
 * earlier posts have run. Zooming is posted too, so it runs after the queued adds and measures the
 * box at that time. All mutable state lives in the MapView, the app settings and osmdroid's
 * Configuration; the class keeps none of its own.
 */
package im.xingzhe.util.map;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;

import com.baidu.mapapi.model.LatLng;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.lib.widget.util.DensityUtil;
import im.xingzhe.model.data.Notepoint;
import im.xingzhe.model.database.Lushu;
import im.xingzhe.model.database.Waypoint;
import im.xingzhe.model.map.IGeoPoint;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.settings.BaseSharedPreference;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayManager;
import org.osmdroid.views.overlay.TilesOverlay;
import org.osmdroid.views.overlay.infowindow.MarkerInfoWindow;

/**
 * OSM地图加载基本函数集
 */
public class OsmMapUtil {
    /**
     * Log tag used by initOsmPath when it logs the resolved tile cache directory.
     */
    private static final String TAG = "OsmMapUtil";

    /**
     * Map type ids read by createTileSource and createOsmTileSource; the three TYPE_GOOGLE_ ids
     * give a GoogleTileSource in both, while TYPE_OSM_PRO is handled only by createOsmTileSource
     * and makes createTileSource return null.
     */
    public static final int TYPE_GOOGLE_MAP = 1;
    public static final int TYPE_GOOGLE_SATELLITE = 2;
    public static final int TYPE_GOOGLE_TRAFFIC = 3;
    public static final int TYPE_OSM_PRO = 4;

    /**
     * Degrees-to-radians factor used by rotatePoint; for example 90 * DEG_TO_RAD is about 1.5708,
     * which is π/2.
     */
    public static final double DEG_TO_RAD = Math.PI / 180.0;

    /** Draw order of a refresh: by z-index (a PolylineOverlay's or DirectionOverlay's; other overlays 0). */
    private static final Comparator<Overlay> Z_ORDER = new Comparator<Overlay>() {
        @Override
        public int compare(Overlay a, Overlay b) {
            // The difference is negative, zero or positive in line with ascending z-index, so
            // after sorting a z 0 marker sits before a z 10 track polyline in the overlay list;
            // Collections.sort is stable, so overlays with equal z-index keep the order in which
            // they were added.
            return zIndex(a) - zIndex(b);
        }

        private int zIndex(Overlay overlay) {
            return overlay instanceof PolylineOverlay ? ((PolylineOverlay) overlay).getZIndex()
                    : overlay instanceof DirectionOverlay ? ((DirectionOverlay) overlay).getZIndex() : 0;
        }
    };


    /*******************************************
     * return a Google Map Tile Source
     * @param type map type
     * @return target tile source
     *******************************************/
    public static ITileSource createTileSource(int type) {
        // Stays null for any type other than the three TYPE_GOOGLE_ ids, TYPE_OSM_PRO included, so
        // a caller can get null back.
        ITileSource tileSource = null;
        switch (type) {
            case TYPE_GOOGLE_MAP:
                // Each type gets its own source name and its own second constructor argument,
                // which keeps the three sources apart.
                tileSource = new GoogleTileSource("MAP_GOOGLE_MAP", 0);
                break;
            case TYPE_GOOGLE_SATELLITE:
                tileSource = new GoogleTileSource("MAP_GOOGLE_SATELLITE", 1);
                break;
            case TYPE_GOOGLE_TRAFFIC:
                tileSource = new GoogleTileSource("MAP_GOOGLE_TRAFFIC", 2);
        }
        return tileSource;
    }

    /**
     * 返回自定义在线地图图源
     * @param mapId
     * @param osmMapId
     * @param path
     * @return
     */
    public static ITileSource createOsmTileSource(int mapId, int osmMapId, String path) {
        // Null for any mapId outside the four TYPE_ constants; osmMapId and path are read only in
        // the TYPE_OSM_PRO branch, and there path must not be null.
        ITileSource tileSource = null;
        switch (mapId) {
            case TYPE_GOOGLE_MAP:
                tileSource = new GoogleTileSource("MAP_GOOGLE_MAP", 0);
                break;
            case TYPE_GOOGLE_SATELLITE:
                tileSource = new GoogleTileSource("MAP_GOOGLE_SATELLITE", 1);
                break;
            case TYPE_GOOGLE_TRAFFIC:
                tileSource = new GoogleTileSource("MAP_GOOGLE_TRAFFIC", 2);
                break;
            case TYPE_OSM_PRO:
                // Rewrites the tile-coordinate placeholders into format specifiers, e.g.
                // "tiles/{z}/{x}/{y}.png" becomes "tiles/%d/%d/%d.png"; a path without that exact
                // sequence keeps its text.
                if (path.contains("{z}/{x}/{y}")) {
                    path = path.replace("{z}/{x}/{y}", "%d/%d/%d");
                }
                String url = path;
                // A {s} placeholder becomes one more %d, so a template such as "{s}/{z}/{x}/{y}"
                // ends as "%d/%d/%d/%d" with four integer slots instead of three; OsmTileSource
                // receives whichever template results.
                if (path.contains("{s}")) {
                    url = path.replace("{s}", "%d");
                    // replace {s}
                }
                // The source name carries osmMapId, so two custom maps get distinct names; the URL
                // array holds exactly this one template.
                tileSource = new OsmTileSource("MAP_OSM_PRO_" + osmMapId, new String[]{url});
                break;
        }
        return tileSource;
    }

    /**
     * 初始化osm地图缓存路径
     */
    public static void initOsmPath() {
        // Stores the cache directory in osmdroid's process-wide Configuration singleton, so the
        // setting is shared by every map view, not held by one.
        Configuration.getInstance().setOsmdroidTileCache(new File(FileUtils.buildExternalDirectoryPath(new String[]{"osmMap"})));
        // Limits are computed in long: 1024 * 1024 * 500 = 524,288,000 bytes (500 MiB) is the
        // maximum, and the next line's 419,430,400 bytes (400 MiB) is the size osmdroid trims the
        // cache back to once the maximum is passed, a 100 MiB gap between the two.
        Configuration.getInstance().setTileFileSystemCacheMaxBytes((long)1024 * 1024 * 500);
        Configuration.getInstance().setTileFileSystemCacheTrimBytes((long)1024 * 1024 * 400);
        BikeLogger.logInfo(TAG, "initOsmPath: osm base: " + Configuration.getInstance().getOsmdroidTileCache());
    }

    public static TilesOverlay createTilesOverlay(MapTileProviderBase tileProvider, Context context) {
        // A transparent loading background lets whatever lies beneath show through where tiles
        // have not loaded yet, instead of a drawn placeholder.
        TilesOverlay tilesOverlay = new TilesOverlay(tileProvider, context);
        tilesOverlay.setLoadingBackgroundColor(Color.TRANSPARENT);
        return tilesOverlay;
    }

    /**
     * 依据路书信息添加路书轨迹，路书起始点，以及路书记录点到地图中
     * @param mapView
     * @param lushu
     * @param geoTrack
     * @param wayGeoPoints
     * @param noteGeoPoints
     * @param trackColor
     * @param onMarkerTapListener
     * @param animate
     */
    public static List<Overlay> addLushuOverlays(
            MapView mapView,
            Lushu lushu,
            List<IGeoPoint> geoTrack,
            List<IGeoPoint> wayGeoPoints,
            List<IGeoPoint> noteGeoPoints,
            int trackColor,
            Marker.OnMarkerClickListener onMarkerTapListener,
            boolean animate){
        // Delegates with a fixed width of 11, which the polyline factory scales to 11 * 0.35 =
        // 3.85 before handing it to dp2px.
        return addLushuOverlaysWithWidth(mapView, lushu, geoTrack, wayGeoPoints, noteGeoPoints, 11, trackColor, onMarkerTapListener,  animate);
    }

    /**
     * 支持定制线条宽度
     * @param mapView
     * @param lushu
     * @param geoTrack
     * @param wayGeoPoints
     * @param noteGeoPoints
     * @param width
     * @param trackColor
     * @param onMarkerTapListener
     * @param animate
     * @return
     */
    public static List<Overlay> addLushuOverlaysWithWidth(
            MapView mapView,
            Lushu lushu,
            List<IGeoPoint> geoTrack,
            List<IGeoPoint> wayGeoPoints,
            List<IGeoPoint> noteGeoPoints,
            int width,
            int trackColor,
            Marker.OnMarkerClickListener onMarkerTapListener,
            boolean animate){
        // Returns null rather than an empty list when the map or the Lushu is missing, and
        // likewise when there is no track, since the start and stop markers below need geoTrack's
        // first and last points.
        if(mapView == null || lushu == null){
            return null;
        }

        if (geoTrack == null || geoTrack.isEmpty()) {
            return null;
        }

        // Waypoints and notepoints come from the Lushu, while their positions come from
        // wayGeoPoints and noteGeoPoints; each position list is read at the same index as its
        // model list, so it must be at least as long.
        List<Waypoint> wayPoints = lushu.getWayPoints();
        List<Notepoint> notePoints = lushu.getNotepointList();

        // Collects every overlay this call creates, in creation order, so the caller can remove
        // them together later; the marker helpers below queue their own markers on the map as they
        // go.
        List<Overlay> overlays = new ArrayList<Overlay>();

        // Track
        PolylineOverlay trackOverlay = newGeoTrackPolyline(mapView.getContext(), geoTrack, width, trackColor);
        overlays.add(trackOverlay);

        // Start & Stop marker
        Drawable start = App.getInstance().getResources().getDrawable(R.drawable.location_start);
        Drawable stop = App.getInstance().getResources().getDrawable(R.drawable.location_stop);

        // 使用传入的geoTrack来设置起始点和终点
        Marker startMarker = createMarker(mapView, geoTrack.get(0), start, null, 0.5f, 0.5f);
        // Start and stop markers take the track's own first and last points, not the first and
        // last waypoints, centered on them with anchor (0.5, 0.5) and drawn 50 dp wide; for a
        // one-point track both sit on the same point.
        Marker stopMarker = createMarker(mapView, geoTrack.get(geoTrack.size() - 1), stop, null, 0.5f, 0.5f);
        overlays.add(startMarker);
        overlays.add(stopMarker);

        //Way points
        if(wayPoints != null && !wayPoints.isEmpty()){
            // addWaypointMarkers queues each marker it makes on the map itself and returns one
            // entry per waypoint, with null where no marker was made; all entries are appended
            // here.
            List<Marker> markers = addWaypointMarkers(mapView, wayPoints, wayGeoPoints, onMarkerTapListener);
            overlays.addAll(markers);
        }

        //Note points
        if(notePoints != null && !notePoints.isEmpty()){
            // Note markers are likewise queued by the helper without refresh; nothing is sorted
            // until the refreshing add further down.
            List<Marker> markers = addNotepointMarkers(mapView, notePoints, noteGeoPoints, onMarkerTapListener);
            overlays.addAll(markers);
        }

        // Add track overlay
        addOverlay(mapView, trackOverlay, false);
        addOverlay(mapView, startMarker, false);
        // Only this last add asks for a refresh: posts run in the order made, so by the time it
        // sorts by Z_ORDER the track, the start marker and every waypoint and note marker queued
        // above are already in the list.
        addOverlay(mapView, stopMarker, true);

        // Zoom
        if(animate){
            // The zoom is posted after all the adds, with the one-sixth margin, and only when
            // animate is set; otherwise the view is left where it is.
            zoomToGeoTrack(mapView, geoTrack, true);
        }
        return overlays;
    }

    /**
     * 添加轨迹到地图中，并添加起点和终点Marker。
     * @param mapView
     * @param geoTrack 使用相对BD09坐标系的轨迹点
     * @param animate
     */
    public static List<Overlay> addTrackOverlay(
            MapView mapView,
            List<IGeoPoint> geoTrack,
            boolean animate) {
        // Defaults are width 13 (13 * 0.35 = 4.55 before dp2px) and a fixed ARGB color; the
        // polyline gets z-index 15 rather than the 10 the other track factories use.
        return addTrackOverlayWithStyle(mapView, geoTrack, 13, 0xffff8513, animate);
	}

    /**
     * 添加轨迹到地图中，并添加起点和终点Marker。
     *
     * @param mapView
     * @param geoTrack 相对BD09坐标系的轨迹点
     * @param width
     * @param color
     * @param animate
     * @return
     */
    public static List<Overlay> addTrackOverlayWithStyle(
            MapView mapView,
            List<IGeoPoint> geoTrack,
            int width,
            int color,
            boolean animate) {
        // Null for a missing map or an empty track, since the markers below index geoTrack's first
        // and last points.
        if(mapView == null || geoTrack == null || geoTrack.isEmpty()){
            return null;
        }

        List<Overlay> overlays = new ArrayList<Overlay>();

        // Track
        PolylineOverlay trackOverlay =
                newGeoTrackPolylineWithZoom(mapView.getContext(), geoTrack, width, color, 15);
        overlays.add(trackOverlay);

        // Start & Stop marker
        Drawable startDraw = ResourcesCompat.getDrawable(App.getInstance().getResources(),
                R.drawable.marker_segment_start, App.getInstance().getTheme());
        // These markers use the segment start and destination icons at 55 dp instead of the 50 dp
        // createMarker uses, still centered on the point.
        Marker startMarker = createMarkerWithSize(mapView, geoTrack.get(0), startDraw, null, 0.5f, 0.5f, 55);
        Drawable stopDraw = ResourcesCompat.getDrawable(App.getInstance().getResources(),
                R.drawable.marker_segment_destination, App.getInstance().getTheme());
        Marker stopMarker = createMarkerWithSize(mapView, geoTrack.get(geoTrack.size() -1), stopDraw, null, 0.5f, 0.5f, 55);
        overlays.add(startMarker);
        overlays.add(stopMarker);

        // Add track overlay
        addOverlay(mapView, trackOverlay, false);
        addOverlay(mapView, startMarker, false);
        addOverlay(mapView, stopMarker, true);

        // Zoom
        if(animate){
            zoomToGeoTrack(mapView, geoTrack, true);
        }
        return overlays;
    }

    /**
     * 将日记添加到地图中
     * @param mapView
     * @param notepoints
     * @param geoPoints
     * @param onMarkerTapListener
     */
    public static List<Marker> addNotepointMarkers(
            MapView mapView,
            List<Notepoint> notepoints,
            List<IGeoPoint> geoPoints,
            Marker.OnMarkerClickListener onMarkerTapListener){
        // Null if there is no map or list; an empty notepoints list yields an empty list.
        // geoPoints is read at the same index as notepoints and must not be shorter.
        if(mapView == null || notepoints == null){
            return null;
        }

        List<Marker> markers = new ArrayList<>(notepoints.size());
        for(int i = 0; i < notepoints.size(); i ++){
            Notepoint point = notepoints.get(i);
            IGeoPoint geoPoint = geoPoints.get(i);
            // Each note loads its own drawable; anchor (0.5, 0.95) puts the position near the
            // bottom middle of the icon, so the icon stands above the point.
            Drawable iconDraw = App.getInstance()
                    .getResources()
                    .getDrawable(R.drawable.lushu_edit_map_waypoint);
            Marker marker = createMarker(mapView, geoPoint, iconDraw, null, 0.5f, 0.95f);
            // The Notepoint is attached to the marker so a click listener shared by all markers
            // can recover it from the marker that was tapped.
            marker.setRelatedObject(point);
            marker.setOnMarkerClickListener(onMarkerTapListener);
            // Queued without refresh; the list is not sorted until some later add passes refresh
            // true.
            addOverlay(mapView, marker, false);
            markers.add(marker);
        }


        return markers;
    }

    /**
     * 添加路书中的检查点Marker，起点和终点不添加
     * @param mapView
     * @param waypoints
     * @param geoPoints
     * @param onMarkerTapListener
     */
    public static List<Marker> addWaypointMarkers(
            MapView mapView,
            List<Waypoint> waypoints,
            List<IGeoPoint> geoPoints,
            Marker.OnMarkerClickListener onMarkerTapListener){
        // Null without map or list. The returned list holds exactly one entry per waypoint, in
        // order, so its index i matches waypoints.get(i).
        if(mapView == null || waypoints == null){
            return null;
        }

        // Way Points
        List<Marker> markers = new ArrayList<>();
        List<Waypoint> checkpoints = new ArrayList<Waypoint>();
        for (int i = 0; i < waypoints.size(); i++) {
            Waypoint point = waypoints.get(i);
            // Read for every index, even those that get no marker, so geoPoints must be at least
            // as long as waypoints.
            IGeoPoint geoPoint = geoPoints.get(i);
            Marker marker = null;

            // Skip the start and stop points
            if (i > 0 && i < (waypoints.size() - 1) && point.getType() == 1) {
                Resources res = App.getInstance().getResources();
                Drawable mapCheckpointIcon = res.getDrawable(R.drawable.lushu_edit_map_checkpoint);
                marker = createMarker(mapView, geoPoint, mapCheckpointIcon, null, 0.5f, 0.95f);
                marker.setRelatedObject(point);
                marker.setOnMarkerClickListener(onMarkerTapListener);
                checkpoints.add(point);
                addOverlay(mapView, marker, false);
            }
            // Added even when null, which keeps the returned list aligned with waypoints.
            markers.add(marker);
        }

        return markers;
    }

    /**
     * 添加LatLng轨迹到地图中，可缩放到轨迹
     * @param mapView
     * @param latLngs
     * @param width
     * @param color
     * @param animate
     * @return
     */
    @Deprecated
    public static Overlay addLatLngTrackOverlay(final MapView mapView, final List<LatLng> latLngs, int width, int color, boolean animate){
        // With a null latLngs the factory returns null, addOverlay ignores it and null is
        // returned; a zoom, if asked for, finds no box and does nothing.
        if(mapView == null){
            return null;
        }
        PolylineOverlay trackOverlay = newTrackPolyline(mapView.getContext(), latLngs, width, color);
        addOverlay(mapView, trackOverlay, true);
        if(animate){
            // The zoom goes through two posts, this one and the one inside zoomToLatLngTrack, so
            // it runs after the add queued just above.
            mapView.post(new Runnable() {
                @Override
                public void run() {
                    zoomToLatLngTrack(mapView, latLngs, true);
                }
            });
        }
        return trackOverlay;
    }

    /**
     * 添加轨迹到地图中，可缩放到轨迹
     * @param mapView
     * @param geoTrack 相对BD09坐标系的轨迹点
     * @param width
     * @param color
     * @param animate
     * @return
     */
    public static Overlay addGeoTrackOverlay(final MapView mapView, final List<IGeoPoint> geoTrack, int width, int color, boolean animate){
        if(mapView == null){
            return null;
        }
        PolylineOverlay trackOverlay = newGeoTrackPolyline(mapView.getContext(), geoTrack, width, color);
        addOverlay(mapView, trackOverlay, true);
        if(animate){
            // Posted here and again inside zoomToGeoTrack, so the box is measured after the
            // polyline has been added, from the list's contents at that later time.
            mapView.post(new Runnable() {
                @Override
                public void run() {
                    zoomToGeoTrack(mapView, geoTrack, true);
                }
            });
        }
        return trackOverlay;
    }

    /**
     * 添加单独的路书Marker
     * @param mapView
     * @param latLng
     * @param drawable
     * @param onMarkerTapListener
     * @param anchorU
     * @param anchorV
     */
    @Deprecated
    public static Overlay addLatLngMarker(
            MapView mapView,
            LatLng latLng,
            Drawable drawable,
            MarkerInfoWindow onMarkerTapListener,
            float anchorU,
            float anchorV){
        // The LatLng is used as given, with no coordinate conversion, unlike addMarker, and the
        // icon is drawn 50 dp wide.
        Marker marker = createLatLngMarker(mapView, latLng, drawable, onMarkerTapListener, anchorU, anchorV);
        addOverlay(mapView, marker, true);
        return marker;
    }

    /**
     * 添加单独的路书Marker
     * @param mapView
     * @param geoPoint
     * @param drawable
     * @param onMarkerTapListener
     * @param anchorU
     * @param anchorV
     */
    public static Overlay addMarker(
            MapView mapView,
            IGeoPoint geoPoint,
            Drawable drawable,
            MarkerInfoWindow onMarkerTapListener,
            float anchorU,
            float anchorV,
            int iconSize){
        // Unlike addLatLngMarker, the position goes through the map_choose_tile conversion and the
        // icon width is the caller's iconSize; refresh true sorts the list once the marker is in.
        Marker marker = createMarkerWithSize(mapView, geoPoint, drawable, onMarkerTapListener, anchorU, anchorV, iconSize);
        addOverlay(mapView, marker, true);
        return marker;
    }

    /**
     * 添加彩色轨迹
     * @param mapView
     * @param geoPoints
     * @param color
     * @param shadow
     */
    public static List<Overlay> addColoredTrack(MapView mapView,
                                          List<IGeoPoint> geoPoints,
                                          String color, boolean shadow) {
        // Color.parseColor takes forms such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException on text it can't parse, before any overlay is made.
        int iColor = Color.parseColor(color);
        // Fixed width 10; only the start marker is shown, and the view is not zoomed.
        return addTrackWithMarkers(mapView, geoPoints, 10, iColor, true, false, false, shadow);
    }

    /**
     * 添加彩色轨迹，带起点/终点
     * @param mapView
     * @param geoPoints
     * @param color
     * @param shadow
     */
    public static List<Overlay> addColoredTrackWithEnds(MapView mapView,
                                          List<IGeoPoint> geoPoints,
                                          String color,
                                          boolean shadow) {
        int iColor = Color.parseColor(color);
        // Both end markers and the zoom are on; otherwise the same as addColoredTrack.
        return addTrackWithMarkers(mapView, geoPoints, 10, iColor, true, true, true, shadow);
    }

    public static List<Overlay> addColoredTrackWithEndsFlag(MapView mapView,
                                                      List<IGeoPoint> geoPoints,
                                                      String color,
                                                      boolean shadow,
                                                      boolean useEarth) {
        int iColor = Color.parseColor(color);
        // Same as addColoredTrackWithEnds, except that the caller's useEarth flag, not the
        // map_choose_tile setting, picks the conversion for the line, the markers and the zoom.
        return addTrackWithMarkersDetailed(mapView, geoPoints, 10, iColor, true, true, true, shadow, useEarth);
    }

    /**
     * 添加彩色渐变轨迹
     * @param mapView
     * @param geoPoints
     * @param colors
     * @return
     */
    public static List<Overlay> addGradientTrack(MapView mapView,
                                           List<IGeoPoint> geoPoints,
                                           List<Integer> colors){
        // Width 10 with both end markers and a zoom; the color list goes to the polyline as given.
        return addGradientTrackWithMarkers(mapView, geoPoints, 10, colors, true, true, true);
    }

    /**
     * 添加轨迹，可指定起始点和终点Marker
     * @param mapView
     * @param geoPoints
     * @param width
     * @param color
     * @param showStartMarker
     * @param showEndMarker
     * @param animate
     * @param shadow
     * @return
     */
    public static List<Overlay> addTrackWithMarkers(MapView mapView,
                                              List<IGeoPoint> geoPoints,
                                              int width,
                                              int color,
                                              boolean showStartMarker,
                                              boolean showEndMarker,
                                              boolean animate,
                                              boolean shadow) {

        // Null without map or points, since the start or stop marker would otherwise index an
        // empty list.
        if(mapView == null || geoPoints == null || geoPoints.isEmpty()){
            return null;
        }

        List<Overlay> overlays = new ArrayList<Overlay>();

        // Track
        PolylineOverlay trackOverlay =
                newGeoTrackPolylineWithFlags(mapView.getContext(), geoPoints, width, color, 10, shadow, false);
        // The track gets z-index 10, the given shadow flag and no dash.
        overlays.add(trackOverlay);

        // Start marker
        if (showStartMarker) {
            Drawable start = App.getInstance().getResources().getDrawable(R.drawable.location_start);
            Marker startMarker = createMarker(mapView, geoPoints.get(0), start, null, 0.5f, 0.5f);
            overlays.add(startMarker);
            // Markers are queued without refresh; the track's add below is the one that sorts.
            addOverlay(mapView, startMarker, false);
        }

        // Stop marker
        if (showEndMarker) {
            Drawable stop = App.getInstance().getResources().getDrawable(R.drawable.location_stop);
            Marker stopMarker = createMarker(mapView, geoPoints.get(geoPoints.size() - 1), stop, null, 0.5f, 0.5f);
            overlays.add(stopMarker);
            addOverlay(mapView, stopMarker, false);
        }

        // Add track overlay
        addOverlay(mapView, trackOverlay, true);
        // Zoom
        if(animate){
            zoomToGeoTrack(mapView, geoPoints, true);
        }
        return overlays;
    }

    public static List<Overlay> addTrackWithMarkersDetailed(MapView mapView,
                                                      List<IGeoPoint> geoPoints,
                                                      int width,
                                                      int color,
                                                      boolean showStartMarker,
                                                      boolean showEndMarker,
                                                      boolean animate,
                                                      boolean shadow,
                                                      boolean useEarthCoordinate) {

        if(mapView == null || geoPoints == null || geoPoints.isEmpty()){
            return null;
        }

        List<Overlay> overlays = new ArrayList<Overlay>();

        // Track
        PolylineOverlay trackOverlay =
                newGeoTrackPolylineDetailed(mapView.getContext(), geoPoints, width, color, 10, shadow, false, useEarthCoordinate);
        overlays.add(trackOverlay);

        // Start marker
        if (showStartMarker) {
            Drawable start = App.getInstance().getResources().getDrawable(R.drawable.location_start);
            // createMarkerWithEarth converts by the flag passed in, so the line, the markers and
            // the zoom box below all share one conversion whatever the setting holds.
            Marker startMarker = createMarkerWithEarth(mapView, geoPoints.get(0), start, null, 0.5f, 0.5f, useEarthCoordinate);
            overlays.add(startMarker);
            addOverlay(mapView, startMarker, false);
        }

        // Stop marker
        if (showEndMarker) {
            Drawable stop = App.getInstance().getResources().getDrawable(R.drawable.location_stop);
            Marker stopMarker = createMarkerWithEarth(mapView, geoPoints.get(geoPoints.size() - 1), stop, null, 0.5f, 0.5f, useEarthCoordinate);
            overlays.add(stopMarker);
            addOverlay(mapView, stopMarker, false);
        }

        // Add track overlay
        addOverlay(mapView, trackOverlay, true);
        // Zoom
        if(animate){
            // zoomToTrack rather than zoomToGeoTrack, so the bounding box follows
            // useEarthCoordinate too.
            zoomToTrack(mapView, geoPoints, true, useEarthCoordinate);
        }
        return overlays;
    }

    /**
     * 添加分段轨迹，支持指定起始点和终点Marker
     * @param mapView
     * @param segmentGeoTrack
     * @param width
     * @param color
     * @param showStartMarker
     * @param showEndMarker
     * @param animate
     * @param shadow
     * @return
     */
    public static List<Overlay> addSegmentedTrack(MapView mapView,
                                            List<List<IGeoPoint>> segmentGeoTrack,
                                            int width,
                                            int color,
                                            boolean showStartMarker,
                                            boolean showEndMarker,
                                            boolean animate,
                                            boolean shadow){
        // Null without map or segments; the first segment must be non-empty when showStartMarker
        // is set, and the last when showEndMarker is set.
        if(mapView == null || segmentGeoTrack == null || segmentGeoTrack.isEmpty()){
            return null;
        }

        List<Overlay> overlays = new ArrayList<Overlay>();

        // One polyline per segment, in segment order, so overlays holds exactly
        // segmentGeoTrack.size() polylines before any marker is appended; the subList below
        // depends on this.
        for(List<IGeoPoint> trackWay : segmentGeoTrack){
            // A segment of exactly two points is drawn dashed and any other length solid; e.g.
            // segments of 40, 2 and 15 points give solid, dashed, solid lines, all with the same
            // width, color and z-index 10.
            if (trackWay.size() == 2) {
                List<IGeoPoint> deletedTrackWay = trackWay;
                // Two-point segment
                PolylineOverlay deletedTrackOverlay =
                        newGeoTrackPolylineWithFlags(mapView.getContext(), deletedTrackWay, width, color, 10, shadow, true);
                overlays.add(deletedTrackOverlay);
            } else {
                // Track
                PolylineOverlay trackOverlay =
                        newGeoTrackPolylineWithFlags(mapView.getContext(), trackWay, width, color, 10, shadow, false);
                overlays.add(trackOverlay);
            }
        }

        // Start marker
        if (showStartMarker) {
            Drawable start = App.getInstance().getResources().getDrawable(R.drawable.location_start);
            // The start marker sits on the first point of the first segment.
            Marker startMarker = createMarker(mapView, segmentGeoTrack.get(0).get(0), start, null, 0.5f, 0.5f);
            overlays.add(startMarker);
            addOverlay(mapView, startMarker, false);
        }

        // Stop marker
        if (showEndMarker) {
            Drawable stop = App.getInstance().getResources().getDrawable(R.drawable.location_stop);
            // The stop marker sits on the last point of the last segment.
            List<IGeoPoint> lastTrack = segmentGeoTrack.get(segmentGeoTrack.size() - 1);
            Marker stopMarker = createMarker(
                    mapView,
                    lastTrack.get(lastTrack.size() - 1),
                    stop,
                    null,
                    0.5f,
                    0.5f);
            overlays.add(stopMarker);
            addOverlay(mapView, stopMarker, false);
        }

        // Only the polylines are taken, since the markers were already queued one by one and would
        // otherwise be added twice; the subList is copied so the posted add does not depend on
        // later changes to the returned list. Refresh true makes this the sorting add.
        addOverlays(mapView, new ArrayList<Overlay>(overlays.subList(0, segmentGeoTrack.size())), true);
        if(animate){
            // The zoom box covers all segments together: their points are concatenated in order
            // and treated as one track.
            List<IGeoPoint> allPoints = new ArrayList<IGeoPoint>();
            for(List<IGeoPoint> trackWay : segmentGeoTrack){
                allPoints.addAll(trackWay);
            }
            zoomToGeoTrack(mapView, allPoints, true);
        }

        return overlays;
    }

    public static List<Overlay> addSegmentedTrackDetailed(MapView mapView,
                                                    List<List<IGeoPoint>> segmentGeoTrack,
                                                    int width,
                                                    int color,
                                                    boolean showStartMarker,
                                                    boolean showEndMarker,
                                                    boolean animate,
                                                    boolean shadow,
                                                    boolean useEarthCoordinate){
        if(mapView == null || segmentGeoTrack == null || segmentGeoTrack.isEmpty()){
            return null;
        }

        List<Overlay> overlays = new ArrayList<Overlay>();

        for(List<IGeoPoint> trackWay : segmentGeoTrack){
            if (trackWay.size() == 2) {
                List<IGeoPoint> deletedTrackWay = trackWay;
                // Two-point segment
                PolylineOverlay deletedTrackOverlay =
                        newGeoTrackPolylineDetailed(mapView.getContext(), deletedTrackWay, width, color, 10, shadow, true, useEarthCoordinate);
                overlays.add(deletedTrackOverlay);
            } else {
                // Track
                PolylineOverlay trackOverlay =
                        newGeoTrackPolylineDetailed(mapView.getContext(), trackWay, width, color, 10, shadow, false, useEarthCoordinate);
                overlays.add(trackOverlay);
            }
        }

        // Start marker
        if (showStartMarker) {
            // Unlike addSegmentedTrack, a null or empty first segment just skips the start marker;
            // the stop marker below still needs a non-empty last segment.
            List<IGeoPoint> startTrack = segmentGeoTrack.get(0);
            if (startTrack != null && !startTrack.isEmpty()) {
                Drawable start = App.getInstance().getResources().getDrawable(R.drawable.location_start);
                Marker startMarker = createMarkerWithEarth(mapView, segmentGeoTrack.get(0).get(0), start, null, 0.5f, 0.5f, useEarthCoordinate);
                overlays.add(startMarker);
                addOverlay(mapView, startMarker, false);
            }
        }

        // Stop marker
        if (showEndMarker) {
            Drawable stop = App.getInstance().getResources().getDrawable(R.drawable.location_stop);
            List<IGeoPoint> lastTrack = segmentGeoTrack.get(segmentGeoTrack.size() - 1);
            Marker stopMarker = createMarkerWithEarth(
                    mapView,
                    lastTrack.get(lastTrack.size() - 1),
                    stop,
                    null,
                    0.5f,
                    0.5f,
                    useEarthCoordinate);
            overlays.add(stopMarker);
            addOverlay(mapView, stopMarker, false);
        }

        // The same polylines-only copy as in addSegmentedTrack, so markers queued above are not
        // added a second time.
        addOverlays(mapView, new ArrayList<Overlay>(overlays.subList(0, segmentGeoTrack.size())), true);
        if(animate){
            List<IGeoPoint> allPoints = new ArrayList<IGeoPoint>();
            for(List<IGeoPoint> trackWay : segmentGeoTrack){
                allPoints.addAll(trackWay);
            }
            // The box conversion follows the same flag as the polylines and markers.
            zoomToTrack(mapView, allPoints, true, useEarthCoordinate);
        }

        return overlays;
    }

    /**
     * 添加彩色渐变轨迹，支持添加起始点和终点Marker
     * @param mapView
     * @param geoPoints
     * @param width
     * @param colors
     * @param showStartMarker
     * @param showEndMarker
     * @param animate
     * @return
     */
    public static List<Overlay> addGradientTrackWithMarkers(MapView mapView,
                                                      List<IGeoPoint> geoPoints,
                                                      int width,
                                                      List<Integer> colors,
                                                      boolean showStartMarker,
                                                      boolean showEndMarker,
                                                      boolean animate){
        if(mapView == null || geoPoints == null || geoPoints.isEmpty()){
            return null;
        }

        List<Overlay> overlays = new ArrayList<Overlay>();

        // Track
        PolylineOverlay trackOverlay =
                newGradientTrackPolyline(mapView.getContext(), geoPoints, width, colors, 10);
        // The gradient polyline has z-index 10 and gets no shadow or dash setting.
        overlays.add(trackOverlay);

        // Start marker
        if (showStartMarker) {
            Drawable start = App.getInstance().getResources().getDrawable(R.drawable.location_start);
            Marker startMarker = createMarker(mapView, geoPoints.get(0), start, null, 0.5f, 0.5f);
            overlays.add(startMarker);
            addOverlay(mapView, startMarker, false);
        }

        // Stop marker
        if (showEndMarker) {
            Drawable stop = App.getInstance().getResources().getDrawable(R.drawable.location_stop);
            Marker stopMarker = createMarker(mapView, geoPoints.get(geoPoints.size() - 1), stop, null, 0.5f, 0.5f);
            overlays.add(stopMarker);
            addOverlay(mapView, stopMarker, false);
        }

        // Add track overlay
        addOverlay(mapView, trackOverlay, true);
        // Zoom
        if(animate){
            zoomToGeoTrack(mapView, geoPoints, true);
        }
        return overlays;
    }

    /**
     * 将轨迹latLngs转换为PolylineOverlay
     * @param context
     * @param latLngs
     * @param width
     * @param color
     * @return
     */
    @Deprecated
    private static PolylineOverlay newTrackPolyline(Context context, List<LatLng> latLngs, int width, int color){
        // z-index 10, the same default the geo-track factories use.
        return newTrackPolylineWithZoom(context, latLngs, width, color, 10);
    }

    /**
     * 创建带有指定z层级的PolylineOverlay
     * @param context
     * @param latLngs
     * @param width
     * @param color
     * @param zoom
     * @return
     */
    @Deprecated
    private static PolylineOverlay newTrackPolylineWithZoom(Context context, List<LatLng> latLngs, int width, int color, int zoom){
        // Null for a null context or list; callers pass that null on and addOverlay ignores it.
        if(context == null || latLngs == null){
            return null;
        }

        PolylineOverlay overlay = new PolylineOverlay(context);
        // Width is scaled by 0.35 before dp2px: width 10 becomes 3.5, width 13 becomes 4.55; every
        // polyline factory here uses the same factor.
        overlay.setWidth((float)DensityUtil.dp2px(context, width * 0.35f));
        overlay.setColor(color);
        // LatLng values go straight into GeoPoints with no coordinate conversion.
        overlay.setPoints(toGeoPoints(latLngs));
        // The zoom argument is stored as the z-index that Z_ORDER sorts on; the map's zoom is
        // untouched.
        overlay.setZIndex(zoom);
        return overlay;
    }

    /**
     * 将BD09坐标系的轨迹点geoTrack转换为PolylineOverlay
     * @param context
     * @param geoTrack 相对BD09坐标系的轨迹点
     * @param width
     * @param color
     * @return
     */
    private static PolylineOverlay newGeoTrackPolyline(Context context, List<IGeoPoint> geoTrack, int width, int color){
        // Default z-index 10.
        return newGeoTrackPolylineWithZoom(context, geoTrack, width, color, 10);
    }

    /**
     * 将BD09坐标系的轨迹点geoTrack转换为PolylineOverlay，并可指定zIndex
     * @param context
     * @param geoTrack 相对BD09坐标系的轨迹点
     * @param width
     * @param color
     * @param zoom
     * @return
     */
    private static PolylineOverlay newGeoTrackPolylineWithZoom(Context context, List<IGeoPoint> geoTrack, int width, int color, int zoom){
        if(context == null || geoTrack == null){
            return null;
        }

        PolylineOverlay overlay = new PolylineOverlay(context);
        overlay.setWidth((float)DensityUtil.dp2px(context, width * 0.35f));
        overlay.setColor(color);
        // Points go through toGeoPointsByConfig, so the line follows the map_choose_tile setting
        // as it stands when the overlay is built.
        overlay.setPoints(toGeoPointsByConfig(geoTrack));
        overlay.setZIndex(zoom);
        return overlay;
    }

    private static PolylineOverlay newGeoTrackPolylineWithFlags(Context context, List<IGeoPoint> geoTrack, int width, int color, int zoom, boolean shadow, boolean dash){
        if(context == null || geoTrack == null){
            return null;
        }

        PolylineOverlay overlay = new PolylineOverlay(context);
        overlay.setWidth((float)DensityUtil.dp2px(context, width * 0.35f));
        overlay.setColor(color);
        overlay.setShadow(shadow);
        overlay.setPoints(toGeoPointsByConfig(geoTrack));
        overlay.setZIndex(zoom);
        // The dash flag is set from the argument, which is how a two-point segment from
        // addSegmentedTrack ends up dashed.
        overlay.setDashed(dash);
        return overlay;
    }

    private static PolylineOverlay newGeoTrackPolylineDetailed(Context context,
                                                               List<IGeoPoint> geoTrack,
                                                               int width,
                                                               int color,
                                                               int zoom,
                                                               boolean shadow,
                                                               boolean dash,
                                                               boolean useEarthCoordinate){
        if(context == null || geoTrack == null){
            return null;
        }

        PolylineOverlay overlay = new PolylineOverlay(context);
        overlay.setWidth((float)DensityUtil.dp2px(context, width * 0.35f));
        overlay.setColor(color);
        overlay.setShadow(shadow);
        // The caller's flag, not the setting, picks toEarth or toCommon for every point.
        overlay.setPoints(toGeoPointsConverted(geoTrack, useEarthCoordinate));
        overlay.setZIndex(zoom);
        overlay.setDashed(dash);
        return overlay;
    }

    private static PolylineOverlay newGradientTrackPolyline(Context context, List<IGeoPoint> geoTrack, int width, List<Integer> colors, int zoom){
        if(context == null || geoTrack == null){
            return null;
        }

        PolylineOverlay overlay = new PolylineOverlay(context);
        overlay.setWidth((float)DensityUtil.dp2px(context, width * 0.35f));
        // setColors is used in place of setColor; the list is handed over as is.
        overlay.setColors(colors);
        overlay.setPoints(toGeoPointsByConfig(geoTrack));
        overlay.setZIndex(zoom);
        return overlay;
    }

    @Deprecated
    private static Marker createLatLngMarker(MapView mapView, LatLng latLng, Drawable drawable, MarkerInfoWindow onMarkerTapListener, float anchorU, float anchorV){
        // Icon width 50 dp.
        return createLatLngMarkerWithSize(mapView, latLng, drawable, onMarkerTapListener, anchorU, anchorV, 50);
    }

    @Deprecated
    private static Marker createLatLngMarkerWithSize(MapView mapView, LatLng latLng, Drawable drawable, MarkerInfoWindow onMarkerTapListener, float anchorU, float anchorV, int iconSize){
        if(mapView == null){
            return null;
        }
        Marker marker = new Marker(mapView);
        // Position taken straight from the LatLng, without conversion.
        marker.setPosition(new GeoPoint(latLng.latitude, latLng.longitude));
        marker.setIcon(sized(mapView, drawable, iconSize));
        marker.setInfoWindow(onMarkerTapListener);
        marker.setAnchor(anchorU, anchorV);

        return marker;
    }

    @Deprecated
    private static Marker createLatLngMarkerWithEarth(MapView mapView, LatLng latLng, Drawable drawable, MarkerInfoWindow onMarkerTapListener, float anchorU, float anchorV, int iconSize, boolean useEarthCoordinate){
        if(mapView == null){
            return null;
        }
        Marker marker = new Marker(mapView);
        marker.setPosition(new GeoPoint(latLng.latitude, latLng.longitude));
        marker.setIcon(sized(mapView, drawable, iconSize));
        marker.setInfoWindow(onMarkerTapListener);
        marker.setAnchor(anchorU, anchorV);

        return marker;
    }

    private static Marker createMarker(MapView mapView, IGeoPoint geoPoint, Drawable drawable, MarkerInfoWindow onMarkerTapListener, float anchorU, float anchorV){
        // Default icon width 50 dp.
        return createMarkerWithSize(mapView, geoPoint, drawable, onMarkerTapListener, anchorU, anchorV, 50);
    }

    private static Marker createMarkerWithEarth(MapView mapView, IGeoPoint geoPoint, Drawable drawable, MarkerInfoWindow onMarkerTapListener, float anchorU, float anchorV, boolean useEarthCoordinate){
        return createMarkerWithSizeAndEarth(mapView, geoPoint, drawable, onMarkerTapListener, anchorU, anchorV, 50, useEarthCoordinate);
    }

    private static Marker createMarkerWithSize(MapView mapView, IGeoPoint geoPoint, Drawable drawable, MarkerInfoWindow onMarkerTapListener, float anchorU, float anchorV, int iconSize){
        if(mapView == null){
            return null;
        }
        // 依据图源设置转换坐标
        IGeoPoint newGeoPoint;
        // The tile setting is read for each marker: above 999 the point goes through toEarth,
        // otherwise toCommon, the same rule toGeoPointsByConfig and boundingBoxOfGeoPoints apply,
        // so markers sit on the drawn track.
        if (((BaseSharedPreference) AppSettings.getInstance()).getInt("map_choose_tile", 0) > 999) {
            newGeoPoint = geoPoint.toEarth();
        } else {
            newGeoPoint = geoPoint.toCommon();
        }
        Marker marker = new Marker(mapView);
        marker.setPosition(new GeoPoint(newGeoPoint.getLatitude(), newGeoPoint.getLongitude()));
        // The icon is redrawn iconSize dp wide by sized(); the info window is the argument, which
        // the track builders in this class pass as null.
        marker.setIcon(sized(mapView, drawable, iconSize));
        marker.setInfoWindow(onMarkerTapListener);
        // Anchors are fractions of the icon: (0.5, 0.5) centers it on the point, (0.5, 0.95) puts
        // the point near its bottom middle.
        marker.setAnchor(anchorU, anchorV);

        return marker;
    }

    private static Marker createMarkerWithSizeAndEarth(MapView mapView, IGeoPoint geoPoint, Drawable drawable, MarkerInfoWindow onMarkerTapListener, float anchorU, float anchorV, int iconSize, boolean useEarthCoordinate){
        if(mapView == null){
            return null;
        }
        IGeoPoint newGeoPoint;
        // The caller's flag takes the place of the setting lookup in createMarkerWithSize.
        if (useEarthCoordinate) {
            newGeoPoint = geoPoint.toEarth();
        } else {
            newGeoPoint = geoPoint.toCommon();
        }
        Marker marker = new Marker(mapView);
        marker.setPosition(new GeoPoint(newGeoPoint.getLatitude(), newGeoPoint.getLongitude()));
        marker.setIcon(sized(mapView, drawable, iconSize));
        marker.setInfoWindow(onMarkerTapListener);
        marker.setAnchor(anchorU, anchorV);

        return marker;
    }

    /** The icon drawn iconSize dp wide, its height in proportion. */
    private static Drawable sized(MapView mapView, Drawable drawable, int iconSize) {
        // Returned as is when there is no drawable or it reports no intrinsic width, such as a
        // ColorDrawable with width -1, so the aspect ratio below never divides by zero or a
        // negative.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0) {
            return drawable;
        }
        int width = DensityUtil.dp2px(mapView.getContext(), iconSize);
        // Height keeps the aspect ratio in integer math, multiplying before dividing: a 40 x 60
        // icon at 100 px wide gives 100 * 60 / 40 = 150 px; Math.max keeps at least 1 px, as
        // Bitmap.createBitmap rejects a zero height.
        int height = Math.max(1, width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // setBounds changes the passed drawable's own bounds; the drawable is rendered once into
        // the bitmap, and the returned BitmapDrawable holds that fixed image.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return new BitmapDrawable(mapView.getResources(), bitmap);
    }

    @Deprecated
    public static BoundingBoxE6 boundingBoxOfLatLngs(List<LatLng> latLngs) {
        // Null for a null or empty list; a single point yields a box with zero span.
        if(latLngs == null || latLngs.isEmpty()){
            return null;
        }

        LatLng initialPoint = latLngs.get(0);

        int size = latLngs.size();
        // lat1 and lat2 track the largest and smallest latitude, lng1 and lng2 the smallest and
        // largest longitude. Example: points (30, 120), (31, 119), (29, 121) end with lat1 31,
        // lat2 29, lng1 119, lng2 121.
        double lat1 = initialPoint.latitude;
        double lng1 = initialPoint.longitude;
        double lat2 = initialPoint.latitude;
        double lng2 = initialPoint.longitude;
        LatLng point = null;
        for(int i = 1; i < size; i ++){
            point = latLngs.get(i);
            // The else-if is enough because the minimum never exceeds the maximum, so a value
            // above the maximum can't also be below the minimum.
            if (point.latitude > lat1){
                lat1 = point.latitude;
            }else if(point.latitude < lat2){
                lat2 = point.latitude;
            }

            if(point.longitude < lng1){
                lng1 = point.longitude;
            }else if(point.longitude > lng2){
                lng2 = point.longitude;
            }
        }

        // BoundingBoxE6 takes north, east, south, west, hence lat1, lng2, lat2, lng1; the example
        // above gives north 31, east 121, south 29, west 119.
        return new BoundingBoxE6(lat1, lng2, lat2, lng1);
    }

    /**
     * 根据geoTrack获取BoundingBoxE6对象
     * @param geoTrack
     * @return
     */
    public static BoundingBoxE6 boundingBoxOfGeoPoints(List<IGeoPoint> geoTrack){
        if(geoTrack == null || geoTrack.isEmpty()){
            return null;
        }
        // 依据图源设置转换坐标
        int whichMap = ((BaseSharedPreference) AppSettings.getInstance())
                .getInt("map_choose_tile", 0);
        // The setting is read once; every point is converted by the same rule as the polylines and
        // markers, so the box fits what is drawn. toCommon is computed first and replaced by
        // toEarth when the setting is above 999.
        IGeoPoint geoPoint = geoTrack.get(0).toCommon();
        if (whichMap > 999) {
            geoPoint = geoTrack.get(0).toEarth();
        }

        int size = geoTrack.size();
        // The same min and max scheme as boundingBoxOfLatLngs, run on converted coordinates.
        double lat1 = geoPoint.getLatitude();
        double lng1 = geoPoint.getLongitude();
        double lat2 = geoPoint.getLatitude();
        double lng2 = geoPoint.getLongitude();
        // 上面已经获取到了初始点
        for(int i = 1; i < size; i ++){
            IGeoPoint point = geoTrack.get(i).toCommon();
            if (whichMap > 999) {
                point = geoTrack.get(i).toEarth();
            }
            if (point.getLatitude() > lat1){
                lat1 = point.getLatitude();
            }else if(point.getLatitude() < lat2){
                lat2 = point.getLatitude();
            }

            if(point.getLongitude() < lng1){
                lng1 = point.getLongitude();
            }else if(point.getLongitude() > lng2){
                lng2 = point.getLongitude();
            }
        }

        // North, east, south, west, the order osmdroid's constructor expects.
        return new BoundingBoxE6(lat1, lng2, lat2, lng1);
    }

    public static BoundingBoxE6 boundingBoxOfGeoPointsConverted(List<IGeoPoint> geoTrack, boolean useEarthCoordinate){
        if(geoTrack == null || geoTrack.isEmpty()){
            return null;
        }
        // The same computation as boundingBoxOfGeoPoints, with the caller's flag in place of the
        // setting.
        IGeoPoint geoPoint = geoTrack.get(0).toCommon();
        if (useEarthCoordinate) {
            geoPoint = geoTrack.get(0).toEarth();
        }

        int size = geoTrack.size();
        double lat1 = geoPoint.getLatitude();
        double lng1 = geoPoint.getLongitude();
        double lat2 = geoPoint.getLatitude();
        double lng2 = geoPoint.getLongitude();
        for(int i = 1; i < size; i ++){
            IGeoPoint point = geoTrack.get(i).toCommon();
            if (useEarthCoordinate) {
                point = geoTrack.get(i).toEarth();
            }
            if (point.getLatitude() > lat1){
                lat1 = point.getLatitude();
            }else if(point.getLatitude() < lat2){
                lat2 = point.getLatitude();
            }

            if(point.getLongitude() < lng1){
                lng1 = point.getLongitude();
            }else if(point.getLongitude() > lng2){
                lng2 = point.getLongitude();
            }
        }

        return new BoundingBoxE6(lat1, lng2, lat2, lng1);
    }

    /**
     * Each LatLng is copied into a GeoPoint with no conversion; the callers in this class check
     * the list for null before calling.
     */
    public static List<GeoPoint> toGeoPoints(List<LatLng> latLngs){
        List<GeoPoint> geoPoints = new ArrayList<GeoPoint>(latLngs.size());
        for(LatLng latLng : latLngs){
            geoPoints.add(new GeoPoint(latLng.latitude, latLng.longitude));
        }
        return geoPoints;
    }

    /**
     * 依据图源设置将相对坐标轨迹转换为GeoPoint轨迹，图源设置大于999时使用地球坐标。
     * @param geoPoints 相对BD09坐标系的相对坐标轨迹
     * @return 转换后的轨迹
     */
    public static List<GeoPoint> toGeoPointsByConfig(List<IGeoPoint> geoPoints){
        // The setting is read once per call, so every point of one list gets the same conversion
        // even if the setting changes meanwhile.
        List<GeoPoint> tempGeoPoints = new ArrayList<>(geoPoints.size());
        int whichMap = ((BaseSharedPreference) AppSettings.getInstance())
                .getInt("map_choose_tile", 0);
        for(IGeoPoint tempGeoPoint : geoPoints){
            IGeoPoint newGeoPoint = tempGeoPoint.toCommon();
            if (whichMap > 999) {
                newGeoPoint = tempGeoPoint.toEarth();
            }
            // The output has the same size and order as the input.
            tempGeoPoints.add(new GeoPoint(newGeoPoint.getLatitude(), newGeoPoint.getLongitude()));
        }
        return tempGeoPoints;
    }

    public static List<GeoPoint> toGeoPointsConverted(List<IGeoPoint> geoPoints, boolean useEarthCoordinate){
        // The same as toGeoPointsByConfig, with the caller's flag choosing toEarth.
        List<GeoPoint> tempGeoPoints = new ArrayList<>(geoPoints.size());
        for(IGeoPoint tempGeoPoint : geoPoints){
            IGeoPoint newGeoPoint = tempGeoPoint.toCommon();
            if (useEarthCoordinate) {
                newGeoPoint = tempGeoPoint.toEarth();
            }
            tempGeoPoints.add(new GeoPoint(newGeoPoint.getLatitude(), newGeoPoint.getLongitude()));
        }
        return tempGeoPoints;
    }

    /**
     * 缩放到LatLng轨迹的中心点显示
     * @param mapView
     * @param latLngs
     * @param animate
     */
    public static void zoomToLatLngTrack(final MapView mapView, final List<LatLng> latLngs, final boolean animate){
        if (mapView == null) {
            return;
        }
        // Everything, the box computation included, runs later on the map's thread, so latLngs is
        // read then, not now.
        mapView.post(new Runnable() {
            @Override
            public void run() {
                BoundingBoxE6 bb = boundingBoxOfLatLngs(latLngs);
                if (bb != null){
                    // The center is set first and the span second, both from the same box.
                    mapView.getController().setCenter(bb.getCenter());
                    if(animate){
                        // Here the added sixth comes from the track's box. For example, a track
                        // value of 600 gives 700.
                        mapView.getController().zoomToSpan(bb.getLatitudeSpanE6() + bb.getLatitudeSpanE6() / 6, bb.getLongitudeSpanE6() + bb.getLongitudeSpanE6() / 6);
                    }else{
                        // No margin is added here: the span is exactly the box's.
                        mapView.getController().zoomToSpan(bb.getLatitudeSpanE6(), bb.getLongitudeSpanE6());
                    }
                }
            }
        });
    }

    /**
     * 缩放到GeoPoint轨迹的中心点显示
     * @param mapView
     * @param geoPoints
     * @param animate
     */
    public static void zoomToGeoTrack(final MapView mapView, final List<IGeoPoint> geoPoints, final boolean animate){
        if(mapView == null){
            return;
        }
        mapView.post(new Runnable() {
            @Override
            public void run(){
                // The box is built at run time with the map_choose_tile rule, matching the drawn
                // polyline and markers.
                BoundingBoxE6 bb = boundingBoxOfGeoPoints(geoPoints);
                if (bb != null){
                    mapView.getController().setCenter(bb.getCenter());
                    if(animate){
                        // The margin is a sixth of each span in integer E6 units: a latitude span
                        // of 1,200,000 becomes 1,400,000; remainders are dropped, so a span of 5
                        // gets no margin at all.
                        mapView.getController().zoomToSpan(bb.getLatitudeSpanE6() + bb.getLatitudeSpanE6() / 6, bb.getLongitudeSpanE6() + bb.getLongitudeSpanE6() / 6);
                    }else{
                        mapView.getController().zoomToSpan(bb.getLatitudeSpanE6(), bb.getLongitudeSpanE6());
                    }
                }

            }
        });
    }

    public static void zoomToTrack(final MapView mapView, final List<IGeoPoint> geoPoints, final boolean animate, final boolean useEarthCoordinate){
        if(mapView == null){
            return;
        }
        mapView.post(new Runnable() {
            @Override
            public void run(){
                // The same as zoomToGeoTrack, except that the flag picks the conversion.
                BoundingBoxE6 bb = boundingBoxOfGeoPointsConverted(geoPoints, useEarthCoordinate);
                if (bb != null){
                    mapView.getController().setCenter(bb.getCenter());
                    if(animate){
                        mapView.getController().zoomToSpan(bb.getLatitudeSpanE6() + bb.getLatitudeSpanE6() / 6, bb.getLongitudeSpanE6() + bb.getLongitudeSpanE6() / 6);
                    }else{
                        mapView.getController().zoomToSpan(bb.getLatitudeSpanE6(), bb.getLongitudeSpanE6());
                    }
                }
            }
        });
    }

    /**
     * Returns a new PointF containing the coordinates of a point rotated by the
     * given number of degrees relative to a given center.
     * @param center
     * @param target
     * @param degrees
     * @return
     */
    public static PointF rotatePoint(PointF center, PointF target, float degrees) {
        // Zero degrees returns the given target object itself, not a copy, so a change to the
        // result changes target.
        if(degrees == 0){
            return target;
        }

        // Offsets from center; the point is recast in polar form, a distance and an angle about
        // center.
        float x = target.x - center.x;
        float y = target.y - center.y;

        double distance = Math.sqrt(x * x + y * y);
        double angle = polarAngle(x, y);

        // The rotation subtracts the angle. Example: center (0, 0), target (1, 0), 90 degrees:
        // distance 1, angle 0, rotated angle -π/2, result about (0, -1) after float rounding.
        double rotatedAngle = angle - DEG_TO_RAD * degrees;

        float rotatedX = (float) (center.x + (distance * Math.cos(rotatedAngle)));
        float rotatedY = (float) (center.y + (distance * Math.sin(rotatedAngle)));

        return new PointF(rotatedX, rotatedY);
    }

    /**
     * Return the polar angle of a cartesian point rotating from x = 0,
     * in radians.
     */
    private static double polarAngle(double x, double y) {
        // atan alone gives only -π/2 to π/2, so the signs of x and y fix the quadrant and the
        // result lies in [0, 2π); e.g. (-1, 1) gives -π/4 + π = 3π/4. With x = 0 the double
        // division yields ±Infinity, so (0, 1) gives π/2 and (0, -1) gives 3π/2.
        double theta = Math.atan(y / x);
        if (x < 0) {
            // point lies to the left of angle 0
            theta += Math.PI;
        } else if (y < 0) {
            // point lies to the right of angle 0, and above
            theta += 2 * Math.PI;
        }
        return theta;
    }

    /**
     * 添加自定义的地图覆盖物
     * @param context
     * @param mapView
     */
    public static void addLocationOverlay(Context context, MapView mapView){
        // Queued with refresh, so the list is re-sorted; under Z_ORDER this overlay counts as z 0
        // and sorts before the track polylines.
        addOverlay(mapView, new ColorBackgroundOverlay(context), true);
    }

    /**
     * Runs at once, unlike addOverlay: it removes each ColorBackgroundOverlay now in the manager,
     * so one whose add is still queued by addLocationOverlay is not yet in the list and stays.
     */
    public static void removeLocationOverlays(MapView mapView){
        if (mapView == null) {
           return;
        }

        List<Overlay> overlays = mapView.getOverlayManager().overlays();
        // Redraws only when the list held any overlays.
        if(overlays.size() > 0) {
            for (Overlay overlay : overlays) {
                if (overlay instanceof ColorBackgroundOverlay) {
                    mapView.getOverlayManager().remove(overlay);
                }
            }
            mapView.invalidate();
        }

    }

    /**
     * 在主线程中异步添加单个覆盖物Overlay到MapView中
     * 如果参数refresh为true，则会刷新overlayManager。
     *
     * @param mapView
     * @param overlay
     * @param refresh
     */
    public static void addOverlay(final MapView mapView, final Overlay overlay, final boolean refresh){
        // A null map or overlay is ignored, which lets callers pass on a factory result that came
        // back null.
        if(mapView == null || overlay == null){
            return;
        }

        // Posted, so the overlay joins the map later on the view's thread and the caller returns
        // before that; posts run in the order made, which later refreshing adds and zooms rely on.
        mapView.post(new Runnable() {
            @Override
            public void run() {
                OverlayManager overlayManager = mapView.getOverlayManager();
                overlayManager.add(overlay);
                if(refresh) {
                    // Refresh sorts the whole list by Z_ORDER, not just the new overlay.
                    Collections.sort(overlayManager.overlays(), Z_ORDER);
                }
                // Invalidate runs with or without refresh, so the map redraws with the new
                // overlay.
                mapView.invalidate();
            }
        });
    }

    /**
     * 在主线程中异步添加覆盖物Overlay列表到MapView中
     * 如果参数refresh为true，则会刷新overlayManager。
     *
     * @param mapView
     * @param overlays
     * @param refresh
     */
    public static void addOverlays(final MapView mapView, final List<Overlay> overlays, final boolean refresh){
        // A null list is ignored; an empty one still posts and triggers a redraw.
        if(mapView == null || overlays == null){
            return;
        }

        mapView.post(new Runnable() {
            @Override
            public void run() {
                OverlayManager overlayManager = mapView.getOverlayManager();
                // The list is added in its given order; with refresh the whole list is then
                // re-sorted, and overlays with equal z-index keep that order.
                overlayManager.addAll(overlays);
                if(refresh) {
                    Collections.sort(overlayManager.overlays(), Z_ORDER);
                }
                mapView.invalidate();
            }
        });
    }
}
