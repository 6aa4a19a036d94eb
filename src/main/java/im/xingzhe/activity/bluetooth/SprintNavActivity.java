package im.xingzhe.activity.bluetooth;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import im.xingzhe.R;
import im.xingzhe.activity.BaseActivity;
import im.xingzhe.adapter.SprintNavAdapter;
import im.xingzhe.databinding.SprintNavigationBinding;
import im.xingzhe.databinding.sync.Dismissible;
import im.xingzhe.lib.devices.sprint.entity.SprintNav;
import im.xingzhe.mvp.presetner.SprintDeviceSession;
import im.xingzhe.mvp.view.compare.SprintViews;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The routes on a Sprint ("EXTRA_DEVICE_ADDRESS"): its route list, matched to the local routes by
 * SprintDeviceSession; a long press deletes a route from the device, the menu opens
 * SprintNavSyncActivity to send routes to it.
 */
public class SprintNavActivity extends BaseActivity implements SprintViews.SprintNavListDialogView, Dismissible {

    private static final int REQUEST_SYNC = 1;

    private SprintNavigationBinding binding;
    private final SprintNavAdapter adapter = new SprintNavAdapter(new ArrayList<SprintNav>());
    private SprintDeviceSession session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_sprint_navigation);
        setTitle(R.string.device_sprint_routes);
        binding.setCallback(this);
        binding.sprintList.setLayoutManager(new LinearLayoutManager(this));
        binding.sprintList.setAdapter(adapter);
        binding.sprintList.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(final View view) {
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showItemMenu(v, adapter.getItemId(binding.sprintList.getChildAdapterPosition(v)));
                        return true;
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
        binding.refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                dismiss();
            }
        });
        session = new SprintDeviceSession(this, getListTitle());
        dismiss();
    }

    /**
     * Asks the device for its route list again (pull to refresh, and the buttons of the loading
     * panel).
     */
    @Override
    public void dismiss() {
        binding.setLoading(true);
        session.open();
    }

    private void showItemMenu(View anchor, final long navId) {
        PopupMenu popupMenu = new PopupMenu(this, anchor);
        popupMenu.inflate(R.menu.menu_device_map_item);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                session.seek(navId);
                return true;
            }
        });
        popupMenu.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_device_sprint_nav, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.device_sprint_nav_add) {
            startActivityForResult(new Intent(this, SprintNavSyncActivity.class)
                    .putExtra("EXTRA_DEVICE_ADDRESS", getListTitle()), REQUEST_SYNC);
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SYNC) {
            dismiss();
        }
    }

    @Override
    public void showNavs(List<SprintNav> navs) {
        binding.refreshLayout.refreshComplete();
        binding.setLoading(false);
        adapter.setNavs(navs);
        adapter.notifyDataSetChanged();
    }

    /**
     * Called with true once the device has deleted the route, false when it could not.
     */
    @Override
    public void setNavItemSelected(long navId, boolean deleted) {
        showToastRes(deleted ? R.string.toast_delete_successful : R.string.toast_delete_failed);
        if (deleted) {
            dismiss();
        }
    }

    @Override
    public String getListTitle() {
        return getIntent().getStringExtra("EXTRA_DEVICE_ADDRESS");
    }

    @Override
    protected void onDestroy() {
        session.close();
        super.onDestroy();
    }
}
