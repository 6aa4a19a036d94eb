/*
 * Extends GeoPoint2 with a Baidu map LatLng and a distance that callers can set.
 */
package im.xingzhe.model.database;

import com.baidu.mapapi.model.LatLng;

import im.xingzhe.chart.geo.GeoPoint2;

/**
 * 路书上的点
 */
public interface ILushuPoint extends GeoPoint2 {

    LatLng getLatLng();

    double getDistance();

    void setDistance(double distance);

}
