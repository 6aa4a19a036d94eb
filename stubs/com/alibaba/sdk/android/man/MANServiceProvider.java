// Stand-in for Alibaba mobile analytics MAN (com.alibaba.sdk.android.man), not served by any registry.
package com.alibaba.sdk.android.man;

public class MANServiceProvider {
    private static final MANService service = new MANService();

    public static MANService getService() {
        return service;
    }
}
