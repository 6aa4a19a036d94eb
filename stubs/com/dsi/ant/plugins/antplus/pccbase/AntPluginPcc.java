// Stand-in for the ANT+ plugin library (com.dsi.ant.plugins.antplus), not served by any registry;
// minified member names are the ones its callers use. Access to one device, granted only for a device in
// range of the stand-in radio (see pcc.MultiDeviceSearch.addDevice); such a device sends no data.
package com.dsi.ant.plugins.antplus.pccbase;

import com.dsi.ant.plugins.antplus.pcc.defines.DeviceState;
import com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult;

public abstract class AntPluginPcc {
    private final a_3 stateReceiver;
    private DeviceState state = DeviceState.TRACKING;

    protected AntPluginPcc(a_3 stateReceiver) {
        this.stateReceiver = stateReceiver;
    }

    /** Receives device state changes. */
    public interface a_3 {
        void a(DeviceState newDeviceState);
    }

    /** Receives the answer to an access request. */
    public interface b_2<T extends AntPluginPcc> {
        void a(T pcc, RequestAccessResult resultCode, DeviceState initialDeviceState);
    }

    /** The current device state. */
    public DeviceState r() {
        return state;
    }

    /** Releases the access; the device is then dead to this pcc. */
    public void s() {
        if (state != DeviceState.DEAD) {
            state = DeviceState.DEAD;
            if (stateReceiver != null) {
                stateReceiver.a(state);
            }
        }
    }

    /** Answers an access request: granted with the pcc, or a search timeout when it is null. */
    protected static <T extends AntPluginPcc> PccReleaseHandle<T> answer(T pcc, b_2<T> resultReceiver) {
        if (pcc != null) {
            resultReceiver.a(pcc, RequestAccessResult.SUCCESS, DeviceState.TRACKING);
        } else {
            resultReceiver.a(null, RequestAccessResult.SEARCH_TIMEOUT, DeviceState.DEAD);
        }
        return new PccReleaseHandle<>(pcc);
    }
}
