package im.xingzhe.activity.bluetooth;

import android.os.Bundle;

import im.xingzhe.activity.BaseActivity;
import im.xingzhe.mvp.presetner.SprintSettingsPresenter;
import im.xingzhe.mvp.view.fragment.SprintSettingsFragment;

/**
 * Hosts the Sprint settings page for the device in "EXTRA_DEVICE_ADDRESS"; the caller's extras
 * ("versionName", "newestVersionName") are the page's arguments.
 */
public class SprintSettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SprintSettingsFragment fragment = new SprintSettingsFragment();
        fragment.setArguments(getIntent().getExtras());
        fragment.showRouteData(new SprintSettingsPresenter(this, getIntent().getStringExtra("EXTRA_DEVICE_ADDRESS"), fragment));
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }
}
