package im.xingzhe.lib.devices.core.ble;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 内部维护一个子线程Handler
 *
 */

public class BleHandler extends Handler {

    AbsBleDevice device;

    public BleHandler(AbsBleDevice device, Looper looper) {
        super(looper);
        this.device = device;
    }

    @Override
    public void handleMessage(Message msg) {
        // A null device means releaseOnHandlerThread has run, so leftover messages are dropped. Exceptions are
        // logged so the looper keeps running.
        if (device == null) {
            return;
        }
        try {
            device.dispatchMessage(msg);
        } catch (Exception e) {
            device.logError(e);
        }
    }
}
