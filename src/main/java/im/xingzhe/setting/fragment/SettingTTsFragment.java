/*
 * Shows and edits the voice-announcement settings: sound and GPS sound switches, heart-rate and
 * speed warnings with their limits, and two lists for distance and duration. onCreate moves two
 * older values out of AppSettings into RemoteSharedPrefs, points the preference manager at
 * "multi_process_sp", inflates the screen and fills summaries. Each change then reaches
 * onPreferenceChange, which stores it in RemoteSharedPrefs, refreshes the affected summary and
 * logs an analytics event when a switch is turned on.
 */
package im.xingzhe.setting.fragment;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.support.annotation.Nullable;

import com.umeng.analytics.MobclickAgent;

import im.xingzhe.R;
import im.xingzhe.fragment.BasePreferenceFragment;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.settings.BaseSharedPreference;
import im.xingzhe.settings.RemoteSharedPrefs;

public class SettingTTsFragment extends BasePreferenceFragment implements Preference.OnPreferenceChangeListener {

    /**
     * onPreferenceChange uses the two limit fields again to refresh their summaries; the list
     * fields are only read in onCreate.
     */
    private ListPreference distancePref;
    private ListPreference durationPref;
    private EditTextPreference heartRateValuePref;
    private EditTextPreference speedValuePref;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        migrateLegacyPrefs();
        PreferenceManager manager = getPreferenceManager();
        // Set before inflating so the preferences load and save their values in this file.
        manager.setSharedPreferencesName("multi_process_sp");

        addPreferencesFromResource(R.xml.fragment_setting_tts);

        SwitchPreference soundSwitch = (SwitchPreference) findPreference("key_tts_sound_enabled_v2");
        SwitchPreference gpsAudibleSwitch = (SwitchPreference) findPreference("key_gps_sound_enabled_v2");
        SwitchPreference heartRateSwitch = (SwitchPreference) findPreference("key_heart_rate_warning_enable_v2");
        SwitchPreference speedSwitch = (SwitchPreference) findPreference("key_speed_warning_enable_v2");

        distancePref = (ListPreference) findPreference("key_tts_distance");
        durationPref = (ListPreference) findPreference("key_tts_duration");
        heartRateValuePref = (EditTextPreference) findPreference("key_heart_rate_warning_value");
        speedValuePref = (EditTextPreference) findPreference("key_speed_warning_value");

        // show current values as summaries
        updateListSummary(distancePref, distancePref.getValue());
        updateListSummary(durationPref, durationPref.getValue());
        // The limits come from RemoteSharedPrefs getters, not the text fields, and fill the
        // placeholder of a string resource that adds the unit; a limit of 160 is passed as "160".
        int heartRateLimit = RemoteSharedPrefs.getInstance().getHeartRateWarningValue();
        heartRateValuePref.setSummary(getString(R.string.sport_setting_tts_heart_limit_value_unit, String.valueOf(heartRateLimit)));
        int speedLimit =  RemoteSharedPrefs.getInstance().getSpeedWarningValue();
        speedValuePref.setSummary(getString(R.string.sport_setting_tts_speed_limit_value_unit, String.valueOf(speedLimit)));

        soundSwitch.setOnPreferenceChangeListener(this);
        durationPref.setOnPreferenceChangeListener(this);
        distancePref.setOnPreferenceChangeListener(this);
        gpsAudibleSwitch.setOnPreferenceChangeListener(this);
        heartRateSwitch.setOnPreferenceChangeListener(this);
        heartRateValuePref.setOnPreferenceChangeListener(this);
        speedSwitch.setOnPreferenceChangeListener(this);
        speedValuePref.setOnPreferenceChangeListener(this);
    }

    // 兼容之前存到appSetting中的数据
    private void migrateLegacyPrefs() {
        // The heart-rate switch keeps its key and only changes store; removing it from AppSettings
        // right after means it is copied at most once.
        if (((BaseSharedPreference) AppSettings.getInstance()).contains("key_heart_rate_warning_enable_v2")) {
            boolean isOpen = ((BaseSharedPreference) AppSettings.getInstance()).getBoolean("key_heart_rate_warning_enable_v2", false);
            RemoteSharedPrefs.getInstance().putValue("key_heart_rate_warning_enable_v2", Boolean.valueOf(isOpen));
            ((BaseSharedPreference) AppSettings.getInstance()).remove("key_heart_rate_warning_enable_v2");
        }

        // The old limit used another key and an int; it is saved under the screen's key as text,
        // 150 becoming "150", the form an EditTextPreference edits.
        if (((BaseSharedPreference) AppSettings.getInstance()).contains("heartrate_warning_value")) {
            int value = ((BaseSharedPreference) AppSettings.getInstance()).getInt("heartrate_warning_value", 0);
            RemoteSharedPrefs.getInstance().putValue("key_heart_rate_warning_value", (Object) String.valueOf(value));
            ((BaseSharedPreference) AppSettings.getInstance()).remove("heartrate_warning_value");
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        RemoteSharedPrefs prefs = RemoteSharedPrefs.getInstance();
        // Stored before the switch, so every key reaches RemoteSharedPrefs whether or not a case
        // below handles it.
        prefs.putValue(preference.getKey(), newValue);

        // True only for a Boolean true or the text "true" in any case; a limit such as "60" gives
        // false, which matters nowhere because isOpen is read only by the switch cases.
        boolean isOpen = Boolean.valueOf(String.valueOf(newValue));
        switch (preference.getKey()) {
            // Each switch case logs only when turned on; turning one off is stored but not
            // reported.
            case "key_tts_sound_enabled_v2":
                // UMEvent: 打开语音播报
                if (isOpen) {
                    MobclickAgent.onEventValue(getActivity(), "v30_setting_voice_open", null, 1);
                }
                break;
            case "key_heart_rate_warning_value":
                // Built from the entered text rather than re-read from RemoteSharedPrefs.
                heartRateValuePref.setSummary(getString(R.string.sport_setting_tts_heart_limit_value_unit,
                        newValue.toString()));
                break;
            case "key_heart_rate_warning_enable_v2":
                // UMEvent: 打开心率播报
                if (isOpen) {
                    MobclickAgent.onEventValue(getActivity(), "v30_setting_bpm_open", null, 1);
                }
                break;
            case "key_speed_warning_enable_v2":
                //UMEvent: 打开速度播报
                if (isOpen) {
                    MobclickAgent.onEventValue(getActivity(), "v30_setting_speed_open", null, 1);
                }
                break;
            case "key_speed_warning_value":
                speedValuePref.setSummary(getString(R.string.sport_setting_tts_speed_limit_value_unit,
                        newValue.toString()));
                break;
            case "key_tts_distance":
                // The new value is passed in because the list's own value is not updated until
                // this listener returns.
                updateListSummary((ListPreference) preference, newValue.toString());
                break;
            case "key_tts_duration":
                updateListSummary((ListPreference) preference, newValue.toString());
                break;
            case "key_gps_sound_enabled_v2":
                // UMEvent: 打开 GPS 音频
                if (isOpen) {
                    MobclickAgent.onEventValue(getActivity(), "v30_setting_gps_location_gps", null, 1);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Falls back to the first label when the value is not among the entry values, unlike the null
     * summary used on the more-settings screen; if the values were "1", "2", "5", then "5" would
     * show the third label and "7" the first.
     */
    private void updateListSummary(ListPreference preference, String value) {
        int index = preference.findIndexOfValue(value);
        if (index < 0) {
            index = 0;
        }
        preference.setSummary(preference.getEntries()[index]);
    }
}
