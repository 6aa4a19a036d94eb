/*
 * Lists map files on a device, deletes one on long press, and opens SprintMapSyncActivity to add
 * maps. onCreate binds a SprintSyncAdapter to the address and sets up the views. onTaskReady
 * attaches this activity as a listener to the sync client keyed by SprintMapSync and triggers a
 * pull-to-refresh. A refresh calls startDevice and syncClient.start. The file list returns through
 * notifyList, which rebuilds every row; deletion results return through notifyStatus, which
 * removes a single row. A RESULT_OK from the sync screen triggers another refresh.
 */
package im.xingzhe.activity.bluetooth;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.PopupMenu;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import im.xingzhe.R;
import im.xingzhe.activity.WebActivity;
import im.xingzhe.databinding.SprintMapBinding;
import im.xingzhe.databinding.SprintMapItemBinding;
import im.xingzhe.databinding.sync.ObservableSyncItem;
import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.lib.devices.core.sync.DeviceFile;
import im.xingzhe.lib.devices.core.sync.DeviceFileStatus;
import im.xingzhe.lib.devices.core.sync.SyncListener;
import im.xingzhe.lib.devices.core.sync.SyncTask;
import im.xingzhe.lib.devices.sprint.SprintFrame;
import im.xingzhe.lib.devices.sprint.sync.SprintMapSync;
import im.xingzhe.mvp.presetner.SprintSyncAdapter;
import im.xingzhe.mvp.view.compare.SprintViews;
import im.xingzhe.util.DensityUtil2;
import im.xingzhe.view.BikeHeader;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

/**
 * 管理地图文件
 */
public class SprintMapActivity extends BaseSyncActivity implements SyncListener, SprintViews.SprintDeviceDialogView {

    /**
     * Matched in onActivityResult; both the add button and the menu item use it.
     */
    private static final int REQUEST_SYNC = 1;

