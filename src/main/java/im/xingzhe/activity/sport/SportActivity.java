/*
 * Runs the sport screen by putting a map-control fragment, a dashboard fragment and a map fragment
 * into one activity. onCreate reuses fragments that the fragment manager restored by tag.
 * Otherwise it builds them from the intent extras and the stored tile choice, and it pauses any
 * workout already running. The map fragment is created later: at once below Android M, or after
 * the enter animation on M and above. It is then given to the map control through attachMap. Back
 * presses go to the dashboard first, then to the map control.
 */
package im.xingzhe.activity.sport;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.baidu.mapapi.model.LatLng;

import im.xingzhe.R;
import im.xingzhe.activity.BaseActivity;
import im.xingzhe.activity.bike.bean.Place;
import im.xingzhe.calc.display.RemoteServiceManager;
import im.xingzhe.guide.GuideUtils;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.settings.BaseSharedPreference;
import im.xingzhe.fragment.BaiduMapFragment;
import im.xingzhe.fragment.BaseMapFragment;
import im.xingzhe.fragment.OsmMapFragment;
import im.xingzhe.guide.sport.SportGuideFragment;
import im.xingzhe.model.database.ProPerms;
import im.xingzhe.mvp.listener.MessageView;
import im.xingzhe.mvp.view.sport.MapControlFragment;
import im.xingzhe.mvp.view.sport.SportDashboardFragment;
import im.xingzhe.mvp.view.sport.SportDashboardView;
import im.xingzhe.util.CoordinateTransform;
import im.xingzhe.util.map.MapDefaults;
import im.xingzhe.util.map.MapFragmentConfiguration;
import im.xingzhe.util.ui.StatusBarUtil;

public class SportActivity extends BaseActivity implements MessageView{

    /**
     * 运动页面 Intent extra name:
     * 1. 地图中心是否定位当前位置
     */
    public static final String EXTRA_CENTER_MY_LOC = "center_my_loc";

    /**
     * 运动页面 Intent extra name:
     * LUSHU id
     */
    public static final String EXTRA_LUSHU_ID = "lushu_id";

    /**
     * 运动页面 Intent extra name:
     * 开启运动页面之后仪表盘是否收起至最小模式
     */
    public static final String EXTRA_COLLAPSED_DASHBOARD = "collapsed_dashboard";

    /**
     * 运动页面 Intent extra name: 稍后开始的车店信息
     */
    public static final String EXTRA_CAR_SHOP = "car-shop";

    /**
     * Padding values passed as the map configuration's traffic mode: LARGE when the user status is
     * 1, SMALL otherwise.
     */
    public static final int SMALL_MAP_PADDING = 80;
    public static final int LARGE_MAP_PADDING = 126;

    /**
     * These tags are used both to add fragments and to find them again after the activity is
     * recreated, so each must stay unique and unchanged.
     */
    private static final String TAG_MAP = "map";
    private static final String TAG_MAP_CONTROL = "mapControl";
    private static final String TAG_SPORT_DASHBOARD = "sportDashboard";

    private BaseMapFragment mapFragment;
    private SportDashboardView mapControlFragment;
    private SportDashboardFragment dashboardFragment;

    private Intent resultIntent;

