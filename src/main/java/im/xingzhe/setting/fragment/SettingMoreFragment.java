/*
 * Shows and edits the altitude source, a manual altitude adjustment and the sport-message switch.
 * onCreate first moves older stored values to the keys the screen now uses, then points the
 * preference manager at the "multi_process_sp" file, inflates the screen, trims the altitude
 * choices when there is no barometer and fills summaries from RemoteSharedPrefs. Every later
 * change goes through onPreferenceChange, which writes the value into RemoteSharedPrefs, refreshes
 * the matching summary and, during a sport, turns push messaging on or off.
 */
package im.xingzhe.setting.fragment;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.support.annotation.Nullable;

import im.xingzhe.R;
import im.xingzhe.calc.display.RemoteServiceManager;
import im.xingzhe.fragment.BasePreferenceFragment;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.settings.BaseSharedPreference;
import im.xingzhe.settings.RemoteSharedPrefs;
import im.xingzhe.settings.SystemSensorManager;
import im.xingzhe.util.PushUtils;

public class SettingMoreFragment extends BasePreferenceFragment implements Preference.OnPreferenceChangeListener {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        migrateLegacyPrefs();
        PreferenceManager manager = getPreferenceManager();
        // Must come before addPreferencesFromResource, because preferences read their stored value
        // as they are inflated and attached, so the file name has to be set already for them to
        // load and save there.
        manager.setSharedPreferencesName("multi_process_sp");

        addPreferencesFromResource(R.xml.fragment_setting_more);

        ListPreference altitudeSourcePrefs = (ListPreference) findPreference("key_altitude_source_v2");
        EditTextPreference altitudeAdjustPrefs = (EditTextPreference) findPreference("key_manual_altitude_adjust_value_v2");
        SwitchPreference sportMessagePrefs = (SwitchPreference) findPreference("sport_message_enable");

        // Without a barometer only the first altitude source is offered
        if (!SystemSensorManager.getInstance().hasBarometer()) {
            // Entries and entry values are cut together so labels and stored values stay paired; a
            // stored source that matched a later choice then has no match, findIndexOfValue
            // returns -1 and the summary is left null.
            altitudeSourcePrefs.setEntries(new CharSequence[]{altitudeSourcePrefs.getEntries()[0]});
            altitudeSourcePrefs.setEntryValues(new CharSequence[]{altitudeSourcePrefs.getEntryValues()[0]});
        }

        // show current values as summaries
        int altitudeSourceIndex = altitudeSourcePrefs
                .findIndexOfValue(String.valueOf(RemoteSharedPrefs.getInstance().getAltitudeSource()));
        // The stored source is turned into its string form to match the list's entry values; a
        // guard on index keeps a missing value from reading past the entries.
        altitudeSourcePrefs.setSummary(altitudeSourceIndex >= 0
                ? altitudeSourcePrefs.getEntries()[altitudeSourceIndex] : null);
        altitudeAdjustPrefs.setSummary(String.valueOf(RemoteSharedPrefs.getInstance().getManualAltitudeAdjustValue()));
        // The switch's default comes from RemoteSharedPrefs, which migrateLegacyPrefs may just
        // have filled from AppSettings, and is false when the key is absent there.
        sportMessagePrefs.setDefaultValue(((BaseSharedPreference) RemoteSharedPrefs.getInstance()).getBoolean("sport_message_enable", false));

        altitudeSourcePrefs.setOnPreferenceChangeListener(this);
        altitudeAdjustPrefs.setOnPreferenceChangeListener(this);
        sportMessagePrefs.setOnPreferenceChangeListener(this);
    }

    /**
     * The altitude legacy keys are removed after copying, so they are copied to the v2 keys at
     * most once.
     */
    private void migrateLegacyPrefs() {
        RemoteSharedPrefs prefs = RemoteSharedPrefs.getInstance();
        // Copy legacy int values to the v2 keys as strings, which ListPreference expects
        if (((BaseSharedPreference) prefs).contains("key_altitude_source")) {
            prefs.putValue("key_altitude_source_v2", (Object) String.valueOf(((BaseSharedPreference) prefs).getInt("key_altitude_source", 0)));
            ((BaseSharedPreference) prefs).remove("key_altitude_source");
        }
        if (((BaseSharedPreference) prefs).contains("key_manual_altitude_adjust_value")) {
            prefs.putValue("key_manual_altitude_adjust_value_v2", (Object) String.valueOf(((BaseSharedPreference) prefs).getInt("key_manual_altitude_adjust_value", 0)));
            ((BaseSharedPreference) prefs).remove("key_manual_altitude_adjust_value");
        }
        // The sport-message flag keeps its key and only changes store, from AppSettings to
        // RemoteSharedPrefs.
        if (((BaseSharedPreference) AppSettings.getInstance()).contains("sport_message_enable")) {
            prefs.putValue("sport_message_enable", Boolean.valueOf(((BaseSharedPreference) AppSettings.getInstance()).getBoolean("sport_message_enable", false)));
            ((BaseSharedPreference) AppSettings.getInstance()).remove("sport_message_enable");
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Written for every key before the switch, including keys with no case; returning true
        // below also lets the preference keep the value and update its own state.
        RemoteSharedPrefs.getInstance().putValue(preference.getKey(), newValue);

        switch (preference.getKey()) {
            case "key_altitude_source_v2":
                String val = newValue.toString();
                ListPreference prefs = ((ListPreference)preference);
                int index = prefs.findIndexOfValue(val);
                preference.setSummary(index >= 0 ? prefs.getEntries()[index] : null);
                break;
            case "key_manual_altitude_adjust_value_v2":
                preference.setSummary(newValue.toString());
                break;
            case "sport_message_enable":
                // Push messaging is only switched while a sport is in progress; otherwise only the
                // stored flag changes.
                if(RemoteServiceManager.getInstance().isSporting()) {
                    Boolean enabled = (Boolean) newValue;
                    PushUtils.setPushEnabled(enabled);
                    PushUtils.handlePushSwitchChat(enabled);
                }
                break;
            default:
                break;
        }
        return true;
    }
}
