// Stand-in for the Getui push SDK (com.igexin.sdk), not served by any registry: the work behind the app's
// push service. With the push server out of reach it keeps no connection.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class GTServiceManager {
    private static final GTServiceManager instance = new GTServiceManager();

    public static GTServiceManager getInstance() {
        return instance;
    }

    public void onCreate(Service service) {
    }

    public int onStartCommand(Service service, Intent intent, int flags, int startId) {
        return Service.START_NOT_STICKY;
    }

    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }
}
