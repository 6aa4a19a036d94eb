/*
 * Supplies elevation data for routes. It loads route points with altitudes from the server and
 * asks an elevation service for the altitudes of given coordinates. It samples stored points down
 * to LatLng lists or chart series, and writes points back onto a Lushu as JSON. Network methods
 * wrap an OkHttp Call in NetSubscribe and parse the emitted response string with fastjson inside
 * flatMap, so parse failures and rejected responses arrive as onError. encodeLushuPoints writes
 * the same {elevation, location{lat, lng}} shape that toLushuPoints reads.
 */
package im.xingzhe.mvp.repository;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.model.LatLng;

import im.xingzhe.chart.sampling.AltitudeSampler;
import im.xingzhe.chart.sampling.AltitudeSeriesSampler;
import im.xingzhe.chart.series.api.PointLocator;
import im.xingzhe.model.database.ILushuPoint;
import im.xingzhe.model.database.Lushu;
import im.xingzhe.model.database.LushuPoint;
import im.xingzhe.model.json.ServerJson;
import im.xingzhe.mvp.contract.LushuPointSource;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.network.NetSubscribe;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 读取路书的高度信息
 */
public class LushuRouteRepository implements LushuPointSource {

    @Override
    public Observable<List<LushuPoint>> loadLushuPoints(long lushuId, int avaregeSpeed) {
        // The Call is created when this method runs, before anyone subscribes.
        Call call = ApiClient2.getLushuChartData(lushuId, avaregeSpeed);
        return Observable.create(new NetSubscribe(call))
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<List<LushuPoint>>>() {

                    @Override
                    public Observable<List<LushuPoint>> call(String jsonString) {
                        ServerJson serverJson = JSON.parseObject(jsonString, ServerJson.class);
                        // Only a result of 1 counts as success; any other value falls through to
                        // the error below.
                        if (serverJson.getResult() == 1) {
                            JSONObject asJSONObject = JSON.parseObject(serverJson.getData(), JSONObject.class);

                            JSONArray latlngs = asJSONObject.getJSONArray("latlngs");
                            JSONArray altitudes = asJSONObject.getJSONArray("altitudes");

                            // The two arrays are paired by index, so both must be present and
                            // equal in length. For example, 100 latlngs with 99 altitudes gives an
                            // error instead of misaligned points.
                            if (latlngs != null && altitudes != null
                                    && latlngs.size() == altitudes.size()) {
                                List<LushuPoint> points = new ArrayList<>(latlngs.size());
                                for (int i = 0; i < latlngs.size(); i++) {
                                    // Each entry is a [lat, lng] pair: index 0 is latitude and
                                    // index 1 is longitude.
                                    JSONArray latlng = latlngs.getJSONArray(i);
                                    LushuPoint point = new LushuPoint();
                                    point.setLatitude(latlng.getDouble(0));
                                    point.setLongitude(latlng.getDouble(1));
                                    point.setAltitude(altitudes.getDouble(i));
                                    points.add(point);
                                }
                                return Observable.just(points);
                            }
                        }

                        return Observable.error(new IllegalStateException("request route elevation failed !"));
                    }
                });
    }

    @Override
    public Observable<List<LushuPoint>> toLushuPoints(List<LatLng> latLngs) {
        Call call = ApiClient2.getElevationList(latLngs);
        return Observable.create(new NetSubscribe(call))
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<List<LushuPoint>>>() {
                    @Override
                    public Observable<List<LushuPoint>> call(String responseString) {
                        JSONObject json = JSON.parseObject(responseString);
                        // Status is compared case-insensitively; any other status, or none at all,
                        // ends in the error below.
                        if ("OK".equalsIgnoreCase(json.getString("status"))) {
                            JSONArray results = json.getJSONArray("results");
                            List<LushuPoint> list = new ArrayList<>(results.size());
                            for (int i = 0; i < results.size(); i++) {
                                // Each result carries a numeric elevation and a location object;
                                // getDoubleValue gives 0 for a missing field.
                                JSONObject result = (JSONObject) results.get(i);

                                double altitude = result.getDoubleValue("elevation");
                                JSONObject latlng = result.getJSONObject("location");

                                double lat = latlng.getDoubleValue("lat");
                                double lng = latlng.getDoubleValue("lng");

                                LushuPoint point = new LushuPoint();
                                point.setAltitude(altitude);
                                point.setLatitude(lat);
                                point.setLongitude(lng);

                                list.add(point);
                            }

                            return Observable.just(list);
                        }

                        return Observable.error(new IllegalStateException("request points elevation failed !"));
                    }
                });
    }

    @Override
    public Observable<List<LatLng>> loadLushuLatLngs(final long lushuId, final double tolerance) {
        return Observable.just(lushuId)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<Long, Observable<List<LushuPoint>>>() {
                    @Override
                    public Observable<List<LushuPoint>> call(Long id) {
                        // Stored points are read on a background thread, away from the caller.
                        return Observable.just(LushuPoint.getByLushuId(id));
                    }
                })
                .subscribeOn(Schedulers.computation())
                .flatMap(new Func1<List<LushuPoint>, Observable<List<LatLng>>>() {
                    @Override
                    public Observable<List<LatLng>> call(List<LushuPoint> points) {
                        // The sampler thins the stored points by the given tolerance, with
                        // defaultSamplePercent passed as 200. Only the coordinates of the kept
                        // points are returned, and altitude is dropped.
                        AltitudeSampler sampler = new AltitudeSampler();
                        final int defaultSamplePercent = 200;
                        List<ILushuPoint> pointList = sampler.sample(tolerance, points, defaultSamplePercent).getPoints();

                        List<LatLng> result = new ArrayList<>(pointList.size());

                        for (ILushuPoint point : pointList) {
                            result.add(new LatLng(point.getLatitude(), point.getLongitude()));
                        }

                        return Observable.just(result);
                    }
                });
    }

    @Override
    public Observable<PointLocator> buildChartData(final List<LushuPoint> points, final double tolerance) {
        // The emitted tolerance only triggers the work; the sampler uses the captured final
        // parameters.
        return Observable.just(tolerance)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<Double, Observable<PointLocator>>() {
                    @Override
                    public Observable<PointLocator> call(Double aDouble) {
                        // 海拔高度采样器
                        AltitudeSeriesSampler sampler = new AltitudeSeriesSampler();
                        // The full point count is passed as the sample size, and the result is
                        // cast, so the sampler must return a PointLocator.
                        PointLocator pointLocator = (PointLocator) sampler.sample(tolerance, points, points.size());

                        return Observable.just(pointLocator);
                    }
                });
    }

    @Override
    public String encodeLushuPoints(long lushuId, List<LushuPoint> points) {
        // Looks the route up by local id; an unknown id returns null before any encoding.
        Lushu byServerId = Lushu.getById(lushuId);
        if (byServerId == null) return null;

        JSONArray jsonArray = new JSONArray(points.size());
        for (int i = 0; i < points.size(); i++) {
            LushuPoint point = points.get(i);
            JSONObject location = new JSONObject();
            location.put("lat", point.getLatitude());
            location.put("lng", point.getLongitude());

            JSONObject data = new JSONObject();
            data.put("elevation", point.getAltitude());
            data.put("location", location);

            jsonArray.add(data);
        }

        String jsonString = jsonArray.toString();
        // The JSON is stored on the route and saved before it is returned, so the database copy
        // and the return value match.
        byServerId.setAltitudeString(jsonString);
        byServerId.save();
        return jsonString;
    }

}
