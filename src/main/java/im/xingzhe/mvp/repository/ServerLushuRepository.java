/*
 * Fetches a route (Lushu) or a track segment from the server and stores the downloaded point data
 * locally, each as a two-stage RxJava chain on the io scheduler. The first stage reads the
 * metadata. If the points are already stored, it emits an unsent result and skips the second
 * request; otherwise it issues that request with the parsed object attached as a param. The second
 * stage tells the two apart with instanceof UnsentResult and, for a real response, parses the body
 * and caches the points. Request params, not shared fields, carry state between the stages.
 */
package im.xingzhe.mvp.repository;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.model.LatLng;

import im.xingzhe.App;
import im.xingzhe.model.database.Lushu;
import im.xingzhe.model.database.LushuPoint;
import im.xingzhe.model.database.TrackPointOther;
import im.xingzhe.model.database.WorkoutOther;
import im.xingzhe.model.json.TrackSegment;
import im.xingzhe.mvp.contract.LushuTrackSource;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.network.ApiResponse;
import im.xingzhe.network.BaseHttpResult;
import im.xingzhe.network.NetSubscribe;
import im.xingzhe.network.ObservableRequests;
import im.xingzhe.util.AppUtils;
import im.xingzhe.util.LushuHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 默认路书数据来源，来自服务器
 */
