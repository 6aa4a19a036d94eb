package im.xingzhe.lib.devices.ble.heartrate;

import android.os.RemoteException;

import im.xingzhe.lib.devices.manager.DeviceManager2;
import im.xingzhe.lib.devices.utils.DeviceFinder;

/**
 * Server side of the remote belt. It forwards each incoming call to the HeartRateCallback of the
 * belt at the given address, looked up once.
 */
public class RemoteBeltImpl extends IRemoteHeartRateBelt.RemoteBeltStub {

    private HeartRateCallback heartRateCallback;

    public RemoteBeltImpl(String address) {
        // Without a device manager the callback stays null, and every call is silently ignored.
        if (DeviceManager2.getDeviceManager() != null) {
            heartRateCallback = DeviceFinder.findBleDevice(address);
        }
    }

    @Override
    public void setHeartRate(int heartRate) throws RemoteException {
        if (heartRateCallback != null) {
            heartRateCallback.onHeartRate(heartRate);
        }
    }

    @Override
    public void start() throws RemoteException {
        if (heartRateCallback != null) {
            heartRateCallback.onStart();
        }
    }

    @Override
    public void stop() throws RemoteException {
        if (heartRateCallback != null) {
            heartRateCallback.onStop();
        }
    }

}
