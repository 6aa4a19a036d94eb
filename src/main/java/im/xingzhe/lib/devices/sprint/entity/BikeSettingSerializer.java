/*
 * Converts BikeSettings to and from a flat Gson JSON object with the keys name, weight, weight_e
 * and wheelsize. On reading, deserialize pulls each key through the generic get helper, which
 * falls back to a default when the key is absent. On writing, serialize splits the weight into two
 * integers through toIntValue with indices 0 and 1, which deserialize reads back as the two
 * strings given to SprintWeightVal.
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
 * Description: Sprint自行车设置序列化
 */
public class BikeSettingSerializer implements JsonDeserializer<BikeSettings>, JsonSerializer<BikeSettings> {

    @Override
    public BikeSettings deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();

        BikeSettings bikeSettings = new BikeSettings();
        bikeSettings.setName(get(jsonObject, "name", ""));
        // Both weight parts are read as strings and default to "0" when their key is missing.
        bikeSettings.setWeight(new SprintWeightVal(
        		get(jsonObject, "weight", "0"), 
        		get(jsonObject, "weight_e", "0"), 
        		false, true));
        bikeSettings.setWheelsize(get(jsonObject, "wheelsize", 0));

        return bikeSettings;
    }

    @Override
    public JsonElement serialize(BikeSettings src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();

        jsonObject.addProperty("name", src.getName());
        // src must carry a non-null weight, because both weight keys are produced from it.
        jsonObject.addProperty("weight", src.getWeight().toIntValue(0, true));
        jsonObject.addProperty("weight_e", src.getWeight().toIntValue(1, true));
        jsonObject.addProperty("wheelsize", src.getWheelsize());

        return jsonObject;
    }

    /**
     * Picks the conversion from the runtime class of defaultValue, so the default must be non-null
     * and its type decides how the element is read. For example, get(obj, "wheelsize", 0) with
     * "wheelsize": 700 matches Integer and returns 700.
     */
    private <T> T get(JsonObject jsonObject, String key, T defaultValue){
        JsonElement element = jsonObject.get(key);
        if(element != null){
            Class<?> clazz = defaultValue.getClass();
            if(clazz == int.class || clazz == Integer.class){
                return (T) Integer.valueOf(element.getAsInt());
            }else if(clazz == long.class || clazz == Long.class){
                return (T) Long.valueOf(element.getAsLong());
            }else if(clazz == boolean.class || clazz == Boolean.class) {
                return (T) Boolean.valueOf(element.getAsBoolean());
            }else if(clazz == Float.class || clazz == float.class){
                return (T) Float.valueOf(element.getAsFloat());
            }else if(clazz == Double.class || clazz == double.class){
                return (T) Double.valueOf(element.getAsDouble());
            }else if(clazz == String.class){
                return (T) element.getAsString();
            }
        }
        // Reached when the key is absent or the default's type matches none of the branches; in
        // the second case a present value is ignored.
        return defaultValue;
    }
}
