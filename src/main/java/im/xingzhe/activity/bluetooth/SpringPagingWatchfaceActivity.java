/*
 * One class runs in two modes, chosen by the "display_profile" extra. In editor mode it hosts
 * SprintPagingWatchfaceSettingsFragment with the intent's extras. In list mode it loads the
 * display profiles through SprintSettingsPresenter and shows them in an editable RecyclerView.
 * Tapping a row starts this class again in editor mode for a result, and the result replaces the
 * profile at the returned position. finish is overridden: in list mode it hands the pages to the
 * presenter and, when enabled, saves them and waits for setNextEnabled(true) before closing.
 * onDestroy refreshes the presenter.
 */
package im.xingzhe.activity.bluetooth;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

import im.xingzhe.activity.BaseActivity;
import im.xingzhe.adapter.ProfilePagingAdapter;
import im.xingzhe.databinding.SprintPagingWatchfaceBinding;
import im.xingzhe.databinding.SprintWatchfacePagingBinding;
import im.xingzhe.lib.devices.sprint.callbacks.SprintSettingsAccess;
import im.xingzhe.lib.devices.sprint.entity.DisplayProfile;
import im.xingzhe.lib.devices.sprint.entity.SprintSettings;
import im.xingzhe.lib.devices.sprint.view.SprintPageView;
import im.xingzhe.mvp.presetner.SprintSettingsPresenter;
import im.xingzhe.mvp.view.fragment.SprintPagingWatchfaceSettingsFragment;

/**
 * The Sprint's data pages (display profiles), shown and hidden, in their order: a row's button
 * shows or hides the page, a long press on its handle drags it, a tap opens this screen as that
 * page's editor ("display_profile", "position"), whose result puts the edited page back. Leaving
 * the list sends the pages to the device.
 */
public class SpringPagingWatchfaceActivity extends BaseActivity implements SprintPageView {

    private static final int REQUEST_CODE_PAGE = 1;

    /**
     * fragment is set only in editor mode, and adapter only in list mode. finish picks its branch
     * by checking which one is set.
     */
    private SprintPagingWatchfaceSettingsFragment fragment;
    private SprintSettingsAccess presenter;
    private ProfilePagingAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Editor mode: the fragment gets every intent extra, including the profile and its
        // position, and the list setup below is skipped.
        if (getIntent().hasExtra("display_profile")) {
            fragment = new SprintPagingWatchfaceSettingsFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
            return;
        }
        // The device is taken from EXTRA_DEVICE_ADDRESS, and this activity is passed both as the
        // context and as the view.
        presenter = new SprintSettingsPresenter(this, getIntent().getStringExtra("EXTRA_DEVICE_ADDRESS"), this);
        SprintSettings settings = presenter.getSprintSettings();
        List<DisplayProfile> profiles = settings != null ? settings.getDisplayProfiles() : null;
        // With no settings or no profile list, the screen closes through super.finish. adapter is
        // still null here, so the override would reach the same call anyway.
        if (profiles == null) {
            super.finish();
            return;
        }
        SprintPagingWatchfaceBinding binding = SprintPagingWatchfaceBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ProfilePagingAdapter(profiles);
        adapter.setEditMode(true);
        binding.list.setAdapter(adapter);
        // Listeners are attached per row as each row appears, because the adapter creates the row
        // views. A view without a data binding is a group label and gets no listeners.
        binding.list.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                final SprintWatchfacePagingBinding row = DataBindingUtil.getBinding(view);
                if (row == null) {
                    return; // a group's label
                }
                // The position is read at tap time from the holder, so a row that has been dragged
                // opens the profile now at its place.
                view.setOnClickListener(v -> openPage(row.getHolder().getAdapterPosition()));
                // A long press on the row's button starts the drag through the row's listener. Its
                // return value tells whether the long click was consumed.
                row.deleteButton.setOnLongClickListener(v -> row.getListener().onDragStart(row.getHolder()));
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    private void openPage(int position) {
        // The profile and its position travel to the editor and back, so onActivityResult can put
        // the edited profile at the same index.
        startActivityForResult(new Intent(this, SpringPagingWatchfaceActivity.class)
                .putExtra("display_profile", adapter.getProfile(position))
                .putExtra("position", position), REQUEST_CODE_PAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PAGE && resultCode == RESULT_OK) {
            // The position falls back to 0 if the result lacks it. The profile at that index is
            // replaced.
            adapter.setProfileAt(data.getIntExtra("position", 0), (DisplayProfile) data.getParcelableExtra("display_profile"));
        }
    }

    @Override
    public void finish() {
        if (fragment != null) {
            fragment.showEmpty(); // the edited page is the editor's result
        } else if (adapter != null) {
            // In list mode the current order and visibility are always handed to the presenter
            // first.
            presenter.setDisplayProfiles(adapter.getProfiles());
            // the list closes once the device has its pages (setNextEnabled)
            if (presenter.isEnabled()) {
                // When the presenter is enabled, saving starts and the return postpones closing
                // until setNextEnabled(true). When it is not enabled, the screen closes at once.
                presenter.persistSettings(9);
                return;
            }
        }
        super.finish();
    }

    @Override
    public void setNextEnabled(boolean enabled) {
        // Only true closes the screen, and false leaves it open. super.finish is used so the
        // override does not hand over and save the pages a second time.
        if (enabled) {
            super.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // presenter exists only in list mode. In editor mode there is nothing to refresh.
        if (presenter != null) {
            presenter.refresh();
        }
    }

    /**
     * The remaining SprintPageView callbacks have no work on this screen.
     */
    @Override
    public void showRouteData(SprintSettingsAccess settingsModel) {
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
