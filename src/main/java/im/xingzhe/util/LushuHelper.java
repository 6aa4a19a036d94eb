/*
 * Turns workouts, GPX files, cached text and Baidu or Google route-planning JSON into stored lushu
 * records, each with its LushuPoint and Waypoint rows, and removes them again. Route JSON is
 * dispatched by parseRoute to a Baidu or Google parser, which fills a Lushu, saves its waypoints
 * through saveWaypoints and writes a direction file under lushu/direction/ named by the lushu's
 * uuid. deleteLushuFiles rebuilds that same uuid-based path from the source type (0 and 3 for the
 * two parsers), so writers and deleter must keep one naming scheme. The UI helpers show a dialog
 * for choosing how to make a lushu and three tips, each shown once and then switched off by a
 * shared-preference flag.
 */
package im.xingzhe.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.UiThread;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.model.LatLng;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.LushuImportActivity;
import im.xingzhe.activity.map.BaiduLushuCreateMultiMapActivity;
import im.xingzhe.activity.map.LushuCreateMultiMapActivity;
import im.xingzhe.gpx.GpxParser;
import im.xingzhe.gpx.GpxWriter;
import im.xingzhe.model.WorkoutDatabaseHelper;
import im.xingzhe.model.database.Lushu;
import im.xingzhe.model.database.LushuPoint;
import im.xingzhe.model.database.Trackpoint;
import im.xingzhe.model.database.Waypoint;
import im.xingzhe.model.database.Workout;
import im.xingzhe.model.json.BiciLatlng;
import im.xingzhe.nav.BaiduRouteParser;
import im.xingzhe.nav.PolyAnalyzer;
import im.xingzhe.nav.json.Route;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.settings.BaseSharedPreference;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与路书相关的操作的帮助类
 */
public class LushuHelper {

    /**
     * Preference flag for the downloaded-lushu tip: showDownloadLushuTip reads it with a default
     * of true and writes false once the dialog has been shown.
     */
    private static final String downloadLushuFirstKey = "key_download_lushu_first";

    /**
     * Same one-time flag, for the tip shown by showCreateLushuTip.
     */
    private static final String createLushuFirstKey = "key_create_lushu_first";

    /**
     * Same one-time flag, for the tip shown by showCollectionLushuTip.
     */
    private static final String collectionLushuFirstKey = "key_collection_lushu_first";


    /**
     * 导出运动数据为 Gpx 文件，并作为本地路书导入数据库。
     * @return 导入后的路书 id，失败时为 0。
     */
    public static long exportWorkout(Context context, long workoutId) {

        // The export writes to external storage, so this check comes before any database work;
        // each early exit below returns 0, which callers read as failure.
        if (!FileUtils.isExternalStorageMounted()) {
            App.getInstance().showToastRes(R.string.sdcard_null);
            return 0;
        }

        Workout workout = Workout.getById(workoutId);
        if (workout == null) {
            App.getInstance().showToast("");
            return 0;
        }

        // A workout with no track points would give an empty GPX track, so it is rejected here.
        List<Trackpoint> list = WorkoutDatabaseHelper.queryTrackPoint(workoutId);
        if (list == null || list.size() == 0) {
            App.getInstance().showToast("");
            return 0;
        }

        FileOutputStream fileOutputStream = null;
        // Null when the export directory path cannot be built, which also ends the export with 0.
        String exportDirPath = FileUtils.buildExternalDirectoryPath("lushu/export/");
        if (exportDirPath == null) {
            App.getInstance().showToast("");
            return 0;
        }

        String title;
        // A stored title wins; otherwise SportTextFormatter builds one from the workout so the
        // file always has a name to start from.
        if (!TextUtils.isEmpty(workout.getTitle())) {
            title = workout.getTitle();
        } else {
            title = SportTextFormatter.formatWorkoutTitle(context, workout);
        }
        String name = title;
        String extension = "";
        // The file name comes from AppUtils, given the title, the export directory and an empty
        // extension.
        name = AppUtils.getUniqueFileName(new File(exportDirPath), name, extension);
        File file;
        try {
            file = new File(exportDirPath, name);
            // If the stream cannot be opened, nothing has been written yet and the method returns
            // 0.
            fileOutputStream = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            App.getInstance().showToast("");
            return 0;
        }

        // The writer calls must stay in this order: name and description before the track, every
        // point between beginTrack and endTrack, then flush before close and release so the file
        // is complete before it is imported.
        GpxWriter gpxWriter = new GpxWriter(context);
        gpxWriter.open(fileOutputStream);
        gpxWriter.writeName(workout);
        gpxWriter.writeDesc(workout);
        gpxWriter.beginTrack();

        for (int i = 0; i < list.size(); i++) {
            Trackpoint trackpoint = list.get(i);
            gpxWriter.addTrackpoint(trackpoint);
        }

        gpxWriter.endTrack();
        gpxWriter.flush();
        gpxWriter.close();
        gpxWriter.release();

        long lushuId = 0;
        // The written file is re-imported as a lushu; the file itself stays in the export
        // directory.
        if (file.exists()) {
            lushuId = importLushuFile(file, true);
        }

        // The id from importLushuFile decides the message: any positive id is success, and 0 (also
        // returned for files with too few points) is failure.
        if (lushuId > 0) {
            App.getInstance().showToast("导出成功，已保存到本地路书");
        } else {
            App.getInstance().showToast("");
        }

        return lushuId;
    }

