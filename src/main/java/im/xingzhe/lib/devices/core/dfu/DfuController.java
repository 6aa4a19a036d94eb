/*
 * Contract for a firmware-update controller, together with the broadcast action names, extra keys
 * and state codes used to report its progress.
 */
package im.xingzhe.lib.devices.core.dfu;

public interface DfuController {
    /**
     * 进入升级模式
     */
    void enterDfuMode();

    void release();

    String EXTRA_ENTER_DFU_MODE = "im.xingzhe.ACTION_ENTER_DFU_MODE";
    String EXTRA_ADDRESS = "im.xingzhe.EXTRA_ADDRESS";
    String ACTION_DFU_MODE_STATE_CHANGED = "im.xingzhe.action_dfu_mode_state_changed";
    String ACTION_DFU_MODE_SETUP = "im.xingzhe.action_dfu_modu_setup";

    /**
     * Values 1 to 4 are sent as the state extra of ACTION_DFU_MODE_STATE_CHANGED.
     */
    int STATE_IDLE = 1;
    int STATE_CONNECTED = 2;
    int STATE_REBOOTING = 3;
    int STATE_UPGRADING = 4;
}
