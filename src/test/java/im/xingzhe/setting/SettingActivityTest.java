/*
 * Robolectric test of the settings screen on the real App. Before the activity is built it seeds a
 * legacy heart-rate limit in AppSettings, then checks that setting up the activity moved the limit
 * into RemoteSharedPrefs. It then fires change listeners with the strings a preference would pass,
 * and checks the parsed values and the formatted summary. Last, it fires an offline-map click
 * listener and checks the activity started with its tile type.
 */
package im.xingzhe.setting;

import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.settings.BaseSharedPreference;
import im.xingzhe.settings.RemoteSharedPrefs;

import com.orm.SugarContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class SettingActivityTest {

    /**
     * Throws ClassCastException if the container holds no PreferenceFragment. A key that is not
     * found returns null, and the caller then fails with a NullPointerException.
     */
    private static Preference pref(SettingActivity activity, int container, String key) {
        return ((PreferenceFragment) activity.getFragmentManager().findFragmentById(container)).findPreference(key);
    }

    /**
     * The sport menu's settings screen moves a legacy heart-rate limit over, and stores what the
     * user enters where the ride code reads it; the offline map entries open the tile list.
     */
    @Test
    public void storesEnteredValuesWhereTheRideReadsThem() {
        SugarContext.init(RuntimeEnvironment.getApplication()); // a new app per test, but Sugar keeps the last test's closed database
        ((BaseSharedPreference) AppSettings.getInstance()).putValue("heartrate_warning_value", 150);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, new Intent()).setup().get();

        assertFalse(((BaseSharedPreference) AppSettings.getInstance()).contains("heartrate_warning_value"));
        assertEquals(150, RemoteSharedPrefs.getInstance().getHeartRateWarningValue());

        Preference speed = pref(activity, R.id.setting_tts_container, "key_speed_warning_value");
        // The listener gets the raw string "35", and the stored limit is the integer 35.
        speed.getOnPreferenceChangeListener().onPreferenceChange(speed, "35");
        assertEquals(35, RemoteSharedPrefs.getInstance().getSpeedWarningValue());
        assertEquals(activity.getString(R.string.sport_setting_tts_speed_limit_value_unit, "35"), speed.getSummary());

        Preference altitude = pref(activity, R.id.setting_more_container, "key_manual_altitude_adjust_value_v2");
        // A negative offset such as -12 is stored as entered.
        altitude.getOnPreferenceChangeListener().onPreferenceChange(altitude, "-12");
        assertEquals(-12, RemoteSharedPrefs.getInstance().getManualAltitudeAdjustValue());

        Preference tiles = pref(activity, R.id.setting_offline_map_container, "setting_offline_map_g_s");
        tiles.getOnPreferenceClickListener().onPreferenceClick(tiles);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("im.xingzhe.activity.map.OfflineListActivity", started.getComponent().getClassName());
        // The default of 0 makes a missing extra fail the check for 2.
        assertEquals(2, started.getIntExtra("map_tile_type", 0));
    }
}
