/*
 * Session listener set with two events: three values go to onSessionStatus and two go to
 * onSessionEvent, each sent to every SessionCallback.
 */
package im.xingzhe.lib.devices.core.listeners;

import im.xingzhe.lib.devices.api.feature.SessionFeature;
import im.xingzhe.lib.devices.api.feature.SessionFeature.SessionCallback;

import java.util.ArrayList;
import java.util.Iterator;

class SampleListeners extends AbstractListenerSet<SessionCallback> implements SessionFeature {

    public void notifyTriple(int first, int second, int third) {
        // Loops over a copy, so set changes made inside a callback apply from the next dispatch.
        for(Iterator iterator = new ArrayList(this.listeners).iterator(); iterator.hasNext(); ((SessionCallback)iterator.next()).onSessionStatus(first, second, third)) {
        }

    }

    public void notifyPair(int first, int second) {
        for(Iterator iterator = new ArrayList(this.listeners).iterator(); iterator.hasNext(); ((SessionCallback)iterator.next()).onSessionEvent(first, second)) {
        }

    }

}
