/*
 * Runs the map layer of the sport screen. It keeps the controls drawn over a swappable map
 * fragment (Baidu or osmdroid) and feeds that fragment locations from a Baidu LocationClient or
 * from the workout's DisplayPoint updates. Taps, long presses and marker clicks are turned into
 * POI panels, distance and altitude measurement, route (lushu) drawing, altitude charts, team
 * locations and navigation. Two bit sets record what is open: overlayFlags for map features and
 * menuFlags for panels, and the dashboard comes back whenever menuFlags drops to zero. A
 * RouteMapPresenter does the data work and answers through the SportMapView callbacks, while
 * dashboard changes go out as delayed event messages. Map calls wait until attachMap supplies a
 * fragment and its ready listener has fired.
 */
package im.xingzhe.mvp.view.sport;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.umeng.analytics.MobclickAgent;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.bike.BikePlaceDetailActivity;
import im.xingzhe.activity.bike.bean.Place;
import im.xingzhe.activity.map.LushuChooserActivity;
import im.xingzhe.activity.map.MapHost;
import im.xingzhe.activity.map.MapLocationUtils;
import im.xingzhe.activity.more.CadenceTrainingActivity;
import im.xingzhe.activity.sport.SportActivity;
import im.xingzhe.adapter.AltitudeLushuSelectListAdapter;
import im.xingzhe.adapter.EventAndClubListAdapter;
import im.xingzhe.adapter.NavLushuAdapter;
import im.xingzhe.calc.data.DisplayPoint;
import im.xingzhe.calc.display.RemoteServiceManager;
import im.xingzhe.chart.line.SportMapAltitudeChartView;
import im.xingzhe.chart.series.api.PointLocator;
import im.xingzhe.common.engin.resave.EnginUtil;
import im.xingzhe.fragment.BaiduMapFragment;
import im.xingzhe.fragment.BaseFragment;
import im.xingzhe.fragment.BaseMapFragment;
import im.xingzhe.fragment.OsmMapFragment;
import im.xingzhe.util.DensityUtil2;
import im.xingzhe.model.data.IBasePOI;
import im.xingzhe.model.database.ILushuPoint;
import im.xingzhe.model.database.Lushu;
import im.xingzhe.model.database.LushuPoint;
import im.xingzhe.model.database.MapPOI;
import im.xingzhe.model.database.Workout;
import im.xingzhe.model.json.BiciLatlng;
import im.xingzhe.model.json.EventAndClubData;
import im.xingzhe.model.json.LatestLocation;
import im.xingzhe.model.map.GeoPoint;
import im.xingzhe.mvp.listener.MessageView;
import im.xingzhe.mvp.presetner.SportMapPresenterImpl;
import im.xingzhe.mvp.presetner.compare.RouteMapPresenter;
import im.xingzhe.nav.NavServiceConnector;
import im.xingzhe.record.CameraActivity;
import im.xingzhe.setting.SettingActivity;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.settings.BaseSharedPreference;
import im.xingzhe.settings.BeepManager;
import im.xingzhe.settings.BikePlaceDiscountPrefs;
import im.xingzhe.util.AppUtils;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.BaiduMapUtils;
import im.xingzhe.util.CoordinateTransform;
import im.xingzhe.util.GeoRegionUtils;
import im.xingzhe.util.GeoUtils;
import im.xingzhe.util.PermissionManager;
import im.xingzhe.util.map.CompassHelper;
import im.xingzhe.util.map.LatestLocationBubble;
import im.xingzhe.util.map.MapDefaults;
import im.xingzhe.util.map.MapTileChooser;
import im.xingzhe.util.map.PolylineOverlay;
import im.xingzhe.util.map.SportMapToolBox;
import im.xingzhe.util.ui.AnimationUtil;
import im.xingzhe.util.ui.DashboardBehavior;
import im.xingzhe.util.ui.StatusBarUtil;
import im.xingzhe.view.CompassView;
import im.xingzhe.view.MapNavInfoLayout;
import im.xingzhe.view.MarkerCarShopView;
import im.xingzhe.view.MarkerInfoView;
import im.xingzhe.view.SportMapUserInfoView;
import im.xingzhe.view.StyledAlertDialogBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 运动首页地图界面
 */
