/*
 * Serves as the base for firmware-update (DFU) controllers bound to a Context and a GATT client.
 * It holds the current DFU state, and setState broadcasts each change under
 * ACTION_DFU_MODE_STATE_CHANGED, carrying the client's address and the new state. release drops
 * both references, so setState must not be called after release, because broadcastState reads both
 * of them.
 */
package im.xingzhe.lib.devices.core.dfu;

import android.content.Context;
import android.content.Intent;

import im.xingzhe.lib.devices.core.ble.GattHost;

public abstract class AbstractDfuController<CLIENT extends GattHost> implements DfuController {
    protected Context context;
    protected CLIENT client;

    public AbstractDfuController(Context context, CLIENT client) {
        this.context = context;
        this.client = client;
    }

    @Override
    public void release() {
        this.context = null;
        this.client = null;
    }


    /**
     * The state starts at 0, which matches none of the STATE_ constants, so every isState method
     * returns false until setState is called.
     */
    private int state;

    public boolean isStateReady() {
        return state == STATE_CONNECTED;
    }

    public boolean isStateUpgrading() {
        return state == STATE_UPGRADING;
    }

    public boolean isStateIdle() {
        return state == STATE_IDLE;
    }

    public boolean isStateRebooting() {
        return state == STATE_REBOOTING;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        broadcastState();
    }

    protected void broadcastState() {
        Intent intent = new Intent(DfuController.ACTION_DFU_MODE_STATE_CHANGED);
        intent.putExtra(EXTRA_ADDRESS, client.getAddress());
        // The numeric state travels under the key named EXTRA_ENTER_DFU_MODE.
        intent.putExtra(EXTRA_ENTER_DFU_MODE, state);
        // No package is set on this Intent, so any receiver registered for this action can get it.
        context.sendBroadcast(intent);
    }

}
