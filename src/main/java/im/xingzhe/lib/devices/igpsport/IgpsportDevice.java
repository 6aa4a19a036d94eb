/*
 * Drives a BLE link to the device: commands are encoded as FIT files, written in 20-byte chunks to
 * the write characteristic, and replies arrive as notifications. Work is funneled through the
 * handler's dispatchMessage: public calls post WHAT_SYNC_HISTORY, WHAT_SYNC_ACTIVITIES or
 * WHAT_DELETE_ACTIVITIES, which send a command and set currentMode, and each notification is
 * posted as WHAT_RECEIVE_DATA. In history mode the bytes are fed to a FIT decoder to build the
 * activity list and appended to a sync file; in other modes they go straight to listeners. A
 * timeout message, the mode OR'ed with RETRY_FLAG, is re-armed on every packet and reports failure
 * once the device stays silent for COMMAND_TIMEOUT_MS.
 */
package im.xingzhe.lib.devices.igpsport;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.LongSparseArray;

import com.garmin.fit.DateTime;
import com.garmin.fit.Decode;
import com.garmin.fit.Event;
import com.garmin.fit.EventMesg;
import com.garmin.fit.EventType;
import com.garmin.fit.FileEncoder;
import com.garmin.fit.FileIdMesg;
import com.garmin.fit.FitRuntimeException;
import com.garmin.fit.Mesg;
import com.garmin.fit.ActivityMesg;

import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.lib.devices.core.ble.AbsBleDevice;
import im.xingzhe.lib.devices.core.ble.BleGattCallback;
import im.xingzhe.lib.devices.utils.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

@TargetApi(18)
public class IgpsportDevice extends AbsBleDevice {

    /**
     * Set by every constructor call, so it refers to the most recently created device; getInstance
     * and isActive read it.
     */
    private static IgpsportDevice INSTANCE;

    /**
     * Message codes handled by dispatchMessage; the three command codes also serve as the values
     * of currentMode.
     */
    public static final int WHAT_SYNC_HISTORY = 5;
    public static final int WHAT_SYNC_ACTIVITIES = 6;
    public static final int WHAT_DELETE_ACTIVITIES = 7;
    public static final int WHAT_RECEIVE_DATA = 8;
    /**
     * OR'ed onto a mode to form its timeout message code, e.g. 5 | 0x10 = 21 for history sync;
     * dispatchMessage recognises these codes in its default case by this bit.
     */
    public static final int RETRY_FLAG = 0x0010;
    public static final int STATE_IDLE = 0;
    public static final int STATE_FETCHING = 1;
    public static final int STATE_SENDING = 2;

    private static final UUID NOTIFY_CHARACTERISTIC_UUID =
            UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID SERVICE_UUID =
            UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID WRITE_CHARACTERISTIC_UUID =
            UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");

    private BluetoothGattCharacteristic writeCharacteristic;
    /**
     * Activity records parsed from the history reply, keyed by their time in milliseconds; created
     * on the first decoded message and cleared at each new history sync.
     */
    private LongSparseArray<ActivityRecord> records;
    private Set<SyncListener> listeners;

    /**
     * Mode of the last dispatched command; decides how notifications are processed and which
     * timeout the callback re-arms.
     */
    private int currentMode;
    /**
     * Records key of the activity being fetched, or -1 when the fetch command failed to send; used
     * to credit received bytes to a record.
     */
    private long currentActivityId;
    /**
     * Shared FIT decoder whose state persists across notifications, so a reply split over many
     * packets decodes as one file.
     */
    private Decode decoder;

    /**
     * Work files under baseDirectory: the command files are rewritten on each use, while
     * SYNC_FILE_NAME accumulates the raw history reply.
     */
    private final String HISTORY_FILE_NAME = "a.f";
    private final String MULTI_FILE_NAME = "b.f";
    private final String DELETE_FILE_NAME = "c.f";
    private final String SYNC_FILE_NAME = "igs_files.fit";

    /**
     * Silence allowed after a command or notification before the timeout message fires.
     */
    private final int COMMAND_TIMEOUT_MS = 3500;
    private final int PACKET_LIMIT = 20;

    private String storagePath;
    private final String baseDirectory;

    public interface SyncListener {

        void onStatus(int status);

        void onData(int what, int offset, byte[] data);

        void onActivityList(List<ActivityRecord> list);

    }

    /**
     * Routes notifications from the device into the owning device's handler.
     */
    static class GattCallback extends BleGattCallback<IgpsportDevice> {

