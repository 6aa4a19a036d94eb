/*
 * Adapts an IRemoteBiciController to the BiciConnection interface, turning each RemoteException
 * into a printed stack trace and a fallback result: false for sendData, connect and isReady, and
 * null for getDevice. connect passes its string to the remote sendCommand, and getDevice decodes
 * the bytes returned by readData.
 */
package im.xingzhe.lib.devices.bici;

import android.os.RemoteException;

import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.lib.devices.core.DeviceCodec;

class RemoteBiciAdapter implements BiciConnection {

    private IRemoteBiciController remote;

    public RemoteBiciAdapter(IRemoteBiciController remote) {
        this.remote = remote;
    }

    @Override
    public boolean sendData(byte[] data) {
        try {
            remote.sendData(data);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public boolean connect(String remote) {
        try {
            this.remote.sendCommand(remote);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public SmartDevice getDevice() {
        try {
            // The decode runs only if readData returns; a failed remote call yields null, so
            // callers must handle a missing device.
            return DeviceCodec.DeviceServiceLocator.unmarshalDevice(remote.readData());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean isReady() {
        try {
            return remote.isConnected();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }
}
