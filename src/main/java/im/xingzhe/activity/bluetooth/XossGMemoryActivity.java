/*
 * Shows a device's memory and the workout files stored on it, lets the user select files, and
 * deletes them on the device through the sync client. The file list and the total and remaining
 * memory arrive as intent extras. onCreate turns each file into an XossGMemoryBean, fills the
 * list, calls startSync, and shows a memory text with an animated used-memory bar. When
 * onTaskReady runs, the activity registers as the task's listener and requests a fresh list, which
 * comes back in notifyList. Delete results arrive in notifyStatus, which updates the beans, the
 * selection state and the bar, and finish returns the current file list as the activity result.
 */
package im.xingzhe.activity.bluetooth;

import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import im.xingzhe.R;
import im.xingzhe.adapter.HeaderFooterAdapter2;
import im.xingzhe.adapter.XossGMemoryAdapter;
import im.xingzhe.devices.sync.SyncClassNames;
import im.xingzhe.lib.devices.core.sync.DeviceFile;
import im.xingzhe.lib.devices.core.sync.DeviceFileStatus;
import im.xingzhe.lib.devices.core.sync.FitDeviceFile;
import im.xingzhe.lib.devices.core.sync.SyncListener;
import im.xingzhe.lib.devices.core.sync.SyncTask;
import im.xingzhe.model.XossGMemoryBean;
import im.xingzhe.util.FileUtils;
import im.xingzhe.view.StyledAlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives list answers, per-file status and raw status bytes from the sync task as its
 * SyncListener once onTaskReady has registered it.
 */
public class XossGMemoryActivity extends BaseSyncActivity implements SyncListener {

    @InjectView(R.id.tv_xoss_g_memory)
    TextView mTvXossGMemory;
    @InjectView(R.id.pb_memory)
    ProgressBar mPbMemory;
    @InjectView(R.id.rv_workouts)
    RecyclerView mRvWorkouts;
    @InjectView(R.id.tv_select_all)
    TextView mTvSelectAll;
    @InjectView(R.id.tv_select_synced)
    TextView mTvSelectSynced;
    @InjectView(R.id.btn_delete)
    Button mBtnDelete;
    @InjectView(R.id.ll_delete)
    LinearLayout mLlDelete;

    private XossGMemoryAdapter adapter;
    /**
     * Taken from the intent, replaced by notifyList, and returned to the caller in finish.
     */
    List<FitDeviceFile> deviceFiles;

    /**
     * One bean per entry of deviceFiles, at the same index; loadBeans rebuilds it in place and the
     * adapter is given this list.
     */
    List<XossGMemoryBean> memoryBeans = new ArrayList<>();
    /**
     * Never changed in this class, so item taps always toggle selection.
     */
    private boolean selectionMode = true;
    /**
     * allSelected and syncedSelected are mutually exclusive: every path that sets one to true sets
     * the other to false. loadBeans uses them to preselect beans.
     */
    private boolean allSelected;
    private boolean syncedSelected;

    private Drawable selectedIcon;
    private Drawable unselectedIcon;

    // 已同步文件数量
    int syncedCount = 0;
    /**
     * Memory sizes are treated as kilobytes: they are multiplied by 1024 before being formatted as
     * bytes or combined with file sizes.
     */
    private int totalMemory;
    private int remainingMemory;

    // 进度条
    private ValueAnimator progressAnimator;
    /**
     * Last used-memory percentage shown by the bar; the next animation starts from this value.
     */
    private int usedPercent;

