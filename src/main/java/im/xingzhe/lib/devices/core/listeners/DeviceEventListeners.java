/*
 * Ride-data listener set that forwards two or three int values to every registered
 * RideDataCallback, in registration order.
 */
package im.xingzhe.lib.devices.core.listeners;

import im.xingzhe.lib.devices.api.feature.RideDataFeature;
import im.xingzhe.lib.devices.api.feature.RideDataFeature.RideDataCallback;

import java.util.ArrayList;
import java.util.Iterator;

class DeviceEventListeners extends AbstractListenerSet<RideDataCallback> implements RideDataFeature {

    void notifyTriple(int first, int second, int third) {
        // The loop walks a copy of the set and makes each call in the loop update, so a callback
        // that adds or removes listeners does not affect this pass.
        for(Iterator iterator = new ArrayList(this.listeners).iterator(); iterator.hasNext(); ((RideDataCallback)iterator.next()).onRideDataChanged(first, second, third)) {
        }

    }

    void notifyPair(int first, int second) {
        // Same snapshot loop, using the two-argument onRideDataChanged.
        for(Iterator iterator = new ArrayList(this.listeners).iterator(); iterator.hasNext(); ((RideDataCallback)iterator.next()).onRideDataChanged(first, second)) {
        }

    }

}
