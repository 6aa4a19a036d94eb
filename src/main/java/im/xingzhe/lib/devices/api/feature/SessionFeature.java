/*
 * Registers SessionCallback listeners, which receive session events with a value and status
 * updates with time and distance.
 */
package im.xingzhe.lib.devices.api.feature;

public interface SessionFeature extends CallbackRegistry<SessionFeature.SessionCallback> {
    interface SessionCallback {
        void onSessionEvent(int event, int value);

        void onSessionStatus(int status, long time, long distance);
    }
}
