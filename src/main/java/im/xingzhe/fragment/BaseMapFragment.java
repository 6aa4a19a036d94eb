/*
 * Abstract base for map fragments that declares what each map implementation must supply (markers,
 * lines, camera moves, tiles, workouts, routes) and does the shared POI work itself. While the map
 * is enabled, a background HandlerThread runs a debounced query for POIs in the visible bounds and
 * posts the result to the main-thread handler. There updatePoiMarkers diffs it against poiMarkers
 * and adds or removes markers in the MODE_9 group. A MapReadyListener is told the map is ready
 * once both the listener and the view exist, in either order. onCreate must run first, since it
 * builds the main handler.
 */
package im.xingzhe.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;

import im.xingzhe.R;
import im.xingzhe.activity.bike.bean.Place;
import im.xingzhe.settings.BikePlaceDiscountPrefs;
import im.xingzhe.model.database.IWorkout;
import im.xingzhe.model.database.Lushu;
import im.xingzhe.model.database.MapPOI;
import im.xingzhe.model.json.LatestLocation;
import im.xingzhe.model.json.TrackSegment;
import im.xingzhe.model.map.GeoBounds;
import im.xingzhe.model.map.GeoPoint;
import im.xingzhe.model.map.IGeoPoint;
import im.xingzhe.util.BaiduMapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;


public abstract class BaseMapFragment extends BaseFragment {

    /**
     * Used both as overlay group numbers passed as order or mode (MODE_9 holds the POI markers)
     * and as values of mapMode, which starts at MODE_1.
     */
    public static final int MODE_0 = 0;
    public static final int MODE_1 = 1;
    public static final int MODE_2 = 2;
    public static final int MODE_3 = 3;
    public static final int MODE_4 = 4;
    public static final int MODE_5 = 5;
    public static final int MODE_6 = 6;
    public static final int MODE_7 = 7;
    public static final int MODE_8 = 8;
    public static final int MODE_9 = 9;
    public static final int MODE_10 = 10;

    public static final int TILE_0 = 0;
    public static final int TILE_1 = 1;
    public static final int TILE_2 = 2;
    public static final int TILE_3 = 3;

    public static final int LOCATION_MODE_1 = 1;
    public static final int LOCATION_MODE_2 = 2;
    public static final int LOCATION_MODE_3 = 3;

    protected static final String MAP_STATUS_KEY = "MapStatus";
    protected static final String MAP_LOC_LAT_KEY = "map_loc_lat";
    protected static final String MAP_LOC_LNG_KEY = "map_loc_lng";
    protected static final String MAP_ZOOM_LEVEL_KEY = "map_zoom_level";
    protected static final String MAP_LOCATION_MODE_KEY = "map_location_mode";
    protected static final String MAP_TILE_TYPE_KEY = "map_tile_type";
    protected static final String MAP_DRAW_LOCATION_KEY = "map_draw_location";
    protected static final String MAP_COMPASS_MARGIN_KEY = "map_compass_margin";
    protected static final String MAP_TILE_KEY = "map_tile";

    protected static final String PARAM_ENABLE_COMPASS_KEY = "param_enable_compass";
    protected static final String PARAM_ENABLE_SCALE_BAR_KEY = "param_enable_scale_bar";
    protected static final String PARAM_IS_HIDE_KEY = "param_is_hide";

    /**
     * Ten SOS marker drawables, valid indexes 0 to 9.
     */
    protected static final int[] sosMarkerIcons = {
            R.drawable.ic_marker_sos_0,
            R.drawable.ic_marker_sos_1,
            R.drawable.ic_marker_sos_2,
            R.drawable.ic_marker_sos_3,
            R.drawable.ic_marker_sos_4,
            R.drawable.ic_marker_sos_5,
            R.drawable.ic_marker_sos_6,
            R.drawable.ic_marker_sos_7,
            R.drawable.ic_marker_sos_8,
            R.drawable.ic_marker_sos_9,
    };

    /**
     * Returned by getCompassMargin; the base class only reads it.
     */
    protected int compassMargin;
    public boolean scaleBarEnabled;

