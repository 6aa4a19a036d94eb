// Stand-in for the Baidu Location SDK (com.baidu.location): delivers fixes from the system
// LocationManager (GPS and/or network provider, as the option's mode and openGps ask) on the main
// thread, converted to the requested coordinate type ("gcj02" by default, "bd09ll", else WGS84).
// A scan span under 1000 ms asks for one fix only.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LocationClient {
    private final LocationManager manager;
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private volatile boolean started;

    private final LocationListener systemListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            if (!started) return;
            if (option.scanSpan < 1000) stop();
            BDLocation fix = convert(location);
            for (BDLocationListener l : listeners) l.onReceiveLocation(fix);
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public synchronized void start() {
        if (started || manager == null) return;
        started = true;
        long interval = Math.max(1000, option.scanSpan);
        if (option.openGps && option.mode != LocationClientOption.LocationMode.Battery_Saving) {
            request(LocationManager.GPS_PROVIDER, interval);
        }
        if (option.mode != LocationClientOption.LocationMode.Device_Sensors) {
            request(LocationManager.NETWORK_PROVIDER, interval);
        }
    }

    private void request(String provider, long interval) {
        try {
            // A provider that throws here never calls back at all, while the Baidu SDK reports a
            // failed request to its listeners as a fix with an error location type.
            manager.requestLocationUpdates(provider, interval, 0, systemListener, Looper.getMainLooper());
        } catch (RuntimeException e) {
            // no such provider, or no location permission: this provider gives no fixes
        }
    }

    public synchronized void stop() {
        if (!started) return;
        started = false;
        manager.removeUpdates(systemListener);
    }

    private BDLocation convert(Location location) {
        BDLocation fix = new BDLocation();
        fix.setLocType(LocationManager.GPS_PROVIDER.equals(location.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
        fix.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(location.getTime())));
        LatLng p = new LatLng(location.getLatitude(), location.getLongitude());
        String type = option.coorType == null ? "gcj02" : option.coorType.toLowerCase(Locale.US);
        if (type.equals("bd09ll") || type.equals("gcj02")) {
            p = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(p).convert();
            if (type.equals("gcj02")) {
                // BD09LL back to GCJ02
                double x = p.longitude - 0.0065, y = p.latitude - 0.006, k = Math.PI * 3000.0 / 180.0;
                double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * k);
                double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * k);
                p = new LatLng(z * Math.sin(theta), z * Math.cos(theta));
            }
        } else {
            // Any other requested type, bd09 included, gets unconverted WGS84 here and is reported
            // as wgs84, while the Baidu SDK gives bd09 as Baidu Mercator coordinates.
            type = "wgs84";
        }
        fix.setCoorType(type);
        fix.setLatitude(p.latitude);
        fix.setLongitude(p.longitude);
        if (location.hasAltitude()) fix.setAltitude(location.getAltitude());
        if (location.hasAccuracy()) fix.setRadius(location.getAccuracy());
        if (location.hasSpeed()) fix.setSpeed(location.getSpeed() * 3.6f);
        if (location.hasBearing()) fix.setDirection(location.getBearing());
        return fix;
    }
}
