/*
 * Exposes a BiciController over Binder. Incoming calls are forwarded to the controller, and
 * controller events reach at most one remote listener through an internal forwarder.
 * registerCallback installs the forwarder on the controller when no callback is set, and otherwise
 * only swaps the callback; unregisterCallback removes both. Each event reads the volatile callback
 * field without locking and passes the event on, mapped to one of the listener's methods.
 */
package im.xingzhe.lib.devices.bici;

import android.os.RemoteException;

import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.lib.devices.core.d.DeviceServiceLocator;

public class RemoteBiciControllerImpl extends IRemoteBiciController.BiciControllerStub {

    private BiciController controller;
    /**
     * Volatile because forwarder callbacks read it outside the synchronized register and
     * unregister methods.
     */
    private volatile RemoteBiciListener callback;
    private BiciController.Listener forwarder;

    public RemoteBiciControllerImpl(BiciController controller) {
        this.controller = controller;
    }

    @Override
    public void sendData(byte[] data) throws RemoteException {
        controller.sendRaw(data);
    }

    @Override
    public void sendCommand(String fileName) throws RemoteException {
        // Forwards to the controller's deleteFile with the given name.
        controller.deleteFile(fileName);
    }

    @Override
    public byte[] readData() throws RemoteException {
        SmartDevice device = controller.getDevice();
        if (device != null) {
            // The device is sent as marshalled bytes for the remote side to rebuild.
            return DeviceServiceLocator.marshalDevice(device);
        } else {
            return null;
        }
    }

    @Override
    public boolean isConnected() throws RemoteException {
        return controller.isReady();
    }

    @Override
    public synchronized void registerCallback(RemoteBiciListener listener) throws RemoteException {
        // A forwarder is added only while no callback is set; a second registration replaces the
        // callback and reuses the existing forwarder.
        if (this.callback == null) {
            forwarder = new CallbackForwarder();
            controller.addListener(forwarder);
        }
        callback = listener;
    }

    @Override
    public synchronized void unregisterCallback(RemoteBiciListener listener) throws RemoteException {
        // The passed listener is not compared: whatever callback is set is dropped and the
        // forwarder is detached from the controller.
        if (callback == null) {
            return;
        }
        callback = null;
        controller.removeListener(forwarder);
        forwarder = null;
    }

    /**
     * Maps controller events to the remote listener: progress to notifyStatus, state to
     * notifyProgress, data to notifyData, connection changes to notifyDeviceInfo and ready files
     * to notifyText.
     */
    private final class CallbackForwarder implements BiciController.Listener {

        @Override
        public void onProgress(int deviceId, int progress) {
            // Copied to a local so a concurrent unregister cannot null it between the check and
            // the call. A failed remote call is logged and not thrown back into the controller.
            RemoteBiciListener cb = callback;
            if (cb != null) {
                try {
                    cb.notifyStatus(deviceId, progress);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onDataReceived(int deviceId, byte[] rawData) {
            RemoteBiciListener cb = callback;
            if (cb != null) {
                try {
                    cb.notifyData(deviceId, rawData);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onStateChanged(int deviceId, int state) {
            RemoteBiciListener cb = callback;
            if (cb != null) {
                try {
                    cb.notifyProgress(deviceId, state);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onConnectionStateChanged(SmartDevice device, int eventType, int extra) {
            RemoteBiciListener cb = callback;
            if (cb != null) {
                try {
                    byte[] deviceBytes = DeviceServiceLocator.marshalDevice(device);
                    cb.notifyDeviceInfo(deviceBytes, eventType, extra);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFileReady(String filePath) {
            RemoteBiciListener cb = callback;
            if (cb != null) {
                try {
                    cb.notifyText(filePath);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
