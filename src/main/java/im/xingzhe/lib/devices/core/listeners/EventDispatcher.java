/*
 * Static entry points that route raw int and boolean events to the matching listener set. Each
 * method fetches a set from ListenerRegistry by feature interface, checks that it is the concrete
 * class from this package, and calls one of its notify methods. If the registry has no entry or
 * holds another implementation, the event is dropped without error. No state is kept here; all
 * listener state lives in the sets the registry creates.
 */
package im.xingzhe.lib.devices.core.listeners;

import im.xingzhe.lib.devices.api.feature.RideDataFeature;
import im.xingzhe.lib.devices.api.feature.SessionFeature;
import im.xingzhe.lib.devices.api.feature.StatusFeature;
import im.xingzhe.lib.devices.api.feature.SwitchFeature;
import im.xingzhe.lib.devices.api.feature.ValueFeature;

public class EventDispatcher {

    /**
     * Sends three values to ride-data callbacks through onRideDataChanged(first, second, third).
     */
    public static void dispatchTriple(int first, int second, int third) {
        RideDataFeature listeners = ListenerRegistry.getDeviceListeners();
        // notifyTriple is declared on DeviceEventListeners, so the RideDataFeature from the
        // registry must be cast to reach it.
        if (listeners != null && listeners instanceof DeviceEventListeners) {
            ((DeviceEventListeners) listeners).notifyTriple(first, second, third);
        }

    }

    public static void dispatchPair(int first, int second) {
        RideDataFeature listeners = ListenerRegistry.getDeviceListeners();
        if (listeners != null && listeners instanceof DeviceEventListeners) {
            ((DeviceEventListeners) listeners).notifyPair(first, second);
        }

    }

    /**
     * The four state methods share one StateListeners instance, and each picks a different
     * SwitchCallback method: a pair goes to onSwitchValue, flagged to onSwitchChanged(flag,
     * value), flag to onSwitchChanged(flag), and alt flag to onSwitchResult.
     */
    public static void dispatchStatePair(int first, int second) {
        SwitchFeature listeners = ListenerRegistry.getStateListeners();
        if (listeners != null && listeners instanceof StateListeners) {
            ((StateListeners) listeners).notifyPair(first, second);
        }

    }

    public static void dispatchFlagged(boolean flag, int value) {
        SwitchFeature listeners = ListenerRegistry.getStateListeners();
        if (listeners != null && listeners instanceof StateListeners) {
            ((StateListeners) listeners).notifyFlagged(flag, value);
        }

    }

    public static void dispatchFlag(boolean flag) {
        SwitchFeature listeners = ListenerRegistry.getStateListeners();
        if (listeners != null && listeners instanceof StateListeners) {
            ((StateListeners) listeners).notifyFlag(flag);
        }

    }

    public static void dispatchAltFlag(boolean flag) {
        SwitchFeature listeners = ListenerRegistry.getStateListeners();
        if (listeners != null && listeners instanceof StateListeners) {
            ((StateListeners) listeners).notifyAltFlag(flag);
        }

    }

    /**
     * Step values reach ValueCallback2.onValueChanged.
     */
    public static void dispatchStepPair(int first, int second) {
        ValueFeature listeners = ListenerRegistry.getStepListeners();
        if (listeners != null && listeners instanceof StepListeners) {
            ((StepListeners) listeners).notifyPair(first, second);
        }

    }

    /**
     * A triple maps to SessionCallback.onSessionStatus; the pair variant below maps to
     * onSessionEvent.
     */
    public static void dispatchSampleTriple(int first, int second, int third) {
        SessionFeature listeners = ListenerRegistry.getSampleListeners();
        if (listeners != null && listeners instanceof SampleListeners) {
            ((SampleListeners) listeners).notifyTriple(first, second, third);
        }

    }


    public static void dispatchSamplePair(int first, int second) {
        SessionFeature listeners = ListenerRegistry.getSampleListeners();
        if (listeners != null && listeners instanceof SampleListeners) {
            ((SampleListeners) listeners).notifyPair(first, second);
        }

    }

    /**
     * Range pairs reach StatusCallback.onStatusChanged.
     */
    public static void dispatchRangePair(int first, int second) {
        StatusFeature listeners = ListenerRegistry.getRangeListeners();
        if (listeners != null && listeners instanceof RangeListeners) {
            ((RangeListeners) listeners).notifyPair(first, second);
        }

    }

}