        public GattCallback(IgpsportDevice device) {
            super(device);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            Handler handler = client.getHandler();
            // Order matters: the timeout is cancelled before the data is queued and re-armed
            // after, so each packet on the notify characteristic pushes the deadline another
            // COMMAND_TIMEOUT_MS out.
            if (NOTIFY_CHARACTERISTIC_UUID.equals(characteristic.getUuid())) {
                // cancel the pending timeout
                client.reportError(client.currentMode);
                // raw data.
                handler.obtainMessage(WHAT_RECEIVE_DATA, characteristic.getValue()).sendToTarget();
                client.waitForRemoteDevice(client.currentMode);
            }
        }
    }

    /**
     * storagePath and baseDirectory both hold the given directory; the GATT callback is bound to
     * this device before it becomes the shared instance.
     */
    public IgpsportDevice(Context context, SmartDevice device, String storagePath) {
        super(device);
        this.storagePath = storagePath;
        this.baseDirectory = storagePath;
        init(context, device.getAddress(), new GattCallback(this));
        INSTANCE = this;
    }

    public static IgpsportDevice getInstance() {
        return INSTANCE;
    }

    /**
     * Removing every pending handler message also drops armed timeouts, so no failure callback
     * fires after release.
     */
    public void closeGatt() {
        Handler handler = getHandler();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        release();
    }

    /**
     * True only when a device has been created and its services were discovered.
     */
    public static boolean isActive() {
        return INSTANCE != null && INSTANCE.isServicesDiscovered();
    }

    /**
     * Caches the write characteristic for sendData, enables notifications on the notify
     * characteristic and queues a read of it; on API 21 and up it also requests high connection
     * priority.
     */
    @Override
    protected void onServicesReady() {
        BluetoothGattService service = gatt.getService(SERVICE_UUID);
        BluetoothGattCharacteristic notifyCharacteristic = service.getCharacteristic(NOTIFY_CHARACTERISTIC_UUID);
        writeCharacteristic = service.getCharacteristic(WRITE_CHARACTERISTIC_UUID);
        writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        enqueueNotifications(notifyCharacteristic, true);
        postRequest(Request.forRead(notifyCharacteristic));
        readServiceCharacteristic();
        if (Build.VERSION.SDK_INT >= 21) {
            requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
        }
    }

    /**
     * Creates the decoder once and calls nextFile so it starts a fresh FIT file, discarding
     * partial state from an earlier reply.
     */
    private void initDecoder() {
        if (decoder == null) {
            decoder = new Decode();
        }
        decoder.nextFile();
    }

    /**
     * Writes at most 20 bytes per request and recurses on the rest, so 45 bytes go out as writes
     * of 20, 20 and 5; a failed write ends the chain with false. Without a GATT or discovered
     * services nothing is written.
     */
    public boolean sendData(byte[] data, int offset, int length) {
        if (gatt == null || !isServicesDiscovered()) {
            logDebug("Unable to send command to remote device");
            return false;
        }
        int copyLength = length > 20 ? 20 : length;
        byte[] payload = new byte[copyLength];
        System.arraycopy(data, offset, payload, 0, copyLength);

        logTrace("send data to device: " + ByteUtils.toHexString(payload));
        boolean success = executeRequest(Request.forWrite(writeCharacteristic, payload));
        if (success && length > 20) {
            // recursive.
            return sendData(data, offset + copyLength, length - copyLength);
        }
        return success;
    }

    /**
     * Reads the whole file into memory in 1 KB reads and hands it to sendData; a missing file or
     * an IOException yields false.
     */
    private boolean sendFile(File file) {
        if (!file.exists()) {
            return false;
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            FileInputStream fin = new FileInputStream(file);
            try {
                byte[] buffer = new byte[1024];
                int bytesRead;
                while ((bytesRead = fin.read(buffer)) != -1) {
                    bos.write(buffer, 0, bytesRead);
                }
            } finally {
                fin.close();
            }
            byte[] payload = bos.toByteArray();

            logTrace("send file to device: " + ByteUtils.toHexString(payload));
            return sendData(payload, 0, payload.length);
        } catch (IOException e) {
            logError(e);
            return false;
        }
    }

    /**
     * Arms the timeout for a mode: an earlier one for the same mode is removed first so only one
     * is pending, and arg1 and arg2 carry the mode for dispatchMessage's default case. E.g. mode 6
     * posts message 22 after 3500 ms.
     */
    private void waitForRemoteDevice(int what) {
        int timeoutWhat = what | RETRY_FLAG;
        Handler handler = getHandler();
        handler.removeMessages(timeoutWhat);
        handler.sendMessageDelayed(handler.obtainMessage(timeoutWhat, what, what), COMMAND_TIMEOUT_MS);
    }

    /**
     * Cancels the pending timeout for the mode by removing its RETRY_FLAG message; nothing is sent
     * to listeners.
     */
    private void reportError(int what) {
        what |= RETRY_FLAG;
        Handler handler = getHandler();
        handler.removeMessages(what);
    }

