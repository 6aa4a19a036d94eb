/*
 * Abstract FitCallback that wraps each raw message in a typed class chosen by its message number
 * and calls the matching abstract hook. onMessage is final, so subclasses implement only the hooks
 * and the remaining FitCallback methods. Numbers without a case are ignored.
 */
package im.xingzhe.lib.devices.fit;

import com.garmin.fit.EventMesg;
import com.garmin.fit.ActivityMesg;
import com.garmin.fit.Mesg;
import com.garmin.fit.RecordMesg;
import com.garmin.fit.SessionMesg;
import com.garmin.fit.ZonesTargetMesg;

abstract class FitMessageDispatcher implements FitCallback {

    // dispatches by FIT message number
    @Override
    public final void onMessage(Mesg mesg) {
        // mesg must be non-null; FitSyncTask sends the null end marker to onFileComplete instead
        // of here.
        switch (mesg.getNum()) {
            case 18:
                onSession(new SessionMesg(mesg));
                break;
            case 7:
                onLap(new ZonesTargetMesg(mesg));
                break;
            case 20:
                onRecord(new RecordMesg(mesg));
                break;
            case 34:
                onActivity(new ActivityMesg(mesg));
                break;

            case 21:
                onEvent(new EventMesg(mesg));
                break;
        }
    }

    protected abstract void onEvent(EventMesg event);

    protected abstract void onActivity(ActivityMesg activity);

    protected abstract void onRecord(RecordMesg record);

    protected abstract void onSession(SessionMesg session);

    protected abstract void onLap(ZonesTargetMesg lap);

}
