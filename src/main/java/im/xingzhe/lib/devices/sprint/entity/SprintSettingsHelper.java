/*
 * Converts device settings between a JSON file and SprintSettings with Gson. Both directions
 * register the same custom serializers for the personal, bike and display profile types, so
 * reading and writing use one mapping.
 */
package im.xingzhe.lib.devices.sprint.entity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class SprintSettingsHelper {

    public static final String SETTINGS_FILE_NAME = "setting.json";

    public static SprintSettings createSettingsFromFile(String path) {

        SprintSettings settings = null;

        try {
            // A fresh Gson is built on each call, and its adapters replace Gson's reflective
            // handling of the three profile classes.
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(PersonalSettings.class, new PersonalSettingsSerializer())
                    .registerTypeAdapter(BikeSettings.class, new BikeSettingSerializer())
                    .registerTypeAdapter(DisplayProfile.class, new DisplayProfileSerializer())
                    .create();

            StringBuilder sb = new StringBuilder();
            String line;
            // Lines are joined with their line breaks dropped. Try-with-resources closes the
            // reader even when reading fails, and InputStreamReader decodes with the platform
            // default charset.
            try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(path)))) {
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
            }

            String json = sb.toString().trim();

            settings = gson.fromJson(json, SprintSettings.class);

        } catch (IOException | JsonParseException e) {
            e.printStackTrace();
            settings = null;
        }

        return settings;
    }

    public static String toString(SprintSettings sprintSettings) {
        Gson gson = new GsonBuilder()
                .disableHtmlEscaping()
                .registerTypeAdapter(PersonalSettings.class, new PersonalSettingsSerializer())
                .registerTypeAdapter(BikeSettings.class, new BikeSettingSerializer())
                .registerTypeAdapter(DisplayProfile.class, new DisplayProfileSerializer())
                .create();
        return gson.toJson(sprintSettings);
    }
}
