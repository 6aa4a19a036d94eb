// Stand-in for the ANT+ plugin library (com.dsi.ant.plugins.antplus), not served by any registry;
// minified member names are the ones its callers use. Access to a bike cadence sensor.
package com.dsi.ant.plugins.antplus.pcc;

import android.content.Context;

import com.dsi.ant.plugins.antplus.pcc.defines.DeviceType;
import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;
import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc;
import com.dsi.ant.plugins.antplus.pccbase.PccReleaseHandle;

import java.math.BigDecimal;
import java.util.EnumSet;

public class AntPlusBikeCadencePcc extends AntPluginPcc {
    private c_2 cadenceReceiver;
    private a_3 rawDataReceiver;

    private AntPlusBikeCadencePcc(AntPluginPcc.a_3 stateReceiver) {
        super(stateReceiver);
    }

    /** Requests access to the cadence sensor with the given device number. */
    public static PccReleaseHandle<AntPlusBikeCadencePcc> a(Context context, int deviceNumber, int searchProximityThreshold,
            boolean isSpeedCadenceCombined, AntPluginPcc.b_2<AntPlusBikeCadencePcc> resultReceiver,
            AntPluginPcc.a_3 stateReceiver) {
        return answer(MultiDeviceSearch.isInRange(DeviceType.BIKE_CADENCE, deviceNumber)
                ? new AntPlusBikeCadencePcc(stateReceiver) : null, resultReceiver);
    }

    /** Subscribes to calculated cadence; null unsubscribes. */
    public void a(c_2 receiver) {
        cadenceReceiver = receiver;
    }

    /** Subscribes to raw cadence data; null unsubscribes. */
    public void a(a_3 receiver) {
        rawDataReceiver = receiver;
    }

    /** Receives raw cadence data. */
    public interface a_3 {
        void a(long estTimestamp, EnumSet<EventFlag> eventFlags, BigDecimal timestampOfLastEvent, long cumulativeRevolutions);
    }

    /** Receives calculated cadence. */
    public interface c_2 {
        void a(long estTimestamp, EnumSet<EventFlag> eventFlags, BigDecimal calculatedCadence);
    }
}
