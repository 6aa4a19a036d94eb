/*
 * Shows a Baidu MapView inside a fragment and maps the shared map API onto BaiduMap calls: camera
 * moves, markers, polylines, grouped overlays, clustered friend positions and the own-location
 * marker. onViewCreated must run first. It binds mapView and baiduMap, installs the listeners that
 * forward touches, clicks and camera changes to mapEventListener, and applies the Bundle arguments
 * written by the newInstance factories. Drawing of workouts, route books and segments runs as an
 * RxJava chain: loading on the io scheduler, GPS-to-Baidu conversion on the computation scheduler
 * while holding the coordConverter monitor, and drawing on the main thread. Overlays drawn through
 * the group-taking methods are filed under lock into per-group lists so clearOverlays(group) can
 * remove them, and pending chains are cancelled in onDestroyView.
 */
package im.xingzhe.fragment;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.clusterutil.clustering.ClusterItem;
import com.baidu.mapapi.clusterutil.clustering.ClusterManager;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.model.data.Notepoint;
import im.xingzhe.model.database.ITrackPoint;
import im.xingzhe.model.database.IWorkout;
import im.xingzhe.model.database.Lushu;
import im.xingzhe.model.database.LushuPoint;
import im.xingzhe.model.database.MapPOI;
import im.xingzhe.model.database.Waypoint;
import im.xingzhe.model.json.LatestLocation;
import im.xingzhe.model.json.TrackSegment;
import im.xingzhe.model.json.WorkoutMergeInfo;
import im.xingzhe.model.map.GeoBounds;
import im.xingzhe.model.map.GeoPoint;
import im.xingzhe.model.map.IGeoPoint;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.settings.BaseSharedPreference;
import im.xingzhe.util.BaiduMapUtils;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.CoordinateTransform;
import im.xingzhe.util.DensityUtil2;
import im.xingzhe.util.GeoRegionUtils;
import im.xingzhe.util.map.MapDefaults;
import im.xingzhe.util.map.MapFragmentConfiguration;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Map fragment backed by the Baidu SDK; the abstract operations come from BaseMapFragment, and
 * every coordinate handed to baiduMap here is in Baidu's coordinate system.
 */
public class BaiduMapFragment extends BaseMapFragment {

    /**
     * Log tag used by every warning this class writes through BikeLogger.
     */
    private static final String TAG = "BaiduMapFragment";

    /**
     * Ten animation frames for the own-location marker; setLocationTracking passes them to
     * createSosMarkerIcons and shows them with a frame period of 8.
     */
    protected static final int[] sosIcons = {R.drawable.my_loc_marker_sos_0,
            R.drawable.my_loc_marker_sos_1, R.drawable.my_loc_marker_sos_2,
            R.drawable.my_loc_marker_sos_3, R.drawable.my_loc_marker_sos_4,
            R.drawable.my_loc_marker_sos_5, R.drawable.my_loc_marker_sos_6,
            R.drawable.my_loc_marker_sos_7, R.drawable.my_loc_marker_sos_8,
            R.drawable.my_loc_marker_sos_9};

    /**
     * Null until onViewCreated runs; the public methods that may be called earlier check it, the
     * rest assume the view exists.
     */
    private BaiduMap baiduMap;
    /**
     * Package-private so other classes in the package can reach the view; its lifecycle calls are
     * forwarded from onResume, onPause and onDestroyView.
     */
    MapView mapView;
    /**
     * Holds the friend-location items; built in onViewCreated, refilled by updateLocations and
     * emptied by clearOverlays(6).
     */
    private ClusterManager<ClusterLocationItem> clusterManager;

    /**
     * Live track in Baidu coordinates, fed by appendTrackPoint and drawn by trackLine; it is
     * thinned by half once it reaches 10000 points.
     */
    private LinkedList<LatLng> trackPoints = new LinkedList<>();
    /**
     * Polyline for trackPoints; stays null until the list holds at least two points, and is reset
     * by clearOverlays(3) or removeOverlayFromGroup.
     */
    private Polyline trackLine;

    /**
     * When true, the own position is drawn as the animated locationMarker instead of the SDK's
     * built-in location dot.
     */
    private boolean locationTracking;
    /**
     * Animated marker shown while locationTracking is on; setLocationData moves it and
     * setLocationTracking creates or removes it.
     */
    private Marker locationMarker;
    /**
     * Marker currently drawn with its highlighted icon; selectOverlay swaps icons when this
     * changes and isSameUser compares against its extra info.
     */
    private Marker selectedMarker;
    /**
     * Vertical pixel shift applied to mapView by setMapPadding; setCompassMargin subtracts it so
     * the compass stays at the same screen height.
     */
    private int translationOffset;
    /**
     * Area left visible around other views; created lazily by ensureViewRect from the view size.
     */
    private Rect visibleRect;

    /**
     * One list per overlay group. trackOverlay files into them by group id (3 track, 1 route book,
     * 2 route, 4 point, 5 aux, 7 team, 8 segment, 9 sos, 10 trail), clearOverlays empties them,
     * and every shown write to them happens inside synchronized (lock).
     */
    private LinkedList<Overlay> trackOverlays = new LinkedList<>();
    private LinkedList<Overlay> lushuOverlays = new LinkedList<>();
    private LinkedList<Overlay> segmentOverlays = new LinkedList<>();
    private LinkedList<Overlay> routeOverlays = new LinkedList<>();
    private LinkedList<Overlay> pointOverlays = new LinkedList<>();
    private LinkedList<Overlay> auxOverlays = new LinkedList<>();
    private LinkedList<Overlay> teamOverlays = new LinkedList<>();
    private LinkedList<Overlay> sosOverlays = new LinkedList<>();
    private LinkedList<Overlay> trailOverlays = new LinkedList<>();
    private LinkedList<Overlay> otherOverlays = new LinkedList<>();

    /**
     * Every Rx chain started by this fragment is kept here so onDestroyView can unsubscribe any
     * that have not finished.
     */
    private LinkedList<Subscription> subscriptions = new LinkedList<>();

    /**
     * True from the first touch move of a drag until the next camera change finishes; it separates
     * user drags from programmatic camera moves.
     */
    private boolean mapMoved = false;

    /**
     * Receiver for marker, polyline, click, long-click, zoom and camera events; when it is null
     * the marker and polyline listeners leave the click unconsumed.
     */
    private MapEventListener<MapView, LatLng, Marker, Polyline> mapEventListener;

    /**
     * Single converter shared across threads. coord() and from() store input on the instance
     * before convert() runs, so concurrent callers hold its monitor across the whole conversion
     * loop.
     */
    private final CoordinateConverter coordConverter = new CoordinateConverter();

    /**
     * Last heading passed to setBearing; -1 means none yet, which is why setLocationMode only
     * reapplies it when it is at least 0.
     */
    private float lastBearing = -1f;

    /**
     * Reused rectangle for the map view bounds in setMapPadding, so each padding change allocates
     * no new Rect.
     */
    private final Rect mapRect = new Rect();

    @Override
    protected int toPoiLevel(float zoomLevel) {
        // The cast truncates before subtracting, so zoom 15.7 gives POI level 13 and zoom 4.0
        // gives 2.
        return (int) zoomLevel - 2;
    }

    @Override
    protected int resolveLayerType(int mapTileType) {
        // Tile types 1 and 2 share layer type 1; every other value, including 0 and 3, resolves to
        // 0.
        switch (mapTileType) {
            case 1:
            case 2:
                return 1;
        }
        return 0;
    }

    /**
     * Returns the point unchanged when GeoRegionUtils reports that no offset applies there.
     * Otherwise it converts with the shared coordConverter, whose state is set in two steps, so
     * callers on worker threads wrap their loops in synchronized (coordConverter).
     */
    public LatLng convertGpsToBaidu(LatLng gps) {
        if (!GeoRegionUtils.needsOffset(gps, true)) {
            return gps;
        }

        // coord() and from() must both be set before convert(); the converter keeps them between
        // calls, which is why the three steps may not interleave with another thread.
        coordConverter.coord(gps);
        coordConverter.from(CoordinateConverter.CoordType.GPS);
        return coordConverter.convert();
    }