    /**
     * Views are injected before anything touches them. loadBeans runs before initViews so the
     * adapter is created around an already filled list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xoss_g_memory);
        ButterKnife.inject(this);

        deviceFiles = getIntent().getParcelableArrayListExtra("file_list");
        // Without a file list there is nothing to show; returning right after finish keeps
        // loadBeans from iterating a null list.
        if (deviceFiles == null) {
            finish();
            return;
        }
        totalMemory = getIntent().getIntExtra("total_memory", 0);
        remainingMemory = getIntent().getIntExtra("remaining_memory", 0);

        loadBeans();
        initViews();
        startSync();

        canShowMenu();
    }

    /**
     * Sets the memory text and animates the bar from 0 to the used percentage. The distance figure
     * is integer arithmetic on remainingMemory: with 10240, 10240 * 1024 / 30 = 349525, divided by
     * 3600 gives 97, and times 20 gives 1940.
     */
    private void canShowMenu() {
        // 预估可记录km
        int usedSpeed = remainingMemory * 1024 / 30;
        int usedHour = usedSpeed / 3600;
        int kmFor20H = usedHour * 20;
        String hint = "共" + Formatter.formatFileSize(this, totalMemory * 1024)
                + "，剩余" + Formatter.formatFileSize(this, remainingMemory * 1024)
                + ",约可记录" + kmFor20H + "KM";
        // The resource string receives the total size, the used size (total minus remaining) and
        // the distance figure.
        mTvXossGMemory.setText(
                getString(
                        R.string.device_memory_info,
                        Formatter.formatFileSize(this, totalMemory * 1024),
                        Formatter.formatFileSize(this, (totalMemory - remainingMemory) * 1024),
                        kmFor20H
                )
        );

        // Float division: 1000 remaining of 4000 total gives 0.25, so usedPercent is 75. With 0 of
        // 0 the quotient is NaN, which casts to 0, so the bar targets 100.
        float freeMemoryPercent = (float) remainingMemory / totalMemory;
        usedPercent = 100 - (int) (freeMemoryPercent * 100);

        progressAnimator = new ValueAnimator();
        progressAnimator.setIntValues(0, usedPercent);
        progressAnimator.setDuration(1000L);
        progressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPbMemory.setProgress((int) animation.getAnimatedValue());
            }
        });
        // Posting the start runs the animation on the UI thread after the messages already queued.
        mPbMemory.post(new Runnable() {
            @Override
            public void run() {
                progressAnimator.start();
            }
        });
    }

    /**
     * Rebuilds memoryBeans from deviceFiles. A file counts as synced when a file exists at its
     * path, and only synced files raise syncedCount. syncedSelected preselects synced beans and
     * allSelected preselects every bean. With neither flag set, no bean is selected, so selections
     * made by hand are dropped.
     */
    private void loadBeans() {
        syncedCount = 0;
        memoryBeans.clear();

        XossGMemoryBean bean;
        for (FitDeviceFile file : deviceFiles) {
            bean = new XossGMemoryBean();
            // 判断文件是否存在
            if (FileUtils.fileExists(file.getPath())) {
                bean.setSynced(true);
                syncedCount++;
                if (syncedSelected) {
                    bean.setSelected(true);
                }
            } else {
                bean.setSynced(false);
            }
            if (allSelected) {
                bean.setSelected(true);
            }
            bean.setDeviceFile(file);
            memoryBeans.add(bean);
        }
        // adapter is still null during the call from onCreate, because initViews creates it
        // afterwards.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the list with an empty 100-pixel header view above the rows, and attaches the tap and
     * long-press handlers to the inner adapter.
     */
    private void initViews() {
        initToolbar(true);
        setTitle("小G内存管理");

        selectedIcon = getResources().getDrawable(R.drawable.ic_xoss_g_selected);
        unselectedIcon = getResources().getDrawable(R.drawable.ic_xoss_g_no_selected);

        mRvWorkouts.setLayoutManager(new LinearLayoutManager(this));
        adapter = new XossGMemoryAdapter();
        adapter.setBeans(memoryBeans);
        HeaderFooterAdapter2 wrapper = new HeaderFooterAdapter2(adapter);
        View header = new View(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
                );
        params.height = 100;
        header.setLayoutParams(params);
        wrapper.addHeader(header);
        mRvWorkouts.setAdapter(wrapper);

        adapter.setOnItemClickListener(new XossGMemoryAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                if (selectionMode) {
                    XossGMemoryBean bean = memoryBeans.get(position);
                    bean.setSelected(!bean.isSelected());
                    adapter.notifyItemChanged(position);

                    // The flags are recomputed from the current selection. Example: with 5 beans
                    // of which 2 are synced, selecting exactly those 2 matches syncedCount and
                    // both are synced, so syncedSelected becomes true; selecting all 5 sets
                    // allSelected instead.
                    List<XossGMemoryBean> selectedBeans = adapter.getSelectedBeans();
                    if (selectedBeans.size() > 0) {
                        // 有选中时
                        // 全部选中
                        if (selectedBeans.size() == memoryBeans.size()) {
                            allSelected = true;
                            syncedSelected = false;
                        } else {
                            allSelected = false;
                            // 全选已同步
                            if (selectedBeans.size() == syncedCount) {
                                for (XossGMemoryBean bean1 : selectedBeans) {
                                    if (!bean1.isSynced()) {
                                        return;
                                    }
                                }
                                syncedSelected = true;
                            } else {
                                syncedSelected = false;
                            }
                        }
                    } else {
                        allSelected = syncedSelected = false;
                    }

                    // false keeps the hand-made selection: only the icons change and the beans are
                    // not rebuilt.
                    updateSelectionUi(false);
                }
            }
        });
        adapter.setOnItemLongClickListener(new XossGMemoryAdapter.OnItemLongClickListener() {
            @Override
            public void onLongClick(final int position, View anchor) {
                // 弹出操作菜单
                XossGMemoryBean bean = memoryBeans.get(position);
                // A missing bean, or a bean without a device file, shows no menu.
                if (bean == null) {
                    return;
                }
                final FitDeviceFile deviceFile = bean.getDeviceFile();
                if (deviceFile == null) {
                    return;
                }
                final long fileId = deviceFile.getId();

                PopupMenu popupMenu = new PopupMenu(XossGMemoryActivity.this, anchor);
                popupMenu.inflate(R.menu.menu_device_sync_item);
                // The listener does not check which menu item was chosen, so any choice deletes
                // this file. The outcome comes back through notifyStatus.
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        syncClient.delete(fileId);
                        return true;
                    }
                });
                popupMenu.show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_batch_device, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Batch delete asks for confirmation first; only the positive button calls
        // syncClient.reset, and cancel just closes the dialog.
        if (item.getItemId() == R.id.menu_item_batch_delete) {
            new StyledAlertDialogBuilder(this)
                    .setTitle("删除所有轨迹？")
                    .setMessage("删除本地及码表所有轨迹记录")
                    .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The loading dialog is dismissed in notifyStatus, which runs
                            // for any status.
                            syncClient.reset();
                            showMessage("轨迹删除中...", true);
                        }
                    })
                    .setNegativeButton(R.string.dialog_btn_cancel, null)
                    .show();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getSyncKey() {
        return SyncClassNames.RECORD_CLASS_NAME;
    }

    @Override
    public void notifyList(List<DeviceFile> deviceFiles) {
        // Replaces the file list with the task's answer, rebuilds the beans using the current
        // selection flags, and closes the loading message that onTaskReady shows.
        this.deviceFiles = toFitFiles(deviceFiles);
        loadBeans();
        dismissDialog();
    }

    @Override
    public void notifyStatus(DeviceFile file, int status, String message) {
        // Closed first, so the loading message disappears for any status, even one that fromValue
        // cannot map.
        dismissDialog();
        final DeviceFileStatus devStatus = DeviceFileStatus.fromValue(status);
        if (devStatus == null) {
            return;
        }

        switch (devStatus) {
            case STATUS_DELETED_ALL:
                showToast("全部删除完毕");
                // Clearing deviceFiles and then rebuilding leaves the list empty and syncedCount
                // at 0.
                deviceFiles.clear();
                loadBeans();
                break;
            case STATUS_DELETE_ALL_FAIL:
                showToast("全部删除失败");
                break;
            case STATUS_DELETED:
                showToastRes(R.string.toast_delete_successful);

                // Drops the deleted file from both lists and adds its size back to
                // remainingMemory. The two lists share indices because loadBeans builds one bean
                // per file in order, which is why the same i removes from each.
                if (adapter != null) {
                    int percent = 0;
                    for (int i = 0; i < memoryBeans.size(); i++) {
                        FitDeviceFile fitFile = memoryBeans.get(i).getDeviceFile();
                        if (fitFile.getId() == file.getId()) {
                            memoryBeans.remove(i);
                            deviceFiles.remove(i);
                            if (fitFile.getSize() > 0) {
                                // New used percentage that counts the freed bytes. Example: 1000
                                // KB remaining of 4000 KB and a file of 1024000 bytes give
                                // (1024000 + 1024000) / 4096000 * 100 = 50, so percent is 50 and
                                // remainingMemory becomes 2000.
                                percent = 100 - (int)((float) (remainingMemory * 1024 + fitFile.getSize()) / (totalMemory * 1024) * 100);
                                remainingMemory += (int) (fitFile.getSize() / 1024);
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();

                    // After a removal the selection no longer matches either preset, so both flags
                    // are cleared and only the icons are refreshed.
                    allSelected = false;
                    syncedSelected = false;
                    updateSelectionUi(false);

                    // percent stays 0 when no bean matched or the file reported no size, and then
                    // the bar is left unchanged.
                    if (percent > 0) {
                        progressAnimator.setIntValues(usedPercent, percent);
                        progressAnimator.start();
                        usedPercent = percent;
                    }
                }
                break;
            case STATUS_DELETE_FAIL:
                showToastRes(R.string.toast_delete_failed);
                break;
        }
    }

    @Override
    public void notifyProgress(DeviceFile file, float progress) {

    }

    @Override
    public void notifyByte(byte status) {
        // The cast is needed because 0xAC is the int 172, outside the byte range; as a byte it is
        // -84, which is the value status holds when that byte arrives.
        if (status == (byte) 0xAC) {
            showToastRes(R.string.device_motioning);
        }
    }

    @Override
    public void onTaskReady(SyncTask task) {
        super.onTaskReady(task);
        // 任务就绪
        if (syncClient != null) {
            // Register before requesting the list so the notifyList answer reaches this
            // activity.
            syncClient.addListener(this);

            showMessage("文件列表刷新...", true);
            syncClient.start();
        }
    }

    /**
     * Detaches this screen from the task, then always passes true to the base class, whatever
     * value was given.
     */
    @Override
    protected void setRunInBackground(boolean runInBackground) {
        if (syncController != null) {
            SyncTask task = syncController.getTask();
            if (task != null) {
                task.removeListener(this);
            }
        }
        super.setRunInBackground(true);
    }

    /**
     * Stops listening once the task is done, matching the addListener in onTaskReady.
     */
    @Override
    public void onTaskDone(SyncTask task) {
        super.onTaskDone(task);
        if (task != null) {
            task.removeListener(this);
        }
    }

    /**
     * Shared handler for the three bottom controls, told apart by view id.
     */
    @OnClick({R.id.tv_select_all, R.id.tv_select_synced, R.id.btn_delete})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_select_all:
                // 全选
                if (!allSelected) {
                    allSelected = true;
                    syncedSelected = false;
                    updateSelectionUi(true);
                }
                break;
            case R.id.tv_select_synced:
                // 选择已同步
                if (!syncedSelected) {
                    syncedSelected = true;
                    allSelected = false;
                    updateSelectionUi(true);
                }
                break;
            case R.id.btn_delete:
                // 删除
                if (syncClient == null || adapter == null) {
                    return;
                }
                List<XossGMemoryBean> beans = adapter.getSelectedBeans();
                // Sends one delete request per selected file; each answer arrives separately in
                // notifyStatus.
                for (XossGMemoryBean bean : beans) {
                    syncClient.delete(bean.getDeviceFile().getId());
                }
                break;
        }
    }

    /**
     * Shows the selected icon on at most one of the two preset buttons, following the flags.
     * Passing true also rebuilds the beans from those flags.
     */
    private void updateSelectionUi(boolean refreshList) {
        if (allSelected)  {
            mTvSelectAll.setCompoundDrawablesWithIntrinsicBounds(selectedIcon, null, null, null);
            mTvSelectSynced.setCompoundDrawablesWithIntrinsicBounds(unselectedIcon, null, null, null);
        } else if (syncedSelected) {
            mTvSelectAll.setCompoundDrawablesWithIntrinsicBounds(unselectedIcon, null, null, null);
            mTvSelectSynced.setCompoundDrawablesWithIntrinsicBounds(selectedIcon, null, null, null);
        } else {
            mTvSelectAll.setCompoundDrawablesWithIntrinsicBounds(unselectedIcon, null, null, null);
            mTvSelectSynced.setCompoundDrawablesWithIntrinsicBounds(unselectedIcon, null, null, null);
        }
        if (refreshList) {
            loadBeans();
        }
    }

    /**
     * Always returns RESULT_OK with the current file list, so the caller sees the deletions made
     * here. When onCreate finished early, the extra holds null.
     */
    @Override
    public void finish() {
        Intent data = new Intent();
        data.putParcelableArrayListExtra("file_list", (ArrayList<? extends Parcelable>) deviceFiles);
        setResult(RESULT_OK, data);
        super.finish();
    }

    /**
     * A null list gives an empty one. Each element is cast, so any file that is not a
     * FitDeviceFile throws ClassCastException.
     */
    private List<FitDeviceFile> toFitFiles(List<DeviceFile> deviceFiles) {
        List<FitDeviceFile> fitDeviceFiles = new ArrayList<>();
        if (deviceFiles == null) {
            return fitDeviceFiles;
        }
        for (DeviceFile file : deviceFiles) {
            fitDeviceFiles.add((FitDeviceFile) file);
        }
        return fitDeviceFiles;
    }
}
