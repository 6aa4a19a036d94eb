/*
 * Converts Baidu route-planning JSON into the app's Route, RouteLeg and RouteStep model, and can
 * first stitch several Baidu results into one. mergeRoutes concatenates the first route of each
 * segment into a single result object and rewrites the start and end wording at the joins.
 * parseRoute then reads that shape under "result", turns each step into a RouteStep through
 * parseStep, and has RouteManeuver.linkSteps set each step's turn from the step before it.
 * Coordinates arrive in Baidu's system and are converted twice: to Google coordinates for stored
 * points and polylines, and to draw coordinates for the on-map path used for turn detection.
 */
package im.xingzhe.nav;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.model.LatLng;

import im.xingzhe.nav.json.Route;
import im.xingzhe.nav.json.RouteLeg;
import im.xingzhe.nav.json.RoutePoint;
import im.xingzhe.nav.json.RoutePolyline;
import im.xingzhe.nav.json.RouteStep;
import im.xingzhe.util.CoordinateTransform;
import im.xingzhe.util.JsonUtils;
import im.xingzhe.util.TimeFormatter;
import im.xingzhe.util.map.GeoUtils;
import im.xingzhe.util.map.MapGeometry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析百度服务返回的导航规划数据
 */
public class BaiduRouteParser {

    /**
     * 将百度服务JSON数据转换为标准the Google API Web Service 格式
     * @param json
     * @return  如果解析失败，返回空Route对象
     */
    public static Route parseRoute(JSONObject json) {
        // A missing "result" or "routes", or an empty routes array, returns a Route with only its
        // plan source set. A JSONException partway through returns whatever was set before it, so
        // callers always get a Route object. Only the first entry of "routes" is read, and it
        // becomes the single leg.
        Route route = new Route();
        route.setPlanSource(Route.PlanSource.Baidu);
        if (json.has("result")) {
            try {
                JSONObject resultObj = json.getJSONObject("result");
                if (resultObj.has("routes")) {
                    JSONArray routeArray = resultObj.getJSONArray("routes");
                    if (routeArray.length() > 0) {
                        JSONObject routeObj = routeArray.getJSONObject(0);

                        RouteLeg leg = new RouteLeg();
                        int distance = JsonUtils.getInt("distance", routeObj);
                        int duration = JsonUtils.getInt("duration", routeObj);

                        // Each total is stored both as the raw integer and as formatted text,
                        // matching the value/text pairs of the Google format.
                        RouteStep.IntValuePair distPair = new RouteStep.IntValuePair();
                        distPair.setValue(distance);
                        distPair.setText(GeoUtils.formatDistance(distance));
                        leg.setDistance(distPair);
                        RouteStep.IntValuePair durPair = new RouteStep.IntValuePair();
                        durPair.setValue(duration);
                        durPair.setText(TimeFormatter.formatDuration(duration));
                        leg.setDuration(durPair);

                        RoutePoint routeStartLoc = JSON.parseObject(JsonUtils.getString("originLocation", routeObj), RoutePoint.class);
                        RoutePoint routeEndLoc = JSON.parseObject(JsonUtils.getString("destinationLocation", routeObj), RoutePoint.class);
                        // Baidu coordinates are converted to Google coordinates before being
                        // stored, so the leg's endpoints are in the same system as the step points
                        // and polylines.
                        LatLng routeStartLatLng = CoordinateTransform.toGoogleLatLng(routeStartLoc.toLatLng());
                        LatLng routeEndLatLng = CoordinateTransform.toGoogleLatLng(routeEndLoc.toLatLng());
                        leg.setStartLocation(new RoutePoint(routeStartLatLng));
                        leg.setEndLocation(new RoutePoint(routeEndLatLng));

                        JSONArray stepsArray = routeObj.getJSONArray("steps");
                        // Collects every step's Google-coordinate points in step order. parseStep
                        // appends to it, and after the loop it becomes the route's overview
                        // polyline; with no steps it stays empty and an empty path is encoded.
                        List<LatLng> latLngList = new ArrayList<>();
                        if (stepsArray.length() > 0) {
                            RouteStep[] steps = new RouteStep[stepsArray.length()];
                            for (int i = 0; i < stepsArray.length(); i++) {
                                JSONObject stepObj = stepsArray.getJSONObject(i);
                                RouteStep step = parseStep(stepObj, latLngList);
                                // Linking reads the previous step's draw path, so steps are parsed
                                // in order. Each step except the first gets its maneuver from the
                                // turn between it and the one before; the first step gets none
                                // here.
                                if (i > 0) {
                                    RouteManeuver.linkSteps(steps[i - 1], step);
                                }
                                steps[i] = step;
                            }
                            leg.setSteps(steps);
                        }

                        route.setOverviewPolyline(new RoutePolyline(MapGeometry.encodePolyline(latLngList)));
                        route.setLegs(new RouteLeg[]{leg});
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return route;
    }

    /**
     * 将百度服务step对应的JSONObject转化为统一的RouteStep对象
     * @param stepObj
     * @param routePath 不为空时追加该step的路径点
     * @return
     */
    private static RouteStep parseStep(JSONObject stepObj, List<LatLng> routePath) {

        RouteStep step = new RouteStep();

        int distance = JsonUtils.getInt("distance", stepObj);
        int duration = JsonUtils.getInt("duration", stepObj);
        RouteStep.IntValuePair distPair = new RouteStep.IntValuePair();
        distPair.setValue(distance);
        distPair.setText(GeoUtils.formatDistance(distance));
        step.setDistance(distPair);
        RouteStep.IntValuePair durPair = new RouteStep.IntValuePair();
        durPair.setValue(duration);
        durPair.setText(TimeFormatter.formatDuration(duration));
        step.setDuration(durPair);

        step.setHtmlInstruction(JsonUtils.getString("instructions", stepObj));
        // Only the text before the first "-" is kept, trimmed, so "A - B" becomes "A". Text
        // without a dash is kept whole, and empty text leaves the instruction unset.
        String startInstruction = JsonUtils.getString("stepOriginInstruction", stepObj);
        if (!TextUtils.isEmpty(startInstruction)) {
            int index = startInstruction.indexOf("-");
            if (index != -1) {
                startInstruction = startInstruction.substring(0, index).trim();
            }
            step.setStartInstruction(startInstruction);
        }
        String endInstruction = JsonUtils.getString("stepDestinationInstruction", stepObj);
        if (!TextUtils.isEmpty(endInstruction)) {
            int index = endInstruction.indexOf("-");
            if (index != -1) {
                endInstruction = endInstruction.substring(0, index).trim();
            }
            step.setEndInstruction(endInstruction);
        }

        RoutePoint startLoc = JSON.parseObject(JsonUtils.getString("stepOriginLocation", stepObj), RoutePoint.class);
        // The unconverted Baidu start point is kept because it feeds both paths: Google
        // coordinates for the stored polyline and draw coordinates for the on-map path.
        LatLng bdStartLatlng = startLoc.toLatLng();
        LatLng googleStartLatLng = CoordinateTransform.toGoogleLatLng(bdStartLatlng);
        RoutePoint endLoc = JSON.parseObject(JsonUtils.getString("stepDestinationLocation", stepObj), RoutePoint.class);
        LatLng googleEndLatLng = CoordinateTransform.toGoogleLatLng(endLoc.toLatLng());
        step.setStartLoc(new RoutePoint(googleStartLatLng));
        step.setEndLoc(new RoutePoint(googleEndLatLng));

        List<LatLng> stepPath = new ArrayList<>();
        List<LatLng> drawPath = new ArrayList<>();
        // Both lists begin with the step origin and then take each path point in the same order,
        // so they hold the same number of points.
        stepPath.add(googleStartLatLng);
        drawPath.add(CoordinateTransform.toDrawLatLng(bdStartLatlng));
        String path = JsonUtils.getString("path", stepObj);
        if (!TextUtils.isEmpty(path)) {
            String[] points = path.split(";");
            if (points.length > 0) {
                for (String point : points) {
                    // 每个点为 "经度,纬度"
                    String[] split = point.split(",");
                    // Baidu lists longitude first while LatLng takes latitude first, hence the
                    // swapped indices: "116.4,39.9" gives latitude 39.9 and longitude 116.4.
                    LatLng bdLatlng = new LatLng(Double.parseDouble(split[1]), Double.parseDouble(split[0]));
                    stepPath.add(CoordinateTransform.toGoogleLatLng(bdLatlng));
                    drawPath.add(CoordinateTransform.toDrawLatLng(bdLatlng));
                }
            }
        }
        RoutePolyline polyline = new RoutePolyline(MapGeometry.encodePolyline(stepPath));
        // Only the Google-coordinate points go into the caller's route path; the draw path stays
        // on the step, where RouteManeuver reads it.
        if (routePath != null) {
            routePath.addAll(stepPath);
        }
        step.setPolyline(polyline);
        step.setPolyPath(drawPath);

        return step;
    }

    /**
     * 重写Instructions文本
     *
     * @param object
     * @param isLast
     * @throws JSONException
     */
    private static void rewriteInstructions(JSONObject object, Boolean isLast) throws JSONException {
        // Applies one replacement to each of the three instruction fields that is present. With
        // isLast, 终点 (end point) becomes 下一途经点 (next waypoint); otherwise 起点 (start point) becomes
        // 途经点 (waypoint), so a joined route does not announce a start or an end in the middle.
        if (object.has("instructions")) {
            String instructions = object.getString("instructions");
            instructions = isLast ? instructions.replaceAll("终点", "下一途经点") : instructions.replaceAll("起点", "途经点");
            object.put("instructions", instructions);
        }
        if (object.has("stepOriginInstruction")) {
            String stepOriginInstruction = object.getString("stepOriginInstruction");
            stepOriginInstruction = isLast ? stepOriginInstruction.replaceAll("终点", "下一途经点") : stepOriginInstruction.replaceAll("起点", "途经点");
            object.put("stepOriginInstruction", stepOriginInstruction);
        }
        if (object.has("stepDestinationInstruction")) {
            String stepDestinationInstruction = object.getString("stepDestinationInstruction");
            stepDestinationInstruction = isLast ? stepDestinationInstruction.replaceAll("终点", "下一途经点") : stepDestinationInstruction.replaceAll("起点", "途经点");
            object.put("stepDestinationInstruction", stepDestinationInstruction);
        }

    }

    /**
     * 将多段路书路书合并为一个路书
     *
     * @param array
     * @return
     */
    public static JSONObject mergeRoutes(JSONArray array) {
        // Null or empty input returns null, and so does a JSONException. Each element is read as a
        // Baidu result object with "routes", "origin" and "destination".
        if (array == null || array.length() == 0) {
            return null;
        }

        JSONArray totalStepsArray = new JSONArray();
        try {
            JSONObject totalRouteObj = new JSONObject();
            int totalDistance = 0;
            int totalDuration = 0;
            for (int i = 0; i < array.length(); i++) {
                JSONArray routeArray = array.getJSONObject(i).getJSONArray("routes");
                if (routeArray != null && routeArray.length() > 0) {
                    JSONObject jsonObject = routeArray.getJSONObject(0);
                    // The origin comes from the first segment that has one. The destination is
                    // overwritten by every segment, so the last segment that has one wins.
                    if (!totalRouteObj.has("originLocation") && jsonObject.has("originLocation")) {
                        totalRouteObj.put("originLocation", jsonObject.get("originLocation"));
                    }
                    if (jsonObject.has("destinationLocation")) {
                        totalRouteObj.put("destinationLocation", jsonObject.get("destinationLocation"));
                    }

                    JSONArray stepsArray = jsonObject.getJSONArray("steps");
                    for (int j = 0; j < stepsArray.length(); j++) {
                        JSONObject stepObject = stepsArray.getJSONObject(j);
                        // At each join, the first step of a later segment and the last step of an
                        // earlier segment are reworded. With three segments, segment 0 rewrites
                        // only its last step, segment 1 both ends and segment 2 only its first
                        // step; a one-step middle segment gets both rewrites on the same step.
                        if (i != 0 && j == 0) {
                            rewriteInstructions(stepObject, false);
                        }
                        if (i != array.length() - 1 && j == stepsArray.length() - 1) {
                            rewriteInstructions(stepObject, true);
                        }
                        totalStepsArray.put(stepObject);
                    }
                    // Totals are plain sums of the segment totals, which parseRoute later stores
                    // as the leg's distance and duration.
                    totalDistance += jsonObject.getInt("distance");
                    totalDuration += jsonObject.getInt("duration");
                }
            }
            totalRouteObj.put("steps", totalStepsArray);
            totalRouteObj.put("distance", totalDistance);
            totalRouteObj.put("duration", totalDuration);

            JSONArray totalRouteArray = new JSONArray();
            totalRouteArray.put(totalRouteObj);
            JSONObject result = new JSONObject();
            // The result mirrors a single Baidu result: origin from the first element, destination
            // from the last, and one merged route. This is the shape parseRoute reads under
            // "result".
            result.put("origin", array.getJSONObject(0).get("origin"));
            result.put("destination", array.getJSONObject(array.length() - 1).get("destination"));
            result.put("routes", totalRouteArray);

            return result;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static JSONObject copyrightInfo() {

        // Attribution for Baidu map data. If a put fails, the object is returned with whatever
        // fields were already set.
        JSONObject object = new JSONObject();
        try {
            object.put("text", "@2017 Baidu - Data");
            object.put("imageUrl", "http://api.map.baidu.com/images/copyright_logo.png");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }
}
