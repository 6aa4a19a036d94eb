/*
 * Value listener set that passes two ints to every ValueCallback2 through onValueChanged.
 */
package im.xingzhe.lib.devices.core.listeners;

import im.xingzhe.lib.devices.api.feature.ValueFeature;
import im.xingzhe.lib.devices.api.feature.ValueFeature.ValueCallback2;

import java.util.ArrayList;
import java.util.Iterator;

class StepListeners extends AbstractListenerSet<ValueCallback2> implements ValueFeature {

    public void notifyPair(int first, int second) {
        // Copying first lets a callback remove itself mid-dispatch without disturbing this loop.
        for(Iterator iterator = new ArrayList(this.listeners).iterator(); iterator.hasNext(); ((ValueCallback2)iterator.next()).onValueChanged(first, second)) {
        }

    }

}