    /**
     * Starts a history sync through the handler; ignored until services are discovered.
     */
    public void notifyWaiters() {
        if (!isServicesDiscovered()) {
            return;
        }
        Handler handler = getHandler();
        handler.sendEmptyMessage(WHAT_SYNC_HISTORY);
    }

    /**
     * Resets state before asking for the history: the accumulated sync file is deleted, the
     * decoder restarted and old records dropped, so the reply is parsed from scratch. Then the
     * command is encoded to HISTORY_FILE_NAME, its bytes sent and the timeout armed.
     */
    private void syncHistory() {
        File file = new File(baseDirectory, HISTORY_FILE_NAME);
        new File(baseDirectory, SYNC_FILE_NAME).delete();
        initDecoder();
        if (records != null) {
            records.clear();
        }
        GetHistoryListCommand command = new GetHistoryListCommand(file.getAbsolutePath());
        byte[] payload = command.encode();
        sendData(payload, 0, payload.length);
        waitForRemoteDevice(WHAT_SYNC_HISTORY);
    }

    /**
     * The id is boxed into msg.obj and unboxed by the cast in dispatchMessage.
     */
    public void fetchActivity(long activityId) {
        Handler handler = getHandler();
        handler.sendMessage(handler.obtainMessage(WHAT_SYNC_ACTIVITIES, activityId));
    }

    /**
     * activityId here is a records key, the record's time in ms, while the command carries the
     * record's own activityId field. An unknown key returns without sending or arming a timeout.
     */
    private void fetchActivityFile(long activityId) {
        ActivityRecord record = records.get(activityId);
        if (record == null) {
            return;
        }
        File file = new File(baseDirectory, MULTI_FILE_NAME);
        GetMultiActivitiesCommand command = new GetMultiActivitiesCommand(file.getAbsolutePath(),
                Collections.singletonList(record.activityId));
        byte[] payload = command.encode();
        if (sendData(payload, 0, payload.length)) {
            currentActivityId = activityId;
        } else {
            currentActivityId = -1;
        }
        waitForRemoteDevice(WHAT_SYNC_ACTIVITIES);
    }

    /**
     * Posts a delete with activityId and arg2 as message arguments; ignored until services are
     * discovered.
     */
    public void transitionTo(int activityId, int arg2) {
        if (!isServicesDiscovered()) {
            return;
        }
        Handler handler = getHandler();
        handler.sendMessage(handler.obtainMessage(WHAT_DELETE_ACTIVITIES, activityId, arg2));
    }

    /**
     * Builds the delete request inline rather than through DeleteActivitiesCommand: a file id, a
     * user marker event and one activity message with activityId as local timestamp and arg2 as
     * timestamp, then sends the file. No timeout is armed here.
     */
    private void writeDeleteFile(int activityId, int arg2) {
        File file = new File(baseDirectory, DELETE_FILE_NAME);
        if (file.exists()) {
            file.delete();
        }
        FileEncoder encoder = new FileEncoder(file);
        FileIdMesg fileIdMessage = new FileIdMesg();
        fileIdMessage.setType(com.garmin.fit.File.ACTIVITY_SUMMARY);
        fileIdMessage.setTimeCreated(new DateTime(0));
        encoder.write(fileIdMessage);
        // marker event
        EventMesg eventMessage = new EventMesg();
        eventMessage.setTimestamp(new DateTime(0));
        eventMessage.setEvent(Event.USER_MARKER);
        eventMessage.setEventType(EventType.MARKER);
        encoder.write(eventMessage);
        ActivityMesg activityUrlMessage = new ActivityMesg();
        activityUrlMessage.setTimestamp(new DateTime(arg2));
        activityUrlMessage.setLocalTimestamp(Long.valueOf(activityId));
        encoder.write(activityUrlMessage);
        // done!
        encoder.close();
        sendFile(file);
    }

    /**
     * Only the history reply is decoded here; replies to other commands reach listeners unparsed,
     * with 0 as what and the mode in the offset argument.
     */
    private void processData(byte[] data) {
        if (currentMode == WHAT_SYNC_HISTORY) {
            // 如果是同步历史,那么使用本类中的方法进行解析
            parseSyncData(0, data);
        } else {
            notifyData(0, currentMode, data);
        }
    }

