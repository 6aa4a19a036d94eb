/*
 * Turns a route book's way points into a road-following track using the Baidu direction service by
 * filling in the overridden steps of AbstractLushuBuilder. encodeSegment fetches one segment's
 * direction response, reusing the cache strategy keyed by the joined points, and isSegmentReady
 * accepts only responses whose status is 0. parseGeoPoints converts the first route of a response
 * into points and records its distance. onLushuSaved merges all segment responses into one JSON
 * document and writes it as a gzip file named after the route book's uuid.
 */
package im.xingzhe.mvp.repository;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.model.LatLng;

import im.xingzhe.mvp.contract.WayPointStore;
import im.xingzhe.model.database.Lushu;
import im.xingzhe.model.lushu.RouteBookCacheStrategy;
import im.xingzhe.model.lushu.WayPoint;
import im.xingzhe.model.map.GeoPoint;
import im.xingzhe.model.map.IGeoPoint;
import im.xingzhe.network.BaiduMapApi;
import im.xingzhe.util.AppUtils;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.FileUtils;
import im.xingzhe.util.JsonUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 百度路书轨迹解析类
 *
 */
public class BaiduLushuBuilder extends AbstractLushuBuilder implements WayPointStore {

    public BaiduLushuBuilder(int syncStatus) {
        super(syncStatus);
    }

    @Override
    protected boolean isSegmentReady(String response) {
        // Any response that is not a JSON object with integer status 0, including unparseable
        // text, counts as not ready.
        try {
            JSONObject jsonObject = new JSONObject(response);
            return jsonObject.getInt("status") == 0;
        } catch (JSONException e) {
            return false;
        }
    }

    @Override
    protected Lushu onLushuSaved(Lushu lushu, List<String> list) {

        JSONObject result;
        try{
            result = new JSONObject();
            result.put("status", "OK");
            result.put("geocoded_waypoints", new JSONObject());

            JSONArray resultArray = new JSONArray();
            JSONArray routes_baidu = new JSONArray();
            // Each list entry is one raw segment response; only its "result" object is kept, in
            // list order.
            for (String s : list) {
                JSONObject json = new JSONObject(s);
                JSONObject jsonObject = json.getJSONObject("result");
                resultArray.put(jsonObject);
            }
            // The merged result is wrapped back under "result" because parseRoute reads the shape
            // of a single response; its fastjson output becomes the one entry of "routes".
            JSONObject mergeResult = im.xingzhe.nav.BaiduRouteParser.mergeRoutes(resultArray);
            JSONObject rs = new JSONObject();
            rs.put("result", mergeResult);
            String parseResult = JSON.toJSONString(im.xingzhe.nav.BaiduRouteParser.parseRoute(rs));
            routes_baidu.put(new JSONObject(parseResult));
            result.put("routes", routes_baidu);
            // The unmerged per-segment results are kept alongside under "routes_baidu".
            result.put("routes_baidu", resultArray);
        } catch (JSONException e) {
            // On any JSON error no file is written and the route book is returned as is.
            return lushu;
        }

        String encodeJson = result.toString();

        if (encodeJson == null) {
            return lushu;
        }

        String filename = lushu.getUuid() + ".bd";
        String directoryPath = FileUtils.buildExternalDirectoryPath("lushu/direction/");
        String filePath = directoryPath + filename;
        // A file with the same uuid and the .xz extension in the same directory is deleted, so
        // only the .bd file remains for this route book.
        String oldFilename = lushu.getUuid() + ".xz";
        File oldFile = new File(directoryPath, oldFilename);
        if (oldFile.exists()) {
            oldFile.delete();
        }

        // The md5 is only logged; the route book is returned unchanged.
        String md5 = FileUtils.writeGzipFile(encodeJson, filePath);
        BikeLogger.logDebug("zdf", "saveDirectionFile, filePath = " + filePath + ", md5 = " + md5);

        return lushu;
    }

    @Override
    protected String encodeSegment(List<WayPoint> segment) throws IOException {

        String key, bodyString;
        // The key is built from the segment's points, so identical points reuse a stored response
        // without a request.
        key = joinPoints(segment);

        RouteBookCacheStrategy strategy = getCacheStrategy();
        bodyString = strategy.get(key);

        if (bodyString == null) {
            Response response;
            // Runs synchronously on the caller's thread with a fresh list built from the segment.
            response = BaiduMapApi.geoDirectionCall(new ArrayList<>(segment)).execute();
            if (response.isSuccessful()) {
                bodyString = response.body().string();
                // Only a status-0 body is cached; a successful HTTP reply with another status
                // throws, so it is never stored.
                if (isSegmentReady(bodyString)) {
                    strategy.put(key, bodyString);
                } else {
                    throw new IOException("Incorrect data");
                }
            } else {
                // A failed HTTP status releases the response and the method returns null instead
                // of throwing.
                response.close();
            }
        }

        return bodyString;
    }

    @Override
    protected List<IGeoPoint> parseGeoPoints(String responseBody) {

        List<IGeoPoint> points = new ArrayList<>();

        try {
            JSONObject jsonobject = new JSONObject(responseBody);
            JSONArray jsonarray = null;

            // Any other status leaves jsonarray null, so an empty list is returned.
            if (jsonobject.getInt("status") == 0) {
                jsonarray = jsonobject.getJSONObject("result").getJSONArray("routes");
            }

            if (jsonarray == null || jsonarray.length() < 1) {
                return points;
            }

            // Only the first route is used, and its distance goes to setDistance before the steps
            // are read.
            JSONObject firstRoute = jsonarray.getJSONObject(0);
            ArrayList<LatLng> pathList = new ArrayList<>();

            setDistance(JsonUtils.getDouble("distance", firstRoute));

            JSONArray steps = JsonUtils.getJSONArray("steps", firstRoute);
            if (steps != null) {
                for (int i = 0; i < steps.length(); i++) {
                    JSONObject stepOrigin = steps.getJSONObject(i).getJSONObject("stepOriginLocation"); // 起点坐标
                    LatLng originPoint = new LatLng(Double.valueOf(stepOrigin.getString("lat")),  // 纬度
                            Double.valueOf(stepOrigin.getString("lng"))); // 经度
                    JSONObject stepDestination = steps.getJSONObject(i).getJSONObject("stepDestinationLocation"); // 终点坐标
                    LatLng destinationPoint = new LatLng(Double.valueOf(stepDestination.getString("lat")),
                            Double.valueOf(stepDestination.getString("lng")));

                    String pathString = steps.getJSONObject(i).getString("path"); // 路径集合
                    List<LatLng> latLngList = AppUtils.parseLatLngList(pathString);

                    // Each step appends its origin, its decoded path points and its destination,
                    // in that order.
                    pathList.add(originPoint);
                    pathList.addAll(latLngList);
                    pathList.add(destinationPoint);
                }
            }

            // Points are converted from Baidu coordinates only after every step has parsed, so a
            // JSONException anywhere yields an empty list rather than a partial track.
            for (LatLng path : pathList) {
                points.add(GeoPoint.fromBaidu(path.latitude, path.longitude));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return points;
    }
}
