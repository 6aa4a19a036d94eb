/*
 * Shows a bike's lock state, alarm state and location on a Baidu map, and lets the user toggle the
 * lock and the alarm. State is kept in the locked, alarming and coordinate fields. It arrives
 * either as a BiciStatus, from a push payload in the intent or a server reply posted on the
 * SharedHolder bus to onBiciStatus, or as a StatusCMD from the BLE controller through
 * onDataReceived. Both paths only set fields and send MSG_REFRESH_UI, and ActivityHandler then
 * redraws the controls and the map. Each control request ends by asking for status again, so the
 * displayed state comes from the reply rather than from the tap.
 */
package im.xingzhe.activity.bluetooth;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.squareup.otto.Subscribe;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.BaseActivity;
import im.xingzhe.devices.config.DeviceConfig;
import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.lib.devices.bici.BiciController;
import im.xingzhe.lib.devices.bici.BiciDevice;
import im.xingzhe.lib.devices.bici.cmd.StatusCMD;
import im.xingzhe.lib.devices.bici.model.BiciStatus;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.util.AppUtils;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.CoordinateTransform;
import im.xingzhe.util.SharedHolder;
import im.xingzhe.util.TimeFormatter;
import im.xingzhe.view.MapZoomView;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class BiciLocationActivity extends BaseActivity implements BiciController.Listener {

    /**
     * These are the message codes dispatchMessage handles. After a BLE command the status refresh
     * is delayed by DELAY_STATUS_MS, and the elapsed-time label is redrawn every DELAY_TIME_MS.
     */
    private final static int MSG_REFRESH_STATUS = 1;
    private final static int MSG_REFRESH_UI = 2;
    private final static int MSG_UPDATE_TIME = 3;
    private final static int DELAY_STATUS_MS = 1000;

    private final static int DELAY_TIME_MS = 1 * 1000;

    private BaiduMap baiduMap;
    private Toolbar toolbar;

    private RelativeLayout infoWindowView;
    private GeoCoder geoCoder;

    private BiciController biciDevice;
    /**
     * bleConnected picks the channel: controller calls when true, ApiClient2 HTTP calls when
     * false. It starts from DeviceConfig and then follows onConnectionStateChanged.
     */
    private boolean bleConnected = false;
    private boolean alarming = false;
    private boolean locked = false;
    /**
     * Coordinates hold degrees once onBiciStatus has scaled them. The pair 0,0 means no position
     * yet, and MSG_REFRESH_UI then skips the map.
     */
    private double longitude = 0;
    private double latitude = 0;
    private double heading = 0;
    private long lastUpdateTime = 0;
    private String bluetoothName;

    @InjectView(R.id.mapView)
    MapView mMapView;
    @InjectView(R.id.bike_name)
    TextView mBikeNameView;
    @InjectView(R.id.description)
    TextView mDescriptionText;
    @InjectView(R.id.bike_time)
    TextView mBikeTimeView;
    @InjectView(R.id.lock_control_icon)
    ImageView mLockControlIcon;
    @InjectView(R.id.lock_control_text)
    TextView mLockControlText;
    @InjectView(R.id.alarm_control_layout)
    LinearLayout mAlarmControlLayout;
    @InjectView(R.id.alarm_control_icon)
    ImageView mAlarmControlIcon;
    @InjectView(R.id.alarm_control_text)
    TextView mAlarmControlText;
    @InjectView(R.id.zoomView)
    MapZoomView mZoomView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a controller the page closes before inflating the layout, which is why the later
        // lifecycle methods check biciDevice.
        biciDevice = DeviceConfig.getBiciManager();
        if (biciDevice == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_bici_location);

        // inject must follow setContentView so the views exist; setupMap below uses them and the
        // toolbar.
        ButterKnife.inject(this);
        toolbar = initToolbar(true);
        // Registering lets onBiciStatus receive statuses posted on the bus, including the one
        // posted just below from a push payload.
        SharedHolder.getInstance().register(this);
        bleConnected = DeviceConfig.isTypeSupported(1);
        bluetoothName = getIntent().getStringExtra("bluetooth_name");
        locked = getIntent().getBooleanExtra("is_bici_locked", false);
        alarming = getIntent().getBooleanExtra("is_bici_alarming", false);
        initGeoCoder();
        setupMap();
        // A push payload is parsed straight into a status, so no request is made. A malformed
        // payload is only logged, and the state taken from the intent extras remains.
        String msg = getIntent().getStringExtra("umeng_push_msg");
        BikeLogger.logDebug(BiciDevice.logTag, "[BiciLocationActivity] onCreate, msg = " + msg);
        if (msg != null) {
            try {
                JSONObject jsonObject = new JSONObject(msg);
                SharedHolder.getInstance().post(new BiciStatus(jsonObject));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            requestBiciStatus();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (biciDevice != null) {
            // The listener is added here and removed in onStop, so StatusCMD frames arrive only
            // while the page is visible.
            biciDevice.addListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (biciDevice != null) {
            biciDevice.removeListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (biciDevice != null) {
            SharedHolder.getInstance().unregister(this);
        }
        // Pending messages are removed so that none reaches a destroyed page.
        if (handler != null) {
            handler.removeMessages(MSG_REFRESH_STATUS);
            handler.removeMessages(MSG_REFRESH_UI);
            handler.removeMessages(MSG_UPDATE_TIME);
        }
        if (geoCoder != null) {
            geoCoder.destroy();
        }
        if (baiduMap != null) {
            baiduMap.setMyLocationEnabled(false);
        }
        if (mMapView != null) {
            mMapView.onDestroy();
            mMapView = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_bici_location, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_update_location) {
            requestBiciLocation();
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupMap() {
        // This stays disabled until updateAlarmView runs, and that method enables it only while
        // alarming. The alarm can therefore be switched off from here but not on.
        mAlarmControlLayout.setEnabled(false);
        if (bluetoothName != null) {
            mBikeNameView.setText(bluetoothName);
        }
        updateLockView(locked);
        updateAlarmView(alarming);

        baiduMap = mMapView.getMap();
        mMapView.showZoomControls(false);
        mZoomView.setBaiduMap(baiduMap);
        baiduMap.setMyLocationEnabled(true);
        baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.FOLLOWING, true, null));
        baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(17));
        // The map starts at the last stored location, with zero accuracy and zero direction,
        // before any status arrives.
        refreshLocation(AppSettings.getInstance().getLastLocation(), 0, 0);
        // Starts the once-a-second loop that keeps the elapsed-time label current; it runs until
        // onDestroy removes the message.
        handler.sendEmptyMessage(MSG_UPDATE_TIME);
    }

    private void updateLockView(boolean locked) {
        mLockControlIcon.setImageResource(locked ? R.drawable.control_locked : R.drawable.control_unlocked);
        mLockControlText.setText(locked ? R.string.device_bici_location_label_lock : R.string.device_bici_location_label_unlock);
        mLockControlText.setTextColor(locked ? getResources().getColor(R.color.md_grey_700) : getResources().getColor(R.color.md_grey_400));
    }

    private void updateAlarmView(boolean alarming) {
        // The toolbar turns deep orange while alarming, marking the whole page.
        toolbar.setBackgroundColor(alarming ? getResources().getColor(R.color.md_deep_orange_800) : getResources().getColor(R.color.nav_background_black));
        mAlarmControlLayout.setEnabled(alarming);
        mAlarmControlIcon.setImageResource(alarming ? R.drawable.control_alarm_on : R.drawable.control_alarm_off);
        mAlarmControlText.setText(alarming ? R.string.device_bici_location_label_alarm_off : R.string.device_bici_location_label_alarm_on);
        mAlarmControlText.setTextColor(alarming ? getResources().getColor(R.color.md_deep_orange_800) : getResources().getColor(R.color.md_grey_400));
    }

    private void refreshLocation(LatLng latLng, float accuracy, float direction) {
        BikeLogger.logDebug(BiciDevice.logTag, "[BiciLocationActivity] refreshLocationData, latLng = " + latLng);
        // 先转换到GPS坐标系
        LatLng gpsLatLng = CoordinateTransform.toGpsCoordinate(latLng);
        MyLocationData locationData = new MyLocationData.Builder()
                .latitude(gpsLatLng.latitude)
                .longitude(gpsLatLng.longitude)
                .accuracy(accuracy)
                .direction(direction)
                .build();
        // The converted point is used alike for the location marker, the info window and reverse
        // geocoding.
        baiduMap.setMyLocationData(locationData);
        showInfoWindow(gpsLatLng);
        reverseGeocode(gpsLatLng);
    }

    private void updateBikeTime() {
        if (mBikeTimeView != null) {
            long lastTime = AppSettings.getInstance().getLastTime();
            long checkTime = System.currentTimeMillis();
            // The label shows the time since the last stored update; for example, an update stored
            // 60000 ms ago passes an interval of 60000 to TimeFormatter.
            long interval = checkTime - lastTime;
            String time = TimeFormatter.format(interval);
            mBikeTimeView.setText(time);
        }
    }

    private void showInfoWindow(LatLng ll) {
        if (infoWindowView == null) {
            infoWindowView = (RelativeLayout) View.inflate(this, R.layout.bici_pop_view, null);
        }
        // The pop view is inflated once and reused. Each call shows a new info window at the given
        // point, with -47 as its vertical offset.
        InfoWindow infoWindow = new InfoWindow(infoWindowView, ll, -47);
        baiduMap.showInfoWindow(infoWindow);
    }

    private void requestBiciStatus() {
        BikeLogger.logDebug(BiciDevice.logTag, "[BiciLocationActivity] requestBiciStatus, mIsBleConnected = " + bleConnected);
        // Over BLE the controller is resumed and the current location kept in AppSettings is used
        // as the bike's. Otherwise the server is asked, and its reply reaches onBiciStatus through
        // statusCallback.
        if (bleConnected) {
            biciDevice.resume();
            useCurrentLocation();
        } else {
            ApiClient2.controlBicProtect(statusCallback, 4);
        }
    }

    /**
     * Works like requestBiciStatus but does not resume the controller, so only the position is
     * refreshed.
     */
    private void requestBiciLocation() {
        BikeLogger.logDebug(BiciDevice.logTag, "[BiciLocationActivity] requestBiciLocation, mIsBleConnected = " + bleConnected);
        if (bleConnected) {
            useCurrentLocation();
        } else {
            ApiClient2.controlBicProtect(statusCallback, 4);
        }
    }

    private void controlLock(boolean bLock) {
        BikeLogger.logDebug(BiciDevice.logTag, "[BiciLocationActivity] controlLock, bLock = " + bLock);
        showLoadingDialog("正在设置...");
        // A BLE command has no reply callback, so a status request is scheduled one second later.
        // Any pending request is replaced first, so quick repeated taps lead to a single refresh.
        if (bleConnected) {
            if (bLock) {
                biciDevice.start();
            } else {
                biciDevice.disconnect();
            }
            handler.removeMessages(MSG_REFRESH_STATUS);
            handler.sendEmptyMessageDelayed(MSG_REFRESH_STATUS, DELAY_STATUS_MS);
        } else {
            // controlCallback logs the reply and asks for the status, which brings the new state. A
            // failure closes the dialog and says the network failed.
            ApiClient2.controlBicLock(controlCallback, bLock);
        }
    }

    private void controlAlarm(boolean bAlarm) {
        BikeLogger.logDebug(BiciDevice.logTag, "[BiciLocationActivity] controlAlarm, bAlarm = " + bAlarm);
        showLoadingDialog(R.string.dialog_setting);
        if (bleConnected) {
            // Only switching the alarm off sends a BLE command; switching it on over BLE just
            // schedules a status refresh.
            if (!bAlarm) {
                biciDevice.stopTransfer();
            }
            handler.removeMessages(MSG_REFRESH_STATUS);
            handler.sendEmptyMessageDelayed(MSG_REFRESH_STATUS, DELAY_STATUS_MS);
        } else {
            ApiClient2.controlBicAlarm(controlCallback, bAlarm);
        }
    }

    @Subscribe
    public void onBiciStatus(BiciStatus status) {
        BikeLogger.logDebug(BiciDevice.logTag, "[BiciLocationActivity] onBiciStatus, status = " + status);
        alarming = (status.getAlarmStatus() == 1);
        locked = (status.getLockStatus() == 1);
        // Raw coordinates are scaled by 1e6; for example, a raw longitude of 116397428 becomes
        // 116.397428 degrees.
        longitude = status.getLongitude() * 1.0 / 1e6;
        latitude = status.getLatitude() * 1.0 / 1e6;
        heading = status.getAltitude() * 1.0 / 1e6;
        lastUpdateTime = status.getServerTime();
        // An invalid fix falls back to the last stored location and leaves the stored location and
        // time unchanged, so the elapsed label keeps counting from the last good update.
        if (!AppUtils.isValidCoordinate(latitude, longitude)) {
            LatLng latLng = AppSettings.getInstance().getLastLocation();
            longitude = latLng.longitude;
            latitude = latLng.latitude;
        } else {
            AppSettings.getInstance().setLastLocation(new LatLng(latitude, longitude));
            AppSettings.getInstance().setLastTime(lastUpdateTime);
        }
        // The redraw is queued on the handler rather than done here, which moves it onto the
        // thread the handler was created on.
        handler.sendEmptyMessage(MSG_REFRESH_UI);
        dismissDialog();
    }

    private void onStatusCmd(StatusCMD cmd) {
        BikeLogger.logDebug(BiciDevice.logTag, "[BiciLocationActivity] onStatusCmdEvent");
        // A BLE frame carries only lock and alarm, so the position fields are left as they were.
        alarming = cmd.getAlarm() == 1;
        locked = cmd.getLock() == 1;
        handler.sendEmptyMessage(MSG_REFRESH_UI);
        dismissDialog();
    }

    @OnClick({R.id.lock_control_layout, R.id.alarm_control_layout})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lock_control_layout:
                // Each tap requests the opposite of the state currently shown.
                controlLock(!locked);
                break;
            case R.id.alarm_control_layout:
                controlAlarm(!alarming);
                break;
            default:
                break;
        }
    }

    private void dispatchMessage(Message msg) {
        switch (msg.what) {
            case MSG_REFRESH_STATUS:
                requestBiciStatus();
                break;
            case MSG_REFRESH_UI:
                updateLockView(locked);
                updateAlarmView(alarming);
                // 0,0 counts as no position, so the map keeps its previous marker.
                if (latitude != 0 || longitude != 0) {
                    refreshLocation(new LatLng(latitude, longitude), 0, 0);
                }
                break;
            case MSG_UPDATE_TIME:
                updateBikeTime();
                // Removing the message before re-sending it keeps exactly one tick pending, even
                // if MSG_UPDATE_TIME was also sent from elsewhere.
                handler.removeMessages(MSG_UPDATE_TIME);
                handler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, DELAY_TIME_MS);
            default:
                break;
        }
    }

    private final Callback statusCallback = new Callback() {
        @Override
        public void onResponse(Call call, Response response) throws IOException {
            try {
                String body = response.body().string();
                BikeLogger.logDebug("response", " response : " + response + " body : " + body);
                // Only HTTP 200 bodies are parsed into a status; other codes are only logged.
                if (response.code() == 200) {
                    JSONObject statusObject = new JSONObject(body);
                    SharedHolder.getInstance().post(new BiciStatus(statusObject));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Call call, IOException e) {
            e.printStackTrace();
        }
    };

    private final Callback controlCallback = new Callback() {
        @Override
        public void onResponse(Call call, Response response) throws IOException {
            try {
                String body = response.body().string();
                BikeLogger.logDebug("response", " response : " + response + " body : " + body);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any response, whatever its code, triggers a fresh status request, and that request
            // carries the real new state.
            handler.sendEmptyMessage(MSG_REFRESH_STATUS);
        }

        @Override
        public void onFailure(Call call, IOException e) {
            e.printStackTrace();
            dismissDialog();
            App.getInstance().showToastRes(R.string.network_err);
            handler.sendEmptyMessage(MSG_REFRESH_STATUS);
        }
    };

    private Handler handler = new ActivityHandler(this);

    /**
     * Holds the activity through a WeakReference so that queued messages do not keep a finished
     * page alive. Messages that arrive after the activity is collected are dropped.
     */
    static class ActivityHandler extends Handler {
        private WeakReference<BiciLocationActivity> activityRef;

        ActivityHandler(BiciLocationActivity cls) {
            activityRef = new WeakReference<>(cls);
        }

        @Override
        public void handleMessage(Message msg) {
            BiciLocationActivity cls = activityRef.get();
            if (cls != null) {
                cls.dispatchMessage(msg);
            }

        }
    }

    private void initGeoCoder() {
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
                BikeLogger.logDebug(BiciDevice.logTag, "GeoCodeResult : " + geoCodeResult.getAddress() + " , " + geoCodeResult.toString());
            }

            @Override
            public void onGetReverseGeoCodeResult(final ReverseGeoCodeResult reverseGeoCodeResult) {
                BikeLogger.logDebug(BiciDevice.logTag, "ReverseGeoCodeResult : " + reverseGeoCodeResult.getAddress() + " , " + reverseGeoCodeResult.getAddressDetail() + " , " + reverseGeoCodeResult.toString());
                // 通过 handler 更新界面
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mDescriptionText != null){
                            mDescriptionText.setText(reverseGeoCodeResult.getAddress());
                        }
                    }
                });
            }
        });
    }

    private void reverseGeocode(LatLng ll) {
        if (geoCoder != null) {
            ReverseGeoCodeOption option = new ReverseGeoCodeOption().location(ll);
            geoCoder.reverseGeoCode(option);
        }
    }

    /**
     * Stores the current location and the current time as the last known ones. updateBikeTime then
     * measures from now, and later invalid fixes fall back to this point.
     */
    private void useCurrentLocation() {
        LatLng curLocation = AppSettings.getInstance().getCurLocation();
        longitude = curLocation.longitude;
        latitude = curLocation.latitude;
        AppSettings.getInstance().setLastLocation(new LatLng(latitude, longitude));
        AppSettings.getInstance().setLastTime(System.currentTimeMillis());
        App.getInstance().sendHeartbeat(true);
        refreshLocation(curLocation, 0, 0);
    }

    @Override
    public void onDataReceived(int type, byte[] data) {
        // Only frames of type 6 are parsed as StatusCMD; every other type is ignored here.
        if (type == 6) {
            onStatusCmd(new StatusCMD(data));
        }
    }

    @Override
    public void onStateChanged(int state, int newState) {

    }

    @Override
    public void onProgress(int dataType, int progress) {

    }

    @Override
    public void onFileReady(String filePath) {

    }

    @Override
    public void onConnectionStateChanged(SmartDevice device, int newState, int oldState) {
        // States other than 2 and 4 leave bleConnected unchanged.
        if (newState == 2) {
            bleConnected = true;
        } else if (newState == 4) {
            bleConnected = false;
        }
    }
}
