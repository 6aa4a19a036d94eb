/*
 * Maps the active network type from NetworkUtils to a NetworkState (0 is mobile, 1 is wifi,
 * anything else is disabled) and acts only when it differs from the app-wide App.networkState. A
 * change to a connected state starts two sync tasks and sends pending posts unless a workout is
 * running. The shared field is updated after handling, so repeated broadcasts for the same state
 * do nothing.
 */
package im.xingzhe.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import im.xingzhe.App;
import im.xingzhe.calc.display.RemoteServiceManager;
import im.xingzhe.service.PostQueueService;
import im.xingzhe.service.SyncTaskService;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.Enums;
import im.xingzhe.util.NetworkUtils;

public class ConnectivityChangedReceiver extends BroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {
        int netState = NetworkUtils.getActiveNetworkType(context);
        
        Enums.NetworkState state;
        if (netState == 0) {
            state = Enums.NetworkState.mobile;
        } else if (netState == 1) {
            state = Enums.NetworkState.wifi;
        } else {
            state = Enums.NetworkState.disable;
        }
        
        if (App.networkState != state) {
            if (state == Enums.NetworkState.disable) {
                handleNetworkDisabled();
            } else {
                handleNetworkConnected(state);
            }
            App.networkState = state;
            BikeLogger.logInfo("bici_bike", "connection changed ! --- " + state.toString());
        }
    }
    
    private void handleNetworkConnected(Enums.NetworkState state) {
        // Only sync while no workout is in progress
        if (!RemoteServiceManager.getInstance().isSporting()) {
            // Wifi-to-mobile and mobile-to-wifi switches also reach this point, not just
            // reconnection after no network.
            SyncTaskService.start(App.getInstance(), 1, true);
            SyncTaskService.start(App.getInstance(), 6, true);
            PostQueueService.sendPending(App.getInstance(), false);
        }
    }
    
    private void handleNetworkDisabled() {
        
    }
}
