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
        AntPlusBikeCadencePcc.a_3,
        AntPlusBikeCadencePcc.c_2 {

    public AntPlusCadenceDevice(Context context, SmartDevice device) {
        super(context, device);
    }

    @Override
    protected PccReleaseHandle<AntPlusBikeCadencePcc> createConnection() {
        return AntPlusBikeCadencePcc.a(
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
        // The casts choose which overload receives this, and onPccDetached undoes both
        // registrations.
        pcc.a((AntPlusBikeCadencePcc.c_2) this);
        pcc.a((AntPlusBikeCadencePcc.a_3) this);
    }

    @Override
    protected void onPccDetached(AntPlusBikeCadencePcc pcc) {
        if (pcc != null) {
            // The casts are required, because a bare null would match both overloads and not
            // compile.
            pcc.a((AntPlusBikeCadencePcc.c_2) null);
            pcc.a((AntPlusBikeCadencePcc.a_3) null);
        }
    }

    @Override
    public void a(long estTimestamp, EnumSet<EventFlag> eventFlags, BigDecimal cadence) {
        // intValue drops the fraction, so 87.9 becomes 87.
        logTrace("calculatedCadence: " + cadence.intValue());
        EventDispatcher.dispatchPair(getProtocol(), cadence.intValue());
        // The registry gets the cadence in its style argument, with -1 as the data.
        AntDeviceRegistry.getInstance().dispatchData(cadence.intValue(), -1);
    }

    @Override
    public void a(long estTimestamp, EnumSet<EventFlag> eventFlags, BigDecimal calculatedCadence, long cumulativeRevolutions) {
    }
}
