/*
 * Serves the Binder side of RemoteXingZheX1Controller by forwarding each call to the
 * DisplayCallback of one device. When no callback was found, every call does nothing and isReady
 * reports false.
 */
package im.xingzhe.lib.devices.ble.xingzhex1;

import android.os.RemoteException;

import im.xingzhe.lib.devices.manager.DeviceManager2;
import im.xingzhe.lib.devices.utils.DeviceFinder;

/**
 * The display callback of the device at deviceId is looked up once, at construction. It is looked
 * up only when a device manager exists, and otherwise stays null.
 */
public class RemoteControllerImpl extends RemoteXingZheX1Controller.Stub {

    private DisplayCallback displayCallback;

    public RemoteControllerImpl(String deviceId) {
        if (null != DeviceManager2.getDeviceManager()) {
            // The result is kept for the object's lifetime; a device that appears later is never
            // picked up.
            displayCallback = DeviceFinder.findXingzheBleDevice(deviceId);
        }
    }

    @Override
    public void updateValues(int index, float value, int extra) throws RemoteException {
        if (null != displayCallback) {
            // Values pass through unchanged; any checking is left to the device callback.
            displayCallback.updateValues(index, value, extra);
        }
    }

    @Override
    public void setDisplayData(X1DisplayData displayData) throws RemoteException {
        if (null != displayCallback) {
            displayCallback.setDisplayData(displayData);
        }
    }

    @Override
    public void sendDisplayData(X1DisplayData displayData) throws RemoteException {
        if (null != displayCallback) {
            displayCallback.sendDisplayData(displayData);
        }
    }

    @Override
    public boolean isReady() throws RemoteException {
        // Ready means both that a device was found and that it reports itself connected.
        return (null != displayCallback) && displayCallback.isConnected();
    }

    @Override
    public void reset() throws RemoteException {
        if (null != displayCallback) {
            displayCallback.reset();
        }
    }
}
