// Stand-in for Alibaba mobile analytics MAN (com.alibaba.sdk.android.man), not served by any registry.
// The analytics server cannot be reached from here, so nothing is sent.
package com.alibaba.sdk.android.man;

import android.app.Application;
import android.content.Context;

public class MANAnalytics {
    private final MANTracker tracker = new MANTracker();

    public void init(Application application, Context context) {
    }

    public void turnOffAutoPageTrack() {
    }

    public void updateUserAccount(String userNick, String userId) {
    }

    public MANTracker getDefaultTracker() {
        return tracker;
    }
}
