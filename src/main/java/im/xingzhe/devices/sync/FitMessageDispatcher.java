/*
 * Turns raw FIT messages into typed callbacks: onMessage is final and switches on the global
 * message number, wrapping the message in the matching typed class before calling the one abstract
 * handler for it. Numbers without a case are dropped, so subclasses see only zones target,
 * session, record, event and activity messages.
 */
package im.xingzhe.devices.sync;

import com.garmin.fit.ActivityMesg;
import com.garmin.fit.EventMesg;
import com.garmin.fit.Mesg;
import com.garmin.fit.RecordMesg;
import com.garmin.fit.SessionMesg;
import com.garmin.fit.ZonesTargetMesg;

import im.xingzhe.lib.devices.fit.FitCallback;

abstract class FitMessageDispatcher implements FitCallback {

    @Override
    public final void onMessage(Mesg message) {
        // For example, a message numbered 20 becomes a RecordMesg and reaches onRecordMessage,
        // while one numbered 0 reaches no handler.
        switch (message.getNum()) {
            case 7:
                ZonesTargetMesg zonesTarget = new ZonesTargetMesg(message);
                onZonesTargetMessage(zonesTarget);
                break;
            case 18:
                SessionMesg summary = new SessionMesg(message);
                onSessionMessage(summary);
                break;
            case 20:
                RecordMesg record = new RecordMesg(message);
                onRecordMessage(record);
                break;
            case 34:
                ActivityMesg activity = new ActivityMesg(message);
                onActivityMessage(activity);
                break;
            case 21:
                EventMesg event = new EventMesg(message);
                onEventMessage(event);
                break;
        }
    }

    protected abstract void onEventMessage(EventMesg event);

    protected abstract void onActivityMessage(ActivityMesg activity);

    protected abstract void onRecordMessage(RecordMesg record);

    protected abstract void onSessionMessage(SessionMesg summary);

    protected abstract void onZonesTargetMessage(ZonesTargetMesg zonesTarget);
}