public class MapControlFragment extends BaseFragment implements
        View.OnClickListener,
        BDLocationListener,
        MapHost,
        MessageView,
        MapPOISearchFragment.POISearchCallback,
        SportDashboardView,
        SportMapView {

    /**
     * Request code for BikePlaceDetailActivity. onActivityResult matches on it to requery the shop
     * POI marker and to update the shop panel when the detail screen returns needRefreshMap.
     */
    public static final int REQUEST_PLACE_DETAIL = 10086;

    /**
     * Each flag is a distinct single bit, so flags can be OR-ed into overlayFlags and menuFlags.
     * hideMenus tests them in a fixed order (latest location, car shop, nav point, marker info,
     * altitude chart, distance measure, altitude measure) rather than in bit order, and that order
     * decides which panel a forced close picks.
     */
    private static final int FLAG_ALTITUDE_CHART                = 0x01;     // 显示高程地图
    private static final int FLAG_NAV_POINT                     = 0x02;     // 显示导航起点
    private static final int FLAG_ALTITUDE_MEASURE              = 0x04;     // 显示高程测量
    private static final int FLAG_DISTANCE_MEASURE              = 0x08;     // 显示距离测量
    private static final int FLAG_MARKER_INFO                   = 0x10;     // 显示POI信息
    private static final int FLAG_CAR_SHOP                      = 0x20;     // 显示车店信息
    private static final int FLAG_LATEST_LOCATION               = 0x40;     // 显示车友位置信息

    private static final float ROTATION_THRESHOLD = 5f;//方向改变小于该值, 地图不做旋转
    private static final int ORIENTATION_INTERVAL_MS = 300;

    /**
     * Polling interval in milliseconds passed to presenter.updateLushuTrack for team locations. In
     * the battery-saving build, requestTeamLocation replaces it with a stored preference.
     */
    private static final int TEAM_LOCATION_INTERVAL_MS = 60000;

    /**
     * Starting value of the navigation mode field. Because setNavMode ignores a request for the
     * mode already set, a first setNavMode(1) does nothing.
     */
    private static final int DEFAULT_MODE = 1;

    /**
     * Minimum gap between redraws of the altitude-chart points during navigation. With 10000 ms, a
     * DisplayPoint arriving 9.5 s after the last redraw is skipped and one arriving at 10.1 s
     * calls updateLushuPoints and restarts the timer.
     */
    private static final int NAV_UPDATE_INTERVAL_MS = 10000;//更新路书绘制间隔

    private static final String TAG = "MapControlFragment";

    View zoomView;
    TextView navigationStartBtn;
    ViewGroup topControlLayout;
    ViewGroup bottomControlLayout;
    SportActivity sportActivity;
    MapTileChooser tileSwitcher;
    SportMapToolBox toolBox;
    private ViewGroup rootView;
    private ImageView navInfoIcon;
    private TextView navInfoText;
    private View zoomInBtn;
    private View zoomOutBtn;
    private ImageView centerLocationIcon;
    private TextView measureInfoText;
    private View measureInfoPanel;
    private View quitMeasureView;
    ViewGroup bottomPanel;
    private MarkerInfoView markerInfoView;
    private MapNavInfoLayout navInfoLayout;
    MarkerCarShopView markerCarShopView;
    private SportMapUserInfoView userInfoView;
    //高程界面
    private SportMapAltitudeChartView mapChartView;
    /**
     * Current map, supplied by attachMap or by the tile chooser and cleared by detachMap. Many map
     * calls guard on it directly or through isMapReady.
     */
    private BaseMapFragment mapFragment;
    private MapPOISearchFragment poiSearchFragment;
    private EventAndClubListAdapter teamAdapter;//团队列表
    private NavCallback navListener;//路书导航回调
    private MapControlAnimator slideAnimController;
    /**
     * Wraps the GPS state text; isMode forwards states to it during a workout, and the sport-state
     * event resets it with -1 when a workout ends.
     */
    private GpsStatusView gpsStateHelper;//gps信号状态
    private TextView badgeView;//地图切换Hot tag
    View summaryText;
    View summaryPanel;
    View detailPanel;
    View detailBtn;
    View beepView;
    /**
     * True only while CompassHelper reported a successful start. toggleOrientation reads it so
     * that start and stop are each called once per change of state.
     */
    private boolean orientationActive; //方向传感器状态
    private BaseMapFragment.MapReadyListener mapStateListener;
    /**
     * Sampled from RemoteServiceManager in readArguments and then kept current by
     * msg_sport_switch_state events. It decides whether DisplayPoint updates move the user icon,
     * and together with the replay state it decides whether onResume starts the location client.
     */
    private boolean isSporting;//是否在记录运动数据
    //最后一次定位结果
    private BDLocation lastLocation;
    /**
     * Distance-measurement state exposed through the MapHost getters and setters at the end of the
     * class. resetMeasure clears both values, and hideMenus drops the point when distance overlays
     * are removed.
     */
    private LatLng measurePoint;//测量距离点
    /**
     * Navigation end point. The map-center, long-press and POI-search paths convert it to WGS84
     * before storing it, and drawTrackToDestination and the nav info layout read it.
     */
    private LatLng destination;
    private double measuredDistance;
    private long lastNavUpdate;
    /**
     * Last known bottom-sheet state. It is loaded from AppSettings in onCreate and saved back when
     * the hide button finishes the activity. Map gestures are enabled only while it is 4, and a
     * plain map tap steps it from 3 to 5 or from 5 to 4.
     */
    private int sheetState;
    private RouteMapPresenter presenter;
    /**
     * The single view overlay that marks the point picked on the altitude chart. A new chart
     * selection removes the previous one before adding its own, and hideAltitudeChart removes it
     * from the map.
     */
    private Object altitudeMarker;//高程测量marker
    /**
     * The pin for a chosen end point. setNavEndPoint replaces it, and setNavMode removes it and
     * nulls it in modes 1 and 4.
     */
    private Object navEndMarker;
    /**
     * Last DisplayPoint applied. updateDisplayPoint compares the next location with it to avoid
     * duplicate track points, and startCamera takes its id as the workout id.
     */
    private DisplayPoint displayPoint;
    /**
     * Routes currently drawn, copied from the presenter's list in showLushuList. It stays null
     * until the first such call, and onNavigationStart and setNavMode check for that.
     */
    private List<Lushu> lushus;
    /**
     * Route points handed over by showLushuPoints; during navigation, updateDisplayPoint redraws
     * the altitude chart from them.
     */
    private List<LushuPoint> lushuPoints;
    private CompassHelper.OrientationListener orientationListener;
    private List<LatestLocation> latestLocations;
    ViewGroup toolbar;
    ViewGroup topMenuBar;
    View topMenuBg;
    View searchView;
    View topMenuView;
    View sportHomeHide;
    View navInfoPanel;
    ImageButton cameraBtn;
    ImageButton settingBtn;//设置按钮
    TextView exitBtn;
    TextView gpsStateText;//地图Gps信号提示
    TextView roadBookBtn;
    TextView changeTileBtn;
    RelativeLayout switchMapLayout;
    TextView toolBoxBtn;
    CompassView compassView;
    ImageView cancelSosView;
    ImageView cadenceTrainingView;
    TextView altitudeChartBtn;
    TextView teamLocBtn;
    ImageButton locationBtn;//切换定位模式
    /**
     * Starts at 2, so a first setMapMode(2) is ignored. setMapMode keeps it in step with the
     * fragment's own mode, except where the code calls mapFragment.setMapMode directly.
     */
    private int locationMode = 2;//定位模式, 1地图, 2定位，3定位+方向
    private boolean mapReady = false; //地图状态
    /**
     * Heading that was last applied to the map bearing. The orientation listener compares new
     * readings with it, and toggleOrientation resets it to -1 when asked to forget it.
     */
    private float lastOrientation = -1f;//保存上次方向
    private LocationClient locationClient = null;
    /**
     * Turned on by a team choice or by a stored event id in showEvents. It decides whether
     * map-ready and onResume restart team polling and whether team positions are drawn.
     */
    private boolean teamLocationOn = false;//是否开启组队位置
    /**
     * Records whether the last following mode was 3, so switchLocationMode can return to that
     * style from mode 1.
     */
    private boolean headingUp = false;//是否是以设备方向为屏幕方向
    /**
     * Navigation mode, changed only through setNavMode. In mode 3, map drags move the centre pin
     * that defines the end point; mode 4 is entered while the navigation service runs.
     */
    private int mode = DEFAULT_MODE;
    /**
     * Route whose altitude is charted. It must be set before startNavigation runs, and it is
     * cleared when the chart hides or the presenter returns no points.
     */
    private Lushu selectedLushu = null;//显示高程的路书
    private Lushu navLushu = null;//选择导航路书
    private List<EventAndClubData> teamList = new ArrayList<>();
    /**
     * Read from arguments; when false, the map-ready listener drops the map to mode 1 so it does
     * not follow the user.
     */
    private boolean centerMyLoc = false;
    /**
     * Voice choice passed to presenter.setLushuVisible. Each route-menu and route-dialog path sets
     * it back to true before use.
     */
    private boolean voiceEnabled = true;//语音播报是否打开
    /**
     * Set when the user moves the map during navigation. While set, it blocks switchLocationMode
     * and the nav text updates until the user taps the nav text to resume.
     */
    private boolean navPaused = false;//是否导航暂停
    /**
     * overlayFlags records active map features and menuFlags records open panels. Some paths set
     * only the menu bit (marker info, the shop panel, the chart panel), while hideMenus clears a
     * bit from both sets.
     */
    private int overlayFlags = 0;//覆盖层标识
    private int menuFlags = 0;//菜单状态标识
    /**
     * Main-thread handler for delayed work such as the zoom after navigation starts and the team
     * button icon. onDestroy drops all its pending callbacks.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Given to every bound map fragment. If no location has arrived yet, it builds a BDLocation at
     * MapDefaults' default location converted to GCJ-02 and keeps it in lastLocation, so later
     * readers see the same fallback.
     */
    private BaseMapFragment.LocationProvider locationProvider = new BaseMapFragment.LocationProvider() {

        @Override
        public BDLocation getLocation() {
            if (lastLocation == null) {
                lastLocation = new BDLocation();
                LatLng result = CoordinateTransform.toGcj02(MapDefaults.getDefaultLocation());
                lastLocation.setLatitude(result.latitude);
                lastLocation.setLongitude(result.longitude);
            }
            return lastLocation;
        }
    };

    /**
     * Receives locations from the LocationClient and from updateDisplayPoint. A copy is rejected
     * when its coordinate is invalid or its radius falls outside 0..500 m; for example, a radius
     * of 620 drops the reading and lastLocation keeps its old value. An accepted reading goes to
     * refreshLocation. It also broadcasts the accuracy, with -1 when there is no radius, but only
     * outside a workout and only for GPS-type readings.
     */
    @Override
    public void onReceiveLocation(BDLocation location) {
        if (location == null) {
            return;
        }
        BikeLogger.logDebug("location", "[Sport-Map] onReceiveLocation  : " + location.getLatitude() + ", " + location.getLongitude() + ", " + location.getRadius() + ", " + location.getCity() + ", " + location.getCoorType() + " " + location.getDirection());

        // Readings in Taiwan or Hong Kong are converted from GCJ-02 to WGS84 in place, before the
        // copy is made. refreshLocation then passes such readings to the Baidu map without its own
        // conversion. Because this changes the caller's object, lastLocation stores the converted
        // values too.
        if (GeoRegionUtils.isInTaiwanOrHongKongCoordinate(location.getLatitude(), location.getLongitude())) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            latLng = CoordinateTransform.gcjToWgs84(latLng);
            location.setLatitude(latLng.latitude);
            location.setLongitude(latLng.longitude);
        }

        BDLocation newLocation = new BDLocation(location);

        //准确性判断
        if (!AppUtils.isValidCoordinate(newLocation.getLatitude(), newLocation.getLongitude())
                || newLocation.getRadius() > 500
                || newLocation.getRadius() < 0) {
            return;
        }

        refreshLocation(newLocation);
        if (!isSporting && location.getLocType() == BDLocation.TypeGpsLocation) {
            sendEvent(R.id.msg_map_gps_accuracy, location.hasRadius() ? location.getRadius() : -1F);
        }
        // Assigned after refreshLocation, so refreshLocation still sees the previous reading
        // through this field.
        lastLocation = location;
    }

    /**
     * Packs all start-up options into the arguments. initMapTiles reads tile_type,
     * addCarShopMarker reads car-shop, the map-ready listener reads route_id, and readArguments
     * reads display_point and center_my_loc.
     */
    public static MapControlFragment newInstance(int mapTileType, DisplayPoint displayPoint,
                                                 long routeId, boolean centerMyLoc, Place car) {
        Bundle bundle = new Bundle();
        bundle.putInt("tile_type", mapTileType);
        bundle.putParcelable("display_point", displayPoint);
        bundle.putLong("route_id", routeId);
        bundle.putBoolean("center_my_loc", centerMyLoc);
        bundle.putParcelable("car-shop", car);
        MapControlFragment fragment = new MapControlFragment();

        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The host must be a SportActivity; any other context makes this cast throw. onDetach clears
     * the reference, which is why many methods return early when it is null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        sportActivity = ((SportActivity) context);
    }

    /**
     * The presenter exists before any view is built, and stopNavigation is called on it right
     * away. sheetState is seeded from the saved dashboard state, so the first bottom-sheet event
     * is compared against that value.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new SportMapPresenterImpl(this);
        presenter.stopNavigation();
        sheetState = AppSettings.getInstance().getDashboardState();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_map_control, container, false);
        // Created here because refreshNavDashboard, called from onViewCreated, already needs it.
        slideAnimController = new MapControlAnimator(this);
        return rootView;
    }

    /**
     * Binds every view, then runs setup in a fixed order. readArguments builds the map-ready
     * listener that bindMapListeners requires. setupListeners needs the activity's sport_content
     * view. The map is bound here only if attachMap already supplied a fragment; otherwise
     * attachMap binds it later.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar = (ViewGroup) view.findViewById(R.id.toolbar);
        searchView = view.findViewById(R.id.searchView);
        topMenuView = view.findViewById(R.id.top_menu_view);
        topMenuBg = view.findViewById(R.id.top_menu_bg);
        topMenuBar = (ViewGroup) view.findViewById(R.id.top_menu_bar);
        sportHomeHide = view.findViewById(R.id.sport_home_hide);
        cameraBtn = (ImageButton) view.findViewById(R.id.sport_menu_camera_btn);
        settingBtn = (ImageButton) view.findViewById(R.id.sport_menu_setting_btn);
        exitBtn = (TextView) view.findViewById(R.id.sport_menu_exit_btn);
        gpsStateText = (TextView) view.findViewById(R.id.sport_gps_state_tv);
        navInfoPanel = view.findViewById(R.id.nav_info_panel);
        navInfoIcon = (ImageView) view.findViewById(R.id.nav_info_icon);
        navInfoText = (TextView) view.findViewById(R.id.nav_info_text);
        compassView = (CompassView) view.findViewById(R.id.compass_view);
        roadBookBtn = (TextView) view.findViewById(R.id.road_book_btn);
        changeTileBtn = (TextView) view.findViewById(R.id.change_map_tile_btn);
        switchMapLayout = (RelativeLayout) view.findViewById(R.id.rl_switch_map);
        toolBoxBtn = (TextView) view.findViewById(R.id.tool_box_btn);
        cancelSosView = (ImageView) view.findViewById(R.id.map_cancel_sos);
        cadenceTrainingView = (ImageView) view.findViewById(R.id.map_cadence_training);
        altitudeChartBtn = (TextView) view.findViewById(R.id.altitude_chart_btn);
        teamLocBtn = (TextView) view.findViewById(R.id.team_loc_btn);
        locationBtn = (ImageButton) view.findViewById(R.id.location_btn);
        zoomView = view.findViewById(R.id.zoomView);
        zoomInBtn = view.findViewById(R.id.zoomIn);
        zoomOutBtn = view.findViewById(R.id.zoomOut);
        topControlLayout = (ViewGroup) view.findViewById(R.id.top_control_layout);
        bottomControlLayout = (ViewGroup) view.findViewById(R.id.bottom_control_layout);
        bottomPanel = (ViewGroup) view.findViewById(R.id.bottom_panel);
        measureInfoText = (TextView) view.findViewById(R.id.measure_info_text);
        measureInfoPanel = view.findViewById(R.id.measure_info_panel);
        quitMeasureView = view.findViewById(R.id.map_quit_measure);
        centerLocationIcon = (ImageView) view.findViewById(R.id.center_location_icon);
        markerInfoView = (MarkerInfoView) view.findViewById(R.id.marker_info_view);
        navInfoLayout = (MapNavInfoLayout) view.findViewById(R.id.map_nav_info_view);
        markerCarShopView = (MarkerCarShopView) view.findViewById(R.id.marker_car_shop);
        userInfoView = (SportMapUserInfoView) view.findViewById(R.id.sport_map_user_info);
        mapChartView = (SportMapAltitudeChartView) view.findViewById(R.id.altitude_chart_view);
        navigationStartBtn = (TextView) view.findViewById(R.id.navigation_start_btn);
        badgeView = (TextView) view.findViewById(R.id.badge_view);
        summaryText = view.findViewById(R.id.summary_text);
        summaryPanel = view.findViewById(R.id.summary_panel);
        detailPanel = view.findViewById(R.id.detail_panel);
        detailBtn = view.findViewById(R.id.detail_btn);
        beepView = view.findViewById(R.id.beep_view);

        roadBookBtn.setVisibility(View.INVISIBLE);
        switchMapLayout.setVisibility(View.INVISIBLE);
        toolBoxBtn.setVisibility(View.INVISIBLE);
        altitudeChartBtn.setVisibility(View.INVISIBLE);

        // The start button begins fully transparent; slideAnimController.toggleStartButton drives
        // it afterwards according to whether routes exist.
        navigationStartBtn.setAlpha(0);

        gpsStateHelper = new GpsStatusView(gpsStateText, mainHandler);
        readArguments();
        refreshNavDashboard();
        setupListeners();
        setupLocationClient();
        updateSosVisibility();
        if (mapFragment != null) {
            bindMapListeners();
            initMapTiles();
        }

        // readArguments has already stored this same DisplayPoint, so the duplicate check inside
        // updateDisplayPoint sees no movement and adds no track point. During a workout the user
        // icon is still updated.
        updateDisplayPoint(displayPoint);
        updateRedDotVisibility();
    }

    private void refreshNavDashboard() {
        // Shows the nav panel when the navigation service is already running as the view is built.
        slideAnimController.toggleNavPanel(NavServiceConnector.getInstance().isNavigating());
    }

    /**
     * Besides reading the arguments, this builds the map-ready listener, moves the presenter to
     * the default location, creates the team adapter, registers the navigation listener and
     * samples isSporting.
     */
    private void readArguments() {

        sportActivity = (SportActivity) getActivity();
        Bundle args = getArguments();
        if (args != null) {
            displayPoint = (DisplayPoint) args.getParcelable("display_point");
            // center_my_loc defaults to true here, but the field starts false. Without arguments,
            // the map-ready listener therefore switches the map to mode 1.
            centerMyLoc = args.getBoolean("center_my_loc", true);
        }

        // Runs each time a bound fragment reports ready, including a new fragment after a tile
        // change, so everything below is applied again to every map instance.
        mapStateListener = new BaseMapFragment.MapReadyListener() {
            @Override
            public void onMapReady(BaseMapFragment fragment) {
                mapReady = true;
                // The map tools hidden in onViewCreated can serve the rider now.
                roadBookBtn.setVisibility(View.VISIBLE);
                switchMapLayout.setVisibility(View.VISIBLE);
                toolBoxBtn.setVisibility(View.VISIBLE);
                // onZoomChanged may have disabled the zoom buttons on an earlier map. Each button
                // is enabled again only when the new map's zoom is strictly inside its limit.
                if (!zoomInBtn.isEnabled() && mapFragment.getZoomLevel() < mapFragment.getZoomLimit(true)) {
                    zoomInBtn.setEnabled(true);
                }
                if (!zoomOutBtn.isEnabled() && mapFragment.getZoomLevel() > mapFragment.getZoomLimit(false)) {
                    zoomOutBtn.setEnabled(true);
                }

                if (isSporting) {
                    RemoteServiceManager.getInstance().pauseWorkout();
                }

                Bundle arguments = getArguments();
                // route_id falls back to 0 when the arguments lack it; the presenter is asked to
                // select that id in either case.
                long chooseLushuId = arguments != null ? getArguments().getLong("route_id", 0L) : 0L;

                if (!centerMyLoc) {
                    setMapMode(1);
                }

                presenter.selectLushu(chooseLushuId);
                // removeLushu receives the id of the current DisplayPoint, or 0 when there is
                // none.
                presenter.removeLushu(displayPoint != null ? displayPoint.getId() : 0L);

                if (teamLocationOn) {
                    requestTeamLocation(true);
                }

                // The shop from the arguments is added on every ready event, so after a tile
                // change the new map gets the marker again and the shop panel reopens.
                addCarShopMarker();

                // User status 1 is the value setCameraMode stores when SOS is turned on. The map's
                // location tracking follows that stored status.
                boolean sosOn = AppSettings.getInstance().getUserStatus() == 1;
                mapFragment.setLocationTracking(sosOn);
                // Navigation that is already running puts the UI into mode 4, so the nav panel,
                // follow mode and zoom match it.
                if (NavServiceConnector.getInstance().isNavigating()) {
                    setNavMode(4);
                }
                sendEvent(R.id.msg_map_request_map_area);
            }
        };
        LatLng defaultLocation = MapDefaults.getDefaultLocation();
        presenter.moveToPoint(GeoPoint.fromEarth(defaultLocation.latitude, defaultLocation.longitude));

        teamAdapter = new EventAndClubListAdapter(getActivity(), teamList);

        // Logged-in users get setLocationEnabled(false) here; showTeamLocation calls it with true
        // when the team list is still empty.
        if (App.getInstance().isLoggedIn()) {
            presenter.setLocationEnabled(false);
        }

        // NavCallback holds this fragment and is removed in onDestroy. lastNavUpdate starts now,
        // so the first chart redraw during navigation waits a full NAV_UPDATE_INTERVAL_MS.
        navListener = new NavCallback(this);
        NavServiceConnector.getInstance().addListener(navListener);
        lastNavUpdate = System.currentTimeMillis();

        isSporting = RemoteServiceManager.getInstance().isSporting();
    }

    /**
     * 初始化定位参数
     */
    private void setupLocationClient() {
        // The client is only configured and registered here; onResume and the sport-state event
        // start it. It delivers GCJ-02 readings every 2000 ms without addresses, and simulated GPS
        // is allowed only in debuggable builds.
        if (sportActivity == null) {
            return;
        }
        locationClient = new LocationClient(sportActivity.getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); //高精度定位模式
        option.setScanSpan(2000);//时间间隔
        option.setOpenGps(true); //打开gps
        option.setEnableSimulateGps(EnginUtil.isDebuggable(sportActivity));
        option.setCoorType("gcj02");
        option.setIsNeedAddress(false);
        locationClient.registerLocationListener(this);
        locationClient.setLocOption(option);
    }

    private void setupListeners() {
        // Quick nav plans a track to the stored destination. Cancel returns to mode 1 and clears
        // the nav point from both flag sets, which brings the dashboard back if no other panel
        // remains open.
        navInfoLayout.setNavListener(new MapNavInfoLayout.NavListener() {
            @Override
            public void onQuickNavClick() {
                drawTrackToDestination();
            }

            @Override
            public void onCancelNavClick() {
                showToastRes(R.string.map_cancel_nav_plan);

                setNavMode(1);
                removeOverlayFlag(FLAG_NAV_POINT);

                setMenuFlag(FLAG_NAV_POINT, false);
            }
        });

        //车店
        markerCarShopView.setCarShopClickListener(new MarkerCarShopView.OnCarShopClickListener() {
            @Override
            public void onNavigate(double lat, double lng) {
                //隐藏车店
                hideMenus(FLAG_CAR_SHOP);

                //开始路书规划
                destination = new LatLng(lat, lng);
                // Navigating from a shop first closes the shop panel, then plans a track from the
                // default location to the shop's coordinates.
                drawTrackToDestination();
            }

            @Override
            public void onDetailClick(Place place) {
                // The detail screen's result comes back to onActivityResult under
                // REQUEST_PLACE_DETAIL.
                Intent intent = new Intent(getActivity(), BikePlaceDetailActivity.class);
                intent.putExtra("place", (Parcelable) place);
                intent.putExtra("mapPoi", place.getPoi());
                intent.putExtra("fromMap", true);
                startActivityForResult(intent, REQUEST_PLACE_DETAIL);
            }
        });

        // The tool box popup attaches to the activity's sport_content view, so sportActivity must
        // already be set when this runs.
        ViewGroup root = (ViewGroup) sportActivity.findViewById(R.id.sport_content);
        toolBox = new SportMapToolBox(toolBoxBtn, root, new SportMapToolBox.ToolBoxListener() {
            @Override
            public void onAltitudeClick() {
                MobclickAgent.onEventValue(App.getInstance(), "v30_map_tool_altitude", null, 1);
                startAltitudeMeasure();
            }

            @Override
            public void onDistanceClick() {
                MobclickAgent.onEventValue(App.getInstance(), "v30_map_tool_distance", null, 1);
                startDistanceMeasure();
            }

            @Override
            public void onSosClick() {
                MobclickAgent.onEventValue(App.getInstance(), "v30_map_tool_sos", null, 1);
                if (!App.getInstance().isLoggedIn()) {
                    App.getInstance().redirectToLogin();
                    return;
                }
                // Status 1 means SOS is already on, so only a hint is shown; any other status asks
                // for confirmation first.
                if (AppSettings.getInstance().getUserStatus() == 1) {
                    showToastRes(R.string.map_clear_sos_hint);
                } else {
                    showSosDialog();
                }
            }
        });

        // Rotates the map to the compass heading, throttled. A reading passes only when a location
        // exists and either more than 300 ms have gone by since the last accepted reading or the
        // heading moved more than 5 degrees. For example, a 3-degree change 100 ms after the last
        // one is dropped, while the same change 400 ms later is applied. lastChangeTime lives in
        // this listener, and lastOrientation is shared with toggleOrientation.
        orientationListener = new CompassHelper.OrientationListener() {
            long lastChangeTime = System.currentTimeMillis();

            @Override
            public void onOrientationChanged(float orientation) {
                long now = System.currentTimeMillis();
                if ((now - lastChangeTime > 300 || Math.abs(lastOrientation - orientation) > 5f)
                        && lastLocation != null) {
                    Log.i(TAG, "onOrientationChanged: t=" + (now - lastChangeTime) + " r=" + Math.abs(lastOrientation - orientation));
                    lastOrientation = orientation;
                    lastChangeTime = now;
                    if (isMapReady()) {
                        mapFragment.setBearing(lastOrientation);
                    }
                }
            }
        };

        // Each plain button below routes into onClick, which dispatches on the view id.
        sportHomeHide.setOnClickListener(this);

        //菜单，标题
        searchView.setOnClickListener(this);

        cameraBtn.setOnClickListener(this);
        settingBtn.setOnClickListener(this);
        exitBtn.setOnClickListener(this);

        //切换地图
        roadBookBtn.setOnClickListener(this);
        changeTileBtn.setOnClickListener(this);
        toolBoxBtn.setOnClickListener(this);
        altitudeChartBtn.setOnClickListener(this);
        teamLocBtn.setOnClickListener(this);
        locationBtn.setOnClickListener(this);

        zoomInBtn.setOnClickListener(this);
        zoomOutBtn.setOnClickListener(this);
        quitMeasureView.setOnClickListener(this);

        navigationStartBtn.setOnClickListener(this);

        //SOS
        cancelSosView.setOnClickListener(this);
        cadenceTrainingView.setOnClickListener(this);
    }

    /**
     * 注册监听器
     */
    private void bindMapListeners() {

        // Binding needs mapStateListener from readArguments. If attachMap runs before
        // onViewCreated, nothing is bound here and onViewCreated binds later. Each call installs a
        // fresh event listener on the current fragment.
        if (mapStateListener == null) {
            return;
        }

        mapFragment.setMapListener(mapStateListener);
        mapFragment.setLocationProvider(locationProvider);

        //绑定map listener
        mapFragment.setMapEventListener(new BaseMapFragment.MapEventListener() {

            // True between the first unfinished status change and the finished one, so the
            // floating pin image is set only once per drag.
            boolean moving = false;

            @Override
            public void onMapLongClick(Object map, Object point) {
                handleMapLongClick(map, (LatLng) point);
            }

            @Override
            public void onMapClick(Object map, Object point) {
                handleMapClick(map, (LatLng) point);
            }

            // Any reported map movement drops the location mode to 1 and pauses a running
            // navigation; the user resumes by tapping the nav info text.
            @Override
            public void onMapStatusChanged(Object map, boolean finished) {
                if (locationMode != 1) {
                    setMapMode(1);
                }
                if (NavServiceConnector.getInstance().isNavigating() && !navPaused) {
                    setNavPaused(true);
                }
                if (finished) {
                    moving = false;
                    // In mode 3, the pin in the screen centre marks the end point. When movement
                    // finishes, the pin lands with 30 dp padding, and the map centre becomes the
                    // WGS84 destination (converted from BD-09 on the Baidu map, or with toWgs84
                    // otherwise). The shown distance is measured from MapDefaults' default
                    // location.
                    if (mode == 3) {
                        centerLocationIcon.setImageResource(R.drawable.map_navi_end_point);
                        centerLocationIcon.setPadding(0, 0, 0, DensityUtil2.dp2px(App.getInstance(), 30.0F));
                        LatLng center = mapFragment.getCenter();
                        destination = mapFragment instanceof BaiduMapFragment ? CoordinateTransform.bd09ToWgs84(center) : CoordinateTransform.toWgs84(center);
                        showDashboard(false);
                        navInfoLayout.show(destination);
                        LatLng from = MapDefaults.getDefaultLocation();
                        navInfoLayout.onDistanceChanged(GeoUtils.distanceBetween(from, destination));
                    } else if (mode == 4 && navInfoLayout.isShown()) {
                        navInfoLayout.hide();
                        showDashboard(true);
                    }
                } else if (!moving) {
                    moving = true;
                    // While the map is still moving in mode 3, the pin switches to its floating
                    // image with 40 dp padding, 10 dp higher than the landed pin.
                    if (mode == 3) {
                        centerLocationIcon.setImageResource(R.drawable.map_navi_end_point_float);
                        centerLocationIcon.setPadding(0, 0, 0, DensityUtil2.dp2px(App.getInstance(), 40.0F));
                    }
                }
            }

            // The tapped point is converted to WGS84 first; a MapView instance means the Baidu
            // map. In a measurement mode the tap adds a distance or altitude marker and closes the
            // other panels. Otherwise it steps the dashboard (3 to 5, 5 to 4) and closes every
            // panel except the nav point. The selected online POI is cleared in every case.
            public void handleMapClick(Object map, LatLng point) {
                //非绑定地图用国测局坐标，需要转换为WGS84
                LatLng wgs84Point;
                if (map instanceof MapView) {
                    wgs84Point = CoordinateTransform.bd09ToWgs84(point);
                } else {
                    wgs84Point = CoordinateTransform.toWgs84(point);
                }

                if (hasOverlayFlag(FLAG_DISTANCE_MEASURE)) {
                    hideOtherMenus(FLAG_DISTANCE_MEASURE);//关闭其他浮层
                    MapLocationUtils.showDistanceMarker(MapControlFragment.this, point, wgs84Point, measureInfoText);
                } else if (hasOverlayFlag(FLAG_ALTITUDE_MEASURE)) {
                    hideOtherMenus(FLAG_ALTITUDE_MEASURE);//关闭其他浮层
                    MapLocationUtils.showAltitudeMarker(MapControlFragment.this, point, wgs84Point, measureInfoText);
                } else {
                    if (sheetState == 3) {
                        setDashboardState(5);
                        MobclickAgent.onEventValue(App.getInstance(), "v30_click_map", null, 1);
                    } else if (sheetState == 5) {
                        setDashboardState(4);
                        MobclickAgent.onEventValue(App.getInstance(), "v30_click_map", null, 1);
                    }
                    hideOtherMenus(FLAG_NAV_POINT);//关闭其他浮层
                    // hideOtherMenus clears only flags whose menu bit is set. This call also drops
                    // overlay-only bits, such as the chart flag that startNavigation sets before
                    // the presenter answers.
                    removeOverlayFlag(FLAG_LATEST_LOCATION | FLAG_CAR_SHOP | FLAG_MARKER_INFO
                            | FLAG_DISTANCE_MEASURE | FLAG_ALTITUDE_MEASURE | FLAG_ALTITUDE_CHART);
                }

                //清除之前的在线POI提示信息
                mapFragment.selectOverlay((Object) null);
            }

            // A long press places a navigation end point unless navigation is running;
            // setNavEndPoint also ignores it in mode 3.
            public void handleMapLongClick(Object map, LatLng point) {
                //非绑定地图用国测局坐标，需要转换为WGS84
                LatLng wgs84Point = map instanceof MapView ? CoordinateTransform.bd09ToWgs84(point)
                        : CoordinateTransform.toWgs84(point);
                // nav mode cant long click
                if (NavServiceConnector.getInstance().isNavigating()) {
                    return;
                }
                setNavEndPoint(point, wgs84Point);
            }

            // Ignored during navigation. A Baidu Marker carries its data in an extra-info Bundle
            // under infoPoint, map_poi or latestLocation, while an osmdroid Marker carries it as
            // its related object. The POI-info and shop branches close other panels but leave
            // measurement running, while the teammate branch closes every other panel including
            // measurement. Each branch then opens its panel and moves the map to the marker.
            @Override
            public void onMarkerClick(Object marker) {
                if (NavServiceConnector.getInstance().isNavigating()) {
                    return;
                }

                if (marker instanceof Marker) {
                    Marker bdMarker = (Marker) marker;
                    if (bdMarker.getExtraInfo() == null) {
                        return;
                    }
                    Bundle bundle = bdMarker.getExtraInfo();
                    if (bundle.containsKey("infoPoint")) {
                        IBasePOI poi = (IBasePOI) bundle.getParcelable("infoPoint");
                        if (poi != null) {
                            showDashboard(false);
                            hideOtherMenus(FLAG_MARKER_INFO | FLAG_DISTANCE_MEASURE | FLAG_ALTITUDE_MEASURE);
                            markerInfoView.showPoi(poi);
                            setMenuFlag(FLAG_MARKER_INFO, true);
                            // Only the fragment's mode changes here; locationMode and the location
                            // button keep their values, unlike a call to setMapMode.
                            if (locationMode != 1) {
                                mapFragment.setMapMode(1);
                            }
                        }
                    } else if (bundle.containsKey("map_poi")) {
                        showDashboard(false);
                        MapPOI mapPoi = (MapPOI) bundle.getParcelable("map_poi");
                        // Only POI types 1 and 2 open the shop panel; the dashboard is hidden
                        // first for any map_poi marker.
                        if (mapPoi != null && (mapPoi.getType() == 1 || mapPoi.getType() == 2)) {
                            Place place = (Place) mapPoi.getExtObject();
                            hideOtherMenus(FLAG_CAR_SHOP | FLAG_DISTANCE_MEASURE | FLAG_ALTITUDE_MEASURE);
                            markerCarShopView.showPlace(place);
                            setMenuFlag(FLAG_CAR_SHOP, true);
                            mapFragment.selectOverlay(bdMarker);

                            // Analytics records whether this shop's discount is enabled.
                            boolean isRedPacket = BikePlaceDiscountPrefs.getInstance().isPlaceDiscountEnabled(place.getId());
                            MobclickAgent.onEventValue(App.getInstance(), "v20_Map_poi_shop", null, 1);
                            MobclickAgent.onEventValue(App.getInstance(), isRedPacket ? "v30_map_redpacket" : "v30_map_shop", null, 1);
                        }
                    } else if (bundle.containsKey("latestLocation")) {
                        //显示车友位置
                        LatestLocation location = (LatestLocation) bundle.getParcelable("latestLocation");
                        showLatestLocation(location);
                        mapFragment.selectOverlay(bdMarker);
                    }
                    // Runs for every Baidu marker that has extra info, even when none of the three
                    // keys matched.
                    mapFragment.moveTo(bdMarker.getPosition().latitude, bdMarker.getPosition().longitude);
                } else {
                    // Any marker that is not a Baidu Marker is cast to an osmdroid Marker.
                    org.osmdroid.views.overlay.Marker overlay = (org.osmdroid.views.overlay.Marker) marker;
                    Object poiObj = overlay.getRelatedObject();
                    if (poiObj == null) {
                        return;
                    }
                    if (poiObj instanceof IBasePOI) {
                        showDashboard(false);
                        IBasePOI xingzhePOI = (IBasePOI) poiObj;
                        if (xingzhePOI instanceof Place) {
                            MobclickAgent.onEventValue(App.getInstance(), "v20_Map_poi_shop", null, 1);
                            hideOtherMenus(FLAG_CAR_SHOP | FLAG_DISTANCE_MEASURE | FLAG_ALTITUDE_MEASURE);
                            markerCarShopView.showPlace((Place) xingzhePOI);
                            setMenuFlag(FLAG_CAR_SHOP, true);
                        } else {
                            hideOtherMenus(FLAG_MARKER_INFO | FLAG_DISTANCE_MEASURE | FLAG_ALTITUDE_MEASURE);
                            markerInfoView.showPoi(xingzhePOI);
                            setMenuFlag(FLAG_MARKER_INFO, true);
                        }
                        //移动
                        mapFragment.moveTo(overlay.getPosition().getLatitude(), overlay.getPosition().getLongitude());
                    } else if (poiObj instanceof MapPOI) {
                        MapPOI mapPoi = (MapPOI) poiObj;
                        if (mapPoi.getType() == 1 || mapPoi.getType() == 2) {
                            MobclickAgent.onEventValue(App.getInstance(), "v20_Map_poi_shop", null, 1);
                            hideOtherMenus(FLAG_CAR_SHOP | FLAG_DISTANCE_MEASURE | FLAG_ALTITUDE_MEASURE);
                            markerCarShopView.showPlace((Place) mapPoi.getExtObject());
                            setMenuFlag(FLAG_CAR_SHOP, true);
                            mapFragment.selectOverlay(overlay);
                        }
                    } else if (poiObj instanceof LatestLocation) {
                        showLatestLocation((LatestLocation) poiObj);
                        mapFragment.selectOverlay(overlay);
                    }
                }
            }

            // Tapping a drawn route opens the route menu. The route comes from the Baidu
            // polyline's lushu extra or from the osmdroid overlay's related object.
            @Override
            public void onPolylineClick(Object marker) {
                if (marker instanceof Polyline) {
                    Bundle bundle = ((Polyline) marker).getExtraInfo();
                    if (bundle != null && bundle.getParcelable("lushu") != null) {
                        Lushu lushu = (Lushu) bundle.getParcelable("lushu");
                        showLushuMenu(lushu);
                    }
                } else {
                    Object data = ((PolylineOverlay) marker).getRelatedObject();
                    if (data != null && data instanceof Lushu) {
                        showLushuMenu((Lushu) data);
                    }
                }
            }

            // Each zoom button is enabled exactly while the zoom is strictly inside its limit. For
            // example, with a maximum of 19, zoom 19 disables zoom-in and zoom 18.5 enables it
            // again.
            @Override
            public void onZoomChanged(float currentZoom) {
                //放大和缩小按钮的可用状态
                if (zoomInBtn.isEnabled()) {
                    if (currentZoom >= mapFragment.getZoomLimit(true)) {
                        zoomInBtn.setEnabled(false);
                    }
                } else {
                    if (currentZoom < mapFragment.getZoomLimit(true)) {
                        zoomInBtn.setEnabled(true);
                    }
                }
                if (zoomOutBtn.isEnabled()) {
                    if (currentZoom <= mapFragment.getZoomLimit(false)) {
                        zoomOutBtn.setEnabled(false);
                    }
                } else {
                    if (currentZoom > mapFragment.getZoomLimit(false)) {
                        zoomOutBtn.setEnabled(true);
                    }
                }
            }
        });
    }

    /**
     * Adds the shop from the arguments as a marker and opens its panel. A checked shop uses a
     * selected icon at scale 0.82, with the coupon variant when it has coupons and its discount is
     * enabled; an unchecked shop keeps the blue icon at 0.95. The coordinate goes through
     * toGpsCoordinate for the Baidu map and toGcj02 otherwise.
     */
    private void addCarShopMarker() {
        if (sportActivity == null) {
            return;
        }
        Bundle bundle = getArguments();
        Place carShop = bundle == null ? null : (Place) bundle.getParcelable("car-shop");
        if (carShop == null) {
            return;
        }
        int iconId = R.drawable.bike_place_blue_map_icon;
        float scale;
        if (carShop.isChecked()) {
            //是否有折扣
            if (carShop.getCoupons().size() > 0 && BikePlaceDiscountPrefs.getInstance().isPlaceDiscountEnabled(carShop.getId())) {
                iconId = R.drawable.ic_marker_shop_auth_coupon_selected;
            } else {
                iconId = R.drawable.ic_marker_shop_auth_selected;
            }
            scale = 0.82F;
        } else {
            scale = 0.95F;
        }

        LatLng latLng = carShop.getLatLng();
        latLng = mapFragment instanceof BaiduMapFragment ? CoordinateTransform.toGpsCoordinate(latLng) : CoordinateTransform.toGcj02(latLng);

        Drawable drawable = ResourcesCompat.getDrawable(getResources(), iconId, sportActivity.getTheme());
        // The shop is stored on the marker under infoPoint, so a later click on the Baidu map
        // opens the POI info panel for it, while on osmdroid the Place related object opens the
        // shop panel.
        Object overlay = mapFragment.addMarker(9, latLng, drawable, null, 0.5f, scale);
        if (overlay instanceof Marker) {
            Bundle data = new Bundle();
            data.putParcelable("infoPoint", carShop);
            ((Marker) overlay).setExtraInfo(data);
        } else if (overlay instanceof org.osmdroid.views.overlay.Marker) {
            ((org.osmdroid.views.overlay.Marker) overlay).setRelatedObject(carShop);
        }
        // Hides the dashboard and centres on the shop. FLAG_CAR_SHOP is set in menuFlags only, not
        // in overlayFlags.
        showDashboard(false);
        mapFragment.moveTo(latLng.latitude, latLng.longitude);
        setMenuFlag(FLAG_CAR_SHOP, true);
        markerCarShopView.showPlace(carShop);
    }

    public void updateSosVisibility() {
        // The cancel-SOS button shows only for a logged-in user whose stored status is 1.
        boolean issos = App.getInstance().isLoggedIn() && AppSettings.getInstance().getUserStatus() == 1;
        cancelSosView.setVisibility(issos ? View.VISIBLE : View.GONE);
    }

    public void updateCadenceVisibility() {
        // The cadence shortcut shows only while the beep is playing and the sheet is in state 4 or
        // 5.
        boolean beepForeground = BeepManager.isPlaying() && (sheetState == 4 || sheetState == 5);
        cadenceTrainingView.setVisibility(beepForeground ? View.VISIBLE : View.GONE);
    }

    /**
     * Restarts the compass only in location mode 3. Location updates start unless a workout is
     * being replayed, which needs both sporting and replaying to be true. On a ready map it also
     * calls presenter.startNavigation and removeLushu and resumes team polling.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateCadenceVisibility();
        toggleOrientation(locationMode == 3, false);//重新激活方向传感器
        if (!isSporting || !EnginUtil.getReplaying()) {
            locationClient.start();
            sendEvent(R.id.msg_map_gps_start_searching);
        }
        presenter.reset();
        if (mapReady) {
            presenter.startNavigation();
            presenter.removeLushu(displayPoint == null ? 0L : displayPoint.getId());
            if (teamLocationOn) {
                requestTeamLocation(true);
            }
        }
    }

    /**
     * Stops the compass and, if it is running, the location client, then broadcasts accuracy -1.
     * It then calls presenter.onMapReady, and presenter.showCompass when team location is on.
     */
    @Override
    public void onPause() {
        super.onPause();
        toggleOrientation(false, false);
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.stop();
            sendEvent(R.id.msg_map_gps_accuracy, -1F);
        }
        presenter.onMapReady();
        if (teamLocationOn) {
            presenter.showCompass();
        }
    }

    private boolean isMapReady() {
        // mapReady alone is not enough, because it is reset only on tile changes. The fragment
        // must also exist and be added and not detached.
        return mapFragment != null && mapReady && mapFragment.isAdded() && !mapFragment.isDetached();
    }

    /**
     * While sporting, each DisplayPoint's WGS84 location becomes a GCJ-02 BDLocation pushed
     * through onReceiveLocation, so the user icon follows the workout. A track point is added only
     * when latitude or longitude differs from the previous DisplayPoint. The point is stored even
     * when not sporting.
     */
    private void updateDisplayPoint(DisplayPoint displayPoint) {
        if (displayPoint == null) {
            return;
        }

        Location lastLocation = this.displayPoint == null ? null : this.displayPoint.getLocation();
        Location currentLocation = displayPoint.getLocation(); //WGS84 Coordinate

        if (isSporting && currentLocation != null) { //update user icon while sport
            BDLocation location = new BDLocation();

            LatLng gcjPoint = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
            gcjPoint = CoordinateTransform.toGcj02(gcjPoint);
            location.setLatitude(gcjPoint.latitude);
            location.setLongitude(gcjPoint.longitude);

            location.setSpeed(currentLocation.getSpeed());
            location.setDirection(currentLocation.getBearing());
            location.setRadius(currentLocation.getAccuracy());
            // Marked as a GPS reading; onReceiveLocation still skips the accuracy broadcast
            // because isSporting is true on this path.
            location.setLocType(BDLocation.TypeGpsLocation);
            onReceiveLocation(location);

            if (isMapReady() && (lastLocation == null
                    || lastLocation.getLatitude() != currentLocation.getLatitude()
                    || lastLocation.getLongitude() != currentLocation.getLongitude())) {
                // Track points are added in WGS84, unlike the GCJ-02 location passed to
                // onReceiveLocation above.
                mapFragment.addTrackPoint(currentLocation.getLatitude(), currentLocation.getLongitude());
            }

            if (NavServiceConnector.getInstance().isNavigating()) {
                long now = System.currentTimeMillis();
                if (now - lastNavUpdate > NAV_UPDATE_INTERVAL_MS) {
                    // The chart redraw starts from the GCJ-02 position.
                    updateLushuPoints(gcjPoint, lushuPoints);
                    lastNavUpdate = now;
                }
            }
        }

        this.displayPoint = displayPoint;
    }

    /**
     * control dashboard behavior (hide panel)
     * @param show  true show dashboard, otherwise hide
     */
    private void showDashboard(boolean show) {
        // cancelNavigation is given the opposite message id, and then the requested message is
        // sent 30 ms later, so a quick show followed by a hide works on the hide message.
        if (show) {
            cancelNavigation(R.id.msg_map_hide_dashboard);
            sendEvent(R.id.msg_map_show_dashboard, 30L);
        } else {
            cancelNavigation(R.id.msg_map_show_dashboard);
            sendEvent(R.id.msg_map_hide_dashboard, 30L);
        }
    }

    /**
     * control dashboard behavior (state switch)
     */
    private void setDashboardState(int state) {
        // Same pattern as showDashboard: the pending state message id goes to cancelNavigation,
        // and the new state travels in arg1 after 30 ms.
        cancelNavigation(R.id.msg_map_set_dashboard_state);
        sendEvent(R.id.msg_map_set_dashboard_state, state, 0, 30L);
    }

    /**
     * The Baidu map gets the location converted by convertBdLocation, except in Taiwan or Hong
     * Kong where it is passed unchanged; the osmdroid map always gets it unchanged. In location
     * mode 2 the map recentres unless the sheet is in state 4. An open shop panel receives the
     * WGS84 position even when the map is not ready.
     */
    private void refreshLocation(BDLocation location) {
        BikeLogger.logInfo(TAG, "refreshLocation: lat=" + location.getLatitude() + " lng=" + location.getLongitude());
        if (isMapReady()) {
            if (mapFragment instanceof BaiduMapFragment) {
                if (GeoRegionUtils.isInTaiwanOrHongKongCoordinate(location.getLatitude(), location.getLongitude())) {
                    mapFragment.updateLocation(location);
                } else {
                    mapFragment.updateLocation(CoordinateTransform.convertBdLocation(location));
                }
            } else if (mapFragment instanceof OsmMapFragment) {
                mapFragment.updateLocation(location);
            }
            if (locationMode == 2 && sheetState != 4) {
                mapFragment.centerOnCurrentLocation();
            }
        }
        if (markerCarShopView.isShowing()) {
            LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
            point = CoordinateTransform.toWgs84(point);
            markerCarShopView.setCurrentLocation(point.latitude, point.longitude);
        }
    }

    /**
     * control orientation listener
     * @param activated true激活方向传感器
     * @param resetLast true执行清空最后一次方向值
     */
    private void toggleOrientation(boolean activated, boolean resetLast) {
        // Acts only on a change. Activation calls CompassHelper.start with the listener and stores
        // whether it started; deactivation stops it and, when resetLast is true, forgets the last
        // heading.
        if (activated && !orientationActive) {
            orientationActive = CompassHelper.getInstance().start(3, orientationListener);
        } else if (!activated && orientationActive) {
            CompassHelper.getInstance().stop();
            orientationActive = false;
            if (resetLast) {
                lastOrientation = -1;
            }
        }
    }

    /**
     * Called by the tile chooser before a switch. It clears overlays of kind 2, all measurement
     * state and the destination, and hides the altitude chart. It also leaves navigation mode
     * unless navigation is running.
     */
    private void resetMeasure() {
        mapFragment.clearOverlays(2);
        measuredDistance = 0;
        measurePoint = null;
        altitudeMarker = null;
        destination = null;
        hideMenus(FLAG_ALTITUDE_CHART);
        if (!NavServiceConnector.getInstance().isNavigating()) {
            setNavMode(1);
        }
    }

    /**
     * 定位按钮点击处理
     */
    void switchLocationMode() {
        // From mode 1 the button returns to the last following style (3 if headingUp is set, else
        // 2); from 2 or 3 it toggles between them. For example, mode 2 with headingUp false goes
        // to 3, and the next press, now with headingUp true, goes back to 2. It does nothing while
        // navigation runs unpaused.
        MobclickAgent.onEventValue(App.getInstance(), "map_location", null, 1);
        if (NavServiceConnector.getInstance().isNavigating() && !navPaused) {
            return;
        }
        if (locationMode == 1) {
            setMapMode(headingUp ? 3 : 2);
        } else {
            setMapMode(!headingUp ? 3 : 2);
        }
    }

    /**
     * 开启高程测量
     */
    void startAltitudeMeasure() {
        // Refused while navigating or when already on. Otherwise it turns on altitude measuring in
        // both flag sets and closes panels other than measurement. It then switches distance
        // measuring off, dropping the last measured point when overlays of kind 5 were removed.
        if (NavServiceConnector.getInstance().isNavigating()) {
            showToastRes(R.string.map_end_nav_first_tips);
            return;
        }

        if (hasOverlayFlag(FLAG_ALTITUDE_MEASURE)) {
            App.getInstance().showToastRes(R.string.map_clear_altitude_hint);
            return;
        }

        AnimationUtil.slideIn(measureInfoPanel, true, null);

        setMenuFlag(FLAG_ALTITUDE_MEASURE, true);
        addOverlayFlag(FLAG_ALTITUDE_MEASURE);
        hideOtherMenus(FLAG_DISTANCE_MEASURE | FLAG_ALTITUDE_MEASURE);
        if (hasOverlayFlag(FLAG_DISTANCE_MEASURE)) {
            //关掉距离测量功能
            if (mapFragment.clearOverlays(5)) {
                measurePoint = null;
            }
            removeOverlayFlag(FLAG_DISTANCE_MEASURE);
            setMenuFlag(FLAG_DISTANCE_MEASURE, false);
        }

        App.getInstance().showToastRes(R.string.map_click_show_altitude);
        measureInfoText.setText(R.string.map_measure_altitude_text);
    }

    void startDistanceMeasure() {
        // Mirror of startAltitudeMeasure with the roles swapped. Switching altitude off clears
        // overlays of kind 4 and leaves measurePoint alone.
        if (NavServiceConnector.getInstance().isNavigating()) {
            showToastRes(R.string.map_end_nav_first_tips);
            return;
        }

        if (hasOverlayFlag(FLAG_DISTANCE_MEASURE)) {
            App.getInstance().showToastRes(R.string.map_clear_distance_hint);
            return;
        }

        AnimationUtil.slideIn(measureInfoPanel, true, null);

        setMenuFlag(FLAG_DISTANCE_MEASURE, true);
        addOverlayFlag(FLAG_DISTANCE_MEASURE);
        hideOtherMenus(FLAG_DISTANCE_MEASURE | FLAG_ALTITUDE_MEASURE);
        if (hasOverlayFlag(FLAG_ALTITUDE_MEASURE)) {
            //关掉高程测量模式
            mapFragment.clearOverlays(4);
            removeOverlayFlag(FLAG_ALTITUDE_MEASURE);
            setMenuFlag(FLAG_ALTITUDE_MEASURE, false);
        }

        App.getInstance().showToastRes(R.string.map_click_measure_distance);
        measureInfoText.setText(R.string.map_measure_distance_text);
    }

    /**
     * Asks for confirmation; the positive button calls setSosState(1).
     */
    public void showSosDialog(){
        if (sportActivity == null) {
            return;
        }
        new StyledAlertDialogBuilder(sportActivity)
                .setTitle(R.string.dialog_prompt)
                .setMessage(R.string.map_sos_open_confirm)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setSosState(1);
                    }
                }).show();
    }

    /**
     * Passes the state to presenter.setZoomLevel and marks the activity result with sos_changed.
     * The activity's existing result intent is reused, so earlier extras stay in it.
     */
    public void setSosState(int state) {
        presenter.setZoomLevel(state);

        if (sportActivity != null) {
            Intent data = sportActivity.getResultIntent();
            data.putExtra("sos_changed", true);
            sportActivity.setResult(Activity.RESULT_OK, data);
        }
    }

    /**
     * Stores the state as the user status and toasts on state 1. The cancel button and map
     * tracking follow the state, and a ready map also gets an SOS layout value of 126 when on and
     * 80 when off.
     */
    @Override
    public void setCameraMode(int state) {
        AppSettings.getInstance().setUserStatus(state);
        if (state == 1) {
            App.getInstance().showToast(getResources().getString(R.string.map_request_sos_success));
        }
        cancelSosView.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
        if (isMapReady()) {
            boolean sosOn = state == 1;
            mapFragment.setLocationTracking(sosOn);
            mapFragment.updateSosLayout(sosOn ? 126 : 80);
        }
    }

    @Override
    public void showPoint(DisplayPoint displayPoint) {
        updateDisplayPoint(displayPoint);
    }

    /**
     * 显示或关闭高程图
     */
    void toggleAltitudeChart() {

        // With a single route the altitude is charted directly, and with several the chooser
        // dialog lets the user pick. A press while the chart flag is set hides the chart.
        if (lushus.isEmpty()) {
            App.getInstance().showToastRes(R.string.map_load_road_book_first);
            return;
        }
        if (hasOverlayFlag(FLAG_ALTITUDE_CHART)) { //关闭高程
            hideMenus(FLAG_ALTITUDE_CHART);
        } else if (lushus.size() > 1) { //显示路书选择列表
            showLushuChooser();
        } else {
            selectedLushu = lushus.get(0);
            startNavigation();
        }
    }

    /**显示团队成员分享位置列表*/
    void showTeamLocation() {
        // Requires login. With a loaded team list the dialog opens; otherwise
        // presenter.setLocationEnabled(true) is called, and showEvents is where teamList gets
        // filled.
        MobclickAgent.onEventValue(App.getInstance(), "v30_map_teammate", null, 1);
        MobclickAgent.onEventValue(App.getInstance(), "map_team", null, 1);
        if (!App.getInstance().isLoggedIn()) {
            App.getInstance().redirectToLogin();
            return;
        }
        if (teamList != null && !teamList.isEmpty()) {
            showTeamDialog();
        } else {
            presenter.setLocationEnabled(true);
        }
    }

    /**
     * 显示团队选择列表
     */
    private void showTeamDialog() {
        // Picking an item of type 3 clears the stored event, resets the button icon, removes
        // overlays of kind 6, closes the bubble and turns team location off. Any other item stores
        // its id and type and turns team location on. Either way requestTeamLocation(true) runs
        // with the event id that was just stored, so type 3 polls with id 0.
        if (sportActivity == null || teamAdapter == null) {
            return;
        }
        TextView title = new TextView(sportActivity);
        title.setBackgroundColor(getResources().getColor(R.color.global_blue_color));
        title.setText(R.string.map_show_teammate_location);
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                .getDimensionPixelOffset(R.dimen.custom_dialog_title_text_size));
        title.setHeight(getResources().getDimensionPixelOffset(R.dimen.custom_dialog_title_bar_height));
        title.setGravity(Gravity.CENTER);

        AlertDialog.Builder builder = new StyledAlertDialogBuilder(sportActivity, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar)
                .setCustomTitle(title)
                .setCancelable(true)
                .setSingleChoiceItems(teamAdapter, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EventAndClubData item = teamList.get(which);
                        HashMap<String, String> map = new HashMap<>();
                        map.put("item_index", String.valueOf(which));
                        map.put("team_type", String.valueOf(item.getType()));
                        map.put("team_id", String.valueOf(item.getId()));
                        MobclickAgent.onEventValue(App.getInstance(), "map_team_location", map, 1);
                        if (item.getType() == 3) {
                            AppSettings.getInstance().setEventId(0);
                            AppSettings.getInstance().setEventType(0);
                            teamLocBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.v1_friends_1, 0, 0);
                            mapFragment.clearOverlays(6);
                            presenter.showCompass();
                            LatestLocationBubble.closeCurrentBubble();
                            teamLocationOn = false;
                        } else {
                            AppSettings.getInstance().setEventId((int) item.getId());
                            AppSettings.getInstance().setEventType(item.getType());
                            teamLocBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.v1_friends_2, 0, 0);
                            teamLocationOn = true;
                        }
                        teamAdapter.notifyDataSetChanged();
                        requestTeamLocation(true);
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.getListView().setDivider(null);
        dialog.getListView().setDividerHeight(0);
        dialog.show();
    }

    /**
     * Menu item 0 charts the route's altitude through startNavigation, and item 1 starts
     * navigation on it with voice on; any other item only dismisses the dialog.
     */
    private void showLushuMenu(final Lushu lushu) {
        if (sportActivity == null) {
            return;
        }
        TextView title = new TextView(sportActivity);
        title.setBackgroundColor(getResources().getColor(R.color.global_blue_color));
        title.setText(R.string.map_dialog_choose_road_book_operation);
        title.setTextColor(Color.WHITE);
        title.setLines(1);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                .getDimensionPixelOffset(R.dimen.custom_dialog_title_text_size));
        title.setHeight(getResources().getDimensionPixelOffset(R.dimen.custom_dialog_title_bar_height));
        title.setGravity(Gravity.CENTER);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(sportActivity,
                android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.lushu_click_menu));
        AlertDialog.Builder builder = new StyledAlertDialogBuilder(sportActivity, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar)
                .setCustomTitle(title)
                .setCancelable(true)
                .setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(which==0){
                            // 高程图
                            selectedLushu = lushu;
                            startNavigation();
                        }else if(which ==1 ){
                            // 路书导航
                            voiceEnabled = true;
                            startNavWithLushu(lushu);
                        }
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 高程对话框
     */
    private void showLushuChooser() {
        // Lists the routes with the currently charted one preselected; picking one charts its
        // altitude.
        if (sportActivity == null) {
            return;
        }
        TextView title = new TextView(sportActivity);
        title.setBackgroundColor(getResources().getColor(R.color.global_blue_color));
        title.setText(R.string.map_dialog_choose_road_book);
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                .getDimensionPixelOffset(R.dimen.custom_dialog_title_text_size));
        title.setHeight(getResources().getDimensionPixelOffset(R.dimen.custom_dialog_title_bar_height));
        title.setGravity(Gravity.CENTER);

        final AltitudeLushuSelectListAdapter adapter = new AltitudeLushuSelectListAdapter(sportActivity, lushus);
        if (selectedLushu != null) {
            adapter.setSelectedId(selectedLushu.getId());
        }

        AlertDialog.Builder builder = new StyledAlertDialogBuilder(sportActivity, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar)
                .setCustomTitle(title)
                .setCancelable(true)
                .setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectedLushu = lushus.get(which);
                        adapter.setSelectedId(selectedLushu.getId());
                        adapter.notifyDataSetChanged();

                        startNavigation();
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showNavRoadBookDialog() {
        if (sportActivity == null) {
            return;
        }
        // voiceEnabled resets to true each time this dialog opens. The header switch then changes
        // it until a route is picked, and startNavWithLushu reads it.
        voiceEnabled = true;
        View voiceView = LayoutInflater.from(sportActivity).inflate(R.layout.header_choose_nav_road_book, rootView, false);
        Switch voiceBtn = (Switch) voiceView.findViewById(R.id.nav_voice_switch_btn);
        voiceBtn.setChecked(voiceEnabled);
        voiceBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                voiceEnabled = isChecked;
            }
        });

        NavLushuAdapter adapter = new NavLushuAdapter(sportActivity, lushus);
        AlertDialog dialog = new StyledAlertDialogBuilder(sportActivity,
                android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar)
                .setCustomTitle(voiceView)
                .setCancelable(true)
                .setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        navLushu = lushus.get(which);
                        startNavWithLushu(navLushu);
                        dialog.dismiss();
                    }
                }).create();
        ListView listView = dialog.getListView();
        listView.setBackgroundColor(Color.WHITE);
        listView.setPadding(0, 0, 0, 0);
        dialog.show();
    }

    /**
     * 显示高程图
     */
    private void startNavigation() {
        // Charts the altitude of selectedLushu, which must already be set. It closes panels other
        // than the chart and the measurements, sets the chart overlay flag, and asks the presenter
        // for points from the last location, or from the saved current location when there is
        // none. The chart view appears only when the presenter answers through showChartPoint.
        hideOtherMenus(FLAG_ALTITUDE_CHART | FLAG_ALTITUDE_MEASURE | FLAG_DISTANCE_MEASURE);
        addOverlayFlag(FLAG_ALTITUDE_CHART);
        altitudeChartBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.altitude_chart_blue, 0, 0);
        LatLng currentLocation = lastLocation == null ? AppSettings.getInstance().getCurLocation() : new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
        presenter.addLushuPoint(selectedLushu, selectedLushu.getDistance(), currentLocation);
    }

    /**
     * Slides the chart down by its height over 200 ms and sets it to GONE only when the animation
     * ends, so until then showAltitudeChart still sees it as visible. It also clears selectedLushu
     * and removes the altitude marker from the map.
     */
    private void hideAltitudeChart() {
        altitudeChartBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.altitude_chart_gray, 0, 0);
        ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(mapChartView, "translationY", 0, mapChartView.getHeight());
        hideAnimator.setDuration(200);
        hideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mapChartView.setVisibility(View.GONE);
            }
        });
        hideAnimator.setInterpolator(new DecelerateInterpolator());
        hideAnimator.start();

        selectedLushu = null;

        if (altitudeMarker != null) {
            mapFragment.removeOverlay(altitudeMarker, 0);
        }
    }

    /**
     * 导航按钮点击处理
     */
    private void onNavigationStart() {

        // Shows the route dialog when routes exist, otherwise a hint. In mode 4 it also leaves
        // navigation through setNavMode(1).
        if (lushus == null || lushus.isEmpty()) {
            showToastRes(R.string.map_load_road_book_first);
        } else {
            showNavRoadBookDialog();
        }

        if (mode == 4) {
            setNavMode(1);
        }
    }

    void setNavMode(int mode) {
        // Switches the navigation UI between modes 1 to 4 and ignores a repeat of the current
        // mode. The field is assigned only after the case has run, so calls made inside a case
        // still see the previous mode. Mode 1 clears the end pin, the nav panel and overlays of
        // kind 2. Modes 2 and 3 open the slide panel for an end point, with mode 3 taking it from
        // the map centre.
        if (this.mode == mode) { //不重复切换同一个模式
            return;
        }
        switch (mode) {
            case 1:
                slideAnimController.toggleSlidePanel(false);
                if (centerLocationIcon.getVisibility() == View.VISIBLE) {
                    centerLocationIcon.setVisibility(View.GONE);
                }
                hideMenus(FLAG_NAV_POINT);
                if (navEndMarker != null) {
                    mapFragment.removeOverlay(navEndMarker, 0);
                    navEndMarker = null;
                }
                slideAnimController.toggleNavPanel(false);
                slideAnimController.toggleStartButton(lushus != null && !lushus.isEmpty());
                mapFragment.clearOverlays(2);

                // Leaving to mode 1 unbinds the navigation service when it is running.
                if (NavServiceConnector.getInstance().isNavigating()) {
                    NavServiceConnector.getInstance().unbindNavService();
                    showToastRes(R.string.nav_stop);
                }
                break;
            case 2:
                slideAnimController.toggleSlidePanel(true);
                slideAnimController.toggleStartButton(false);
                hideOtherMenus(FLAG_NAV_POINT);
                setMapMode(1);
                break;
            case 3:
                slideAnimController.toggleSlidePanel(true);
                slideAnimController.toggleStartButton(false);
                centerLocationIcon.setVisibility(View.VISIBLE);
                hideOtherMenus(FLAG_NAV_POINT);
                //用地图中心点作为导航终点
                LatLng center = mapFragment.getCenter();
                if (mapFragment instanceof BaiduMapFragment) {
                    destination = CoordinateTransform.bd09ToWgs84(center);
                } else if (mapFragment instanceof OsmMapFragment) {
                    destination = CoordinateTransform.toWgs84(center);
                }
                navInfoLayout.show(destination);
                setMenuFlag(FLAG_NAV_POINT, true);
                // The shown distance starts from MapDefaults' default location, not from
                // lastLocation.
                LatLng from = MapDefaults.getDefaultLocation();
                navInfoLayout.onDistanceChanged(GeoUtils.distanceBetween(from, destination));
                setMapMode(1);
                break;
            case 4:
                dismissDialog();
                slideAnimController.toggleSlidePanel(false);
                if (centerLocationIcon.getVisibility() == View.VISIBLE) {
                    centerLocationIcon.setVisibility(View.GONE);
                }
                if (navEndMarker != null) {
                    mapFragment.removeOverlay(navEndMarker, 0);
                    navEndMarker = null;
                }
                navPaused = false;
                slideAnimController.toggleStartButton(false);
                slideAnimController.toggleNavPanel(true);
                // If the sheet is already in state 4, the map follows with heading (mode 3);
                // otherwise the dashboard is first asked to move to state 4.
                if (sheetState == 4) {
                    setMapMode(3);
                } else {
                    setDashboardState(4);
                }
                // One second later the zoom is set to 19 on the Baidu map or 17 on others;
                // onDestroy removes this if it is still pending.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mapFragment.setZoomLevel(mapFragment instanceof BaiduMapFragment ? 19.0F : 17.0F);
                    }
                }, 1000);
                break;
            default:
                break;
        }
        this.mode = mode;
    }

    private void drawTrackToDestination() {
        // Plans from the default location to destination. Overlays of kind 2 are cleared, and the
        // two points go to presenter.showBikeStations with a flag that is true on osmdroid or when
        // the destination needs no offset. Cancelling the loading message calls
        // presenter.clearMap.
        if (mapFragment == null || destination == null) {
            return;
        }
        //关闭之前路书规划
        mapFragment.clearOverlays(2);
        List<BiciLatlng> points = new ArrayList<>();
        points.add(new BiciLatlng(MapDefaults.getDefaultLocation()));
        points.add(new BiciLatlng(destination)); //加入用户选择终点
        boolean onlyServerPoints = mapFragment instanceof OsmMapFragment
                || !GeoRegionUtils.needsOffset(destination, false);
        presenter.showBikeStations(points, onlyServerPoints);

        showMessageRes(R.string.map_loading_track, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                presenter.clearMap(); //cancel request
            }
        });
    }

    private void showPoiSearch() {
        if (sportActivity == null) {
            return;
        }
        // A new search fragment is added only when none is attached. The callback is set right
        // after commit, and commit only schedules the transaction.
        if (poiSearchFragment == null || !poiSearchFragment.isAdded()
                || poiSearchFragment.isDetached()) {

            poiSearchFragment = (MapPOISearchFragment) Fragment.instantiate(sportActivity, MapPOISearchFragment.class.getName());

            sportActivity.getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.pop_enter_anim, R.anim.fade_out)
                    .add(R.id.map_control_container, poiSearchFragment)
                    .commit();
            poiSearchFragment.setCallback(this);
        }
    }

    /**
     * 关闭地点搜索页面
     *
     * @return true if the search page was closed
     */
    public boolean dismissPoiSearch() {
        // Returns false when there is nothing to close, so the back handler can go on to other
        // panels. commitAllowingStateLoss lets the removal run even after state has been saved.
        if (sportActivity == null || poiSearchFragment == null || !poiSearchFragment.isAdded()) {
            return false;
        }
        presenter.hideOverlay();

        sportActivity.getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.pop_exit_anim)
                .remove(poiSearchFragment)
                .commitAllowingStateLoss();
        poiSearchFragment = null;
        return true;
    }

    @Override
    public void onCancel() {
        dismissPoiSearch();
    }

    @Override
    public void onPoiSelected(final PoiInfo data) {
        // The search result is treated as BD-09. The osmdroid map is moved in GCJ-02 while the
        // Baidu map takes the raw point. The destination is stored in WGS84 and the end pin is
        // placed through setNavEndPoint.
        dismissPoiSearch();
        LatLng gcjLoc = data.location;
        if (mapFragment instanceof OsmMapFragment) {
            gcjLoc = CoordinateTransform.bd09ToGcj02(gcjLoc);
        }
        mapFragment.moveTo(gcjLoc.latitude, gcjLoc.longitude);
        destination = CoordinateTransform.bd09ToWgs84(data.location);

        setNavEndPoint(gcjLoc, destination);
        navInfoLayout.show(destination);
        LatLng from = MapDefaults.getDefaultLocation();
        navInfoLayout.onDistanceChanged(GeoUtils.distanceBetween(from, destination));
    }

    private void setNavEndPoint(LatLng endPoint, LatLng dest) {
        // Ignored in mode 3, where the centre pin defines the end point. It replaces any previous
        // pin with one at endPoint in map coordinates, shows the nav info for dest in WGS84, and
        // moves to mode 2.
        if (sportActivity == null || mapFragment == null ||
                mode == 3) {
            return;
        }

        addOverlayFlag(FLAG_NAV_POINT);
        //移除终点
        if (navEndMarker != null) {
            mapFragment.removeOverlay(navEndMarker, 0);
        }
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.map_navi_end_point, sportActivity.getTheme());
        navEndMarker = mapFragment.addMarker(0, endPoint, drawable, null, 0.5F, 0.92F);
        navInfoLayout.show(dest);
        setMenuFlag(FLAG_NAV_POINT, true);
        LatLng from = MapDefaults.getDefaultLocation();
        navInfoLayout.onDistanceChanged(GeoUtils.distanceBetween(from, dest));
        this.destination = dest;
        setNavMode(2);
    }

    @Override
    public void onSearch(String query) {
        presenter.searchAddress(query);
    }

    private void setNavPaused(boolean pause) {
        // Repeating the current state does nothing. Pausing shows the resume text in blue and
        // makes it tappable, handled in onClick. Resuming restores the navigating text, removes
        // the tap handler and returns the map to heading mode 3.
        if (navPaused == pause) {
            return;
        }
        int colorId = pause ? R.color.global_blue_color : R.color.grey_333333;
        navInfoText.setTextColor(getResources().getColor(colorId));
        if (pause) {
            navPaused = true;
            navInfoText.setText(R.string.navigation_resume); //导航暂停
            navInfoText.setOnClickListener(this);
        } else {
            navPaused = false;
            navInfoText.setText(R.string.navigating); //导航中

            navInfoText.setOnClickListener(null);
            setMapMode(3);
        }
    }

    private void startNavWithLushu(Lushu lushu) {
        // Closes the search page, the slide panel and every panel, then hands the route and the
        // voice choice to presenter.setLushuVisible.
        dismissPoiSearch();
        slideAnimController.toggleSlidePanel(false);
        hideOtherMenus(0);
        presenter.setLushuVisible(lushu, voiceEnabled);
    }

    private void requestTeamLocation(boolean fetchAll) {
        // Normal builds poll every 60 s. Battery-saving builds read team_location_get_interval
        // instead and skip the request when it is missing, because the default is -1.
        int interval = TEAM_LOCATION_INTERVAL_MS;
        if (App.getInstance().isBatterySavingVersion()) {
            interval = ((BaseSharedPreference) AppSettings.getInstance()).getInt("team_location_get_interval", -1);
            if (interval < 0) {
                return;
            }
        }
        int eventId = AppSettings.getInstance().getEventId();
        presenter.updateLushuTrack(eventId, fetchAll, interval);
    }

    public void showLatestLocation(LatestLocation latestLocation) {
        // Closes every other panel and fills the teammate view. The flags are set only when the
        // view was hidden, so a second teammate tap just swaps the content.
        hideOtherMenus(FLAG_LATEST_LOCATION);
        userInfoView.setLatestLocation(latestLocation);
        if (!userInfoView.isShown()) {
            userInfoView.show();
            addOverlayFlag(FLAG_LATEST_LOCATION);
            setMenuFlag(FLAG_LATEST_LOCATION, true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 comes from LushuChooserActivity. quick_nav enters mode 3 with the nav-point
        // flag, and reload (default true) returns to map mode 1 and selects the returned route id.
        // The place-detail result removes and requeries the shop POI marker and updates the shop
        // panel without animation.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1 && data != null) {
                boolean quickNav = data.getBooleanExtra("quick_nav", false);
                if (quickNav) {
                    addOverlayFlag(FLAG_NAV_POINT);
                    setNavMode(3);
                }
                if (data.getBooleanExtra("reload", true)) {
                    setMapMode(1);
                    long routeId = data.getLongExtra("lushu_id", 0L);
                    presenter.selectLushu(routeId);
                }
            } else if (requestCode == REQUEST_PLACE_DETAIL && data != null) {
                //重新刷新车店地图poi标注
                boolean needRefreshMap = data.getBooleanExtra("needRefreshMap", false);
                if(needRefreshMap){
                    MapPOI mapPOI = data.getParcelableExtra("mapPoi");
                    if(mapPOI != null){
                        mapFragment.removePoiMarker(mapPOI);
                        mapFragment.schedulePoiQuery();
                    }
                    Place place = data.getParcelableExtra("place");
                    if(place != null){
                        markerCarShopView.setPlaceWithoutAnimation(place);
                    }
                }
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Many methods test this reference and return early once it is null.
        sportActivity = null;
    }

    /**
     * free resource in this step
     */
    @Override
    public void onDestroy() {
        // Pending handler work is dropped first, then the location listener is unregistered. The
        // presenter teardown calls end with destroy, and the nav listener registered in
        // readArguments is removed.
        mainHandler.removeCallbacksAndMessages(null);

        if (locationClient != null) {
            locationClient.unRegisterLocationListener(this);
        }
        presenter.startNavigation();
        presenter.showCompass();
        presenter.clearMap();
        presenter.zoomToFit();
        presenter.destroy();
        NavServiceConnector.getInstance().removeListener(navListener);
        navListener = null;
        super.onDestroy();
    }

    private void updateRedDotVisibility() {
        // The badge stays visible until the tile button is pressed once, which stores false under
        // the same key.
        boolean redDotVisible = ((BaseSharedPreference) AppSettings.getInstance()).getBoolean("sport_switch_map_red_hot", true);
        badgeView.setVisibility(redDotVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Dispatcher for the buttons registered in setupListeners, and for nav_info_text while
        // navigation is paused.
        switch (v.getId()) {
            case R.id.altitude_chart_btn:
                // While a nav plan is on screen, the chart, route and tool buttons show a hint
                // instead of acting.
                if (navInfoLayout.isShown()) {
                    showToastRes(R.string.map_nav_plan_first);
                } else {
                    toggleAltitudeChart();
                }
                break;
            case R.id.change_map_tile_btn: //地图样式
                if (tileSwitcher == null) {
                    break;
                }
                //切换地图按钮, 隐藏红点
                ((BaseSharedPreference) AppSettings.getInstance()).putValue("sport_switch_map_red_hot", Boolean.valueOf(false));
                updateRedDotVisibility();
                tileSwitcher.showPopup();
                MobclickAgent.onEventValue(App.getInstance(), "v20_sportmap_map", null, 1);
                break;
            case R.id.location_btn: //定位
                switchLocationMode();
                break;
            case R.id.map_cadence_training:
                startActivity(new Intent(v.getContext(), CadenceTrainingActivity.class));
                break;
            case R.id.map_cancel_sos: //取消报警
                if (!App.getInstance().isLoggedIn()) {
                    App.getInstance().redirectToLogin();
                    break;
                }
                new StyledAlertDialogBuilder(getActivity())
                        .setTitle(R.string.dialog_prompt)
                        .setMessage(R.string.map_sos_close_tips)
                        .setNegativeButton(R.string.map_sos_close_confirm, null)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setSosState(0);
                            }
                        }).show();
                break;
            case R.id.map_quit_measure:
                hideMenus(FLAG_DISTANCE_MEASURE | FLAG_ALTITUDE_MEASURE);
                break;
            case R.id.nav_info_text:
                setNavPaused(false);
                break;
            case R.id.navigation_start_btn:
                onNavigationStart();
                MobclickAgent.onEventValue(App.getInstance(), "v30_map_navigation_click", null, 1);
                MobclickAgent.onEventValue(App.getInstance(), "v20_sportmap_navigation", null, 1);
                break;
            case R.id.road_book_btn: //路书和高程
                MobclickAgent.onEventValue(App.getInstance(), "v30_map_navigation", null, 1);
                if (sportActivity == null) {
                    return;
                }
                // The route chooser opens only with no nav plan on screen and no navigation
                // running. The altitude chart is hidden first, and the result returns under
                // request code 1.
                if(navInfoLayout.isShown()){
                    showToastRes(R.string.map_nav_plan_first);
                }else if(NavServiceConnector.getInstance().isNavigating()){
                    showToastRes(R.string.map_end_nav_first_tips);
                }else{
                    hideAltitudeChart();
                    startActivityForResult(new Intent(sportActivity, LushuChooserActivity.class), 1);
                    MobclickAgent.onEventValue(App.getInstance(), "v20_sportmap_roadbook", null, 1);
                }
                break;
            case R.id.searchView:
                showPoiSearch();
                break;
            case R.id.sport_home_hide:
                // Saves the current sheet state so the next onCreate restores it, then finishes
                // the host activity.
                AppSettings.getInstance().setDashboardState(sheetState);
                MobclickAgent.onEventValue(getActivity(), "v30_sport_hide", null, 1);
                if(sportActivity!=null){
                    sportActivity.finish();
                }
                break;
            case R.id.sport_menu_camera_btn:
                // 启动拍照
                PermissionManager.getInstance().setPermissions(Manifest.permission.CAMERA).requestPermissionsWithCallback(getActivity(), new PermissionManager.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        startCamera();
                    }

                    @Override
                    public void onDenied() {

                    }
                });
                break;
            case R.id.sport_menu_exit_btn:
                // 退出导航
                setNavMode(1);
                break;
            case R.id.sport_menu_setting_btn:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            case R.id.team_loc_btn: //组队
                showTeamLocation();
                MobclickAgent.onEventValue(App.getInstance(), "v20_sportmap_teammate", null, 1);
                break;
            case R.id.tool_box_btn: //工具箱
                if (toolBox == null) {
                    break;
                }
                if(navInfoLayout.isShown()){
                    showToastRes(R.string.map_nav_plan_first);
                }else{
                    toolBox.show();
                    MobclickAgent.onEventValue(App.getInstance(), "v20_sportmap_tool", null, 1);
                }
                break;
            case R.id.zoomIn: //map zoom in
                if (isMapReady()) {
                    mapFragment.zoomIn();
                }
                break;
            case R.id.zoomOut: //map zoom out
                if (isMapReady()) {
                    mapFragment.zoomOut();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked; an empty result array counts as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 82) {
                startCamera();
            }
        } else {
            if (requestCode == 82) {
                BikeLogger.logWarn("sportMap", "request camera permission failed !");
            }
        }
    }

    public void startCamera() {
        Intent cameraIntent = new Intent(getActivity(), CameraActivity.class);
        // 如果运动中, 带上运动id
        if (displayPoint != null && isSporting) {
            long workoutId = displayPoint.getId();
            cameraIntent.putExtra("workout_id", workoutId);
        }
        try {
            startActivity(cameraIntent);
        } catch (Exception e) {
            showToastRes(R.string.sport_toast_open_camera_failed);
        }
        MobclickAgent.onEventValue(App.getInstance(), "v20_take_photo", null, 1);

        MobclickAgent.onEventValue(App.getInstance(), "v30_take_photo", null, 1);
    }

    /**
     * @param flags 覆盖层标识
     * @return true 为全部已设置
     */
    private boolean hasOverlayFlag(int flags) {
        // All requested bits must be set. With overlayFlags 0x05 and flags 0x0C, 0x05 & 0x0C is
        // 0x04, not 0x0C, so the result is false.
        return (overlayFlags & flags) == flags;
    }

    private void addOverlayFlag(int flags) {
        overlayFlags |= flags;
    }

    private void removeOverlayFlag(int removeFlags) {
        // Clears only the given bits: 0x0D with 0x04 removed leaves 0x09.
        overlayFlags = overlayFlags & (~removeFlags);
    }

    /**
     * @param flags 菜单标识
     * @return true为显示
     */
    private boolean hasMenuFlag(int flags) {
        // Same all-bits rule as hasOverlayFlag, applied to menuFlags.
        return (menuFlags & flags) == flags;
    }

    private void setMenuFlag(int flags, boolean set) {
        // Setting a bit always hides the dashboard. Clearing shows it only once no panel bit
        // remains; for example, with 0x30 set, clearing 0x10 leaves 0x20 and the dashboard stays
        // hidden.
        if (set) {
            menuFlags |= flags;
            if (hasMenu()) {
                showDashboard(false);
            }
        } else {
            menuFlags &= (~flags);
            if (!hasMenu()) {
                showDashboard(true);
            }
        }
    }

    private boolean hasMenu() {
        return menuFlags != 0;
    }

    private boolean hideMenus(int flags) {
        return hideMenus(flags, false);
    }

    /**
     * 关闭指定的浮层
     * @param force true时只关闭第一个命中的浮层
     * @return true 有浮层被关闭
     */
    private boolean hideMenus(int flags, boolean force) {
        // Each requested panel that is open in menuFlags is closed and its bit cleared from both
        // sets, in the order of the checks below. For example, flags 0x30 with force and both
        // panels open closes only the car shop, because its check comes before marker info. The
        // measurement cases also clear overlays of kind 5 or 4 and toast when something was
        // removed.
        boolean hasHitTarget = false;
        if ((flags & FLAG_LATEST_LOCATION) == FLAG_LATEST_LOCATION && hasMenuFlag(FLAG_LATEST_LOCATION)) {
            if (userInfoView.isShown()) {
                userInfoView.hide();
            }
            menuFlags &= ~FLAG_LATEST_LOCATION;
            removeOverlayFlag(FLAG_LATEST_LOCATION);
            hasHitTarget = true;
        }
        if ((!force || !hasHitTarget) && (flags & FLAG_CAR_SHOP) == FLAG_CAR_SHOP && hasMenuFlag(FLAG_CAR_SHOP)) {
            if (markerCarShopView.isShowing()) {
                markerCarShopView.hide();
            }
            menuFlags &= ~FLAG_CAR_SHOP;
            removeOverlayFlag(FLAG_CAR_SHOP);
            hasHitTarget = true;
        }
        if ((!force || !hasHitTarget) && (flags & FLAG_NAV_POINT) == FLAG_NAV_POINT && hasMenuFlag(FLAG_NAV_POINT)) {
            if (navInfoLayout.isShown()) {
                navInfoLayout.hide();
            }
            menuFlags &= ~FLAG_NAV_POINT;
            removeOverlayFlag(FLAG_NAV_POINT);
            hasHitTarget = true;
        }
        if ((!force || !hasHitTarget) && (flags & FLAG_MARKER_INFO) == FLAG_MARKER_INFO && hasMenuFlag(FLAG_MARKER_INFO)) {
            if (markerInfoView.isShown()) {
                markerInfoView.hide();
            }
            menuFlags &= ~FLAG_MARKER_INFO;
            removeOverlayFlag(FLAG_MARKER_INFO);
            hasHitTarget = true;
        }
        if ((!force || !hasHitTarget) && (flags & FLAG_ALTITUDE_CHART) == FLAG_ALTITUDE_CHART && hasMenuFlag(FLAG_ALTITUDE_CHART)) {
            if (mapChartView.isShown()) {
                hideAltitudeChart();
            }
            menuFlags &= ~FLAG_ALTITUDE_CHART;
            removeOverlayFlag(FLAG_ALTITUDE_CHART);
            hasHitTarget = true;
        }
        if ((!force || !hasHitTarget) && (flags & FLAG_DISTANCE_MEASURE) == FLAG_DISTANCE_MEASURE && hasMenuFlag(FLAG_DISTANCE_MEASURE)) {
            if (measureInfoPanel.isShown()) {
                AnimationUtil.slideOut(measureInfoPanel, null);
            }
            if (mapFragment.clearOverlays(5)) {
                App.getInstance().showToastRes(R.string.map_clear_distance_info);
                measurePoint = null;
            }
            menuFlags &= ~FLAG_DISTANCE_MEASURE;
            removeOverlayFlag(FLAG_DISTANCE_MEASURE);
            hasHitTarget = true;
        }
        if ((!force || !hasHitTarget) && (flags & FLAG_ALTITUDE_MEASURE) == FLAG_ALTITUDE_MEASURE && hasMenuFlag(FLAG_ALTITUDE_MEASURE)) {
            if (measureInfoPanel.isShown()) {
                AnimationUtil.slideOut(measureInfoPanel, null);
            }
            if (mapFragment.clearOverlays(4)) {
                App.getInstance().showToastRes(R.string.map_clear_altitude_info);
            }
            menuFlags &= ~FLAG_ALTITUDE_MEASURE;
            removeOverlayFlag(FLAG_ALTITUDE_MEASURE);
            hasHitTarget = true;
        }
        // Checked even when nothing was closed, so a call with no open panel still requests the
        // dashboard.
        if (!hasMenu()) {
            showDashboard(true);
        }
        return hasHitTarget;
    }

    private boolean hideOtherMenus(int excludeFlags) {
        return hideOtherMenus(excludeFlags, false);
    }

    private boolean hideOtherMenus(int excludeFlags, boolean force) {
        // Takes the complement within the seven flags. Excluding 0x0C (both measurements) gives
        // ~0x0C & 0x7F = 0x73, and excluding 0 closes everything.
        int flags = ~excludeFlags & (FLAG_LATEST_LOCATION | FLAG_CAR_SHOP | FLAG_DISTANCE_MEASURE | FLAG_ALTITUDE_MEASURE | FLAG_NAV_POINT | FLAG_ALTITUDE_CHART | FLAG_MARKER_INFO);
        return hideMenus(flags, force);
    }

    @Override
    public void attachMap(BaseMapFragment mapFragment) {

        // The same fragment again is ignored. A new fragment gets listeners at once but tiles only
        // when the activity is attached, and mapReady is not reset here.
        if (this.mapFragment != null && this.mapFragment.equals(mapFragment)) {
            return;
        }

        this.mapFragment = mapFragment;

        bindMapListeners();
        if (sportActivity != null) {
            initMapTiles();
        }
    }

    private void initMapTiles() {
        // The tile chooser is created only once; later map fragments come from it through
        // onFragmentReplaced. The initial tile state is the tile_type argument, or 0 when it is
        // absent.
        if (tileSwitcher != null) {
            return;
        }
        Bundle bundle = getArguments();
        int mapState = bundle == null ? 0 : bundle.getInt("tile_type", 0);

        ViewGroup root = (ViewGroup) sportActivity.findViewById(R.id.sport_content);

        tileSwitcher = new MapTileChooser(switchMapLayout, root, mapFragment, mapState, new MapTileChooser.TileChangeListener() {

            @Override
            public boolean isTileSelectable() {
                // A tile change is allowed only on a ready map, and allowing it clears all
                // measurement first.
                if (mapReady) {
                    resetMeasure();
                }
                return mapReady;
            }

            @Override
            public void onFragmentReplaced(BaseMapFragment newMapFragment, int tileState) {

                // The status bar goes dark except for tile state 1 without navigation. When dark
                // mode cannot be set, translucency is switched instead.
                boolean navigationMode = NavServiceConnector.getInstance().isNavigating();
                boolean useDarkMode = navigationMode || tileState != 1;

                if (!useDarkMode) {
                    StatusBarUtil.setTranslucentStatusBar(sportActivity, false);
                }
                if (!StatusBarUtil.setStatusBarDarkMode(sportActivity, useDarkMode)) {
                    StatusBarUtil.setTranslucentStatusBar(sportActivity, useDarkMode);
                }

                if (newMapFragment == null || newMapFragment.equals(mapFragment)) {
                    return;
                }
                // The new fragment replaces the old one and gets listeners. It counts as not ready
                // until its own onMapReady, is handed to the activity, and has gestures enabled
                // only in sheet state 4.
                mapFragment = newMapFragment;
                bindMapListeners();
                mapReady = false;
                if (sportActivity != null) {
                    sportActivity.setMapFragment(mapFragment);
                }
                mapFragment.setMapEnabled(sheetState == 4);
                sendEvent(R.id.msg_map_request_map_area);
            }

            @Override
            public void onMapIdTileChanged(long map, int tile) {

            }
        });
    }

    @Override
    public void detachMap() {
        // Drops the fragment reference, so isMapReady returns false even while mapReady is still
        // true.
        mapFragment = null;
    }

    /**
     * 返回键处理
     */
    @Override
    public boolean isReady() {
        // Handles the back key. The search page is closed first. Outside modes 2 and 3, the first
        // open panel in hideMenus order is closed and the result tells whether one was. In modes 2
        // and 3, the UI leaves to mode 1 and the press is consumed.
        if (dismissPoiSearch()) {
            return true;
        }
        if (mode != 3 && mode != 2) {
            return hideOtherMenus(0, true);
        }
        setNavMode(1);
        return true;
    }

    void setNavYaw(boolean recalc) {
        // While paused, the resume text stays; otherwise the text switches between the yaw text
        // and the navigating text.
        if (navPaused) {
            return;
        }
        navInfoText.setText(recalc ? R.string.navigation_yaw : R.string.navigating);
    }

    void updateNavInfo(int distance, String desc, double eleDis) {
        // While paused, the resume text is kept; otherwise the text becomes desc.
        if (navPaused) {
            return;
        }
        navInfoText.setText(desc);
    }

    @Override
    public boolean isMode(@SportMapView.StateDef int mode) {
        // True only during a workout, and only when gpsStateHelper accepts the state.
        return RemoteServiceManager.getInstance().isSporting()
                && gpsStateHelper != null && gpsStateHelper.setState(mode);
    }

    @Override
    public void showLushuList(List<Lushu> lushuList, long selectedId) {
        // Copies the presenter's list into lushus, reusing the existing list. The start button
        // shows only when routes exist and no navigation runs. With a map attached, overlays of
        // kind 1 are cleared and every route is redrawn.
        if (lushus == null) {
            lushus = new ArrayList<>(lushuList.size());
        } else {
            lushus.clear();
        }
        lushus.addAll(lushuList);

        boolean hasLushu = !lushuList.isEmpty();
        boolean availLushu = hasLushu && !NavServiceConnector.getInstance().isNavigating();
        slideAnimController.setExtraVisible(hasLushu);
        slideAnimController.toggleStartButton(availLushu);

        if (mapFragment == null) {
            return;
        }
        mapFragment.clearOverlays(1);
        String[] colors = getResources().getStringArray(R.array.lushu_colors);
        for (int i = 0; i < lushus.size(); i++) {
            Lushu lushu = lushus.get(i);
            if (lushu == null) {
                continue;
            }
            boolean isSelected = lushu.getId() == selectedId;
            // Colours cycle through five entries, so route index 6 uses colors[1]. Each draw's
            // completion recentres the map through updateCenterPoint.
            mapFragment.drawLushu(lushu, Color.parseColor(colors[i % 5]), isSelected, new Runnable() {
                @Override
                public void run() {
                    updateCenterPoint();
                }
            });
        }
    }

    @Override
    public void showWorkout(Workout workout) {
        if (mapFragment == null) {
            return;
        }
        mapFragment.drawWorkout(workout, false, true);
    }

    @Override
    public void showLushuPoints(List<LushuPoint> lushuPoints) {
        // Stored for the periodic chart redraw that updateDisplayPoint runs during navigation.
        this.lushuPoints = lushuPoints;
    }

    /**
     * 更新高程图的路书点
     * @param from  起点
     * @param points 路书点集合
     */
    public void updateLushuPoints(LatLng from, List<LushuPoint> points) {
        // Does nothing without points or while the chart flag is off. Otherwise it asks the
        // presenter to redraw using selectedLushu's distance and the given GCJ-02 position.
        if (points == null || points.isEmpty()) {
            return;
        }

        if (hasOverlayFlag(FLAG_ALTITUDE_CHART)) {
            presenter.drawLushuPoints(selectedLushu.getDistance(), points, from);
        }
    }

    @Override
    public void showChartPoint(PointLocator locator, final LatLng from) {
        // The presenter answers startNavigation and updateLushuPoints here. An empty result turns
        // the chart off: the icon goes gray, the flag is cleared and no route stays selected.
        // Otherwise the chart gets the points and a selection listener, the chart panel flag is
        // set, and the chart slides in.
        if (locator == null || locator.getPoints() == null || locator.getPoints().isEmpty()) {
            altitudeChartBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.altitude_chart_gray, 0, 0);
            removeOverlayFlag(FLAG_ALTITUDE_CHART);
            selectedLushu = null;
            return;
        }
        mapChartView.setLushuPoints(selectedLushu.getDistance(), from, locator,
                new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry e, Highlight h) {
                    // The chart point is in WGS84 and is converted for the current map. The
                    // previous altitude marker is replaced by a view showing altitude and
                    // distance, following stops (map mode 1), and the map moves to the point.
                    ILushuPoint point = (ILushuPoint) e.getData();
                    LatLng latLng = point.getLatLng();//wgs
                    if (mapFragment instanceof BaiduMapFragment) {
                        latLng = CoordinateTransform.toGpsCoordinate(latLng);
                    } else {
                        latLng = CoordinateTransform.toGcj02(latLng);
                    }

                    View view = LayoutInflater.from(getContext()).inflate(R.layout.map_nav_sport_altitude_chart, null);

                    TextView altText = (TextView) view.findViewById(R.id.altitudeMarkerText);
                    TextView distanceText = (TextView) view.findViewById(R.id.distanceMarkerText);
                    String alt = BaiduMapUtils.formatDistanceRounded(point.getAltitude());
                    String distance = BaiduMapUtils.formatDistance(point.getDistance());
                    altText.setText(alt);
                    distanceText.setText(distance);
                    Object oldOverly = MapControlFragment.this.getAltitudeMarker();
                    if(oldOverly!=null){
                        mapFragment.removeOverlay(oldOverly,0);
                    }
                    Object newOverly = mapFragment.addViewOverlay(0, latLng, view, 0.5f, 0.907F);

                    setOverlay(newOverly);
                    setMapMode(1);
                    mapFragment.moveTo(latLng.latitude,latLng.longitude);
                }

                @Override
                public void onNothingSelected() {

                }
            });
        setMenuFlag(FLAG_ALTITUDE_CHART, true);
        showAltitudeChart();
    }

    public void showAltitudeChart() {
        //避免重复动画
        if (mapChartView.getVisibility() == View.VISIBLE) {
            return;
        }
        // Measures the chart with no limits to learn how far down the slide starts. It then
        // animates to 0 over 200 ms and makes the chart visible as the animation starts.
        mapChartView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int parentHeight = mapChartView.getMeasuredHeight();
        ObjectAnimator animator = ObjectAnimator.ofFloat(mapChartView, "translationY", parentHeight, 0);
        animator.setDuration(200);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mapChartView.setVisibility(View.VISIBLE);
            }
        });
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }

    /**
     * Re-applies the current centre as a GeoPoint tagged BD-09 on the Baidu map or as common
     * coordinates otherwise. A null centre is ignored.
     */
    private void updateCenterPoint() {
        if (mapFragment == null) {
            return;
        }
        LatLng center = mapFragment.getCenter();
        if (center == null) {
            return;
        }
        GeoPoint point;
        if (mapFragment instanceof BaiduMapFragment) {
            point = GeoPoint.fromBaidu(center.latitude, center.longitude);
        } else {
            point = GeoPoint.fromCommon(center.latitude, center.longitude);
        }
        mapFragment.moveTo(point);
    }

    //加载组队信息, 即活动列表信息
    @Override
    public void showEvents(List<EventAndClubData> list) {
        // Replaces teamList in place so teamAdapter sees the change. When the user is logged in
        // with a stored event id above 0, the button icon switches on the main thread, team
        // location turns on and polling starts.
        teamList.clear();
        teamList.addAll(list);
        long eventId = AppSettings.getInstance().getEventId();
        if (App.getInstance().isLoggedIn() && eventId > 0) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    teamLocBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.v1_friends_2, 0, 0);
                }
            });
            this.teamLocationOn = true;
            requestTeamLocation(true);
        }
    }

    //绘制组队位置
    @Override
    public void showLocations(List<LatestLocation> locations) {
        // Ignored unless the map is ready and team location is on. The locations are kept, but
        // drawn only in sheet state 4; onStateChanged draws them when the sheet returns to 4.
        if (!isMapReady() || locations == null || !teamLocationOn) {
            return;
        }
        latestLocations = locations;
        if (sheetState == 4) {
            mapFragment.updateLocations(latestLocations);
        }
    }

    @Override
    public void showPois(List<PoiInfo> pois) {
        if (poiSearchFragment != null && poiSearchFragment.isAdded()) {
            poiSearchFragment.showResults(pois);
        }
    }

    @Override
    public void clearMap() {
        // Requests a new POI query on a ready map; no overlays are removed here.
        if (isMapReady()) {
            mapFragment.schedulePoiQuery();
        }
    }

    @Override
    public void showLushu(Lushu lushu) {
        if (lushu == null) {
            return;
        }
        // A route with fewer than 2 stored points only resets nav mode. Otherwise the route is
        // selected, its distance shown, and map and nav modes are set to 1. The download broadcast
        // is sent in both cases.
        if (LushuPoint.getByLushuId(lushu.getId()).size() < 2) {
            setNavMode(1);
        } else {
            presenter.selectLushu(lushu.getId().longValue());
            navInfoLayout.onDistanceChanged(lushu.getDistance());
            setMapMode(1);
            setNavMode(1);
        }
        App.getInstance().sendBroadcast(new Intent("im.xingzhe.com.downLushu"));
    }

    @Override
    public void setMode(int mode) {
        // Codes below 50 are shown only in debug mode and otherwise ignored. Codes of 50 and above
        // are always shown and end navigation through mode 1.
        if (mode < 50) {
            if (App.getInstance().isDebugMode()) {
                showMessage("Nav Error: " + mode);
            }
            return;
        }
        showMessage("Nav Error: " + mode);
        setNavMode(1);
    }

    @Override
    public BaseMapFragment getMapFragment() {
        return mapFragment;
    }

    @Override
    public boolean isActive() {
        // Reports whether altitude measuring is on.
        return hasOverlayFlag(FLAG_ALTITUDE_MEASURE);
    }

    @Override
    public LatLng getLastPoint() {
        return measurePoint;
    }

    @Override
    public void setLastPoint(LatLng latLng) {
        this.measurePoint = latLng;
    }

    @Override
    public double getTotalDistance() {
        return measuredDistance;
    }

    @Override
    public void setTotalDistance(double totalDistance) {
        this.measuredDistance = totalDistance;
    }

    @Override
    public Object getAltitudeMarker() {
        return altitudeMarker;
    }

    @Override
    public void setOverlay(Object marker) {
        this.altitudeMarker = marker;
    }

    public int getMode() {
        // Returns locationMode, not the navigation mode field.
        return this.locationMode;
    }

    @Override
    public void setMapMode(int mode) {
        // Ignored when the mode is unchanged or no map is attached, so locationMode is not updated
        // without a fragment. Modes 2 and 3 reset the zoom with -1 and set headingUp; mode 3 also
        // starts the compass view. The orientation sensor runs only in mode 3; switching to 2
        // forgets the last heading, while switching to 1 keeps it.
        if (this.locationMode == mode || mapFragment == null) {
            return;
        }
        if (mode == 1) {
            locationBtn.setImageResource(R.drawable.location_0);
            compassView.stopCompass();
        } else if (mode == 2) {
            locationBtn.setImageResource(R.drawable.location_1);
            headingUp = false;
            mapFragment.setZoomLevel(-1f);
            compassView.stopCompass();
        } else if (mode == 3) {
            locationBtn.setImageResource(R.drawable.location_2);
            headingUp = true;
            mapFragment.setZoomLevel(-1f);
            compassView.startCompass();
        }
        toggleOrientation(mode == 3, mode != 1);

        this.locationMode = mode;
        mapFragment.setMapMode(this.locationMode);
    }

    @Override
    protected boolean useEventBus() {
        // Turns on delivery of the event messages handled in onEvent.
        return true;
    }

    @Override
    public boolean onEvent(int what, int arg1, int arg2, Object o, Bundle data) {
        // msg_map_center_map carries the sheet layout: gestures are enabled only in state 4, and
        // other states set the fragment alone to mode 1. msg_sport_switch_state stops the location
        // client when a workout starts. When one ends, it restarts the client if resumed, clears
        // the display point and track overlays, and resets the GPS state. Each event is also
        // passed to the base class.
        switch (what) {
            case R.id.msg_map_center_map:
                if (mapFragment == null || !mapReady) {
                    break;
                }
                int state = data.getInt("state");
                int peek = data.getInt("peek_height");
                int top = data.getInt("top");
                int height = data.getInt("height");
                boolean center = data.getBoolean("center", true);

                mapFragment.setMapEnabled(state == 4);
                if (state != 4) {
                    mapFragment.setMapMode(1);
                }

                if (center) {
                    // When centring, the top padding is the toolbar height while navigating and 0
                    // otherwise.
                    int extraPadding = NavServiceConnector.getInstance().isNavigating() ? toolbar.getHeight() : 0;
                    mapFragment.setMapPadding(0, extraPadding, rootView.getWidth(), top, true);
                }

                // The bottom panel's minimum height is the peek height minus 18 dp; for example, a
                // 300 px peek at density 2 gives 300 - 36 = 264 px.
                final int gap = DensityUtil2.dp2px(sportActivity, 18);
                bottomPanel.setMinimumHeight(peek - gap);
                slideAnimController.setMode(state, height - peek);
                sheetState = state;
                break;
            case R.id.msg_sport_switch_state:
                isSporting = data.getBoolean("is_sporting", false);
                long workoutId = data.getLong("workout_id");
                if (locationClient != null) {
                    if (isSporting) { //stop gps & start sport
                        if (locationClient.isStarted()) {
                            locationClient.stop();
                            sendEvent(R.id.msg_map_gps_start_searching);
                        }
                        presenter.removeLushu(workoutId);
                    } else { //start gps & stop sport
                        if (isResumed() && !locationClient.isStarted()) {
                            locationClient.start();
                            sendEvent(R.id.msg_map_gps_start_searching);
                        }
                        displayPoint = null;
                        presenter.startNavigation();
                        if (isMapReady()) {
                            mapFragment.clearOverlays(3);
                        }
                        if (gpsStateHelper != null) {
                            gpsStateHelper.setState(-1);
                        }
                        presenter.refreshMap();
                    }
                }
                break;
        }
        return super.onEvent(what, arg1, arg2, o, data);
    }

    @Override
    public void onStateChanged(@NonNull View bottomSheet, int newState) {
        BikeLogger.logInfo("mapControl", "onStateChanged=" + newState + ", enable=" + (newState == 4 || newState == 6));
        // Acts only on a ready map and on a real change to state 3, 4 or 5. It animates the
        // controls by visible height minus peek height and stores the state. Gestures are enabled
        // only in state 4, where team locations are redrawn, and other states clear overlays of
        // kind 6. The map is padded between the toolbar bottom and the sheet top.
        if (!mapReady || this.sheetState == newState) {
            return;
        }
        if (newState == 4
                || newState == 5
                || newState == 3) {
            DashboardBehavior behavior = DashboardBehavior.from(bottomSheet);
            int top = toolbar.getBottom();
            int bottom = behavior.getViewTop();
            slideAnimController.animateMode(newState, behavior.getVisibleHeight() - behavior.getPeekHeight());
            sheetState = newState;
            boolean enable = sheetState == 4;
            mapFragment.setMapEnabled(enable);
            if (enable) {
                if (teamLocationOn && latestLocations != null) {
                    mapFragment.updateLocations(latestLocations);
                }
            } else {
                mapFragment.clearOverlays(6);
            }
            mapFragment.setMapPadding(0, top, rootView.getWidth(), bottom, true);
        }
    }

    @Override
    public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        // Updates the padding on every slide step, passing false as the last argument where
        // onStateChanged passes true, and skips a map that is not ready.
        DashboardBehavior behavior = DashboardBehavior.from(bottomSheet);
        int top = toolbar.getBottom();
        int bottom = behavior.getViewTop();

        if (isMapReady()) {
            mapFragment.setMapPadding(0, top, rootView.getWidth(), bottom, false);
        }
    }

    @Override
    public void showPoi(MapPOI poi) {
    }
}
