/*
 * Holds one listener set per feature interface, all created once in the static initializer, and
 * hands them out by interface class. EventDispatcher reads the same instances, so callbacks added
 * through a getter receive the events it dispatches.
 */
package im.xingzhe.lib.devices.core.listeners;

import im.xingzhe.lib.devices.api.feature.CallbackRegistry;
import im.xingzhe.lib.devices.api.feature.RideDataFeature;
import im.xingzhe.lib.devices.api.feature.SessionFeature;
import im.xingzhe.lib.devices.api.feature.StatusFeature;
import im.xingzhe.lib.devices.api.feature.SwitchFeature;
import im.xingzhe.lib.devices.api.feature.ValueFeature;

import java.util.HashMap;
import java.util.Map;

public final class ListenerRegistry {

    /**
     * Written only in the static initializer; afterwards it is only read.
     */
    private static final Map<Class<?>, CallbackRegistry> registry = new HashMap();

    public static RideDataFeature getDeviceListeners() {
        return (RideDataFeature)lookup(RideDataFeature.class);
    }

    public static SwitchFeature getStateListeners() {
        return (SwitchFeature)lookup(SwitchFeature.class);
    }

    public static SessionFeature getSampleListeners() {
        return (SessionFeature)lookup(SessionFeature.class);
    }

    public static ValueFeature getStepListeners() {
        return (ValueFeature)lookup(ValueFeature.class);
    }

    public static StatusFeature getRangeListeners() {
        return (StatusFeature)lookup(StatusFeature.class);
    }

    // Returns the listener set registered for the given feature interface, or null if none.
    static <T extends CallbackRegistry<E>, E>  T lookup(Class<? extends CallbackRegistry<E>> type) {
        // Unchecked cast: if the stored set does not match what the caller expects, a
        // ClassCastException is thrown at the caller's cast.
        return (T)registry.get(type);
    }

    static {
        // Each key maps to the concrete class that EventDispatcher checks with instanceof, for
        // example SwitchFeature to StateListeners.
        registry.put(RideDataFeature.class, new DeviceEventListeners());
        registry.put(SwitchFeature.class, new StateListeners());
        registry.put(SessionFeature.class, new SampleListeners());
        registry.put(ValueFeature.class, new StepListeners());
        registry.put(StatusFeature.class, new RangeListeners());
    }
}
