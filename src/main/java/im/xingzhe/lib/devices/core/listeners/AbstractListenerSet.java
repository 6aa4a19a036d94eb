/*
 * Keeps an ordered set of callbacks for one feature, ignoring null on add and remove; subclasses
 * read the set to notify each callback.
 */
package im.xingzhe.lib.devices.core.listeners;

import im.xingzhe.lib.devices.api.feature.CallbackRegistry;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

abstract class AbstractListenerSet<INTERFACE> implements CallbackRegistry<INTERFACE> {

    /**
     * LinkedHashSet keeps registration order for notification and drops duplicates, so a callback
     * added twice is notified once.
     */
    protected final Set<INTERFACE> listeners = Collections.synchronizedSet(new LinkedHashSet<INTERFACE>());

    @Override
    public void addCallback(INTERFACE listener) {
        if (listener == null) {
            return;
        }
        listeners.add(listener);
    }

    @Override
    public void removeCallback(INTERFACE listener) {
        if (listener == null) {
            return;
        }
        listeners.remove(listener);
    }

    public void clearListeners() {
        listeners.clear();
    }

}