    /**
     * 将文件转换为本地路书，并保存路书数据。
     */
    public static long importLushuFile(File file) {
        // Imports with checkAuth set to false.
        return importLushuFile(file, false);
    }

    /**
     * 将文件转换为本地路书，并保存路书数据。
     * @param checkAuth 当前未使用。
     * @return 路书 id，导入失败时为 0。
     */
    public static long importLushuFile(File file, boolean checkAuth) {
        Long lushuId;
        try {
            // GpxParser stores the lushu and its points and returns the id whose points are read
            // back on the next line.
            lushuId = GpxParser.importGpx(file);

            List<LushuPoint> lushuPointList = LushuPoint.getByLushuId(lushuId);
            // 对于少于3个轨迹点的Gpx文件，不导入，因为这种文件大多不是合法的路书。
            if (lushuPointList.size() <= 2) {
                // remove imported
                Lushu lushu = Lushu.getById(lushuId);
                // For a file with exactly 2 points, the lushu row just created is deleted and the
                // result becomes 0; a file with 3 points passes on to the waypoint branch.
                if (lushu != null) {
                    lushu.delete();
                }
                lushuId = 0L;
            } else {
                // Start and end waypoints come from the first and last points; with 500 points
                // they sit at indexes 0 and 499.
                List<Waypoint> waypointList = new ArrayList<>();
                Waypoint waypoint = new Waypoint();
                waypoint.setLushuId(lushuId);
                waypoint.setLatLng(lushuPointList.get(0).getLatLng());
                waypointList.add(waypoint);
                waypoint = new Waypoint();
                waypoint.setLushuId(lushuId);
                waypoint.setLatLng(lushuPointList.get(lushuPointList.size() - 1).getLatLng());
                waypointList.add(waypoint);
                Waypoint.savePoints(waypointList);
            }
        } catch (Exception e) {
            // Any exception from parsing or saving ends the import with 0.
            e.printStackTrace();
            return 0;
        }

        return lushuId;
    }

