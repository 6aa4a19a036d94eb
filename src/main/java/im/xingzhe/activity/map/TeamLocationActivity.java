/*
 * Shows a team's members on a Baidu or OSM map together with the user's own position and compass
 * heading. onCreate reads the team id, picks the map fragment from saved preferences, wires up the
 * tile switcher, the map listeners and the compass listener, and creates the location client;
 * onResume starts compass and location updates, and onPause stops them along with the pending
 * member refresh. Each fix from the location client is filtered and pushed to the map with the
 * latest compass direction, while a handler repeatedly requests the team's member locations and
 * passes member data messages to the fragment. The map mode (1 none, 2 follow, 3 compass) is
 * switched by the location button and drops to 1 whenever the map status changes.
 */
package im.xingzhe.activity.map;

import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.umeng.analytics.MobclickAgent;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.BaseActivity;
import im.xingzhe.chat.jump.IntentJumper;
import im.xingzhe.common.engin.resave.EnginUtil;
import im.xingzhe.fragment.BaiduMapFragment;
import im.xingzhe.fragment.BaseMapFragment;
import im.xingzhe.fragment.OsmMapFragment;
import im.xingzhe.model.json.LatestLocation;
import im.xingzhe.nav.NavigationManager;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.settings.BaseSharedPreference;
import im.xingzhe.util.AppUtils;
import im.xingzhe.util.BaiduMapUtils;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.CoordinateTransform;
import im.xingzhe.util.GeoRegionUtils;
import im.xingzhe.util.map.CompassHelper;
import im.xingzhe.util.map.MapDefaults;
import im.xingzhe.util.map.MapTileChooser;
import im.xingzhe.util.map.PolylineOverlay;
import im.xingzhe.util.ui.WeakHandler;
import im.xingzhe.view.SportMapUserInfoView;

import java.util.ArrayList;


/**
 * 团队位置分享
 */

public class TeamLocationActivity extends BaseActivity implements View.OnClickListener, BDLocationListener {

    /**
     * A compass reading is pushed when it differs from the last pushed one by more than this, or
     * when more than MIN_DIRECTION_UPDATE_INTERVAL_MS has passed since the last push.
     */
    private static final float DIRECTION_CHANGE_THRESHOLD = 5f; // 指南针变化阈值
    private static final int MIN_DIRECTION_UPDATE_INTERVAL_MS = 300;

    private static final String MAP_FRAGMENT_TAG = "map_tag";
    /**
     * Release builds schedule refreshes with this interval, and the handler re-arms every refresh
     * with it, including in debug builds.
     */
    private static final int REFRESH_INTERVAL_MS = 60 * 1000;//默认刷新时间


    @InjectView(R.id.map_container)
    FrameLayout mapContainer;
    @InjectView(R.id.mapChangeBtn)
    ImageButton mapChangeBtn;
    @InjectView(R.id.zoomIn)
    ImageButton zoomIn;
    @InjectView(R.id.zoomOut)
    ImageButton zoomOut;
    @InjectView(R.id.locationBtn)
    ImageButton locationBtn;
    @InjectView(R.id.sport_map_user_info)
    SportMapUserInfoView mapUserInfoView;

    /**
     * Replaced whenever the tile switcher swaps in another fragment; updateMapListeners has to run
     * after each swap so the new fragment gets the listeners.
     */
    private BaseMapFragment mapFragment;

    private LocationClient locationClient = null;
    // 当前地图模式：1 不定位，2 跟随，3 指南针
    private int mapMode = 2; // 默认为跟随模式。
    private BaseMapFragment.MapReadyListener mapFragmentListener;

