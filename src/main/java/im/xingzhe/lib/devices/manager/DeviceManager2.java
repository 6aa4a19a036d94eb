/*
 * Holds the process-wide singleton from which the device library reads its collaborators: the
 * application context, the ManagerEnvironment listener, logger, file transfer helper, device
 * repository and DeviceService. A host builds it with create, fills it through the chained
 * setters, and tears it down with destroy, which clears the active device hub, detaches the
 * service and nulls every field. Most static helpers delegate straight to these collaborators, so
 * they need a live instance and the matching setter to have been called. post queues tasks while
 * no service is set and hands them over on the first post after one is.
 */
package im.xingzhe.lib.devices.manager;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Parcel;
import android.support.annotation.NonNull;

import im.xingzhe.lib.devices.api.DeviceHub;
import im.xingzhe.lib.devices.api.DeviceRepository;
import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.lib.devices.bici.BiciFileTransfer;
import im.xingzhe.lib.devices.common.DeviceLogger;
import im.xingzhe.lib.devices.core.BaseDeviceManager;
import im.xingzhe.lib.devices.remote.IRemoteDeviceService;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存一些全局的变量
 */
public class DeviceManager2 {
    /**
     * The single process-wide manager. It is null before create and again after destroy, so the
     * static getters that read instance.* without a check may only be called in between.
     */
    private static DeviceManager2 instance;
    /**
     * Tasks posted while there is no instance or no service. The list is created lazily, drained
     * and nulled by the next post that finds a service, and dropped by destroy without running.
     */
    private static List<Runnable> pendingRunnables;

    /**
     * Through isBackgroundProcess, decides whether getDeviceManager returns the local or the
     * remote hub; it also supplies alert controllers, type names and the firmware test flag.
     */
    private ManagerEnvironment listener;
    private DeviceLogger logger;        // 日志记录器
    private BiciFileTransfer biciManager; // 文件上传下载
    private DeviceRepository deviceStore; // stores devices
    private DeviceService service;
    private Context context;

    private DeviceManager2(Context context) {
        this.context = context;
    }

    /**
     * 创建DeviceManager2，若已存在则返回已有实例。
     */
    public static DeviceManager2 create(Context context) {
        // Only the check is locked, and a repeat call returns the first instance and ignores its
        // context argument.
        synchronized (DeviceManager2.class) {
            if (instance != null) {
                return instance;
            }
        }
        instance = new DeviceManager2(context);
        return instance;
    }

    /**
     * 关联Context，并通知DeviceService。
     */
    public static void attachContext(Context context) {
        // Does nothing before create. An existing context is kept; only a null one is filled,
        // with the application context.
        synchronized (DeviceManager2.class) {
            if (instance == null) {
                return;
            }

            if (instance.context == null) {
                instance.context = context.getApplicationContext();
            }
        }

        // The service is attached even when the stored context was kept, and it receives the
        // caller's context rather than the application context.
        DeviceService service = getService();
        if (service != null) {
            service.attach(context);
        }
    }

    /**
     * 获取全局的Manager.
     */
    public static DeviceManager2 getInstance() {
        return instance;
    }

    public static void destroy() {
        synchronized (DeviceManager2.class) {
            if (instance == null || instance.context == null) {
                return;
            }

            Context ctx = instance.context;
            // The hub is cleared before the service is detached, while the context and listener it
            // reads are still set.
            DeviceHub deviceManager = getDeviceManager();
            if (deviceManager != null) {
                deviceManager.clear();
            }

            if (instance.service != null) {
                instance.service.detach(ctx);
            }

            if (pendingRunnables != null) {
                pendingRunnables.clear();
                pendingRunnables = null;
            }

            // Every collaborator is dropped, so a later create starts from an empty manager that
            // must be configured again.
            instance.context = null;
            instance.listener = null;
            instance.biciManager = null;
            instance.logger = null;
            instance.deviceStore = null;
            instance.service = null;
            instance = null;
        }
    }

    public static boolean isReleased() {
        synchronized (DeviceManager2.class) {
            return instance == null;
        }
    }

    /**
     * 设置管理接口
     */
    @SuppressWarnings("UnusedDeclaration")
    public DeviceManager2 setBiciManager(ManagerEnvironment biciManager) {
        this.listener = biciManager;
        return this;
    }

    /**
     * 设置日志接口
     */
    @SuppressWarnings("UnusedDeclaration")
    public DeviceManager2 setLogger(DeviceLogger logger) {
        this.logger = logger;
        return this;
    }

    /**
     * 设置上传下载接口
     */
    @SuppressWarnings("UnusedDeclaration")
    public DeviceManager2 setBiciFileTransfer(BiciFileTransfer manager) {
        this.biciManager = manager;
        return this;
    }

    /**
     * 设置DeviceRepository接口
     */
    @SuppressWarnings("UnusedDeclaration")
    public DeviceManager2 setDeviceStore(DeviceRepository deviceStore) {
        this.deviceStore = deviceStore;
        return this;
    }

    /**
     * 设置DeviceService，之前的DeviceService会被解除
     */
    public DeviceManager2 setService(DeviceService service) {
        // The old service is detached with the stored context before being replaced; passing the
        // same service again detaches it too.
        if (this.service != null) {
            this.service.detach(this.context);
        }

        this.service = service;
        return this;
    }