    /**
     * Writes the text to a temporary file named by the lushu's uuid under lushu/cache/, lets
     * GpxParser.reimportGpx fill the given lushu from it, deletes the file, then saves the lushu
     * and its waypoints and returns the saved id.
     */
    public static long saveLushuCache(String data, Lushu lushu) {
        long lushuId = 0;

        String name = lushu.getUuid() + "";
        String lushuPath = FileUtils.buildExternalDirectoryPath("lushu/cache/") + name;
        File writeFile = new File(lushuPath);

        FileWriter fileWriter = null;
        try {
            // The text is copied in 1024-char chunks; a 2500-char string is written as 1024, 1024
            // and 452 chars.
            StringReader jsonStringReader = new StringReader(data);
            fileWriter = new FileWriter(lushuPath);
            char[] dataBuffer = new char[1024];
            int readCount;
            while ((readCount = jsonStringReader.read(dataBuffer)) != -1) {
                fileWriter.write(dataBuffer, 0, readCount);
            }
            // Flushing before reimportGpx matters because the parser reads the file from disk, not
            // from the writer's buffer.
            fileWriter.flush();

            GpxParser.reimportGpx(writeFile, lushu);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The temporary file is removed in finally, so it goes away whether or not the
            // reimport succeeded.
            if (writeFile.exists()) {
                writeFile.delete();
            }
        }
        // Because the catch above only logs, the lushu is saved even when writing or reimporting
        // failed.
        lushu.save();
        lushuId = lushu.getId();

        List<Waypoint> waypointList = new ArrayList<>();
        Waypoint waypoint;
        // Waypoints from the lushu's JSON array take priority; an entry whose getJSONObject call
        // throws is skipped and the remaining entries are kept.
        JSONArray jsonArray = lushu.getWaypointJsonArray();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    waypoint = new Waypoint();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    waypoint.setLushuId(lushu.getId());
                    waypoint.setLatitude(JsonUtils.getDouble("latitude", jsonObject));
                    waypoint.setLongitude(JsonUtils.getDouble("longitude", jsonObject));
                    waypoint.setTitle(JsonUtils.getString("title", jsonObject));
                    waypoint.setContent(JsonUtils.getString("content", jsonObject));
                    waypoint.setImage(JsonUtils.getString("image", jsonObject));
                    waypoint.setType(JsonUtils.getInt("type", jsonObject));
                    waypointList.add(waypoint);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        } else {
            // Without JSON waypoints, start and end come from the stored points; a lushu with one
            // point gets two waypoints at the same location, since index 0 is also the last index.
            List<LushuPoint> lushuPointList = LushuPoint.getByLushuId(lushu.getId());
            if(lushuPointList != null && lushuPointList.size() > 0) {
                waypoint = new Waypoint();
                waypoint.setLushuId(lushu.getId());
                waypoint.setLatLng(lushuPointList.get(0).getLatLng());
                waypointList.add(waypoint);
                waypoint = new Waypoint();
                waypoint.setLushuId(lushu.getId());
                waypoint.setLatLng(lushuPointList.get(lushuPointList.size() - 1).getLatLng());
                waypointList.add(waypoint);
            }
        }
        // Unlike saveWaypoints, this path deletes no existing Waypoint rows before saving.
        Waypoint.savePoints(waypointList);

