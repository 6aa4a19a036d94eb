/*
 * Maps DisplayProfile to and from a JSON object with name, count, open and the nine position keys
 * "1th" to "9th". On reading, missing fields get defaults: count 9, open true, name "". On
 * writing, positions whose getItem result is -1 are left out, so only set positions appear in the
 * JSON.
 */
package im.xingzhe.lib.devices.sprint.entity;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 *
 * Description: Sprint定制显示内容配置序列化
 */
public class DisplayProfileSerializer implements JsonDeserializer<DisplayProfile>, JsonSerializer<DisplayProfile> {
    @Override
    public DisplayProfile deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        DisplayProfile source = new DisplayProfile();
        JsonObject dpro = json.getAsJsonObject();
        // count
        source.setCount(dpro.has("count") ? dpro.get("count").getAsInt() : 9);
        // open
        source.setOpen(!dpro.has("open") || dpro.get("open").getAsBoolean());
        // get name
        source.setName(dpro.has("name") ? dpro.get("name").getAsString() : "");
        // 读取各显示位置的内容
        String[] allKeys = { "1th", "2th", "3th", "4th", "5th", "6th", "7th", "8th", "9th" };
        // Only these nine keys are read into the profile; any other key in the object is ignored.
        for (String  key : allKeys) {
            if (dpro.has(key))
                source.setItem(key, dpro.get(key).getAsInt());
        }

        return source;
    }

    @Override
    public JsonElement serialize(DisplayProfile src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonProfile = new JsonObject();
        // A null name is left out of the JSON, so reading it back yields "" rather than null.
        if (src.getName() != null) {
            jsonProfile.addProperty("name", src.getName());
        }
        jsonProfile.addProperty("count", src.getCount());
        jsonProfile.addProperty("open", src.isOpen());
        // 写入已设置的显示位置
        String[] allKeys = { "1th", "2th", "3th", "4th", "5th", "6th", "7th", "8th", "9th" };
        for (String  key : allKeys) {
            // -1 marks an unset position, so any item stored as -1 is also dropped from the
            // output.
            int item = src.getItem(key);
            if (item != -1)
                jsonProfile.addProperty(key, item);
        }
        
        return jsonProfile;
    }
}
