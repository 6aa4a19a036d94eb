/*
 * Declares what a host screen exposes to the map measuring helpers: an activity-liveness check,
 * the last measured point and running total distance they read and update, a non-null activity,
 * and the map fragment.
 */
package im.xingzhe.activity.map;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.baidu.mapapi.model.LatLng;

import im.xingzhe.fragment.BaseMapFragment;

/**
 * 用于测距和测海拔的接口回调。
 */
public interface MapHost {
    boolean isActive();
    LatLng getLastPoint();
    void setLastPoint(LatLng lastPoint);
    double getTotalDistance();
    void setTotalDistance(double totalDistance);
    @NonNull
    Activity getNavActivity();
    void setOverlay(Object overlay);
    BaseMapFragment getMapFragment();
    Object getAltitudeMarker();
    void setMapMode(int mapMode);
}
