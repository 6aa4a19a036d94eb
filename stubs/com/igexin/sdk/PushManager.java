// Stand-in for the Getui push SDK (com.igexin.sdk), not served by any registry. The push server cannot be
// reached from here, so registration never yields a client id and no message arrives.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager instance = new PushManager();

    public static PushManager getInstance() {
        return instance;
    }

    public void initialize(Context context, Class<?> pushServiceClass) {
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> intentServiceClass) {
    }

    public void turnOnPush(Context context) {
    }

    public void turnOffPush(Context context) {
    }

    public void stopService(Context context) {
    }

    /** The id given by the push server; null while none was received. */
    public String getClientid(Context context) {
        return null;
    }
}
