package im.xingzhe.lib.devices;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;

import im.xingzhe.App;
import im.xingzhe.devices.service.DeviceService;
import im.xingzhe.lib.devices.manager.DeviceManager2;
import im.xingzhe.util.ProcessInfo;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBluetoothGatt;

import static org.robolectric.Shadows.shadowOf;

/**
 * A stand-in BLE peripheral at an address: the host's Bluetooth shadows answer the app's own
 * connectGatt with it, it connects, its services are discovered, a read answers with the value it
 * holds, and each write reaches {@link #onWrite} after the app's callback has the write's result.
 * Between the host's GATT client and the app's own callback it plays the radio link.
 */
public class StandInBle extends BluetoothGattCallback {

    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final List<BluetoothGattService> services = new CopyOnWriteArrayList<>();
    private volatile BluetoothGattCallback app;
    private volatile BluetoothGatt gatt;
    /** What the app wrote to each characteristic, in order. */
    public final Map<UUID, List<byte[]>> written = new ConcurrentHashMap<>();

    public StandInBle(String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter.getRemoteDevice(address)).setGattConnectionInterceptor(client -> {
            ShadowBluetoothGatt host = shadowOf(client);
            gatt = client;
            app = host.getGattCallback();
            host.setGattCallback(this);
            for (BluetoothGattService service : services) {
                host.addDiscoverableService(service);
            }
            client.connect();
        });
    }

    /**
     * Runs the device service as its own process does (its manager in the same JVM): the devices
     * of types 1, 2, 3, 5, 6 and 16 live in that process's manager.
     */
    public static void startDeviceProcess() throws Exception {
        Field name = ProcessInfo.class.getDeclaredField("processName"); // read once per process
        name.setAccessible(true);
        name.set(null, null);
        ShadowApplication.setProcessName(App.getInstance().getPackageName() + ":bg");
        try {
            Robolectric.buildService(DeviceService.class).create().get().onBind(new Intent());
            DeviceManager2.getDeviceManager();
        } finally {
            ShadowApplication.setProcessName(App.getInstance().getPackageName());
            name.set(null, null);
        }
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

    /** The device sends a value as a notification. */
    public void notify(BluetoothGattCharacteristic characteristic, byte[] value) {
        characteristic.setValue(value);
        app.onCharacteristicChanged(gatt, characteristic);
    }

    /** What the device does with a value that the app wrote (after the app has the write's result). */
    protected void onWrite(BluetoothGattCharacteristic characteristic, byte[] value) {
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt client, int status, int newState) {
        app.onConnectionStateChange(client, status, newState);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt client, int status) {
        app.onServicesDiscovered(client, status);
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
        byte[] value = characteristic.getValue();
        written.computeIfAbsent(characteristic.getUuid(), uuid -> new CopyOnWriteArrayList<>()).add(value);
        app.onCharacteristicWrite(client, characteristic, status);
        onWrite(characteristic, value);
    }
}
