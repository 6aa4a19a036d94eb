/*
 * Binds to the app's own device service and exposes its remote interface, queuing work until the
 * binder arrives. Runnables passed to post go into a lock-guarded list and run in posting order,
 * either at once when connected or from onServiceConnected once binding completes. Disconnection,
 * binder death and detach all drop the service reference, so later posts wait for the next
 * successful bind.
 */
package im.xingzhe.devices.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.RequiresPermission;

import im.xingzhe.lib.devices.manager.DeviceService;
import im.xingzhe.lib.devices.remote.IRemoteDeviceService;

import java.util.LinkedList;

public class DeviceServiceConnection implements IBinder.DeathRecipient, DeviceService  {

    @RequiresPermission("im.xingzhe.devices.device_service")
    private static final String SERVICE_ACTION = "im.xingzhe.devices.service";
    private static final String BIND_SERVICE_ACTION = "im.xingzhe.devices.bind_service";

    private IRemoteDeviceService service;
    private final Object lock = new Object();
    private LinkedList<Runnable> pendingTasks;

    public DeviceServiceConnection() {

    }

    @Override
    public void post(Runnable runnable) {
        // 保存当前待执行任务
        synchronized (lock) {
            if (pendingTasks == null) {
                pendingTasks = new LinkedList<>();
            }
            pendingTasks.add(runnable);
        }
        if (isConnected()) {
            // 如果连接成功，执行代理任务
            runPendingTasks();
        }
    }

    private void runPendingTasks() {
        synchronized (lock) {
            if (pendingTasks != null && !pendingTasks.isEmpty()) {
                // Tasks run while the lock is held, on whichever thread called post or
                // onServiceConnected.
                for (Runnable r : pendingTasks) {
                    if (r != null) {
                        r.run();
                    }
                }
                pendingTasks.clear();
            }
        }
    }

    private boolean isConnected() {
        return service != null;
    }

    @Override
    public void attach(Context context) {
        // Repeated attach calls while bound do nothing, so only one binding is made.
        if (isConnected()) {
            return;
        }
        Intent intent = new Intent(SERVICE_ACTION);
        // Setting the package limits the action to this app's own service, and BIND_AUTO_CREATE
        // starts it if it is not running.
        intent.setPackage(context.getPackageName());
        context.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void detach(Context context) {
        if (!isConnected()) {
            return;
        }
        context.unbindService(this);
        service = null;
    }

    @Override
    public IRemoteDeviceService getRemoteService() {
        return service;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        try {
            // Registering as death recipient lets binderDied clear the reference if the service
            // process dies; a failed link is ignored and the connection still goes ahead.
            iBinder.linkToDeath(this, 0);
        } catch (RemoteException ignored) {
        }
        service = IRemoteDeviceService.Stub.asInterface(iBinder);
        runPendingTasks();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        service = null;
    }

    @Override
    public void binderDied() {
        service = null;
    }
}
