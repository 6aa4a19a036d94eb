// Stand-in for the ANT+ plugin library (com.dsi.ant.plugins.antplus), not served by any registry;
// minified member names are the ones its callers use. The handle of one access request.
package com.dsi.ant.plugins.antplus.pccbase;

public class PccReleaseHandle<T extends AntPluginPcc> {
    private final T pcc;

    PccReleaseHandle(T pcc) {
        this.pcc = pcc;
    }

    /** Closes the request, releasing the device if access was granted. */
    public void c() {
        if (pcc != null) {
            pcc.s();
        }
    }
}