    SprintMapBinding binding;
    /**
     * Maps a file id to its row binding so that removeMapView can find the row named in a
     * STATUS_DELETED event.
     */
    private LongSparseArray<SprintMapItemBinding> itemBindings;
    private SprintSyncAdapter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_sprint_map);

        Intent intent = getIntent();
        String address = intent.getStringExtra("EXTRA_DEVICE_ADDRESS");
        // The presenter only gets the address here. The file list arrives later through
        // notifyList.
        presenter = new SprintSyncAdapter(this);
        presenter.bindDevice(address);
        canShowMenu();
    }

    /**
     * Both flags start false, so nothing is shown until a list arrives.
     */
    private void canShowMenu() {
        initToolbar(true);
        setTitle(R.string.device_sprint_map_management);
        binding.setHasData(false);
        binding.setShowHint(false);
        binding.detailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens an in-app web page titled with the USB map import help string.
                Intent intent = new Intent(SprintMapActivity.this, WebActivity.class);
                intent.putExtra("web_url", "http://www.maker.example/feng/import");
                intent.putExtra("title", getString(R.string.device_sprint_how_to_import_map_by_usb));
                startActivity(intent);
            }
        });
        binding.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does the same as the menu's add item, so both routes refresh on RESULT_OK.
                Intent intent = new Intent(SprintMapActivity.this, SprintMapSyncActivity.class);
                intent.putExtra("EXTRA_DEVICE_ADDRESS", getDeviceAddress());
                startActivityForResult(intent, REQUEST_SYNC);
            }
        });

        // 刷新
        PtrFrameLayout refreshLayout = binding.refreshLayout;
        BikeHeader header = new BikeHeader(this);
        refreshLayout.addPtrUIHandler(header);
        refreshLayout.setHeaderView(header);
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The sync client may not exist yet before onTaskReady, hence the null check;
                // startDevice is called either way.
                presenter.startDevice();
                if (syncClient != null) {
                    syncClient.start();
                }
            }
        });
        startSync();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_device_sprint_map, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.device_sprint_map_add) {
            Intent intent = new Intent(this, SprintMapSyncActivity.class);
            intent.putExtra("EXTRA_DEVICE_ADDRESS", getDeviceAddress());
            startActivityForResult(intent, REQUEST_SYNC);
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Rebuilds the whole list on each call. Old bindings are unbound first, and removeAllViews
     * then clears anything left in the container.
     */
    private void displayMaps(List<DeviceFile> files) {
        ViewGroup container = binding.layoutConnected;
        binding.setShowHint(true);

        // 清除已存在View
        if (itemBindings != null) {
            for (int i = 0; i < itemBindings.size(); i++) {
                SprintMapItemBinding itemBinding = itemBindings.get(itemBindings.keyAt(i));
                if (itemBinding != null) {
                    itemBinding.unbind();
                    container.removeView(itemBinding.getRoot());
                }
            }
        }
        container.removeAllViews();

        // 显示空view
        if (files == null || files.isEmpty()) {
            // For a null or empty list the empty state is shown and the map of bindings is not
            // refilled.
            binding.setHasData(false);
            return;
        }
        binding.setHasData(true);
        if (itemBindings == null) {
            itemBindings = new LongSparseArray<>();
        }
        itemBindings.clear();

        // 显示View
        LayoutInflater inflater = getLayoutInflater();
        // Each row gets a 1 dp bottom margin, but only when its inflated params support margins.
        int margin = DensityUtil2.dpToPx(this, 1.0F);
        for (DeviceFile file: files) {
            SprintMapItemBinding itemBinding = DataBindingUtil.inflate(inflater, R.layout.item_sprint_map_item, container, false);
            View itemView = itemBinding.getRoot();
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) params).bottomMargin = margin;
            }

            // Every row starts disabled with status 0, the file name as title and the formatted
            // size as hint.
            ObservableSyncItem item = new ObservableSyncItem();
            item.setServerId(file.getId());
            item.setEnabled(false);
            item.setStatusCode(0);
            item.setTitle(file.getName());
            item.setHint(Formatter.formatFileSize(this, file.getSize()));
            item.setProgress(ContextCompat.getColor(this, R.color.grey_333333));
            itemBinding.setItem(item);

            container.addView(itemView);
            // put replaces any earlier binding with the same id. With duplicate ids, only the last
            // row can be removed by id.
            itemBindings.put(file.getId(), itemBinding);

            // 长按弹出删除菜单
            final long fileId = file.getId();
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showItemMenu(v, fileId);
                    return true;
                }
            });
        }
    }

    /**
     * Any item picked in the popup requests deletion of this file. The outcome arrives later in
     * notifyStatus as STATUS_DELETED or STATUS_DELETE_FAIL.
     */
    private void showItemMenu(View anchor, final long fileId) {
        PopupMenu popupMenu = new PopupMenu(this, anchor);
        popupMenu.inflate(R.menu.menu_device_map_item);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (syncClient != null) {
                    syncClient.delete(fileId);
                }
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * 删除已显示Map
     */
    private void removeMapView(long fileId) {
        // An unknown id is ignored. After a removal, hasData is recomputed from the remaining
        // children; deleting the last row leaves 0 children and shows the empty state.
        SprintMapItemBinding itemBinding = itemBindings.get(fileId);
        if (itemBinding == null) {
            return;
        }
        binding.layoutConnected.removeView(itemBinding.getRoot());
        itemBinding.unbind();
        binding.setHasData(binding.layoutConnected.getChildCount() > 0);
    }

    @Override
    public void notifyList(List<DeviceFile> files) {
        // Ends the pull-to-refresh animation that onRefreshBegin started, then redraws.
        binding.refreshLayout.refreshComplete();
        displayMaps(files);
    }

    @Override
    public void setSyncProgress(int progress, int total) {
        // progress is ignored. total is multiplied by 1024 before being formatted as a byte size;
        // for example, 512 becomes 524288 bytes.
        binding.setTitle(Formatter.formatFileSize(this, total * 1024));
    }

    @Override
    public void notifyStatus(DeviceFile file, int statusCode, String detail) {
        // Unknown codes map to null and are ignored; only the three cases below produce feedback.
        DeviceFileStatus status = DeviceFileStatus.fromValue(statusCode);
        if (status == null) {
            return;
        }

        switch (status) {
            case STATUS_DELETED:
                showToastRes(R.string.toast_delete_successful);
                removeMapView(file.getId());
                break;
            case STATUS_DELETE_FAIL:
                showToastRes(R.string.toast_delete_failed);
                break;
            case STATUS_GET_FILE_LIST_FAIL:
                showToastRes(R.string.device_bici_sync_toast_get_file_failed);
                break;
            default:
                break;
        }
    }

    @Override
    public void onTaskReady(SyncTask task) {
        super.onTaskReady(task);
        // Without a client there is nothing to listen to or refresh.
        if (syncClient == null) {
            return;
        }

        // add listener
        syncClient.addListener(this);

        // Posting defers autoRefresh to the refresh layout's message queue instead of running it
        // inside this callback; the refresh itself starts the device and the client.
        binding.refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                binding.refreshLayout.autoRefresh();
            }
        });
    }

    @Override
    public void onTaskDone(SyncTask task) {
        super.onTaskDone(task);
        if (task != null) {
            // Keeps listening on the finished task so that its later status events still reach
            // notifyStatus.
            task.addListener(this);
        }
    }

    @Override
    protected String getSyncKey() {
        return SprintMapSync.class.getName();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the sync screen forces a reload of the list.
        if (requestCode == REQUEST_SYNC && resultCode == RESULT_OK) {
            binding.refreshLayout.autoRefresh();
        }
    }

    /**
     * The remaining SyncListener and dialog-view callbacks are empty here. The file list, the
     * status codes and the total size are the only events this screen renders.
     */
    @Override
    public void notifyByte(byte b) {
    }

    @Override
    public void onSegmentProgress(SprintFrame frame, float progress) {
    }

    @Override
    public void onBackPressed() {
        // Back always closes the screen directly.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Stops the adapter bound in onCreate after the base class has torn down.
            presenter.stop();
        }
    }

    @Override
    public void onDeviceStatus(SmartDevice device, int event, int status) {}

    @Override
    public void notifyProgress(DeviceFile file, float progress) {
    }

    @Override
    public void showInfo(String msg) {
    }

    @Override
    public void showWarning(String msg) {
    }

    @Override
    public void setButtonEnabled(boolean isBusy) {

    }

    @Override
    public void showTitle(String title) {

    }

    @Override
    public void showSubtitle(String subtitle) {

    }

    @Override
    public void showHint(String hint) {
    }

    @Override
    public void showErrorCode(int percent) {
    }

    @Override
    public void showStatusText(String detail) {
    }

    @Override
    public void showFileName(String notice) {
    }

    @Override
    public Context getDeviceContext() {
        return this;
    }

    @Override
    public void onSyncStarted(SyncTask task) {
    }

    @Override
    public void onSyncStopped(SyncTask task) {
    }
}
