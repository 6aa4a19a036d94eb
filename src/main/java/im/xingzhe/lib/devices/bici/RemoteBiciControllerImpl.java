package im.xingzhe.lib.devices.bici;

import android.os.RemoteException;

import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.lib.devices.core.d.DeviceServiceLocator;

/**
 * Serves IRemoteBiciController calls by passing them to the wrapped BiciController.
 */
public class RemoteBiciControllerImpl extends IRemoteBiciController.BiciControllerStub {

    private BiciController controller;
    private RemoteBiciListener callback;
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
        // A remote sendCommand is carried out as deleteFile on the controller.
        controller.deleteFile(fileName);
    }

    @Override
    public byte[] readData() throws RemoteException {
        SmartDevice device = controller.getDevice();
        if (device != null) {
            // The device goes out in marshalled form, or null when no device is present.
            return DeviceServiceLocator.marshalDevice(device);
        } else {
            return null;
        }
    }

    @Override
    public boolean isConnected() throws RemoteException {
        return controller.isReady();
    }

    /**
     * Holds only one remote callback. Registering again replaces it but keeps the forwarder
     * already attached to the controller.
     */
    @Override
    public void registerCallback(RemoteBiciListener listener) throws RemoteException {
        if (this.callback == null) {
            forwarder = new CallbackForwarder();
            controller.addListener(forwarder);
        }
        callback = listener;
    }

    @Override
    public void unregisterCallback(RemoteBiciListener listener) throws RemoteException {
        if (callback == null) {
            return;
        }
        callback = null;
        controller.removeListener(forwarder);
        forwarder = null;
    }

    /**
     * Reads callback on every event, so a replacement or a cleared callback takes effect at once.
     * A RemoteException from a dead client is logged and not rethrown.
     */
    private final class CallbackForwarder implements BiciController.Listener {

        @Override
        public void onProgress(int deviceId, int progress) {
            if (callback != null) {
                try {
                    // onProgress is sent out as notifyStatus.
                    callback.notifyStatus(deviceId, progress);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onDataReceived(int deviceId, byte[] rawData) {
            if (callback != null) {
                try {
                    callback.notifyData(deviceId, rawData);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onStateChanged(int deviceId, int state) {
            if (callback != null) {
                try {
                    // onStateChanged, which carries the transfer percentage, is sent out as
                    // notifyProgress.
                    callback.notifyProgress(deviceId, state);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onConnectionStateChanged(SmartDevice device, int eventType, int extra) {
            if (callback != null) {
                try {
                    byte[] deviceBytes = DeviceServiceLocator.marshalDevice(device);
                    callback.notifyDeviceInfo(deviceBytes, eventType, extra);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFileReady(String filePath) {
            if (callback != null) {
                try {
                    // The ready file path is sent out as notifyText.
                    callback.notifyText(filePath);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
