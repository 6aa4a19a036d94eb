/*
 * Reads typed values from org.json objects without throwing. A missing key returns a fixed default
 * (null, 0, 0.0 or false). A JSONException from a value of the wrong type is logged and also gives
 * that default.
 */
package im.xingzhe.util;

import java.sql.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    public static String getString(String key, JSONObject jsonObject){
        try {
            if (!jsonObject.has(key)){
                return null;
            }
            return jsonObject.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static int getInt(String key, JSONObject jsonObject){
        try {
            if (!jsonObject.has(key)){
                return 0;
            }
            return jsonObject.getInt(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static long getLong(String key, JSONObject jsonObject){
        try {
            if (!jsonObject.has(key)){
                return 0;
            }
            return jsonObject.getLong(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static boolean getBoolean(String key, JSONObject jsonObject){
        try {
            if (!jsonObject.has(key)){
                return false;
            }
            return jsonObject.getBoolean(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The value is read as epoch milliseconds and wrapped in a java.sql.Date.
     */
    public static Date getDate(String key, JSONObject jsonObject){
        try {
            if (!jsonObject.has(key)){
                return null;
            }
            long time = jsonObject.getLong(key);
            return new Date(time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static double getDouble(String key, JSONObject jsonObject){
        try {
            if (!jsonObject.has(key)){
                return 0.0;
            }
            // Only getDouble checks for JSON null explicitly; the other numeric getters reach the
            // same default through the caught JSONException.
            if (jsonObject.isNull(key)) {
                return 0.0;
            }
            return jsonObject.getDouble(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0.0;
    }

    public static JSONObject getJSONObject(String key,JSONObject jsonObject){
        try {
            if (!jsonObject.has(key)) {
                return null;
            }
            return jsonObject.getJSONObject(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static JSONArray getJSONArray(String key,JSONObject jsonObject){
        try {
            if (!jsonObject.has(key)) {
                return  null;
            }
            return jsonObject.getJSONArray(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}
