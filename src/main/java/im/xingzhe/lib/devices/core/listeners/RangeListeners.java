/*
 * Status listener set that forwards a pair of ints to each StatusCallback through onStatusChanged.
 */
package im.xingzhe.lib.devices.core.listeners;

import im.xingzhe.lib.devices.api.feature.StatusFeature;
import im.xingzhe.lib.devices.api.feature.StatusFeature.StatusCallback;

import java.util.ArrayList;
import java.util.Iterator;

class RangeListeners extends AbstractListenerSet<StatusCallback> implements StatusFeature {

    public void notifyPair(int first, int second) {
        // Iterates a copy, so callbacks may register or unregister during dispatch.
        for(Iterator iterator = new ArrayList(this.listeners).iterator(); iterator.hasNext(); ((StatusCallback)iterator.next()).onStatusChanged(first, second)) {
        }

    }

}