    /**
     * 原来是否已经在运动中
     */
    private boolean recording;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sport);
        StatusBarUtil.setStatusBarColor(this, Color.TRANSPARENT);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Each lookup returns null on a fresh start and the restored fragment after recreation;
        // the null checks below stop a restored fragment from being added twice.
        mapControlFragment = (SportDashboardView) fragmentManager.findFragmentByTag(TAG_MAP_CONTROL);
        dashboardFragment = (SportDashboardFragment) fragmentManager.findFragmentByTag(TAG_SPORT_DASHBOARD);
        mapFragment = (BaseMapFragment) fragmentManager.findFragmentByTag(TAG_MAP);

        //初始化地图切片类型
        BaseSharedPreference sp = (BaseSharedPreference) AppSettings.getInstance();
        int tileType = sp.getInt("map_choose_tile", 0);
        // Tile type 1 gets a dark status bar. Any other value, including the default 0, asks for a
        // light one, and the translucent variant is tried with the same flag if dark mode can't be
        // set.
        boolean isLight = tileType != 1;
        if (!StatusBarUtil.setStatusBarDarkMode(this, isLight)) {
            StatusBarUtil.setTranslucentStatusBar(this, isLight);
        }

        // Read once here. It decides whether the map control receives the service's display point,
        // and later whether the compass is enabled.
        recording = RemoteServiceManager.getInstance().isSporting();
        if (recording) {
            RemoteServiceManager.getInstance().pauseWorkout();
        }

        // Missing extras fall back to centring on my location, lushu id 0, an expanded dashboard
        // and no car shop.
        boolean locationFirst = getIntent().getBooleanExtra(EXTRA_CENTER_MY_LOC, true);
        long lushuId = getIntent().getLongExtra(EXTRA_LUSHU_ID, 0);
        boolean collapsedDashboard = getIntent().getBooleanExtra(EXTRA_COLLAPSED_DASHBOARD, false);
        Place carShop = getIntent().getParcelableExtra(EXTRA_CAR_SHOP);

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (mapControlFragment == null) {
            mapControlFragment = MapControlFragment.newInstance(tileType,
                    recording ? RemoteServiceManager.getInstance().getDisplayPoint() : null,
                    lushuId, locationFirst, carShop);
            transaction.add(R.id.map_control_container, (Fragment) mapControlFragment, TAG_MAP_CONTROL);
        }
        if (dashboardFragment == null) {
            int defaultState;
            // A collapsed request wins over the guide: collapsed gives 4, otherwise a pending
            // sport guide gives 3, otherwise 5.
            if (collapsedDashboard) {
                defaultState = 4;
            } else if (GuideUtils.shouldShow(SportGuideFragment.class)) {
                defaultState = 3;
            } else {
                defaultState = 5;
            }
            dashboardFragment = SportDashboardFragment.newInstance(defaultState, locationFirst);
            transaction.add(R.id.map_control_container, dashboardFragment, TAG_SPORT_DASHBOARD);
        }

        // Both adds share one transaction. The fields already hold the instances, so the callback
        // wiring below does not wait for the commit to run.
        transaction.commit();

        // Runs on every onCreate, including after recreation when both fragments were restored.
        dashboardFragment.addBehaviorCallback(mapControlFragment);

        // On M and above initMapFragment is deferred to onEnterAnimationComplete.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            initMapFragment();
        }

        GuideUtils.show(this, SportGuideFragment.class, R.id.sport_guide);
    }

    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            initMapFragment();
        }

    }

    /**
     * 初始化地图Fragment
     */
    private void initMapFragment() {
        // A map is built only when none was restored; attachMap at the end runs on both paths.
        if (mapFragment == null) {
            BaseSharedPreference sp = (BaseSharedPreference) AppSettings.getInstance();
            int tileType = sp.getInt("map_choose_tile", 0);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            int mapType = sp.getInt("map_choose_type", 1);
            Log.d("map", "Type: "+mapType);

            int trafficMode;
            if (AppSettings.getInstance().getUserStatus() == 1) {
                trafficMode = LARGE_MAP_PADDING;
            } else {
                trafficMode = SMALL_MAP_PADDING;
            }

            MapFragmentConfiguration configuration = new MapFragmentConfiguration();
            configuration.setCompassEnabled(recording);
            configuration.setZoom(17f);
            configuration.setMapType(2);

            // Tile types above 999 fall back to 0 once Pro perms have expired. For example, 1000
            // with a time end earlier than now becomes 0, while a null ProPerms leaves 1000
            // unchanged.
            if (tileType > 999) {
                ProPerms proPerms = ProPerms.getProPerms();
                if (proPerms != null && proPerms.getTimeEnd() < System.currentTimeMillis()) {
                    tileType = 0;
                }
            }
            configuration.setLayerType( tileType );

            configuration.setTrafficMode(trafficMode);
            configuration.setIndoorEnabled(false);
            configuration.setScaleEnabled(false);

            // map_choose_type defaults to 1, so the Baidu fragment is the default. Each branch
            // converts the default location with a different CoordinateTransform method before
            // setting latitude and longitude.
            if (mapType == 1) {
                Log.d("map", "BaiduMapFragment: "+mapType);
                LatLng loc = CoordinateTransform.toGpsCoordinate(MapDefaults.getDefaultLocation());
                configuration.setLatitude(loc.latitude);
                configuration.setLongitude(loc.longitude);
                mapFragment = BaiduMapFragment.newInstance(configuration);
            } else {
                Log.d("map", "OsmMapFragment: "+mapType);
                LatLng loc = CoordinateTransform.toGcj02(MapDefaults.getDefaultLocation());
                configuration.setLatitude(loc.latitude);
                configuration.setLongitude(loc.longitude);
                mapFragment = OsmMapFragment.newInstance(configuration);
            }

            Log.d("map", mapFragment.getClass().getName());
            // The fade animations apply only to this add.
            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
            transaction.add(R.id.map_container, mapFragment, TAG_MAP);
            transaction.commit();

        }
        mapControlFragment.attachMap(mapFragment);
    }

    /**
     * Swaps whatever is in the map container for the given fragment and keeps the field in step,
     * so getMapFragment and later tag lookups see the new one.
     */
    public void setMapFragment(BaseMapFragment fragment) {
        this.mapFragment = fragment;
        getSupportFragmentManager().beginTransaction().replace(R.id.map_container, fragment, TAG_MAP).commit();
    }

    @Override
    protected void onDestroy() {
        // Drops the fragment references before the activity is torn down.
        if (mapControlFragment != null) {
            mapControlFragment = null;
        }

        mapFragment = null;

        super.onDestroy();
    }

    @NonNull
    public Intent getResultIntent() {
        // Created on the first request and reused after that, so callers can add extras across
        // calls and never get null.
        if (resultIntent == null) {
            resultIntent = new Intent();
        }
        return resultIntent;
    }

    @Override
    public void finish() {
        super.finish();

        // Called after super.finish so the exit uses a slide-down fade instead of the default
        // transition.
        overridePendingTransition(R.anim.anim_none, R.anim.slide_down_fade_out);
    }

    @Override
    public void onBackPressed() {
        // 如果dashboard可以处理back key, 则由dashboard处理
        // 否则由地图控制处理
        if (dashboardFragment == null || !dashboardFragment.handleBackPress()) {
            // If the map control reports isReady as true, the press is consumed and the activity
            // stays open. The default back behaviour runs only when neither fragment takes the
            // press or a fragment is null.
            if (mapControlFragment == null || !mapControlFragment.isReady()) {
                super.onBackPressed();
            }
        }
    }

    public BaseMapFragment getMapFragment() {
        return mapFragment;
    }
}