    /**
     * 获取设备管理类。
     * 根据监听接口选择本地或远程的实现。
     */
    public static DeviceHub getDeviceManager() {
        if (isReleased()) {
            return null;
        }

        DeviceManager manager = null;
        // A background process gets LocalDeviceManager, and any other process gets
        // RemoteDeviceManager, which reaches the owning process through this manager's remote
        // service. create returns early once its hub exists, so repeated calls return the same
        // hub.
        if (instance.listener.isBackgroundProcess()) {
            LocalDeviceManager.create();
            manager = LocalDeviceManager.getInstance();
        } else {
            RemoteDeviceManager.create(instance);
            manager = RemoteDeviceManager.getInstance();
        }
        return manager;
    }

    /**
     * 获取远程设备服务对象
     */
    IRemoteDeviceService getRemoteService() {
        // Package-private: RemoteDeviceManager fetches its binder interface through this, and gets
        // null until a service is set.
        return service != null ? service.getRemoteService() : null;
    }

    /**
     * 获取设备类型的监听接口
     */
    @NonNull
    public static ManagerEnvironment getListener() {
        return instance.listener;
    }

    /**
     * 获取设备存储接口
     */
    @SuppressWarnings("UnusedDeclaration")
    @NonNull
    public static DeviceRepository getDeviceStore() {
        return instance.deviceStore;
    }

    /**
     * 获取日志记录器
     */
    public static DeviceLogger getLogger() {
        return instance.logger;
    }

    /**
     * 获取文件上传下载对象
     */
    public static BiciFileTransfer getBiciManager() {
        return instance.biciManager;
    }

    public static DeviceService getService() {
        return instance.service;
    }

    public static void post(Runnable runnable) {
        // Without an instance or a service, the task is queued rather than run.
        if (instance == null || instance.service == null) {
            if (pendingRunnables == null) {
                pendingRunnables = new ArrayList<>();
            }
            pendingRunnables.add(runnable);
            return;
        }

        // Queued tasks are handed to the service first, in the order they were posted, followed by
        // the new task.
        if (pendingRunnables != null) {
            for (Runnable r : pendingRunnables) {
                instance.service.post(r);
            }

            pendingRunnables.clear();
            pendingRunnables = null;
        }

        instance.service.post(runnable);
    }

    //下面是一些代理函数 --------------------------------------------------------------

    /**
     * Firmware test mode makes every device ask for its upgrade.
     */
    public boolean isUpgradeForced() {
        return listener != null && listener.isFwTestMode();
    }

    /**
     * 获取设备类型的名称。
     */
    public static String getTypeName(int type) {
        return instance.listener.getDataPath(type);
    }

    /**
     * 获取给定类型的全部设备。
     */
    public static List<SmartDevice> getDevicesByType(int type) {
        return getDeviceStore().getDevicesByType(type);
    }

    /**
     * 获取给定类型的第一个设备。
     */
    public static SmartDevice getFirstDeviceByType(int type) {
        // Returns null for both a null list and an empty one, so callers need only a single check.
        List<SmartDevice> devices = getDevicesByType(type);
        return (devices == null || devices.isEmpty()) ? null : devices.get(0);
    }

    /**
     * 获取给定MAC地址的设备。
     */
    public static SmartDevice findDeviceByAddress(String address) {
        return getDeviceStore().getDeviceByAddress(address);
    }

    /**
     * 保存设备信息
     */
    public static void saveDevice(SmartDevice device) {
        getDeviceStore().save(device);
    }

    /**
     * 从字节数组反序列化设备
     */
    public static SmartDevice deserializeDevice(byte[] data) {
        if (data == null) {
            return null;
        }

        // The bytes are loaded into a pooled Parcel, and the read position is rewound to 0 because
        // unmarshall leaves it at the end. The repository then creates the empty device that
        // readFromParcel fills; if create returns null, the parcel is still recycled and null is
        // returned.
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(data, 0, data.length);
        parcel.setDataPosition(0);
        SmartDevice device = getDeviceStore().create();
        if (device != null) {
            device.readFromParcel(parcel);
        }
        parcel.recycle();

        return device;
    }

    public static SmartDevice createDevice() {
        return getDeviceStore().create();
    }

    /**
     * 对设备信息进行序列化
     */
    public static byte[] serializeDevice(SmartDevice device) {
        // Marshall the device to a byte array
        Parcel parcel = Parcel.obtain();
        // The returned bytes are the input deserializeDevice reads back, and RemoteDeviceManager
        // sends them to the remote service.
        device.writeToParcel(parcel, 0);
        byte[] data = parcel.marshall();
        parcel.recycle();
        return data;
    }

    /**
     * 获取保存的全部设备
     */
    public static List<SmartDevice> getDevices() {
        return getDeviceStore().getDevices();
    }

    public static Context getContext() {
        // Unlike the unchecked getters, this returns null once released, which is why the GATT
        // callbacks test it before broadcasting.
        return !isReleased() ? instance.context : null;
    }

    public static boolean isBleAvailable() {
        return !isReleased() && BluetoothAdapter.getDefaultAdapter() != null;
    }

    public static boolean isBleEnabled() {
        return !isReleased() && BaseDeviceManager.isBluetoothEnabled(instance.context);
    }
}