    /**
     * Uses the given Bundle unchanged; onViewCreated reads the same keys that the other factories
     * write.
     */
    public static BaiduMapFragment newInstance(Bundle args) {
        BaiduMapFragment fragment = new BaiduMapFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only non-null configuration fields are written, so each absent key falls back to the default
     * read in onViewCreated. A null config leaves the fragment without arguments, and
     * onViewCreated then skips the whole argument block.
     */
    public static BaiduMapFragment newInstance(MapFragmentConfiguration config) {
        BaiduMapFragment fragment = new BaiduMapFragment();

        if (config != null) {
            Bundle args = new Bundle();
            if (config.getLatitude() != null) {
                args.putDouble("map_loc_lat", config.getLatitude());
            }
            if (config.getLongitude() != null) {
                args.putDouble("map_loc_lng", config.getLongitude());
            }
            if (config.getZoom() != null) {
                args.putFloat("map_zoom_level", config.getZoom());
            }
            if (config.getMapType() != null) {
                args.putInt("map_location_mode", config.getMapType());
            }
            if (config.getLayerType() != null) {
                args.putInt("map_tile_type", config.getLayerType());
            }
            if (config.getCompassEnabled() != null) {
                args.putBoolean("map_draw_location", config.getCompassEnabled());
            }
            if (config.getTrafficMode() != null) {
                args.putInt("map_compass_margin", config.getTrafficMode());
            }
            if (config.getIndoorEnabled() != null) {
                args.putBoolean("enable_compass", config.getIndoorEnabled());
            }
            if (config.getScaleEnabled() != null) {
                args.putBoolean("param_enable_scale_bar", config.getScaleEnabled());
            }
            fragment.setArguments(args);
        }
        return fragment;
    }

    public static BaiduMapFragment newInstance(double latitude, double longitude, boolean needLocation, float zoomLevel, int locationMode, int tileType) {
        // Same as the seven-argument factory with 80 stored under "map_compass_margin".
        return newInstance(latitude, longitude, needLocation, zoomLevel, locationMode, tileType, 80);
    }

    /**
     * Writes every key unconditionally, so onViewCreated applies position, zoom, mode, tile type
     * and the location dot from these values.
     */
    public static BaiduMapFragment newInstance(double latitude, double longitude, boolean needLocation, float circleRadius, int locationMode, int tileType, int locationMargin) {
        BaiduMapFragment fragment = new BaiduMapFragment();
        Bundle args = new Bundle();
        args.putDouble("map_loc_lat", latitude);
        args.putDouble("map_loc_lng", longitude);
        args.putFloat("map_zoom_level", circleRadius);
        args.putInt("map_location_mode", locationMode);
        args.putInt("map_tile_type", tileType);
        args.putBoolean("map_draw_location", needLocation);
        args.putInt("map_compass_margin", locationMargin);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // No fragment-specific setup happens here; the map is built in onViewCreated once the
        // layout exists.
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated layout must contain a MapView with id mapView; onViewCreated casts to it.
        return inflater.inflate(R.layout.fragment_baidi_map, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Binds the view and its BaiduMap before anything else in this method, because every later
        // step calls baiduMap.
        this.mapView = (MapView) view.findViewById(R.id.mapView);
        mapView.showZoomControls(false);
        baiduMap = mapView.getMap();
        // Enables the SDK location layer so setMyLocationData draws the built-in dot;
        // setLocationTracking turns it off while the animated marker is shown.
        baiduMap.setMyLocationEnabled(true);
        // These limits are read back below to clamp the requested zoom and by getZoomLimit and
        // moveToLocation.
        baiduMap.setMaxAndMinZoomLevel(4.0f, 21.0f);

        // Listeners are installed before the camera is moved below; the status listener captures
        // the zoom current at this point as its first lastZoom.
        stopMapThread();

        // A user status of 1 switches the animated location marker on. The marker is only created
        // once location data exists, so this call may only store the flag.
        setLocationTracking(AppSettings.getInstance().getUserStatus() == 1);

        // The cluster manager draws on the same baiduMap and needs the activity for marker views.
        this.clusterManager = new ClusterManager<>(getActivity(), baiduMap);
        clusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener() {
            @Override
            public boolean onClusterItemClick(ClusterItem item) {
                // handleClusterItemClick returns false, so a cluster item click is never consumed
                // here and the SDK's default handling still runs.
                return handleClusterItemClick((ClusterLocationItem) item);
            }

            public boolean handleClusterItemClick(ClusterLocationItem item) {
                return false;
            }

        });

        // Without arguments none of the compass, camera, location, mode or tile settings below are
        // applied and the map keeps the SDK defaults.
        Bundle args = getArguments();
        if (args != null) {
            final boolean enableScaleBar = args.getBoolean("enable_scale_bar", true);
            final boolean enableCompass = args.getBoolean("enable_compass");
            baiduMap.setCompassEnable(enableCompass);
            final double latitude = args.getDouble("map_loc_lat");
            final double longitude = args.getDouble("map_loc_lng");
            // The value stored under "map_compass_margin" is kept in compassMargin and used as the
            // compass margin. setLocationMode reuses it.
            compassMargin = args.getInt("map_compass_margin", 120);
            setCompassMargin(compassMargin);
            // Only strictly positive coordinates move the camera, so a missing pair, which reads
            // back as 0.0, leaves the camera where the SDK put it.
            if (latitude > 0 && longitude > 0) {
                moveTo(latitude, longitude);
            }
            boolean enableLocation = args.getBoolean("map_draw_location", false);
            if (enableLocation) {
                // Shows the start position with accuracy 50 and direction -1 from the same
                // latitude and longitude read above.
                setLocationData(new LatLng(latitude, longitude), 50, -1);
            }
            // Clamps the requested zoom into the 4 to 21 range set above: 25 becomes 21 and 2
            // becomes 4.
            float zoom = args.getFloat("map_zoom_level", 17);
            if (zoom < baiduMap.getMinZoomLevel()) {
                zoom = baiduMap.getMinZoomLevel();
            } else if (zoom > baiduMap.getMaxZoomLevel()) {
                zoom = baiduMap.getMaxZoomLevel();
            }
            // Applied without animation so the first frame already shows the requested zoom.
            updateMapStatus(MapStatusUpdateFactory.zoomTo(zoom), false);
            mapMode = args.getInt("map_location_mode", 1);
            // Mode 1 maps to NORMAL, 2 to FOLLOWING and 3 to COMPASS; any other value leaves the
            // SDK's location configuration unchanged.
            switch (mapMode) {
                case 1:
                    setLocationMode(MyLocationConfiguration.LocationMode.NORMAL);
                    break;
                case 2:
                    setLocationMode(MyLocationConfiguration.LocationMode.FOLLOWING);
                    break;
                case 3:
                    setLocationMode(MyLocationConfiguration.LocationMode.COMPASS);
                    break;
            }
            int tileType = args.getInt("map_tile_type", 0);
            setMapTileType(tileType);
        }

        // The base class runs last, after the map and its listeners are configured.
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Installs every BaiduMap listener this fragment uses: touch handling for parent views,
     * marker, polyline, click and long-click forwarding, and camera-change reporting that
     * separates user drags from programmatic moves.
     */
    private void stopMapThread() {
        baiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                // Any action other than up, cancel or move, such as a finger going down, makes the
                // overlay parents stop intercepting so the drag reaches the map; up or cancel
                // hands touch handling back to them.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        for (ViewGroup group : overlays) {
                            group.requestDisallowInterceptTouchEvent(false);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Only a touch move sets mapMoved. Programmatic camera changes therefore
                        // do not report onMapStatusChanged.
                        if (!mapMoved) {
                            mapMoved = true;
                        }
                        break;
                    default:
                        for (ViewGroup group : overlays) {
                            group.requestDisallowInterceptTouchEvent(true);
                        }
                }
            }
        });

        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // The marker click is consumed only when a listener exists; otherwise false lets
                // the SDK handle it.
                if (mapEventListener != null) {
                    mapEventListener.onMarkerClick(marker);
                    return true;
                }

                return false;
            }
        });

        baiduMap.setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                if (mapEventListener != null) {
                    mapEventListener.onMapLongClick(mapView, latLng);
                }
            }
        });

        baiduMap.setOnPolylineClickListener(new BaiduMap.OnPolylineClickListener() {
            @Override
            public boolean onPolylineClick(Polyline polyline) {
                // Same rule as marker clicks: consumed only when mapEventListener is set.
                if (mapEventListener != null) {
                    mapEventListener.onPolylineClick(polyline);
                    return true;
                }

                return false;
            }
        });

        baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Plain map taps are forwarded with the view and the tapped Baidu coordinate.
                if (mapEventListener != null) {
                    mapEventListener.onMapClick(mapView, latLng);
                }
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                // POI label taps are never consumed and are not forwarded.
                return false;
            }
        });

        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            // Per-listener state: lastTarget removes duplicate drag reports, and lastZoom detects
            // whether a finished camera change altered the zoom.
            LatLng lastTarget;
            float lastZoom = baiduMap.getMapStatus().zoom;

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int onTouch) {

            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
                if (mapMoved) {
                    // While the user drags, onMapStatusChanged(false) is sent once per new target.
                    // Repeated status callbacks with the same target are ignored.
                    if (lastTarget == null || !lastTarget.equals(mapStatus.target)) {
                        lastTarget = mapStatus.target;
                        if (mapEventListener != null) {
                            mapEventListener.onMapStatusChanged(mapView, false);
                        }
                    }
                }
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // A zoom change re-clusters the friend markers when there are any, tells the
                // listener the new zoom, requests fresh POIs for the new level and remembers the
                // zoom so the next finish with the same zoom does nothing here.
                if (lastZoom != mapStatus.zoom) {
                    if (!clusterManager.getMarkerCollection().getMarkers().isEmpty()) {
                        clusterManager.cluster();
                    }

                    if (mapEventListener != null) {
                        mapEventListener.onZoomChanged(mapStatus.zoom);
                    }
                    schedulePoiQuery();
                    lastZoom = mapStatus.zoom;
                }

                // The end of a user drag clears the flag and reports onMapStatusChanged(true) once.
                if (mapMoved) {
                    mapMoved = false;
                    // A drag that also changed zoom reaches schedulePoiQuery from both branches in
                    // the same callback.
                    schedulePoiQuery();
                    if (mapEventListener != null) {
                        mapEventListener.onMapStatusChanged(mapView, true);
                    }
                }
            }
        });
    }

    /**
     * 显示当前定位小点
     *
     * @param latLng    定位坐标
     * @param accuracy  定位精度
     * @param direction 手机当前朝向
     */
    private void setLocationData(LatLng latLng, float accuracy, float direction) {
        if (baiduMap == null) {
            return;
        }

        MyLocationData locationData = new MyLocationData.Builder()
                .latitude(latLng.latitude)
                .longitude(latLng.longitude)
                .accuracy(accuracy)
                .direction(direction)
                .build();
        try {
            baiduMap.setMyLocationData(locationData);

            if (locationTracking) {
                if (locationMarker == null) {
                    // setLocationTracking(true) builds the marker from baiduMap.getLocationData(),
                    // so it works here only because setMyLocationData ran first.
                    setLocationTracking(true);
                } else {
                    LatLng oldLatLng = locationMarker.getPosition();
                    if (oldLatLng.latitude != latLng.latitude || oldLatLng.longitude != latLng.longitude) {
                        locationMarker.setPosition(latLng);
                    }
                }
                // Only COMPASS mode turns the camera with the heading; NORMAL and FOLLOWING leave
                // rotation and tilt alone.
                if (baiduMap.getLocationConfiguration().locationMode == MyLocationConfiguration.LocationMode.COMPASS) {
                    MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus(
                            new MapStatus.Builder(baiduMap.getMapStatus())
                                    .overlook(-45)
                                    .rotate(direction).build());
                    updateMapStatus(update, true);
                }
            } else {
                // Tracking was switched off while a marker still exists, so
                // setLocationTracking(false) removes it and re-enables the built-in dot.
                if (locationMarker != null) {
                    setLocationTracking(false);
                }
            }
        } catch (Exception e) {
            BikeLogger.logWarn(TAG, "setLocationData: " + e.getMessage());
        }
    }

    /**
     * Switches the SDK location mode. Entering COMPASS first repositions the compass and reapplies
     * the last known heading; leaving COMPASS levels the camera again.
     */
    private void setLocationMode(MyLocationConfiguration.LocationMode mode) {
        // The previous mode is read before the new configuration replaces it, because the reset
        // below depends on it.
        MyLocationConfiguration.LocationMode oldMode = baiduMap.getLocationConfiguration() != null ?
                baiduMap.getLocationConfiguration().locationMode : null;

        // The null marker argument keeps the SDK's own location icon.
        MyLocationConfiguration configuration = new MyLocationConfiguration(mode, true, null);
        if (mode == MyLocationConfiguration.LocationMode.COMPASS) {
            setCompassMargin(compassMargin);
            // Only a heading that setBearing has delivered is reapplied; the initial -1 is
            // skipped.
            if (lastBearing >= 0f) {
                setLocationDirection(lastBearing);
            }
        }
        try {
            baiduMap.setMyLocationConfiguration(configuration);
        } catch (Exception e) {
            BikeLogger.logWarn(TAG, "setLocationConfig: exception occur " + e.getMessage());
        }

        // Rotation and tilt are reset to 0 only when leaving COMPASS for another mode.
        if (oldMode == MyLocationConfiguration.LocationMode.COMPASS && mode != MyLocationConfiguration.LocationMode.COMPASS) {
            MapStatusUpdate statusUpdate = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder(baiduMap.getMapStatus())
                    .rotate(0)
                    .overlook(0).build());
            updateMapStatus(statusUpdate, true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The SDK map view needs the host's resume and pause calls forwarded to keep its rendering
        // in step with the screen.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroyView() {
        // Pending chains are cancelled before the map view is destroyed, so a late main-thread
        // step cannot draw on a dead map.
        super.onDestroyView();
        // unsubscribe all subscriptions.
        if (!subscriptions.isEmpty()) {
            for (Subscription subscription : subscriptions) {
                if (!subscription.isUnsubscribed()) {
                    subscription.unsubscribe();
                }
            }
            subscriptions.clear();
        }
        // Must come after the unsubscribe loop above; drawing callbacks still queued would
        // otherwise call into a destroyed map.
        mapView.onDestroy();
    }

    @Override
    public float getZoomLevel() {
        // Prefers the live camera zoom; before the map exists it falls back to the
        // "map_zoom_level" argument, then to 17.
        if (baiduMap != null) {
            MapStatus status = baiduMap.getMapStatus();
            if (status != null) {
                return status.zoom;
            }
        }
        Bundle args = getArguments();
        return args != null ? args.getFloat("map_zoom_level", 17) : 17;
    }

    @Override
    public float getZoomLimit(boolean max) {
        // Returns the limits set in onViewCreated (21 and 4); baiduMap must already exist.
        if (max) {
            return baiduMap.getMaxZoomLevel();
        } else {
            return baiduMap.getMinZoomLevel();
        }
    }

    @Override
    public void zoomIn() {
        // Changes zoom by one SDK step with animation; the status listener then reports the new
        // zoom when the animation finishes.
        updateMapStatus(MapStatusUpdateFactory.zoomIn(), true);
    }

    @Override
    public void zoomOut() {
        updateMapStatus(MapStatusUpdateFactory.zoomOut(), true);
    }

    @Override
    public void moveTo(double latitude, double longitude) {
        // The coordinates are used as given, so callers pass Baidu coordinates. The move is
        // programmatic, so no drag report follows.
        updateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(latitude, longitude)), true);
    }

    /**
     * Central entry for camera changes: animated moves go through animateMapStatus, others jump
     * with setMapStatus. In both paths SDK exceptions are logged and swallowed, so a failed move
     * leaves the camera unchanged.
     */
    public void updateMapStatus(MapStatusUpdate update, boolean animate) {
        if (animate) {
            try {
                baiduMap.animateMapStatus(update);
            } catch (Exception e) {
                BikeLogger.logWarn(TAG, "updateMapStatus: " + e.getMessage());
            }
        } else {
            try {
                baiduMap.setMapStatus(update);
            } catch (Exception e) {
                BikeLogger.logWarn(TAG, "updateMapStatus: " + e.getMessage());
            }

        }
    }

    @Override
    public void setMapTileType(int mapTileType) {
        if (baiduMap == null) {
            return;
        }

        // 0 selects the normal map, 1 satellite and 3 is passed to setMapType as it is; any other
        // value, such as 2, keeps the current map type.
        if (mapTileType == 0) {
            baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        } else if (mapTileType == 1) {
            baiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
        } else if (mapTileType == 3) {
            baiduMap.setMapType(3);
        }
    }


    @Override
    public void updateLocation(BDLocation location) {
        // In mode 3 the heading comes from the last setBearing value instead of the fix's own
        // direction; the fix's latitude and longitude are used without conversion.
        setLocationData(new LatLng(location.getLatitude(), location.getLongitude()), location.getRadius(),
                (mapMode == 3) ? lastBearing : location.getDirection());
    }

    @Override
    public void setBearing(float bearing) {
        // In mode 3 the heading rotates only the location arrow; in other modes it rotates the
        // whole camera. Either way it is stored for later mode switches and updates.
        if (mapMode == 3) {
            setLocationDirection(bearing);
        } else {
            MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus(
                    new MapStatus.Builder(baiduMap.getMapStatus()).rotate(bearing).build());
            updateMapStatus(update, true);
        }
        lastBearing = bearing;
    }

    /**
     * Re-sends the location data with only the direction changed. When the SDK holds no data yet,
     * it uses the current fix converted by CoordinateTransform; with no fix either, the data
     * carries just the direction.
     */
    private void setLocationDirection(float direction) {
        MyLocationData locationData = baiduMap.getLocationData();
        MyLocationData.Builder builder = new MyLocationData.Builder();
        if (locationData == null) {
            BDLocation location = getCurrentLocation();
            if (location != null) {
                LatLng tempLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                tempLatLng = CoordinateTransform.toCoordinateType(tempLatLng);
                builder.latitude(tempLatLng.latitude);
                builder.longitude(tempLatLng.longitude);
            }
        } else {
            // Keeping position and accuracy makes a heading change leave the drawn location where
            // it is.
            builder.latitude(locationData.latitude)
                    .longitude(locationData.longitude)
                    .accuracy(locationData.accuracy);
        }
        builder.direction(direction);
        try {
            baiduMap.setMyLocationData(builder.build());
        } catch (Exception e) {
            BikeLogger.logWarn(TAG, "setLocationData: " + e.getMessage());
        }
    }

    @Override
    public void moveToLocation(float zoom) {
        // Does nothing until a fix exists; the fix is converted with CoordinateTransform before it
        // becomes the camera target.
        BDLocation currentLocation = getCurrentLocation();
        if (currentLocation == null) {
            return;
        }
        LatLng target = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
        target = CoordinateTransform.toCoordinateType(target);
        MapStatus.Builder builder = new MapStatus.Builder(baiduMap.getMapStatus());
        builder.target(target);
        // A zoom outside the map's limits is ignored instead of clamped: moveToLocation(0)
        // re-centres at the current zoom, while moveToLocation(15) also zooms to 15.
        if (zoom < baiduMap.getMinZoomLevel() || zoom > baiduMap.getMaxZoomLevel()) {
            // do nothing
        } else {
            builder.zoom(zoom);
        }
        updateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()), true);
    }

    @Override
    public Object drawLine(int group, List<LatLng> points, int color, boolean moveTo) {
        // A polyline needs two points; with fewer, nothing is drawn and null is returned.
        if (points.size() < 2) {
            BikeLogger.logWarn(TAG, "drawLine: points is less than 2 ! size = " + points.size());
            return null;
        }
        // Points are used as Baidu coordinates and the line is 10 pixels wide.
        OverlayOptions options = new PolylineOptions().points(points).color(color).width(10);
        try {
            // The new line is filed in the given group so clearOverlays(group) can remove it; on
            // any SDK exception null is returned and nothing is filed.
            Overlay overlay = trackOverlay(group, baiduMap.addOverlay(options));

            if (moveTo) {
                // Fitting happens after the line is added, so the camera frames the complete point
                // list.
                BaiduMapUtils.fitBounds(baiduMap, points);
            }

            return overlay;
        } catch (Exception e) {
            BikeLogger.logWarn(TAG, "drawLine: " + e.getMessage());
            return null;
        }
    }

    @Override
    public Object drawGeoPointLine(int group, List<IGeoPoint> points, int color, boolean moveTo) {
        if (points.size() < 2) {
            BikeLogger.logWarn(TAG, "drawLine: points is less than 2 ! size = " + points.size());
            return null;
        }

        // Each point is converted with its own toBaidu() first, so callers may pass points in any
        // coordinate type IGeoPoint supports.
        List<LatLng> list = new ArrayList<>(points.size());
        for (IGeoPoint p : points) {
            IGeoPoint baiduPoint = p.toBaidu();
            list.add(new LatLng(baiduPoint.getLatitude(), baiduPoint.getLongitude()));
        }

        OverlayOptions options = new PolylineOptions().points(list).color(color).width(10);
        try {
            Overlay overlay = trackOverlay(group, baiduMap.addOverlay(options));

            if (moveTo) {
                BaiduMapUtils.fitBounds(baiduMap, list);
            }

            return overlay;
        } catch (Exception e) {
            BikeLogger.logWarn(TAG, "drawLine: " + e.getMessage());
            return null;
        }
    }

    @Override
    public void showWorkout(IWorkout workout, final boolean completed, final boolean clear) {
        // Loads the workout's map points on the io scheduler, converts them on the computation
        // scheduler and draws them on the main thread. A completed workout is drawn as a finished
        // route; otherwise it is drawn with a start and its last point seeds the live track.
        if (workout == null) {
            return;
        }

        Subscription subscription = Observable.just(workout)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<IWorkout, Observable<List<ITrackPoint>>>() {
                    @Override
                    public Observable<List<ITrackPoint>> call(IWorkout workout) {
                        return queryTrackPoints(workout);
                    }

                    public Observable<List<ITrackPoint>> queryTrackPoints(IWorkout workout) {
                        // The query runs on the io scheduler because it reads the stored track of
                        // the workout for its location source.
                        List<ITrackPoint> points = workout.getByWorkoutForMap(workout.getLocSource());
                        return Observable.just(points);
                    }
                })
                .observeOn(Schedulers.computation())
                .flatMap(new Func1<List<ITrackPoint>, Observable<List<LatLng>>>() {
                    @Override
                    public Observable<List<LatLng>> call(List<ITrackPoint> list) {
                        return toLatLngs(list);
                    }

                    public Observable<List<LatLng>> toLatLngs(List<ITrackPoint> trackPointList) {
                        List<LatLng> list = new ArrayList<>();
                        // The converter lock is held for the whole list so no other chain can
                        // change the converter's input between points.
                        synchronized (coordConverter) {
                            for (ITrackPoint point : trackPointList) {
                                LatLng gps = point.getLatLng();
                                gps = convertGpsToBaidu(gps);
                                list.add(gps);
                            }
                        }
                        return Observable.just(list);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<LatLng>>() {
                    @Override
                    public void call(List<LatLng> list) {
                        drawRoute(list);
                    }

                    public void drawRoute(List<LatLng> list) {
                        BikeLogger.logInfo(TAG, "current Thread = " + Thread.currentThread());
                        // With clear set, group 3 is emptied on the main thread first; that also
                        // drops trackLine and trackPoints, so the live track restarts from the new
                        // route.
                        if (clear) {
                            clearOverlays(3);
                        }

                        List<Overlay> routeOverlays;
                        if (completed) {
                            routeOverlays = BaiduMapUtils.addRouteOverlays(baiduMap, list);
                        } else {
                            routeOverlays = BaiduMapUtils.addRouteWithStart(baiduMap, list);

                            // 以最后一点作为后续追加轨迹的起点
                            if (list != null && !list.isEmpty()) {
                                LatLng trackStartPoint = list.get(list.size() - 1);
                                // Seeding trackPoints with the last drawn point makes the next
                                // addTrackPoint connect to the end of this route without a gap.
                                appendTrackPoint(trackStartPoint);
                            }
                        }

                        if (routeOverlays != null && !routeOverlays.isEmpty()) {
                            // The route overlays go into the track group, so clearOverlays(3)
                            // removes them along with the live track.
                            synchronized (lock) {
                                trackOverlays.addAll(routeOverlays);
                            }
                        }

                    }
                });

        // Kept so onDestroyView can cancel the chain if the view goes away before drawing.
        subscriptions.add(subscription);
    }

    @Override
    public void showWorkout(IWorkout workout, boolean completed, boolean clear, boolean drawStart) {
        // Delegates to the three-argument form.
        showWorkout(workout, completed, clear);
    }

    @Override
    public void showWorkout(IWorkout workout, boolean zoomTo) {
        // Delegates to showMergedWorkout.
        showMergedWorkout(workout);
    }

    @Override
    public void showMergedWorkout(IWorkout workout) {
        // Draws a workout merged from several recordings. Each entry of its merge record becomes
        // one track, and consecutive tracks are linked by two-point joining lines before all of
        // them are drawn together in the track group.
        if (workout == null) {
            return;
        }

        Subscription subscription = Observable.just(workout)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<IWorkout, Observable<List<List<ITrackPoint>>>>() {
                    @Override
                    public Observable<List<List<ITrackPoint>>> call(IWorkout workout) {
                        return queryMergedTracks(workout);
                    }

                    public Observable<List<List<ITrackPoint>>> queryMergedTracks(IWorkout workout) {
                        // The merge record is a JSON array of WorkoutMergeInfo entries, each
                        // holding a start and end time.
                        List<WorkoutMergeInfo> mergeInfos = JSONArray.parseArray(workout.getMergeRecord(), WorkoutMergeInfo.class);
                        List<List<ITrackPoint>> list = new ArrayList<>();

                        for (WorkoutMergeInfo info : mergeInfos) {
                            // An entry with a zero start or end time discards the tracks gathered
                            // so far and falls back to the full workout as a single track.
                            if (info.getStartTime() == 0 || info.getEndTime() == 0) {
                                list.clear();
                                list.add(workout.getByWorkoutForMap(workout.getLocSource()));
                                break;
                            }

                            // Loads the points recorded between the entry's start and end time for
                            // the workout's location source.
                            List<ITrackPoint> tracks = workout.getByWorkoutForStartEndTimeSample(info.getStartTime(), info.getEndTime(), workout.getLocSource(), 10000);

                            // An empty time range is handled like a zero time: the whole workout
                            // is drawn as one track instead.
                            if (tracks.size() <= 0) {
                                list.clear();
                                list.add(workout.getByWorkoutForMap(workout.getLocSource()));
                                break;
                            } else {
                                list.add(tracks);
                            }
                        }

                        // Adds a two-point bridge between neighbouring tracks. For tracks A, B and
                        // C the result is A, [last of A, first of B], B, [last of B, first of C],
                        // C, five lists in all; a single track is left unchanged.
                        if (list.size() > 1) {
                            // 多段路程做个间断连接
                            List<List<ITrackPoint>> newTrackPoints = new ArrayList<>();

                            for (int i = 0; i < list.size(); i++) {
                                newTrackPoints.add(list.get(i));

                                if (i != list.size() - 1) {
                                    List<ITrackPoint> first = list.get(i);
                                    List<ITrackPoint> next = list.get(i + 1);
                                    List<ITrackPoint> newTrack = new ArrayList<>();
                                    newTrack.add(first.get(first.size() - 1));
                                    newTrack.add(next.get(0));
                                    newTrackPoints.add(newTrack);
                                }
                            }

                            list.clear();
                            list.addAll(newTrackPoints);
                        }

                        return Observable.just(list);
                    }
                })
                .observeOn(Schedulers.computation())
                .flatMap(new Func1<List<List<ITrackPoint>>, Observable<List<List<LatLng>>>>() {
                    @Override
                    public Observable<List<List<LatLng>>> call(List<List<ITrackPoint>> lists) {
                        return toLatLngTracks(lists);
                    }

                    public Observable<List<List<LatLng>>> toLatLngTracks(List<List<ITrackPoint>> tracks) {
                        List<List<LatLng>> list = new ArrayList<>();
                        // One lock for all tracks keeps each conversion's input on the converter
                        // intact until convert() reads it.
                        synchronized (coordConverter) {
                            for (List<ITrackPoint> trackPointList : tracks) {
                                List<LatLng> latLngList = new ArrayList<>();
                                for (ITrackPoint point : trackPointList) {
                                    LatLng gps = point.getLatLng();
                                    gps = convertGpsToBaidu(gps);
                                    latLngList.add(gps);
                                }
                                list.add(latLngList);
                            }
                        }
                        return Observable.just(list);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<List<LatLng>>>() {
                    @Override
                    public void call(List<List<LatLng>> lists) {
                        drawTracks(lists);
                    }

                    public void drawTracks(List<List<LatLng>> tracks) {
                        BikeLogger.logInfo(TAG, "current Thread = " + Thread.currentThread());
                        // All tracks are drawn in one call with width 10; the result goes into the
                        // track group so clearOverlays(3) removes it.
                        List<Overlay> trackOverlays = BaiduMapUtils.addMultiRouteOverlays(baiduMap, tracks, 10, 0xC800A0FF, true, true, true);

                        if (trackOverlays != null && !trackOverlays.isEmpty()) {
                            synchronized (lock) {
                                BaiduMapFragment.this.trackOverlays.addAll(trackOverlays);
                            }
                        }

                    }
                });

        subscriptions.add(subscription);
    }

    @Override
    public void showLushu(final Lushu lushu, final int lineWidth, final boolean zoomTo, final Runnable callback) {
        // Loads a route book's points and waypoints on the io scheduler, converts its points,
        // waypoints and note points on the computation scheduler, then draws them on the main
        // thread and attaches the route book to the first overlay.
        Subscription subscription = Observable.just(lushu)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<Lushu, Observable<Lushu>>() {
                    @Override
                    public Observable<Lushu> call(Lushu lushu) {
                        return loadLushuPoints(lushu);
                    }

                    public Observable<Lushu> loadLushuPoints(Lushu lushu) {
                        if (lushu != null) {
                            // The point and waypoint lists are read by the route book's id and
                            // stored on the object, so the next step reads them from it.
                            List<LushuPoint> list = LushuPoint.getByLushuId(lushu.getId());
                            List<Waypoint> waypoints = Waypoint.getByLushuId(lushu.getId());

                            lushu.setLushuPoints(list);
                            lushu.setWayPoints(waypoints);
                        }
                        return Observable.just(lushu);
                    }
                })
                .observeOn(Schedulers.computation())
                .flatMap(new Func1<Lushu, Observable<ArrayList<ArrayList<LatLng>>>>() {
                    @Override
                    public Observable<ArrayList<ArrayList<LatLng>>> call(Lushu lushu) {
                        return collectLatLngs(lushu);
                    }

                    public Observable<ArrayList<ArrayList<LatLng>>> collectLatLngs(Lushu lushu) {
                        List<LushuPoint> lushuPoints = lushu.getLushuPoints();
                        List<Waypoint> waypoints = lushu.getWayPoints();
                        List<Notepoint> notepointList = lushu.getNotepointList();

                        // Three lists in a fixed order, route points, waypoints and note points,
                        // which drawLushu reads back by index 0, 1 and 2.
                        ArrayList<ArrayList<LatLng>> list = new ArrayList<>(3);
                        ArrayList<LatLng> lushuList = new ArrayList<>(lushuPoints.size());
                        ArrayList<LatLng> wayList = new ArrayList<>(waypoints.size());
                        ArrayList<LatLng> noteList = new ArrayList<>(waypoints.size());

                        synchronized (coordConverter) {
                            for (LushuPoint point : lushuPoints) {
                                LatLng gps = point.getLatLng();
                                gps = convertGpsToBaidu(gps);
                                lushuList.add(gps);
                            }

                            for (Waypoint way : waypoints) {
                                LatLng gps = way.getLatLng();
                                gps = convertGpsToBaidu(gps);
                                wayList.add(gps);
                            }

                            for (Notepoint note : notepointList) {
                                LatLng gps = note.getLatLng();
                                gps = convertGpsToBaidu(gps);
                                noteList.add(gps);
                            }

                            list.add(lushuList);
                            list.add(wayList);
                            list.add(noteList);
                        }

                        return Observable.just(list);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<ArrayList<LatLng>>>() {
                    @Override
                    public void call(ArrayList<ArrayList<LatLng>> arrayLists) {
                        drawLushu(arrayLists);
                    }

                    public void drawLushu(ArrayList<ArrayList<LatLng>> points) {
                        if (points == null) {
                            return;
                        }

                        // lineWidth and zoomTo are passed on with the three converted lists in
                        // their fixed order.
                        List<Overlay> lushuOverlays = BaiduMapUtils.addLushuOverlaysWithWidth(baiduMap, lushu,
                                points.get(0), points.get(1), points.get(2), lineWidth, zoomTo);

                        if (lushuOverlays != null && !lushuOverlays.isEmpty()) {
                            Bundle bundle = new Bundle();
                            // The point lists are cleared before the route book is parcelled, so
                            // the extra info on the first overlay carries the route book without
                            // its points.
                            lushu.setLushuPoints(null);
                            lushu.setWayPoints(null);
                            bundle.putParcelable("lushu", lushu);
                            Overlay overlay = lushuOverlays.get(0);
                            if (overlay != null) {
                                overlay.setExtraInfo(bundle);
                            }
                            // Stored in the route-book group, which clearOverlays(1) empties.
                            synchronized (lock) {
                                BaiduMapFragment.this.lushuOverlays.addAll(lushuOverlays);
                            }
                        }
                        // The callback is posted through mainHandler and runs after this draw step
                        // returns; without a handler it is not run.
                        if (callback != null && mainHandler != null) {
                            mainHandler.post(callback);
                        }
                    }
                });

        subscriptions.add(subscription);
    }

    @Override
    public void showLushu(Lushu lushu, int lineWidth, boolean zoomTo) {
        showLushu(lushu, lineWidth, zoomTo, null);
    }

    @Override
    public void showSegment(TrackSegment segment, final boolean slower) {
        // Segment points are already in memory, so this chain starts on the computation scheduler
        // and skips the io step used for workouts.
        if (segment == null || mapView == null) {
            return;
        }

        Subscription subscription = Observable.just(segment)
                .subscribeOn(Schedulers.computation())
                .flatMap(new Func1<TrackSegment, Observable<List<LatLng>>>() {
                    @Override
                    public Observable<List<LatLng>> call(TrackSegment segment) {
                        return loadSegmentPoints(segment);
                    }

                    public Observable<List<LatLng>> loadSegmentPoints(TrackSegment segment) {
                        List<ITrackPoint> trackPointList = segment.getPointList();
                        if (trackPointList == null || trackPointList.isEmpty()) {
                            // An empty segment passes null down the chain and drawSegment returns
                            // without drawing.
                            return Observable.just(null);
                        }
                        List<LatLng> list = new ArrayList<>(trackPointList.size());
                        synchronized (coordConverter) {
                            for (ITrackPoint point : trackPointList) {
                                LatLng gps = point.getLatLng();
                                gps = convertGpsToBaidu(gps);
                                list.add(gps);
                            }
                        }
                        return Observable.just(list);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<LatLng>>() {
                    @Override
                    public void call(List<LatLng> latLngs) {
                        drawSegment(latLngs);
                    }

                    public void drawSegment(List<LatLng> latLngList) {
                        if (latLngList == null) {
                            return;
                        }
                        // Drawn in the default style with slower passed on; the result goes into
                        // the segment group, which clearOverlays(8) empties.
                        List<Overlay> segmentOverlays = BaiduMapUtils.addRouteWithDefaultStyle(baiduMap, latLngList, slower);

                        if (segmentOverlays != null && !segmentOverlays.isEmpty()) {
                            synchronized (lock) {
                                BaiduMapFragment.this.segmentOverlays.addAll(segmentOverlays);
                            }
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    @Override
    public Object addOverlay(Object options) {
        // Overlays added this way are not filed in any group, so clearOverlays does not remove
        // them; callers keep the returned object.
        return addOverlayOptions(options);
    }

    @SuppressWarnings("all")
    public Overlay addOverlayOptions(Object options) {
        // Only Baidu OverlayOptions are accepted; any other object throws
        // IllegalArgumentException. Returns null when the map does not exist yet.
        if (!(options instanceof OverlayOptions)) {
            throw new IllegalArgumentException("object is not an instance of OverlayOptions, " +
                    "which want to drawing to baidu map");
        }
        OverlayOptions overlayOptions = (OverlayOptions) options;
        return baiduMap != null ? baiduMap.addOverlay(overlayOptions) : null;
    }

    @Override
    public Object addMarker(int group, LatLng latLng, Drawable drawable, String title, float anchorX, float anchorY) {
        if (baiduMap == null) {
            return null;
        }

        MarkerOptions options = new MarkerOptions()
                .position(latLng)
                .anchor(anchorX, anchorY)
                .title(title);

        if (drawable != null) {
            BitmapDescriptor icon = drawableToDescriptor(drawable);
            if (icon != null) {
                options.icon(icon);
            }
        }

        return trackOverlay(group, baiduMap.addOverlay(options));
    }

    @Nullable
    private BitmapDescriptor drawableToDescriptor(Drawable drawable) {
        BitmapDescriptor icon;
        if (drawable instanceof BitmapDrawable) {
            icon = BitmapDescriptorFactory.fromBitmap(((BitmapDrawable) drawable).getBitmap());
        } else if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.TRANSPARENT);
            drawable.draw(canvas);
            icon = BitmapDescriptorFactory.fromBitmap(bitmap);
        } else {
            throw new IllegalStateException("icon not set width and height first !");
        }
        return icon;
    }

    @Override
    public Object addMarker(int group, IGeoPoint point, Drawable drawable, String title, float anchorX, float anchorY, int period) {
        if (baiduMap == null) {
            return null;
        }

        IGeoPoint baiduPoint = point.toBaidu();
        MarkerOptions options = new MarkerOptions()
                .position(new LatLng(baiduPoint.getLatitude(), baiduPoint.getLongitude()))
                .anchor(anchorX, anchorY)
                .zIndex(period)
                .title(title);

        if (drawable != null) {
            BitmapDescriptor icon = drawableToDescriptor(drawable);
            if (icon != null) {
                options.icon(icon);
            }

            return trackOverlay(group, baiduMap.addOverlay(options));
        }

        return null;
    }

    @Override
    public Object addMarker(int group, IGeoPoint point, Drawable drawable, String title, float anchorX, float anchorY) {
        // Same as the overload above with z-index 0.
        return addMarker(group, point, drawable, title, anchorX, anchorY, 0);
    }

    @Override
    public boolean updateMarkerPosition(Object marker, IGeoPoint newPoint) {
        if (marker == null || !(marker instanceof Marker)) {
            return false;
        }
        Marker m = (Marker) marker;
        IGeoPoint baidu = newPoint.toBaidu();
        LatLng latLng = new LatLng(baidu.getLatitude(), baidu.getLongitude());
        m.setPosition(latLng);
        return true;
    }

    /**
     * 展示好友位置信息
     */
    @Override
    public void updateLocations(final List<LatestLocation> locationList) {
        if (locationList == null || clusterManager == null || mapView == null || baiduMap == null) {
            return;
        }

        clusterManager.clearItems();

        if (locationList.isEmpty()) {
            return;
        }

        Subscription subscription = Observable.just(locationList)
                .subscribeOn(Schedulers.computation())
                .flatMap(new Func1<List<LatestLocation>, Observable<List<ClusterLocationItem>>>() {
                    @Override
                    public Observable<List<ClusterLocationItem>> call(List<LatestLocation> list) {
                        return toClusterItems(list);
                    }

                    public Observable<List<ClusterLocationItem>> toClusterItems(List<LatestLocation> locations) {
                        List<ClusterLocationItem> list = new ArrayList<>(locations.size());
                        synchronized (coordConverter) {
                            for (LatestLocation location : locations) {
                                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                                latLng = convertGpsToBaidu(latLng);
                                // Converted coordinates go into a copy, so the caller's
                                // LatestLocation objects keep their GPS values.
                                LatestLocation copy = new LatestLocation(location);
                                copy.setLatitude(latLng.latitude);
                                copy.setLongitude(latLng.longitude);
                                list.add(new ClusterLocationItem(copy));
                            }
                        }
                        return Observable.just(list);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<ClusterLocationItem>>() {
                    @Override
                    public void call(List<ClusterLocationItem> items) {
                        addClusterItems(items);
                    }

                    public void addClusterItems(List<ClusterLocationItem> items) {
                        // Clustering right after adding makes the new items appear without waiting
                        // for a zoom change.
                        clusterManager.addItems(items);
                        clusterManager.cluster();
                    }
                });

        subscriptions.add(subscription);
    }

    @Override
    public void selectOverlay(Object overlay) {
        if (selectedMarker != null) {
            if (selectedMarker.equals(overlay)) {
                return;
            }

            if (selectedMarker.getExtraInfo() != null) {
                // A friend marker gets its normal team icon back and anchor 0.842, while the
                // selected icon uses 0.82.
                LatestLocation latestLocation = selectedMarker.getExtraInfo().getParcelable("latestLocation");
                if (latestLocation != null) {
                    selectedMarker.setIcons(createTeamMarkerIcons(getActivity(), latestLocation.getServerUser().getName(), false));
                    selectedMarker.setAnchor(0.5f, 0.842f);
                }

                MapPOI poi = selectedMarker.getExtraInfo().getParcelable("map_poi");
                // Only POIs of type 1 and 2 switch icons on selection; other POI markers keep the
                // icon they were drawn with.
                if (poi != null && (poi.getType() == 1 || poi.getType() == 2)) {
                    float[] anchor = new float[2];
                    Drawable drawable = getPoiIcon(poi, anchor, false);
                    BitmapDescriptor icon = drawableToDescriptor(drawable);
                    if (icon != null) {
                        selectedMarker.setIcon(icon);
                    }
                    selectedMarker.setAnchor(anchor[0], anchor[1]);
                }
            }

            selectedMarker = null;
        }

        if (overlay instanceof Marker) {
            Marker marker = (Marker) overlay;
            // Bundle.EMPTY stands in for missing extra info, so both lookups below return null
            // instead of throwing.
            Bundle extraInfo = marker.getExtraInfo() != null ? marker.getExtraInfo() : Bundle.EMPTY;
            LatestLocation latestLocation = extraInfo.getParcelable("latestLocation");
            if (latestLocation != null) {
                marker.setIcons(createTeamMarkerIcons(getActivity(), latestLocation.getServerUser().getName(), true));
                marker.setAnchor(0.5f, 0.82f);
            }

            MapPOI poi = extraInfo.getParcelable("map_poi");
            if (poi != null && (poi.getType() == 1 || poi.getType() == 2)) {
                float[] anchor = new float[2];
                Drawable drawable = getPoiIcon(poi, anchor, true);
                BitmapDescriptor icon = drawableToDescriptor(drawable);
                if (icon != null) {
                    marker.setIcon(icon);
                }
                marker.setAnchor(anchor[0], anchor[1]);
            }

            // Stored even when neither a friend nor a POI was found in its extras, so isSameUser
            // and isSelectedPoi compare against this marker.
            selectedMarker = marker;
        }
    }

    @Override
    public void addTrackPoint(double latitude, double longitude) {
        // The raw GPS point is converted off the main thread; the main-thread step then extends
        // the live track.
        Subscription subscription = Observable.just(new LatLng(latitude, longitude))
                .subscribeOn(Schedulers.computation())
                .flatMap(new Func1<LatLng, Observable<LatLng>>() {
                    @Override
                    public Observable<LatLng> call(LatLng latLng) {
                        return convert(latLng);
                    }

                    public Observable<LatLng> convert(LatLng gps) {
                        // Even a single conversion holds the converter lock, because other chains
                        // may be using it at the same time.
                        synchronized (coordConverter) {
                            gps = convertGpsToBaidu(gps);
                        }
                        return Observable.just(gps);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<LatLng>() {
                    @Override
                    public void call(LatLng latLng) {
                        //追加轨迹点
                        appendPoint(latLng);
                    }

                    public void appendPoint(LatLng latLng) {
                        appendTrackPoint(latLng);
                    }
                });

        subscriptions.add(subscription);
    }

    private void appendTrackPoint(LatLng latLng) {
        // Extends the live track. The line is created once two points exist, so a single point
        // draws nothing. At 10000 points every second point is kept plus the last one: indices 0,
        // 2, ... 9998 give 5000 points and index 9999 makes 5001.
        synchronized (lock) {
            trackPoints.add(latLng);
            int size = trackPoints.size();

            if (trackLine == null) {
                if (size > 1) {
                    // The line is filed in the track group as soon as it exists, so
                    // clearOverlays(3) removes it with the other track overlays.
                    trackLine = (Polyline) BaiduMapUtils.addPolyline(baiduMap, trackPoints, 10, 0xC800A0FF, false);
                    if (trackLine != null) {
                        trackOverlays.add(trackLine);
                    }
                }
            } else {
                if (size >= 10000) {
                    BikeLogger.logWarn("Multi-map", "simplify point, size = " + size);
                    List<LatLng> simplyPoints = new ArrayList<>(size / 2 + 1);
                    for (int i = 0; i < size - 1; i += 2) {
                        simplyPoints.add(trackPoints.get(i));
                    }

                    // Appended separately because the even-index loop stops before the last point;
                    // this keeps the newest position at the end of the line.
                    simplyPoints.add(trackPoints.get(size - 1));
                    trackPoints.clear();
                    trackPoints.addAll(simplyPoints);
                }

                // After thinning the list still holds at least two points, so the existing line is
                // refreshed with the full list on every append.
                if (trackPoints.size() > 1) {
                    trackLine.setPoints(trackPoints);
                }
            }
        }
    }

    /**
     * Files an overlay into the list for its group id and returns it unchanged. Ids without a
     * list, such as 6, file nothing, so clearOverlays cannot remove such an overlay later.
     */
    private Overlay trackOverlay(int group, Overlay overlay) {
        synchronized (lock) {
            switch (group) {
                case 3:
                    trackOverlays.add(overlay);
                    break;
                case 1:
                    lushuOverlays.add(overlay);
                    break;
                case 2:
                    routeOverlays.add(overlay);
                    break;
                case 4:
                    pointOverlays.add(overlay);
                    break;
                case 5:
                    auxOverlays.add(overlay);
                    break;
                case 7:
                    teamOverlays.add(overlay);
                    break;
                case 8:
                    segmentOverlays.add(overlay);
                    break;
                case 9:
                    sosOverlays.add(overlay);
                    break;
                case 10:
                    trailOverlays.add(overlay);
                    break;
            }
            return overlay;
        }
    }

    @Override
    public synchronized boolean clearOverlays(int group) {
        boolean cleared = false;
        synchronized (lock) {
            switch (group) {
                case 3:
                    for (Overlay lushu : trackOverlays) {
                        removeOverlay(lushu);
                        if (!cleared) {
                            cleared = true;
                        }
                    }
                    // The live track line may be missing from trackOverlays, so it is removed here
                    // as well, and trackPoints is cleared so the next appended point starts a new
                    // line.
                    if (trackLine != null) {
                        removeOverlay(trackLine);
                        trackLine = null;
                        if (!cleared) {
                            cleared = true;
                        }
                    }
                    trackPoints.clear();
                    trackOverlays.clear();
                    break;
                case 1:
                    for (Overlay lushu : lushuOverlays) {
                        removeOverlay(lushu);
                        if (!cleared) {
                            cleared = true;
                        }
                    }
                    lushuOverlays.clear();
                    break;
                case 2:
                    for (Overlay route : routeOverlays) {
                        removeOverlay(route);
                        if (!cleared) {
                            cleared = true;
                        }
                    }
                    routeOverlays.clear();
                    break;
                case 4:
                    for (Overlay point : pointOverlays) {
                        removeOverlay(point);
                        if (!cleared) {
                            cleared = true;
                        }
                    }
                    pointOverlays.clear();
                    break;
                case 5:
                    for (Overlay overlay : auxOverlays) {
                        removeOverlay(overlay);
                        if (!cleared) {
                            cleared = true;
                        }
                    }
                    auxOverlays.clear();
                    break;
                case 6:
                    // Clearing the items alone would leave markers drawn; cluster() redraws the
                    // now empty set.
                    if (clusterManager != null) {
                        clusterManager.clearItems();
                        clusterManager.cluster();
                    }
                    break;
                case 7:
                    for (Overlay overlay : teamOverlays) {
                        removeOverlay(overlay);
                        if (!cleared) {
                            cleared = true;
                        }
                    }
                    teamOverlays.clear();
                    break;
                case 8:
                    for (Overlay overlay : segmentOverlays) {
                        removeOverlay(overlay);
                        if (!cleared) {
                            cleared = true;
                        }
                    }
                    segmentOverlays.clear();
                    break;
                case 9:
                    for (Overlay sosAlarm : sosOverlays) {
                        removeOverlay(sosAlarm);
                        if (!cleared) {
                            cleared = true;
                        }
                    }
                    sosOverlays.clear();
                    break;
                case 10:
                    for (Overlay trial : trailOverlays) {
                        removeOverlay(trial);
                        if (!cleared) {
                            cleared = true;
                        }
                    }
                    trailOverlays.clear();
                    break;
            }
            return cleared;
        }
    }

    @Override
    public void removeOverlayFromGroup(Object overlay, int group) {
        Overlay o = (Overlay) overlay;
        synchronized (lock) {
            switch (group) {
                case 3:
                    trackOverlays.remove(overlay);
                    if (overlay.equals(trackLine)) {
                        trackLine = null;
                        trackPoints.clear();
                    }
                    break;
                case 1:
                    lushuOverlays.remove(overlay);
                    break;
                case 2:
                    routeOverlays.remove(overlay);
                    break;
                case 4:
                    pointOverlays.remove(o);
                    break;
                case 5:
                    auxOverlays.remove(o);
                    break;
                case 7:
                    teamOverlays.remove(o);
                    break;
                case 8:
                    segmentOverlays.remove(o);
                    break;
                case 9:
                    sosOverlays.remove(o);
                    break;
                case 10:
                    trailOverlays.remove(o);
                    break;
            }
        }
        // Runs outside the lock and without the try used by removeOverlay, so an SDK exception
        // here reaches the caller.
        o.remove();
    }

    void removeOverlay(Overlay overlay) {
        // Null is ignored and SDK exceptions are logged, so one failing overlay does not stop the
        // loops in clearOverlays.
        if (overlay == null) {
            return;
        }

        try {
            overlay.remove();
        } catch (Exception e) {
            BikeLogger.logWarn(TAG, "removeOverlay: " + e.getMessage());
        }
    }


    @Override
    public LatLng getCenter() {
        // Before the map and its projection exist, the app's default location is returned instead
        // of null.
        if (mapView == null || baiduMap == null || baiduMap.getProjection() == null) {
            return MapDefaults.getDefaultLocation();
        }

        // Projects the view's pixel centre, so with a view translation from setMapPadding this is
        // the centre of the translated map view.
        Point point = new Point(mapView.getWidth() / 2, mapView.getHeight() / 2);
        return baiduMap.getProjection().fromScreenLocation(point);
    }

    @Override
    public void setMapPadding(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom, boolean moveTo) {
        if (mapView == null || baiduMap == null) {
            return;
        }

        ensureViewRect();

        // A bottom of 0 leaves the translation and padding unchanged; only the visible rectangle
        // is initialised.
        if (paddingBottom == 0) {
            return;
        }

        // paddingRight and paddingBottom are stored as the rectangle's right and bottom edges, not
        // as insets.
        visibleRect.set(paddingLeft, paddingTop, paddingRight, paddingBottom);
        mapRect.set(0, mapView.getTop(), mapView.getRight(), mapView.getBottom());
        int mapViewCenterY = mapRect.centerY();
        translationOffset = visibleRect.centerY() - mapViewCenterY;

        mapView.setTranslationY(translationOffset);

        if (moveTo) {
            baiduMap.setViewPadding(0, paddingTop - translationOffset, 0, mapView.getHeight() - paddingBottom + translationOffset);
        }
    }

    private void ensureViewRect() {
        // First use fills the rectangle with the whole view, which needs the view to be laid out
        // to give a non-zero size.
        if (visibleRect == null) {
            visibleRect = new Rect(0, 0, mapView.getWidth(), mapView.getHeight());
        }
    }

    @Override
    public void centerOnCurrentLocation() {
        // The SDK holds its location data in Baidu coordinates, so they are wrapped with
        // GeoPoint.fromBaidu before moveTo converts back with toBaidu(true).
        MyLocationData myLocationData = baiduMap.getLocationData();
        if (myLocationData == null) {
            return;
        }
        GeoPoint location = GeoPoint.fromBaidu(myLocationData.latitude, myLocationData.longitude);
        moveTo(location);
    }

    @Override
    public void moveTo(IGeoPoint position) {
        if (baiduMap == null) {
            return;
        }

        MapStatus.Builder builder = new MapStatus.Builder(baiduMap.getMapStatus())
                .overlook(0)
                .rotate(0);

        IGeoPoint geoPoint = position.toBaidu(true);
        builder.target(new LatLng(geoPoint.getLatitude(), geoPoint.getLongitude()));

        updateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()), true);
    }

    @Override
    public void snapshot(final BaseMapFragment.BitmapCallback callback) {
        // The callback is invoked with the bitmap the SDK delivers and is skipped when null; the
        // SDK chooses the thread it runs on.
        baiduMap.snapshot(new BaiduMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap bitmap) {
                if (callback != null) {
                    callback.onBitmapReady(bitmap);
                }
            }
        });
    }

    @Override
    public void setMapMode(int mapMode) {
        // The base class stores the mode; 1, 2 and 3 then select NORMAL, FOLLOWING and COMPASS as
        // in onViewCreated, and other values leave the location configuration alone.
        super.setMapMode(mapMode);
        // 修改定位图标
        MyLocationConfiguration.LocationMode locationMode = null;
        if (1 == mapMode) {
            locationMode = MyLocationConfiguration.LocationMode.NORMAL;
        } else if (2 == mapMode) {
            locationMode = MyLocationConfiguration.LocationMode.FOLLOWING;
        } else if (3 == mapMode) {
            locationMode = MyLocationConfiguration.LocationMode.COMPASS;
        }
        if (locationMode != null) {
            setLocationMode(locationMode);
        }
    }

    @Override
    public void setMapEventListener(MapEventListener listener) {
        // Replaces any earlier listener; null turns forwarding off and lets the SDK handle marker
        // and polyline clicks again.
        this.mapEventListener = listener;
    }

    /**
     * Cluster entry for one friend location. Its position comes from the converted copy made in
     * updateLocations, and its icons, anchor, z-index and frame period depend on the alarm status
     * and on whether it is the selected user.
     */
    private class ClusterLocationItem implements ClusterItem {
        LatestLocation latestLocation;
        LatLng position;

        private ClusterLocationItem(LatestLocation latestLocation) {
            this.latestLocation = latestLocation;
            this.position = new LatLng(latestLocation.getLatitude(), latestLocation.getLongitude());
        }

        public LatestLocation getLatestLocation() {
            return latestLocation;
        }

        @Override
        public LatLng getPosition() {
            return position;
        }

        @Override
        public Bundle getExtras() {
            // The parcel key "latestLocation" is the one selectOverlay and isSameUser read back
            // from marker extra info.
            Bundle bundle = new Bundle();
            bundle.putParcelable("latestLocation", latestLocation);
            return bundle;
        }

        @Override
        public ArrayList<BitmapDescriptor> getBitmapDescriptor() {
            // Falls back to the application context when the fragment is detached, so icons can
            // still be inflated.
            ContextWrapper activity = getActivity();
            if (activity == null) {
                activity = App.getInstance();
            }

            // Status 1 uses the animated frames from BaseMapFragment.sosMarkerIcons; other entries
            // get a single team icon, highlighted when they belong to the selected user.
            if (latestLocation.getStatus() == 1) {
                return createSosMarkerIcons(activity, latestLocation.getServerUser().getName(), BaseMapFragment.sosMarkerIcons);
            }

            if (isSameUser(latestLocation)) {
                return createTeamMarkerIcons(activity, latestLocation.getServerUser().getName(), true);
            } else {
                return createTeamMarkerIcons(activity, latestLocation.getServerUser().getName(), false);
            }
        }

        @Override
        public void onBeforeClusterItemRendered(final MarkerOptions options) {
            if (latestLocation.getStatus() == 1) {
                // Anchors match each icon type: the animated icon is centred, while the selected
                // and normal team icons use the 0.82 and 0.842 values that selectOverlay also
                // sets.
                options.anchor(0.5f, 0.5f);
            } else if (isSameUser(latestLocation)) {
                options.anchor(0.5f, 0.82f);
            } else {
                options.anchor(0.5f, 0.842f);
            }
            // 报警信息显示在其他标记之上
            options.zIndex(latestLocation.getStatus() == 1 ? 15 : 10);
        }

        @Override
        public void onClusterItemRendered(Marker marker) {
            // When re-clustering redraws the selected user's marker, that new marker becomes
            // selectedMarker so the selection carries over to it.
            if (isSameUser(latestLocation)) {
                setSelectedMarker(marker);
            }
        }

        @Override
        public int getPeriod() {
            // Status 1 animates with period 8; other entries use 20.
            return latestLocation.getStatus() == 1 ? 8 : 20;
        }
    }

    /**
     * Compares server user ids with the friend attached to selectedMarker; no selection, no extra
     * info or a marker without a friend all give false.
     */
    private boolean isSameUser(LatestLocation latestLocation) {
        if (selectedMarker != null) {
            Bundle extraInfo = selectedMarker.getExtraInfo();
            if (extraInfo != null) {
                LatestLocation targetLocation = extraInfo.getParcelable("latestLocation");
                if (targetLocation != null && targetLocation.getServerUser().getId().equals(latestLocation.getServerUser().getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    @NonNull
    private ArrayList<BitmapDescriptor> createTeamMarkerIcons(Context context, String name, boolean self) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.map_marker_team_info, null);
        TextView textView = (TextView) view.findViewById(R.id.marker_name_view);
        textView.setText(name);
        if (self) {
            Resources resources = getResources();
            Resources.Theme theme = getActivity() != null ? getActivity().getTheme() : null;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            textView.setTextColor(ResourcesCompat.getColor(resources, R.color.white, theme));
            ImageView imageView = (ImageView) view.findViewById(R.id.marker_arrow_view);
            textView.setBackground(ResourcesCompat.getDrawable(resources, R.drawable.bg_map_team_info_selected, theme));
            imageView.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.bg_map_team_arrow_selected, theme));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        }

        ArrayList<BitmapDescriptor> list = new ArrayList<>(1);
        list.add(BitmapDescriptorFactory.fromView(view));
        return list;
    }

    private ArrayList<BitmapDescriptor> createSosMarkerIcons(Context context, String name, int[] resIds) {
        // Reuses one inflated view for every frame: each resource id is set on the image and the
        // view is rendered again, so frame i shows resIds[i]. An empty or null name hides the
        // title in all frames.
        ArrayList<BitmapDescriptor> list = new ArrayList<>(resIds.length);
        LayoutInflater inflater = LayoutInflater.from(context);
        View inflate = inflater.inflate(R.layout.map_marker_sos, null);
        TextView title = (TextView) inflate.findViewById(R.id.marker_title);
        ImageView imgView = (ImageView) inflate.findViewById(R.id.marker_img);

        if (TextUtils.isEmpty(name)) {
            title.setVisibility(View.GONE);
        }

        for (int resId : resIds) {
            imgView.setImageResource(resId);
            if (!TextUtils.isEmpty(name)) {
                title.setText(name);
            }
            list.add(BitmapDescriptorFactory.fromView(inflate));
        }
        return list;
    }

    @Override
    public Object getProjection() {
        // Returns the SDK projection, or null before the map exists.
        return baiduMap == null ? null : baiduMap.getProjection();
    }

    @Override
    public double[] screenToLatLng(int x, int y) {
        if (baiduMap != null) {
            double[] latLng = new double[2];
            Projection projection = baiduMap.getProjection();
            if (projection != null) {
                LatLng baiduLatLng = projection.fromScreenLocation(new Point(x, y));
                latLng[0] = baiduLatLng.latitude;
                latLng[1] = baiduLatLng.longitude;
                return latLng;
            }
        }
        return null;
    }

    @Override
    protected GeoBounds getVisibleBounds() {
        // Projects the view's top-left and bottom-right pixels and builds bounds of type 2, the
        // type zoomToBounds converts into before fitting.
        if (baiduMap != null && mapView != null) {
            Projection projection = baiduMap.getProjection();
            if (projection != null) {
                Point northWest = new Point(0,0);
                Point southEast = new Point(mapView.getWidth(), mapView.getHeight());
                LatLng nw = projection.fromScreenLocation(northWest);
                LatLng se = projection.fromScreenLocation(southEast);
                return new GeoBounds(2, nw.latitude, se.longitude, se.latitude, nw.longitude);
            }
        }
        return null;
    }

    @Override
    public void zoomToBounds(GeoBounds bounds) {
        if (baiduMap != null && mapView != null) {
            final GeoBounds baidu = bounds.toType(2);
            final List<LatLng> points = new ArrayList<>(2);
            points.add(new LatLng(baidu.north, baidu.east));
            points.add(new LatLng(baidu.south, baidu.west));

            BaiduMapUtils.fitBounds(baiduMap, points);
            baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    BaiduMapUtils.fitBounds(baiduMap, points);
                }
            });
        }
    }

    @Override
    protected boolean isSelectedPoi(MapPOI poi) {
        if (selectedMarker != null) {
            MapPOI selectedPoi = selectedMarker.getExtraInfo().getParcelable("map_poi");
            return selectedPoi != null && selectedPoi.equals(poi);
        }
        return false;
    }

    @Override
    protected void setSelectedMarker(Object marker) {
        // Anything that is not a Marker clears the selection instead of being stored.
        if (marker == null || !(marker instanceof Marker)) {
            selectedMarker = null;
        } else {
            selectedMarker = (Marker) marker;
        }
    }

    @Override
    public void setLocationTracking(boolean tracking) {
        this.locationTracking = tracking;

        if (tracking) {
            if (mapView == null) {
                return;
            }

            MyLocationData lastLocation = baiduMap.getLocationData();
            if (lastLocation == null) {
                return;
            }

            LatLng latLng = new LatLng(lastLocation.latitude, lastLocation.longitude);
            // z-index 10000 keeps the location marker above markers drawn with the ordinary values
            // used elsewhere, and period 8 animates the ten sosIcons frames.
            OverlayOptions options = new MarkerOptions().position(latLng)
                    .anchor(0.5f, 0.5f)
                    .zIndex(10000)
                    .period(8)
                    .icons(createSosMarkerIcons(mapView.getContext(), null, sosIcons));
            baiduMap.setMyLocationEnabled(false);

            // Any previous marker is removed first, so repeated calls leave only one location
            // marker.
            if (locationMarker != null) {
                removeOverlay(locationMarker);
            }
            locationMarker = (Marker) baiduMap.addOverlay(options);
        } else {
            if (locationMarker != null) {
                locationMarker.remove();
                locationMarker = null;
                baiduMap.setMyLocationEnabled(true);
            }
        }
    }

    @Override
    protected void setCompassMargin(int margin) {
        Context context = App.getInstance();
        int offsetY = DensityUtil2.dp2px(context, margin) +
                context.getResources().getDimensionPixelSize(R.dimen.statue_bar_height) +
                -translationOffset;
        baiduMap.setCompassPosition(new Point(DensityUtil2.dp2px(32.0f), offsetY));
    }

    @Override
    public void setScaleBarEnabled(Context context, boolean enabled) {
        super.setScaleBarEnabled(context, enabled);
        if(enabled){
            setMapTileType(3);
        }else{
            int mapTileType = ((BaseSharedPreference) AppSettings.getInstance()).getInt("map_choose_tile", 0);
            if (baiduMap != null) {
                setMapTileType(mapTileType);
            }
        }
    }

    public void onMessage(int mapMessage, String tag) {
        // do nothing
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
