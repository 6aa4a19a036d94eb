package im.xingzhe.activity.bluetooth;

import android.os.Bundle;

import java.util.List;

import im.xingzhe.activity.BaseActivity;
import im.xingzhe.lib.devices.sprint.entity.DisplayProfile;
import im.xingzhe.lib.devices.sprint.entity.SprintSettings;
import im.xingzhe.mvp.presetner.SprintSettingsPresenter;
import im.xingzhe.mvp.view.fragment.SprintPagingWatchfaceSettingsFragment;

/**
 * Edits one data page ("position", default 0) of the Sprint's display profiles, page by page;
 * the edited profile comes back as this screen's result.
 */
public class SpringPagingWatchfaceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SprintPagingWatchfaceSettingsFragment fragment = new SprintPagingWatchfaceSettingsFragment();
        SprintSettingsPresenter presenter = new SprintSettingsPresenter(this,
                getIntent().getStringExtra("EXTRA_DEVICE_ADDRESS"), fragment);
        SprintSettings settings = presenter.getSprintSettings();
        List<DisplayProfile> profiles = settings != null ? settings.getDisplayProfiles() : null;
        int position = getIntent().getIntExtra("position", 0);
        if (profiles == null || position >= profiles.size()) {
            finish();
            return;
        }
        Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
        args.putParcelable("display_profile", profiles.get(position));
        args.putInt("position", position);
        fragment.setArguments(args);
        fragment.showRouteData(presenter);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }
}
