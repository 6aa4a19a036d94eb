/*
 * Contract for Lushu point data: encoding points to a string, loading them by id, converting Baidu
 * LatLng lists to points, building chart data with an altitude ratio, and loading sampled LatLngs.
 * All but the encoder return Observables.
 */
package im.xingzhe.mvp.contract;

import com.baidu.mapapi.model.LatLng;

import im.xingzhe.chart.series.api.PointLocator;
import im.xingzhe.model.database.LushuPoint;

import java.util.List;

import rx.Observable;

/**
 * 路书点数据提供
 */
public interface LushuPointSource {

    String encodeLushuPoints(long lushuId, List<LushuPoint> lushuPoints);

    Observable<List<LushuPoint>> loadLushuPoints(long lushuId, int size);

    Observable<List<LushuPoint>> toLushuPoints(List<LatLng> coordinatesList);

    Observable<PointLocator> buildChartData(List<LushuPoint> lushuPoints, double altitudeRatio);

    Observable<List<LatLng>> loadLushuLatLngs(long lushuId, double sampleRate);
}
