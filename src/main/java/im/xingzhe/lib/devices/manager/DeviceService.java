/*
 * Service connection that DeviceManager2 attaches to a context, reads the remote binder interface
 * from, and posts queued tasks through.
 */
package im.xingzhe.lib.devices.manager;

import android.content.Context;
import android.content.ServiceConnection;

import im.xingzhe.lib.devices.remote.IRemoteDeviceService;

public interface DeviceService extends ServiceConnection {
    void attach(Context context);

    void detach(Context context);

    IRemoteDeviceService getRemoteService();

    void post(Runnable runnable);
}
