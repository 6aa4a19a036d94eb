/*
 * Hosts an osmdroid MapView in a fragment and implements the inherited map-fragment API on it:
 * tiles, camera moves, zoom, rotation, the location arrow, markers, lines, and workout, route and
 * segment tracks. onViewCreated reads the creation arguments to set up tiles, scale bar, compass,
 * arrow and the first camera position, and relays touch, scroll and zoom events to a
 * MapEventListener. Drawn overlays are recorded in ten numbered groups guarded by the inherited
 * lock, so callers can clear or remove them by group number; group 3 also owns the live path that
 * addTrackPoint grows. Track data is loaded on RxJava io and computation schedulers and drawn on
 * the main thread, while camera changes are posted to the inherited mainHandler. Tile types above
 * 999, read from the map_choose_tile preference, take the toEarth/toWgs84 conversion path instead
 * of toCommon.
 */
package im.xingzhe.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.res.ResourcesCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.lib.widget.util.DensityUtil;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.settings.BaseSharedPreference;
import im.xingzhe.model.data.Notepoint;
import im.xingzhe.model.database.ITrackPoint;
import im.xingzhe.model.database.IWorkout;
import im.xingzhe.model.database.Lushu;
import im.xingzhe.model.database.LushuPoint;
import im.xingzhe.model.database.MapItem;
import im.xingzhe.model.database.MapPOI;
import im.xingzhe.model.database.ProPerms;
import im.xingzhe.model.database.Waypoint;
import im.xingzhe.model.json.LatestLocation;
import im.xingzhe.model.json.TrackSegment;
import im.xingzhe.model.json.WorkoutMergeInfo;
import im.xingzhe.model.map.GeoBounds;
import im.xingzhe.model.map.IGeoPoint;
import im.xingzhe.model.map.PointAndColors;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.BaiduMapUtils;
import im.xingzhe.util.CoordinateTransform;
import im.xingzhe.util.DensityUtil2;
import im.xingzhe.util.GeoRegionUtils;
import im.xingzhe.util.TrackColorUtils;
import im.xingzhe.util.map.AnimatedDrawableOverlay;
import im.xingzhe.util.map.DirectionOverlay;
import im.xingzhe.util.map.LatestLocationBubble;
import im.xingzhe.util.map.MapDefaults;
import im.xingzhe.util.map.MapFragmentConfiguration;
import im.xingzhe.util.map.OsmMapUtil;
import im.xingzhe.util.map.PolylineOverlay;
import im.xingzhe.util.ui.ViewTints;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.osmdroid.api.IMapController;
import org.osmdroid.events.MapEventsReceiver;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ScaleBarOverlay;
import org.osmdroid.views.overlay.MapEventsOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.compass.CompassOverlay;
import org.osmdroid.views.overlay.compass.IOrientationConsumer;
import org.osmdroid.views.overlay.compass.IOrientationProvider;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class OsmMapFragment extends BaseMapFragment
        implements PolylineOverlay.OnPolylineClickListener, Marker.OnMarkerClickListener {
    private static final String TAG = "OsmMapFragment";
    /**
     * Message code handled by the callback from createPoiCallback; marker and polyline clicks
     * remove pending messages of this code so the deferred map click for the same tap is dropped.
     */
    public static final int MSG_LOCATION_UPDATE = 100;
    /**
     * Fallback line color that setProMapStyle uses when the stored preference has no line color;
     * onViewCreated starts from the same value.
     */
    private static final String DEFAULT_TRACK_COLOR = "#c800a0ff";

    /**
     * Null when the param_enable_scale_bar argument is false; the layout listener, setMapPadding
     * and snapshot all check for null before use.
     */
    @Nullable
    private ScaleBarOverlay scaleBarOverlay;
    /**
     * Set in onViewCreated and nulled in onDetach; most posted runnables check it again because
     * they can run after detach.
     */
    private MapView mapView;
    // 控制地图的缩放与中心点
    private IMapController mapController;

    /**
     * Group 1 of ten overlay lists indexed by number in addOverlay, clearOverlays and
     * removeOverlayFromGroup (1 route, 2 points, 3 workout, 6 latest locations, 8 track segments,
     * the rest generic); all are read and written under the inherited lock.
     */
    private LinkedList<Overlay> workoutOverlays;
    private LinkedList<Overlay> lushuOverlays;
    private LinkedList<Overlay> pointOverlays;
    private LinkedList<Overlay> overlayGroup4;
    private LinkedList<Overlay> overlayGroup5;
    private LinkedList<Overlay> latestLocationOverlays;
    private LinkedList<Overlay> overlayGroup7;
    private LinkedList<Overlay> trackSegmentOverlays;
    private LinkedList<Overlay> overlayGroup9;
    private LinkedList<Overlay> overlayGroup10;
    /** 地图旋转动画缓存。如果快速切换旋转角度，只执行最后一次 */
    private LinkedList<ObjectAnimator> rotationAnimators;
    /**
     * Created only when the param_enable_compass argument is true; setMapMode and the mode 3
     * start-up path turn it on and off.
     */
    @Nullable
    private CompassOverlay compassOverlay = null;
    /**
     * Supplies the compass overlay with headings from setBearing instead of a sensor.
     */
    private CompassListener compassListener = new CompassListener();
    /**
     * Arrow for the user's position; updateLocation moves it and sets its accuracy radius and
     * bearing, and setMapMode toggles its flat flag.
     */
    private DirectionOverlay locationOverlay;
    /**
     * Live polyline grown point by point by addTrackPoint; it is also stored in workoutOverlays
     * and is dropped by clearOverlays(3) or by removing it from group 3.
     */
    private PolylineOverlay pathOverlay;
    /**
     * Last requested tile type; setTileSource and setMapTileType store it from their posted
     * runnables.
     */
    protected int tileType;
    /**
     * Color string passed to Color.parseColor whenever a track or path is drawn, so it must be in
     * a format parseColor accepts; setProMapStyle can replace it with a pro map's color.
     */
    private String trackColor;
    /**
     * Flag copied from the matching pro map item in onViewCreated and passed to every
     * track-drawing call.
     */
    private boolean blingbling = false;
    /**
     * Tile URL template for pro tiles; stays null unless setProMapStyle finds one in ProPerms or
     * the preferences.
     */
    private String proTileUrl;
    /**
     * True from the first ACTION_MOVE until mapIdleRunnable runs; onScroll only reports scrolls
     * while it is set.
     */
    private boolean mapTouched;
    /**
     * Receives clicks, long presses, zoom and status changes; every call site except the poi
     * callback checks it for null.
     */
    private BaseMapFragment.MapEventListener<MapView, LatLng, Marker, PolylineOverlay> mapEventListener;
    // 地图因平移导致的偏移量
    private int translationOffset;

    // 地图滑动停止后执行
    private Runnable mapIdleRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs only after 100 ms without a user scroll, because onScroll removes and reposts
            // it on every event. It refreshes POIs, ends the touch phase so later scrolls made by
            // code are ignored, and reports the map as settled with true.
            schedulePoiQuery();
            mapTouched = false;
            if (mapEventListener != null) {
                mapEventListener.onMapStatusChanged(mapView, true);
            }
        }
    };

    /**
     * Draws a polyline of at least two points in the current trackColor and records it in group
     * zIndex; with fewer points it logs a warning and returns null. The raw list goes to
     * addLatLngTrackOverlay as given.
     */
    public Object drawLineOverlay(int zIndex, List list, int strokeWidth, boolean isHideFootPoint) {
        if (list.size() < 2) {
            BikeLogger.logWarn(TAG, "drawLineOverlay: points less than 2 ! size = " + list.size());
            return null;
        }
        return addOverlay(zIndex, OsmMapUtil.addLatLngTrackOverlay(mapView, list, strokeWidth, Color.parseColor(trackColor), isHideFootPoint));
    }

    /**
     * Adds the overlay straight to the map without recording it in a group, so
     * clearOverlays(group) never removes it; a non-Overlay argument throws
     * IllegalArgumentException.
     */
    @Override
    public Object addOverlay(Object object) {
        return addOverlayObject(object);
    }

    /**
     * Consumes the tap only when a listener is set. The pending MSG_LOCATION_UPDATE message is
     * removed first so the same tap is not also delivered as a map click; returning false leaves
     * the tap unconsumed.
     */
    @Override
    public boolean onMarkerClick(Marker marker, MapView mapView) {
        if (mapEventListener != null) {
            mainHandler.removeMessages(MSG_LOCATION_UPDATE);
            mapEventListener.onMarkerClick(marker);
            return true;
        }
        return false;
    }

    /**
     * Same handling as onMarkerClick for taps on a polyline, such as a route line that showLushu
     * registered this fragment on.
     */
    @Override
    public boolean onClick(PolylineOverlay polyline, MapView mapView, GeoPoint geoPoint) {
        if (mapEventListener != null) {
            mainHandler.removeMessages(MSG_LOCATION_UPDATE);
            mapEventListener.onPolylineClick(polyline);
            return true;
        }
        return false;
    }

    /**
     * The callback turns a MSG_LOCATION_UPDATE message into onMapClick and expects msg.obj to be
     * an osmdroid IGeoPoint; any other message code returns false and is left to the handler.
     */
    @Override
    protected Handler.Callback createPoiCallback() {
        return new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == MSG_LOCATION_UPDATE) {
                    org.osmdroid.api.IGeoPoint geoPoint = (org.osmdroid.api.IGeoPoint) msg.obj;
                    mapEventListener.onMapClick(mapView, new LatLng(geoPoint.getLatitude(), geoPoint.getLongitude()));
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * Uses compass margin 80 and share-view flag false; the compass and scale-bar keys are not
     * written, so onViewCreated leaves the compass off and shows the scale bar by their defaults.
     */
    public static OsmMapFragment newInstance(double lat, double lng, boolean drawLocation, int zoomLevel, int mode, int tileType) {
        return newInstance(lat, lng, drawLocation, zoomLevel, mode, tileType, 80);
    }

    /**
     * Same defaults with compass margin 80, letting the caller set param_is_hide.
     */
    public static OsmMapFragment newInstance(double lat, double lng, boolean drawLocation, int zoomLevel, int mode, int tileType, boolean isHideShareView) {
        return newInstance(lat, lng, drawLocation, zoomLevel, mode, tileType, 80, isHideShareView);
    }

    public static OsmMapFragment newInstance(double lat, double lng, boolean drawLocation, int zoomLevel, int mode, int tileType, int compassMarginTop) {
        return newInstance(lat, lng, drawLocation, zoomLevel, mode, tileType, compassMarginTop, false);
    }

    /**
     * Writes all eight keys this overload covers; lat and lng are stored as given, and
     * onViewCreated centers on them only if both are above zero.
     */
    public static OsmMapFragment newInstance(double lat, double lng, boolean drawLocation, int zoomLevel, int mode, int tileType, int compassMarginTop, boolean isHideShareView) {
        OsmMapFragment fragment = new OsmMapFragment();
        Bundle args = new Bundle();
        args.putDouble("map_loc_lat", lat);
        args.putDouble("map_loc_lng", lng);
        args.putInt("map_zoom_level", zoomLevel);
        args.putInt("map_location_mode", mode);
        args.putInt("map_tile_type", tileType);
        args.putBoolean("map_draw_location", drawLocation);
        args.putInt("map_compass_margin", compassMarginTop);
        args.putBoolean("param_is_hide", isHideShareView);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only non-null configuration fields become arguments, so absent ones fall back to
     * onViewCreated's defaults (zoom 15, tile type 0, scale bar on, compass off). A null
     * configuration leaves the fragment with no arguments, and onViewCreated then stops before
     * tiles, overlays and listeners are set up.
     */
    public static OsmMapFragment newInstance(MapFragmentConfiguration configuration) {
        OsmMapFragment fragment = new OsmMapFragment();
        if (configuration != null) {
            Bundle args = new Bundle();
            if (configuration.getLatitude() != null) {
                args.putDouble("map_loc_lat", configuration.getLatitude());
            }
            if (configuration.getLongitude() != null) {
                args.putDouble("map_loc_lng", configuration.getLongitude());
            }
            if (configuration.getZoomLevel() != null) {
                args.putInt("map_zoom_level", configuration.getZoomLevel().intValue());
            }
            if (configuration.getLocationMode() != null) {
                args.putInt("map_location_mode", configuration.getLocationMode());
            }
            if (configuration.getTileType() != null) {
                args.putInt("map_tile_type", configuration.getTileType());
            }
            if (configuration.getDrawLocation() != null) {
                args.putBoolean("map_draw_location", configuration.getDrawLocation());
            }
            if (configuration.getCompassMargin() != null) {
                args.putInt("map_compass_margin", configuration.getCompassMargin());
            }
            if (configuration.getEnableCompass() != null) {
                args.putBoolean("param_enable_compass", configuration.getEnableCompass());
            }
            if (configuration.getEnableScaleBar() != null) {
                args.putBoolean("param_enable_scale_bar", configuration.getEnableScaleBar());
            }
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * The bundle is used as given, so its keys must match those onViewCreated reads.
     */
    public static OsmMapFragment newInstance(Bundle args) {
        OsmMapFragment fragment = new OsmMapFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The group lists exist from onCreate on, before any view, so overlays can be recorded as
        // soon as the fragment is created.
        workoutOverlays = new LinkedList<>();
        lushuOverlays = new LinkedList<>();
        pointOverlays = new LinkedList<>();
        overlayGroup4 = new LinkedList<>();
        overlayGroup5 = new LinkedList<>();
        latestLocationOverlays = new LinkedList<>();
        overlayGroup7 = new LinkedList<>();
        trackSegmentOverlays = new LinkedList<>();
        overlayGroup9 = new LinkedList<>();
        overlayGroup10 = new LinkedList<>();
        rotationAnimators = new LinkedList<>();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_osm_map, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mapView = (MapView) view.findViewById(R.id.mapView);
        mapController = mapView.getController();
        // Zoom is limited to 2..19 and scrolling to latitudes between -85 and 85 and longitudes
        // between -180 and 180.
        mapView.setMinZoomLevel(2);
        mapView.setMaxZoomLevel(19);
        BoundingBoxE6 lim = new BoundingBoxE6(85.0, 180.0, -85.0, -180.0);
        mapView.setScrollableAreaLimit(lim);
        mapView.setBuiltInZoomControls(false);
        mapView.setMultiTouchControls(true);
        mapView.setTilesScaledToDpi(true);
        // Only a real change of width or height makes the scale bar recompute its length; a move
        // with the same size is ignored.
        mapView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                boolean sizeChanged = (right - left != oldRight - oldLeft) || (bottom - top != oldBottom - oldTop);
                if (sizeChanged) {
                    BikeLogger.logDebug(TAG, "onLayoutChange: map layout changed.");
                    if (scaleBarOverlay != null) {
                        scaleBarOverlay.setEnableAdjustLength(true);
                    }
                }
            }
        });
        Bundle args = getArguments();
        FragmentActivity activity = getActivity();
        // Without an activity or arguments, only the basic MapView settings above apply: no tile
        // source, overlays or listeners are installed.
        if (activity == null || args == null) {
            return;
        }

        // Types above 999 count as pro tiles and need unexpired ProPerms. Otherwise the local type
        // falls back to 0 with the default track color, while this.tileType keeps the requested
        // value until the posted setTileSource run overwrites it with the local one.
        int tileType = args.getInt("map_tile_type", 0);
        this.tileType = tileType;
        this.trackColor = "#c800a0ff";
        if (tileType > 999) { // pro
            // getTimeEnd is compared with System.currentTimeMillis, so it is read as a millisecond
            // timestamp.
            if (ProPerms.getProPerms() != null && ProPerms.getProPerms().getTimeEnd() > System.currentTimeMillis()) {
                setProMapStyle(tileType);
                List<MapItem> maps = ProPerms.getProPerms().getMaps().getPro();

                if (maps != null && maps.size() > 0) {
                    // Only items whose id matches set the flag, so with several matches the last
                    // one wins.
                    for (MapItem map : maps) {
                        if (tileType == (map.getMapItemId())) {
                            blingbling = map.getBlingbling() == 1;
                        }
                    }
                }
            } else {
                trackColor = "#c800a0ff";
                tileType = 0;
            }

        }
        // setTileSource only posts its work, so the branch below applies the same source at once;
        // the posted run later repeats it and stores the local tileType.
        setTileSource(tileType, proTileUrl);

        // Types 0, 1 and 2 map to createTileSource(1), (2) and (3); every other type, pro types
        // included, goes to createOsmTileSource with proTileUrl, which stays null unless
        // setProMapStyle ran.
        if (tileType == 0) {
            mapView.setTileSource(OsmMapUtil.createTileSource(1));
        } else if (tileType == 1) {
            mapView.setTileSource(OsmMapUtil.createTileSource(2));
        } else if (tileType == 2) {
            mapView.setTileSource(OsmMapUtil.createTileSource(3));
        } else {
            mapView.setTileSource(OsmMapUtil.createOsmTileSource(4, tileType, proTileUrl));
        }

        // param_is_hide only triggers a setScaleBarEnabled call with the inherited scaleBarEnabled
        // value; the ScaleBarOverlay itself depends on param_enable_scale_bar below.
        boolean isHideShareView = args.getBoolean("param_is_hide", false);
        if (isHideShareView) {
            setScaleBarEnabled(activity, scaleBarEnabled);
        }

        // 地图左下角地图比例尺
        if (args.getBoolean("param_enable_scale_bar", true)) {
            // Length adjustment is on, with maximum length 0.6 and a 5 dp by 3 dp offset;
            // setMapPadding can move the offset later.
            scaleBarOverlay = new ScaleBarOverlay(mapView);
            scaleBarOverlay.setEnableAdjustLength(true);
            scaleBarOverlay.setMaxLength(0.6f);
            int x = DensityUtil.dp2px(activity, 5.0F);
            int y = DensityUtil.dp2px(activity, 3.0F);
            scaleBarOverlay.setScaleBarOffset(x, y);
            mapView.getOverlays().add(scaleBarOverlay);
        }
        // 右上角指南针
        if (args.getBoolean("param_enable_compass")) {
            // The compass center has x 36 and y equal to the margin argument (default 80) plus the
            // status bar height converted from px to dp; setCompassMargin later recomputes y with
            // x 32.
            compassMargin = args.getInt("map_compass_margin", 80);
            compassOverlay = new CompassOverlay(activity, compassListener, mapView);
            compassOverlay.setCompassCenter(36.0F, compassMargin + DensityUtil.px2dp(activity,
                    getResources().getDimensionPixelSize(R.dimen.statue_bar_height)));
            mapView.getOverlays().add(compassOverlay);
        }
        // 地图上的跟随定位图标
        locationOverlay = new DirectionOverlay(activity);
        locationOverlay.setShowAccuracy(true);
        locationOverlay.setArrowBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_my_location_arrow));
        // The arrow is enabled only when the show-my-location setting equals 1;
        // setLocationTracking can change this later.
        locationOverlay.setEnabled(AppSettings.getInstance().getShowMyLocation() == 1);
        mapView.getOverlayManager().add(locationOverlay);
        double lat;
        double lng;
        lat = args.getDouble("map_loc_lat");
        lng = args.getDouble("map_loc_lng");

        // For pro tiles, start coordinates go through toWgs84 before use, the same conversion
        // updateLocation applies to live fixes.
        if (tileType > 999) {
            LatLng ll = CoordinateTransform.toWgs84(new LatLng(lat, lng));
            lat = ll.latitude;
            lng = ll.longitude;
        }


        int zoomLevel = args.getInt("map_zoom_level", 15);
        // mapMode keeps its current value when the argument is absent.
        mapMode = args.getInt("map_location_mode", mapMode);

        // In mode 3 the compass is enabled at start, as setMapMode does for that mode.
        if (mapMode == 3 && compassOverlay != null) {
            compassOverlay.enableCompass();
        }

        // The requested zoom is clamped between the map's minimum and maximum before it is applied.
        if (zoomLevel < mapView.getMinZoomLevel()) {
            zoomLevel = mapView.getMinZoomLevel();
        } else if (zoomLevel > mapView.getMaxZoomLevel()) {
            zoomLevel = mapView.getMaxZoomLevel();
        }
        // For example, a requested zoom of 21 is applied as 19 and a zoom of 0 as 2.
        mapController.setZoom(zoomLevel);

        // The center is set only when both values are above zero, so a missing lat or lng (read as
        // 0.0) leaves the default center, and points with a negative latitude or longitude are
        // skipped as well.
        if (lat > 0 && lng > 0) {
            mapController.setCenter(new GeoPoint(lat, lng));
        }
        // The arrow goes to the start point whenever map_draw_location is true, even when that
        // point was not used as the center.
        if (args.getBoolean("map_draw_location", false)) {
            locationOverlay.setLocation(new GeoPoint(lat, lng));
        }

        // Scrolls count only while mapTouched is set, so camera moves made by code report no
        // status change. Each user scroll reports false and restarts the 100 ms idle timer, which
        // also covers a fling that continues after the finger lifts.
        mapView.setMapListener(new MapListener() {
            @Override
            public boolean onScroll(ScrollEvent event) {
                if (mapTouched) {
                    // 触摸移动等操作
                    if (mapEventListener != null) {
                        mapEventListener.onMapStatusChanged(mapView, false);
                    }
                    mainHandler.removeCallbacks(mapIdleRunnable);
                    mainHandler.postDelayed(mapIdleRunnable, 100);
                }
                return false;
            }

            @Override
            public boolean onZoom(ZoomEvent event) {
                // Every zoom, by gesture or by code, reports the new level and schedules a POI
                // query while the view exists.
                if (mapView != null) {
                    // 地图手动缩放
                    if (mapEventListener != null) {
                        mapEventListener.onZoomChanged(event.getZoomLevel());
                    }
                    schedulePoiQuery();
                    return true;
                }
                return false;
            }
        });
        mapView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touch down and every action not listed ask each ViewGroup in the inherited
                // overlays collection not to intercept, so the map keeps the gesture; up and
                // cancel release them. MOVE only starts the touch phase, which mapIdleRunnable
                // ends. Returning false lets the MapView handle the event as well.
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        for (ViewGroup parent : overlays) {
                            parent.requestDisallowInterceptTouchEvent(false);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // 触摸移动
                        if (!mapTouched) {
                            mapTouched = true;
                        }
                        break;
                    default:
                        for (ViewGroup parent : overlays) {
                            parent.requestDisallowInterceptTouchEvent(true);
                        }
                        break;
                }
                return false;
            }
        });
        // Taps and long presses reach the map through an events overlay, reported as LatLng with
        // no further coordinate conversion.
        mapView.getOverlays().add(new MapEventsOverlay(new MapEventsReceiver() {
            @Override
            public boolean singleTapConfirmedHelper(GeoPoint geoPoint) {
                if (mapEventListener != null) {
                    mapEventListener.onMapClick(mapView, new LatLng(geoPoint.getLatitude(), geoPoint.getLongitude()));
                }
                return false;
            }

            @Override
            public boolean longPressHelper(GeoPoint geoPoint) {
                if (mapEventListener != null) {
                    mapEventListener.onMapLongClick(mapView, new LatLng(geoPoint.getLatitude(), geoPoint.getLongitude()));
                }
                return false;
            }
        }));
        mapView.postInvalidate();
        // The base class runs last, after the map view, overlays and listeners exist.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDetach() {
        // Dropping every pending callback and message first keeps queued zoom, move and tile
        // runnables from running against the map and controller nulled below.
        mainHandler.removeCallbacksAndMessages(null);
        if (mapView != null) {
            if (locationOverlay != null) {
                locationOverlay.onDetach(mapView);
            }
            if (compassOverlay != null) {
                compassOverlay.onDetach(mapView);
            }
            mapView.onDetach();
            mapView = null;
        }
        mapController = null;

        super.onDetach();
    }

    /**
     * Takes proTileUrl and trackColor from the first pro map item whose id equals tileType and
     * returns. With no match or no ProPerms, a nonzero type falls back to the map_pro_tile and
     * map_pro_line_color preferences, the latter defaulting to DEFAULT_TRACK_COLOR; type 0 leaves
     * both fields unchanged.
     */
    private void setProMapStyle(int tileType) {
        BikeLogger.logError(TAG, "setProMapStyle");
        ProPerms proPerms = ProPerms.getProPerms();
        if (proPerms != null) {
            List<MapItem> maps = proPerms.getMaps().getPro();

            if (maps != null && maps.size() > 0) {
                for (MapItem map : maps) {
                    if (map.getMapItemId() == tileType) {
                        proTileUrl = map.getTileLinkv1();
                        trackColor = map.getTrackColor();
                        return;
                    }
                }
            }
        }
        if (tileType != 0) {
            proTileUrl = ((BaseSharedPreference) AppSettings.getInstance()).getString("map_pro_tile", "http://map.tiles.example/styles/dark-matter/{z}/{x}/{y}.png");
            trackColor = ((BaseSharedPreference) AppSettings.getInstance()).getString("map_pro_line_color", DEFAULT_TRACK_COLOR);
        }
    }

    /**
     * Before the view exists it reports the zoom argument (15 if absent); afterwards it reports
     * the MapView's current zoom.
     */
    @Override
    public float getZoomLevel() {
        if (mapView == null) {
            Bundle args = getArguments();
            return args == null ? 15 : args.getInt("map_zoom_level", 15);
        }
        return mapView.getZoomLevel();
    }

    /**
     * Without a view the limits are 19 and 1; with one they are the MapView's, which onViewCreated
     * sets to 19 and 2.
     */
    @Override
    public float getZoomLimit(boolean maxOrMin) {
        if (mapView == null) {
            return maxOrMin ? 19 : 1;
        }
        return maxOrMin ? mapView.getMaxZoomLevel() : mapView.getMinZoomLevel();
    }

    @Override
    public void zoomIn() {
        // Posted to the main handler, so the zoom runs on the UI thread after current work;
        // onDetach drops it if it is still queued.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mapController.zoomIn();
            }
        });
    }

    @Override
    public void zoomOut() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mapController.zoomOut();
            }
        });
    }

    @Override
    public void moveTo(double lat, double lng) {
        // Always animates.
        moveMapTo(new GeoPoint(lat, lng), true);
    }

    /**
     * Posts the move to the main handler; with animation the map pans with animateTo, otherwise
     * the center jumps with setCenter.
     */
    private void moveMapTo(final GeoPoint geoPoint, final boolean animation){
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (animation) {
                    mapController.animateTo(geoPoint);
                } else {
                    mapController.setCenter(geoPoint);
                }
            }
        });
    }

    /**
     * Unlike setTileSource, only types 0, 1 and 2 change the tiles here; any other type is stored
     * in tileType and leaves the current tiles in place. Nothing is stored when the view is gone.
     */
    @Override
    public void setMapTileType(int tileType) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mapView == null) {
                    return;
                }
                OsmMapFragment.this.tileType = tileType;
                if (tileType == 0) {
                    mapView.setTileSource(OsmMapUtil.createTileSource(1));
                } else if (tileType == 1) {
                    mapView.setTileSource(OsmMapUtil.createTileSource(2));
                } else if (tileType == 2) {
                    mapView.setTileSource(OsmMapUtil.createTileSource(3));
                }

            }
        });
    }

    /**
     * tileType is stored even when the view is gone; urlTemplate is used only for types outside
     * 0..2.
     */
    @Override
    public void setTileSource(int tileType, String urlTemplate) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OsmMapFragment.this.tileType = tileType;
                if (mapView == null) {
                    return;
                }
                if (tileType == 0) {
                    mapView.setTileSource(OsmMapUtil.createTileSource(1));

                } else if (tileType == 1) {
                    mapView.setTileSource(OsmMapUtil.createTileSource(2));
                } else if (tileType == 2) {
                    mapView.setTileSource(OsmMapUtil.createTileSource(3));
                } else {

                    mapView.setTileSource(OsmMapUtil.createOsmTileSource(4, tileType, urlTemplate));
                }
            }
        });
    }

    /**
     * Moves the arrow to the fix and follows it per mode. The given location object is changed in
     * place: with a pro tile preference (map_choose_tile above 999) it is converted with toWgs84,
     * so callers see the converted coordinates afterwards.
     */
    @Override
    public synchronized void updateLocation(BDLocation location) {
        if (mapView == null || locationOverlay == null) {
            return;
        }
        int tileType = ((BaseSharedPreference) AppSettings.getInstance()).getInt("map_choose_tile", 0);
        if (tileType > 999) {
            LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
            ll = CoordinateTransform.toWgs84(ll);
            location.setLatitude(ll.latitude);
            location.setLongitude(ll.longitude);
        }

        // Fixes inside the Taiwan or Hong Kong check are also converted with gcjToWgs84, after any
        // pro-tile conversion.
        if (GeoRegionUtils.isInTaiwanOrHongKongCoordinate(location.getLatitude(), location.getLongitude())) {
            LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
            ll = CoordinateTransform.gcjToWgs84(ll);
            location.setLatitude(ll.latitude);
            location.setLongitude(ll.longitude);
        }

        double lat = location.getLatitude();
        double lng = location.getLongitude();

        GeoPoint geoPoint = new GeoPoint(location.getLatitude(), location.getLongitude());
        locationOverlay.setLocation(geoPoint);
        // The radius is truncated to an int, e.g. 12.7 becomes 12.
        locationOverlay.setAccuracy((int) location.getRadius());
        locationOverlay.setBearing(location.getDirection());
        // Modes 2 and 3 recenter on every fix with an animated move; mode 1 and all other modes
        // only redraw the arrow.
        if (mapMode == 2 || mapMode == 1) {
            if (mapMode == 2) {
                moveTo(lat, lng);
            }
        } else if (mapMode == 3) {
            moveTo(lat, lng);
        }
        postInvalidateMap();
    }

    /**
     * The compass gets the heading as given while the map turns to its negative; a heading of 30
     * rotates the map to -30, handled as 330 in rotateMapTo's 0..360 terms.
     */
    @Override
    public void setBearing(float rotate) {
        if (compassListener != null) {
            compassListener.setHeading(rotate);
        }
        rotateMapTo(-rotate);
    }

    @Override
    public void moveToLocation(float zoom) {
        if (mapView == null) {
            return;
        }

        // zoom is truncated. Example: 17.8 with the map at 15 gives newZoom 17 and redraw true, so
        // the center jumps to the fix without animation and setZoom(17) follows. With the map
        // already at 17, or a zoom outside the limits (19.5 counts as outside although it
        // truncates to 19), the map only pans with animation.
        int newZoom = (int) zoom;
        boolean redraw = zoom >= mapView.getMinZoomLevel() && zoom <= mapView.getMaxZoomLevel() && newZoom != mapView.getZoomLevel();

        final BDLocation loc = getCurrentLocation();
        int tileType = ((BaseSharedPreference) AppSettings.getInstance()).getInt("map_choose_tile", 0);
        // For pro tile types the object returned by getCurrentLocation is converted in place with
        // toWgs84.
        if (loc != null && tileType > 999) {
            LatLng ll = new LatLng(getCurrentLocation().getLatitude(), getCurrentLocation().getLongitude());
            ll = CoordinateTransform.toWgs84(ll);
            loc.setLatitude(ll.latitude);
            loc.setLongitude(ll.longitude);
        }
        // 如果缩放，系统会自动居中，把定位点居中
        if (loc != null) {
            // Both runnables go to the same handler, so the recenter runs before the zoom.
            moveMapTo(new GeoPoint(loc.getLatitude(), loc.getLongitude()), !redraw);
        }

        // 显示到地图上
        if (redraw) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mapController.setZoom(newZoom);
                }
            });
        }
    }

    /**
     * Draws a width-10 line in the given color and records it in group zIndex; with fewer than two
     * points it logs a warning and returns null.
     */
    public Overlay drawLine(int zIndex, List<LatLng> points, int color, boolean isGoodPerformance) {
        if (points.size() < 2) {
            BikeLogger.logWarn(TAG, "drawLine: points less than 2 ! size = " + points.size());
            return null;
        }
        return addOverlay(zIndex, OsmMapUtil.addLatLngTrackOverlay(mapView, points, 10, color, isGoodPerformance));
    }

    /**
     * 地图加线
     * @param zIndex        overlay分组编号
     * @param geoPoints     线段点数量不能少于2
     * @param color         线段颜色, ARGB格式,如0xff1925ff
     * @param isGoodPerformance
     * @return 返回overlay对象
     */
    @Override
    public Object drawGeoPointLine(int zIndex, List<IGeoPoint> geoPoints, int color, boolean isGoodPerformance) {
        if (geoPoints.size() < 2) {
            BikeLogger.logWarn(TAG, "drawLine: points less than 2 ! size = " + geoPoints.size());
            return null;
        }
        // The width is fixed at 10 whatever the caller needs.
        return addOverlay(zIndex, OsmMapUtil.addGeoTrackOverlay(mapView, geoPoints, 10, color, isGoodPerformance));
    }

    /**
     * 显示轨迹
     *
     * @param workout
     */
    @Override
    public void drawWorkout(final IWorkout workout, final boolean useSingleColor, final boolean clearBefore) {
        if (workout == null) {
            return;
        }

        // Loads the map points on the io scheduler, converts them on the computation scheduler and
        // draws on the main thread. One temporary GeoPoint is reused for all points, so each list
        // entry is whatever toCommon(true) returns for it.
        Observable.just(workout).subscribeOn(Schedulers.io())
                .flatMap(new Func1<IWorkout, Observable<List<ITrackPoint>>>() {
                    @Override
                    public Observable<List<ITrackPoint>> call(IWorkout workout) {
                        return Observable.just(workout.getByWorkoutForMap(workout.getLocSource()));
                    }
                })
                .observeOn(Schedulers.computation())
                .flatMap(new Func1<List<ITrackPoint>, Observable<List<IGeoPoint>>>() {
                    @Override
                    public Observable<List<IGeoPoint>> call(List<ITrackPoint> trackPoints) {
                        List<IGeoPoint> geoPoints = new ArrayList<>();
                        im.xingzhe.model.map.GeoPoint tmp = new im.xingzhe.model.map.GeoPoint(0, 0.0, 0.0);
                        for (ITrackPoint trackPoint : trackPoints) {
                            tmp.reuse(trackPoint.getLatitude(), trackPoint.getLongitude());
                            geoPoints.add(tmp.toCommon(true));
                        }
                        return Observable.just(geoPoints);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<IGeoPoint>>() {
                    @Override
                    public void call(List<IGeoPoint> geoPoints) {
                        drawTrack(geoPoints);
                    }

                    public void drawTrack(final List<IGeoPoint> geoPoints) {
                        // The clear runs on the main thread right before drawing and removes
                        // earlier workout overlays along with the live path.
                        if (clearBefore) {
                            OsmMapFragment.this.clearOverlays(3);
                        }

                        List<Overlay> overlays;
                        // With useSingleColor the whole track goes through
                        // addColoredTrackWithEnds; otherwise addColoredTrack draws it and the last
                        // points seed the live path through addTrackPoint.
                        if (useSingleColor) {
                            overlays = OsmMapUtil.addColoredTrackWithEnds(mapView, geoPoints, trackColor, blingbling);
                        } else {
                            overlays = OsmMapUtil.addColoredTrack(mapView, geoPoints, trackColor, blingbling);
                            // 添加当前轨迹路线
                            if (geoPoints != null && !geoPoints.isEmpty()) {
                                // With more than two points, the second-to-last and last points
                                // seed the path, so later live points continue from a two-point
                                // segment at the track end; with one or two points only the last
                                // is added. If a path already exists because nothing was cleared,
                                // the points are appended to it.
                                if (geoPoints.size() > 2) {
                                    IGeoPoint point2 = geoPoints.get(geoPoints.size() - 2);
                                    addTrackPoint(point2);
                                }
                                IGeoPoint point = geoPoints.get(geoPoints.size() - 1);
                                addTrackPoint(point);
                            }
                        }
                        // Recorded under the lock so clearOverlays(3) can remove them later.
                        if (overlays != null && !overlays.isEmpty()) {
                            synchronized (lock) {
                                workoutOverlays.addAll(overlays);
                            }
                        }
                    }
                });
    }


    /**
     * Same pipeline as drawWorkout, except that single-color drawing goes through
     * addColoredTrackWithEndsFlag, which also receives withMarkers.
     */
    @Override
    public void showWorkout(final IWorkout workout, final boolean useSingleColor
            , final boolean clearBefore, final boolean withMarkers) {
        if (workout == null) {
            return;
        }

        Observable.just(workout).subscribeOn(Schedulers.io())
                .flatMap(new Func1<IWorkout, Observable<List<ITrackPoint>>>() {
                    @Override
                    public Observable<List<ITrackPoint>> call(IWorkout workout) {
                        return Observable.just(workout.getByWorkoutForMap(workout.getLocSource()));
                    }
                })
                .observeOn(Schedulers.computation())
                .flatMap(new Func1<List<ITrackPoint>, Observable<List<IGeoPoint>>>() {
                    @Override
                    public Observable<List<IGeoPoint>> call(List<ITrackPoint> trackPoints) {
                        List<IGeoPoint> geoPoints = new ArrayList<>();
                        im.xingzhe.model.map.GeoPoint tmp = new im.xingzhe.model.map.GeoPoint(0, 0.0, 0.0);
                        for (ITrackPoint trackPoint : trackPoints) {
                            tmp.reuse(trackPoint.getLatitude(), trackPoint.getLongitude());
                            geoPoints.add(tmp.toCommon(true));
                        }
                        return Observable.just(geoPoints);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<IGeoPoint>>() {
                    @Override
                    public void call(List<IGeoPoint> geoPoints) {
                        drawTrack(geoPoints);
                    }

                    public void drawTrack(final List<IGeoPoint> geoPoints) {
                        if (clearBefore) {
                            OsmMapFragment.this.clearOverlays(3);
                        }

                        List<Overlay> overlays;
                        if (useSingleColor) {
                            overlays = OsmMapUtil.addColoredTrackWithEndsFlag(mapView, geoPoints, trackColor, blingbling, withMarkers);
                        } else {
                            overlays = OsmMapUtil.addColoredTrack(mapView, geoPoints, trackColor, blingbling);
                            // 添加当前轨迹路线
                            if (geoPoints != null && !geoPoints.isEmpty()) {
                                if (geoPoints.size() > 2) {
                                    IGeoPoint point2 = geoPoints.get(geoPoints.size() - 2);
                                    addTrackPoint(point2);
                                }
                                IGeoPoint point = geoPoints.get(geoPoints.size() - 1);
                                addTrackPoint(point);
                            }
                        }
                        if (overlays != null && !overlays.isEmpty()) {
                            synchronized (lock) {
                                workoutOverlays.addAll(overlays);
                            }
                        }
                    }
                });
    }

    /**
     * 显示合并后的Workout轨迹
     *
     * @param workout
     */
    @Override
    public void showMergedWorkout(final IWorkout workout) {
        if (workout == null) {
            return;
        }
        Observable.just(workout).subscribeOn(Schedulers.io())
                .flatMap(new Func1<IWorkout, Observable<List<List<ITrackPoint>>>>() {
                    @Override
                    public Observable<List<List<ITrackPoint>>> call(IWorkout workout) {
                        // Each parsed WorkoutMergeInfo gives one time range, sampled into its own
                        // list. A range with a zero start or end, or one that yields no points,
                        // discards all ranges collected so far and falls back to the workout's
                        // whole map track as a single list.
                        List<WorkoutMergeInfo> mergeArray = JSONArray.parseArray(workout.getMergeRecord(), WorkoutMergeInfo.class);
                        List<List<ITrackPoint>> geoMergePoints = new ArrayList<>();
                        for (WorkoutMergeInfo mergInfo : mergeArray) {
                            if (mergInfo.getStartTime() == 0 || mergInfo.getEndTime() == 0) {
                                geoMergePoints.clear();
                                geoMergePoints.add(workout.getByWorkoutForMap(workout.getLocSource()));
                                break;
                            }
                            List<ITrackPoint> list = workout.getByWorkoutForStartEndTimeSample(mergInfo.getStartTime(), mergInfo.getEndTime(), workout.getLocSource(), 10000);
                            if (list.size() > 0) {
                                geoMergePoints.add(list);
                            } else {
                                geoMergePoints.clear();
                                geoMergePoints.add(workout.getByWorkoutForMap(workout.getLocSource()));
                                break;
                            }
                        }
                        // With two or more segments, a two-point connector from each segment's
                        // last point to the next segment's first is put between them: A, B, C
                        // become A, [last of A, first of B], B, [last of B, first of C], C, five
                        // lists. Every segment here is non-empty, because an empty sample triggers
                        // the fallback, so these get calls always find a point.
                        if (geoMergePoints.size() > 1) {
                            List<List<ITrackPoint>> recordsList = new ArrayList<>();
                            for (int i = 0; i < geoMergePoints.size(); i++) {
                                recordsList.add(geoMergePoints.get(i));
                                if (i != geoMergePoints.size() - 1) {
                                    List<ITrackPoint> cur = geoMergePoints.get(i);
                                    List<ITrackPoint> next = geoMergePoints.get(i + 1);
                                    List<ITrackPoint> diff = new ArrayList<>();
                                    diff.add(cur.get(cur.size() - 1));
                                    diff.add(next.get(0));
                                    recordsList.add(diff);
                                }
                            }
                            geoMergePoints.clear();
                            geoMergePoints.addAll(recordsList);
                        }
                        return Observable.just(geoMergePoints);
                    }
                })
                .observeOn(Schedulers.computation())
                .flatMap(new Func1<List<List<ITrackPoint>>, Observable<List<List<IGeoPoint>>>>() {
                    @Override
                    public Observable<List<List<IGeoPoint>>> call(List<List<ITrackPoint>> lists) {
                        // A new GeoPoint is made for each point, and every segment keeps its own
                        // list, so the segment structure, connectors included, reaches the drawing
                        // step unchanged.
                        List<List<IGeoPoint>> geoPoints = new ArrayList<>();
                        for (List<ITrackPoint> trackPoints : lists) {
                            List<IGeoPoint> geoPoints1 = new ArrayList<>();
                            for (ITrackPoint trackPoint : trackPoints) {
                                im.xingzhe.model.map.GeoPoint tmp = new im.xingzhe.model.map.GeoPoint(0, 0.0, 0.0);
                                tmp.reuse(trackPoint.getLatitude(), trackPoint.getLongitude());
                                geoPoints1.add(tmp.toCommon(true));
                            }
                            geoPoints.add(geoPoints1);
                        }
                        return Observable.just(geoPoints);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<List<IGeoPoint>>>() {
                    @Override
                    public void call(List<List<IGeoPoint>> lists) {
                        drawSegments(lists);
                    }

                    public void drawSegments(final List<List<IGeoPoint>> segments) {
                        // The view is checked again on the main thread and drawing is queued on
                        // the view; no group is cleared first, so earlier workout overlays stay on
                        // the map.
                        if (mapView == null) {
                            return;
                        }
                        mapView.post(new Runnable() {
                            @Override
                            public void run() {
                                List<Overlay> lines = OsmMapUtil.addSegmentedTrack(mapView, segments, 10, Color.parseColor(trackColor), true, true, true, blingbling);
                                if (lines != null && !lines.isEmpty()) {
                                    synchronized (lock) {
                                        workoutOverlays.addAll(lines);
                                    }
                                }
                            }
                        });
                    }
                });
    }

    /**
     * 显示合并后的Workout轨迹
     *
     * @param workout
     */
    public void showMergedWorkoutTrack(final IWorkout workout, final boolean clearBefore) {
        // Loads, splits and joins segments as showMergedWorkout does; the difference is drawing
        // through addSegmentedTrackDetailed, which also receives clearBefore, while this method
        // clears no group itself.
        if (workout == null) {
            return;
        }
        Observable.just(workout).subscribeOn(Schedulers.io())
                .flatMap(new Func1<IWorkout, Observable<List<List<ITrackPoint>>>>() {
                    @Override
                    public Observable<List<List<ITrackPoint>>> call(IWorkout workout) {
                        List<WorkoutMergeInfo> mergeArray = JSONArray.parseArray(workout.getMergeRecord(), WorkoutMergeInfo.class);
                        List<List<ITrackPoint>> geoMergePoints = new ArrayList<>();
                        for (WorkoutMergeInfo mergInfo : mergeArray) {
                            if (mergInfo.getStartTime() == 0 || mergInfo.getEndTime() == 0) {
                                geoMergePoints.clear();
                                geoMergePoints.add(workout.getByWorkoutForMap(workout.getLocSource()));
                                break;
                            }
                            List<ITrackPoint> list = workout.getByWorkoutForStartEndTimeSample(mergInfo.getStartTime(), mergInfo.getEndTime(), workout.getLocSource(), 10000);
                            if (list.size() > 0) {
                                geoMergePoints.add(list);
                            } else {
                                geoMergePoints.clear();
                                geoMergePoints.add(workout.getByWorkoutForMap(workout.getLocSource()));
                                break;
                            }
                        }
                        if (geoMergePoints.size() > 1) {
                            List<List<ITrackPoint>> recordsList = new ArrayList<>();
                            for (int i = 0; i < geoMergePoints.size(); i++) {
                                recordsList.add(geoMergePoints.get(i));
                                if (i != geoMergePoints.size() - 1) {
                                    List<ITrackPoint> cur = geoMergePoints.get(i);
                                    List<ITrackPoint> next = geoMergePoints.get(i + 1);
                                    List<ITrackPoint> diff = new ArrayList<>();
                                    diff.add(cur.get(cur.size() - 1));
                                    diff.add(next.get(0));
                                    recordsList.add(diff);
                                }
                            }
                            geoMergePoints.clear();
                            geoMergePoints.addAll(recordsList);
                        }
                        return Observable.just(geoMergePoints);
                    }
                })
                .observeOn(Schedulers.computation())
                .flatMap(new Func1<List<List<ITrackPoint>>, Observable<List<List<IGeoPoint>>>>() {
                    @Override
                    public Observable<List<List<IGeoPoint>>> call(List<List<ITrackPoint>> lists) {
                        List<List<IGeoPoint>> geoPoints = new ArrayList<>();
                        for (List<ITrackPoint> trackPoints : lists) {
                            List<IGeoPoint> geoPoints1 = new ArrayList<>();
                            for (ITrackPoint trackPoint : trackPoints) {
                                im.xingzhe.model.map.GeoPoint tmp = new im.xingzhe.model.map.GeoPoint(0, 0.0, 0.0);
                                tmp.reuse(trackPoint.getLatitude(), trackPoint.getLongitude());
                                geoPoints1.add(tmp.toCommon(true));
                            }
                            geoPoints.add(geoPoints1);
                        }
                        return Observable.just(geoPoints);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<List<IGeoPoint>>>() {
                    @Override
                    public void call(List<List<IGeoPoint>> lists) {
                        drawSegments(lists);
                    }

                    public void drawSegments(final List<List<IGeoPoint>> segments) {
                        if (mapView == null) {
                            return;
                        }
                        mapView.post(new Runnable() {
                            @Override
                            public void run() {
                                List<Overlay> lines = OsmMapUtil.addSegmentedTrackDetailed(mapView, segments, 10, Color.parseColor(trackColor), true, true, true, blingbling, clearBefore);
                                if (lines != null && !lines.isEmpty()) {
                                    synchronized (lock) {
                                        workoutOverlays.addAll(lines);
                                    }
                                }
                            }
                        });
                    }
                });
    }

    @Override
    public void showWorkout(IWorkout workout, final boolean useSingleColor, boolean clearBefore) {
        // 显示运动轨迹
        if (workout == null) {
            return;
        }
        // Besides converting the points, the computation step derives per-segment colors from the
        // raw track points with TrackColorUtils.speedListToColors and packs both into one
        // PointAndColors.
        Observable.just(workout).subscribeOn(Schedulers.io())
                .flatMap(new Func1<IWorkout, Observable<List<ITrackPoint>>>() {
                    @Override
                    public Observable<List<ITrackPoint>> call(IWorkout workout) {
                        return Observable.just(workout.getByWorkoutForMap(workout.getLocSource()));
                    }
                })
                .observeOn(Schedulers.computation())
                .flatMap(new Func1<List<ITrackPoint>, Observable<PointAndColors>>() {
                    @Override
                    public Observable<PointAndColors> call(List<ITrackPoint> trackRecords) {
                        List<IGeoPoint> geoPoints = new ArrayList<>();
                        // 显示运动轨迹
                        PointAndColors result = new PointAndColors();
                        im.xingzhe.model.map.GeoPoint tmp = new im.xingzhe.model.map.GeoPoint(0, 0.0, 0.0);
                        for (ITrackPoint trackPoint : trackRecords) {
                            tmp.reuse(trackPoint.getLatitude(), trackPoint.getLongitude());
                            geoPoints.add(tmp.toCommon(true));
                        }
                        result.setPoints(geoPoints);
                        // 生成每一段的颜色
                        result.setSpeedColors(TrackColorUtils.speedListToColors(trackRecords));
                        return Observable.just(result);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<PointAndColors>() {
                    @Override
                    public void call(PointAndColors pointAndColors) {
                        drawColored(pointAndColors);
                    }

                    private void drawColored(final PointAndColors pointAndColors) {
                        // 显示到地图上
                        if (clearBefore) {
                            OsmMapFragment.this.clearOverlays(3);
                        }

                        List<Overlay> overlays;
                        // With useSingleColor set, the track goes through addGradientTrack with
                        // the speed colors; otherwise it gets the plain trackColor and its last
                        // points seed the live path as in drawWorkout.
                        if (useSingleColor) {
                            overlays = OsmMapUtil.addGradientTrack(mapView, pointAndColors.getPoints(), pointAndColors.getSpeedColors());
                        } else {
                            // 显示运动轨迹
                            overlays = OsmMapUtil.addColoredTrack(mapView, pointAndColors.getPoints(), trackColor, blingbling);

                            // 添加当前轨迹路线
                            if (pointAndColors.getPoints() != null && !pointAndColors.getPoints().isEmpty()) {
                                if (pointAndColors.getPoints().size() > 2) {
                                    IGeoPoint point2 = pointAndColors.getPoints().get(pointAndColors.getPoints().size() - 2);
                                    addTrackPoint(point2);
                                }
                                IGeoPoint point = pointAndColors.getPoints().get(pointAndColors.getPoints().size() - 1);
                                addTrackPoint(point);
                            }
                        }
                        if (overlays != null && !overlays.isEmpty()) {
                            synchronized (lock) {
                                workoutOverlays.addAll(overlays);
                            }
                        }
                    }
                });
    }

    @Override
    public void showLushu(final Lushu lushu, final int width, final boolean withEndMarkers) {
        // Delegates with no completion callback.
        showLushu(lushu, width, withEndMarkers, null);
    }

    @Override
    public void showLushu(final Lushu lushu, final int width, final boolean withEndMarkers, final Runnable runWhenDone) {
        // Route points and waypoints are loaded by route id on the io scheduler and stored on the
        // Lushu object, then turned into three lists on the computation scheduler.
        Observable.just(lushu).subscribeOn(Schedulers.io())
                .flatMap(new Func1<Lushu, Observable<Lushu>>() {
                    @Override
                    public Observable<Lushu> call(Lushu lushu) {
                        if (lushu != null) {
                            List<LushuPoint> lushuPoints = LushuPoint.getByLushuId(lushu.getId());
                            List<Waypoint> waypoints = Waypoint.getByLushuId(lushu.getId());
                            lushu.setLushuPoints(lushuPoints);
                            lushu.setWayPoints(waypoints);
                        }
                        return Observable.just(lushu);
                    }
                })
                .observeOn(Schedulers.computation())
                .flatMap(new Func1<Lushu, Observable<List<ArrayList<IGeoPoint>>>>() {
                    @Override
                    public Observable<List<ArrayList<IGeoPoint>>> call(Lushu lushu) {
                        List<LushuPoint> lushuPoints = lushu.getLushuPoints();
                        List<Waypoint> wayPoints = lushu.getWayPoints();
                        List<Notepoint> notepoints = lushu.getNotepointList();

                        // The order route points, waypoints, note points matters because drawLushu
                        // reads the lists by index 0, 1 and 2.
                        List<ArrayList<IGeoPoint>> result = new ArrayList<>(3);
                        ArrayList<IGeoPoint> routePoints = new ArrayList<>(lushuPoints.size());
                        ArrayList<IGeoPoint> waypoints = new ArrayList<>(wayPoints.size());
                        ArrayList<IGeoPoint> notepointList = new ArrayList<>(wayPoints.size());
                        im.xingzhe.model.map.GeoPoint tmp = new im.xingzhe.model.map.GeoPoint(0, 0.0, 0.0);
                        for (LushuPoint routePoint : lushuPoints) {
                            tmp.reuse(routePoint.getLatitude(), routePoint.getLongitude());
                            routePoints.add(tmp.toCommon(true));
                        }
                        for (Waypoint wayPoint : wayPoints) {
                            tmp.reuse(wayPoint.getLatitude(), wayPoint.getLongitude());
                            waypoints.add(tmp.toCommon(true));
                        }
                        for (Notepoint notepoint : notepoints) {
                            tmp.reuse(notepoint.getLatitude(), notepoint.getLongitude());
                            notepointList.add(tmp.toCommon(true));
                        }
                        result.add(routePoints);
                        result.add(waypoints);
                        result.add(notepointList);
                        return Observable.just(result);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<ArrayList<IGeoPoint>>>() {
                    @Override
                    public void call(List<ArrayList<IGeoPoint>> lists) {
                        drawLushu(lists);
                    }

                    private void drawLushu(List<ArrayList<IGeoPoint>> lists) {
                        // 显示到地图上
                        List<Overlay> overlays = OsmMapUtil.addLushuOverlays(mapView, lushu, lists.get(0), lists.get(1), lists.get(2), width, OsmMapFragment.this, withEndMarkers);
                        if (overlays != null && !overlays.isEmpty()) {
                            // The first returned overlay is cast to PolylineOverlay and given the
                            // route as related object and this fragment as click listener, so taps
                            // reach onClick and then onPolylineClick.
                            PolylineOverlay overlay = (PolylineOverlay) overlays.get(0);
                            overlay.setRelatedObject(lushu);
                            overlay.setClickListener(OsmMapFragment.this);
                            synchronized (lock) {
                                lushuOverlays.addAll(overlays);
                            }
                        }
                        // 回调
                        if (runWhenDone != null && mainHandler != null) {
                            // Posted only after the overlays are recorded, and posted even when no
                            // overlay was created.
                            mainHandler.post(runWhenDone);
                        }
                    }
                });
    }

    @Override
    public void showSegment(final TrackSegment trackSegment, final boolean multiSelection) {
        // Converts the segment's points on the computation scheduler, with no io step, and records
        // the drawn overlays in group 8. A null or empty point list becomes a null item, which
        // drawSegment skips; the mapping reads the captured trackSegment, the same object as its
        // parameter.
        Observable.just(trackSegment).subscribeOn(Schedulers.computation())
                .flatMap(new Func1<TrackSegment, Observable<List<IGeoPoint>>>() {
                    @Override
                    public Observable<List<IGeoPoint>> call(TrackSegment trackSegment1) {
                        List<ITrackPoint> trackPoints = trackSegment.getPointList();
                        if (trackPoints == null || trackPoints.isEmpty()) {
                            return Observable.just(null);
                        }
                        im.xingzhe.model.map.GeoPoint tmp = new im.xingzhe.model.map.GeoPoint(0, 0.0, 0.0);
                        List<IGeoPoint> points = new ArrayList<>(trackPoints.size());
                        for (ITrackPoint trackPoint : trackPoints) {
                            tmp.reuse(trackPoint.getLatitude(), trackPoint.getLongitude());
                            points.add(tmp.toCommon(true));
                        }
                        return Observable.just(points);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<IGeoPoint>>() {
                    @Override
                    public void call(List<IGeoPoint> geoPoints) {
                        drawSegment(geoPoints);
                    }

                    private void drawSegment(List<IGeoPoint> geoPoints) {
                        if (geoPoints == null) {
                            return;
                        }
                        List<Overlay> overlays = OsmMapUtil.addTrackOverlay(mapView, geoPoints, multiSelection);
                        if (overlays != null && !overlays.isEmpty()) {
                            synchronized (lock) {
                                trackSegmentOverlays.addAll(overlays);
                            }
                        }
                    }
                });

    }

    /**
     * Adds the object to the MapView's overlay manager at once and invalidates; without a view it
     * returns null. The overlay goes into no group.
     */
    public Overlay addOverlayObject(Object overlayObj) {
        if (!(overlayObj instanceof Overlay)) {
            throw new IllegalArgumentException("object is not an instance of Overlay which want to drawing on Osm map ");
        }
        Overlay overlay = (Overlay) overlayObj;
        if (mapView != null) {
            List<Overlay> overlayManager = mapView.getOverlayManager();
            overlayManager.add(overlay);
            mapView.invalidate();
            return overlay;
        }
        return null;
    }

    @Override
    public synchronized boolean clearOverlays(int group) {
        if (mapView == null) {
            return false;
        }
        boolean changed = false;
        synchronized (lock) {
            switch (group) {
                case 1:
                    changed = clearOverlays(lushuOverlays);
                    break;
                case 2:
                    changed = clearOverlays(pointOverlays);
                    break;
                case 3:
                    changed = clearOverlays(workoutOverlays);
                    if (pathOverlay != null) {
                        removeOverlay(pathOverlay);
                        pathOverlay = null;
                        if (!changed) {
                            changed = true;
                        }
                    }
                    break;
                case 4:
                    changed = clearOverlays(overlayGroup4);
                    break;
                case 5:
                    changed = clearOverlays(overlayGroup5);
                    break;
                case 6:
                    changed = clearOverlays(latestLocationOverlays);
                    break;
                case 7:
                    changed = clearOverlays(overlayGroup7);
                    break;
                case 8:
                    changed = clearOverlays(trackSegmentOverlays);
                    break;
                case 9:
                    changed = clearOverlays(overlayGroup9);
                    break;
                case 10:
                    changed = clearOverlays(overlayGroup10);
                    break;
            }
        }
        return changed;
    }

    @Override
    public void removeOverlayFromGroup(Object overlay, int group) {
        if (mapView == null) {
            return;
        }
        final Overlay overlayT = (Overlay) overlay;
        removeOverlay(overlayT);
        synchronized (lock) {
            switch (group) {
                case 1:
                    lushuOverlays.remove(overlay);
                    break;
                case 2:
                    pointOverlays.remove(overlay);
                    break;
                case 3:
                    workoutOverlays.remove(overlay);
                    // Removing the live path nulls pathOverlay so the next addTrackPoint starts a
                    // fresh path.
                    if (overlay.equals(pathOverlay)) {
                        pathOverlay = null;
                    }
                    break;
                case 4:
                    overlayGroup4.remove(overlayT);
                    break;
                case 5:
                    overlayGroup5.remove(overlayT);
                    break;
                case 6:
                    latestLocationOverlays.remove(overlayT);
                    break;
                case 7:
                    overlayGroup7.remove(overlayT);
                    break;
                case 8:
                    trackSegmentOverlays.remove(overlayT);
                    break;
                case 9:
                    overlayGroup9.remove(overlayT);
                    break;
                case 10:
                    overlayGroup10.remove(overlayT);
                    break;
            }

        }
    }

    /**
     * The list is copied and emptied at once, so overlays added after this call stay; the copy is
     * removed from the map later on the view's thread, skipped if the view is gone by then.
     */
    private boolean clearOverlays(List<Overlay> overlays) {
        if (mapView != null && overlays != null && !overlays.isEmpty()) {
            final List<Overlay> tmp = new ArrayList<>(overlays);
            overlays.clear();
            mapView.post(new Runnable() {
                @Override
                public void run() {
                    if (mapView == null) {
                        return;
                    }
                    for (Overlay overlay : tmp) {
                        mapView.getOverlayManager().remove(overlay);
                    }
                    mapView.invalidate();
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Removal is posted to the view, so the overlay keeps being drawn until that runnable runs;
     * the view is checked again because it can be detached in between.
     */
    private void removeOverlay(final Overlay overlay) {
        if (mapView == null) {
            return;
        }
        mapView.post(new Runnable() {
            @Override
            public void run() {
                if (mapView == null) {
                    return;
                }
                mapView.getOverlayManager().remove(overlay);
                mapView.invalidate();
            }
        });
    }

    /**
     * Only posts an invalidate to the main handler, skipped if the view is gone by then.
     */
    public void stopMapThread() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mapView == null) {
                    return;
                }
                mapView.invalidate();
            }
        });
    }

    /**
     * Requests a redraw through the main handler, so callers on any thread can use it; skipped if
     * the view is gone by then.
     */
    public void postInvalidateMap() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mapView == null) {
                    return;
                }
                mapView.postInvalidate();
            }
        });
    }

    @Override
    public LatLng getCenter() {
        // Converts the view's middle pixel to a coordinate; without a view it returns MapDefaults'
        // default location.
        if (mapView == null) {
            return MapDefaults.getDefaultLocation();
        }
        org.osmdroid.api.IGeoPoint point = mapView.getProjection().fromPixels(mapView.getWidth() / 2, mapView.getHeight() / 2);
        return new LatLng(point.getLatitude(), point.getLongitude());
    }

    @Override
    public void setMapPadding(int left, int top, int right, int bottom, boolean fix) {
        // Shifts the map vertically so its center lines up with the center of the rect built from
        // the four values, and with fix moves the scale bar too. A bottom of 0 only makes sure
        // visibleRect exists. Example: a map spanning y 0..1000 has center 500; top 100 and bottom
        // 300 give a rect center of 200, so the translation is -300 and the map moves up 300 px.
        if (mapView == null) {
            return;
        }
        ensureVisibleRect();
        Rect newVisibleRect = new Rect(left, top, right, bottom);
        ensureVisibleRect();
        if (bottom == 0) {
            return;
        }
        tmpRect.set(0, mapView.getTop(), mapView.getRight(), mapView.getBottom());
        int centerMapVertical = tmpRect.centerY();
        int centerVisualVertical = newVisibleRect.centerY();
        int translation = centerVisualVertical - centerMapVertical;
        mapView.setTranslationY(translation);
        visibleRect = newVisibleRect;
        // Kept so setCompassMargin can offset the compass by the same shift.
        translationOffset = translation;
        if (fix && scaleBarOverlay != null) {
            // 刻度尺随地图移动
            int left2 = left + DensityUtil.dp2px(getContext(), 5.0F);
            // y is the view height minus bottom plus the translation plus 3 dp; height 1000,
            // bottom 300 and translation -300 give 400 px plus 3 dp.
            int top2 = mapView.getHeight() - bottom + translation + DensityUtil.dp2px(getContext(), 3.0F);
            scaleBarOverlay.setScaleBarOffset(left2, top2);
        }
    }

    /**
     * Null until setMapPadding runs; moveTo(IGeoPoint) and centerOnCurrentLocation do nothing
     * while it is null.
     */
    private Rect visibleRect;
    /**
     * Scratch rect reused for the map's own bounds in setMapPadding.
     */
    private final Rect tmpRect = new Rect();

    /**
     * Defaults the visible rect to the full view size; mapView must be non-null here.
     */
    private void ensureVisibleRect() {
        if (visibleRect == null) {
            visibleRect = new Rect(0, 0, mapView.getWidth(), mapView.getHeight());
        }
    }


    @Override
    public void centerOnCurrentLocation() {
        // Recenters on the arrow's stored location, read as a common-coordinate point; nothing
        // happens before the arrow has a location.
        GeoPoint geoPoint = locationOverlay.getLocation();
        if (geoPoint == null) {
            return;
        }
        IGeoPoint commonPoint = im.xingzhe.model.map.GeoPoint.fromCommon(geoPoint.getLatitude(), geoPoint.getLongitude());
        moveTo(commonPoint);
    }

    @Override
    public void moveTo(IGeoPoint commonPoint) {
        // Does nothing until setMapPadding has created visibleRect, or for a null point. Pro tile
        // types (preference above 999) call toEarth on the point and other types toCommon, then
        // its latitude and longitude go to the animated moveTo.
        if (visibleRect == null) {
            return;
        }
        if (commonPoint == null) {
            return;
        }
        int mapTileType = ((BaseSharedPreference) AppSettings.getInstance()).getInt("map_choose_tile", 0);
        if (mapTileType > 999) {
            commonPoint.toEarth();
        }else {
            commonPoint.toCommon();
        }
        moveTo(commonPoint.getLatitude(), commonPoint.getLongitude());
    }

    /**
     * 将marker加载到地图的Overlay上
     *
     * @param zIndex       overlay分组编号
     * @param latlng       marker的地理位置坐标
     * @param iconSource   marker的图标资源
     * @param text         未使用
     * @param anchoofX     水平锚点偏移
     * @param anchorY      垂直锚点偏移
     * @return 添加的marker, 失败时为null
     */
    @Override
    public Object addMarker(int zIndex, LatLng latlng, Drawable iconSource, String text
            , float anchoofX, float anchorY) {
        // The text argument is not passed on; null goes in its place. Marker clicks come back to
        // this fragment through onMarkerClick.
        Marker overlay = (Marker) OsmMapUtil.addLatLngMarker(mapView, latlng, iconSource, null, anchoofX, anchorY);
        if (overlay == null) {
            return null;
        }
        overlay.setOnMarkerClickListener(this);
        // A redraw is requested before the marker is recorded in group zIndex.
        stopMapThread();
        return addOverlay(zIndex, overlay);
    }

    @Override
    public Object addMarker(int zIndex, IGeoPoint point, Drawable drawable, String text, float xOffsetRatio, float yOffsetRatio, int bmpSize) {
        Marker polyline = (Marker) OsmMapUtil.addMarker(mapView, point, drawable, null, xOffsetRatio, yOffsetRatio, bmpSize);
        if (polyline == null) {
            return null;
        }
        polyline.setOnMarkerClickListener(this);
        stopMapThread();
        return addOverlay(zIndex, polyline);
    }

    @Override
    public Object addMarker(int zIndex, IGeoPoint geoPoint, Drawable iconDrawable, String text
            , float xOffsetRatio, float yOffsetRatio) {
        return addMarker(zIndex, geoPoint, iconDrawable, text, xOffsetRatio, yOffsetRatio, 50);
    }

    /**
     * 移动标记点位置
     *
     * @param marker       标记对象。添加到地图时返回的对象
     * @param geoPoint     移动的新点位置
     * @return
     */
    @Override
    public boolean updateMarkerPosition(Object marker, IGeoPoint geoPoint) {
        // Any non-Marker object, null included, returns false. The point is converted with toEarth
        // for pro tile types and toCommon otherwise, the returned point becomes the marker
        // position, and a redraw is posted.
        if (marker == null || !(marker instanceof Marker)) return false;
        Marker tmp = (Marker) marker;
        int mapTileType = ((BaseSharedPreference) AppSettings.getInstance()).getInt("map_choose_tile", 0);
        IGeoPoint commonPoint;
        if (mapTileType > 999) {
            commonPoint = geoPoint.toEarth();
        }else {
            commonPoint = geoPoint.toCommon();
        }
        tmp.setPosition(new GeoPoint(commonPoint.getLatitude(), commonPoint.getLongitude()));
        postInvalidateMap();
        return true;
    }

    @Override
    public void updateLocations(List<LatestLocation> latestLocations) {
        if (latestLocations == null || mapView == null) {
            return;
        }

        // 直接清空
        clearOverlays(6);
        if (latestLocations.isEmpty()) {
            return;
        }

        for (LatestLocation location : latestLocations) {
            // Each position is read as an earth coordinate with fromEarth.
            IGeoPoint commonPoint = im.xingzhe.model.map.GeoPoint.fromEarth(location.getLatitude(), location.getLongitude());

            // 添加新的
            Context context = getActivity();
            // Falls back to the application context when the fragment has no activity, so marker
            // views can still be inflated.
            if (context == null) {
                context = App.getInstance();
            }


            Marker marker;
            if (location.getStatus() == 1) {// 求救点
                IGeoPoint geoPoint;
                int mapTileType = ((BaseSharedPreference) AppSettings.getInstance()).getInt("map_choose_tile", 0);
                // Only this branch converts the point again for the tile type; the other branch
                // passes commonPoint to addMarker directly.
                if (mapTileType > 999) {
                    geoPoint = commonPoint.toEarth();
                }else {
                    geoPoint = commonPoint.toCommon();
                }
                marker  = new AnimatedDrawableOverlay(mapView);
                marker.setPosition(new GeoPoint(geoPoint.getLatitude(), geoPoint.getLongitude()));
                AnimatedDrawableOverlay aoverlay = (AnimatedDrawableOverlay) marker;
                List<Drawable> drawables = createSosMarkerIcons(context, location.getServerUser().getName());
                aoverlay.setDrawables(drawables);
                marker.setAnchor(0.5f, 0.5f);
                marker.setInfoWindow(new LatestLocationBubble(mapView, location));
                marker.setTextLabelFontSize(65);

                OsmMapUtil.addOverlay(mapView, marker, true);
                // A selected user in status 1 loses the selection.
                if (isSelectedLocation(location)) {
                    setSelectedMarker(null);
                }

            } else { // 普通位置
                if (isSelectedLocation(location)) {
                    Drawable drawable = createTeamMarker(context, location.getServerUser().getName(), true);
                    // Selected markers use anchor y 0.84 and unselected ones 0.842, the same
                    // values selectOverlay uses when it switches styles.
                    marker  = (Marker) OsmMapUtil.addMarker(mapView, commonPoint, drawable, new LatestLocationBubble(mapView, location), 0.5f, 0.84f, 60);
                    marker.setPanToView(false);
                    // The new marker takes over the selection from the old one, whose removal the
                    // clear above has scheduled.
                    setSelectedMarker(marker);
                } else {
                    Drawable drawable = createTeamMarker(context, location.getServerUser().getName(), false);
                    marker  = (Marker) OsmMapUtil.addMarker(mapView, commonPoint, drawable, new LatestLocationBubble(mapView, location), 0.5f, 0.842f, 60);
                    marker.setPanToView(false);
                }
            }
            marker.setOnMarkerClickListener(this);
            marker.setRelatedObject(location);
            addOverlay(6, marker);
        }
        // One redraw is posted after all markers are added.
        stopMapThread();
    }

    private boolean isSelectedLocation(LatestLocation location) {
        // Matches by server user id rather than by marker object, so the selection carries over
        // when updateLocations rebuilds the markers.
        return selectedMarker != null
                && selectedMarker.getRelatedObject() != null
                && selectedMarker.getRelatedObject() instanceof LatestLocation
                && ((LatestLocation) selectedMarker.getRelatedObject()).getServerUser().getId().equals(location.getServerUser().getId());
    }

    @Override
    public void selectOverlay(Object marker) {
        if (selectedMarker != null) {
            if (selectedMarker.equals(marker)) {
                return;
            }
            Object oldData = selectedMarker.getRelatedObject();
            if (oldData != null) {
                if (oldData instanceof LatestLocation) {
                    LatestLocation location =(LatestLocation) oldData;
                    // 改成非选择状态的
                    Drawable drawable = createTeamMarker(getContext(), location.getServerUser().getName(), false);
                    selectedMarker.setIcon(drawable);
                    selectedMarker.setAnchor(0.5f, 0.842f);
                } else if (oldData instanceof MapPOI) {
                    // OSM选中状态重置
                    MapPOI poi = (MapPOI) oldData;
                    if (poi.getType() == 1 || poi.getType() == 2) {
                        // offset is handed to getPoiIcon and its two entries are then used as the
                        // anchor.
                        float offset[] = new float[2];
                        selectedMarker.setIcon(getPoiIcon(poi, offset, false));
                        selectedMarker.setAnchor(offset[0], offset[1]);
                    }
                }
            }
            selectedMarker = null;
        }
        if (marker instanceof Marker) {
            Marker osmMarker = (Marker) marker;
            Object data = osmMarker.getRelatedObject();
            if (data != null) {
                if (data instanceof LatestLocation) {
                    LatestLocation location =(LatestLocation) data;
                    Drawable drawable = createTeamMarker(getContext(), location.getServerUser().getName(), true);
                    osmMarker.setIcon(drawable);
                    osmMarker.setAnchor(0.5f, 0.84f);
                    selectedMarker = osmMarker;
                } else if (data instanceof MapPOI) {
                    MapPOI poi = (MapPOI) data;
                    if (poi.getType() == 1 || poi.getType() == 2) {
                        float offset[] = new float[2];
                        osmMarker.setIcon(getPoiIcon(poi, offset, true));
                        osmMarker.setAnchor(offset[0], offset[1]);
                        selectedMarker = osmMarker;
                    }
                }
            }
        }
        postInvalidateMap();
    }

    /**
     * Inflates a new team label view per call, sets the name and, for the selected style, uses 14
     * dip white text with the background and arrow tinted in the global blue color, then renders
     * the view into a Drawable.
     */
    private Drawable createTeamMarker(Context context, String text, boolean selected) {
        View locationView = LayoutInflater.from(context).inflate(R.layout.map_marker_team_info, null);
        final TextView titleView = (TextView) locationView.findViewById(R.id.marker_name_view);
        if (selected) {
            Resources res = getResources();
            Resources.Theme theme = (getActivity() == null) ? null : getActivity().getTheme();
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            titleView.setTextColor(ResourcesCompat.getColor(res, R.color.white, theme));
            ImageView arrowView = (ImageView) locationView.findViewById(R.id.marker_arrow_view);
            int tinColor = ResourcesCompat.getColor(res, R.color.global_blue_color, theme);

            Drawable bgDrawable = ResourcesCompat.getDrawable(res, R.drawable.bg_map_team_info, theme);
            Drawable arrowDrawable = ResourcesCompat.getDrawable(res, R.drawable.bg_map_team_arrow, theme);
            titleView.setBackground(ViewTints.tintDrawable(bgDrawable, tinColor));
            arrowView.setImageDrawable(ViewTints.tintDrawable(arrowDrawable, tinColor));
        }
        titleView.setText(text);
        return BaiduMapUtils.toDrawable(locationView);
    }

    /**
     * Marker currently drawn in the selected style, or null; its related object decides how
     * selectOverlay restores it.
     */
    private Marker selectedMarker;

    /**
     * Builds one frame per resource in the inherited sosMarkerIcons array by swapping the image in
     * a single inflated view and rendering it each time; every frame carries the same label text.
     */
    private List<Drawable> createSosMarkerIcons(Context context, String text) {
        ArrayList<Drawable> drawables = new ArrayList<>(sosMarkerIcons.length);

        View markerView = LayoutInflater.from(context).inflate(R.layout.map_marker_sos, null);
        TextView icon = (TextView) markerView.findViewById(R.id.marker_title);
        ImageView img = (ImageView) markerView.findViewById(R.id.marker_img);

        for (int resId : sosMarkerIcons) {
            img.setImageResource(resId);
            icon.setText(text);
            Drawable drawable = BaiduMapUtils.toDrawable(markerView);
            drawables.add(drawable);
        }
        return drawables;
    }

    @Override
    public void addTrackPoint(final double lat, final double lng) {
        // Posts to the main handler and reads the coordinates as earth coordinates with fromEarth.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                addTrackPoint(im.xingzhe.model.map.GeoPoint.fromEarth(lat, lng));
            }
        });
    }

    /**
     * Appends one point to the live path, creating it on first use. The point is converted with
     * toEarth for pro tile types and toCommon otherwise; a new path starts with that single point,
     * width 10 and trackColor, and is also recorded in workoutOverlays.
     */
    private void addTrackPoint(final IGeoPoint gp) {
        synchronized (lock) {
            if (mapView == null) {
                return;
            }
            IGeoPoint commonPoint;
            int mapTileType = ((BaseSharedPreference) AppSettings.getInstance()).getInt("map_choose_tile", 0);
            if (mapTileType > 999) {
                commonPoint = gp.toEarth();
            }else {
                commonPoint = gp.toCommon();
            }
            if (pathOverlay == null) {
                // 创建新的运动路线图
                List<IGeoPoint> points = new ArrayList<>(1);
                points.add(commonPoint);
                pathOverlay = (PolylineOverlay) OsmMapUtil.addGeoTrackOverlay(mapView, points, 10, Color.parseColor(trackColor), false);
                if (pathOverlay != null) {
                    workoutOverlays.add(pathOverlay);
                }
            } else {
                // 添加一个点到路线图，点数过多时隔点抽稀
                int count = pathOverlay.getPointCount();
                // Above 10000 points the path is thinned to every second point plus the last.
                // Example: 10001 points keep indices 0, 2, ..., 9998 (5000 points) plus index
                // 10000, giving 5001 before the new point is appended.
                if (count > 10000) {
                    List<GeoPoint> points = pathOverlay.getPoints();
                    List<GeoPoint> newPoints = new ArrayList<>(count / 2 + 1);
                    for (int i = 0; i < count - 1; i += 2) {

                        newPoints.add(points.get(i));
                    }
                    newPoints.add(points.get(count - 1));
                    pathOverlay.setPoints(newPoints);
                }
                pathOverlay.appendPoint(new GeoPoint(commonPoint.getLatitude(), commonPoint.getLongitude()));
            }
        }
        // invalidate is called directly, not posted, so callers run this on the UI thread, as the
        // double overload and the main-thread subscribers do.
        mapView.invalidate();
    }

    /**
     * Only records the overlay in its group's list under the lock and never adds it to the map
     * view. An unknown group number records nothing, yet the overlay is still returned.
     */
    private Overlay addOverlay(int group, Overlay overlay) {
        synchronized (lock) {
            switch (group) {
                case 1:
                    lushuOverlays.add(overlay);
                    break;
                case 2:
                    pointOverlays.add(overlay);
                    break;
                case 3:
                    workoutOverlays.add(overlay);
                    break;
                case 4:
                    overlayGroup4.add(overlay);
                    break;
                case 5:
                    overlayGroup5.add(overlay);
                    break;
                case 6:
                    latestLocationOverlays.add(overlay);
                    break;
                case 7:
                    overlayGroup7.add(overlay);
                    break;
                case 8:
                    trackSegmentOverlays.add(overlay);
                    break;
                case 9:
                    overlayGroup9.add(overlay);
                    break;
                case 10:
                    overlayGroup10.add(overlay);
                    break;
            }
        }
        return overlay;
    }



    @Override
    public void snapshot(final BitmapCallback c) {
        if (scaleBarOverlay != null) {
            scaleBarOverlay.setEnabled(false);
        }
        // 开启绘制缓存
        mapView.setDrawingCacheEnabled(true);
        // 构建绘图缓存，调用此方法前必须已经调用 setDrawingCacheEnabled(true)
        mapView.buildDrawingCache();
        if (c != null)
            c.onBitmapReady(Bitmap.createBitmap(mapView.getDrawingCache()));
        if (scaleBarOverlay != null) {
            scaleBarOverlay.setEnabled(true);
        }
        // 销毁绘图缓存
        mapView.setDrawingCacheEnabled(false);
    }

    @Override
    public void setMapMode(int mapMode) {
        super.setMapMode(mapMode);
        // 模式选项： 2 跟随   3 旋转
        if (mapMode == 1 || mapMode == 2) {
            if (mapMode == 2) {
                // 恢复正北
                rotateMapTo(0);
            }
            if (compassOverlay != null) {
                compassOverlay.disableCompass();
            }
            locationOverlay.setFlat(false);
        } else {
            // 直接移动到最新位置
            BDLocation location = getCurrentLocation();
            if (location != null) {
                moveMapTo(new GeoPoint(location.getLatitude(), location.getLongitude()), false);
            }
            if (compassOverlay != null) {
                compassOverlay.enableCompass();
            }
            locationOverlay.setFlat(true);
        }

    }

    /**
     * Turns the map to an absolute orientation with a short animation. Does nothing without a map
     * or while the map is animating.
     */
    private void rotateMapTo(final float degrees) {
        if (mapView == null || mapView.isAnimating()) {
            return;
        }
        final float orientation = mapView.getMapOrientation();
        // Each negative angle gets 360 added once, so -30 becomes 330 and the difference is taken
        // in 0..360 terms for inputs above -360.
        float xianDegrees = degrees;
        if (xianDegrees < 0) {
            xianDegrees += 360;
        }
        float preDegrees = orientation;
        if (preDegrees < 0) {
            preDegrees += 360;
        }
        float distance = xianDegrees - preDegrees;
        if (distance == 0) {
            // 与当前角度一致, 不处理
            return;
        }
        // A difference under 1 degree is set directly, yet the animation below still runs over the
        // same small arc.
        if (Math.abs(distance) < 1f) {
            // 角度很小时先直接设置方向
            mapView.setMapOrientation(xianDegrees);
        }
        float arc;
        // The difference is folded into -180..180 so the map turns the short way: from 10 to 350
        // gives 340, folded to -20, animating from 10 to -10.
        if (distance > 180) {
            arc = distance - 360;
        } else if (distance < -180) {
            arc = distance + 360;
        } else {
            arc = distance;
        }

        // The cast applies to atan before the multiply, and atan stays below 2, so duration is 0
        // ms when the arc is under about 1.557 degrees (tan 1) and 300 ms otherwise; an arc of -20
        // gives atan 1.52, cast 1, 300 ms.
        int duration = (int) Math.atan(Math.abs(arc)) * 300;

        ObjectAnimator animator = ObjectAnimator.ofFloat(mapView, "mapOrientation", preDegrees, preDegrees + arc)
                .setDuration(duration);

        // 快速切换时，处理一下排队的动画
        if (rotationAnimators.size() > 3) {
            // With more than three animators queued, the oldest is jumped to its end value before
            // the new one is added, so at most four stay queued.
            ObjectAnimator front = rotationAnimators.remove(0);
            front.end();
        }
        rotationAnimators.add(animator);

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Only the last animator to finish sets the exact target, replacing values past
                // 360 or below 0 that the animation reached with degrees.
                rotationAnimators.remove(animation);
                if (rotationAnimators.isEmpty() && mapView != null) {
                    mapView.setMapOrientation(degrees);
                }
            }
        });
        animator.start();
    }

    @Override
    public void setMapEventListener(MapEventListener mapListener) {
        this.mapEventListener = mapListener;
    }

    @Override
    public Object getProjection() {
        // Returns osmdroid's Projection, or null without a view.
        return mapView == null ? null : mapView.getProjection();
    }

    @Override
    public double[] screenToLatLng(int x, int y) {
        double[] result = new double[2];
        if (mapView != null) {
            org.osmdroid.views.Projection proj = mapView.getProjection();
            android.graphics.Point geoPoint = proj.unrotateAndScalePoint(x, y, null);
            org.osmdroid.api.IGeoPoint latLng = proj.fromPixels(geoPoint.x, geoPoint.y);
            result[0] = latLng.getLatitude();
            result[1] = latLng.getLongitude();
        }

        return result;
    }


    /**
     * 当前可见区域
     */
    @Override
    protected GeoBounds getVisibleBounds() {
        // Builds type 1 bounds from the projection's north-east and south-west corners; returns
        // null without a view.
        if (mapView != null) {
            org.osmdroid.views.Projection proj = mapView.getProjection();
            org.osmdroid.api.IGeoPoint topLeft = proj.getNorthEast();
            org.osmdroid.api.IGeoPoint btmRight = proj.getSouthWest();
            return new GeoBounds(1, topLeft.getLatitude(), topLeft.getLongitude(), btmRight.getLatitude(), btmRight.getLongitude());
        }
        return null;
    }

    @Override
    public void zoomToBounds(GeoBounds geoBounds) {
        if (mapView != null) {
            // 转到osmMap的矩形
            geoBounds = geoBounds.toType(1);
            List<IGeoPoint> pointList = new ArrayList<>(2);
            pointList.add(new im.xingzhe.model.map.GeoPoint(geoBounds.getType(),
                    geoBounds.north, geoBounds.east));
            pointList.add(new im.xingzhe.model.map.GeoPoint(geoBounds.getType(),
                    geoBounds.south, geoBounds.west));
            OsmMapUtil.zoomToGeoTrack(mapView, pointList, false);
        }
    }

    @Override
    protected boolean isSelectedPoi(MapPOI poi) {
        if (selectedMarker != null) {
            Object tmp = selectedMarker.getRelatedObject();
            if (tmp != null && tmp instanceof MapPOI) {
                return ((MapPOI) tmp).equals(poi);
            }
        }

        return false;
    }

    @Override
    protected void setSelectedMarker(Object marker) {
        if (marker != null && marker instanceof Marker) {
            this.selectedMarker = (Marker) marker;
        } else {
            this.selectedMarker = null;
        }
    }

    @Override
    public void setLocationTracking(boolean visible) {
        if (locationOverlay != null) {
            locationOverlay.setEnabled(visible);
        }
    }

    @Override
    protected void setCompassMargin(int fixOffset) {
        if (compassOverlay == null) {
            return;
        }
        int statueBarHeight = getResources().getDimensionPixelSize(R.dimen.statue_bar_height);
        int newCompassHeight = fixOffset + DensityUtil2.px2dp(statueBarHeight) + DensityUtil2.px2dp(-translationOffset);
        compassOverlay.setCompassCenter(32.0F, newCompassHeight);
    }

    @Override
    public void setScaleBarEnabled(Context context, boolean enabled) {
        super.setScaleBarEnabled(context, enabled);
        if (mapView != null) {
            if (enabled) {
                OsmMapUtil.addLocationOverlay(context, mapView);
            } else {
                OsmMapUtil.removeLocationOverlays(mapView);
            }
        }
    }

    @Override
    protected int toPoiLevel(float zoomLevel) {
        // The zoom level is used as given, truncated: 16.6 becomes 16.
        return (int) zoomLevel;
    }

    @Override
    protected int resolveLayerType(int overlayType) {
        switch (overlayType) {
            case 1:
            case 2:
                return 51;
            default:
                return 50;
        }
    }

    /**
     * Orientation provider whose heading comes only from setHeading, which setBearing calls, not
     * from a sensor.
     */
    private class CompassListener implements IOrientationProvider {
        IOrientationConsumer currentOverlay;
        float heading;

        @Override
        public boolean startOrientationProvider(IOrientationConsumer compassOverlay) {
            // Stores the overlay that asks and answers true only in mode 3. setHeading forwards
            // new headings to that overlay, and stopOrientationProvider clears it and resets the
            // heading to 0.
            currentOverlay = compassOverlay;
            return mapMode == 3;
        }

        @Override
        public void stopOrientationProvider() {
            currentOverlay = null;
            heading = 0;
        }

        @Override
        public float getLastKnownOrientation() {
            // Starts at 0 and goes back to 0 each time the provider is stopped.
            return heading;
        }

        @Override
        public void destroy() {
            stopOrientationProvider();
        }

        public void setHeading(float rotate) {
            // The heading is stored even with no overlay attached, so getLastKnownOrientation
            // reports it later.
            heading = rotate;
            if (currentOverlay != null) {
                currentOverlay.onOrientationChanged(rotate, this);
            }
        }
    }
}
