/*
 * Shows a pull-to-refresh list of the files a sync client reports and updates each row as sync
 * events arrive. onCreate builds the list and refresh header, then calls the inherited startSync.
 * When the superclass reports a ready task through onTaskReady, the activity registers itself as
 * the client's listener and starts the client, either directly or through an automatic refresh.
 * The client then calls notifyList to fill the adapter, and notifyProgress and notifyStatus to
 * update per-file item models and show toasts. syncClient and syncController are inherited fields
 * that may be null, so most handlers check them first.
 */
package im.xingzhe.activity.bluetooth;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import im.xingzhe.R;
import im.xingzhe.adapter.BoundSyncFileAdapter;
import im.xingzhe.adapter.SyncFileAdapter;
import im.xingzhe.databinding.sync.DeviceFileItemModel;
import im.xingzhe.devices.sync.SyncClassNames;
import im.xingzhe.lib.devices.core.sync.DeviceFile;
import im.xingzhe.lib.devices.core.sync.DeviceFileStatus;
import im.xingzhe.lib.devices.core.sync.SyncListener;
import im.xingzhe.lib.devices.core.sync.SyncTask;
import im.xingzhe.util.FileUtils;
import im.xingzhe.util.RecyclerViewHelper;
import im.xingzhe.view.BikeHeader;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;

import java.util.List;

