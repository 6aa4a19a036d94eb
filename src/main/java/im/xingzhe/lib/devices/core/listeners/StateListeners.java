/*
 * Switch listener set that sends four event shapes to every SwitchCallback, with each notify
 * method calling a different callback method: two ints, a flag with an int, a flag alone, or a
 * result flag.
 */
package im.xingzhe.lib.devices.core.listeners;

import im.xingzhe.lib.devices.api.feature.SwitchFeature;
import im.xingzhe.lib.devices.api.feature.SwitchFeature.SwitchCallback;

import java.util.ArrayList;
import java.util.Iterator;

class StateListeners extends AbstractListenerSet<SwitchCallback> implements SwitchFeature {

    public void notifyPair(int first, int second) {
        // Each loop walks a snapshot copy; a callback that throws stops delivery to the callbacks
        // after it.
        for(Iterator iterator = new ArrayList(this.listeners).iterator(); iterator.hasNext(); ((SwitchCallback)iterator.next()).onSwitchValue(first, second)) {
        }

    }

    public void notifyFlagged(boolean flag, int value) {
        for(Iterator iterator = new ArrayList(this.listeners).iterator(); iterator.hasNext(); ((SwitchCallback)iterator.next()).onSwitchChanged(flag, value)) {
        }

    }

    public void notifyFlag(boolean flag) {
        for(Iterator iterator = new ArrayList(this.listeners).iterator(); iterator.hasNext(); ((SwitchCallback)iterator.next()).onSwitchChanged(flag)) {
        }

    }

    public void notifyAltFlag(boolean flag) {
        for(Iterator iterator = new ArrayList(this.listeners).iterator(); iterator.hasNext(); ((SwitchCallback)iterator.next()).onSwitchResult(flag)) {
        }

    }

}
