package im.xingzhe.lib.devices.remote;

import im.xingzhe.lib.devices.api.DeviceHub;
import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.lib.devices.bici.BiciController;
import im.xingzhe.lib.devices.bici.IRemoteBiciController;
import im.xingzhe.lib.devices.bici.RemoteBiciControllerImpl;
import im.xingzhe.lib.devices.ble.heartrate.IRemoteHeartRateBelt;
import im.xingzhe.lib.devices.ble.heartrate.RemoteBeltImpl;
import im.xingzhe.lib.devices.ble.xingzhex1.RemoteControllerImpl;
import im.xingzhe.lib.devices.ble.xingzhex1.RemoteXingZheX1Controller;
import im.xingzhe.lib.devices.manager.DeviceManager2;
import im.xingzhe.lib.devices.sprint.ISprintController;
import im.xingzhe.lib.devices.sprint.SprintApi;
import im.xingzhe.lib.devices.sprint.SprintControllerImpl;
import im.xingzhe.lib.devices.utils.DeviceFinder;

/**
 * Serves {@link IRemoteDeviceService} in the device process with the local device manager; the
 * app process's RemoteDeviceManager is its client.
 */
public class RemoteDeviceServiceImpl extends IRemoteDeviceService.Stub {

    private static DeviceHub hub() {
        return DeviceManager2.isReleased() ? null : DeviceManager2.getDeviceManager();
    }

    @Override
    public RemoteXingZheX1Controller getBleDevice(String address) {
        return new RemoteControllerImpl(address);
    }

    @Override
    public IRemoteHeartRateBelt getBleConnection(String address) {
        return new RemoteBeltImpl(address);
    }

    @Override
    public ISprintController getSprintDevice(String address) {
        SprintApi device = DeviceFinder.findSprintDevice(address);
        return device != null ? new SprintControllerImpl(device) : null;
    }

    @Override
    public IRemoteBiciController getBikeDevice(String address) {
        DeviceHub hub = hub();
        BiciController controller = hub instanceof im.xingzhe.lib.devices.manager.RemoteDeviceService
                ? ((im.xingzhe.lib.devices.manager.RemoteDeviceService) hub).getBiciDevice(address) : null;
        return controller != null ? new RemoteBiciControllerImpl(controller) : null;
    }

    /** Saves the device that the client serialized. */
    @Override
    public void sendData(byte[] data) {
        DeviceHub hub = hub();
        SmartDevice device = DeviceManager2.deserializeDevice(data);
        if (hub != null && device != null) {
            hub.saveDevice(device);
        }
    }

    /** Removes the devices of a type. */
    @Override
    public void setState(int type) {
        DeviceHub hub = hub();
        if (hub != null) {
            hub.removeType(type);
        }
    }

    /** Removes (disconnects) the device at the address. */
    @Override
    public void connect(String address) {
        DeviceHub hub = hub();
        if (hub != null) {
            hub.removeDevice(address);
        }
    }

    /** Whether a device of the type is connected. */
    @Override
    public boolean isSupported(int type) {
        DeviceHub hub = hub();
        return hub != null && hub.hasConnectedDevice(type);
    }

    /** Whether the device at the address is connected. */
    @Override
    public boolean isPaired(String address) {
        DeviceHub hub = hub();
        return hub != null && hub.isConnected(address);
    }

    /** The remote half of the client's clear(): clears the device manager of this process. */
    @Override
    public void unregisterCallback(RemoteConnectionStateListener listener) {
        DeviceHub hub = hub();
        if (hub != null) {
            hub.clear();
        }
    }
}