public class GenericSyncActivity2 extends BaseSyncActivity
        implements SyncFileAdapter.SyncFileClickListener,
        SyncListener,
        RecyclerViewHelper.DragListener,
        RecyclerViewHelper.DragStartListener {
    /**
     * Intent extra key whose string selects the sync key returned by getSyncKey.
     */
    public static final String EXTRA_SYNC_MANAGER = "extra_sync_manager";

    private RecyclerView recyclerView;
    private PtrFrameLayout refreshLayout;
    private RecyclerViewHelper touchHelper;

    /**
     * Created lazily by the first non-null list in notifyList, so it is null until then and
     * getAdapter may return null.
     */
    private SyncFileAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_file_sync);
        // Views and the refresh layout are set up before startSync so they exist before any sync
        // callback touches refreshLayout or recyclerView.
        canShowMenu();
        startSync();
    }

    /**
     * Sets up the toolbar, title, a vertical list with dividers, the drag helper and the
     * pull-to-refresh header.
     */
    protected void canShowMenu() {
        initToolbar(true);
        setTitle(R.string.mine_title_history);
        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        refreshLayout = (PtrFrameLayout) findViewById(R.id.refresh_layout);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        touchHelper = new RecyclerViewHelper(this, this);
        touchHelper = new RecyclerViewHelper(this, this);
        // The helper reports drags back to this activity, which serves as both its DragListener
        // and DragStartListener; onDestroy releases it.
        touchHelper.attachToRecyclerView(recyclerView);

        // The same BikeHeader is registered as a UI handler, so it receives pull and refresh
        // state, and is also shown as the visible header.
        final BikeHeader bikeHeader = new BikeHeader(this);
        refreshLayout.addPtrUIHandler(bikeHeader);
        refreshLayout.setHeaderView(bikeHeader);
        // A pull restarts the client. The refresh indicator is cleared only in notifyList, so it
        // stays visible until a file list arrives.
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                if (syncClient != null) {
                    syncClient.start();
                }
            }
        });
    }

    public PtrFrameLayout getRefreshLayout() {
        return refreshLayout;
    }

    public SyncFileAdapter getAdapter() {
        return adapter;
    }

    /**
     * Subclasses can override this to supply another SyncFileAdapter; it is called only once, when
     * the first non-null list arrives.
     */
    protected SyncFileAdapter createAdapter() {
        return new BoundSyncFileAdapter();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_device_sync, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The sync-all item is reported as handled (true) whether or not a client exists.
        if (item.getItemId() == R.id.menu_item_sync_all) {
            if (syncClient != null) {
                syncClient.isSyncing();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showItemMenu(RecyclerView.ViewHolder viewHolder) {
        // Maps the holder's current position to a file; a null result means no popup is shown.
        DeviceFile file = adapter.getFileAt(viewHolder.getAdapterPosition());
        if (file == null) {
            return;
        }

        // The id is captured now, so a later popup click acts on this file even if the list
        // changes in between.
        final long id = file.getId();
        final PopupMenu menu = new PopupMenu(this, viewHolder.itemView);
        menu.inflate(R.menu.menu_device_sync_item);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            // The handler ignores which popup item was chosen and always asks the client to delete
            // the captured id.
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                syncClient.delete(id);
                return true;
            }
        });
        menu.show();
    }

    @Override
    public void onItemClick(DeviceFile file) {
        // Acts only when a client exists and the file's local path is missing; files already on
        // disk produce no call.
        if (syncClient != null && file != null && !FileUtils.fileExists(file.getPath())) {
            syncClient.isSynced(file.getId());
        }
    }

    @Override
    public void notifyList(List<DeviceFile> files) {
        // The refresh animation ends first, whether the list arrived or failed.
        refreshLayout.refreshComplete();
        // A null list counts as a failure: a toast is shown and the adapter keeps its current
        // content.
        if (files == null) {
            showToastRes(R.string.str_sync_get_files_fail);
        } else {
            if (adapter == null) {
                adapter = createAdapter();
                adapter.setClickListener(this);
                recyclerView.setAdapter(adapter);
            }

            // The client is handed to the adapter again on every list, not only when the adapter
            // is first created.
            adapter.setSyncManager(syncClient);
            adapter.setFiles(files);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyProgress(DeviceFile file, float progress) {
        // Rows are found by file id; with no adapter, or no item model for that id, the progress
        // update is dropped.
        DeviceFileItemModel binder = null;
        if (adapter != null) {
            binder = adapter.getBinder(file.getId());
        }

        if (binder != null) {
            if (syncClient != null) {
                binder.setSyncStatus(syncClient.getProgress(file.getId()));
            }
            binder.setProgress(progress);
        }
    }

    @Override
    public void notifyStatus(DeviceFile file, int status, String statusMsg) {
        DeviceFileItemModel binder = null;
        if (adapter != null) {
            binder = adapter.getBinder(file.getId());
        }

        // The raw status is written to the row even when it is not a known DeviceFileStatus.
        if (binder != null) {
            binder.setSyncStatus(status);
        }

        DeviceFileStatus fileStatus = DeviceFileStatus.fromValue(status);
        // Unknown status codes stop here, so they never produce a toast.
        if (fileStatus == null) {
            return;
        }

        if (syncClient != null) {
            // Sync result toasts are skipped while the activity is finishing; delete toasts below
            // are shown even then.
            if (!isFinishing()) {
                switch (fileStatus) {
                    case STATUS_SYNC_FAIL:
                        showToastRes(R.string.str_sync_failed);
                        break;
                    case STATUS_SYNCED:
                        showToastRes(R.string.str_sync_success);
                        break;
                }
            }

            switch (fileStatus) {
                case STATUS_DELETED:
                    showToastRes(R.string.toast_delete_successful);
                    break;
                case STATUS_DELETE_FAIL:
                    showToastRes(R.string.toast_delete_failed);
                    break;
            }
        }
    }

    @Override
    public void onTaskReady(SyncTask task) {
        // The superclass handles the task first, and only then does this activity register and
        // start the client.
        super.onTaskReady(task);
        if (syncClient != null) {
            syncClient.addListener(GenericSyncActivity2.this);
            // If a sync is already running, the client starts directly. Otherwise autoRefresh is
            // posted to a later turn of the UI thread's message queue, and the refresh it triggers
            // calls onRefreshBegin, which starts the client.
            if (isSyncRunning()) {
                syncClient.start();
            } else {
                refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.autoRefresh();
                    }
                });
            }
        }
    }

    @Override
    protected void setRunInBackground(boolean background) {
        // With no controller or no current task there is nothing to detach from.
        if (syncController != null) {
            SyncTask currentTask = syncController.getTask();
            if (currentTask != null) {
                // The activity detaches itself from the current task before the superclass switches
                // background mode.
                currentTask.removeListener(this);
            }
        }
        super.setRunInBackground(background);
    }

    @Override
    public void onTaskDone(SyncTask task) {
        super.onTaskDone(task);
        // The activity stops listening to the finished task; a null task is skipped.
        if (task != null) {
            task.removeListener(this);
        }
    }

    @Override
    protected String getSyncKey() {
        String key = getIntent().getStringExtra(EXTRA_SYNC_MANAGER);
        // Without the extra, for example when started by a plain intent, the key is
        // SyncClassNames.HANDLER_CLASS_NAME.
        return key != null ? key : SyncClassNames.HANDLER_CLASS_NAME;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the drag helper created in canShowMenu.
        if (touchHelper != null) {
            touchHelper.release();
        }
    }

    /**
     * No-op: attached view holders need no extra handling here.
     */
    @Override
    public void onViewHolderAttached(RecyclerView.ViewHolder viewHolder) {

    }

    /**
     * No-op: single bytes from the sync listener are ignored by this screen.
     */
    @Override
    public void notifyByte(byte nextByte) {

    }
}
