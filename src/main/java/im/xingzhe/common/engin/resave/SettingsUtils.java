/*
 * Copies a fixed set of app preferences between AppSettings or RemoteSharedPrefs and a UTF-8
 * properties file, zx_settings.ini, in a given directory. loadSettings fills each setting from the
 * file, using a default for any missing key, and saveSettings writes the current values back under
 * the same keys. Both return false on an IOException and close the stream they opened either way.
 */
package im.xingzhe.common.engin.resave;

import android.text.TextUtils;

import im.xingzhe.settings.AppSettings;
import im.xingzhe.settings.PreferenceStore;
import im.xingzhe.settings.RemoteSharedPrefs;
import im.xingzhe.settings.BaseSharedPreference;
import im.xingzhe.util.BikeLogger;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Properties;

public class SettingsUtils {

    private static final String TAG = "SettingUtils";
    private static final String ENCODING = "utf-8";

    public static final String FILE_NAME = "zx_settings.ini";

    /**
     *
     * @return false if the settings file could not be read
     */
    public static boolean loadSettings(String filePath) {

        FileInputStream inputStream = null;
        try {
            // A missing file throws FileNotFoundException, an IOException, so the method returns
            // false and applies nothing.
            inputStream = new FileInputStream(new File(filePath, FILE_NAME));
            Properties properties = new Properties();
            InputStreamReader isr = new InputStreamReader(inputStream, ENCODING);
            properties.load(isr);

            AppSettings appSettings = AppSettings.getInstance();
            PreferenceStore prefs = RemoteSharedPrefs.getInstance();

            // Integer.valueOf throws NumberFormatException for non-numeric text; that is not an
            // IOException, so it propagates out after finally closes the stream, and any settings
            // already applied stay applied.
            appSettings.setDisplayMode(Integer.valueOf(properties.getProperty("key_display_mode", "1")));
            appSettings.setNightMode(parseBoolean(properties.getProperty("key_night_mode", "false")));

            // Booleans go into the store boxed, as Boolean objects rather than text.
            prefs.putValue("key_upload_location", Boolean.valueOf(parseBoolean(properties.getProperty("key_upload_location", "false"))));
            prefs.putValue("key_battery_saving_mode", Boolean.valueOf(parseBoolean(properties.getProperty("key_battery_saving_mode", "false"))));
            prefs.putValue("key_gps_sound_enabled_v2", Boolean.valueOf(parseBoolean(properties.getProperty("key_gps_sound_enabled_v2", "true"))));

            // The tts and altitude values go into the store as the strings read from the file,
            // unconverted.
            String ttsDistance = properties.getProperty("key_tts_distance", "KM1");
            String ttsDuration = properties.getProperty("key_tts_duration", "M5");
            prefs.putValue("key_tts_distance", ttsDistance);
            prefs.putValue("key_tts_duration", ttsDuration);

            String altitudeSource = properties.getProperty("key_altitude_source_v2", String.valueOf(0));
            String valueAdjust = properties.getProperty("key_manual_altitude_adjust_value_v2", "0");
            prefs.putValue("key_altitude_source_v2", altitudeSource);
            prefs.putValue("key_manual_altitude_adjust_value_v2", valueAdjust);

            appSettings.setSyncQqHealth(parseBoolean(properties.getProperty("sync_qq_health", "false")));
            appSettings.setAutoUploadMode(Integer.valueOf(properties.getProperty("auto_upload_mode", String.valueOf(0))));
            prefs.putValue("key_app_auto_front", Boolean.valueOf(parseBoolean(properties.getProperty("key_app_auto_front", "false"))));

            // Closing the reader also closes the underlying stream, so the finally close has
            // nothing left to release.
            isr.close();
        } catch (IOException e) {
            BikeLogger.logWarn(TAG, e.getMessage());
            return false;
        } finally {
            closeQuietly(inputStream);
        }

        // Runs only after a read that threw no IOException.
        AppSettings.init();
        return true;
    }

    /**
     * Creates the directory tree when missing and overwrites any existing file; Properties.store
     * adds a comment header and a date line before the keys, which come out in no fixed order.
     */
    public static boolean saveSettings(String dirPath) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        File configFile = new File(dir, FILE_NAME);

        FileOutputStream stream = null;
        try {
            if (!configFile.exists()) {
                configFile.createNewFile();
            }
            stream = new FileOutputStream(configFile);
            OutputStreamWriter writer = new OutputStreamWriter(stream, ENCODING);
            Properties properties = new Properties();
            AppSettings appSettings = AppSettings.getInstance();
            PreferenceStore prefs = RemoteSharedPrefs.getInstance();

            properties.setProperty("key_display_mode", String.valueOf(appSettings.getDisplayMode()));
            properties.setProperty("key_night_mode", String.valueOf(appSettings.isNightMode()));
            properties.setProperty("key_upload_location", String.valueOf(prefs.getBoolean("key_upload_location", false)));
            // These reads require RemoteSharedPrefs.getInstance() to be a BaseSharedPreference;
            // any other type throws ClassCastException.
            properties.setProperty("key_battery_saving_mode", String.valueOf(((BaseSharedPreference) RemoteSharedPrefs.getInstance()).getBoolean("key_battery_saving_mode", false)));
            properties.setProperty("key_gps_sound_enabled_v2", String.valueOf(RemoteSharedPrefs.getInstance().isGpsSoundEnabled()));
            properties.setProperty("key_tts_distance", ((BaseSharedPreference) RemoteSharedPrefs.getInstance()).getString("key_tts_distance", "KM1"));
            properties.setProperty("key_tts_duration", ((BaseSharedPreference) RemoteSharedPrefs.getInstance()).getString("key_tts_duration", "M5"));
            properties.setProperty("key_altitude_source_v2", String.valueOf(RemoteSharedPrefs.getInstance().getAltitudeSource()));
            properties.setProperty("key_manual_altitude_adjust_value_v2", String.valueOf(RemoteSharedPrefs.getInstance().getManualAltitudeAdjustValue()));
            properties.setProperty("sync_qq_health", String.valueOf(appSettings.isSyncQqHealth()));
            properties.setProperty("auto_upload_mode", String.valueOf(appSettings.getAutoUploadMode()));
            properties.setProperty("key_app_auto_front", String.valueOf(((BaseSharedPreference) RemoteSharedPrefs.getInstance()).getBoolean("key_app_auto_front", false)));
            // key_fw_test_mode is written here, but loadSettings never reads it back.
            properties.setProperty("key_fw_test_mode", String.valueOf(appSettings.isFwTestMode()));

            properties.store(writer,"xing-zhe application settings");
            writer.close();
        } catch (IOException e) {
            BikeLogger.logWarn(TAG, e.getMessage());
            return false;
        } finally {
            closeQuietly(stream);
        }
        return true;
    }

    /**
     * An empty or null value gives false; otherwise only true, in any letter case, gives true, so
     * a value such as yes reads as false.
     */
    private static boolean parseBoolean(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        return Boolean.valueOf(str);
    }

    /**
     * Logs and swallows close failures, so cleanup in finally never replaces the method's own
     * result.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            BikeLogger.logWarn(TAG, e.getMessage());
        }
    }

}
