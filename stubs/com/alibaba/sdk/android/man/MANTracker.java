// Stand-in for Alibaba mobile analytics MAN (com.alibaba.sdk.android.man), not served by any registry.
// The analytics server cannot be reached from here, so hits are dropped.
package com.alibaba.sdk.android.man;

import java.util.Map;

public class MANTracker {
    public void send(Map<String, String> hit) {
    }
}
