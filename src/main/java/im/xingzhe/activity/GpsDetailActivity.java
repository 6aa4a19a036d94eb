/*
 * Shows live GPS readings. On creation it registers a callback with the shared
 * SystemLocationManager and fills every field with zero placeholders. Location callbacks then
 * write coordinates, altitude, accuracy, speed, bearing and time, while status callbacks drive the
 * sky view and the used/total satellite count. Each callback copies its values and posts the view
 * updates with runOnUiThread, so they run on the main thread whichever thread delivers them.
 * onDestroy removes the callback, then stops and destroys the manager. The refresh button asks the
 * manager to refresh assistance data and shows the outcome in a toast.
 */
package im.xingzhe.activity;

import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.calc.data.LocationPoint;
import im.xingzhe.settings.SystemLocationManager;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.TimeFormatter;
import im.xingzhe.view.GpsSkyView;

public class GpsDetailActivity extends BaseActivity {

    @InjectView(R.id.gps_sky_view)
    GpsSkyView mGpsSkyView;
    @InjectView(R.id.satellites_num)
    TextView mSatellitesNum;
    @InjectView(R.id.latitude_view)
    TextView mLatView;
    @InjectView(R.id.longitude_view)
    TextView mLongView;
    @InjectView(R.id.altitude_view)
    TextView mAltView;
    @InjectView(R.id.accuracy_view)
    TextView mAccView;
    @InjectView(R.id.speed_view)
    TextView mSpeedView;
    @InjectView(R.id.bearing_view)
    TextView mBearingView;
    @InjectView(R.id.gps_time_view)
    TextView mGpsTimeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gps_detail);
        ButterKnife.inject(this);

        initToolbar(true);
        // Status updates and location callbacks flow only if SystemLocationManager.start() succeeds;
        // otherwise the placeholders set next stay on screen.
        registerGpsListener();
        resetDisplays();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterGpsListener();
    }

    private void resetDisplays() {
        // Latitude and longitude start with one decimal place here but switch to six once a real
        // fix arrives.
        mLatView.setText(String.format("%.1f", 0f));
        mLongView.setText(String.format("%.1f", 0f));
        mAltView.setText(String.format("%.1f m", 0f));
        mAccView.setText(String.format("%.1f m", 0f));
        mSpeedView.setText(String.format("%.1f m/s", 0f));
        mGpsTimeView.setText(String.valueOf(0));
        mBearingView.setText(String.format("%.1f°", 0f));
        mSatellitesNum.setText(String.valueOf(0));
    }

    /**
     * One instance is kept so that startGps and stopGps add and remove the same callback.
     */
    private SystemLocationManager.LocationCallback gpsListener = new SystemLocationManager.LocationCallback() {
        @Override
        public void onLocationUpdate(final LocationPoint locationPoint) {
            // The values are read on the calling thread, so the posted runnable captures only
            // plain final values.
            final double latitude = locationPoint.getLatitude();
            final double longitude = locationPoint.getLongitude();
            final double altitude = locationPoint.getAltitude();
            final float accuracy = locationPoint.getAccuracy();
            final float speed = locationPoint.getSpeed();
            final float bearing = locationPoint.getBearing();
            final long time = locationPoint.getTime();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLatView.setText(String.format("%.6f", latitude));
                    mLongView.setText(String.format("%.6f", longitude));
                    mAltView.setText(String.format("%.1f m", altitude));
                    mAccView.setText(String.format("%.1f m", accuracy));
                    mSpeedView.setText(String.format("%.1f m/s", speed));
                    mGpsTimeView.setText(TimeFormatter.formatTime(time, 0));
                    mBearingView.setText(String.format("%.1f°", bearing));

                    mGpsSkyView.setHeading(bearing);
                }
            });
        }

        @Override
        public void onGpsStatusChanged(final int event, final GpsStatus gpsStatus) {
            BikeLogger.logVerbose("zdf", "[GpsDetailActivity] onGpsStatusChanged, evnet = " + event);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only the started, stopped and satellite-status events change the screen; any
                    // other event code is ignored.
                    switch (event) {
                        case GpsStatus.GPS_EVENT_STARTED:
                            mGpsSkyView.setStarted();
                            break;
                        case GpsStatus.GPS_EVENT_STOPPED:
                            mGpsSkyView.setStopped();
                            break;

                        case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                            mGpsSkyView.setSats(gpsStatus);
                            updateSatelliteCount(gpsStatus);
                            break;
                    }
                }
            });

        }
    };

    private void registerGpsListener() {
        startGps(gpsListener);
    }

    private void unregisterGpsListener() {
        stopGps(gpsListener);
    }

    /**
     * Counts every reported satellite and those used in the fix. For example, three satellites
     * with two in the fix give "2 / 3".
     */
    private void updateSatelliteCount(GpsStatus status) {
        int used = 0;
        int total = 0;
        Iterable<GpsSatellite> satellites = status.getSatellites();
        for (GpsSatellite satellite : satellites) {
            if (satellite.usedInFix()) {
                used++;
            }
            total++;
        }
        mSatellitesNum.setText(String.format("%d / %d", used, total));
    }

    @OnClick(R.id.btn_refresh_agps)
    void onAgpsRefresh() {
        // isGpsAvailable returns the result of refreshAssistData, so the toast reports whether
        // that refresh succeeded.
        if (isGpsAvailable()) {
            App.getInstance().showToast("AGPS辅助信息已刷新");
        } else {
            App.getInstance().showToast("AGPS辅助信息刷新失败！请检查您的权限设置");
        }
    }

    /**
     * 开启GPS
     */
    public boolean startGps(SystemLocationManager.LocationCallback locationCallback) {
        // Status tracking and the callback are attached only when start returns true.
        // registerGpsListener does not use the returned flag.
        boolean registered = SystemLocationManager.getInstance().start();
        if (registered) {
            SystemLocationManager.getInstance().startGpsStatus();
            SystemLocationManager.getInstance().addCallback(locationCallback);
        }

        return registered;
    }

    /**
     * 停止GPS
     */
    public void stopGps(SystemLocationManager.LocationCallback locationCallback) {
        // This undoes startGps in reverse order, removing the callback before status and location
        // stop. It runs even if start had failed.
        SystemLocationManager.getInstance().removeCallback(locationCallback);
        SystemLocationManager.getInstance().stopGpsStatus();
        SystemLocationManager.getInstance().stop();
        SystemLocationManager.destroy();
    }

    public boolean isGpsAvailable(){
        return SystemLocationManager.getInstance().refreshAssistData();
    }
}
