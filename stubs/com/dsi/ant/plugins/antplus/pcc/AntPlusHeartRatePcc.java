// Stand-in for the ANT+ plugin library (com.dsi.ant.plugins.antplus), not served by any registry;
// minified member names are the ones its callers use. Access to a heart-rate monitor.
package com.dsi.ant.plugins.antplus.pcc;

import android.content.Context;

import com.dsi.ant.plugins.antplus.pcc.defines.DeviceType;
import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;
import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc;
import com.dsi.ant.plugins.antplus.pccbase.PccReleaseHandle;

import java.math.BigDecimal;
import java.util.EnumSet;

public class AntPlusHeartRatePcc extends AntPluginPcc {
    private b_2 heartRateReceiver;

    private AntPlusHeartRatePcc(AntPluginPcc.a_3 stateReceiver) {
        super(stateReceiver);
    }

    /** Requests access to the heart-rate monitor with the given device number. */
    public static PccReleaseHandle<AntPlusHeartRatePcc> a(Context context, int deviceNumber, int searchProximityThreshold,
            AntPluginPcc.b_2<AntPlusHeartRatePcc> resultReceiver, AntPluginPcc.a_3 stateReceiver) {
        return answer(MultiDeviceSearch.isInRange(DeviceType.HEARTRATE, deviceNumber)
                ? new AntPlusHeartRatePcc(stateReceiver) : null, resultReceiver);
    }

    /** Subscribes to heart-rate data; null unsubscribes. */
    public void a(b_2 receiver) {
        heartRateReceiver = receiver;
    }

    public enum DataState {
        LIVE_DATA, INITIAL_VALUE, ZERO_DETECTED, UNRECOGNIZED
    }

    /** Receives heart-rate data. */
    public interface b_2 {
        void a(long estTimestamp, EnumSet<EventFlag> eventFlags, int computedHeartRate, long heartBeatCount,
                BigDecimal heartBeatEventTime, DataState dataState);
    }
}
