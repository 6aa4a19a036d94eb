// Stand-in for the ANT+ plugin library (com.dsi.ant.plugins.antplus), not served by any registry.
// Access to a bike cadence sensor.
package com.dsi.ant.plugins.antplus.pcc;

import android.content.Context;

import com.dsi.ant.plugins.antplus.pcc.defines.DeviceType;
import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;
import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc;
import com.dsi.ant.plugins.antplus.pccbase.PccReleaseHandle;

import java.math.BigDecimal;
import java.util.EnumSet;

public class AntPlusBikeCadencePcc extends AntPluginPcc {
    private ICalculatedCadenceReceiver cadenceReceiver;
    private IRawCadenceDataReceiver rawDataReceiver;

    private AntPlusBikeCadencePcc(AntPluginPcc.IDeviceStateChangeReceiver stateReceiver) {
        super(stateReceiver);
    }

    /** Requests access to the cadence sensor with the given device number. */
    public static PccReleaseHandle<AntPlusBikeCadencePcc> requestAccess(Context context, int deviceNumber, int searchProximityThreshold,
            boolean isSpeedCadenceCombined, AntPluginPcc.IPluginAccessResultReceiver<AntPlusBikeCadencePcc> resultReceiver,
            AntPluginPcc.IDeviceStateChangeReceiver stateReceiver) {
        return answer(MultiDeviceSearch.isInRange(DeviceType.BIKE_CADENCE, deviceNumber)
                ? new AntPlusBikeCadencePcc(stateReceiver) : null, resultReceiver);
    }

    /** Subscribes to calculated cadence; null unsubscribes. */
    public void subscribeCalculatedCadenceEvent(ICalculatedCadenceReceiver receiver) {
        cadenceReceiver = receiver;
    }

    /** Subscribes to raw cadence data; null unsubscribes. */
    public void subscribeRawCadenceDataEvent(IRawCadenceDataReceiver receiver) {
        rawDataReceiver = receiver;
    }

    /** Receives raw cadence data. */
    public interface IRawCadenceDataReceiver {
        void onNewRawCadenceData(long estTimestamp, EnumSet<EventFlag> eventFlags, BigDecimal timestampOfLastEvent, long cumulativeRevolutions);
    }

    /** Receives calculated cadence. */
    public interface ICalculatedCadenceReceiver {
        void onNewCalculatedCadence(long estTimestamp, EnumSet<EventFlag> eventFlags, BigDecimal calculatedCadence);
    }
}
