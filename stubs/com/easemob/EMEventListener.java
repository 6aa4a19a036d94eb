// Stand-in for the Easemob chat SDK 2.x (com.easemob), not served by any registry: a listener of chat events.
package com.easemob;

public interface EMEventListener {
    void onEvent(EMNotifierEvent event);
}
