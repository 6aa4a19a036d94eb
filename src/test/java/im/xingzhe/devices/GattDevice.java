package im.xingzhe.devices;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import static org.robolectric.Shadows.shadowOf;

/**
 * A Bluetooth LE device at an address, played on the host's GATT shadows: each connectGatt the app
 * makes to it connects (from the device's own thread, as a remote device answers), discovers the
 * services that services() builds and lets their notifications be enabled. Every value the app
 * writes is kept in order and handed to written(), which answers through notify().
 */
public abstract class GattDevice {

    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String address;
    /** The values the app wrote, in order, with their characteristic. */
    public final List<Map.Entry<UUID, byte[]>> writes = new ArrayList<>();
    private final ExecutorService radio = Executors.newSingleThreadExecutor();
    private final Map<BluetoothGatt, BluetoothGattCallback> apps = new ConcurrentHashMap<>();

    protected GattDevice(String address) {
        this.address = address;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter.getRemoteDevice(address)).setGattConnectionInterceptor(this::connect);
    }

    /** The services of one connection (each connection has its own). */
    protected abstract List<BluetoothGattService> services();

    /** A value that the app wrote to a characteristic over this connection. */
    protected abstract void written(BluetoothGatt gatt, UUID characteristic, byte[] value);

    /** A service whose characteristics can be read, written and notified. */
    protected static BluetoothGattService service(UUID uuid, UUID... characteristics) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID id : characteristics) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(id, BluetoothGattCharacteristic.PROPERTY_READ
                    | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            c.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(c);
        }
        return service;
    }

    /** Sends the values, one notification each and in order, from the device's thread. */
    protected void notify(final BluetoothGatt gatt, final UUID characteristic, final byte[]... values) {
        radio.execute(() -> {
            for (BluetoothGattService service : gatt.getServices()) {
                BluetoothGattCharacteristic c = service.getCharacteristic(characteristic);
                if (c != null) {
                    for (byte[] value : values) {
                        c.setValue(value);
                        apps.get(gatt).onCharacteristicChanged(gatt, c);
                    }
                }
            }
        });
    }

    /** The value cut into notifications of at most 20 bytes. */
    protected static byte[][] packets(byte[] value) {
        byte[][] packets = new byte[(value.length + 19) / 20][];
        for (int i = 0; i < packets.length; i++) {
            packets[i] = java.util.Arrays.copyOfRange(value, i * 20, Math.min(value.length, i * 20 + 20));
        }
        return packets;
    }

    public synchronized List<byte[]> writesTo(UUID characteristic) {
        List<byte[]> values = new ArrayList<>();
        for (Map.Entry<UUID, byte[]> write : writes) {
            if (write.getKey().equals(characteristic)) values.add(write.getValue());
        }
        return values;
    }

    public void release() {
        radio.shutdownNow();
    }

    private void connect(BluetoothGatt gatt) {
        final ShadowBluetoothGatt shadow = shadowOf(gatt);
        for (BluetoothGattService service : services()) {
            shadow.addDiscoverableService(service);
            for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                shadow.allowCharacteristicNotification(c);
            }
        }
        final BluetoothGattCallback app = shadow.getGattCallback();
        apps.put(gatt, app);
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                app.onConnectionStateChange(gatt, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                app.onServicesDiscovered(gatt, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c, byte[] value, int status) {
                app.onCharacteristicRead(gatt, c, value, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(gatt, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
                byte[] value = c.getValue().clone();
                synchronized (GattDevice.this) {
                    writes.add(new java.util.AbstractMap.SimpleEntry<>(c.getUuid(), value));
                }
                app.onCharacteristicWrite(gatt, c, status);
                written(gatt, c.getUuid(), value);
            }
        });
        radio.execute(() -> shadow.notifyConnection(address));
    }
}
