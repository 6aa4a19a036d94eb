/*
 * A read view of one recorded track sample that is Parcelable and usable as a GeoPoint2. It
 * exposes time, position, motion, environment and sensor readings, and power and heart rate are
 * the only values callers can set. getAltitude, getLatitude and getLongitude re-declare GeoPoint2
 * methods.
 */
package im.xingzhe.model.database;

import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;

import im.xingzhe.chart.geo.GeoPoint2;

public interface ITrackPoint extends Parcelable, GeoPoint2 {

    long getWorkoutId();
    long getTime();
    double getDistance();
    double getSpeed();
    double getElevation();
    @Override
    double getAltitude();
    double getAltitudeGps();
    double getTemperature();
    double getBearing();
    double getPressure();
    int getHeartrate();
    LatLng getLatLng();
    @Override
    double getLatitude();
    @Override
    double getLongitude();
    int getCadence();
    int getPointType();
    int getFlag();
    int getSumWheel();
    int getWheelRpm();
    int getSumCadence();
    double getPower();
    void setPower(double powerInWattAverage);
    void setHeartrate(int heartrate);

    int getSource();

    /**
     * 坡度
     */
    double getGrade();

    long getDuration();

    double getAccuracy();

    int ALTITUDE_CADENCE_DEFAULT = Integer.MIN_VALUE;

}
