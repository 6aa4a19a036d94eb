/*
 * Ranged series that can also map a location to a point index.
 */
package im.xingzhe.chart.series.api;

import com.baidu.mapapi.model.LatLng;

public interface PointLocator<T> extends RangedSeries {
    int findNearestIndex(LatLng location) ;
}
