/*
 * Device hub for processes other than the one owning the connections; DeviceManager2 picks it when
 * the listener is not a background process. Types listed in isTypeSupported are handled here by
 * the base manager, and other requests go over the IRemoteDeviceService binder taken from
 * DeviceManager2's DeviceService. Before each remote call, ensureRemoteService lazily fetches the
 * binder and links a death recipient. A DeadObjectException or binderDied drops the binder so that
 * the next call fetches it again. Binder results are wrapped in local proxy classes, and
 * connection events are posted to the main thread before listeners are notified.
 */
package im.xingzhe.lib.devices.manager;

import android.content.Context;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Pair;

import im.xingzhe.lib.devices.api.DeviceController;
import im.xingzhe.lib.devices.api.DeviceRepository;
import im.xingzhe.lib.devices.api.DeviceStateListener;
import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.lib.devices.bici.BiciController;
import im.xingzhe.lib.devices.bici.IRemoteBiciController;
import im.xingzhe.lib.devices.bici.RemoteBiciDevice;
import im.xingzhe.lib.devices.ble.heartrate.HeartRateCallback;
import im.xingzhe.lib.devices.ble.heartrate.IRemoteHeartRateBelt;
import im.xingzhe.lib.devices.ble.heartrate.RemoteHeartRateCallback;
import im.xingzhe.lib.devices.ble.xingzhex1.DisplayCallback;
import im.xingzhe.lib.devices.ble.xingzhex1.RemoteXingZheX1Controller;
import im.xingzhe.lib.devices.ble.xingzhex1.RemoteDisplayClient;
import im.xingzhe.lib.devices.remote.IRemoteDeviceService;
import im.xingzhe.lib.devices.sprint.ISprintController;
import im.xingzhe.lib.devices.sprint.SprintApi;
import im.xingzhe.lib.devices.sprint.SprintServiceProxy;

class RemoteDeviceManager extends DeviceManager implements IBinder.DeathRecipient {

    private static RemoteDeviceManager instance;
    private DeviceManager2 deviceManager;
    private IRemoteDeviceService remoteService;
    private static final int MSG_DEVICE_EVENT = 1;
    /**
     * Static main-looper handler, so listener callbacks run on the main thread whichever thread
     * reported the event. The message carries the manager and device as a Pair and the two state
     * ints in arg1 and arg2.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            Pair<RemoteDeviceManager, SmartDevice> pair = (Pair<RemoteDeviceManager, SmartDevice>) msg.obj;
            switch (msg.what) {
            case MSG_DEVICE_EVENT:
                pair.first.notifyListeners(pair.second, msg.arg1, msg.arg2);
                break;
            }
        }
    };

    private RemoteDeviceManager(DeviceManager2 deviceManager) {
        this.deviceManager = deviceManager;
        // Tries to fetch the binder right away; if no service is bound yet, later calls retry.
        ensureRemoteService();
    }

    public static void create(DeviceManager2 deviceManager) {
        synchronized (RemoteDeviceManager.class) {
            if (instance != null) {
                return;
            }
        }

        instance = new RemoteDeviceManager(deviceManager);
        instance.init();
        instance.connectBoundDevices();
    }

    public static RemoteDeviceManager getInstance() {
        return instance;
    }

    @Override
    public Context getContext() {
        return DeviceManager2.getContext();
    }

    //通过binder连接设备 ----------------------------------------------------------------------

    /**
     * 获取mac地址为macAddress的设备
     */
    @Override
    public DisplayCallback getXingzheDevice(String macAddress) {
        // Returns null when no binder is available, when the remote side has no such device, or
        // when the call throws.
        if (ensureRemoteService()) {
            try {
                RemoteXingZheX1Controller clientSet = remoteService.getBleDevice(macAddress);
                if (clientSet != null) {
                    return new RemoteDisplayClient(clientSet);
                }
            } catch (RemoteException e) {
                handleRemoteException(e);
            }
        }
        return null;
    }

    /**
     * 获取mac地址为macAddress的设备
     */
    @Override
    public HeartRateCallback getBleDevice(String macAddress) {
        if (ensureRemoteService()) {
            try {
                IRemoteHeartRateBelt clientSet = remoteService.getBleConnection(macAddress);
                if (clientSet != null) {
                    return new RemoteHeartRateCallback(clientSet);
                }
            } catch (RemoteException e) {
                handleRemoteException(e);
            }
        }
        return null;
    }

    @Override
    public SprintApi getDevice(String macAddress) {
        // Since 9, 14 and 17 all appear in isTypeSupported as written, this returns the base
        // manager's lookup.
        if (isTypeSupported(9)
            || isTypeSupported(14)
            || isTypeSupported(17)) {
            return super.getDevice(macAddress);
        }

        if (ensureRemoteService()) {
            try {
                ISprintController controller = remoteService.getSprintDevice(macAddress);
                if (controller != null) {
                    return new SprintServiceProxy(controller);
                }
            } catch (RemoteException e) {
                handleRemoteException(e);
            }
        }
        return null;
    }

    @Override
    public BiciController getBiciDevice(String macAddress) {
        if (ensureRemoteService()) {
            try {
                IRemoteBiciController clientSet = remoteService.getBikeDevice(macAddress);
                if (clientSet != null) {
                    return new RemoteBiciDevice(clientSet);
                }
            } catch (RemoteException e) {
                handleRemoteException(e);
            }
        }

        return null;
    }

    //远程设备操作-------------------------------------------------------------------------------