public class ServerLushuRepository
        implements LushuTrackSource {

    @Override
    public Observable<Lushu> loadLushuTrack(final long lushuId) {
        okhttp3.Call request = ApiClient2.getLushuInfo(lushuId, 4);

        // The lushu_id param rides on the response so the next stage can read it back with
        // getValue.
        return Observable.create(new ObservableRequests.CallBuilder(request)
                .addParam("lushu_id", lushuId)
                .buildJsonObservable())
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<ApiResponse, Observable<ApiResponse>>() {
                    @Override
                    public Observable<ApiResponse> call(ApiResponse response) {
                        JSONObject body;
                        try {
                            // Reading or parsing the info body can fail with IOException or
                            // JSONException, and either one ends the chain with that error.
                            String jsonString = response.readBody();
                            body = new JSONObject(jsonString);
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                            return Observable.error(e);
                        }
                        // 解析Lushu
                        long serverId = (Long) response.getValue("lushu_id");
                        // A null from parseLushuByServer ends the chain with an error before any
                        // download is attempted.
                        final Lushu lushu = Lushu.parseLushuByServer(body, true);
                        if (null == lushu) {
                            return Observable.error(new IllegalStateException("lushu parse error"));
                        }

                        // Stored points for this server id mean the track is already downloaded,
                        // so an unsent result carrying the lushu skips the network and the next
                        // stage passes it straight through.
                        if (LushuPoint.getCountById(serverId) > 0) {
                            return Observable.just(
                                    new BaseHttpResult.ResultBuilder()
                                            .addParam("lushu", lushu)
                                            .buildUnsent());
                        }

                        // The download request is keyed by server type, server id and uuid, and it
                        // carries the lushu forward so the next stage can fill it.
                        okhttp3.Call request = ApiClient2.getLushuDownloadByUuid(lushu.getServerType(),
                                serverId, lushu.getUuid());
                        return Observable.create(new ObservableRequests.CallBuilder(request)
                                .addParam("lushu", lushu)
                                .buildJsonObservable());
                    }
                })
                .flatMap(new Func1<ApiResponse, Observable<Lushu>>() {
                    @Override
                    public Observable<Lushu> call(ApiResponse result) {
                        final Lushu lushu = (Lushu) result.getValue("lushu");
                        // Unsent results have no body to read; they come only from the
                        // stored-points branch above.
                        if (result instanceof BaseHttpResult.UnsentResult) {
                            return Observable.just(lushu);
                        }
                        // 保存路线到db
                        try {
                            String body = result.readBody();
                            String urlStr = result.getRequest().url().toString();
                            // The URL suffix picks the parser. When getHttpDomain() is 1 the
                            // suffixes are .gpx and .json, otherwise .gpxtest and .jsontest. A
                            // .gpx-style URL, or one matching neither suffix, goes to
                            // saveLushuCache; only .json-style URLs go through parseRoute. For
                            // example, with domain 1 a URL ending in .JSON is lowercased and takes
                            // the parseRoute branch.
                            if (urlStr.toLowerCase().endsWith((App.getInstance().getHttpDomain() == 1) ? ".gpx" : ".gpxtest")) {
                                LushuHelper.saveLushuCache(body, lushu);
                            } else if (urlStr.toLowerCase().endsWith((App.getInstance().getHttpDomain() == 1) ? ".json" : ".jsontest")) {
                                LushuHelper.parseRoute(body, null, lushu, lushu.getSourceType());
                            } else {
                                LushuHelper.saveLushuCache(body, lushu);
                            }

                            return Observable.just(lushu);
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                            return Observable.error(e);
                        }
                    }
                });
    }

    @Override
    public Observable<TrackSegment> loadTrackSegment(long id, long workoutServerId) {
        okhttp3.Call request = ApiClient2.getSegmentInfo(id, workoutServerId);
        return Observable.create(new NetSubscribe(request))
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<ApiResponse>>() {
                    @Override
                    public Observable<ApiResponse> call(String result) {
                        // parse
                        com.alibaba.fastjson.JSONObject object = JSON.parseObject(result);
                        // segment info
                        TrackSegment trackSegment = JSON.parseObject(
                                object.getString("segment"), TrackSegment.class);

                        TrackSegment.BestWorkout best = JSON.parseObject(object.getString("best_rank"),
                                TrackSegment.BestWorkout.class);

                        // lushu
                        try {
                            // The lushu_info string is parsed with org.json because
                            // parseLushuByServer takes that JSONObject type, and a malformed value
                            // ends the chain with the JSONException.
                            Lushu lushu = Lushu.parseLushuByServer(new JSONObject(object.getString("lushu_info")), false);
                            trackSegment.setLushu(lushu);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return Observable.error(e);
                        }
                        trackSegment.setBestWorkout(best);

                        // The workout is looked up by server id first; the copy embedded in the
                        // segment is saved only when no local one exists, and saving gives it the
                        // local id used to key the point cache below.
                        WorkoutOther workoutOther = WorkoutOther.getByServerId(trackSegment.getWorkoutId());
                        if (workoutOther == null) {
                            workoutOther = trackSegment.getWorkout();
                            workoutOther.save();
                        }

                        // 如果轨迹点已经被缓存，那么直接使用缓存
                        List<TrackPointOther> cache = TrackPointOther.find(TrackPointOther.class,
                                "workout_id=? order by time asc",
                                String.valueOf(workoutOther.getId()));
                        // Cached points for the local workout id are read in ascending time order;
                        // a non-empty result is used as is and the point download is skipped.
                        if (cache != null && !cache.isEmpty()) {
                            trackSegment.setPointList(new ArrayList<>(cache));
                            return Observable.just(new BaseHttpResult.ResultBuilder()
                                    .addParam("trackSegment", trackSegment).buildUnsent());
                        }

                        // 读取点
                        okhttp3.Call request = ApiClient2.getSegmentPoints(trackSegment.getWorkoutId());
                        // Both the segment and the local workout id ride on the request so the
                        // next stage can attach and store the downloaded points.
                        return Observable.create(new ObservableRequests.CallBuilder(request)
                                .addParam("trackSegment", trackSegment)
                                .addParam("workout_id", workoutOther.getId())
                                .buildJsonObservable());
                    }
                })
                .flatMap(new Func1<ApiResponse, Observable<TrackSegment>>() {
                    @Override
                    public Observable<TrackSegment> call(ApiResponse result) {
                        TrackSegment trackSegment = (TrackSegment) result.getValue("trackSegment");
                        if (result instanceof BaseHttpResult.UnsentResult) {
                            return Observable.just(trackSegment);
                        }
                        // The local workout id, not the server one, keys the cached points.
                        Long localId = (Long) result.getValue("workout_id");
                        com.alibaba.fastjson.JSONObject object;
                        try {
                            String body = result.readBody();
                            object = JSON.parseObject(body);
                        } catch (IOException e) {
                            e.printStackTrace();
                            return Observable.error(e);
                        }

                        // Locations come only from the decoded polyline and the other point fields
                        // from the points array; the two are paired by index, so point i takes
                        // decoded location i.
                        String points = object.getString("points");
                        // server sends locations as an encoded polyline
                        List<LatLng> latLngs = AppUtils.decodePolyline(object.getString("encoding_points"));
                        List<TrackPointOther> points1 = JSON.parseArray(points, TrackPointOther.class);
                        // If the points field is absent, nothing is stored and this stage emits
                        // the segment without a point list. Otherwise old rows for the workout are
                        // deleted before the new ones are saved, so repeated loads do not pile up
                        // duplicates.
                        if (points1 != null) {
                            // decode -> sync location data to track point
                            for (int i = 0; i < points1.size(); i++) {
                                TrackPointOther point = points1.get(i);
                                LatLng latLng = latLngs.get(i);
                                point.setWorkoutId(localId);
                                point.setLatitude(latLng.latitude);
                                point.setLongitude(latLng.longitude);
                            }
                            // cache trackPoints
                            TrackPointOther.deleteAll(TrackPointOther.class, "workout_id=?",
                                    String.valueOf(localId));
                            TrackPointOther.savePoints(points1);

                            trackSegment.setPointList(new ArrayList<>(points1));
                        }

                        return Observable.just(trackSegment);
                    }
                });
    }
}
