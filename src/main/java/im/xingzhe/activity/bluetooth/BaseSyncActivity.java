/*
 * Base for activities that drive a device sync through a bound SyncService. Subclasses supply a
 * sync key and may override the service class and the extras. startSync builds a SyncConnection
 * from these values plus the intent's device address, then binds it. The connection reports its
 * task through onTaskReady and onTaskDone. onDestroy unbinds, asking to keep running in the
 * background while a sync is still active.
 */
package im.xingzhe.activity.bluetooth;

import android.content.ComponentName;
import android.os.Bundle;

import im.xingzhe.R;
import im.xingzhe.lib.devices.core.sync.SyncConnection;
import im.xingzhe.lib.devices.core.sync.SyncService;
import im.xingzhe.lib.devices.core.sync.SyncTask;
import im.xingzhe.mvp.view.activity.BaseViewActivity;
import im.xingzhe.service.AppSyncService;

public abstract class BaseSyncActivity extends BaseViewActivity implements SyncConnection.Listener{

    public static final String EXTRA_SHOULD_REQUEST_RUNNING_IN_BACKGROUND = "extra_should_request_running_in_background";

    protected SyncTask syncClient;
    protected SyncConnection syncController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 创建同步连接，参数不全时提示错误并关闭页面
     */
    private void canShowMenu(){
        // Both the address and the key must be non-null; the extras may be null. Otherwise the
        // page shows a parameter error and finishes, leaving syncController null so that startSync
        // skips binding.
        String deviceAddr = getDeviceAddress();
        String syncKey = getSyncKey();
        Bundle extras = getSyncExtras();
        ComponentName cn = new ComponentName(this, getServiceClass());
        if (deviceAddr != null && syncKey != null){
            syncController = new SyncConnection(cn, deviceAddr, syncKey, extras, this);
        } else {
            showToastRes(R.string.params_error);
            this.finish();
        }
    }

    /**
     * 开始同步
     */
    protected void startSync(){
        canShowMenu();
        if (syncController != null){
            syncController.bind(this);
        }
    }

    /**
     * 设置是否在后台继续同步
     */
    protected void setRunInBackground(boolean inBackground) {
        if (syncController != null) {
            // The flag tells the connection whether its task may go on once this activity is gone.
            syncController.unbind(this, inBackground);
        }
    }

    protected boolean shouldKeepSyncing() {
        return isSyncRunning();
    }

    protected String getDeviceAddress(){
        return getIntent().getStringExtra("EXTRA_DEVICE_ADDRESS");
    }

    protected boolean isSyncRunning() {
        // The static check also finds a task with the same key and address that an earlier
        // instance of this page started, so a reopened page still reports it as running.
        return (syncController != null && syncController.isActive())
                || SyncConnection.isTaskActive(getSyncKey(), getDeviceAddress());
    }

    @Override
    public void onTaskReady(SyncTask client) {
        syncClient = client;
    }

    @Override
    public void onTaskDone(SyncTask client) {
        syncClient = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This runs after super.onDestroy. Subclasses can override shouldKeepSyncing to end the
        // task with the page instead of leaving it running.
        setRunInBackground(shouldKeepSyncing());
    }

    /**
     * 提供 SyncService 的 Class
     */
    protected Class<? extends SyncService> getServiceClass() {
        return AppSyncService.class;
    }

    /**
     * 获取唯一的 SyncKey，用于保证在子类中唯一区别于别的 SyncService
     */
    protected abstract String getSyncKey();

    /**
     * 获取同步时额外的参数，默认实现为返回 null，即无额外参数
     */
    protected Bundle getSyncExtras() {
        return null;
    }
}