        return lushuId;
    }

    /**
     * 解析百度/Google 规划路线
     * @param jsonString 路书数据。
     * @param preWayPointList 需要插入路书数据库的路书标注，如果路书数据中包含WayPoint则使用路书数据中的，否则使用本参数内的。
     * @param lushuDraft 路书草稿子类。
     * @param sourceType 0：根据数据自动判断，3：百度，其他：Google。
     * @return lushuID
     * @throws JSONException
     */
    public static long parseRoute(String jsonString, List<BiciLatlng> preWayPointList, Lushu lushuDraft, int sourceType) throws JSONException {

        // Malformed text throws here, before the switch, so the JSONException reaches the caller
        // for every sourceType.
        JSONObject jobRoot = new JSONObject(jsonString);

        // For sourceType 0 the key "routes_baidu" picks the Baidu parser; only the default branch
        // catches exceptions, so failures under 0 and 3 propagate to the caller.
        switch (sourceType) {
            case 0: {
                if (jobRoot.has("routes_baidu")) {
                    return parseBaiduRoute(jobRoot, jsonString, preWayPointList, lushuDraft);
                } else {
                    return parseGoogleRoute(jobRoot, jsonString, preWayPointList, lushuDraft);
                }
            }
            case 3: {
                return parseBaiduRoute(jobRoot, jsonString, preWayPointList, lushuDraft);
            }
            default: {
                try {
                    return parseGoogleRoute(jobRoot, jsonString, preWayPointList, lushuDraft);
                } catch (Exception e) {
                    // Any failure in the Google parse is logged and reported as id 0.
                    BikeLogger.logException("lushu", "pares direction error", e);
                    return 0;
                }
            }
        }

    }

    /**
     * 解析 Google 规划路线
     * @param jobRoot 路书数据。
     * @param jsonString 路书数据的原始JSON文本。本方法会将JSON文本保存为文件，放置在路书的directionFilePath路径。
     * @param preWayPointList 需要插入路书数据库的路书标注，如果路书数据中包含WayPoint则使用路书数据中的，否则使用本参数内的。
     * @param lushuDraft 路书草稿子类。
     * @return lushuID
     * @throws JSONException
     */
    private static long parseGoogleRoute(JSONObject jobRoot, String jsonString, List<BiciLatlng> preWayPointList, Lushu lushuDraft) throws JSONException {
        Lushu lushu = null;
        // getString throws JSONException when the response has no status field.
        String status = jobRoot.getString("status");
        String error = "";

        // Only a status equal to this literal enters the route branch; any other status builds the
        // toast message below.
        if ("".equals(status)) {
            JSONArray array = jobRoot.getJSONArray("routes");
            // An empty routes array falls through to return 0 without a toast.
            if (array != null && array.length() >= 1) {

                JSONObject route = array.getJSONObject(0);
                // With a draft, parsing fills the draft and the draft is saved; without one,
                // parseLushuByGoogle creates a new Lushu.
                if (lushuDraft == null) {
                    lushu = Lushu.parseLushuByGoogle(route);
                } else {
                    Lushu.parseLushuByGoogle(route, lushuDraft);
                    lushu = lushuDraft;
                }

                // Addresses from the first and last caller points replace the parsed ones only
                // when they are non-empty.
                if (preWayPointList != null && preWayPointList.size() > 0) {
                    String startAddress = preWayPointList.get(0).getAddress();
                    String endAddress = preWayPointList.get(preWayPointList.size() - 1).getAddress();
                    if (!TextUtils.isEmpty(startAddress)) {
                        lushu.setStartAddress(startAddress);
                    }
                    if (!TextUtils.isEmpty(endAddress)) {
                        lushu.setEndAddress(endAddress);
                    }
                }
                // Source type 0 is the case deleteLushuFiles uses to delete this lushu's direction
                // file by uuid.
                lushu.setSourceType(0);
                // The lushu is saved before saveWaypoints because every waypoint row is keyed by
                // lushu.getId().
                lushu.save();


                saveWaypoints(preWayPointList, lushu);

                // 保存Direction.
                if (route.has("overview_polyline")) {
                    saveDirection(jsonString, lushu.getUuid());
                } else {
                    // 没有 overview_polyline 时，根据路书点在本地计算路线并保存。
                    List<LushuPoint> points = LushuPoint.getByLushuId(lushu.getId());
                    if (points != null && !points.isEmpty()) {
                        List<LatLng> latLngs = new ArrayList<LatLng>(points.size());
                        for (LushuPoint lushuPoint : points) {
                            latLngs.add(lushuPoint.getLatLng());
                        }
                        // PolyAnalyzer turns the point list into a single Route, which is wrapped
                        // in an object under "routes".
                        PolyAnalyzer polyAnalyzer = new PolyAnalyzer();
                        Route routeData = polyAnalyzer.analyze(latLngs);

                        com.alibaba.fastjson.JSONObject directionObj = new com.alibaba.fastjson.JSONObject();
                        // The routes value is the array serialized to text and stored as a string
                        // field, not as a nested JSON array.
                        directionObj.put("routes", JSON.toJSONString(new Route[]{routeData}));

                        String directionString = directionObj.toJSONString();
                        String fileName = lushu.getUuid() + "";
                        String filePath = FileUtils.buildExternalDirectoryPath("lushu/direction/") + fileName;
                        // Written to the same uuid path that saveDirection uses, so
                        // deleteLushuFiles case 0 finds it.
                        String saveFilePath = FileUtils.writeTextFile(directionString, filePath);
                        BikeLogger.logDebug("", "saveDirectionFile, filePath = " + filePath + "" + saveFilePath);
                    }
                }

                return lushu.getId();
            }
        } else {
            // Each status is compared by equality, so at most one of these tests adds text to the
            // message.
            if ("NOT_FOUND".equals(status)) {
                error += "" + "无法解析位置";
            }
            if ("ZERO_RESULTS".equals(status)) {
                error += "" + "没有找到路线";
            }
            if ("MAX_WAYPOINTS_EXCEEDED".equals(status)) {
                error += "" + "途经点超过限制";
            }
            if ("INVALID_REQUEST".equals(status)) {
                error += "" + "";
            }
            if ("OVER_QUERY_LIMIT".equals(status)) {
                error += "" + "";
            }
            if ("REQUEST_DENIED".equals(status)) {
                error += "" + "";
            }
            if ("UNKNOWN_ERROR".equals(status)) {
                error += "" + "";
            }
            App.getInstance().showToast(error);
        }

        return 0;
    }

    /**
     * 保存 WayPoint
     * @param preWayPoints 需要插入路书数据库的路书标注，如果路书数据中包含WayPoint则使用路书数据中的，否则使用本参数内的。
     * @param lushu 路书子类。
     */
    private static void saveWaypoints(List<BiciLatlng> preWayPoints, Lushu lushu) {

        List<Waypoint> waypointList = new ArrayList<>();

        // Three sources in priority order: the caller's points, the lushu's JSON waypoint array,
        // then the first and last stored points; old rows are deleted only when one of these
        // sources supplies replacements, so with no source the existing waypoints stay.
        if (preWayPoints == null || preWayPoints.size() <= 0) {
            JSONArray array = lushu.getWaypointJsonArray();
            if (array != null && array.length() > 0) {
                Waypoint.deleteByLushuId(lushu.getId());
                for (int i = 0; i < array.length(); i++) {
                    try {
                        Waypoint waypoint = new Waypoint();
                        JSONObject jsonObject = array.getJSONObject(i);
                        waypoint.setLushuId(lushu.getId());
                        waypoint.setLatitude(JsonUtils.getDouble("latitude", jsonObject));
                        waypoint.setLongitude(JsonUtils.getDouble("longitude", jsonObject));
                        waypoint.setTitle(JsonUtils.getString("title", jsonObject));
                        waypoint.setContent(JsonUtils.getString("content", jsonObject));
                        waypoint.setImage(JsonUtils.getString("image", jsonObject));
                        waypoint.setType(JsonUtils.getInt("type", jsonObject));
                        waypointList.add(waypoint);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                List<LushuPoint> lushuPointList = LushuPoint.getByLushuId(lushu.getId());
                // Here the point list is used without a null check; an empty list leaves
                // waypointList empty.
                if(lushuPointList.size() > 0) {
                    Waypoint.deleteByLushuId(lushu.getId());
                    Waypoint waypoint = new Waypoint();
                    waypoint.setLushuId(lushu.getId());
                    waypoint.setLatLng(lushuPointList.get(0).getLatLng());
                    waypointList.add(waypoint);
                    waypoint = new Waypoint();
                    waypoint.setLushuId(lushu.getId());
                    waypoint.setLatLng(lushuPointList.get(lushuPointList.size() - 1).getLatLng());
                    waypointList.add(waypoint);
                }
            }
        } else {
            // Caller points replace every existing waypoint of this lushu, in list order.
            Waypoint.deleteByLushuId(lushu.getId());
            for (int i = 0; i < preWayPoints.size(); i++) {
                BiciLatlng latlng = preWayPoints.get(i);
                Waypoint waypoint = new Waypoint();
                waypoint.setLushuId(lushu.getId());
                waypoint.setLatitude(latlng.getLatitude());
                waypoint.setLongitude(latlng.getLongitude());
                waypoint.setTitle(latlng.getName());
                waypoint.setContent(latlng.getContent());
                waypoint.setImage(latlng.getImage());
                // A checkpoint becomes type 1, any other point type 0.
                waypoint.setType(latlng.isCheckPoint() ? 1 : 0);

                waypointList.add(waypoint);
            }
        }
        // All collected waypoints are saved in one call; an empty list is passed on as is.
        Waypoint.savePoints(waypointList);
    }

    /**
     * 解析百度规划路线。若数据中有多条百度路线，先合并为一条，再生成新的JSON数据。
     * @param jobRoot 路线规划数据。
     * @param jsonString 原始JSON数据，如果 jobRoot 为多个路线合并的，则为合并后的结果。
     * @param preWayPointList 需要插入路书数据库的路书标注，如果路书数据中包含WayPoint则使用路书数据中的，否则使用本参数内的。
     * @param lushuDraft 路书草稿子类。
     * @return lushuID
     * @throws JSONException
     */
    private static long parseBaiduRoute(JSONObject jobRoot, String jsonString, List<BiciLatlng> preWayPointList, Lushu lushuDraft) throws JSONException {
        JSONArray array = null;

        if (jobRoot.has("routes_baidu")) { // 可能有多个路线，需要合并。
            jsonString = null;
            JSONArray routesArray = jobRoot.getJSONArray("routes_baidu");

            JSONObject mergedResult = BaiduRouteParser.mergeRoutes(routesArray);
            if (mergedResult != null) {
                array = mergedResult.getJSONArray("routes");
                JSONObject newResultObject = new JSONObject();
                newResultObject.put("status", 0);
                newResultObject.put("result", mergedResult);
                JSONObject infoJSON = new JSONObject();
                infoJSON.put("copyright", BaiduRouteParser.copyrightInfo());
                newResultObject.put("info", infoJSON);
                jsonString = newResultObject.toString();

                if (!jobRoot.has("info")) {
                    jobRoot.put("info", infoJSON);
                }
            } else {
                // A failed merge leaves array null, so the method returns 0 with nothing saved.
                jsonString = null;
            }

        } else {
            // A single response whose status matches the Google literal is handed to
            // parseGoogleRoute; otherwise a status of 0, read through getInt, selects
            // result.routes, and any other status yields 0.
            String status = jobRoot.getString("status");
            if ("".equals(status)) {
                return parseGoogleRoute(jobRoot, jsonString, preWayPointList, lushuDraft);
            } else if (jobRoot.getInt("status") == 0) {
                array = jobRoot.getJSONObject("result").getJSONArray("routes");
            } else {
                jsonString = null;
                array = null;
            }
        }

        // 解析第一条路线。
        if (array != null && array.length() >= 1) {

            JSONObject route = array.getJSONObject(0);

            // Without a draft a new lushu is built; its random uuid later names the direction
            // file.
            Lushu lushu = lushuDraft;
            if (lushuDraft == null) {
                lushu = new Lushu();
                lushu.setUuid(UUID.randomUUID().toString());
                lushu.setUserId(AppSettings.getInstance().getUserId());
                lushu.setServerType(1);
                lushu.setCreateTime(System.currentTimeMillis());
                lushu.setSport(3);
                lushu.setTitle(LushuTextFormatter.getLushuTitle(App.getInstance(), lushu));
            }

            Lushu.parseLushuByBaidu(route, lushu);
            // getJSONObject throws when info is missing; the merge branch above guarantees it for
            // merged input.
            JSONObject infoObject = jobRoot.getJSONObject("info");
            lushu.setCopyrights(JsonUtils.getString("text", infoObject.getJSONObject("copyright")));

            // Unlike the Google path, both addresses are set from the caller's points even when
            // empty.
            if (preWayPointList != null && preWayPointList.size() > 0) {
                lushu.setStartAddress(preWayPointList.get(0).getAddress());
                lushu.setEndAddress(preWayPointList.get(preWayPointList.size() - 1).getAddress());
            }

            saveWaypoints(preWayPointList, lushu);

            // 保存Direction.
            if (!TextUtils.isEmpty(jsonString)) {
                saveDirectionFile(jsonString, lushu.getUuid());
            }

            // Source type 3 matches the Baidu case in deleteLushuFiles, which deletes the
            // uuid-named direction file.
            lushu.setSourceType(3);
            // The value returned by save() is passed back as the lushu id.
            return lushu.save();
        }
        return 0;
    }

    /**
     * 将导航用的数据写入文件。
     * @param jsonString 导航用的数据。
     * @param uuid 导航用的数据也文件名。
     * @return 数据写入的文件路径。
     */
    private static String saveDirection(String jsonString, String uuid) {
        // Deletes any old file at the uuid path and then writes the new text; the returned path is
        // whatever FileUtils.writeTextFile reports.
        String name = uuid + "";
        String dirPath = FileUtils.buildExternalDirectoryPath("lushu/direction/");
        String filePath = dirPath + name;
        File file = new File(dirPath, uuid + "");
        if (file.exists()) { // 如果 Direction 文件存在，先删除。
            file.delete();
        }
        String saveFilePath = FileUtils.writeTextFile(jsonString, filePath);
        BikeLogger.logDebug("", "saveDirectionFile, filePath = " + filePath + "" + saveFilePath);
        return saveFilePath;
    }

    /**
     * 将导航用的数据写入文件。
     * @param jsonData 导航所需的数据。
     * @param uuid 导航所需数据写入到文件的文件名。
     * @return 数据写入的文件路径。
     */
    private static String saveDirectionFile(String jsonData, String uuid) {
        // Same steps as saveDirection, used by the Baidu parser; both give the same
        // lushu/direction/ path for a given uuid.
        String name = uuid + "";
        String dirPath = FileUtils.buildExternalDirectoryPath("lushu/direction/");
        String filePath = dirPath + name;
        File file = new File(dirPath, uuid + "");
        if (file.exists()) { // 如果 Direction 文件存在，先删除。
            file.delete();
        }
        String saveFilePath = FileUtils.writeTextFile(jsonData, filePath);
        BikeLogger.logDebug("", "saveDirectionFile, filePath = " + filePath + "" + saveFilePath);
        return saveFilePath;
    }

    /**
     * 删除路书包括本地文件和数据库数据。数据库数据总会删除。
     * @param lushu 路书子类
     * @return false：路书为空或删除文件时出错；否则 true。
     */
    public static boolean deleteLushuFiles(Lushu lushu) {
        // A null lushu returns false and nothing is deleted.
        if (lushu == null) {
            return false;
        }
        try {
            // 进行对应路书文件的删除。
            File file = null;
            try {
                // Source types 0 and 3 map to the uuid direction file and 2 to the stored file
                // name under lushu/; any other type has no file to delete.
                switch (lushu.getSourceType()) {
                    case 0: { // Google 路书，删除Direction文件
                        String name = lushu.getUuid() + "";
                        String directionFilePath = FileUtils.buildExternalDirectoryPath("lushu/direction/") + name;
                        file = new File(directionFilePath);
                        break;
                    }
                    case 2: { // 删除源文件
                        String filePath = lushu.getFileName();
                        // An empty file name leaves file null, so only the database rows are
                        // removed.
                        if (!TextUtils.isEmpty(filePath)) {
                            file = new File(FileUtils.buildExternalDirectoryPath("lushu/") + filePath);
                        }
                        break;
                    }
                    case 3: { // Baidu 路书，删除Direction文件
                        String name = lushu.getUuid() + "";
                        String directionFilePath = FileUtils.buildExternalDirectoryPath("lushu/direction/") + name;
                        file = new File(directionFilePath);
                        break;
                    }
                }
                if (file != null && file.exists()) {
                    file.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Even on this early return the finally block runs, which is how the database rows
                // are removed in every non-null case.
                return false;
            }

        } finally {
            // 删除路书及其点的数据库数据。
            lushu.delete();
            // 删除路书轨迹点数据。
            LushuPoint.deleteByLushuId(lushu.getId());
            // 删除路书的 WayPoint.
            Waypoint.deleteByLushuId(lushu.getId());
        }

        return true;
    }

    /**
     * 只删除路书的数据库数据，不删除文件。
     */
    public static boolean deleteLushuAndPoints(Lushu lushu) {
        // Database rows only: the lushu, its points and its waypoints, all keyed by the same id.
        if (lushu == null) {
            return false;
        }

        // 删除路书及其点的数据库数据。
        lushu.delete();
        // 删除路书轨迹点数据。
        LushuPoint.deleteByLushuId(lushu.getId());
        // 删除路书的 WayPoint.
        Waypoint.deleteByLushuId(lushu.getId());

        return true;
    }

    /**
     * Results go to the fragment when one is given, otherwise to the activity, which must then be
     * non-null; a null context shows nothing.
     */
    public static void showLushuChoiceDialog(final Context context, final Activity activity, final Fragment fragment, final int requestCode) {
        if (context == null) {
            return;
        }
        final boolean isFragment = fragment != null;

        // The content view and layout params are set after show(), once the AlertDialog has built
        // its window, so the custom layout replaces the default content.
        final Dialog dialog = new AlertDialog.Builder(context, 3).create(); //创建对话框
        dialog.setCanceledOnTouchOutside (true);
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The dialog is 162 dp wide, converted to pixels for the window params.
        lp.width = DensityUtil2.dpToPx(162.0F);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_lushu_make_chose,null);                                                                                   //加载布局
        window.setContentView(view);
        window.setAttributes(lp);
        View stylePreferred = view.findViewById(R.id.recommendStyle);
        View styleNormal = view.findViewById(R.id.normalStyle);
        View styleImport = view.findViewById(R.id.importStyle);

        // Import needs no login; the two creation options below require one.
        styleImport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, LushuImportActivity.class);
                if (isFragment) {
                    fragment.startActivityForResult(intent, requestCode);
                } else {
                    activity.startActivityForResult(intent, requestCode);
                }
                dialog.dismiss();
            }
        });

        stylePreferred.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When not logged in, the user is sent to login and the dialog stays open.
                if (!App.getInstance().isLoggedIn()) {
                    App.getInstance().redirectToLogin();
                    return;
                }
                Intent intent = new Intent(context, LushuCreateMultiMapActivity.class);
                if (isFragment) {
                    fragment.startActivityForResult(intent, requestCode);
                } else {
                    activity.startActivityForResult(intent, requestCode);
                }
                dialog.dismiss();
            }
        });

        styleNormal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!App.getInstance().isLoggedIn()) {
                    App.getInstance().redirectToLogin();
                    return;
                }
                Intent intent = new Intent(context, BaiduLushuCreateMultiMapActivity.class);
                if (isFragment) {
                    fragment.startActivityForResult(intent, requestCode);
                } else {
                    activity.startActivityForResult(intent, requestCode);
                }
                dialog.dismiss();
            }
        });
}

    /**
     * Returns null, not an empty list, for a null or empty array.
     */
    public static List<LushuPoint> parseLushuPoints(JSONArray jsonArray) throws JSONException {
        if (jsonArray == null || jsonArray.length() <= 0) {
            return null;
        }
        List<LushuPoint> lushuPointList = new ArrayList<>(jsonArray.length());
        LushuPoint lushuPoint;
        for (int i = 0; i < jsonArray.length(); i++) {
            // Each element is cast to JSONObject, so a non-object element throws
            // ClassCastException.
            JSONObject object = (JSONObject) jsonArray.get(i);
            //海拔
            double elevation = JsonUtils.getDouble("elevation", object);
            // Latitude and longitude are read from the nested location object, elevation from the
            // element itself.
            JSONObject location = JsonUtils.getJSONObject("location", object);
            //纬度
            double lat = JsonUtils.getDouble("lat", location);
            //经度
            double lng = JsonUtils.getDouble("lng", location);
            lushuPoint = new LushuPoint();
            lushuPoint.setAltitude(elevation);
            lushuPoint.setLatitude(lat);
            lushuPoint.setLongitude(lng);
            lushuPointList.add(lushuPoint);
        }
        return lushuPointList;
    }

    @UiThread
    public static void showDownloadLushuTip(Context context) {
        // The tip shows only while the flag is still true, and only for a live Activity; when
        // skipped, the flag stays true so the tip can show later.
        boolean isFirst = ((BaseSharedPreference) AppSettings.getInstance()).getBoolean(downloadLushuFirstKey, true);
        if (isFirst && !isActivityGone(context)) {
            final Dialog dialog = new Dialog(context, R.style.AppTheme_NoBackground_AlertDialog);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(R.layout.dialog_lushu_location);
            TextView contentTextView = (TextView)dialog.findViewById(R.id.dialog_content);
            // The message resource is rendered as HTML markup.
            contentTextView.setText(Html.fromHtml(context.getString(R.string.message_lushu_downlaoded)));
            TextView tvGoTo = (TextView) dialog.findViewById(R.id.tvGoTo);
            tvGoTo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();

            ((BaseSharedPreference) AppSettings.getInstance()).putValue(downloadLushuFirstKey, false);
        }
    }

    @UiThread
    public static void showCreateLushuTip(Context context) {
        // Same one-time pattern as showDownloadLushuTip, with the created-lushu message and its
        // own flag.
        boolean isFirst = ((BaseSharedPreference) AppSettings.getInstance()).getBoolean(createLushuFirstKey, true);
        if (isFirst && !isActivityGone(context)) {
            final Dialog dialog = new Dialog(context, R.style.AppTheme_NoBackground_AlertDialog);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(R.layout.dialog_lushu_location);
            TextView contentTextView = (TextView)dialog.findViewById(R.id.dialog_content);
            contentTextView.setText(Html.fromHtml(context.getString(R.string.message_lushu_created)));
            TextView tvGoTo = (TextView) dialog.findViewById(R.id.tvGoTo);
            tvGoTo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();

            ((BaseSharedPreference) AppSettings.getInstance()).putValue(createLushuFirstKey, false);
        }
    }

    @UiThread
    public static void showCollectionLushuTip(Context context) {
        // Same one-time pattern, with the collected-lushu message and its own flag.
        boolean isFirst = ((BaseSharedPreference) AppSettings.getInstance()).getBoolean(collectionLushuFirstKey, true);
        if (isFirst && !isActivityGone(context)) {
            final Dialog dialog = new Dialog(context, R.style.AppTheme_NoBackground_AlertDialog);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(R.layout.dialog_lushu_location);
            TextView contentTextView = (TextView)dialog.findViewById(R.id.dialog_content);
            contentTextView.setText(Html.fromHtml(context.getString(R.string.message_lushu_collected)));
            TextView tvGoTo = (TextView) dialog.findViewById(R.id.tvGoTo);
            tvGoTo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();

            ((BaseSharedPreference) AppSettings.getInstance()).putValue(collectionLushuFirstKey, false);
        }
    }

    /**
     * Reports lushu use to the server only for a logged-in user; the call is queued asynchronously
     * and both callbacks ignore the outcome.
     */
    public static void sendLushuRequest(long lushuId, int requestType) {
        if (!App.getInstance().isLoggedIn()) {
            return;
        }
        okhttp3.Call call = ApiClient2.useLushu(lushuId, requestType);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {

            }
        });
    }

    private static boolean isActivityGone(Context context) {
        // Any context that is not an Activity counts as gone, so the tip dialogs never show for
        // it.
        if (!(context instanceof Activity)) {
            return true;
        }

        Activity a = (Activity) context;
        // isDestroyed exists only from API 17, so older versions check isFinishing alone.
        if (Build.VERSION.SDK_INT >= 17) {
            return a.isDestroyed() || a.isFinishing();
        } else {
            return a.isFinishing();
        }
    }
}
