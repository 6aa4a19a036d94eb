/*
 * Point contract the samplers read; their distance sums use only latitude and longitude.
 */
package im.xingzhe.chart.geo;

/**
 * 地理坐标点，返回值为 double 类型
 */
public interface GeoPoint2 {

    double getLatitude();

    double getLongitude();

    double getAltitude();
}
