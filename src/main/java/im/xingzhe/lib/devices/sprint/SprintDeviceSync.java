/*
 * A SprintDevice variant that prepares the device when its services come up and checks the
 * device's mode before it sends files or frames or deletes files. When services are ready it reads
 * two characteristics and then sends command 84 carrying the current time. Before each transfer,
 * ensureSprintMode asks for the status with command -1 and sends command 4 unless the status is
 * already 4. If a send times out or is aborted, it sends command 31 first and then uses the
 * parent's error handling.
 */
package im.xingzhe.lib.devices.sprint;

import android.content.Context;

import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.lib.devices.core.exception.AbortedException;
import im.xingzhe.lib.devices.core.exception.TimeoutException;
import im.xingzhe.lib.devices.utils.ByteUtils;

import java.io.File;

/**
 * Sprint 同步设备
 *
 */

public class SprintDeviceSync extends SprintDevice {

    public SprintDeviceSync(Context context, SmartDevice parent) {
        super(context, parent);
    }

    public SprintDeviceSync(Context context, SmartDevice client, String addr) {
        super(context, client, addr);
    }

    @Override
    protected void onServicesReady() {
        super.onServicesReady();

        readServiceCharacteristic();
        readFirstCharacteristic();

        resetQueues();
    }

    @Override
    protected void handleSendError(SprintFrame frame, Throwable throwable) {
        if (throwable instanceof TimeoutException || throwable instanceof AbortedException) {
            // 主动取消当前正在传输的数据
            sendCommand(SprintFrameCodec.buildFrame(31, null));
        }

        super.handleSendError(frame, throwable);
    }

    public void resetQueues() {
        // Converts to whole seconds since the epoch and truncates to int. For example, 1234567890
        // ms gives 1234567, which is written little-endian into the 4-byte payload.
        int currentTime = (int) (System.currentTimeMillis() / 1000);
        byte[] data = new byte[4];
        ByteUtils.writeIntLE(currentTime, data, 0);

        sendCommand(SprintFrameCodec.buildFrame(84, data));
    }

    @Override
    protected void sendFileInternal(final File file) {
        // The mode check runs before every file send, frame send and delete, which adds one
        // request and response round trip each time.
        ensureSprintMode();

        super.sendFileInternal(file);
    }

    protected void sendFrame(SprintFrame frame) {
        ensureSprintMode();

        super.sendCommand(frame);
    }

    @Override
    protected void deleteFileInternal(String name) {
        ensureSprintMode();

        super.deleteFileInternal(name);
    }

    /**
     * Uses execute, which waits for the response, so a status of 4 skips the switch. If the query
     * times out, command 4 is still sent because the mode could not be confirmed.
     */
    private void ensureSprintMode() {
        try {
            SprintFrame frame = SprintFrameCodec.buildFrame(-1, null);
            SprintResponse response = execute(frame);
            boolean sprintMode = response.getStatus() == 4;
            if (!sprintMode) {
                sendCommand(SprintFrameCodec.buildFrame(4, null));
            }
        } catch (TimeoutException e) {
            logError(e);
            sendCommand(SprintFrameCodec.buildFrame(4, null));
        }
    }
}
