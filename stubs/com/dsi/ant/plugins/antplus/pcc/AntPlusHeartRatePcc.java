// Stand-in for the ANT+ plugin library (com.dsi.ant.plugins.antplus), not served by any registry.
// Access to a heart-rate monitor.
package com.dsi.ant.plugins.antplus.pcc;

import android.content.Context;

import com.dsi.ant.plugins.antplus.pcc.defines.DeviceType;
import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;
import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc;
import com.dsi.ant.plugins.antplus.pccbase.PccReleaseHandle;

import java.math.BigDecimal;
import java.util.EnumSet;

public class AntPlusHeartRatePcc extends AntPluginPcc {
    private IHeartRateDataReceiver heartRateReceiver;

    private AntPlusHeartRatePcc(AntPluginPcc.IDeviceStateChangeReceiver stateReceiver) {
        super(stateReceiver);
    }

    /** Requests access to the heart-rate monitor with the given device number. */
    public static PccReleaseHandle<AntPlusHeartRatePcc> requestAccess(Context context, int deviceNumber, int searchProximityThreshold,
            AntPluginPcc.IPluginAccessResultReceiver<AntPlusHeartRatePcc> resultReceiver,
            AntPluginPcc.IDeviceStateChangeReceiver stateReceiver) {
        return answer(MultiDeviceSearch.isInRange(DeviceType.HEARTRATE, deviceNumber)
                ? new AntPlusHeartRatePcc(stateReceiver) : null, resultReceiver);
    }

    /** Subscribes to heart-rate data; null unsubscribes. */
    public void subscribeHeartRateDataEvent(IHeartRateDataReceiver receiver) {
        heartRateReceiver = receiver;
    }

    public enum DataState {
        LIVE_DATA, INITIAL_VALUE, ZERO_DETECTED, UNRECOGNIZED
    }

    /** Receives heart-rate data. */
    public interface IHeartRateDataReceiver {
        void onNewHeartRateData(long estTimestamp, EnumSet<EventFlag> eventFlags, int computedHeartRate, long heartBeatCount,
                BigDecimal heartBeatEventTime, DataState dataState);
    }
}
