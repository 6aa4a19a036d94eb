/*
 * Wraps Gson and org.json for common JSON tasks: parsing an object or a JSON array into typed
 * values, serializing any object, and reading one top-level field as a string. Parse failures are
 * printed and mapped to null or an empty string instead of being thrown, so callers must check
 * results. A new Gson instance is created on each call.
 */
package im.xingzhe.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils2 {

    /**
     * json 字符串转换成 实体对象，使用谷歌json
     */
    public static <T> T fromJson(String result, Class<T> clazz) {
        // Any parse exception returns null, the same result as for a null input.
        Gson gson = new Gson();

        try {
            return gson.fromJson(result, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> parseJsonList(String jsonListStr, Class<T> clseObj) {

        // Only JsonSyntaxException is caught and returns null; other exceptions, such as input
        // that parses but is not an array, reach the caller.
        List<T> datas = null;
        try {
            datas = new ArrayList<T>();
            Gson gson = new Gson();
            JsonElement element = new JsonParser().parse(jsonListStr);
            JsonArray jsonArray = element.getAsJsonArray();
            for (JsonElement json : jsonArray) {
                datas.add(gson.fromJson(json, clseObj));
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
        return datas;
    }

    /**
     * 将指定对象转化成json字符串，使用谷歌json
     */
    public static String toJson(Object obj) {
        Gson gson = new Gson();
        return gson.toJson(obj);
    }

    /**
     * 从JSON字符串中提取指定字段的值，若指定字段不存在则返回空字符串
     * @param jsonStr
     * @param key
     * @return
     */
    public static String getJsonString(String jsonStr, String key) {
        // Empty input returns null, and "" when the key text appears nowhere. contains is a plain
        // substring test, so {"a":"key"} still gets parsed for "key", and the missing field then
        // gives "" through the exception path.
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }else if (!jsonStr.contains(key)) {
            return "";
        }else {
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                return jsonObject.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
                return "";
            }
        }
    }
}
