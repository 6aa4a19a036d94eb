/*
 * Serves the ISprintController binder interface by forwarding each call to a SprintApi device, and
 * relays that device's SprintCallback events to the remote listeners registered with it. When
 * device is null the forwarding methods do nothing and return false, null or 0. The controller is
 * added as a device listener when the first registerCallback creates the callback list, and
 * removed once unregisterCallback leaves no listeners. Frames cross the binder as bytes: incoming
 * ones are decoded with SprintFrameCodec.parseFrame, and outgoing ones are turned into bytes
 * before each broadcast.
 */
package im.xingzhe.lib.devices.sprint;

import android.os.RemoteCallbackList;
import android.os.RemoteException;

import im.xingzhe.lib.devices.core.exception.TimeoutException;

public class SprintControllerImpl extends ISprintController.Stub implements SprintCallback {
    private SprintApi device;
    /**
     * Created lazily and set back to null when the last listener leaves; while it is non-null and
     * a device exists, this object is registered with that device.
     */
    private RemoteCallbackList<RemoteSprintListener> callbacks;

    public SprintControllerImpl(SprintApi device) {
        this.device = device;
    }

    @Override
    public synchronized void registerCallback(RemoteSprintListener sprintListener) throws RemoteException {
        if (callbacks == null) {
            callbacks = new RemoteCallbackList<>();
            if (device != null) device.addListener(this);
        }
        callbacks.register(sprintListener);
    }

    @Override
    public synchronized void unregisterCallback(RemoteSprintListener sprintListener) throws RemoteException {
        if (callbacks == null || sprintListener == null) {
            return;
        }
        callbacks.unregister(sprintListener);
        // beginBroadcast is used here only to count the listeners that remain, and must always be
        // paired with finishBroadcast. Example: with two listeners, removing one gives n = 1 and
        // the device listener stays; removing the second gives n = 0, detaches from the device and
        // drops the list.
        int n = callbacks.beginBroadcast();
        callbacks.finishBroadcast();
        if (n <= 0) {
            if (device != null) device.removeListener(this);
            callbacks = null;
        }
    }

    @Override
    public void start() throws RemoteException {
        if (device != null) {
            device.startTransfer();
        }
    }

    @Override
    public void configure(String command) throws RemoteException {
        if (device != null) {
            device.requestFile(command);
        }
    }

    @Override
    public void release() {
        if (device != null) {
            device.abortTransfer();
        }
    }

    @Override
    public void sendCommand(String command) throws RemoteException {
        if (device != null) {
            device.sendFile(command);
        }
    }

    @Override
    public void delete(String name) throws RemoteException {
        if (device != null) {
            device.delete(name);
        }
    }

    /**
     * Forwards to device.start(); reset below forwards to device.stop().
     */
    @Override
    public void stop() throws RemoteException {
        if (device != null) {
            device.start();
        }
    }

    @Override
    public String getInfo() throws RemoteException {
        if (device != null) {
            return device.getAddress();
        }
        return null;
    }

    @Override
    public void reset() throws RemoteException {
        if (device != null) {
            device.stop();
        }
    }

    @Override
    public boolean isConnected() throws RemoteException {
        return device != null && device.isConnected();
    }

    @Override
    public int getState() {
        return device != null ? device.getStatus() : 0;
    }

    @Override
    public String getReport() throws RemoteException {
        return device != null ? device.getDeviceName() : null;
    }

    @Override
    public boolean sendPacket(byte[] packet) throws RemoteException {
        // The && short-circuits, so the packet is not parsed when there is no device.
        return device != null && device.sendCommand(SprintFrameCodec.parseFrame(packet));
    }

    @Override
    public boolean checkPacket(byte[] packet) throws RemoteException {
        return device != null && device.sendCommandAsync(SprintFrameCodec.parseFrame(packet));
    }

    @Override
    public byte[] transformPacket(byte[] packet) throws RemoteException{
        if (device == null) return null;
        SprintFrame frame = SprintFrameCodec.parseFrame(packet);
        try {
            frame = device.execute(frame);
            return frame.toBytes();
        } catch (TimeoutException e) {
            return null;
        }
    }

    @Override
    public void flush() {
        if (device != null) {
            device.resetSettings();
        }
    }

    @Override
    public synchronized void onProgress(SprintFrame cmd, float progress) {
        if (callbacks == null) {
            return;
        }
        // A RemoteException from one listener is printed and the loop goes on to the rest.
        // Progress frames are encoded with SprintFrameCodec.encodeFrame, while onResponse sends
        // cmd.toBytes().
        int N = callbacks.beginBroadcast();
        for (int i=0; i<N; i++) {
            RemoteSprintListener item = callbacks.getBroadcastItem(i);
            try {
                item.onProgress(SprintFrameCodec.encodeFrame(cmd), progress);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        callbacks.finishBroadcast();
    }

    @Override
    public synchronized void onResponse(SprintFrame cmd, int response, byte[] data) {
        if (callbacks == null) {
            return;
        }
        int N = callbacks.beginBroadcast();
        for (int i=0; i<N; i++) {
            RemoteSprintListener item = callbacks.getBroadcastItem(i);
            try {
                item.onData(cmd.toBytes(), response, data);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        callbacks.finishBroadcast();
    }

    @Override
    public synchronized void onMessage(String msg) {
        if (callbacks == null) {
            return;
        }
        int N = callbacks.beginBroadcast();
        for (int i=0; i<N; i++) {
            RemoteSprintListener item = callbacks.getBroadcastItem(i);
            try {
                item.onText(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        callbacks.finishBroadcast();
    }
}
