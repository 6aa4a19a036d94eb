/*
 * Lets the user pick routes and send them to a Sprint device. onCreate builds the list, the
 * progress dialog and then the presenter. The presenter fills the list through showNavList,
 * reports each sent route through setNavChecked, and drives the dialog through updateNavProgress
 * and hideSyncProgress. The title button (load), the dialog's cancel and the tap on the progress
 * (onSyncStart) are the calls back into the presenter.
 */
package im.xingzhe.activity.bluetooth;

import android.content.DialogInterface;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;

import im.xingzhe.R;
import im.xingzhe.activity.BaseActivity;
import im.xingzhe.adapter.SelectRouteAdapter;
import im.xingzhe.databinding.SprintNavBinding;
import im.xingzhe.databinding.SprintNavigationSyncBinding;
import im.xingzhe.databinding.sync.Loadable;
import im.xingzhe.databinding.sync.SyncCallback;
import im.xingzhe.lib.devices.sprint.entity.SprintNav;
import im.xingzhe.mvp.presetner.SprintNavigationSyncPresenterImpl;
import im.xingzhe.mvp.view.compare.SprintViews;

import java.util.List;

/**
 * Sends routes to a Sprint ("EXTRA_DEVICE_ADDRESS"): the rider's uploaded routes that the device
 * lacks, with check boxes; the title button sends the picked ones through
 * SprintNavigationSyncPresenterImpl, whose "i / n" progress shows in a dialog (cancel stops, a tap
 * on the progress after a failure retries).
 */
public class SprintNavSyncActivity extends BaseActivity implements SprintViews.SprintNavigationView,
        SelectRouteAdapter.SelectionListener, Loadable, SyncCallback {

    /**
     * Screen layout; its count, expanded and empty flags are set from the callbacks below.
     */
    private SprintNavigationSyncBinding binding;
    /**
     * Content of the progress dialog; its enabled flag is false from load until hideSyncProgress
     * turns it back on.
     */
    private SprintNavBinding progressBinding;
    private AlertDialog progressDialog;
    private SelectRouteAdapter adapter;
    private SprintNavigationSyncPresenterImpl presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_sprint_navigation_sync);
        setTitle(R.string.device_sprint_nav_add);
        binding.setTitle(getString(R.string.device_sprint_nav_send));
        binding.setCallback(this);
        // Stays expanded until the first showNavList, which collapses it and sets the empty flag.
        binding.setExpanded(true);
        adapter = new SelectRouteAdapter(this, Integer.MAX_VALUE);
        binding.list.setLayoutManager(new LinearLayoutManager(this));
        binding.list.setAdapter(adapter);

        progressBinding = SprintNavBinding.inflate(getLayoutInflater());
        progressBinding.setHandler(this);
        // The cancel listener reads presenter only when the user cancels, so the field is set by
        // then even though it is assigned below.
        progressDialog = new AlertDialog.Builder(this).setView(progressBinding.getRoot())
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        presenter.cancelSync();
                    }
                }).create();

        // Built last, so the binding, adapter and dialog already exist for any view callback the
        // presenter makes from onStart.
        presenter = new SprintNavigationSyncPresenterImpl(this);
        presenter.onStart();
    }

    /**
     * The title button: sends the picked routes.
     */
    @Override
    public void load() {
        List<SprintNav> picked = adapter.getSelectedRoutes();
        progressBinding.setEnabled(false);
        // The picked list is copied into an array of exactly its size; an empty pick still goes to
        // the presenter.
        presenter.syncNavs(picked.toArray(new SprintNav[picked.size()]));
    }

    @Override
    public void onSelectionChanged(long serverId, boolean selected) {
        // Reads the adapter's total instead of counting this one change, so the shown count always
        // matches the checks.
        binding.setCount(adapter.getSelectedCount());
    }

    @Override
    public void showNavList(List<SprintNav> navs) {
        binding.setExpanded(false);
        // A null list counts as empty and shows the empty state.
        binding.setShowEmpty(navs == null || navs.isEmpty());
        adapter.setRoutes(navs);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateNavProgress(int progress, int count, float left, boolean finished) {
        progressBinding.setProgress(progress);
        progressBinding.setTotal(count);
        // Called on each step; show() on a dialog that is already showing leaves it up, so the
        // first update opens it and later ones only change the numbers.
        progressDialog.show();
    }

    @Override
    public void hideSyncProgress() {
        progressBinding.setEnabled(true);
        progressDialog.dismiss();
    }

    /**
     * A sent route leaves the pick list.
     */
    @Override
    public void setNavChecked(SprintNav nav, boolean checked) {
        // Only a confirmed send removes the route; an unchecked report leaves the list as it is.
        if (checked) {
            adapter.removeRoute(nav.getNavServerId());
            // Tells the caller that at least one route reached the device.
            setResult(RESULT_OK);
        }
    }

    /**
     * A route with too many steps comes back to be sent shortened.
     */
    @Override
    public void onNavSelected(SprintNav nav, Object route) {
        presenter.syncNav(nav, route);
    }

    /**
     * A tap on the progress text after a failure sends the route again.
     */
    @Override
    public void onSyncStart() {
        presenter.retrySync();
    }

    @Override
    public void onSyncEnd() {
    }

    @Override
    public String getNavTitle() {
        // The device address from the launching intent, or null if none was given.
        return getIntent().getStringExtra("EXTRA_DEVICE_ADDRESS");
    }

    @Override
    public void refreshNav() {
        presenter.onFinish();
    }

    @Override
    protected void onDestroy() {
        // Dismissed before the presenter stops, so the dialog window does not stay attached to the
        // finishing activity.
        progressDialog.dismiss();
        presenter.stop();
        super.onDestroy();
    }
}
