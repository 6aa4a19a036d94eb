/*
 * Implements SprintApi by forwarding each call to an ISprintController, so callers can drive a
 * Sprint device held behind that remote interface. Each call becomes a no-op, or returns false,
 * null or 0, when remote is null or the call throws a RemoteException, which is only printed.
 * Listeners are batched: one SprintEventDispatcher is registered with the remote for the first
 * listener and unregistered when the last one is removed.
 */
package im.xingzhe.lib.devices.sprint;

import android.os.RemoteException;

import im.xingzhe.lib.devices.core.exception.TimeoutException;

public class SprintServiceProxy implements SprintApi {

    /**
     * When this is null, every call becomes a no-op or returns a default.
     */
    private ISprintController remote;
    /**
     * The single dispatcher registered with remote; it is null while no listener is registered.
     */
    private SprintEventDispatcher batch;

    public SprintServiceProxy(ISprintController remote) {
        this.remote = remote;
    }

    @Override
    public void addListener(SprintCallback listener) {
        if (remote == null) {
            return;
        }
        // Registration happens only once, for the first listener; if it throws, the dispatcher is
        // kept and still collects listeners.
        if (batch == null) {
            batch = new SprintEventDispatcher();
            try {
                remote.registerCallback(batch);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        batch.addListener(listener);
    }

    @Override
    public void removeListener(SprintCallback listener) {
        if (batch == null) {
            return;
        }

        batch.removeListener(listener);
        // When the last listener leaves, the dispatcher is unregistered and dropped, so the next
        // addListener registers a fresh one.
        if (batch.getListenerCount() == 0) {

            try {
                remote.unregisterCallback(batch);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            batch = null;
        }
    }

    /**
     * Has no effect through the proxy.
     */
    @Override
    public void refreshGatt() {

    }

    @Override
    public void startTransfer() {
        if (remote != null) {
            try {
                remote.start();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void sendFile(String file) {
        // The path is passed as is, with none of the local existence check that
        // SprintDevice.sendFile makes.
        if (remote != null) {
            try {
                remote.sendCommand(file);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void requestFile(String fileName) {
        if (remote != null) {
            try {
                remote.configure(fileName);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void delete(String fileName) {
        if (remote != null) {
            try {
                remote.delete(fileName);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Always returns null; through the proxy, responses come back only from execute.
     */
    @Override
    public SprintResponse receiveResponse() throws TimeoutException {
        return null;
    }

    @Override
    public void abortTransfer() {
        if (remote != null) {
            try {
                remote.release();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void stop() {
        if (remote != null) {
            try {
                remote.reset();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void start() {
        if (remote != null) {
            try {
                remote.stop();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isConnected() {
        if (remote != null) {
            try {
                return remote.isConnected();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public String getAddress() {
        if (remote != null) {
            try {
                return remote.getInfo();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public int getStatus() {
        if (remote != null) {
            try {
                return remote.getState();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // 0 is returned when remote is null or the call fails.
        return 0;
    }

    @Override
    public String getDeviceName() {
        if (remote != null) {
            try {
                return remote.getReport();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void resetSettings() {
        if (remote != null) {
            try {
                remote.flush();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean sendCommand(SprintFrame frame) {
        try {
            // Returns the remote's boolean answer, and false when remote is null or the call
            // throws.
            if (remote != null && remote.sendPacket(SprintFrameCodec.encodeFrame(frame))) {
                return true;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean sendCommandAsync(SprintFrame frame) {
        try {
            // Sends the same encoded frame as sendCommand, but through the remote's checkPacket
            // call.
            if (remote != null && remote.checkPacket(SprintFrameCodec.encodeFrame(frame))) {
                return true;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public SprintResponse execute(SprintFrame frame) throws TimeoutException {

        try {
            if (remote != null) {
                // The encoded frame goes through the remote's transformPacket call, and the
                // returned bytes are parsed as an extended frame; this method never throws
                // TimeoutException itself and returns null when remote is null or the call fails.
                return SprintFrameCodec.parseExtendedFrame(remote.transformPacket(SprintFrameCodec.encodeFrame(frame)));
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return null;
    }

}
