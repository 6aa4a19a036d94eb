// Stand-in for the ANT+ plugin library (com.dsi.ant.plugins.antplus), not served by any registry.
// Access to one device, granted only for a device in range of the stand-in radio (see pcc.MultiDeviceSearch.addDevice); such a device sends no data.
package com.dsi.ant.plugins.antplus.pccbase;

import com.dsi.ant.plugins.antplus.pcc.defines.DeviceState;
import com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult;

public abstract class AntPluginPcc {
    private final IDeviceStateChangeReceiver stateReceiver;
    private DeviceState state = DeviceState.TRACKING;

    protected AntPluginPcc(IDeviceStateChangeReceiver stateReceiver) {
        this.stateReceiver = stateReceiver;
    }

    /** Receives device state changes. */
    public interface IDeviceStateChangeReceiver {
        void onDeviceStateChange(DeviceState newDeviceState);
    }

    /** Receives the answer to an access request. */
    public interface IPluginAccessResultReceiver<T extends AntPluginPcc> {
        void onResultReceived(T pcc, RequestAccessResult resultCode, DeviceState initialDeviceState);
    }

    /** The current device state. */
    public DeviceState getCurrentDeviceState() {
        return state;
    }

    /** Releases the access; the device is then dead to this pcc. */
    public void releaseAccess() {
        if (state != DeviceState.DEAD) {
            state = DeviceState.DEAD;
            if (stateReceiver != null) {
                stateReceiver.onDeviceStateChange(state);
            }
        }
    }

    /** Answers an access request: granted with the pcc, or a search timeout when it is null. */
    protected static <T extends AntPluginPcc> PccReleaseHandle<T> answer(T pcc, IPluginAccessResultReceiver<T> resultReceiver) {
        if (pcc != null) {
            resultReceiver.onResultReceived(pcc, RequestAccessResult.SUCCESS, DeviceState.TRACKING);
        } else {
            resultReceiver.onResultReceived(null, RequestAccessResult.SEARCH_TIMEOUT, DeviceState.DEAD);
        }
        return new PccReleaseHandle<>(pcc);
    }
}