    /**
     * Feeds bytes one at a time until the decoder reports end of file, so bytes after that point
     * in this chunk are not decoded. Each decoded activity message becomes an ActivityRecord
     * stored by time, so two activities with the same time keep only the later one.
     */
    private void parseSyncData(int flag, byte[] data) {
        if (data == null){
            return;
        }
        File file = new File(baseDirectory, SYNC_FILE_NAME);
        try {
            Decode.RETURN state = null;
            int limit = data.length;
            for (int i = 0; i < limit && state != Decode.RETURN.END_OF_FILE; i++) {
                state = decoder.read(data[i]);
                if (state == Decode.RETURN.MESG) {
                    if (records == null) {
                        records = new LongSparseArray<>();
                    }
                    Mesg mesg = decoder.getMesg();
                    // message number 34 describes one activity
                    if (mesg.getNum() == 34) {
                        ActivityMesg message = new ActivityMesg(mesg);
                        ActivityRecord record = new ActivityRecord();
                        record.time = message.getTimestamp().getDate().getTime();
                        record.activityId = message.getLocalTimestamp();
                        // Total timer time times 1000; notifyData treats it as the expected byte
                        // count, e.g. 12.5 gives 12500.
                        record.size = message.getTotalTimerTime() * 1000;
                        record.timestamp = message.getTimestamp().getTimestamp();
                        records.put(record.time, record);
                    }
                }
            }
            // At end of file the timeout is cancelled and the list is built in ascending key
            // order, which LongSparseArray keeps, so listeners get activities sorted by time.
            if (state == Decode.RETURN.END_OF_FILE) {
                reportError(currentMode);
                // 如果已经是文件结尾了,那么就解析骑行记录列表
                List<ActivityRecord> list = new LinkedList<>();
                for (int i = 0, size = records.size(); i < size; i++) {
                    list.add(records.get(records.keyAt(i)));
                }
                notifyActivityList(list);
            }
            // Every chunk, the last included, is appended raw to SYNC_FILE_NAME, which syncHistory
            // deleted at the start.
            FileOutputStream fos = new FileOutputStream(file, true);
            try {
                fos.write(data);
            } finally {
                fos.close();
            }
        } catch (IOException | FitRuntimeException e) {
            // A decode or write failure reports a null list and removes the partial sync file.
            notifyActivityList(null);
            file.delete();
            logError(e);
        }
    }

    /**
     * Runs commands one at a time on the handler; currentMode is set only after the command has
     * been sent.
     */
    @Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        switch (msg.what) {
            case WHAT_SYNC_HISTORY:
                syncHistory();

                currentMode = WHAT_SYNC_HISTORY;

                break;

            case WHAT_SYNC_ACTIVITIES:
                fetchActivityFile((long) msg.obj);

                currentMode = WHAT_SYNC_ACTIVITIES;

                break;

            case WHAT_DELETE_ACTIVITIES:
                writeDeleteFile(msg.arg1, msg.arg2);

                currentMode = WHAT_DELETE_ACTIVITIES;

                break;

            case WHAT_RECEIVE_DATA:
                processData((byte[]) msg.obj);
                break;

            // Timeout messages land here: a history timeout reports a null list; any other reports
            // failure with what 1 and a null payload, and resets the current record's byte count
            // so its progress starts over.
            default:
                if ((msg.what & RETRY_FLAG) == RETRY_FLAG) {
                    // feedback with empty histories.
                    if (msg.arg1 == WHAT_SYNC_HISTORY) {
                        notifyActivityList(null);
                    } else {
                        notifyData(1, msg.arg1, null);
                        ActivityRecord record = records != null ? records.get(currentActivityId) : null;
                        if (record != null) {
                            record.receivedBytes = 0;
                        }
                    }
                }
                break;
        }
    }

    private void notifyActivityList(List<ActivityRecord> list) {
        if (listeners != null) {
            Iterator<SyncListener> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                SyncListener l = iterator.next();
                l.onActivityList(list);
            }
        }
    }

    /**
     * Credits received bytes to the current record before notifying, then gives each listener the
     * data and, when a record is known, progress as percent of size: 5000 of 12500 bytes reports
     * 40. A positive count over a size of 0 makes the quotient infinite, which the int cast clamps
     * to Integer.MAX_VALUE.
     */
    private void notifyData(int what, int offset, byte[] data) {
        if (listeners != null) {
            ActivityRecord record = data != null && records != null ? records.get(currentActivityId) : null;
            if (record != null) {
                record.receivedBytes += data.length;
            }
            Iterator<SyncListener> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                SyncListener l = iterator.next();
                l.onData(what, offset, data);
                if (record == null) {
                    continue;
                }
                l.onStatus((int) ((float) record.receivedBytes / record.size * 100));
            }
        }
    }

    /**
     * Listeners live in a lazily created HashSet, so adding the same listener twice registers it
     * once.
     */
    public void addListener(SyncListener listener) {
        if (listeners == null) {
            listeners = new HashSet<>();
        }
        listeners.add(listener);
    }

    public void removeListener(SyncListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * One activity as listed by the device; time is its records key and receivedBytes tracks fetch
     * progress.
     */
    public static class ActivityRecord {
        public long time;
        public long timestamp;
        public long activityId;
        public float size;
        public long extra;
        public String name;
        private long receivedBytes;
    }
}
