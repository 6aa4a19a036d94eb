// Stand-in for the ANT+ plugin library (com.dsi.ant.plugins.antplus), not served by any registry.
// The handle of one access request.
package com.dsi.ant.plugins.antplus.pccbase;

public class PccReleaseHandle<T extends AntPluginPcc> {
    private final T pcc;

    PccReleaseHandle(T pcc) {
        this.pcc = pcc;
    }

    /** Closes the request, releasing the device if access was granted. */
    public void close() {
        if (pcc != null) {
            pcc.releaseAccess();
        }
    }
}
