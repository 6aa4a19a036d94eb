/*
 * Connects to an ANT+ heart rate sensor by its device number and subscribes to heart rate data
 * while the pcc is attached. Each computed heart rate is sent to EventDispatcher and to
 * AntDeviceRegistry's value listeners.
 */
package im.xingzhe.lib.devices.ant;

import android.content.Context;

import com.dsi.ant.plugins.antplus.pcc.AntPlusHeartRatePcc;
import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;
import com.dsi.ant.plugins.antplus.pccbase.PccReleaseHandle;

import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.lib.devices.core.listeners.EventDispatcher;

import java.math.BigDecimal;
import java.util.EnumSet;

public class AntPlusHeartRateDevice
        extends AntPlusBaseDevice<AntPlusHeartRatePcc>
        implements AntPlusHeartRatePcc.IHeartRateDataReceiver {


    public AntPlusHeartRateDevice(Context context, SmartDevice device) {
        super(context, device);
    }


    @Override
    protected PccReleaseHandle<AntPlusHeartRatePcc> createConnection() {
        // This object is passed as both the result receiver and the state receiver, so the base
        // class handles connection results and state changes.
        return AntPlusHeartRatePcc.requestAccess(
                context,
                getDeviceNumber(),
                0,
                this,
                this
        );
    }

    @Override
    protected void onPccAttached(AntPlusHeartRatePcc pcc) {
        pcc.subscribeHeartRateDataEvent(this);
    }

    @Override
    protected void onPccDetached(AntPlusHeartRatePcc pcc) {
        if (pcc != null) {
            // Passing null removes this object as the data receiver, undoing the subscription made
            // in onPccAttached.
            pcc.subscribeHeartRateDataEvent(null);
        }
    }

    @Override
    public void onNewHeartRateData(long estTimestamp, EnumSet<EventFlag> eventFlags, int computedHeartRate, long heartBeatCount, BigDecimal heartBeatEventTime, AntPlusHeartRatePcc.DataState dataState) {
        logTrace("HeartRate: " + computedHeartRate);
        EventDispatcher.dispatchStatePair(getProtocol(), computedHeartRate);
        // The registry calls onValueChanged(3, computedHeartRate) on each ValueListener.
        AntDeviceRegistry.getInstance().dispatchCadence(computedHeartRate);
    }
}
