/*
 * Answers connectivity questions from ConnectivityManager's active network. Only that one network
 * is inspected, so isOnline is true only when the active network is Wi-Fi or mobile and is
 * connected.
 */
package im.xingzhe.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.Nullable;

import im.xingzhe.App;

public class NetworkUtils {

    public static boolean isOnline() {
        return isConnectedToType(ConnectivityManager.TYPE_WIFI)
                || isConnectedToType(ConnectivityManager.TYPE_MOBILE);
    }

    public static boolean isWifiConnected() {
        return isConnectedToType(ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isMobileConnected() {
        return isConnectedToType(ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * Returns -1 for a null context or when there is no active network or it is unavailable. This
     * checks isAvailable, not isConnected, so it can report a type that the boolean checks would
     * treat as offline.
     */
    public static int getActiveNetworkType(Context context) {
        if (context != null) {
            NetworkInfo activeInfo = getActiveNetworkInfo(context);
            if (activeInfo != null && activeInfo.isAvailable()) {
                return activeInfo.getType();
            }
        }

        return -1;
    }

    /**
     * Uses the application instance as context, so callers need none, and the type and the
     * connected state must both match.
     */
    private static boolean isConnectedToType(int type) {
        NetworkInfo info = getActiveNetworkInfo(App.getInstance());
        return info != null && info.getType() == type && info.isConnected();
    }

    @Nullable
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }
}
