/*
 * Produces navigation Route objects for a lushu and exports them as binary route files.
 * loadRouteForLushu uses the first source that is present. It tries a gzip-compressed direction
 * file under lushu/direction/, then the lushu's stored points analysed by PolyAnalyzer when its
 * file name ends in .gpx, and finally a server download that is cached and then read back through
 * readRouteFile. exportRoute chains loadAltitudes (altitude JSON cached on the lushu, or an
 * elevation request whose result is stored on the lushu) with the route's steps into a RouteFile
 * written under lushu/direction/sprint/. All work runs inside RxJava observables on computation or
 * io schedulers, and failures are emitted as errors rather than thrown.
 */
package im.xingzhe.mvp.repository;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.model.LatLng;

import im.xingzhe.App;
import im.xingzhe.model.database.Lushu;
import im.xingzhe.model.database.LushuPoint;
import im.xingzhe.mvp.contract.RouteLushuSource;
import im.xingzhe.nav.BaiduRouteParser;
import im.xingzhe.nav.PolyAnalyzer;
import im.xingzhe.nav.RouteManeuver;
import im.xingzhe.nav.binary.GeoPoint2;
import im.xingzhe.nav.binary.RouteFile;
import im.xingzhe.nav.binary.RouteSegment;
import im.xingzhe.nav.json.Route;
import im.xingzhe.nav.json.RouteStep;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.network.ApiResponse;
import im.xingzhe.network.ObservableRequests;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.CoordinateTransform;
import im.xingzhe.util.FileUtils;
import im.xingzhe.util.JsonUtils;
import im.xingzhe.util.LushuHelper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class LushuRouteLoader implements RouteLushuSource {

    public LushuRouteLoader() {
    }

    /**
     * Resolves the route in three tiers (cached direction file, stored GPX points, server
     * download), and each tier returns its own observable.
     */
    @Override
    public Observable<Route> loadRouteForLushu(final Lushu lushu, final int limit) {
        //if lushu has loaded, use local init function
        String uuid = lushu.getUuid();

        // Source type 0 maps to the .xz name and 3 to the .bd name, which are the two names
        // readRouteFile probes; any other source type checks for a file named by the bare uuid.
        if (lushu.getSourceType() == 0) {
            uuid += ".xz";
        } else if (lushu.getSourceType() == 3) {
            uuid += ".bd";
        }
        String filePath = FileUtils.buildExternalDirectoryPath(
                "lushu/direction/") + uuid;
        File path = new File(filePath);
        // The existence test uses the suffixed name, but the lookup passes the bare uuid because
        // readRouteFile appends .xz itself and falls back to .bd.
        if (path.exists()) {
            //read local file and parse lushu to routes
            return Observable.just(lushu.getUuid()).subscribeOn(Schedulers.computation()).flatMap(new Func1<String, Observable<? extends Route>>() {
                @Override
                public Observable<? extends Route> call(String s) {
                    // Parse and IO failures are turned into an error emission so the subscriber
                    // receives them instead of a thrown exception.
                    try {
                        return Observable.just(readRouteFile(s));
                    } catch (JSONException | IOException e) {
                        return Observable.error(e);
                    }

                }
            });
        } else {
            String fileName = lushu.getFileName();//如果有本地文件,已gpx格式存储的
            // Reached only when no direction file exists; a .gpx file name means the points are
            // already stored locally, so the route is rebuilt from them without a network call.
            if (!TextUtils.isEmpty(fileName) && fileName.endsWith(".gpx")) {
                return Observable.just(fileName).subscribeOn(Schedulers.computation()).flatMap(new Func1<String, Observable<? extends Route>>() {
                    @Override
                    public Observable<? extends Route> call(String s) {
                        List<LushuPoint> points = LushuPoint.getByLushuId(lushu.getId());
                        // An empty or missing point list cannot be analysed, so it ends the stream
                        // with an IllegalStateException.
                        if (points == null || points.isEmpty()) {
                            return Observable.error(new IllegalStateException("No lushu point found !"));
                        }
                        List<LatLng> coordsList = new ArrayList<>(points.size());
                        for (LushuPoint lushuPoint : points) {
                            coordsList.add(lushuPoint.getLatLng());
                        }
                        // The coordinates keep the stored point order, and limit is forwarded
                        // unchanged to PolyAnalyzer.analyze.
                        return Observable.just(new PolyAnalyzer().analyze(coordsList, limit));
                    }
                });
            }

            //no lushu point, download lushu
            okhttp3.Call requestApi = ApiClient2.getLushuDownloadByUuid(lushu.getServerType(),
                    lushu.getServerId(), lushu.getUuid());

            // Reached when there is no direction file and the file name is empty or does not end
            // in .gpx; the lushu travels as a request parameter so the response handler gets the
            // same object back.
            return Observable.create(new ObservableRequests.CallBuilder(requestApi)
                    .addParam("lushu", lushu)
                    .buildJsonObservable())
                    .subscribeOn(Schedulers.io())
                    .flatMap(new Func1<ApiResponse, Observable<? extends Route>>() {
                        @Override
                        public Observable<? extends Route> call(ApiResponse apiResponse) {
                            // This is the lushu object attached with addParam above, not a fresh
                            // database load.
                            Lushu lushu = (Lushu) apiResponse.getValue("lushu");
                            try {
                                String response = apiResponse.readBody();
                                // The request URL suffix picks the handler: with getHttpDomain()
                                // equal to 1 the suffixes are .gpx and .json, otherwise .gpxtest
                                // and .jsontest. The URL is lower-cased first, so under domain 1 a
                                // URL ending in .JSON goes to parseRoute.
                                String url = apiResponse.getRequest().url().toString();
                                //下载的文件有两种格式: 1.gpx格式，直接保存到数据库 2.json格式需要解析
                                if (url.toLowerCase().endsWith(
                                        App.getInstance().getHttpDomain() == 1 ?
                                                ".gpx" : ".gpxtest")) {
                                    LushuHelper.saveLushuCache(response, lushu);
                                } else if (url.toLowerCase().endsWith(
                                        App.getInstance().getHttpDomain() == 1 ?
                                                ".json" : ".jsontest")) {
                                    LushuHelper.parseRoute(response, null, lushu, lushu.getSourceType());
                                } else {
                                    // Any other suffix is handled the same way as GPX.
                                    LushuHelper.saveLushuCache(response, lushu);
                                }
                                // The emitted route is whatever readRouteFile then finds under
                                // lushu/direction/ for this uuid, or null if neither the .xz nor
                                // the .bd file is there.
                                return Observable.just(readRouteFile(lushu.getUuid()));
                            } catch (IOException | JSONException e) {
                                e.printStackTrace();
                                return Observable.error(e);
                            }
                        }
                    });
        }

    }

    /**
     * Builds the binary route for the lushu. Altitude points are loaded first, then each route
     * step becomes a RouteSegment, the file is written to lushu/direction/sprint/<serverId>.ro,
     * and the emitted value is that path.
     */
    @Override
    public Observable<String> exportRoute(final Route route, final Lushu lushu) {
        return loadAltitudes(lushu)
                .subscribeOn(Schedulers.computation())
                .flatMap(new Func1<List<GeoPoint2>, Observable<RouteFile>>() {
                    @Override
                    public Observable<RouteFile> call(List<GeoPoint2> geoPoint2s) {
                        RouteFile routeFile = new RouteFile(lushu.getServerId(), 1);

                        List<RouteStep> steps = route.getAllSteps();
                        // With no steps, no segments are set and the file carries only the
                        // altitude points.
                        if (steps != null && !steps.isEmpty()) {
                            List<RouteSegment> segments = new ArrayList<>(steps.size());
                            for (int i = 0; i < steps.size(); i++) {
                                RouteStep step = steps.get(i);
                                // Step endpoints are converted to WGS84 before being stored, while
                                // the step's polyline path is passed through as returned.
                                LatLng start = CoordinateTransform.toWgs84(step.getStartLoc().toLatLng());
                                LatLng end = CoordinateTransform.toWgs84(step.getEndLoc().toLatLng());

                                int maneuver = Route.parseManeuverType(step.getManeuver());
                                // A step whose maneuver parses to 0 is relinked with the previous
                                // step through RouteManeuver.linkSteps and its maneuver is parsed
                                // again. The first step has no predecessor and keeps whatever it
                                // parsed to.
                                if (i > 0 && maneuver == 0) {
                                    //需要修正转向信息
                                    RouteManeuver.linkSteps(steps.get(i - 1), step);
                                    maneuver = Route.parseManeuverType(step.getManeuver());
                                }

                                segments.add(new RouteSegment(start, end, step.getDistance().getValue(), maneuver,
                                        step.getPolyPath()));
                            }
                            routeFile.setSegments(segments);
                        }

                        // The points come from loadAltitudes, so they are the thinned cached set
                        // or the full set returned by the elevation request.
                        routeFile.setPoints(geoPoint2s);
                        return Observable.just(routeFile);
                    }
                })
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<RouteFile, Observable<String>>() {
                    @Override
                    public Observable<String> call(RouteFile routeFile) {
                        String path = FileUtils.buildExternalDirectoryPath("lushu/direction/sprint/") +
                                lushu.getServerId() + ".ro";
                        DataOutputStream output = null;
                        try {
                            File targetFile = new File(path);
                            // If createNewFile returns false the file could not be made, and that
                            // is emitted as an error; an existing file is truncated and
                            // overwritten by the FileOutputStream.
                            if (!targetFile.exists()) {
                                if (!targetFile.createNewFile()) {
                                    return Observable.error(new IllegalAccessException("create file failed !"));
                                }
                            }
                            output = new DataOutputStream(new FileOutputStream(path));
                            routeFile.write(output);
                            output.flush();
                        } catch (IOException e) {
                            return Observable.error(e);
                        } finally {
                            // Closing in finally releases the stream on both success and failure;
                            // a close error is only printed and does not change the emitted
                            // result.
                            if (output != null) {
                                try {
                                    output.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // The path is emitted only after write and flush completed without an
                        // IOException.
                        return Observable.just(path);
                    }
                });
    }

    /**
     * Reads a cached direction file, preferring uuid.xz (JSON with a routes array) and using
     * uuid.bd (parsed by BaiduRouteParser) only when the .xz file is absent; both are
     * gzip-compressed. Returns null when neither file exists or when the .xz routes array is empty
     * or parses to null, without falling back to .bd in that case.
     */
    @Nullable
    private Route readRouteFile(String uuid) throws JSONException, IOException {
        String fileName = uuid + ".xz";
        String filePath = FileUtils.buildExternalDirectoryPath(
                "lushu/direction/") + fileName;
        File file = new File(filePath);
        if (file.exists()) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            FileInputStream fis = new FileInputStream(file);
            // The whole file is buffered in 4096-byte chunks because gzipDecompress takes the
            // complete byte array.
            byte[] buf = new byte[4096];
            int len;
            while ((len = fis.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            bos.flush();
            String content = FileUtils.gzipDecompress(bos.toByteArray());
            bos.close();
            fis.close();
            JSONObject jsonObject = JSON.parseObject(content);
            // Only the first route in the array is returned.
            List<Route> routeList = JSONObject.parseArray(jsonObject.getString("routes"), Route.class);
            if (routeList != null && !routeList.isEmpty()) {
                return routeList.get(0);
            }
        } else {
            String backupName = uuid + ".bd";
            String backupPath = FileUtils.buildExternalDirectoryPath(
                    "lushu/direction/") + backupName;
            File backup = new File(backupPath);
            if (backup.exists()) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                FileInputStream fis = new FileInputStream(backup);
                byte[] buf = new byte[4096];
                int len;
                while ((len = fis.read(buf)) != -1) {
                    bos.write(buf, 0, len);
                }
                bos.flush();
                String content = FileUtils.gzipDecompress(bos.toByteArray());
                bos.close();
                fis.close();
                // The .bd content is parsed with org.json rather than fastjson because
                // BaiduRouteParser takes an org.json JSONObject.
                return BaiduRouteParser.parseRoute(new org.json.JSONObject(content));
            }
        }
        return null;
    }

    /**
     * Cuts the route to the range start..end with PolyAnalyzer.compressRoute on the computation
     * scheduler; the bounds are forwarded as given.
     */
    @Override
    public Observable<Route> loadRouteSection(final Route route, final int start, final int end) {
        return Observable.just(route)
                .subscribeOn(Schedulers.computation())
                .map(new Func1<Route, Route>() {
                    @Override
                    public Route call(Route route) {
                        return new PolyAnalyzer().compressRoute(route, start, end);
                    }
                });
    }

    /**
     * 加载路书中的坐标与高程点
     *
     * @param lushu 路书
     * @return 地理坐标与高程具值
     */
    private Observable<List<GeoPoint2>> loadAltitudes(final Lushu lushu) {
        // The altitude array cached on the lushu decides the path. When it is absent, altitudes
        // are requested from the elevation API and stored on the lushu, so later calls take the
        // cached branch.
        JSONArray jsonArray = lushu.getAltitudeJsonArray();
        Observable<List<GeoPoint2>> altitudeObservable;
        if (jsonArray == null) {
            altitudeObservable = Observable.just(lushu)
                    .subscribeOn(Schedulers.io())
                    .flatMap(new Func1<Lushu, Observable<? extends ApiResponse>>() {
                        @Override
                        public Observable<? extends ApiResponse> call(Lushu lushu) {
                            List<LushuPoint> points = LushuPoint.getByLushuId(lushu.getId());
                            List<LatLng> altitudePoints = new ArrayList<>();
                            BikeLogger.logDebug("response", "requestAltitude : points.size() = " + points.size());
                            // Points are thinned to at most about 200 by taking every step-th one.
                            // For example, 450 points give step ceil(2.25)=3 and indices 0, 3 …
                            // 447, which is 150 points, and 201 points give step 2 and 101 points.
                            // An empty list gives step 0 and the loop never runs.
                            final int step = (int) Math.ceil(points.size() / 200f);
                            for (int i = 0; i < points.size(); i += step) {
                                altitudePoints.add(points.get(i).getLatLng());
                            }
                            okhttp3.Call requestApi = ApiClient2.getElevationList(altitudePoints);

                            return Observable.create(new ObservableRequests.CallBuilder(requestApi)
                                    .addParam("lushu", lushu)
                                    .buildJsonObservable());
                        }
                    })
                    .flatMap(new Func1<ApiResponse, Observable<? extends List<GeoPoint2>>>() {
                        @Override
                        public Observable<? extends List<GeoPoint2>> call(ApiResponse apiResponse) {
                            Lushu lushu = (Lushu) apiResponse.getValue("lushu");
                            try {
                                String responseBody = apiResponse.readBody();
                                BikeLogger.logDebug("hh", "requestAltitude : " + responseBody);
                                org.json.JSONObject responseObject = new org.json.JSONObject(responseBody);
                                // Only a status of OK, in any letter case, counts as success;
                                // anything else becomes an IllegalStateException.
                                if ("OK".equalsIgnoreCase(responseObject.getString("status"))) {
                                    JSONArray lushuPoints = JsonUtils.getJSONArray("results",
                                            responseObject);
                                    // The raw results array is saved on the lushu before parsing,
                                    // so the next call reads it from the cached branch.
                                    lushu.setAltitudeJsonArray(lushuPoints);
                                    lushu.save();

                                    List<LushuPoint> lushuPointList = LushuHelper.parseLushuPoints(lushuPoints);
                                    // A null parse result from the saved array ends the stream
                                    // with an error.
                                    if (lushuPointList == null) {
                                        return Observable.error(new IllegalStateException("parse lushu altitude point failed !"));
                                    }
                                    List<GeoPoint2> geoPoint2List = new ArrayList<>(lushuPointList.size());
                                    for (LushuPoint lushuPoint : lushuPointList) {
                                        // Each altitude is rounded and cast to short for the
                                        // GeoPoint2 constructor.
                                        geoPoint2List.add(new GeoPoint2(lushuPoint.getLatitude(), lushuPoint.getLongitude(),
                                                (short) Math.round(lushuPoint.getAltitude())));
                                    }

                                    return Observable.just(geoPoint2List);
                                } else {
                                    return Observable.error(new IllegalStateException("result failed !"));
                                }

                            } catch (IOException | JSONException e) {
                                e.printStackTrace();
                                return Observable.error(e);
                            }
                        }
                    });
        } else {
            // The cached array is parsed and then thinned with the same ceil(n/200) step, whereas
            // the download branch keeps every point the service returned.
            altitudeObservable = Observable.just(jsonArray)
                    .subscribeOn(Schedulers.computation())
                    .flatMap(new Func1<JSONArray, Observable<? extends List<GeoPoint2>>>() {
                        @Override
                        public Observable<? extends List<GeoPoint2>> call(JSONArray objects) {
                            try {
                                List<LushuPoint> lushuPointList = LushuHelper.parseLushuPoints(objects);
                                List<GeoPoint2> geoPoint2List = new ArrayList<>();
                                BikeLogger.logDebug("response", "requestAltitude : points.size() = " + lushuPointList.size());
                                final int step = (int) Math.ceil(lushuPointList.size() / 200f);
                                for (int i = 0; i < lushuPointList.size(); i += step) {
                                    LushuPoint lushuPoint = lushuPointList.get(i);
                                    geoPoint2List.add(new GeoPoint2(lushuPoint.getLatitude(), lushuPoint.getLongitude(),
                                            (short) Math.round(lushuPoint.getAltitude())));
                                }
                                return Observable.just(geoPoint2List);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return Observable.error(e);
                            }
                        }
                    });
        }
        return altitudeObservable;
    }

}
