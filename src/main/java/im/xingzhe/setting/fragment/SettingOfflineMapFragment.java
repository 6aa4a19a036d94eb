/*
 * Lists offline-map entries and opens the matching manager screen when one is clicked. onCreate
 * inflates the screen and registers the fragment as click listener for four keys.
 * onPreferenceClick starts BDOfflineManageActivity for one key, or OfflineListActivity for the
 * other three with a "map_tile_type" extra that differs per key.
 */
package im.xingzhe.setting.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.support.annotation.Nullable;

import im.xingzhe.R;
import im.xingzhe.activity.map.OfflineListActivity;
import im.xingzhe.activity.more.BDOfflineManageActivity;
import im.xingzhe.fragment.BasePreferenceFragment;

public class SettingOfflineMapFragment extends BasePreferenceFragment implements Preference.OnPreferenceClickListener {

    /**
     * Each key must exist in fragment_setting_offline_map, since onCreate calls
     * setOnPreferenceClickListener straight on the result of findPreference.
     */
    private static final String KEY_MAP_BAIDU = "setting_map_baidu";
    private static final String KEY_OFFLINE_MAP_G_N = "setting_offline_map_g_n";
    private static final String KEY_OFFLINE_MAP_G_S = "setting_offline_map_g_s";
    private static final String KEY_OFFLINE_MAP_G_T = "setting_offline_map_g_t";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.fragment_setting_offline_map);
        findPreference(KEY_MAP_BAIDU).setOnPreferenceClickListener(this);
        findPreference(KEY_OFFLINE_MAP_G_N).setOnPreferenceClickListener(this);
        findPreference(KEY_OFFLINE_MAP_G_S).setOnPreferenceClickListener(this);
        findPreference(KEY_OFFLINE_MAP_G_T).setOnPreferenceClickListener(this);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Activity activity = getActivity();
        // A detached fragment has no activity to build an Intent from, so the click is left
        // unhandled.
        if (activity == null) {
            return false;
        }
        switch (preference.getKey()) {
            case KEY_MAP_BAIDU:
                Intent intent = new Intent(activity, BDOfflineManageActivity.class);
                startActivity(intent);
                break;
            case KEY_OFFLINE_MAP_G_N:
                // The three G keys open the same activity and differ only in the extra: 1, 2 or 3.
                startActivity(new Intent(activity, OfflineListActivity.class).putExtra("map_tile_type", 1));
                break;
            case KEY_OFFLINE_MAP_G_S:
                startActivity(new Intent(activity, OfflineListActivity.class).putExtra("map_tile_type", 2));
                break;
            case KEY_OFFLINE_MAP_G_T:
                startActivity(new Intent(activity, OfflineListActivity.class).putExtra("map_tile_type", 3));
                break;
        }
        // False is returned even after an activity was started, so the click is reported as not
        // consumed.
        return false;
    }
}
