/*
 * Carries Bluetooth GATT characteristic values between parts of one app as package-limited
 * broadcasts. The static senders put the device address, the characteristic's UUID and its value
 * bytes into an Intent, plus the characteristic itself when it is Parcelable. An instance
 * registers a receiver as soon as it is constructed. For each value broadcast, the receiver
 * rebuilds a characteristic and hands it with the address to the listener. Each instance stays
 * registered with its context until release() is called.
 */
package im.xingzhe.lib.devices.core.d;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.ParcelUuid;
import android.os.Parcelable;

import java.util.UUID;

/**
 * 通过广播传递特征值
 */
public final class CharacteristicBroadcaster{

    /**
     * Value broadcasts use this action, and it is the only action this class's receiver filters
     * for.
     */
    public static final String ACTION_CHARACTERISTIC_VALUE = "action_characteristic_value";
    /**
     * sendReadCharacteristic sends read requests with this action; the receiver registered here
     * does not filter for it.
     */
    public static final String ACTION_READ_CHARACTERISTIC = "action_read_characteristic";
    public static final String EXTRA_CHARACTERISTIC = "extra_characteristic";
    public static final String EXTRA_VALUE = "extra_value";
    public static final String EXTRA_ADDRESS = "extra_address";
    public static final String EXTRA_UUID = "extra_uuid";

    private Context context;
    private BroadcastReceiver receiver;
    private CharacteristicListener listener;

    public CharacteristicBroadcaster(Context context, CharacteristicListener listener) {
        this.context = context;
        this.listener = listener;
        registerReceiver();
    }

    /**
     * The guard makes repeated calls a no-op, so one instance never registers its receiver twice.
     */
    private void registerReceiver(){
        if (receiver != null){
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (ACTION_CHARACTERISTIC_VALUE.equals(action)){
                    handleIntent(intent);
                }
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_CHARACTERISTIC_VALUE);
        // From Android 13 on, the receiver is registered as not exported, so only broadcasts from
        // this app reach it; older versions take no flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    private void unregisterReceiver(){
        if (receiver == null){
            return;
        }
        context.unregisterReceiver(receiver);
        receiver = null;
    }

    private void handleIntent(Intent intent){
        if (listener == null){
            return;
        }
        BluetoothGattCharacteristic characteristic = intent.getParcelableExtra(EXTRA_CHARACTERISTIC);
        String address = intent.getStringExtra(EXTRA_ADDRESS);
        // When only the UUID was sent, a bare characteristic is rebuilt with properties and
        // permissions 0, so the listener gets the UUID and value but no original flags or
        // descriptors.
        if (characteristic == null){
            ParcelUuid uuid = intent.getParcelableExtra(EXTRA_UUID);
            characteristic = new BluetoothGattCharacteristic(uuid.getUuid(), 0, 0);
        }
        // The value is always taken from EXTRA_VALUE, even when the whole object was parcelled, so
        // the listener sees the bytes read at send time.
        characteristic.setValue(intent.getByteArrayExtra(EXTRA_VALUE));
        listener.onCharacteristicValue(address, characteristic);
    }

    /**
     * 广播 CharacteristicChanged 事件
     */
    public static void sendCharacteristicValue(Context context,
                                               String address,
                                               BluetoothGattCharacteristic characteristic){
        // A null characteristic sends nothing at all.
        if (null == characteristic) return;

        Intent intent = new Intent(ACTION_CHARACTERISTIC_VALUE);
        // The characteristic class is Parcelable only on newer platform levels, so the UUID extra
        // below is always added to let the receiver rebuild it when the object could not be sent.
        if (characteristic instanceof Parcelable){
            intent.putExtra(EXTRA_CHARACTERISTIC, characteristic);
        }
        intent.putExtra(EXTRA_UUID, new ParcelUuid(characteristic.getUuid()));
        intent.putExtra(EXTRA_VALUE, characteristic.getValue());
        intent.putExtra(EXTRA_ADDRESS, address);
        // Setting the package restricts delivery to receivers inside this app.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public static void sendReadCharacteristic(Context context,
                                               String address,
                                               UUID uuid){
        Intent intent = new Intent(ACTION_READ_CHARACTERISTIC);
        intent.putExtra(EXTRA_UUID, new ParcelUuid(uuid));
        intent.putExtra(EXTRA_ADDRESS, address);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * 释放资源
     */
    public void release() {
        // unregisterReceiver uses the context, so it must run before the context is cleared.
        unregisterReceiver();

        context = null;
    }

    /**
     * 特征回调接口
     */
    public interface CharacteristicListener{
        void onCharacteristicValue(String address, BluetoothGattCharacteristic characteristic);
    }

}
