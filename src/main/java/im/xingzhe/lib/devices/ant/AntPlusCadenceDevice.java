/*
 * Connects to an ANT+ bike cadence sensor by its device number and subscribes to calculated and
 * raw cadence events while the pcc is attached. Each calculated cadence is truncated to an int and
 * sent to both EventDispatcher and AntDeviceRegistry.
 */
package im.xingzhe.lib.devices.ant;

import android.content.Context;

import com.dsi.ant.plugins.antplus.pcc.AntPlusBikeCadencePcc;
import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;
import com.dsi.ant.plugins.antplus.pccbase.PccReleaseHandle;

import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.lib.devices.core.listeners.EventDispatcher;

import java.math.BigDecimal;
import java.util.EnumSet;

public class AntPlusCadenceDevice
        extends AntPlusBaseDevice<AntPlusBikeCadencePcc>
        implements
        AntPlusBikeCadencePcc.IRawCadenceDataReceiver,
        AntPlusBikeCadencePcc.ICalculatedCadenceReceiver {

    public AntPlusCadenceDevice(Context context, SmartDevice device) {
        super(context, device);
    }

    @Override
    protected PccReleaseHandle<AntPlusBikeCadencePcc> createConnection() {
        // This object is passed as both the access-result receiver and the device-state receiver,
        // so the base class handles both.
        return AntPlusBikeCadencePcc.requestAccess(
                context,
                getDeviceNumber(),
                0,
                false,
                this,
                this
        );
    }

    @Override
    protected void onPccAttached(AntPlusBikeCadencePcc pcc) {
        // onPccDetached undoes both registrations.
        pcc.subscribeCalculatedCadenceEvent(this);
        // The raw-data callback is empty, so only calculated cadence produces output.
        pcc.subscribeRawCadenceDataEvent(this);
    }

    @Override
    protected void onPccDetached(AntPlusBikeCadencePcc pcc) {
        if (pcc != null) {
            pcc.subscribeCalculatedCadenceEvent(null);
            pcc.subscribeRawCadenceDataEvent(null);
        }
    }

    @Override
    public void onNewCalculatedCadence(long estTimestamp, EnumSet<EventFlag> eventFlags, BigDecimal cadence) {
        // intValue truncates the cadence, so 87.6 becomes 87.
        logTrace("calculatedCadence: " + cadence.intValue());
        EventDispatcher.dispatchPair(getProtocol(), cadence.intValue());
        // The registry calls onDataReceived(2, cadence, -1) on each DataListener, so the cadence
        // arrives as the style argument and -1 as the data.
        AntDeviceRegistry.getInstance().dispatchData(cadence.intValue(), -1);
    }

    @Override
    public void onNewRawCadenceData(long estTimestamp, EnumSet<EventFlag> eventFlags, BigDecimal timestampOfLastEvent, long cumulativeRevolutions) {
    }
}
