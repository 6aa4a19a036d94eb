/*
 * Hosts the push SDK's service by forwarding each lifecycle callback to the GTServiceManager
 * singleton obtained in onCreate, and returns its results as this service's restart mode and
 * binder.
 */
package im.xingzhe.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.GTServiceManager;

public class GTPushService extends Service {

    private GTServiceManager serviceManager;


    @Override
    public void onCreate() {
        super.onCreate();
        serviceManager = GTServiceManager.getInstance();
        serviceManager.onCreate(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // The manager's return value, not the one from super, sets the restart behaviour.
        return serviceManager.onStartCommand(this, intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return serviceManager.onBind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        serviceManager.onDestroy();
        // The field is cleared only after onDestroy has been forwarded to the manager.
        serviceManager = null;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        serviceManager.onLowMemory();
    }
}
