package im.xingzhe.settings;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;

import im.xingzhe.App;
import im.xingzhe.calc.data.DisplayPoint;
import im.xingzhe.util.AppUtils;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.CoordinateTransform;

import java.util.Timer;
import java.util.TimerTask;

public class BaiduLocationManager {

    private static final String LOG_TAG = "BaiduLocationManager";

    private static volatile BaiduLocationManager instance;

    // 默认间隔5分钟
    private static final int DEFAULT_INTERVAL = 300 * 1000;

    private LocationClient locationClient;

    private BDLocationListener locationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(final BDLocation location) {
            if (location == null) {
                return;
            }

            if (App.getInstance().isDebugMode()) {
                BikeLogger.logDebug(LOG_TAG, "onReceiveLocation: " + location.getLatitude() + ", " + location.getLongitude()
                        + ", " + location.getRadius() + ", " + location.getCity());
            }

            if (!AppUtils.isValidCoordinate(location.getLatitude(), location.getLongitude())) {
                return;
            }
            
            if (location.getRadius() <= 0) {
                return;
            }

            if (locationClient != null) {
                locationClient.stop();
            }

            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            latLng = CoordinateTransform.toWgs84(latLng);

            AppSettings.getInstance().setCurLocationInfo(latLng.latitude, latLng.longitude, location.getCity(), location.getProvince());

            DisplayPoint p = new DisplayPoint();
            p.setAltitude(location.getAltitude());
            p.setSpeed(Double.valueOf(location.getSpeed()));
            App.getInstance().uploadLocation(latLng, p, null,
                    AppSettings.getInstance().getUserStatus(), false, null);

        }
    };

    private BaiduLocationManager() {

    }

    public static BaiduLocationManager getInstance() {
        if (instance == null) {
            synchronized (BaiduLocationManager.class) {
                if (instance == null) {
                    instance = new BaiduLocationManager();
                }
            }
        }
        return instance;
    }

    public static void release() {
        if (instance != null) {
            instance.clear();
            instance = null;
        }
    }

    private void clear() {
        stop();
        locationClient = null;
        locationListener = null;
        timer = null;
    }

    private Timer timer;

    public void startPolling() {

        startLocation();

        int delay = DEFAULT_INTERVAL;

        if (App.getInstance().isBatterySavingVersion()) {
            delay = AppSettings.getInstance().getBaiduLocationInterval();
        }

        try {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (locationClient != null && !locationClient.isStarted()) {
                        locationClient.start();
                    }
                }
            }, delay, delay);
        } catch (Exception e) {
            BikeLogger.logError(LOG_TAG, "openBaiduGps, Timer, e = " + e);
            e.printStackTrace();
        }
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (locationClient != null) {
            if (locationListener != null) {
                locationClient.unRegisterLocationListener(locationListener);
            }
            locationClient.stop();
            locationClient = null;
        }
    }

    private void startLocation() {
        if (locationClient == null) {
            locationClient = new LocationClient(App.getInstance());
            locationClient.registerLocationListener(locationListener);

            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
            option.setIsNeedAddress(true);
            option.setScanSpan(5);
            option.setTimeOut(20);
            locationClient.setLocOption(option);
            locationClient.start();
        }
    }

}
