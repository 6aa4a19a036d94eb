package im.xingzhe.setting;

import android.databinding.DataBindingUtil;
import android.os.Bundle;

import im.xingzhe.R;
import im.xingzhe.activity.BaseActivity;
import im.xingzhe.setting.fragment.SettingMoreFragment;
import im.xingzhe.setting.fragment.SettingOfflineMapFragment;
import im.xingzhe.setting.fragment.SettingTTsFragment;

/**
 * Sport settings opened from the ride map menu: voice prompts, offline maps, and altitude and
 * sport message settings, one preference screen under the other.
 */
public class SettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DataBindingUtil.setContentView(this, R.layout.activity_setting);
        // The framework keeps the fragments across recreation, so they are added only once.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.setting_tts_container, new SettingTTsFragment())
                    .add(R.id.setting_offline_map_container, new SettingOfflineMapFragment())
                    .add(R.id.setting_more_container, new SettingMoreFragment())
                    .commit();
        }
    }
}
