/*
 * Converts per-point track JSON into type-tagged columns and back using fastjson's streaming
 * reader and writer. streamTrackpointsToJsonFile reads the source array one object at a time,
 * builds eight columns and writes them with JSONWriter. streamParseTrackpoints reads the columns
 * into a map keyed by type and then builds every Trackpoint in one row-wise pass. A file that
 * fails to open is printed and ends the method early, while errors raised during JSON reading or
 * writing are not caught here and reach the caller. Results are only logged, and no list is
 * returned.
 */
package im.xingzhe.test;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONReader;
import com.alibaba.fastjson.JSONWriter;

import im.xingzhe.model.database.Trackpoint;
import im.xingzhe.util.BikeLogger;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 轨迹json文件流处理转换工具类
 */

public class TrackJsonStreamer {
    /**
     * 使用流读入原始轨迹点json文件,然后将其转换并通过JSONWriter写入到目标文件
     */
    public static void streamTrackpointsToJsonFile(Context context, String sourceFilePath, String resFilePath) {

        BikeLogger.logVerbose("zdf", "[JsonTest] org2new <<<<");
        // beginTime covers reading and building the columns; endTime is taken before anything is
        // written.
        long beginTime = System.currentTimeMillis();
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

        JSONReader reader = null;
        try {
            // Only a source file that cannot be opened is handled; the method then returns without
            // creating the output file.
            FileReader fileReader = new FileReader(sourceFilePath);
            reader = new JSONReader(fileReader);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        // If the file could not be opened, the exception was printed and the method has already
        // returned before this call.
        reader.startArray();
        // Objects are read one at a time, so the whole source text is never parsed into a single
        // tree; only the growing columns are held.
        while (reader.hasNext()) {
            // Each element must be an object; getDoubleValue, getLongValue and getIntValue give 0
            // for a missing key, so absent fields become zeros rather than errors.
            JSONObject obj = (JSONObject) reader.readObject();
            double latitude = obj.getDoubleValue("latitude");
            double longitude = obj.getDoubleValue("longitude");
            JSONArray latLng = new JSONArray();
            latLng.add(latitude);
            latLng.add(longitude);
            latLngList.add(latLng);
            altitudeList.add(obj.getDoubleValue("altitude"));
            speedList.add(obj.getDoubleValue("speed"));
            timeList.add(obj.getLongValue("time"));
            cadenceList.add(obj.getIntValue("cadence"));
            heartList.add(obj.getIntValue("heartrate"));
            // Temperature is read from the temp key and pressure from the atm key.
            tempratureList.add(obj.getDoubleValue("temp"));
            atmList.add(obj.getDoubleValue("atm"));
        }
        reader.endArray();
        reader.close();
        BikeLogger.logVerbose("zdf", "[JsonTest] org2new read finish");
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

        long endTime = System.currentTimeMillis();
        BikeLogger.logVerbose("zdf", "[JsonTest] org2new, time cost: " + (endTime - beginTime));
        // 写入新的文件
        JSONWriter writer = null;
        try {
            // FileWriter creates or truncates the output file; if it fails, the IOException is
            // printed and nothing is written.
            writer = new JSONWriter(new FileWriter(resFilePath));
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // This uses the same eight-object layout and type strings as TrackJsonConverter, so either
        // parser can read the result. If the FileWriter could not be opened, the method has
        // already returned.
        writer.startArray();
        writer.writeObject(latLngObj);
        writer.writeObject(altitudeObj);
        writer.writeObject(speedObj);
        writer.writeObject(timeObj);
        writer.writeObject(cadenceObj);
        writer.writeObject(heartObj);
        writer.writeObject(tempratureObj);
        writer.writeObject(atmObj);
        writer.endArray();
        try {
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        BikeLogger.logVerbose("zdf", "[JsonTest] org2new >>>>");
    }

    /**
     * 通过流解析方式解析轨迹json文件,并转换为轨迹点对象集合
     */
    public static void streamParseTrackpoints(String sourceFilePath) {
        // This reads a column file in the layout written above back into Trackpoints.
        BikeLogger.logVerbose("zdf", "[JsonTest] parseJson2Trackpoint <<<<");
        long beginTime = System.currentTimeMillis();
        JSONReader reader = null;
        try {
            FileReader fileReader = new FileReader(sourceFilePath);
            reader = new JSONReader(fileReader);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        // The map holds each type string against its data column; a repeated type keeps only the
        // last column read.
        Map<String, JSONArray> latLngList = new HashMap<>();
        List<Trackpoint> trackpointList = new ArrayList<>();
        reader.startArray();
        while (reader.hasNext()) {
            JSONObject obj = (JSONObject) reader.readObject();
            // Each element must be an object; one without a type key is stored under a null key.
            latLngList.put(obj.getString("type"), obj.getJSONArray("data"));
        }
        reader.endArray();
        reader.close();
        BikeLogger.logVerbose("zdf", "[JsonTest] parseJson2Trackpoint read finish");
        // A missing type leaves its variable null, and using it below throws an uncaught
        // NullPointerException; columns other than latlng are touched only when latlng has at
        // least one entry.
        JSONArray latLngs = latLngList.get("latlng");
        JSONArray altitudes = latLngList.get("altitude");
        JSONArray speeds = latLngList.get("speed");
        JSONArray timestamps = latLngList.get("timestamp");
        JSONArray cadences = latLngList.get("cadence");
        JSONArray heartrates = latLngList.get("heartrate");
        JSONArray temps = latLngList.get("temp");
        JSONArray atms = latLngList.get("atm");
        // latlng sets the point count, and every other column is read at the same index, so each
        // must be at least as long or its getter throws IndexOutOfBoundsException. Every field of
        // point i is set in this single pass.
        for (int i = 0; i < latLngs.size(); i++) {
            Trackpoint trackpoint = new Trackpoint();
            // Each latlng entry is a pair: index 0 is latitude and index 1 is longitude.
            JSONArray latlng = latLngs.getJSONArray(i);
            trackpoint.setLatitude(latlng.getDoubleValue(0));
            trackpoint.setLongitude(latlng.getDoubleValue(1));
            trackpoint.setAltitude(altitudes.getDoubleValue(i));
            trackpoint.setSpeed(speeds.getDoubleValue(i));
            trackpoint.setTime(timestamps.getLongValue(i));
            trackpoint.setCadence(cadences.getIntValue(i));
            trackpoint.setHeartrate(heartrates.getIntValue(i));
            trackpoint.setTemperature(temps.getDoubleValue(i));
            trackpoint.setPressure(atms.getDoubleValue(i));
            trackpointList.add(trackpoint);
        }
        // The list stays local; only its size and one sample point are logged.
        long endTime = System.currentTimeMillis();
        BikeLogger.logVerbose("zdf", "[JsonTest] parseJson2Trackpoint, len: " + trackpointList.size() + ", time cost: " + (endTime - beginTime));
        // This reads the second point, so it is only logged when at least two points exist.
        if (trackpointList.size() > 1) {
            BikeLogger.logVerbose("zdf", "[JsonTest] parseJson2Trackpoint, lat: " + trackpointList.get(1).getLatitude() + ", time: " + trackpointList.get(1).getTime());
        }
        BikeLogger.logVerbose("zdf", "[JsonTest] parseJson2Trackpoint >>>>");
    }
}