    // 指南针监听
    private CompassHelper.OrientationListener directionListener;
    private boolean directionListening;
    /**
     * -1 means no compass reading yet; it is reset to -1 when the compass stops, and each pushed
     * location carries this value as its direction.
     */
    private float lastDirection = -1f; // 上一个方向角度
    /**
     * Remembers whether compass mode was the last one chosen, so leaving mode 1 returns to it;
     * switching to mode 1 leaves it unchanged.
     */
    private boolean headingMode = false;
    /**
     * Set true once the current fragment reports ready and false when a new fragment replaces it;
     * it gates both tile selection and the refresh started in onResume.
     */
    private boolean mapMoved = false;
    private MapTileChooser mapTypeSwitcher;
    /**
     * Last accepted fix; the location provider fills it with the default location while it is
     * still null.
     */
    private BDLocation currentLocation; // 当前位置
    private long teamId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_team_location);

        initToolbar(true);
        ButterKnife.inject(this);

        // A missing extra yields -1, which shows a parameter error and finishes the activity.
        teamId = getIntent().getLongExtra("team_id", -1);
        if(teamId < 0){
            showToastRes(R.string.params_error);
            finish();
        }

        int choose_tile = ((BaseSharedPreference) AppSettings.getInstance()).getInt("map_choose_tile", 0);
        // 检测上次使用的地图类型。
        int choose_type = ((BaseSharedPreference) AppSettings.getInstance()).getInt("map_choose_type", 1);
        // Type 1, also the default, builds a Baidu fragment at zoom 17; any other value builds an
        // OSM fragment at zoom 15, each centred on the default location converted for that map.
        if (choose_type == 1) {
            LatLng center = CoordinateTransform.toGpsCoordinate(MapDefaults.getDefaultLocation());
            mapFragment = BaiduMapFragment.newInstance(center.latitude, center.longitude, false, 17f, mapMode, choose_tile, 40);
        } else {
            LatLng center = CoordinateTransform.toGcj02(MapDefaults.getDefaultLocation());
            mapFragment = OsmMapFragment.newInstance(center.latitude, center.longitude, false, 15, mapMode, choose_tile, 40);
        }

        mapTypeSwitcher = new MapTileChooser(mapChangeBtn, mapContainer, mapFragment, choose_tile, new MapTileChooser.TileChangeListener() {
            // 地图没有移动，不能选择地图类型
            @Override
            public boolean isTileSelectable() {
                // Before the fragment is ready, selection is refused; once ready, the fragment is
                // put back into follow mode and selection is allowed.
                if (mapMoved) {
                    resetMapView();
                }
                return mapMoved;
            }

            @Override
            public void onFragmentReplaced(BaseMapFragment mapFragment, int tileType) {
                // A null fragment or the current one is ignored; otherwise the listeners are moved
                // to the new fragment before the replace is committed, and selection stays blocked
                // until it reports ready.
                if (mapFragment == null || mapFragment.equals(TeamLocationActivity.this.mapFragment)) return;
                TeamLocationActivity.this.mapFragment = mapFragment;
                updateMapListeners();
                mapMoved = false;
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.map_container, TeamLocationActivity.this.mapFragment, MAP_FRAGMENT_TAG)
                        .commit();
            }

            @Override
            public void onMapIdTileChanged(long mainId, int tileType) {
            }
        });

        mapFragmentListener =  new BaseMapFragment.MapReadyListener() {
            @Override
            public void onMapReady(BaseMapFragment fragment) {
                // Only re-enables zoom buttons whose limit is not yet reached; disabling them is
                // left to onZoomChanged.
                mapMoved = true;

                // 检测缩放按钮是否可点击
                if (!zoomIn.isEnabled() && mapFragment.getZoomLevel() < mapFragment.getZoomLimit(true)) {
                    zoomIn.setEnabled(true);
                }
                if (!zoomOut.isEnabled() && mapFragment.getZoomLevel() > mapFragment.getZoomLimit(false)) {
                    zoomOut.setEnabled(true);
                }

                // Starts a member refresh at once, replacing any refresh already pending.
                scheduleLocationRefresh(true);
            }
        };
        updateMapListeners();
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.map_container, mapFragment, MAP_FRAGMENT_TAG)
                .commit();

        directionListener = new CompassHelper.OrientationListener() {
            // The timer starts when the listener is created; since lastDirection starts at -1, a
            // first reading of 90 differs by 91 and is pushed right away.
            long lastUpdateTime = System.currentTimeMillis();

            @Override
            public void onOrientationChanged(float direction) {
                long current = System.currentTimeMillis();
                // E.g. after pushing 100, a reading of 103 within 300 ms is skipped, while the
                // same 103 arriving 350 ms later is pushed.
                if (current - lastUpdateTime > MIN_DIRECTION_UPDATE_INTERVAL_MS || Math.abs(lastDirection - direction) > DIRECTION_CHANGE_THRESHOLD) {
                    // Without a fix the reading is dropped and neither lastDirection nor the timer
                    // is updated.
                    if (currentLocation != null) {
                        lastDirection = direction;
                        lastUpdateTime = current;
                        // 指南针的角度不会改变 **currentLocation**对象，所以这里需要创建一个副本。
                        pushLocationToMap(new BDLocation(currentLocation));
                    }
                }
            }
        };

        // The client is only configured here; it starts in onResume.
        initLocationClient();
    }

    /**
     * Installs the ready listener and location provider, then a typed event listener for Baidu or
     * OSM fragments; any other fragment type gets no event listener.
     */
    private void updateMapListeners() {
        if (mapFragment == null) return;

        mapFragment.setMapListener(mapFragmentListener);
        mapFragment.setLocationProvider(locationProvider);

        if (mapFragment instanceof BaiduMapFragment) {
            mapFragment.setMapEventListener(new BaseMapFragment.MapEventListener<MapView, LatLng, Marker, Polyline>(){

                @Override
                public void onMapStatusChanged(MapView mapView, boolean reset) {
                    //设置定位模式为不定位
                    if (mapMode != 1) {
                        // Any status change drops to mode 1 unless already there, which also swaps
                        // the button icon.
                        setMapMode(1);
                    }
                }

                @Override
                public void onZoomChanged(float zoomLevel) {
                    // 处理下按钮是否可点击
                    if (zoomIn.isEnabled()) {
                        // E.g. if getZoomLimit(true) returns 19, reaching 19 disables zoom in and
                        // going back to 18 enables it again; zoom out mirrors this at the lower
                        // limit.
                        if (zoomLevel >= mapFragment.getZoomLimit(true)) {
                            zoomIn.setEnabled(false);
                        }
                    } else if (zoomLevel < mapFragment.getZoomLimit(true)) {
                        zoomIn.setEnabled(true);
                    }
                    if (zoomOut.isEnabled()) {
                        if (zoomLevel <= mapFragment.getZoomLimit(false)) {
                            zoomOut.setEnabled(false);
                        }
                    } else if (zoomLevel > mapFragment.getZoomLimit(false)) {
                        zoomOut.setEnabled(true);
                    }
                }

                @Override
                public void onMapClick(MapView mapView, LatLng point) {
                    // 地图点击事件
                }

                @Override
                public void onMarkerClick(Marker marker) {
                    // Member markers do nothing while navigation is running.
                    if (NavigationManager.getInstance().isNavigating())
                        return;
                    // Baidu markers carry the member under the latestLocation key of their extra
                    // info; markers without it are ignored.
                    if (marker.getExtraInfo() != null) {
                        Bundle bundle = marker.getExtraInfo();
                        if (bundle.containsKey("latestLocation")) {
                            LatestLocation data = bundle.getParcelable("latestLocation");
                            showMemberInfo(data);
                        }
                    }
                }
                @Override
                public void onPolylineClick(Polyline polyLine) {
                }
                @Override
                public void onMapLongClick(MapView mapView, LatLng point) {
                    // A long press closes the member card if it is open.
                    if (mapUserInfoView != null && mapUserInfoView.isShown()) {
                        mapUserInfoView.hide();
                    }
                }
            });
        } else if (mapFragment instanceof OsmMapFragment) {
            // Same rules as the Baidu listener. Here member data is read from marker.getRelatedObject() and is
            // used only when it is a LatestLocation.
            mapFragment.setMapEventListener(new BaseMapFragment.MapEventListener<org.osmdroid.views.MapView, LatLng, org.osmdroid.views.overlay.Marker, PolylineOverlay>(){
                @Override
                public void onMapStatusChanged(org.osmdroid.views.MapView mapView, boolean reset) {
                    //设置定位模式为不定位
                    if (mapMode != 1) {
                        setMapMode(1);
                    }
                }

                @Override
                public void onZoomChanged(float zoomLevel) {
                    // 处理下按钮是否可点击
                    if (zoomIn.isEnabled()) {
                        if (zoomLevel >= mapFragment.getZoomLimit(true)) {
                            zoomIn.setEnabled(false);
                        }
                    } else if (zoomLevel < mapFragment.getZoomLimit(true)) {
                        zoomIn.setEnabled(true);
                    }
                    if (zoomOut.isEnabled()) {
                        if (zoomLevel <= mapFragment.getZoomLimit(false)) {
                            zoomOut.setEnabled(false);
                        }
                    } else if (zoomLevel > mapFragment.getZoomLimit(false)) {
                        zoomOut.setEnabled(true);
                    }
                }

                @Override
                public void onMapClick(org.osmdroid.views.MapView mapView, LatLng point) {
                    // 地图点击事件
                }

                @Override
                public void onMarkerClick(org.osmdroid.views.overlay.Marker marker) {
                    if (NavigationManager.getInstance().isNavigating())
                        return;
                    Object obj = marker.getRelatedObject();
                    if (obj != null && obj instanceof LatestLocation) {
                        showMemberInfo((LatestLocation) obj);
                    }
                }
                @Override
                public void onPolylineClick(PolylineOverlay polyLine) {
                }
                @Override
                public void onMapLongClick(org.osmdroid.views.MapView mapView, LatLng point) {
                    if (mapUserInfoView != null && mapUserInfoView.isShown()) {
                        mapUserInfoView.hide();
                    }
                }
            });
        }
    }

    private void initLocationClient() {
        // This activity is registered as the listener, and fixes arrive every 2000 ms in GCJ-02
        // coordinates, with simulated GPS allowed only in debuggable builds.
        locationClient = new LocationClient(getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
        option.setScanSpan(2000); //可选，默认0，即仅定位一次；设置发起定位请求的间隔需要大于等于1000ms才是有效的；不应该设置太频繁，影响GPS搜星速度
        option.setOpenGps(true);
        // 如果调试打开，则启用模拟定位。

        option.setEnableSimulateGps(EnginUtil.isDebuggable(this));
        option.setCoorType("gcj02"); // 国测局经纬度坐标系
        locationClient.registerLocationListener(this);
        locationClient.setLocOption(option);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Compass and location updates start on every resume; the member refresh restarts here
        // only if the map is already ready, because otherwise onMapReady starts it.
        updateDirectionListening(true);
        locationClient.start(); // 启动定位服务
        if (mapMoved) {
            scheduleLocationRefresh(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // 停止指南针监听
        updateDirectionListening(false);
        // The client is stopped only if it was started, and the pending refresh is removed so no
        // member requests are sent while paused.
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.stop();
        }
        messageHandler.removeMessages(R.id.msg_map_refresh_team_location);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_team_location, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_help) {
            IntentJumper.openWebPage(this, "http://www.help-docs.example/document/31/", null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.locationBtn:
                toggleLocationMode();
                break;
            case R.id.mapChangeBtn:
                // Opens the tile popup; whether a tile can be picked is decided by
                // isTileSelectable.
                mapTypeSwitcher.showPopup();
                break;
            case R.id.zoomIn:
                // 放大地图
                if (mapFragment != null) {
                    mapFragment.zoomIn();
                }
                break;
            case R.id.zoomOut:
                // 缩小地图
                if (mapFragment != null) {
                    mapFragment.zoomOut();
                }
                break;
        }
    }

    /**
     * Does nothing if the mode is unchanged or there is no fragment. Mode 1 only swaps the icon,
     * modes 2 and 3 also set headingMode and recentre on the location, and any other value updates
     * the field and fragment without touching the icon.
     */
    public void setMapMode(int mapMode) {
        if (this.mapMode != mapMode && mapFragment != null) {
            if (mapMode == 1) {
                locationBtn.setImageResource(R.drawable.location_0);
            } else if (mapMode == 2) {
                // 跟随模式
                locationBtn.setImageResource(R.drawable.location_1);
                headingMode = false; // 跟随模式切回,取消指南针模式
                mapFragment.moveToLocation(-1f);
            } else if (mapMode == 3) {
                // 指南针模式
                locationBtn.setImageResource(R.drawable.location_2);
                headingMode = true;
                mapFragment.moveToLocation(-1f);
            }

            this.mapMode = mapMode;
            mapFragment.setMapMode(mapMode);
        }
    }

    /**
     * 定位图标点击事件
     * 定位模式切换：NONE -> 上次使用的 FOLLOW 或 HEADING，之后 FOLLOW 与 HEADING 交替
     */
    void toggleLocationMode() {
        // Records an analytics event for each press of the location button.
        MobclickAgent.onEventValue(this, "map_location", null, 1);

        // E.g. from mode 1 with headingMode true it goes to 3; from 2, where headingMode is false,
        // it goes to 3; from 3 it goes back to 2.
        if (mapMode == 1) {
            setMapMode(headingMode ? 3 : 2);
        } else {
            setMapMode(headingMode ? 2 : 3);
        }
    }

    /**
     * Before any fix arrives, the first call stores a location at the default position converted
     * to GCJ-02, so currentLocation is non-null from then on and compass readings start being
     * pushed with that position.
     */
    private BaseMapFragment.LocationProvider locationProvider = new BaseMapFragment.LocationProvider() {
        @Override
        public BDLocation getLocation() {
            if (currentLocation == null) {
                currentLocation = new BDLocation();
                LatLng center = CoordinateTransform.toGcj02(MapDefaults.getDefaultLocation());

                currentLocation.setLatitude(center.latitude);
                currentLocation.setLongitude(center.longitude);
            }
            return currentLocation;
        }
    };

    /**
     * Sets the direction on the object it is given, which is why both callers pass a copy; Baidu
     * fragments get a converted location, OSM fragments get it as received, and other fragments
     * get nothing.
     */
    private void pushLocationToMap(BDLocation location) {
        // 方向的更新是通过指南针来的，所以我们这里在处理位置改变的时候，需要更新一下方向。
        location.setDirection(lastDirection);

        // 将定位信息发送到地图。
        if (mapFragment instanceof BaiduMapFragment) {
            mapFragment.updateLocation(im.xingzhe.util.map.CoordinateTransform.applyBaiduConversion(location));
        } else if (mapFragment instanceof OsmMapFragment) {
            mapFragment.updateLocation(location);
        }
    }

    private void updateDirectionListening(boolean listening) {
        if (listening && !directionListening) {
            // start returns whether listening began, so if it fails the flag stays false and the
            // next resume tries again.
            directionListening = CompassHelper.getInstance().start(SensorManager.SENSOR_DELAY_NORMAL, directionListener);
        } else if (!listening && directionListening) {
            CompassHelper.getInstance().stop();
            directionListening = false;
            lastDirection = -1f;
        }
    }

    // 调试模式下使用设置中的刷新间隔，未设置时不刷新
    private void scheduleLocationRefresh(boolean immediately) {
        // Pending refreshes are removed first, so at most one is waiting at any time.
        messageHandler.removeMessages(R.id.msg_map_refresh_team_location);
        Message message = messageHandler.obtainMessage(R.id.msg_map_refresh_team_location);
        int interval;
        // In debug builds, a missing or negative interval setting means no refresh is scheduled at
        // all, and any pending one has already been removed.
        if (App.getInstance().isDebugMode()) {
            interval = ((BaseSharedPreference) AppSettings.getInstance()).getInt("team_location_get_interval", -1);
            if (interval < 0) {
                return;
            }
        } else {
            interval = REFRESH_INTERVAL_MS;
        }
        // E.g. with a debug interval of 5000, immediately set to false waits 5000 ms, while
        // immediately set to true sends at once.
        messageHandler.sendMessageDelayed(message, immediately ? 0L : interval);
    }

    private MessageHandler messageHandler = new MessageHandler(this);

    private static class MessageHandler extends WeakHandler<TeamLocationActivity> {

        private MessageHandler(TeamLocationActivity reference) {
            super(reference);
        }

        @Override
        public void onMessage(Message msg, TeamLocationActivity reference) {
            // getReference can return null; the refresh case checks it, while the member data case
            // uses the reference argument.
            TeamLocationActivity activity = getReference();

            switch (msg.what) {
                case R.id.msg_map_team_member_data:
                    ArrayList data = (ArrayList) msg.obj;
                    if(reference.mapFragment != null)
                        reference.mapFragment.updateLocations(data);
                    break;
                case R.id.msg_map_refresh_team_location:
                    BikeLogger.logInfo("handler", "handleMessage: requestTeamMemberLoc");
                    if (activity == null) return;

                    // The request is given this handler, then the next refresh is queued 60 s
                    // later, so refreshing continues until onPause removes the message.
                    BaiduMapUtils.requestTeamMembers(activity.messageHandler, activity.teamId);
                    sendMessageDelayed(obtainMessage(R.id.msg_map_refresh_team_location), REFRESH_INTERVAL_MS);
                    break;
            }
        }
    }

    private void resetMapView() {
        // Sets follow mode on the fragment only; the mapMode field and the button icon stay as
        // they are.
        mapFragment.setMapMode(2);
    }

    /**
     * 自定义的显示用户信息
     */
    public void showMemberInfo(LatestLocation data) {

        // The card is bound before the visibility check, so tapping another member refreshes a
        // card that is already open.
        mapUserInfoView.bind(data);
        if (!mapUserInfoView.isShown()) {
            mapUserInfoView.show();
        }

    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        if (location == null) return;

        BikeLogger.logDebug("location", "[Multi-Map] onReceiveLocation  : " + location.getLatitude() + ", "
                + location.getLongitude() + ", " + location.getRadius() + ", " + location.getCity() + ", " + location.getCoorType() + " " + location.getDirection());

        // Taiwan and Hong Kong fixes are converted from GCJ-02 to WGS84 in place, so the stored
        // currentLocation holds the converted values too.
        if (GeoRegionUtils.isInTaiwanOrHongKongCoordinate(location.getLatitude(), location.getLongitude())) {
            LatLng wgs84 = CoordinateTransform.gcjToWgs84(new LatLng(location.getLatitude(), location.getLongitude()));
            location.setLatitude(wgs84.latitude);
            location.setLongitude(wgs84.longitude);
        }

        // A copy goes to the map because pushLocationToMap sets the compass direction on it.
        final BDLocation bdLocation = new BDLocation(location);

        // 坐标是否有效
        if (!AppUtils.isValidCoordinate(bdLocation.getLatitude(), bdLocation.getLongitude())
                // 丢弃误差半径大于500米或不大于0的坐标
                || bdLocation.getRadius() > 500 || bdLocation.getRadius() <= 0f) {
            // Rubbish坐标点
            return;
        }

        pushLocationToMap(bdLocation);
        // Only fixes that pass these checks become the compass listener's base location.
        currentLocation = location;
    }
}
