package im.xingzhe.lib.devices;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import im.xingzhe.App;
import im.xingzhe.devices.config.DeviceConfig;
import im.xingzhe.devices.service.DeviceService;
import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.lib.devices.manager.DeviceManager2;
import im.xingzhe.model.database.Device;
import im.xingzhe.mvp.BackendApp;
import im.xingzhe.service.AppSyncService;
import im.xingzhe.util.ProcessInfo;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBluetoothGatt;

import static org.robolectric.Shadows.shadowOf;

/**
 * A stand-in BLE peripheral at an address: the host's Bluetooth shadows answer the app's own
 * connectGatt with it, it connects (from its own thread, as a remote device answers), its services
 * are discovered and their notifications can be enabled, a read answers with the value it holds,
 * and each write is kept and reaches {@link #onWrite} after the app's callback has the write's
 * result. Between the host's GATT client and the app's own callback it plays the radio link; its
 * notifications go out in order from its own thread.
 */
public class StandInBle extends BluetoothGattCallback {

    private static final String DEVICE_SERVICE = "im.xingzhe.devices.service";
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String address;
    private final List<BluetoothGattService> services = new CopyOnWriteArrayList<>();
    private final Map<UUID, List<byte[]>> written = new ConcurrentHashMap<>();
    private final ThreadPoolExecutor radio = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
    private volatile BluetoothGattCallback app;
    private volatile BluetoothGatt gatt;
    private int type;

    public StandInBle(String address) {
        this.address = address;
        radio.allowCoreThreadTimeOut(true);
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter.getRemoteDevice(address)).setGattConnectionInterceptor(client -> {
            ShadowBluetoothGatt host = shadowOf(client);
            gatt = client;
            app = host.getGattCallback();
            host.setGattCallback(this);
            for (BluetoothGattService service : services) {
                host.addDiscoverableService(service);
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    host.allowCharacteristicNotification(characteristic);
                }
            }
            radio.execute(() -> host.notifyConnection(address));
        });
    }

    /**
     * The main process's device side as the app's start makes it: the device manager made, the
     * device service bound, and the app's sync service bound. Where the device service's process
     * runs (startDeviceProcess) the bind reaches that service, as on a phone; where a test runs no
     * such process, the one manager that this JVM holds is the main process's, whose calls to the
     * service would come back to it, so the service's action is unbindable.
     */
    public static Application startDeviceManager() {
        Application app = App.getInstance();
        if (DeviceManager2.isReleased() || !DeviceManager2.getListener().isBackgroundProcess()) {
            shadowOf(app).declareActionUnbindable(DEVICE_SERVICE);
        }
        DeviceConfig.initDevices(app);
        ComponentName sync = new ComponentName(app, AppSyncService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(sync), sync,
                Robolectric.buildService(AppSyncService.class).create().get().onBind(null));
        return app;
    }

    /**
     * Runs the device service as its own process does (its manager in the same JVM): the devices
     * of types 1, 2, 3, 5, 6 and 16 live in that process's manager. The binder that its onBind
     * returns is what the main process's bind (DeviceServiceConnection.attach) then receives.
     */
    public static void startDeviceProcess() throws Exception {
        Application app = App.getInstance();
        Intent bind = new Intent(DEVICE_SERVICE).setPackage(app.getPackageName());
        Field name = ProcessInfo.class.getDeclaredField("processName"); // read once per process
        name.setAccessible(true);
        name.set(null, null);
        ShadowApplication.setProcessName(app.getPackageName() + ":bg");
        try {
            IBinder binder = Robolectric.buildService(DeviceService.class, bind).create().get().onBind(bind);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, DeviceService.class), binder);
            DeviceManager2.getDeviceManager();
        } finally {
            ShadowApplication.setProcessName(app.getPackageName());
            name.set(null, null);
        }
    }

    /**
     * Bound as DeviceConnectPresenter.connect binds a found device of the type: ready once the app
     * has found its services and stored it.
     */
    public void connect(int type, String name) throws Exception {
        this.type = type;
        Device device = new Device();
        device.setAddress(address);
        device.setName(name);
        device.setType(type);
        device.setProtocol(SmartDevice.PROTOCOL_BLE);
        DeviceConfig.bindDevice(device);
        BackendApp.waitFor(() -> DeviceConfig.getDeviceManager().findController(address).getConnectionState() == 8
                && DeviceManager2.findDeviceByAddress(address) != null);
    }

    /** The device's screen, as DeviceConnectPresenter opens it for the connected device. */
    public <T extends Activity> ActivityController<T> open(Class<T> screen) {
        return Robolectric.buildActivity(screen, new Intent(App.getInstance(), screen)
                .putExtra("EXTRA_DEVICE_ADDRESS", address).putExtra("EXTRA_DEVICE_TYPE", type)).setup();
    }

    /** A characteristic of the service (added with it), holding value; a notifying one has its client configuration. */
    public BluetoothGattCharacteristic add(UUID service, UUID uuid, int properties, byte[] value) {
        BluetoothGattService owner = null;
        for (BluetoothGattService each : services) {
            if (each.getUuid().equals(service)) owner = each;
        }
        if (owner == null) {
            owner = new BluetoothGattService(service, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            services.add(owner);
        }
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
            characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        characteristic.setValue(value);
        owner.addCharacteristic(characteristic);
        return characteristic;
    }

    /** The device sends the values, one notification each and in order, from its own thread. */
    public void notify(BluetoothGattCharacteristic characteristic, byte[]... values) {
        radio.execute(() -> {
            for (byte[] value : values) {
                characteristic.setValue(value);
                app.onCharacteristicChanged(gatt, characteristic);
            }
        });
    }

    /** The value cut into notifications of at most 20 bytes. */
    protected static byte[][] packets(byte[] value) {
        byte[][] packets = new byte[(value.length + 19) / 20][];
        for (int i = 0; i < packets.length; i++) {
            packets[i] = Arrays.copyOfRange(value, i * 20, Math.min(value.length, i * 20 + 20));
        }
        return packets;
    }

    /** What the app wrote to the characteristic, in order. */
    public List<byte[]> writesTo(UUID characteristic) {
        return written.computeIfAbsent(characteristic, uuid -> new CopyOnWriteArrayList<>());
    }

    /** What the device does with a value that the app wrote (after the app has the write's result). */
    protected void onWrite(BluetoothGattCharacteristic characteristic, byte[] value) {
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt client, int status, int newState) {
        app.onConnectionStateChange(client, status, newState);
    }

    /**
     * As a real stack, after the connection's callback has returned (the host's shadow answers at
     * once on the asking thread, while that callback may still run on the radio's).
     */
    @Override
    public void onServicesDiscovered(BluetoothGatt client, int status) {
        BluetoothGattCallback to = app;
        radio.execute(() -> to.onServicesDiscovered(client, status));
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt client, BluetoothGattCharacteristic characteristic, int status) {
        app.onCharacteristicRead(client, characteristic, status);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt client, BluetoothGattDescriptor descriptor, int status) {
        app.onDescriptorWrite(client, descriptor, status);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt client, BluetoothGattCharacteristic characteristic, int status) {
        byte[] value = characteristic.getValue().clone();
        writesTo(characteristic.getUuid()).add(value);
        app.onCharacteristicWrite(client, characteristic, status);
        onWrite(characteristic, value);
    }
}
