/*
 * Converts PersonalSettings to and from a flat JSON object for Gson, with explicit keys instead of
 * the field annotations. Each decimal setting travels as two integers scaled by ten, one per unit,
 * and is divided by ten on reading. Missing keys fall back to defaults, and a missing time zone
 * defaults to the device's raw offset in hours. sport is not handled, so it comes back as 0.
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
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class PersonalSettingsSerializer implements JsonDeserializer<PersonalSettings>, JsonSerializer<PersonalSettings> {


    @Override
    public PersonalSettings deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        PersonalSettings settings = new PersonalSettings();
        JsonObject jsonObject = json.getAsJsonObject();
        settings.setUnit(get(jsonObject, "unit", 0));
        // Both sides are read and divided by ten through the float path: "655" becomes 65.5f, then
        // "65.5". An absent key gives "0.0", not null.
        settings.setWeight(new SprintWeightVal(get(jsonObject, "weight", "0"),
                get(jsonObject, "weight_e", "0"), false, true));
        settings.setAge(get(jsonObject, "age", 0));
        settings.setStature(new SprintHeightVal(get(jsonObject, "stature", "0"),
                get(jsonObject, "stature_e", "0"), false, true));
        settings.setGender(get(jsonObject, "gender", 0));
        settings.setLanguage(get(jsonObject, "language", 0));
        settings.setBacklight(get(jsonObject, "backlight", 0));
        // The raw offset ignores daylight saving, and toHours truncates, so a +5:30 zone
        // (19,800,000 ms) yields 5.0.
        long offset = TimeZone.getDefault().getRawOffset();
        float zone = (float) TimeUnit.MILLISECONDS.toHours(offset);
        settings.setTimeZone(get(jsonObject, "time_zone", zone));
        settings.setAutoLap(get(jsonObject, "auto_lap", false));
        settings.setAutoPause(get(jsonObject, "auto_pause", false));
        settings.setFileCover(get(jsonObject, "file_cover", false));
        settings.setBickNum(get(jsonObject, "bike_num", 0));
        settings.setAlaHr(get(jsonObject, "ALAHR", 0));
        settings.setMhr(get(jsonObject, "MHR", 0));
        settings.setLthr(get(jsonObject, "LTHR", 0));
        settings.setFtp(get(jsonObject, "FTP", 0));
        settings.setAlaSpeed(new SprintMaxSpdVal(get(jsonObject, "ALASPD", "0"),
                get(jsonObject, "ALASPD_e", "0"), false, true));
        settings.setInitBit(get(jsonObject, "isInitBit", false));
        settings.setKeyTone(get(jsonObject, "key_tone", false));
        return settings;
    }

    /**
     * weight, stature and alaSpeed must be non-null. toIntValue(unit, true) resolves both sides,
     * which may fill a missing side in src through the subclass conversion, then multiplies by ten
     * and truncates, so "65.55" is written as 655.
     */
    @Override
    public JsonElement serialize(PersonalSettings src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("unit", src.getUnit());
        jsonObject.addProperty("weight", src.getWeight().toIntValue(PersonalSettings.UNIT_METRIC, true));
        jsonObject.addProperty("weight_e", src.getWeight().toIntValue(PersonalSettings.UNIT_BRITISH, true));
        jsonObject.addProperty("age", src.getAge());
        // If stature holds only metric "175.0", stature is 1750 and stature_e is 175.0 × 0.0328 =
        // 5.74 ft, written as 57. A deserialized value whose _e key was absent holds "0.0", so 0
        // is written back.
        jsonObject.addProperty("stature", src.getStature().toIntValue(PersonalSettings.UNIT_METRIC, true));
        jsonObject.addProperty("stature_e", src.getStature().toIntValue(PersonalSettings.UNIT_BRITISH, true));
        jsonObject.addProperty("gender", src.getGender());
        jsonObject.addProperty("language", src.getLanguage());
        jsonObject.addProperty("backlight", src.getBacklight());
        jsonObject.addProperty("time_zone", src.getTimeZone());
        jsonObject.addProperty("auto_lap", src.isAutoLap());
        jsonObject.addProperty("auto_pause", src.isAutoPause());
        jsonObject.addProperty("file_cover", src.isFileCover());
        jsonObject.addProperty("bike_num", src.getBickNum());
        jsonObject.addProperty("ALAHR", src.getAlaHr());
        jsonObject.addProperty("MHR", src.getMhr());
        jsonObject.addProperty("LTHR", src.getLthr());
        jsonObject.addProperty("FTP", src.getFtp());
        jsonObject.addProperty("ALASPD", src.getAlaSpeed().toIntValue(PersonalSettings.UNIT_METRIC, true));
        jsonObject.addProperty("ALASPD_e", src.getAlaSpeed().toIntValue(PersonalSettings.UNIT_BRITISH, true));
        jsonObject.addProperty("isInitBit", src.isInitBit());
        jsonObject.addProperty("key_tone", src.isKeyTone());
        return jsonObject;
    }

    /**
     * Chooses the parse by the runtime class of defaultValue, so the default must be non-null and
     * sets the result type. A value of the wrong kind, or an explicit JSON null (a JsonNull
     * element, not Java null), reaches a getAs call. Other types return the default.
     */
    private <T> T get(JsonObject json, String key, T defaultValue) {
        JsonElement element = json.get(key);
        if (element != null) {
            Class c = defaultValue.getClass();
            if (c == int.class || c == Integer.class)
                return (T) ((Integer) element.getAsInt());
            if (c == long.class || c == Long.class)
                return (T) ((Long) element.getAsLong());
            if (c == boolean.class || c == Boolean.class)
                return (T) ((Boolean) element.getAsBoolean());
            if (c == Float.class || c == float.class)
                return (T) ((Float) element.getAsFloat());
            if (c == Double.class || c == double.class)
                return (T) ((Double) element.getAsDouble());
            if (c == String.class)
                return (T) element.getAsString();
        }
        return defaultValue;
    }
}