    @Override
    public void saveDevice(SmartDevice device) {
        // Locally handled types are saved here. For TYPE_SPRINT and TYPE_X1_SPRINT, every stored
        // device of that type is removed first, so the repository keeps one of each before the
        // base manager saves the device.
        if (isTypeSupported(device.getType())) {
            if (device.getType() == SmartDevice.TYPE_SPRINT) {
                DeviceRepository deviceRepository = DeviceManager2.getDeviceStore();
                deviceRepository.removeByType(SmartDevice.TYPE_SPRINT);
                deviceRepository.save(device);
            } else if (device.getType() == SmartDevice.TYPE_X1_SPRINT) {
                DeviceRepository deviceRepository = DeviceManager2.getDeviceStore();
                deviceRepository.removeByType(SmartDevice.TYPE_X1_SPRINT);
                deviceRepository.save(device);
            }
            super.saveDevice(device);
            return;
        }

        if (ensureRemoteService()) {
            try {
                // Other types are serialized to Parcel bytes and sent to the owning process; with
                // no binder, the save is skipped without notice.
                byte[] data = DeviceManager2.serializeDevice(device);
                remoteService.sendData(data);
            } catch (RemoteException e) {
                handleRemoteException(e);
            }
        }
    }

    @Override
    public void removeType(int type) {
        // Remote types are removed through the binder's setState, with the type as its argument.
        if (isTypeSupported(type)) {
            super.removeType(type);
            return;
        }

        if (ensureRemoteService()) {
            try {
                remoteService.setState(type);
            } catch (RemoteException e) {
                handleRemoteException(e);
            }
        }
    }

    @Override
    public void removeDevice(String address) {
        // A controller living in this process is stopped directly; otherwise the address goes to
        // the binder's connect call.
        @SuppressWarnings("UnnecessaryLocalVariable")
        DeviceController device = findController(address);
        if (device != null) {
            device.stop();
            return;
        }

        if (ensureRemoteService()) {
            try {
                remoteService.connect(address);
            } catch (RemoteException e) {
                handleRemoteException(e);
            }
        }
    }

    @Override
    public boolean hasConnectedDevice(int type) {
        // For remote types the answer comes from isSupported; an unavailable or failing binder
        // yields false.
        if (isTypeSupported(type)) {
            return super.hasConnectedDevice(type);
        }

        if (ensureRemoteService()) {
            try {
                return remoteService.isSupported(type);
            } catch (RemoteException e) {
                handleRemoteException(e);
            }
        }
        return false;
    }

    @Override
    public boolean isConnected(final String address) {
        @SuppressWarnings("UnnecessaryLocalVariable")
        DeviceController device = findController(address);
        if (device != null) {
            return device.isConnected();
        }

        if (ensureRemoteService()) {
            try {
                return remoteService.isPaired(address);
            } catch (RemoteException e) {
                handleRemoteException(e);
            }
        }
        return false;
    }

    @Override
    protected synchronized DeviceController wrapDevice(SmartDevice smartDevice) {
        return super.wrapDevice(smartDevice);
    }

    @Override
    public void clear() {
        super.clear();

        // Runs before the references are dropped, because ensureRemoteService reads deviceManager
        // and may fetch the binder again. Nulling instance afterwards lets create build a new hub.
        if (ensureRemoteService()) {
            try {
                remoteService.unregisterCallback(null);
            } catch (RemoteException e) {
                handleRemoteException(e);
            }
        }
        instance = null;
        remoteService = null;
    }

    private boolean ensureRemoteService() {
        // Fetches only while the cached binder is null, and linkToDeath makes binderDied clear it
        // when the service dies. A DeadObjectException while linking drops the binder, so the
        // method returns false.
        if (remoteService == null) {
            remoteService = deviceManager.getRemoteService();
            try {
                if (remoteService != null) {
                    remoteService.asBinder().linkToDeath(this, 0);
                }
            } catch (RemoteException e) {
                handleRemoteException(e);
            }
        }
        return (remoteService != null);
    }

    /**
     * 对远程调用的runtime异常进行处理
     */
    private void handleRemoteException(Throwable throwable) {
        throwable.printStackTrace();
        // 调用方法时远程进程已经死掉，需要清理remoteService。
        if (throwable instanceof DeadObjectException) {
            remoteService = null;
        }
    }

    @Override
    public void addListener(DeviceStateListener listener) {
        // Binder setup is attempted whenever a listener is added, and the listener is registered
        // whether or not it succeeds.
        ensureRemoteService();
        super.addListener(listener);
    }

    // 在主线程分发设备状态 --------------------------------------------------------------

    @Override
    public void onConnectionStateChanged(SmartDevice smartDevice, int status, int newState) {
        // status is the connection state here. A connected controller of this process is saved
        // as the base manager saves it.
        onControllerState(smartDevice, status);
        // The Pair lets the static handler call back this instance; status and newState travel as
        // arg1 and arg2 and reach notifyListeners in that order.
        Pair<RemoteDeviceManager, SmartDevice> pair = new Pair<>(this, smartDevice);
        handler.obtainMessage(MSG_DEVICE_EVENT, status, newState, pair).sendToTarget();
    }

    //DeathRecipient -----------------------------------------------------------------------

    @Override
    public void binderDied() {
        // Runs on a binder thread when the remote process dies, so the next ensureRemoteService
        // fetches a new binder from the DeviceService.
        remoteService = null;
    }

    //方法定义 -----------------------------------------------------------------------

    // 由本进程直接处理的设备类型
    @Override
    protected boolean isTypeSupported(int type) {
        // Every type not listed here is forwarded to the remote service.
        return type == 11
                || type == 12
                || type == 9
                || type == 17
                || type == 14;
    }

    @Override
    protected boolean isRemote() {
        return true;
    }
}
