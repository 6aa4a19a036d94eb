/*
 * Shows the offline map settings page on its own screen, under the offline download title.
 */
package im.xingzhe.activity.map;

import android.os.Bundle;

import im.xingzhe.R;
import im.xingzhe.activity.BaseActivity;
import im.xingzhe.setting.fragment.SettingOfflineMapFragment;

/**
 * Offline maps: the entries for each map kind, as in the settings.
 */
public class OfflineMapManageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);
        initToolbar(true);
        setTitle(R.string.map_offline_download_title);
        // Only on a fresh start; after a recreate the framework restores the existing fragment,
        // and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.viewsContainer, new SettingOfflineMapFragment()).commit();
        }
    }
}
