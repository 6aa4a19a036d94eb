package im.xingzhe.lib.devices.fit;

import com.garmin.fit.bc;
import com.garmin.fit.c_2;
import com.garmin.fit.dh;
import com.garmin.fit.ek;
import com.garmin.fit.fa;
import com.garmin.fit.hd;

/**
 * Turns raw messages into typed callbacks. onMessage is final, so subclasses override only the
 * typed hooks.
 */
abstract class FitMessageDispatcher implements FitCallback {

    // dispatches by FIT message number
    @Override
    public final void onMessage(dh mesg) {
        // Message numbers not listed here are ignored without any callback.
        switch (mesg.bw()) {
            case 18:
                onSession(new fa(mesg));
                break;
            case 7:
                onLap(new hd(mesg));
                break;
            case 20:
                onRecord(new ek(mesg));
                break;
            case 34:
                onActivity(new c_2(mesg));
                break;

            case 21:
                onEvent(new bc(mesg));
                break;
        }
    }

    protected abstract void onEvent(bc event);

    protected abstract void onActivity(c_2 activity);

    protected abstract void onRecord(ek record);

    protected abstract void onSession(fa session);

    protected abstract void onLap(hd lap);

}
