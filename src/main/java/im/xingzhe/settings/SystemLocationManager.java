/*
 * Runs GPS positioning through the system LocationManager and fans each fix out to registered
 * LocationCallbacks. start fetches the manager lazily, requires the GPS provider to be enabled and
 * requests updates at an interval chosen from battery-saving settings. In simulator mode, start
 * hands the same listener to LocationSimulator instead. Each incoming fix is recorded by
 * GpsPointWriter, checked for validity, time-corrected, altitude-calibrated and wrapped as a
 * LocationPoint before dispatch. GPS satellite status is a separate subscription through
 * startGpsStatus and stopGpsStatus, which shares only the manager reference.
 */
package im.xingzhe.settings;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import im.xingzhe.App;
import im.xingzhe.calc.correction.AltitudeCalibrator;
import im.xingzhe.calc.data.LocationPoint;
import im.xingzhe.common.engin.resave.GpsPointWriter;
import im.xingzhe.common.engin.resave.LocationSimulator;
import im.xingzhe.util.AppUtils;
import im.xingzhe.util.BikeLogger;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class SystemLocationManager {
    private static final String TAG = "SystemLocationManager";

    /**
     * volatile is needed for the double-checked locking in getInstance to publish a fully built
     * instance.
     */
    private static volatile SystemLocationManager instance;

    private LocationManager locationManager;

    /**
     * release sets this to null, which is why the fix listener checks it before use.
     */
    private AltitudeCalibrator filter;

    public interface LocationCallback {
        void onLocationUpdate(LocationPoint point);
        void onGpsStatusChanged(int event, GpsStatus status);
    }

    /**
     * Created on the first addCallback and also used as the lock for add, remove and dispatch.
     * Being a set, adding the same callback twice keeps a single entry.
     */
    private Set<LocationCallback> callbacks;

    /**
     * The minimum time between GPS updates, in milliseconds; the minimum distance is always passed
     * as 0.
     */
    private static final int INTERVAL_MS = 1000;

    private static final int BATTERY_SAVING_INTERVAL_MS = 5000;

    /**
     * Set only after a real update request succeeds.
     */
    private boolean started = false;

    public static SystemLocationManager getInstance() {
        if (instance == null) {
            synchronized (SystemLocationManager.class) {
                if (instance == null) {
                    instance = new SystemLocationManager();
                }
            }
        }
        return instance;
    }

    /**
     * release clears fields and callbacks but does not remove the updates or the status listener
     * from the system, so stop and stopGpsStatus need to run before destroy.
     */
    public static void destroy() {
        if (instance != null) {
            instance.release();
            instance = null;
        }
    }

    private SystemLocationManager() {
        filter = new AltitudeCalibrator();
    }

    private void release() {
        started = false;
        locationManager = null;
        locationListener = null;
        gpsStatusListener = null;
        filter = null;
        if (callbacks != null) {
            callbacks.clear();
            callbacks = null;
        }
    }

    public void addCallback(LocationCallback callback) {
        if (callbacks == null) {
            callbacks = new HashSet<>();
        }
        synchronized (callbacks) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(LocationCallback callback) {
        if (callbacks != null) {
            synchronized (callbacks) {
                callbacks.remove(callback);
            }
        }
    }

    /**
     * Walks the live set and holds the set's lock around each callback call.
     */
    public void dispatchGpsStatus(int event, GpsStatus status) {
        if (callbacks != null) {
            Iterator<LocationCallback> iterator = callbacks.iterator();
            while (iterator.hasNext()) {
                LocationCallback callback = iterator.next();
                synchronized (callbacks) {
                    callback.onGpsStatusChanged(event, status);
                }
            }
        }
    }

    /**
     * Copies the set under the lock so that callbacks added or removed during dispatch do not
     * disturb the iteration. Each call still runs while holding the lock, so addCallback and
     * removeCallback on other threads wait until it returns.
     */
    public void dispatchLocation(LocationPoint ob) {
        if (callbacks != null) {
            Set<LocationCallback> snapshot;
            synchronized (callbacks) {
                snapshot = new HashSet<>(callbacks);
            }
            Iterator<LocationCallback> iterator = snapshot.iterator();
            while (iterator.hasNext()) {
                LocationCallback callback = iterator.next();
                synchronized (callbacks) {
                    callback.onLocationUpdate(ob);
                }
            }
        }
    }

    /**
     * 启动GPS定位
     * @return 定位服务是否成功启动
     */
    public boolean start () {

        // An already-started manager counts as success. The simulator branch below returns true
        // without setting started, so a repeated call hands the listener to the simulator again.
        if (started) {
            return true;
        }

        if (LocationSimulator.enabled) {
            LocationSimulator.getInstance().setLocationListener(locationListener);
            return true;
        }
        // The provider check runs only when the manager is first fetched; once the manager is set,
        // later calls go straight to requesting updates. Returns false if GPS is disabled or the
        // service lookup throws.
        if (locationManager == null) {
            try {
                locationManager = (LocationManager) App.getInstance().getSystemService(Context.LOCATION_SERVICE);
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        // The interval is chosen in this order: with the battery-saving preference on, 5000 ms;
        // otherwise a battery-saving build uses the configured GPS interval; otherwise 1000 ms.
        try {
            // 省电模式下使用固定的较长定位间隔
            if (RemoteSharedPrefs.getInstance().getBoolean("key_battery_saving_mode", false)) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                        BATTERY_SAVING_INTERVAL_MS,0 , locationListener);
            } else {
                int interval = App.getInstance().isBatterySavingVersion() ? AppSettings.getInstance().getGpsLocationInterval() : INTERVAL_MS;
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, interval,0 , locationListener);
            }
            started = true;
        } catch (Exception e) {
            e.printStackTrace();
            started = false;
            return false;
        }
        return true;
    }

    /**
     * 停止GPS定位
     */
    public void stop() {
        // started is cleared in every branch, even when no manager was ever fetched.
        if (LocationSimulator.enabled) {
            LocationSimulator.getInstance().removeLocationListener();
        } else if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }

        started = false;
    }

    /**
     * GPS状态监听不受定位监听影响
     */
    public boolean startGpsStatus() {
        // Works independently of start, so status events can flow while location updates are off.
        if (locationManager == null) {
            try {
                locationManager = (LocationManager) App.getInstance().getSystemService(Context.LOCATION_SERVICE);
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        try {
            locationManager.addGpsStatusListener(gpsStatusListener);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 结束GPS状态监听
     */
    public void stopGpsStatus() {
        if (locationManager != null && gpsStatusListener != null) {
            locationManager.removeGpsStatusListener(gpsStatusListener);
        }
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Needs a manager already fetched by start or startGpsStatus, plus the extra-commands
     * permission. It returns true once both commands are sent, whatever their results, which are
     * only logged.
     */
    public boolean refreshAssistData() {
        if (locationManager != null) {
            if (App.getInstance().getPackageManager().checkPermission(Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
                    App.getInstance().getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                BikeLogger.logInfo(TAG, "refreshAgps: " + locationManager.sendExtraCommand("gps", "force_xtra_injection", null));
                BikeLogger.logInfo(TAG, "refreshAgps: "+ locationManager.sendExtraCommand("gps", "force_time_injection", null));
            } else {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    public void configureFilter(int param1, int param2) {
        filter.setAltitudeConfig(param1, param2);
    }

    /**
     * Shared by the real provider and the simulator, so both paths go through the same recording,
     * checks and dispatch.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Every callback, including one with a null or invalid location, is handed to
            // GpsPointWriter before any check.
            GpsPointWriter.getInstance().writePoint(location);
            if (App.getInstance().isDebugMode()) {
                BikeLogger.logDebug(TAG, "onLocationChanged location = " + location);
            }

            if (location != null && AppUtils.isValidLocation(location)) {
                // A fix stamped before a fixed cutoff gets the device's current time, so
                // downstream code sees a plausible timestamp.
                if (location.getTime() < 1422783421173L) {
                    location.setTime(System.currentTimeMillis());
                }

                // Calibration runs before wrapping, so callbacks receive the calibrated location.
                if (filter != null) {
                    filter.calibrate(location);
                }

                // 回调
                dispatchLocation(new LocationPoint(location));
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            BikeLogger.logDebug(TAG, "onStatusChanged provider = " + provider
                    + ", status = " + status
                    + ", extras = " + extras);
        }

        @Override
        public void onProviderEnabled(String provider) {
            BikeLogger.logDebug(TAG, "onProviderEnabled provider = " + provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            BikeLogger.logDebug(TAG, "onProviderDisabled provider = " + provider);
        }
    };

    /**
     * Each status event fetches a fresh GpsStatus from the manager and dispatches it. Events that
     * arrive after the manager is set to null are dropped.
     */
    private GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {
        @Override
        public void onGpsStatusChanged(int event) {
            BikeLogger.logDebug(TAG, "onGpsStatusChanged event = " + event);
            if(locationManager != null) {
                GpsStatus status = locationManager.getGpsStatus(null);
                dispatchGpsStatus(event, status);
            }
        }
    };
}
