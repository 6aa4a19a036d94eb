/*
 * Implements DeviceService with no connection: the binder callbacks, attach and detach do nothing,
 * post drops the task without running it, and getRemoteService returns null.
 */
package im.xingzhe.lib.devices.mock;

import android.content.ComponentName;
import android.content.Context;
import android.os.IBinder;

import im.xingzhe.lib.devices.manager.DeviceService;
import im.xingzhe.lib.devices.remote.IRemoteDeviceService;

public class MockServiceBinder implements DeviceService {
    /**
     * 服务连接成功的回调方法.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {

    }

    /**
     * 当意外时，断开服务时调用.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {

    }

    /**
     * 获取远程服务{@link IRemoteDeviceService}
     */
    @Override
    public IRemoteDeviceService getRemoteService() {

        // Null even after attach or onServiceConnected, because neither stores the binder.
        return null;
    }

    /**
     * 绑定服务.
     *
     * @param context 上下文
     */
    @Override
    public void attach(Context context) {

    }

    /**
     * 投递任务.
     */
    @Override
    public void post(Runnable task) {

    }

    /**
     * 断开服务BINDER.
     *
     * @param context 上下文
     */
    @Override
    public void detach(Context context) {

    }
}
