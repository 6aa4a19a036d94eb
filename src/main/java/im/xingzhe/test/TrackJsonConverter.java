/*
 * Converts a track held as a JSON array of per-point objects into a column layout, and then back
 * into Trackpoint objects. convertAssetToJsonFile reads an asset and gathers each field into its
 * own array. It wraps each array in an object tagged by a type string, writes the eight-object
 * result to a file, and passes the same text to parseTrackpoints. parseTrackpoints walks the
 * columns in whatever order they appear, fills Trackpoints by index and times each step through
 * BikeLogger. The rebuilt list stays local, and only its size is logged.
 */
package im.xingzhe.test;

import android.content.Context;

import im.xingzhe.model.database.Trackpoint;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.FileUtils;
import im.xingzhe.util.JsonUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 轨迹点json <--> new json转换工具类
 */

public class TrackJsonConverter {

    /**
     * 读取assets中的原始轨迹点json,并进行转换,写入到目标文件
     */
    public static void convertAssetToJsonFile(Context context, String sourceFileName, String resFilePath) {
        // beginTime spans reading and converting only; endTime is taken before the file is
        // written.
        long beginTime = System.currentTimeMillis();
        String content = null;
        try {
            // The buffer is sized from available() and filled by a single read, and the bytes are
            // decoded with the platform default charset; any failure is printed and leaves content
            // null.
            InputStream is = context.getAssets().open(sourceFileName);
            int length = is.available();
            byte[] buffer = new byte[length];
            is.read(buffer);
            is.close();
            content = new String(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without content, nothing is written and parseTrackpoints is not called.
        if (content == null) {
            return;
        }
        JSONArray data = null;
        // There is one type-tagged object and one data array per field, and each array gets one
        // entry per source point, so index i of every column refers to the same point.
        JSONObject latLngObj = new JSONObject();
        JSONObject altitudeObj = new JSONObject();
        JSONObject speedObj = new JSONObject();
        JSONObject timeObj = new JSONObject();
        JSONObject cadenceObj = new JSONObject();
        JSONObject heartObj = new JSONObject();
        JSONObject tempratureObj = new JSONObject();
        JSONObject atmObj = new JSONObject();

        JSONArray latLngList = new JSONArray();
        JSONArray altitudeList = new JSONArray();
        JSONArray speedList = new JSONArray();
        JSONArray timeList = new JSONArray();
        JSONArray cadenceList = new JSONArray();
        JSONArray heartList = new JSONArray();
        JSONArray tempratureList = new JSONArray();
        JSONArray atmList = new JSONArray();
        // resData receives the eight columns only after every point and tag has been converted; a
        // failure before that leaves it an empty array.
        JSONArray resData = new JSONArray();
        try {
            data = new JSONArray(content);
            BikeLogger.logVerbose("zdf", "[JsonTest] org2new, len: " + data.length());
            for (int i = 0; i < data.length(); i++) {
                // Each element must be a JSONObject; anything else throws ClassCastException,
                // which the generic handler below catches, and no file is written.
                JSONObject json = (JSONObject) data.get(i);
                // Source keys are latitude, longitude, altitude, speed, time, cadence, heartrate,
                // temperature and atm; what a missing key yields depends on JsonUtils.
                double latitude = JsonUtils.getDouble("latitude", json);
                double longitude = JsonUtils.getDouble("longitude", json);
                // Coordinates are kept as one two-element [latitude, longitude] array per point
                // rather than as two separate columns.
                JSONArray latLng = new JSONArray();
                latLng.put(latitude);
                latLng.put(longitude);
                latLngList.put(latLng);
                altitudeList.put(JsonUtils.getDouble("altitude", json));
                speedList.put(JsonUtils.getDouble("speed", json));
                timeList.put(JsonUtils.getLong("time", json));
                cadenceList.put(JsonUtils.getInt("cadence", json));
                heartList.put(JsonUtils.getInt("heartrate", json));
                tempratureList.put(JsonUtils.getDouble("temperature", json));
                atmList.put(JsonUtils.getDouble("atm", json));
            }
            // These type strings are what parseTrackpoints dispatches on, so renaming one here
            // needs the same change there; time becomes timestamp and temperature becomes temp.
            latLngObj.put("type", "latlng");
            latLngObj.put("data", latLngList);
            altitudeObj.put("type", "altitude");
            altitudeObj.put("data", altitudeList);
            speedObj.put("type", "speed");
            speedObj.put("data", speedList);
            timeObj.put("type", "timestamp");
            timeObj.put("data", timeList);
            cadenceObj.put("type", "cadence");
            cadenceObj.put("data", cadenceList);
            heartObj.put("type", "heartrate");
            heartObj.put("data", heartList);
            tempratureObj.put("type", "temp");
            tempratureObj.put("data", tempratureList);
            atmObj.put("type", "atm");
            atmObj.put("data", atmList);

            // Column order in the output is fixed, latlng first and atm last; parseTrackpoints
            // matches by type, so it does not depend on this order.
            resData.put(latLngObj);
            resData.put(altitudeObj);
            resData.put(speedObj);
            resData.put(timeObj);
            resData.put(cadenceObj);
            resData.put(heartObj);
            resData.put(tempratureObj);
            resData.put(atmObj);

            // This logs the whole converted JSON text, which grows with the number of points.
            BikeLogger.logVerbose("zdf", "[JsonTest] org2new, resData: " + resData);
            long endTime = System.currentTimeMillis();
            BikeLogger.logVerbose("zdf", "[JsonTest] org2new, len: " + data.length() + ", time cost: " + (endTime - beginTime));
            // 写入新的文件
            FileUtils.writeTextFile(resData.toString(), resFilePath);


        } catch (JSONException e) {
            e.printStackTrace();
            BikeLogger.logVerbose("zdf", "[JsonTest] org2new, JSONException, e = " + e);
        } catch (Exception e) {
            e.printStackTrace();
            BikeLogger.logVerbose("zdf", "[JsonTest] org2new, Exception, e = " + e);
        }

        // This runs even after a caught exception; an empty resData parses as "[]" and logs zero
        // points.
        parseTrackpoints(resData.toString());
    }

    /**
     * 字符串json解析并转换为trackopint list
     */
    public static void parseTrackpoints(String newJson) {

        // The input must be a JSON array of objects, each holding a type string and a data array.
        long beginTime = System.currentTimeMillis();
        try {
            // The list is never returned or stored, so only its size reaches the log.
            List<Trackpoint> mTrackpointList = new ArrayList<>();
            // 第一步: 解析最外层
            JSONArray newData = new JSONArray(newJson);
            BikeLogger.logVerbose("zdf", "[JsonTest] parseJson2Trackpoint, len: " + newData.length());
            // 第二步: 遍历最外层, 不断取出不同类型的数据, 每次循环都设置到mTrackpointList的各个属性中
            for (int i = 0; i < newData.length(); i++) {
                // Each element must be a JSONObject with a type key; a missing type makes get
                // throw JSONException, which ends the whole parse through the outer catch.
                JSONObject newJObj = (JSONObject) newData.get(i);
                BikeLogger.logVerbose("zdf", "[JsonTest] type: " + newJObj.get("type"));
                // Branches match exact type strings; an object with any other type is skipped
                // without error.
                if ("latlng".equals(newJObj.get("type"))) {
                    long beginTime2 = System.currentTimeMillis();
                    // [[lat, lng], [lat, lng]]
                    JSONArray latLngs = (JSONArray) newJObj.get("data");
                    for (int j = 0; j < latLngs.length(); j++) {
                        Trackpoint trackpoint;
                        // This reuse rule is shared by every branch. A column whose length equals
                        // the list size writes into the existing points by index; otherwise each
                        // element appends a new point. Example: a latlng column with 3 entries on
                        // an empty list appends at j = 0, 1 and 2, since sizes 0, 1 and 2 never
                        // equal 3; a later 3-entry altitude column then reuses points 0 to 2. A
                        // 2-entry column on that 3-point list appends points 3 and 4 instead.
                        if (latLngs.length() != mTrackpointList.size()) {
                            trackpoint = new Trackpoint();
                            mTrackpointList.add(trackpoint);
                        } else {
                            trackpoint = mTrackpointList.get(j);
                        }
                        // Each entry is itself a [lat, lng] array; fewer than two elements makes
                        // getDouble(1) throw JSONException, which ends the parse.
                        JSONArray latlng = (JSONArray) latLngs.get(j);
                        // Here and in the altitude and speed branches, getDouble accepts any
                        // numeric element, whether it parses back as a Double or an Integer.
                        trackpoint.setLatitude(latlng.getDouble(0));
                        trackpoint.setLongitude(latlng.getDouble(1));
                    }
                    long endTime2 = System.currentTimeMillis();
                    BikeLogger.logVerbose("zdf", "[JsonTest] --------- parseJson2Trackpoint, for latlng, time cost: " + (endTime2 - beginTime2));
                } else if ("altitude".equals(newJObj.get("type"))) {
                    long beginTime2 = System.currentTimeMillis();
                    // [alt1, alt2, alt3, ...]
                    JSONArray data = (JSONArray) newJObj.get("data");
                    for (int j = 0; j < data.length(); j++) {
                        Trackpoint trackpoint;
                        if (data.length() != mTrackpointList.size()) {
                            trackpoint = new Trackpoint();
                            mTrackpointList.add(trackpoint);
                        } else {
                            trackpoint = mTrackpointList.get(j);
                        }
                        trackpoint.setAltitude(data.getDouble(j));
                    }
                    long endTime2 = System.currentTimeMillis();
                    BikeLogger.logVerbose("zdf", "[JsonTest] --------- parseJson2Trackpoint, for altitude, time cost: " + (endTime2 - beginTime2));
                } else if ("speed".equals(newJObj.get("type"))) {
                    long beginTime2 = System.currentTimeMillis();
                    JSONArray data = (JSONArray) newJObj.get("data");
                    for (int j = 0; j < data.length(); j++) {
                        Trackpoint trackpoint;
                        if (data.length() != mTrackpointList.size()) {
                            trackpoint = new Trackpoint();
                            mTrackpointList.add(trackpoint);
                        } else {
                            trackpoint = mTrackpointList.get(j);
                        }
                        trackpoint.setSpeed(data.getDouble(j));
                    }
                    long endTime2 = System.currentTimeMillis();
                    BikeLogger.logVerbose("zdf", "[JsonTest] --------- parseJson2Trackpoint, for speed, time cost: " + (endTime2 - beginTime2));
                } else if ("timestamp".equals(newJObj.get("type"))) {
                    long beginTime2 = System.currentTimeMillis();
                    JSONArray data = (JSONArray) newJObj.get("data");
                    for (int j = 0; j < data.length(); j++) {
                        Trackpoint trackpoint;
                        if (data.length() != mTrackpointList.size()) {
                            trackpoint = new Trackpoint();
                            mTrackpointList.add(trackpoint);
                        } else {
                            trackpoint = mTrackpointList.get(j);
                        }
                        // The cast unboxes only a Long; an element of any other boxed type throws
                        // ClassCastException, which the outer catch logs, ending the parse and
                        // dropping the points built so far.
                        trackpoint.setTime((long) data.get(j));
                    }
                    long endTime2 = System.currentTimeMillis();
                    BikeLogger.logVerbose("zdf", "[JsonTest] --------- parseJson2Trackpoint, for timestamp, time cost: " + (endTime2 - beginTime2));
                } else if ("cadence".equals(newJObj.get("type"))) {
                    long beginTime2 = System.currentTimeMillis();
                    JSONArray data = (JSONArray) newJObj.get("data");
                    for (int j = 0; j < data.length(); j++) {
                        Trackpoint trackpoint;
                        if (data.length() != mTrackpointList.size()) {
                            trackpoint = new Trackpoint();
                            mTrackpointList.add(trackpoint);
                        } else {
                            trackpoint = mTrackpointList.get(j);
                        }
                        // The same cast rule applies with Integer: a cadence element of any other
                        // boxed type stops the whole parse here.
                        trackpoint.setCadence((int) data.get(j));
                    }
                    long endTime2 = System.currentTimeMillis();
                    BikeLogger.logVerbose("zdf", "[JsonTest] --------- parseJson2Trackpoint, for cadence, time cost: " + (endTime2 - beginTime2));
                } else if ("heartrate".equals(newJObj.get("type"))) {
                    long beginTime2 = System.currentTimeMillis();
                    JSONArray data = (JSONArray) newJObj.get("data");
                    for (int j = 0; j < data.length(); j++) {
                        Trackpoint trackpoint;
                        if (data.length() != mTrackpointList.size()) {
                            trackpoint = new Trackpoint();
                            mTrackpointList.add(trackpoint);
                        } else {
                            trackpoint = mTrackpointList.get(j);
                        }
                        // Heartrate elements likewise must be Integer.
                        trackpoint.setHeartrate((int) data.get(j));
                    }
                    long endTime2 = System.currentTimeMillis();
                    BikeLogger.logVerbose("zdf", "[JsonTest] --------- parseJson2Trackpoint, for heartrate, time cost: " + (endTime2 - beginTime2));
                } else if ("temp".equals(newJObj.get("type"))) {
                    long beginTime2 = System.currentTimeMillis();
                    JSONArray data = (JSONArray) newJObj.get("data");
                    for (int j = 0; j < data.length(); j++) {
                        Trackpoint trackpoint;
                        if (data.length() != mTrackpointList.size()) {
                            trackpoint = new Trackpoint();
                            mTrackpointList.add(trackpoint);
                        } else {
                            trackpoint = mTrackpointList.get(j);
                        }
                        // Unlike the columns above, a cast failure here is contained. Double is
                        // tried first and then Integer; if both fail, only the stack trace is
                        // printed, this point keeps whatever temperature it had, and the loop
                        // continues.
                        try {
                            trackpoint.setTemperature((double) data.get(j));
                        } catch (Exception e) {
                            try {
                                trackpoint.setTemperature((int) data.get(j));
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                    long endTime2 = System.currentTimeMillis();
                    BikeLogger.logVerbose("zdf", "[JsonTest] --------- parseJson2Trackpoint, for temp, time cost: " + (endTime2 - beginTime2));
                } else if ("atm".equals(newJObj.get("type"))) {
                    long beginTime2 = System.currentTimeMillis();
                    JSONArray data = (JSONArray) newJObj.get("data");
                    for (int j = 0; j < data.length(); j++) {
                        Trackpoint trackpoint;
                        if (data.length() != mTrackpointList.size()) {
                            trackpoint = new Trackpoint();
                            mTrackpointList.add(trackpoint);
                        } else {
                            trackpoint = mTrackpointList.get(j);
                        }
                        try {
                            // This uses the same two-step cast as temp, so one unreadable atm
                            // element affects only that point's pressure.
                            trackpoint.setPressure((double) data.get(j));
                        } catch (Exception e) {
                            try {
                                trackpoint.setPressure((int) data.get(j));
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                    long endTime2 = System.currentTimeMillis();
                    BikeLogger.logVerbose("zdf", "[JsonTest] --------- parseJson2Trackpoint, for atm, time cost: " + (endTime2 - beginTime2));
                }
            }
            // endTime covers all columns, while each per-branch timer above measures only its own
            // loop.
            long endTime = System.currentTimeMillis();
            BikeLogger.logVerbose("zdf", "[JsonTest] parseJson2Trackpoint, len: " + mTrackpointList.size() + ", time cost: " + (endTime - beginTime));
        } catch (JSONException e) {
            e.printStackTrace();
            BikeLogger.logVerbose("zdf", "[JsonTest] parseJson2Trackpoint, JSONException, e = " + e);
        } catch (Exception e) {
            e.printStackTrace();
            BikeLogger.logVerbose("zdf", "[JsonTest] parseJson2Trackpoint, Exception, e = " + e);
        }
    }

}
