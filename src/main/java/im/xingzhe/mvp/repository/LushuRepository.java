/*
 * Supplies a route's points with altitudes, and downloads a route file by its server identity;
 * both are RxJava streams. Altitudes are cached on the Lushu as a JSON array. When the cache is
 * empty, the stored points go to an elevation service, the answer is saved back onto the Lushu,
 * and the points are parsed from it. When it is cached, parsing runs locally on the computation
 * scheduler. The download path picks a parser from the request URL's extension, updates the Lushu
 * through LushuHelper, and broadcasts an intent when done.
 */
package im.xingzhe.mvp.repository;

import android.content.Intent;

import com.baidu.mapapi.model.LatLng;

import im.xingzhe.App;
import im.xingzhe.model.database.Lushu;
import im.xingzhe.model.database.LushuPoint;
import im.xingzhe.mvp.contract.LushuSaveSource;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.network.ApiResponse;
import im.xingzhe.network.ObservableRequests;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.JsonUtils;
import im.xingzhe.util.LushuHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class LushuRepository implements LushuSaveSource {

    @Override
    public Observable<List<LushuPoint>> loadLushuPointsFor(Lushu lushu) {
        // A null array means altitudes were never fetched for this route, and a non-null one skips
        // the network entirely.
        final JSONArray jsonArray = lushu.getAltitudeJsonArray();
        if (jsonArray == null) {
            return Observable.just(lushu)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<Lushu, Observable<ApiResponse>>() {
                    @Override
                    public Observable<ApiResponse> call(Lushu lushu) {
                        return requestAltitudes(lushu);
                    }

                    private Observable<ApiResponse> requestAltitudes(final Lushu lushu) {
                        // Points are read from the database on the io scheduler, in stored order,
                        // and their coordinates are sent as one elevation request.
                        List<LushuPoint> points = LushuPoint.getByLushuId(
                                lushu.getId());
                        List<LatLng> latLngs = new ArrayList<>(points.size());
                        for (int i = 0; i < points.size(); i++) {
                            latLngs.add(points.get(i).getLatLng());
                        }

                        Call altitudeCall = ApiClient2.getElevationList(latLngs);
                        // The Lushu is attached to the request as a parameter so that the next
                        // stage, which only receives the ApiResponse, can get it back.
                        return Observable
                            .create(new ObservableRequests.CallBuilder(altitudeCall)
                                .addParam("lushu", lushu)
                                .buildJsonObservable());
                    }
                })
                .flatMap(new Func1<ApiResponse, Observable<List<LushuPoint>>>() {
                    @Override
                    public Observable<List<LushuPoint>> call(ApiResponse apiResponse) {
                        return parseAltitudeResponse(apiResponse);
                    }

                    private Observable<List<LushuPoint>> parseAltitudeResponse(
                        ApiResponse apiResponse) {
                        final Lushu lushu = (Lushu) apiResponse.getValue("lushu");

                        try {
                            String body = apiResponse.readBody();
                            BikeLogger.logDebug("hh", "requestAltitude : " + body);
                            JSONObject jsonResult = new JSONObject(body);
                            // Only a status of "OK", compared case-insensitively, is accepted, and
                            // anything else ends the stream with IllegalStateException.
                            if ("OK".equalsIgnoreCase(jsonResult.getString("status"))) {
                                JSONArray results = JsonUtils.getJSONArray("results",
                                        jsonResult);
                                // Saving the raw results makes later calls for this route take the
                                // cached branch below.
                                lushu.setAltitudeJsonArray(results);
                                lushu.save();
                                return Observable.just(LushuHelper.parseLushuPoints(results));
                            } else {
                                return Observable.error(
                                        new IllegalStateException("result failed !"));
                            }
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                            return Observable.error(e);
                        }
                    }
                });
        }

        return Observable.just(jsonArray)
            .subscribeOn(Schedulers.computation())
            .flatMap(new Func1<JSONArray, Observable<List<LushuPoint>>>() {
                @Override
                public Observable<List<LushuPoint>> call(JSONArray jsonArray) {
                    return parseAltitudeArray(jsonArray);
                }

                private Observable<List<LushuPoint>> parseAltitudeArray(JSONArray jsonArray) {
                    try {
                        return Observable.just(LushuHelper.parseLushuPoints(jsonArray));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return Observable.error(e);
                    }
                }
            });
    }

    @Override
    public Observable<Lushu> saveLushu(final Lushu lushu) {
        // The file is requested by server type, server id and uuid, and nothing is sent until
        // subscription.
        Call call = ApiClient2.getLushuDownloadByUuid(lushu.getServerType(), lushu.getServerId(),
                lushu.getUuid());
        return Observable
            .create(new ObservableRequests.CallBuilder(call).buildJsonObservable())
            .subscribeOn(Schedulers.io())
            .flatMap(new Func1<ApiResponse, Observable<Lushu>>() {
                @Override
                public Observable<Lushu> call(ApiResponse apiResponse) {
                    return handleLushuDownload(apiResponse);
                }

                private Observable<Lushu> handleLushuDownload(ApiResponse apiResponse) {
                    // The format is chosen from the request URL, not from the response headers.
                    final String fileLoc = apiResponse.getRequest().url().toString();

                    try {
                        String result = apiResponse.readBody();
                        // With HTTP domain 1 the extensions are ".gpx" and ".json", and any other
                        // domain expects ".gpxtest" and ".jsontest". For example, domain 1 and a
                        // URL ending in "Route.JSON" lowercases to ".json", so it goes to
                        // parseRoute.
                        if (fileLoc.toLowerCase().endsWith(
                            App.getInstance().getHttpDomain() == 1 ? ".gpx"
                                : ".gpxtest")) {
                            LushuHelper.saveLushuCache(result, lushu);
                        } else if (fileLoc.toLowerCase().endsWith(
                            App.getInstance().getHttpDomain() == 1 ? ".json"
                                : ".jsontest")) {
                            LushuHelper.parseRoute(result, null, lushu, lushu.getSourceType());
                        } else {
                            // Unrecognised extensions are handled the same way as GPX.
                            LushuHelper.saveLushuCache(result, lushu);
                        }

                        // Listeners learn of a finished download through this broadcast action,
                        // which is sent before the Lushu is emitted.
                        App.getInstance().sendBroadcast(new Intent("im.xingzhe.com.downLushu"));
                        return Observable.just(lushu);
                    } catch (IOException | JSONException e) {
                        // Read and parse failures end the stream with onError, and no broadcast is
                        // sent.
                        return Observable.error(e);
                    }
                }
            });
    }

}