    private LocationProvider locationProvider;
    /**
     * Gates POI work: schedulePoiQuery does nothing while it is false, and results posted back are
     * dropped if it became false meanwhile.
     */
    private boolean mapEnabled;
    /** 加载 POI 的后台线程。 */
    private HandlerThread mapThread;
    /**
     * Created on mapThread's looper by setMapEnabled(true) and not cleared on disable, which is
     * why schedulePoiQuery checks mapEnabled before using it.
     */
    protected Handler mapHandler;
    /**
     * Main-looper handler built in onCreate; POI results and post or postDelayed tasks run on it.
     */
    protected Handler mainHandler;
    /**
     * Set in onViewCreated, so setMapListener can tell whether to report readiness at once.
     */
    private boolean viewCreated;
    /** 放置线程同步的锁 */
    protected final Object lock = new Object();
    protected MapReadyListener mapListener;
    /** 保存地图覆盖物 */
    private java.util.Map<MapPOI, Object> poiMarkers = new HashMap<>();
    protected int mapMode = MODE_1;
    protected ArrayList<ViewGroup> overlays = new ArrayList<>(2);

    public interface LocationProvider {
        BDLocation getLocation();
    }

    public interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap);
    }

    public interface MapReadyListener {
        void onMapReady(BaseMapFragment fragment);
    }

    public interface MapEventListener<Map, P, M, PL> {
        public void onZoomChanged (float level);

        void onMapStatusChanged(Map mapFragment, boolean finish);

        public void onMarkerClick(M item);

        void onMapClick(Map data, P item);

        public void onPolylineClick(PL data);

        void onMapLongClick(Map data, P item);

    }

    public LocationProvider getLocationProvider() {
        return locationProvider;
    }

    public void setLocationProvider(LocationProvider locationProvider) {
        this.locationProvider = locationProvider;
    }

    public boolean isMapEnabled() {
        return mapEnabled;
    }

    /**
     * Enabling starts a new background thread with its own handler and schedules a first POI
     * query. Disabling removes every POI marker at once and quits the thread, which drops any
     * query still queued on it.
     */
    public void setMapEnabled(boolean enabled) {
        mapEnabled = enabled;
        if (enabled) {
            mapThread = new HandlerThread("Map-loading");
            mapThread.start();
            mapHandler = new Handler(mapThread.getLooper());
            schedulePoiQuery();
        } else {
            clearPoiMarkers();
            stopMapThread();
        }
    }

    private void stopMapThread() {
        // Only a live thread is quit and forgotten; a second call, or one before any thread
        // exists, does nothing.
        if (mapThread != null && mapThread.isAlive()) {
            mapThread.quit();
            mapThread = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the default createPoiCallback the callback is null, so sent messages fall through
        // to Handler.handleMessage, which ignores them, while posted Runnables run as usual.
        mainHandler = new Handler(Looper.getMainLooper(), createPoiCallback());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Readiness is reported here only to a listener set earlier; one set later is told by
        // setMapListener instead.
        this.viewCreated = true;
        if (mapListener != null) {
            mapListener.onMapReady(this);
        }
        // Queries POIs for the new view, but only if the map is already enabled.
        schedulePoiQuery();
    }

    @Override
    public void onDestroy() {
        // Cancels a queued POI query and stops the thread before the base class closes any dialog
        // and unregisters from events.
        if (mapHandler != null) {
            mapHandler.removeCallbacks(poiQueryTask);
        }
        stopMapThread();
        super.onDestroy();
    }

    /**
     * Throws IllegalStateException until setLocationProvider has been given a non-null provider.
     */
    protected BDLocation getCurrentLocation() {
        if (locationProvider == null) {
            throw new IllegalStateException("MapProvider has not set yet !");
        }
        return locationProvider.getLocation();
    }

    /**
     * updateMap reaches the three-argument showWorkout as its completed flag, with clear set to
     * false.
     */
    public void showWorkout(IWorkout workout, boolean updateMap) {
        drawWorkout(workout, updateMap, false);
    }

    public abstract void showWorkout(IWorkout workout, boolean completed, boolean clear);

    /**
     * Renders the view into a drawable with BaiduMapUtils.toDrawable and adds it as a marker with
     * a null anchor mode; a null view adds nothing and returns null.
     */
    public Object addViewOverlay(int order, LatLng location, View view, float ax, float ay) {
        if (view == null) {
            return null;
        }
        return addMarker(order, location, BaiduMapUtils.toDrawable(view), null, ax, ay);
    }

    /**
     * 设置地图模式.
     *
     * @param mode 地图模式
     */
    public void setMapMode(int mode) {
        this.mapMode = mode;
    }

    public int getMapMode() {
        return this.mapMode;
    }

    public void setScaleBarEnabled(Context context, boolean enabled) {
        this.scaleBarEnabled = enabled;
    }

    public boolean isScaleBarEnabled() {
        return scaleBarEnabled;
    }

    public MapReadyListener getMapListener() {
        return mapListener;
    }

    /**
     * Reports readiness at once when the view already exists. Example: a listener set before
     * onViewCreated gets one call from there, one set after gets one call from here, and setting
     * it again later calls it again.
     */
    public void setMapListener(MapReadyListener mapListener) {
        this.mapListener = mapListener;
        if (mapListener != null && viewCreated) {
            mapListener.onMapReady(this);
        }
    }

    /**
     * Keeps each overlay once; adding one already in the list does nothing.
     */
    public void addOverlay(ViewGroup overlay) {
        if (!overlays.contains(overlay)) {
            overlays.add(overlay);
        }
    }

    /**
     * 移除不在新列表中的 POI 标记，并添加新出现的 POI 标记。
     *
     * @param poiList
     */
    protected synchronized void updatePoiMarkers(List<MapPOI> poiList) {
        // A null list leaves the markers unchanged, while an empty list removes all of them.
        if(poiList == null) {
            return ;
        }
        // Diff by MapPOI equality. Example: with markers for A and B and a new list [B, C], B is
        // taken out of additions and kept, A goes into deletions, and only C gets a new marker.
        List<MapPOI> additions = new LinkedList<>(poiList);
        List<MapPOI> deletions = new LinkedList<>();

        for (MapPOI mark : poiMarkers.keySet()) {
            if (additions.contains(mark)) {
                additions.remove(mark);
            } else {
                deletions.add(mark);
            }
        }

        // Deletions are gathered first and removed here because removing from poiMarkers while
        // iterating its keySet would throw ConcurrentModificationException.
        for (MapPOI del : deletions) {
            removeOverlayFromGroup(poiMarkers.remove(del), MODE_9);
        }

        // One anchor array is reused; getPoiIcon overwrites both entries before each addMarker
        // reads them.
        float[] anchor = new float[2];
        for (MapPOI mark : additions) {
            GeoPoint point = GeoPoint.fromEarth(mark.getLatitude(), mark.getLongitude());
            // The selected state picks the icon variant and, once the marker exists, sends it to
            // setSelectedMarker.
            boolean selected = isSelectedPoi(mark);
            Drawable icon = getPoiIcon(mark, anchor, selected);
            Object marker = addMarker(MODE_9, point, icon, "", anchor[0], anchor[1], resolveLayerType(mark.getType()));
            poiMarkers.put(mark, marker);
            if (selected) {
                setSelectedMarker(marker);
            }
            // The POI is attached so click handling can get it back: a Baidu Marker holds it in a
            // Bundle under "map_poi", an osmdroid Marker as its related object; any other marker
            // type carries nothing.
            if (marker instanceof Marker) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("map_poi", mark);
                ((Marker) marker).setExtraInfo(bundle);
            } else if (marker instanceof org.osmdroid.views.overlay.Marker) {
                ((org.osmdroid.views.overlay.Marker) marker).setRelatedObject(mark);
            }
        }
    }

    protected abstract int resolveLayerType(int type);

    protected abstract void setSelectedMarker(Object marker);

    protected abstract boolean isSelectedPoi(MapPOI mark);

    protected abstract GeoBounds getVisibleBounds();

    /**
     * Picks the icon by POI type and writes its anchor fractions into anchor[0] and anchor[1]. The
     * third argument, which updatePoiMarkers sets from isSelectedPoi, chooses the selected
     * drawables for type 2. Type 1 and any other type share one icon anchored at (0.5, 0.95).
     */
    protected Drawable getPoiIcon(MapPOI poi, float[] anchor, boolean discountEnabled) {
        int res;
        switch (poi.getType()) {
            case 1:
                res = R.drawable.bike_place_blue_map_icon;
                anchor[0] = 0.5f;
                anchor[1] = 0.95f;
                break;
            case 2:
                // Type 2 needs getExtObject to be a Place, or the cast throws. The coupon icon is
                // used only when the place has at least one coupon and its discount is enabled in
                // BikePlaceDiscountPrefs.
                Place place = (Place) poi.getExtObject();
                if (place.getCoupons().size() > 0 && BikePlaceDiscountPrefs.getInstance().isPlaceDiscountEnabled(place.getId())) {
                    res = discountEnabled
                            ? R.drawable.ic_marker_shop_auth_coupon_selected
                            : R.drawable.ic_marker_shop_auth_coupon;
                } else {
                    res = discountEnabled
                            ? R.drawable.ic_marker_shop_auth_selected
                            : R.drawable.ic_marker_shop_auth;
                }
                anchor[0] = 0.5f;
                // Selected icons anchor at 0.82 of their height, unselected ones at 0.5.
                anchor[1] = discountEnabled ? 0.82f : 0.5f;
                break;
            default:
                res = R.drawable.bike_place_blue_map_icon;
                anchor[0] = 0.5f;
                anchor[1] = 0.95f;
                break;
        }

        Context context = getActivity();
        // The anchor entries are already written even when no activity is attached and null is
        // returned.
        if (context == null) return null;

        return ResourcesCompat.getDrawable(context.getResources(), res, context.getTheme());
    }


    /**
     * Subclasses override this to handle messages sent to mainHandler; it is read once, in
     * onCreate.
     */
    protected Handler.Callback createPoiCallback() {
        return null;
    }

    /**
     * Debounces queries: each call removes the pending task and posts it again 500 ms ahead, so a
     * burst of calls leads to a single query 500 ms after the last. Does nothing while the map is
     * disabled.
     */
    public void schedulePoiQuery() {
        if (mapEnabled) {
            mapHandler.removeCallbacks(poiQueryTask);
            mapHandler.postDelayed(poiQueryTask, 500);
        }
    }

    /**
     * Runs on mapThread, so bounds, zoom and the POI query are done off the main thread and only
     * the marker update is sent back to mainHandler.
     */
    private Runnable poiQueryTask = new Runnable() {
        @Override
        public void run() {
            final GeoBounds bounds = getVisibleBounds();
            // With no visible bounds yet, the query is skipped and nothing is rescheduled.
            if (bounds == null) {
                return;
            }

            // Example: with a maximum zoom of 21 the threshold is 16, so zoom 16 or more passes
            // 500 to queryPoi and zoom 15.9 passes 100.
            float maxZoom = getZoomLimit(true);
            float zoomLevel = getZoomLevel();
            final List<MapPOI> pois;
            // 缩放级别接近上限时查询更多的 POI
            if (zoomLevel >= maxZoom - 5) {
                pois = MapPOI.queryPoi(bounds, toPoiLevel(zoomLevel), 500);
            } else {
                pois = MapPOI.queryPoi(bounds, toPoiLevel(zoomLevel), 100);
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // mapEnabled is checked again on the main thread because the map may have been
                    // disabled while the query ran; without it, markers would come back after
                    // clearPoiMarkers.
                    if (mapEnabled) {
                        updatePoiMarkers(pois);
                    }
                }
            });
        }
    };

    /** Turns a map zoom level into the POI level that MapPOI.queryPoi filters on. */
    protected abstract int toPoiLevel(float zoomLevel);

    public abstract float getZoomLimit(boolean maximum);

    public abstract float getZoomLevel();

    /** The compass offset read from "map_compass_margin", kept when the map is swapped. */
    public int getCompassMargin() {
        return compassMargin;
    }

    /** Moves the compass down while the SOS banner shows (margin in dp). */
    public void updateSosLayout(int margin) {
        setCompassMargin(margin);
    }

    public void clearPoiMarkers() {
        // Removes every marker from the MODE_9 group, then empties the map so the next diff starts
        // from nothing.
        for (Object marker : poiMarkers.values()) {
            removeOverlayFromGroup(marker, BaseMapFragment.MODE_9);
        }
        poiMarkers.clear();
    }

    public synchronized void removePoiMarker(MapPOI mark) {
        // A POI without a marker passes null to removeOverlayFromGroup, so implementations must
        // accept null.
        removeOverlayFromGroup(poiMarkers.remove(mark), BaseMapFragment.MODE_9);
    }

    /**
     * Both use mainHandler, so they work only after onCreate.
     */
    public void post(Runnable task) {
        mainHandler.post(task);
    }

    public void postDelayed(Runnable task, long delay) {
        mainHandler.postDelayed(task, delay);
    }

    /**
     * Recentres on the current location; a zoom outside the map's limits keeps the current zoom.
     */
    public void setZoomLevel(float zoom) {
        moveToLocation(zoom);
    }

    public abstract void setLocationTracking(boolean enabled);

    public abstract Object addMarker(int order, LatLng location, Drawable icon, String anchorMode, float ax, float ay);

    public abstract Object addMarker(int order, IGeoPoint location, Drawable icon, String anchorMode, float ax, float ay);

    public abstract Object addMarker(int order, IGeoPoint location, Drawable icon, String anchorMode, float ax, float ay, int style);

    public abstract Object addOverlay(Object options);

    public abstract boolean updateMarkerPosition(Object marker, IGeoPoint newPoint);

    public abstract void selectOverlay(Object overlay);

    public abstract void removeOverlayFromGroup(Object object, int mode);

    /**
     * Plain forward to removeOverlayFromGroup; addPolyline, setCenter, setTileType, drawWorkout
     * and drawLushu below likewise forward to their abstract counterparts.
     */
    public void removeOverlay(Object object, int mode) {
        removeOverlayFromGroup(object, mode);
    }

    public abstract boolean clearOverlays(int mode);

    public abstract Object drawLine(int order, List<LatLng> points, int color, boolean moveTo);

    public Object addPolyline(int order, List<LatLng> points, int color, boolean moveTo) {
        return drawLine(order, points, color, moveTo);
    }

    public abstract Object drawGeoPointLine(int order, List<IGeoPoint> points, int color, boolean moveTo);

    public abstract void moveTo(double latitude, double longitude);

    public void setCenter(double latitude, double longitude) {
        moveTo(latitude, longitude);
    }

    public abstract void moveTo(IGeoPoint center);

    public abstract void moveToLocation(float zoom);

    public abstract void centerOnCurrentLocation();

    public abstract void zoomIn();

    public abstract void zoomOut();

    public abstract void zoomToBounds(GeoBounds box);

    public abstract double[] screenToLatLng(int screenX, int screenY);

    public abstract Object getProjection();

    public abstract void setMapTileType(int type);

    public void setTileType(int type) {
        setMapTileType(type);
    }

    /**
     * Tile sources given by URL template apply to the OSM map only; other maps take the type.
     */
    public void setTileSource(int type, String urlTemplate) {
        setMapTileType(type);
    }

    public abstract void setMapPadding(int left, int top, int right, int bottom, boolean moveTo);

    public abstract void setBearing(float bearing);

    protected abstract void setCompassMargin(int margin);

    public abstract void updateLocation(BDLocation location);

    public abstract void setMapEventListener(MapEventListener listener);

    public abstract void snapshot(BitmapCallback listener);

    public abstract void showWorkout(IWorkout workout, boolean completed, boolean clear, boolean drawStart);

    public void drawWorkout(IWorkout workout, boolean completed, boolean clear) {
        showWorkout(workout, completed, clear);
    }

    public abstract void showMergedWorkout(IWorkout workout);

    public abstract void showLushu(Lushu lushu, int lineWidth, boolean zoomTo);

    public abstract void showLushu(Lushu lushu, int lineWidth, boolean zoomTo, @Nullable Runnable callback);

    public void drawLushu(Lushu lushu, int lineWidth, boolean zoomTo) {
        showLushu(lushu, lineWidth, zoomTo);
    }

    public void drawLushu(Lushu lushu, int lineWidth, boolean zoomTo, @Nullable Runnable callback) {
        showLushu(lushu, lineWidth, zoomTo, callback);
    }

    public abstract void showSegment(TrackSegment segment, boolean slower);

    public abstract void updateLocations(List<LatestLocation> tracks);

    public abstract void addTrackPoint(double latitude, double longitude);

    public abstract LatLng getCenter();
}
