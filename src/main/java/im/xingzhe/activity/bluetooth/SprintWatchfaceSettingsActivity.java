package im.xingzhe.activity.bluetooth;

import android.os.Bundle;

import im.xingzhe.activity.BaseActivity;
import im.xingzhe.lib.devices.sprint.callbacks.SprintSettingsAccess;
import im.xingzhe.lib.devices.sprint.view.SprintPageView;
import im.xingzhe.mvp.presetner.SprintSettingsPresenter;
import im.xingzhe.mvp.view.fragment.SprintWatchfaceSettingsFragment;

/**
 * Hosts the Sprint watchface (data field) settings page for the device in "EXTRA_DEVICE_ADDRESS"; the caller's extras are the
 * page's arguments. Leaving the page sends changed data fields to the device.
 */
public class SprintWatchfaceSettingsActivity extends BaseActivity implements SprintPageView {

    private SprintWatchfaceSettingsFragment fragment;
    private SprintSettingsPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragment = new SprintWatchfaceSettingsFragment();
        fragment.setArguments(getIntent().getExtras());
        presenter = new SprintSettingsPresenter(this, getIntent().getStringExtra("EXTRA_DEVICE_ADDRESS"), this);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    @Override
    public void finish() {
        // the page closes once the device has its data fields (setNextEnabled)
        if (presenter.isEnabled()) {
            presenter.persistSettings(9);
            return;
        }
        super.finish();
    }

    @Override
    public void setNextEnabled(boolean enabled) {
        if (enabled) {
            super.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.refresh();
    }

    @Override
    public void showRouteData(SprintSettingsAccess settings) {
        fragment.showRouteData(settings);
    }

    @Override
    public void showEmpty() {
    }

    @Override
    public void setBackEnabled(boolean enabled) {
    }

    @Override
    public void refreshPage() {
    }
}
