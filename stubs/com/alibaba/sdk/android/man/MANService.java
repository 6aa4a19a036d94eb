// Stand-in for Alibaba mobile analytics MAN (com.alibaba.sdk.android.man), not served by any registry.
package com.alibaba.sdk.android.man;

public class MANService {
    private final MANAnalytics analytics = new MANAnalytics();

    public MANAnalytics getMANAnalytics() {
        return analytics;
    }
}
