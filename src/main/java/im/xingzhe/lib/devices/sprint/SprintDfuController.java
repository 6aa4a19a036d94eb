/*
 * Moves a SprintDevice into DFU mode and reports progress through the controller state. The
 * controller registers itself as the device's state listener in the constructor. enterDfuMode sets
 * state 1 and sends command -33, and it sets state 4 if the send fails. The result is settled
 * later: when the connection changes away from previous state 4 while isStateIdle holds, the state
 * becomes 2.
 */
package im.xingzhe.lib.devices.sprint;

import android.content.Context;

import im.xingzhe.lib.devices.api.DeviceStateListener;
import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.lib.devices.core.dfu.AbstractDfuController;

public class SprintDfuController
        extends AbstractDfuController<SprintDevice>
        implements DeviceStateListener {

    public SprintDfuController(Context context, SprintDevice device) {
        super(context, device);
        device.addListener(this);
    }

    @Override
    public void enterDfuMode() {
        // If the controller is already ready, it only rebroadcasts the current state and sends
        // nothing.
        if (isStateReady()) {
            broadcastState();
            return;
        }

        client.logTrace("Try to enter dfu mode.");
        setState(1);

        SprintFrame cmd = SprintFrameCodec.buildFrame(-33, null);
        if (client.sendCommand(cmd)) {
            // 发送成功,后到onConnectionStateChanged()方法中判断结果
            client.logTrace("Send dfu cmd on success.");
        } else {
            // 发送失败,连接异常
            client.logTrace("Send dfu cmd on failure.");
            setState(4);
        }
    }

    @Override
    public void onConnectionStateChanged(SmartDevice smartDevice, int previousState, int newState) {
        // Acts only on a change whose previous connection state was 4. Any other transition leaves
        // the DFU state as it is.
        if (isStateIdle() && previousState == 4) {
            client.logTrace("Enter dfu mode on success.");
            setState(2);
        }
    }
}
