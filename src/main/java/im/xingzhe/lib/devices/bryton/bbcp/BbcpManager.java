/*
 * Runs a command-and-data exchange with a BLE device through one GATT service that has a
 * control-point characteristic and a data characteristic, plus a separate notification
 * characteristic. Public calls such as sendCommand, sendDataWithAction, sendFile and
 * requestDataWithAction write a command to the control point. They then block on the shared lock
 * until GATT callbacks store a reply or set errorCode, and then stream data fragments out or
 * collect them in. The callbacks and the handler thread share state with the blocked caller
 * through volatile counters, the response field and notifyWaiters. Most operations report their
 * outcome as ACTION_ERROR broadcasts, which the registered receiver turns into TransferCallback
 * calls.
 */
package im.xingzhe.lib.devices.bryton.bbcp;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Pair;

import im.xingzhe.lib.devices.bryton.ncs.Notification2;
import im.xingzhe.lib.devices.bryton.nordic.dfu.AbortedException;
import im.xingzhe.lib.devices.bryton.nordic.dfu.DeviceDisconnectedException;

import java.util.List;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Only one operation can run at a time, because counters, buffers, command and response are single
 * instance fields that every operation overwrites through resetState and writeCommand.
 */
public class BbcpManager extends GattConnection {

    /**
     * Bounds each single wait on lock, not a whole operation: a waiting loop starts a new wait
     * after every signal, so a transfer can run far longer as long as no quiet gap reaches 5000
     * ms.
     */
    private static final long WAIT_TIMEOUT_MS = 5000;
    private static final int MAX_RETRIES = 10;
    /**
     * ACTION_ERROR also carries success: a status of 0 on it marks a finished operation, and the
     * receiver treats every ACTION_ERROR as the end of the current command.
     */
    static final String ACTION_PROGRESS = "com.brytonsport.bbcp.BROADCAST_PROGRESS";
    static final String ACTION_ERROR = "com.brytonsport.bbcp.BROADCAST_ERROR";

    public static final UUID UUID_DATA_SERVICE = new UUID(4993760298828694925L, -7259066960687485054L);
    public static final UUID UUID_CHARACTERISTIC_C = new UUID(4993741607131022733L, -7259066960687485054L);
    
    /**
     * Service that holds the control point and data characteristics which
     * getRequiredCharacteristics looks up on each operation.
     */
    public static final UUID SERVICE_UUID = new UUID(4993778990526367117L, -7259066960687485054L);
    private static final UUID UUID_CONTROL_POINT = new UUID(4993685532038006157L, -7259066960687485054L);
    private static final UUID UUID_DATA_CHARACTERISTIC = new UUID(4993666840340333965L, -7259066960687485054L);
    /**
     * Descriptor written by setNotifications to switch notifications on the remote side;
     * onDescriptorWrite reads its first byte back to update notificationEnabled.
     */
    private static final UUID UUID_CCCD = new UUID(45088566677504L, -9223371485494954757L);
    public static final UUID NOTIFICATION_SERVICE_UUID = new UUID(4993778844497479053L, -7259066960687485054L);
    private static final UUID NOTIFICATION_CHARACTERISTIC_UUID = new UUID(4993704223735678349L, -7259066960687485054L);



    /**
     * Number of payload bytes carried by each data fragment
     */
    private static final int MAX_FRAGMENT_SIZE = 18;

    /**
     * Formats bytes as two upper-case hex digits each, joined by dashes, e.g. {0x0A, 0xFF} gives
     * "0A-FF"; an empty array gives "".
     */
    public static String toDashedHexString(byte buffer[]) {
        if (buffer.length == 0) {
            return "";
        }
        // Each byte needs three chars except the last, which has no trailing dash: 2 bytes give
        // 2*3-1 = 5 chars.
        char out[] = new char[buffer.length * 3 - 1];
        for (int i = 0; i < buffer.length; i++) {
            int val = buffer[i] & 255;
            out[i * 3] = HEX_CHARS[val >>> 4];
            out[i * 3 + 1] = HEX_CHARS[val & 15];
            // Skipping the dash after the last byte keeps the writes inside the array sized above.
            if (i != buffer.length - 1) {
                out[i * 3 + 2] = '-';
            }
        }
        return new String(out);
    }

    /**
     * Lookup table indexed by a 4-bit nibble (0 to 15), so each index in toDashedHexString stays
     * in range.
     */
    protected static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

    /**
     * Packets written or received since the last ACK point; compared with actionType to decide
     * when to stop and wait for an ACK (sending) or to send one (receiving).
     */
    private volatile int packetsSinceAck;
    /**
     * Fragments written or accepted so far; drives progress percentages, the expected sequence
     * number of the next received fragment and its offset in data.
     */
    private volatile int fragmentIndex;
    private boolean isReceive; // true: read from ble, false: send to ble
    /**
     * Expected fragment count: taken from the start fragment when receiving, and from the packager
     * when sending; 0 makes progress report 0.
     */
    private int totalFragments;
    /**
     * Command of the running operation; the broadcast receiver ignores intents while it is null,
     * and abortTask reuses its id and subtype.
     */
    private BbcpCommand command;
    /**
     * Last control-point reply that is not an ACK, set by handleResponse and cleared by
     * writeCommand so readResponse only sees a reply to the newest command.
     */
    private BbcpCommand response;
    /**
     * Receive buffer sized by the start fragment, or the outgoing payload / reply payload; handed
     * to the listener on a successful receive.
     */
    private byte[] data;
    private volatile boolean notificationEnabled;
    /**
     * Set by notifyWaiters; each waiter clears it before lock.wait so that, on waking, false means
     * the wait timed out rather than a callback firing.
     */
    private volatile boolean signaled = false;
    /**
     * Extra payload of the last start fragment, passed to onPacket with the received data.
     */
    private byte[] startInfo;
    /**
     * Set by abortTask; the next ACK point writes this command instead of a normal ACK.
     */
    private BbcpCommand abortCommand;
    /**
     * Ends the receive wait in requestDataWithAction and makes further data fragments ignored.
     */
    private volatile boolean receiveDone;
    /**
     * True after an ACK was sent during a receive and before its write completed; onCommandWritten
     * clears it.
     */
    private boolean waitingAck;
    private Notification2 notificationData;
    /**
     * Position in the notification's extras list of the next packet to write.
     */
    private int notificationIndex;

    /**
     * Posted with a 3000 ms delay after an ACK is sent; if it fires, the 273 code and the wake-up
     * end the current wait as a timeout.
     */
    private Runnable ackTimeoutTask = new Runnable() {
        @Override
        public void run() {
            logError("wait and no data is coming");
            errorCode = 273;
            notifyWaiters();
        }
    };

    /**
     * One shared instance posted to the handler so a data write happens 10 ms after the previous
     * write completed; set overwrites the fields, so each post writes the latest values.
     */
    class DelayedWriter implements Runnable {
        private BluetoothGatt gatt;
        private BluetoothGattCharacteristic characteristic;
        private byte[] bytes;

        public void run() {
            writePackage(gatt, characteristic, bytes);
        }

        public void set(BluetoothGatt gatt,
                        BluetoothGattCharacteristic characteristic,
                        byte[] bytes) {
            this.gatt = gatt;
            this.characteristic = characteristic;
            this.bytes = bytes;
        }
    }

    /**
     * Clears abort and error state left by a previous session, then connects through the base
     * class; AbortedException and DeviceDisconnectedException are swallowed, so the caller only
     * sees errorCode, 0 unless a callback or the base class set it.
     */
    public int connect(Context context, BluetoothDevice device) {
        // reset state
        aborted = false;
        abortCommand = null;
        errorCode = 0;

        try {
            connect(context, device, gattCallback, broadcastReceiver);
        } catch (AbortedException e) {
            //ignore
        } catch (DeviceDisconnectedException e) {
            //ignore
        }

        return errorCode;
    }

    /**
     * Reused for every delayed data write, both in onDataWritten and on re-sends in sendPackages.
     */
    private DelayedWriter writer = new DelayedWriter();

    /**
     * Starts a dedicated HandlerThread named after logTag; the delayed writer and the ACK timeout
     * run on its looper, not on the caller's thread.
     */
    public BbcpManager() {
        logTag = "BbcpManager";
        listener = null;
        HandlerThread handlerThread = new HandlerThread(logTag);
        handlerThread.start();
        callbackLooper = handlerThread.getLooper();
        handler = new Handler(callbackLooper);
    }

    /**
     * Routes GATT events by characteristic UUID; connection and discovery events always pass to
     * the base class handlers, while the data events below are dropped unless connectionState is
     * -3.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            handleConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            handleServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            // Events that arrive when the state is not -3 are ignored, so a late callback cannot
            // alter counters of an operation that already failed.
            if (connectionState != -3)
                return;

            if (UUID_CONTROL_POINT.equals(characteristic.getUuid())) {
                onCommandWritten(gatt, characteristic, status);
            } else if (UUID_DATA_CHARACTERISTIC.equals(characteristic.getUuid())) {
                onDataWritten(gatt, characteristic, status);
            } else if (NOTIFICATION_CHARACTERISTIC_UUID.equals(characteristic.getUuid())) {
                // Each successful notification write advances to the next extras entry and writes
                // it, so packets go out one per completed write; a failure drops the notification,
                // which ends the wait in sendNotification.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    ++notificationIndex;
                    writeNotificationPacket(gatt, characteristic);
                } else {
                    logError("write notification failed:" + String.valueOf(status));
                    notificationData = null;
                    notificationIndex = 0;
                }
                notifyWaiters();
            }

        }

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
											BluetoothGattCharacteristic characteristic) {
			if (connectionState != -3)
                return;
            if (UUID_CONTROL_POINT.equals(characteristic.getUuid())) {
                handleResponse(gatt, characteristic);
            } else if (UUID_DATA_CHARACTERISTIC.equals(characteristic.getUuid())) {
                handleReceivedFragment(gatt, characteristic);
            }
		}

        @Override
        public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
            if (connectionState != -3)
                return;

            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (UUID_CCCD.equals(descriptor.getUuid())) {
                    // The enable value starts with byte 1, so a first byte of 1 means the remote
                    // side now has notifications on; any other value counts as disabled.
                    notificationEnabled = descriptor.getValue()[0] == 1;
                }
            } else {
                logError("Descriptor write error: " + status);
                // Setting bit 0x400 keeps GATT statuses apart from protocol codes, e.g. status 133
                // (0x85) becomes 0x485 = 1157.
                errorCode = status | 0x400;
            }
            notifyWaiters();
        }
    };

    /**
     * Called after each data write. With actionType 4, writes 1 to 3 each queue the next chunk
     * from packager; after the 4th, packetsSinceAck equals 4 and sending pauses until
     * handleResponse sees an ACK.
     */
    private void onDataWritten(BluetoothGatt gatt,
                               BluetoothGattCharacteristic characteristic, int status) {
        if (aborted)
            return;

        if (status == BluetoothGatt.GATT_SUCCESS) {
            // With actionType 0 the first part is false, so chunks flow back to back with no ACK
            // pauses.
            boolean needWaitAck = actionType > 0 && packetsSinceAck == actionType;
            if (!needWaitAck) {
                try {
                    byte[] bytes = packager.getData();
                    if (bytes == null) {
                        logInfo("package data sent completely");
                    } else {
                        // Posting through the handler with 10 ms delay starts the next write from
                        // the handler thread rather than inside this callback.
                        writer.set(this.gatt, characteristic, bytes);
                        handler.postDelayed(writer, 10);
                    }
                } catch (BbcpValidationException e1) {
                    logError(e1.getMessage());
                    errorCode = 264;
                }
                // Reported after each completed write, using fragmentIndex as already incremented
                // by writePackage.
                reportSendProgress();
            } else {
                logInfo("wait for ACK");
            }
        } else {
            logError("Characteristic write error: " + status);
            errorCode = status | 0x400;
        }
        // Wakes the sender even on success so its per-gap timeout restarts while data keeps
        // moving.
        notifyWaiters();
    }

    /**
     * Assembles an incoming transfer: a start fragment (kind 0) sizes the buffer, data fragments
     * (kind 2) must arrive in sequence, and an end fragment (kind 1) finishes. Every failure sets
     * receiveDone and errorCode, which end the wait in requestDataWithAction.
     */
    private void handleReceivedFragment(BluetoothGatt gatt,
                                                     BluetoothGattCharacteristic characteristic) {
        // handle data fragments from BT device when isReceive == true
        logInfo("receiving data");
        if (receiveDone)
            return;
        byte[] bytes = characteristic.getValue();
        logInfo("Value:" + toDashedHexString(bytes));
        BbcpPacket packet;
        try  {
            // Passes whether all expected fragments have been accepted, so the parser knows if the
            // end fragment is due.
            packet = BbcpPacket.parse(bytes, fragmentIndex == totalFragments);
            // Counted for every parsed packet, the start fragment included, so the ACK window
            // covers all packet kinds.
            ++packetsSinceAck;
            if (packet.getKind() == 0) {
                BbcpExtendedPacket startPacket = (BbcpExtendedPacket) packet;
                totalFragments = startPacket.getLength() & 0xff_ff;
                fragmentIndex = 0;
                startInfo = startPacket.getExtraPayload();
                // All fragments but the last are full: with 3 fragments and a last size (group) of
                // 5, len = (3-1)*18+5 = 41 bytes; a length of 0 or less is rejected.
                int len = (totalFragments - 1) * MAX_FRAGMENT_SIZE + startPacket.getGroup();
                if (len > 0) {
                    data = new byte[len];
                } else {
                    throw new BbcpValidationException("wrong data length");
                }
                logInfo("receiving start fragment: total count=" + String.valueOf(totalFragments)
                        + ", last size="+String.valueOf(startPacket.getGroup()));
            } else if (packet.getKind() == 2) {
                logInfo("receiving data fragment: seqNo="+String.valueOf(packet.getSequence()));
                if (data == null) {
                    receiveDone = true;
                    errorCode = 266;
                } else if ((packet.getSequence() & 0xffff) == fragmentIndex + 1) {
                    byte[] payload = packet.getPayload();
                    logInfo("mData length="+String.valueOf(data.length)
                            + ",payload length="+String.valueOf(payload.length));
                    logInfo("mPacketsSinceAck="+packetsSinceAck);
                    // Fragment n lands at offset n*18; with the 41-byte buffer, the third fragment
                    // starts at 36 and may hold at most 5 bytes.
                    if (fragmentIndex * MAX_FRAGMENT_SIZE + payload.length <= data.length) {
                        System.arraycopy(payload, 0, data, fragmentIndex * MAX_FRAGMENT_SIZE, payload.length);
                    } else {
                        throw new BbcpValidationException("wrong size of data fragment");
                    }
                    reportReceiveProgress();
                    ++fragmentIndex;
                    // A fragment that arrives before the previous ACK write completed cancels that
                    // ACK timer and restarts the window at 1, counting only this fragment.
                    if (waitingAck && packetsSinceAck > 0) {
                        logError("something strange happen, receive data before onCharacteristicWrite");
                        handler.removeCallbacks(ackTimeoutTask);
                        packetsSinceAck = 1;
                    }
                    // An ACK is due each time packetsSinceAck reaches actionType; with actionType
                    // 0 none is ever sent.
                    waitingAck = actionType > 0 && packetsSinceAck == actionType;
                    if (waitingAck) {
                        BluetoothGattCharacteristic controlPointC = this.gatt.getService(SERVICE_UUID)
                                .getCharacteristic(UUID_CONTROL_POINT);
                        if (abortCommand != null) {
                            logInfo("send ACK to abort");
                            writeCommand(this.gatt, controlPointC, abortCommand);
                            aborted = true;
                        } else {
                            logInfo("send ACK to continue");
                            // The ACK reuses the current command's id and subtype with byte value
                            // 6, the same result code handleResponse treats as an ACK.
                            BbcpCommand ackCmd = BbcpCommand.withByteValue(command.getId(), command.getSubtype(),
                                (byte) 6);
                            writeCommand(this.gatt, controlPointC, ackCmd);
                            handler.removeCallbacks(ackTimeoutTask);
                            // Removing before posting keeps a single pending timer; it is
                            // cancelled again in onCommandWritten once the ACK write succeeds.
                            handler.postDelayed(ackTimeoutTask, 3000);
                        }
                    }
                } else {
                    // Out-of-order data drops the buffer so nothing partial reaches the listener,
                    // which gets null with code 266.
                    receiveDone = true;
                    data = null;
                    errorCode = 266;
                }
            } else if (packet.getKind() == 1) {
                // end fragment received
                logInfo("receiving end fragment");
                // A clean end clears errorCode to 0, so requestDataWithAction broadcasts success
                // and the receiver passes data and startInfo on.
                receiveDone = true;
                errorCode = 0;
                reportReceiveProgress();
            }
        } catch (BbcpValidationException e) {
            logError("BbcpValidationException: " + e.getMessage());
            receiveDone = true;
            data = null;
            errorCode = 264;
        } catch (BbcpException e) {
            logInfo("bbcp error: " + e.getMessage());
            errorCode = e.getErrorCode();
        } catch (DeviceDisconnectedException e) {
            errorCode = 256;
        }

        // Wakes the receive wait after every fragment, which restarts its per-gap timeout.
        notifyWaiters();
    }

    private void reportReceiveProgress() {
        // Integer percent of fragments done, e.g. 2 of 4 gives 50; a zero total gives 0 instead of
        // dividing by zero.
        broadcastValue(totalFragments == 0 ? 0 : (int) (100.0f * fragmentIndex / totalFragments), ACTION_PROGRESS);
    }

    private void reportSendProgress() {
        broadcastValue(totalFragments == 0 ? 0 : (int) (100.0f * fragmentIndex / totalFragments), ACTION_PROGRESS);
    }

    /**
     * Calculates crc and compares with the received one.
     *
     * @param data     the data to compare crc
     * @param receivecrc the crc received
     * @return true if crcs are equal
     */
    private boolean verifyCrc(final byte[] data, final byte[] receivecrc) {
        // Computes the checksum of data and compares it byte by byte with the received one; arrays
        // of different length never match.
        final byte[] dataCrc = BbcpPacket.computeChecksum(data);
        logInfo("crc=" + toHexString(receivecrc));
        logInfo("dataCrc=" + toHexString(dataCrc));
        if (receivecrc.length == dataCrc.length) {
            for (int i = 0; i < receivecrc.length; i++) {
                if (receivecrc[i] != dataCrc[i])
                    return false;
            }
            return true;
        }
        return false;
    }

    // handle control point notifications from BT device
    private void handleResponse(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // A type 2 reply with result code 6 is an ACK and drives the send window; any other parsed
        // reply is stored for readResponse.
        byte[] bytes = characteristic.getValue();
        logInfo("handling response: " + toHexString(bytes));

        BbcpCommand c = new BbcpCommand();
        try {
            c.fromBytes(bytes);
            if (c.getType() == 2
                    && c.getResultCode() == 6) {
                // ACK command received
                if (actionType > 0) {
                    // ACKs only matter when a window is set; with actionType 0 an ACK just wakes
                    // waiters.
                    BluetoothGattCharacteristic dataC = null;
                    if (abortCommand != null) {
                        logInfo("send abort action");
                        // An abort requested by abortTask is sent at the ACK point, in place of
                        // resuming the data flow.
                        writeCommand(this.gatt, characteristic, abortCommand);
                        aborted = true;
                    } else if (actionType > 0 && packetsSinceAck == actionType) {
                        // Resets the window and writes the next chunk directly, restarting the
                        // onDataWritten chain that paused at the window end.
                        packetsSinceAck = 0;

                        packager.start();
                        byte[] bytes1 = packager.getData();
                        if (bytes1 != null) {
                            logInfo("sending data after ACK");
                            dataC = this.gatt.getService(SERVICE_UUID)
                                    .getCharacteristic(UUID_DATA_CHARACTERISTIC);
                            writePackage(this.gatt, dataC, bytes1);
                        } else {
                            logError("package data failed");
                            throw new BbcpException("package data failed", 265);
                        }
                    } else {
                        // An ACK while fewer than actionType packets are outstanding is only
                        // logged.
                        logError("receive ACK at wrong time");
                    }
                }
            } else {
                // Includes the final type 2 reply with result code 3 that sendPackages waits for,
                // since only result code 6 is handled as an ACK.
                response = c;
            }
        } catch (BbcpValidationException e) {
            errorCode = 264;
        } catch (BbcpException e) {
            logInfo("error:"+e.getMessage());
            errorCode = e.getErrorCode();
        } catch (DeviceDisconnectedException e) {
        	errorCode = 256;
        }
        notifyWaiters();
    }

    /**
     * Completion of any control-point write; when the write followed an abort, the operation ends
     * with 263.
     */
    protected void onCommandWritten(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (aborted) {
                logInfo("finish abort");
                errorCode = 263;
            }
            // The ACK write completed, so its timer is cancelled and a new receive window starts
            // from 0.
            if (waitingAck) {
                handler.removeCallbacks(ackTimeoutTask);
                packetsSinceAck = 0;
                waitingAck = false;
            }
        } else {
            logError("Characteristic write error: " + status);
            errorCode = status | 0x400;
        }
        notifyWaiters();
    }

    /**
     * Set by register; every callback below checks it for null, so transfers run even without one.
     */
    private TransferCallback listener = null;
    /**
     * Turns progress and completion broadcasts into listener calls for the current command.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Broadcasts that arrive with no running command are dropped, including repeated
            // completion broadcasts.
            if (command == null) {
                return;
            }
            if (ACTION_PROGRESS.equals(action)) {
                final int progress = intent.getIntExtra("com.brytonsport.bbcp.EXTRA_DATA", 0);
                if (listener != null) {
                    listener.onProgress(progress);
                }
            } else if (ACTION_ERROR.equals(action)) {
                logInfo("set mCommand null");
                // Cleared before calling the listener, so the operation counts as finished and a
                // second completion broadcast is ignored.
                command = null;
                final int error = intent.getIntExtra("com.brytonsport.bbcp.EXTRA_DATA", 0);
                // Receive operations report through onPacket with data and startInfo only on code
                // 0; send operations report through onError with the code, 0 included.
                if (isReceive) {
                    if (error == 0) {
                        logInfo("onDataReceived is called");
                        if (listener != null)
                            listener.onPacket(error, data, startInfo);
                    } else {
                        logInfo("onDataReceived is called");
                        if (listener != null)
                            listener.onPacket(error, null, null);
                    }
                } else {
                    logInfo("onDataSend is called");
                    if (listener != null)
                        listener.onError(error);
                }
            }
        }
    };

    /**
     * Must be called with a context before an operation whose results the listener needs, because
     * the receiver gets ACTION_PROGRESS and ACTION_ERROR only once registered here.
     */
    public void register(TransferCallback aListener, Context context) {
        listener = aListener;
        this.context = context;
        LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, buildIntentFilter());
    }

    /**
     * write user bind Address to the arm
     */
    public int bindAddress(String address) {
        // Unlike the other operations this one returns its code synchronously and broadcasts
        // nothing.
        if (connectionState != -3) {
            logError("not in connected and ready");
            errorCode = 256;
            return errorCode;
        }

        // Result: errorCode is returned on every path. Exceptions are swallowed and set the code of
        // their failure. A reply payload starting with 0x02 is the bind-success case.
        resetState();
        logInfo("get service points");
        BluetoothGattCharacteristic[] ps = getRequiredCharacteristics();
        if (ps == null) {
            logError("Device has no required service");
            return errorCode;
        }

        BluetoothGattCharacteristic controlPoint = ps[0];
        BluetoothGattCharacteristic dataPoint = ps[1];
        logInfo("write user address: " + address);
        // receiving data from BT device via data characteristic
        isReceive = true;
        try {
            setNotifications(gatt, controlPoint, true);
            logInfo("Sending command");
            // Command id 1 carries the address as a string payload.
            command = BbcpCommand.withString((byte) 1, address);
            writeCommand(gatt, controlPoint, command);

            logInfo("waiting response");
            // handling in handleResponse and received in readResponse
            BbcpCommand response = readResponse();
            logInfo("response is received");
            // A reply only counts if it echoes the command's id and subtype with type 1; anything
            // else gives 271.
            if (response.getId() != command.getId()
                    || response.getSubtype() != command.getSubtype()
                    || response.getType() != 1) {
                errorCode = 271;
                return errorCode;
            }
            // parsing response and call back for act
            data = response.getPayload();
            if (data.length > 0 && data[0] == 0x02) {
                logInfo("bind successfully");
                return errorCode;
            }
            // Other replies map their result code into the 0x200 range, e.g. result 5 gives 0x205
            // = 517.
            errorCode = response.getResultCode() | 0x200;
        } catch (BbcpException e) {
            errorCode = e.getErrorCode();
        } catch (DeviceDisconnectedException e) {
            errorCode = 256;
        } catch (AbortedException e) {
            errorCode = 263;
        } catch (BbcpValidationException e) {
            errorCode = 264;
        }

        return errorCode;
    }


    /**
     * BBcp commands send and receive without any data transfer
     *
     * @param aCommand the command to send
     */
    public void sendCommand(BbcpCommand aCommand) {
        // isReceive and command are set before the state check, so the failure broadcast passes
        // the receiver's command check and reaches onPacket.
        isReceive = true;
        command = aCommand;
        if (connectionState != -3) {
            logError("not in connected and ready");
            errorCode = 256;
            broadcastStatus(errorCode, ACTION_ERROR);
            return;
        }

        // Clears counters, buffers and abort state of the previous operation before any write.
        resetState();
        logInfo("get service points");
        BluetoothGattCharacteristic[] ps = getRequiredCharacteristics();
        if (ps == null) {
            logError("Device has no required service");
            broadcastStatus(267, ACTION_ERROR);
            return;
        }
        BluetoothGattCharacteristic cp = ps[0];
        BluetoothGattCharacteristic dp = ps[1];
        try {
            // Notifications on the control point must be on before the command, or the device's
            // reply would never reach handleResponse.
            setNotifications(gatt, cp, true);

            logInfo("Sending command");
            writeCommand(gatt, cp, command);

            logInfo("waiting response");
            // handling in handleResponse and received in readResponse
            BbcpCommand response = readResponse();
            logInfo("response is received");
            if (response.getId() != command.getId()
                    || response.getSubtype() != command.getSubtype()
                    || response.getType() != 1) {
                logError("packet is not response");
                broadcastStatus(271, ACTION_ERROR);
                return;
            }
            // parsing response and call back for act
            data = response.getPayload();
            // Code 0 on a receive operation makes the receiver pass the reply payload to onPacket.
            broadcastStatus(0, ACTION_ERROR);
            return;
        } catch (BbcpException e) {
            broadcastStatus(e.getErrorCode(), ACTION_ERROR);
        } catch (DeviceDisconnectedException e) {
            broadcastStatus(256, ACTION_ERROR);
        } catch (AbortedException e) {
            logInfo("aborted exception");
            broadcastStatus(263, ACTION_ERROR);
        } catch (BbcpValidationException e) {
            broadcastStatus(264, ACTION_ERROR);
        }
    }

    /**
     * Source of outgoing chunks for the current send; getData returns null when no chunk is left,
     * and start / stop / reset reposition it.
     */
    private Payload packager = null;

    /**
     * ACK window size for the current transfer: data packets between ACKs, 0 for none. It is also
     * the value of the action command sent before data.
     */
    private short actionType = 0;


    /**
     * Sends file as BBcP data
     *
     * @param aCommand the command to send file with
     * @param path     the path of file to send
     * @param id any id
     * @param action action
     */
    public void sendFile(BbcpCommand aCommand, String path, byte id[], short action) {
        // Marks a send so completion reaches onError, and sets command before the state check so
        // even that failure broadcast is delivered.
        isReceive = false;
        this.command = aCommand;
        if (connectionState != -3) {
            broadcastStatus(256, ACTION_ERROR);
            return;
        }

        resetState();
        actionType = action;
        // The file is read through FilePayload with the given id; reset runs after sendPackages
        // has reported its result.
        packager = new FilePayload(path, command, id);
        sendPackages();
        packager.reset();
    }

    /**
     * send data from arm
     *
     * @param aCommand the command to send user data
     * @param data the data to send
     */
    public void sendData(BbcpCommand aCommand, byte[] data) {
        sendDataWithAction(aCommand, data, (short) 0);
    }

    /**
     * Sends a byte array in fragments, pausing for an ACK after every action packets when action
     * is above 0; the outcome is broadcast, not returned.
     */
    public void sendDataWithAction(final BbcpCommand aCommand, final byte[] data, short action) {
        isReceive = false;
        this.command = aCommand;
        if (connectionState != -3) {
            broadcastStatus(256, ACTION_ERROR);
            return;
        }

        resetState();
        actionType = action;

        this.data = data;
        packager = new FragmentedPacketSource(this.data, command);
        sendPackages();
    }

    /**
     * Send sequence: enable control-point notifications, write the command and require a type 1
     * reply with result 2, write the action command and wait for its write, start the data chain,
     * then wait for a type 2 reply with result 3. Each failure is broadcast as a code.
     */
    private void sendPackages() {
        try {
            BluetoothGattCharacteristic controlPoint;
            BluetoothGattCharacteristic dataCharacteristic;

            BluetoothGattCharacteristic[] ps = getRequiredCharacteristics();
            if (ps == null) {
                logError("Device has no required service");
                throw new BbcpException("Device has no required service", 262);
            }
            controlPoint = ps[0];
            dataCharacteristic = ps[1];

            logInfo("enable notifications for control point");
            setNotifications(gatt, controlPoint, true);

            logInfo("Sending command");
            writeCommand(gatt, controlPoint, command);

            logInfo("Waiting for response");
            BbcpCommand response = readResponse();
            if (response.getId() != command.getId()
                    || response.getSubtype() != command.getSubtype()
                    || response.getType() != 1) {
                logError("packet is not response");
                throw new BbcpException("packet is not response", 271);
            }
            // A refusal from the device becomes a code in the 0x200 range, as in bindAddress.
            if (response.getResultCode() != 2) {
                throw new RemoteBbcpException("Sending data failed", response.getResultCode() | 0x200);
            }

            // Drops the accepted reply before the action command so later waits do not see it.
            this.response = null;
            logInfo("sending Action command");
            // send action
            BbcpCommand action = BbcpCommand.withShortValue(command.getId(), command.getSubtype(), actionType);
            // signaled is cleared before the write, so a callback that completes before the wait
            // starts is still seen below.
            signaled = false;
            writeCommand(gatt, controlPoint, action);
            // wait response
            synchronized (lock) {
                // Waits for one signal of any kind, normally onCommandWritten for the action
                // command; no signal within 5000 ms gives 273.
                if (!signaled) {
                    lock.wait(WAIT_TIMEOUT_MS);
                }
            }
            if (!signaled) {
                logInfo("write action command timeout");
                throw new BbcpException("write action command timeout", 273);
            }
            byte[] bytes = packager.getData();
            if (bytes != null) {
                logInfo(String.format("sending data packages: count=%d, last fragment size=%d",
                        packager.getCrc16(), packager.getStatus()));
                fragmentIndex = 0;
                // Sets the total used for send progress; writePackage then counts fragmentIndex up
                // from 0 with the first write.
                totalFragments = packager.getCrc16();
                writePackage(gatt, dataCharacteristic, bytes);
            } else {
                logError("package data failed");
                throw new BbcpException("package data failed", 265);
            }
            logInfo("wait for action response");

            // on ACK timeout re-send the unacknowledged packages, at most twice from the same position
            int packetsOfLastRetry = 0;
            int retries = 0;
            while (true) {
                try {
                    response = readResponse();
                } catch (BbcpException e) {
                    // Only a timeout (273) leads to a re-send; any other failure leaves the loop
                    // with the earlier reply and is rejected below.
                    if (errorCode == 273) {
                        // Progress past the last retry start plus one window resets the count,
                        // e.g. start 8, actionType 4: a timeout at fragment 13 gets two fresh
                        // retries, one at 12 or less does not.
                        if (fragmentIndex > packetsOfLastRetry + actionType) {
                            retries = 0;
                        }
                        if (retries != 2) {
                            // Rewinds over the unacknowledged packets, e.g. fragmentIndex 10 with
                            // 2 outstanding restarts from 8; packager.stop before getData
                            // repositions the source for those chunks.
                            fragmentIndex -= packetsSinceAck;
                            if (retries == 0) packetsOfLastRetry = fragmentIndex;
                            errorCode = 0;
                            logError("re-send the packages from " + fragmentIndex);
                            packetsSinceAck = 0;
                            packager.stop();
                            writer.set(gatt, dataCharacteristic, packager.getData());
                            handler.postDelayed(writer, 10);
                            ++retries;
                            continue;
                        }
                    }
                }

                // After a failed readResponse the local response still holds the earlier type 1
                // reply, so the type check below rejects it with 271 once retries are used up.
                if (response == null) {
                    logError("null response");
                    throw new BbcpException("null response", 271);
                }

                if (response.getId() != command.getId()
                        || response.getSubtype() != command.getSubtype()
                        || response.getType() != 2) {
                    logError(
                            String.format("packet is wrong action(ACK), cmd id=%d seq=%d, response id=%d seq=%d type=%d",
                                    command.getId(), command.getSubtype(), response.getId(),
                                    response.getSubtype(), response.getType()));
                    throw new BbcpException("packet is not action(ACK)",
                            271);
                }
                // The final reply must be type 2 with result code 3; any other result is mapped
                // into the 0x200 range.
                if (response.getResultCode() != 3) {
                    throw new RemoteBbcpException("data invalid",
                            response.getResultCode() | 0x200);
                }

                broadcastStatus(0, ACTION_ERROR);
                return;
            }
        } catch (BbcpException e) {
            broadcastStatus(e.getErrorCode(), ACTION_ERROR);
        } catch (AbortedException e) {
            logInfo("abort send data: errorState=" + errorCode);
            broadcastStatus(errorCode, ACTION_ERROR);
        } catch (DeviceDisconnectedException e) {
            broadcastStatus(256, ACTION_ERROR);
        } catch (RemoteBbcpException e) {
            broadcastStatus(e.getErrorCode(), ACTION_ERROR);
        } catch (BbcpValidationException e) {
            broadcastStatus(264, ACTION_ERROR);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts a fragment and a window packet before issuing the write, so onDataWritten compares
     * counts that already include the write it reports on.
     */
    private void writePackage(BluetoothGatt gatt,
                              BluetoothGattCharacteristic characteristic, byte[] bytes) {
        logInfo("write package: " + toHexString(bytes));
        ++fragmentIndex;
        ++packetsSinceAck;
        characteristic.setValue(bytes);
        gatt.writeCharacteristic(characteristic);
    }

    /**
     * send map data from arm
     *
     * @param aCommand the command to send user data
     * @param m        the map with request
     */
    public void sendMap(BbcpCommand aCommand, TreeMap<String, String> m) {
        // Encodes the map and sends it as data; if encoding throws, the error is only logged and
        // sendData gets data as null.
        isReceive = false;
        this.command = aCommand;
        if (connectionState != -3) {
            broadcastStatus(256, ACTION_ERROR);
            return;
        }
        logInfo("sending data");
        byte[] data = null;
        try {
            data = BbcpPacket.encodeMap(m);
            logInfo(new String(data));
        } catch (BbcpValidationException e) {
            logError(e.getMessage());
        }
        sendData(aCommand, data);
    }

    /**
     * send read request from arm as mtss
     *
     * @param aCommand the command to send user data
     */
    public void requestData(BbcpCommand aCommand) {
        requestDataWithAction(aCommand, (short) 0);
    }

    /**
     * Receive sequence: enable control-point notifications, write the command, check the type 1
     * reply, enable data notifications, write the action command, then wait while
     * handleReceivedFragment fills data. The outcome is broadcast as a code.
     */
    public void requestDataWithAction(final BbcpCommand aCommand, short action) {
        isReceive = true;
        command = aCommand;
        if (connectionState != -3) {
            logError("wrong connect state=" + connectionState);
            broadcastStatus(256, ACTION_ERROR);
            return;
        }

        resetState();
        actionType = action;
        BluetoothGattCharacteristic[] ps = getRequiredCharacteristics();
        if (ps == null) {
            logError("Device has no required service");
            broadcastStatus(267, ACTION_ERROR);
            return;
        }

        BluetoothGattCharacteristic controlPoint = ps[0];
        BluetoothGattCharacteristic dataPoint = ps[1];
        try {
            setNotifications(gatt, controlPoint, true);

            logInfo("Sending command");
            writeCommand(gatt, controlPoint, command);

            logInfo("wait for response");
            BbcpCommand response = readResponse();
            if (response.getId() != command.getId()
                    || response.getSubtype() != command.getSubtype()
                    || response.getType() != 1) {
                logError("packet is not response");
                broadcastStatus(271, ACTION_ERROR);
                return;
            }
            // Result code 6 in the reply ends the operation at once with the current code, which
            // is 0 after a successful readResponse.
            if (response.getResultCode() == 6) {
                receiveDone = true;
                broadcastStatus(errorCode, ACTION_ERROR);
                return;
            }

            // Any result other than 2 is a refusal, mapped into the 0x200 range.
            if (response.getResultCode() != 2) {
                throw new RemoteBbcpException("Sending data failed", response.getResultCode() | 0x200);
            }

            //set notification
            setNotifications(gatt, dataPoint, true);
            logInfo("sending Action command");
            // send action
            BbcpCommand actionCmd;
            // Without a window the action command carries the byte value 3; otherwise it carries
            // actionType as a short, which the device uses as the ACK window.
            if (actionType == 0) {
                actionCmd = BbcpCommand.withByteValue(command.getId(), command.getSubtype(),
                        (byte) 3);
            } else {
                actionCmd = BbcpCommand.withShortValue(command.getId(), command.getSubtype(),
                        actionType);
            }
            writeCommand(gatt, controlPoint, actionCmd);

            //wait for data receive;
            synchronized (lock) {
                // Loops while fragments keep arriving; a 5000 ms gap without a signal ends the
                // wait, and receiveDone or an errorCode set by a callback ends it at once.
                while (connectionState == -3 && !receiveDone && errorCode == 0) {
                    signaled = false;
                    lock.wait(WAIT_TIMEOUT_MS);
                    if (!signaled) break;
                }
            }
            // Abort is checked first, so an aborted receive reports errorCode (263 once the abort
            // command write completed) rather than partial data.
            if (aborted) {
                throw new AbortedException();
            }
            if (receiveDone) {
                broadcastStatus(errorCode, ACTION_ERROR);
            } else {
                // Compares with the platform's disconnected state, which is 0; any other non-ready
                // state with no error and a signal broadcasts nothing here.
                if (connectionState == BluetoothGatt.STATE_DISCONNECTED) {
                    throw new DeviceDisconnectedException("unable to write ack command", connectionState);
                } else if (!signaled) {
                    errorCode = 273;
                    broadcastStatus(errorCode, ACTION_ERROR);
                } else if (errorCode != 0) {
                    broadcastStatus(errorCode, ACTION_ERROR);
                }
            }
        } catch (BbcpException e) {
            broadcastStatus(e.getErrorCode(), ACTION_ERROR);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (AbortedException e) {
            logInfo("abort request data, errorno=" + errorCode);
            broadcastStatus(errorCode, ACTION_ERROR);
        } catch (DeviceDisconnectedException e) {
            broadcastStatus(256, ACTION_ERROR);
        } catch (BbcpValidationException e) {
            broadcastStatus(264, ACTION_ERROR);
        } catch (RemoteBbcpException e) {
            broadcastStatus(e.getErrorCode(), ACTION_ERROR);
        }
    }

    /**
     * Resets the per-operation state; command, isReceive, actionType, packager and startInfo are
     * left for each operation to set.
     */
    private void resetState() {
        packetsSinceAck = 0;
        aborted = false;
        abortCommand = null;
        errorCode = 0;
        fragmentIndex = 0;
        totalFragments = 0;
        data = null;
        receiveDone = false;
        waitingAck = false;
    }

    /**
     * Returns {control point, data characteristic}, or null when the service is absent; an element
     * is null if that characteristic is missing from the service.
     */
    BluetoothGattCharacteristic[] getRequiredCharacteristics() {
        BluetoothGattService bbcpService = gatt.getService(SERVICE_UUID);
        if (bbcpService == null) {
            return null;
        }
        return new BluetoothGattCharacteristic[] {
                bbcpService.getCharacteristic(UUID_CONTROL_POINT),
                bbcpService.getCharacteristic(UUID_DATA_CHARACTERISTIC)
        };
    }

    /**
     * Only issues the write and returns; completion arrives in onCommandWritten and any reply in
     * handleResponse.
     */
    private void writeCommand(BluetoothGatt gatt,
                         BluetoothGattCharacteristic characteristic, BbcpCommand command) throws
            BbcpException, DeviceDisconnectedException, BbcpValidationException {
        byte[] value = command.toBytes();
        // Clearing response and receiveDone before the write keeps a stale reply or a finished
        // flag from ending the next wait early.
        receiveDone = false;
        response = null;
        logInfo("write command: value=" + toHexString(value));
        characteristic.setValue(value);
        gatt.writeCharacteristic(characteristic);
    }

    /**
     * Enables or disables the notifications on given characteristic, and returns when the new
     * value has been set on the Client Characteristic Configuration Descriptor.
     *
     * @param characteristic the characteristic to enable or disable notifications on
     * @param enabled        <code>true</code> to enable notifications, <code>false</code> to disable
     * @throws DeviceDisconnectedException Thrown when the device will disconnect in the middle of
     *                                     the transmission.
     * @throws BbcpException Thrown when the desired state couldn't be obtained.
     */
    private void setNotifications(BluetoothGatt gatt,
                                  BluetoothGattCharacteristic characteristic, boolean enabled) throws
            BbcpException, DeviceDisconnectedException {
        // enable notification
        if (connectionState != -3)
            throw new DeviceDisconnectedException("Unable to set notifications state", connectionState);

        // Cleared so the wait loop below only stops on an error raised by this descriptor write.
        errorCode = 0;
        notificationEnabled = false;
        logInfo((enabled ? "Enabling " : "Disabling") + " notifications...");
        // Enable local notifications
        gatt.setCharacteristicNotification(characteristic, enabled);
        // Enable remote notifications
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID_CCCD);
        descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        gatt.writeDescriptor(descriptor);
        // One rewrite of the descriptor is allowed: the first silent 5000 ms wait triggers a
        // rewrite, the second ends the loop and gives 272.
        int times_to_retry = 1;
        try {
            synchronized (lock) {
                while (notificationEnabled != enabled
                        && connectionState == -3
                        && errorCode == 0) {
                    signaled = false;
                    lock.wait(WAIT_TIMEOUT_MS);
                    // A wake-up from any callback restarts the wait without using up the retry.
                    if (signaled) {
                        continue;
                    }
                    if (times_to_retry > 0) {
                        gatt.setCharacteristicNotification(characteristic, enabled);
                        // Enable remote notifications
                        BluetoothGattDescriptor descriptor2 = characteristic.getDescriptor(UUID_CCCD);
                        descriptor2.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                        gatt.writeDescriptor(descriptor2);
                        times_to_retry--;
                     }
                    else {
                        break;
                    }
                }
            }
        } catch (final InterruptedException e) {
            logException("Sleeping interrupted", e);
        }
        // Checked in order: a GATT error, then loss of connection, then a timeout.
        if (errorCode != 0) {
            throw new BbcpException("Unable to set notifications state", errorCode);
        }
        if (connectionState != -3) {
            throw new DeviceDisconnectedException("Unable to set notifications state", connectionState);
        }
        if (!signaled) {
            logInfo("writeDescriptor timeout");
            throw new BbcpException("writeDescriptor timeout", 272);
        }
    }

    /**
     * Waits for handleResponse to store a reply, with errorCode cleared first so only errors
     * raised during this wait count. A wait that ends without a signal gives 273, and an interrupt
     * gives 276.
     */
    private BbcpCommand readResponse() throws DeviceDisconnectedException, BbcpException, AbortedException {
        //wait for receiving response
        errorCode = 0;
        try {
            synchronized (lock) {
                // Other callbacks also signal, such as write completions; the loop goes on waiting
                // until a reply, an error or a state change, and stops only on a silent 5000 ms
                // wait.
                while (response == null && connectionState == -3 && errorCode == 0) {
                    signaled = false;
                    lock.wait(WAIT_TIMEOUT_MS);
                    if (signaled) {

                    } else {
                        break;
                    }
                }
            }
        } catch (final InterruptedException e) {
            logException("Sleeping interrupted", e);
            errorCode = 276;
        }
        // Abort is checked before errorCode, so an abort wins even when the abort write also set a
        // code.
        if (aborted) {
            throw new AbortedException();
        }
        if (errorCode != 0) {
            throw new BbcpException("read response error=", errorCode);
        }
        if (connectionState != -3) {
            throw new DeviceDisconnectedException("Unable to read response", connectionState);
        }
        if (signaled) {
            return response;
        } else {
            errorCode = 273;
            logInfo("readResponse: wait for response timeout");
            throw new BbcpException("wait for response timeout", errorCode);
        }

    }

    private IntentFilter buildIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_PROGRESS);
        intentFilter.addAction(ACTION_ERROR);
        return intentFilter;
    }

    /**
     * With connectionState -1 the flag and wake-up end any wait at once; otherwise an abort
     * command with the current id, subtype and byte 4 is queued for the next ACK point. Without a
     * command nothing happens.
     */
    public void abortTask() {
        logInfo("abortTask() is called");
        if (connectionState == -1) {
            aborted = true;
            notifyWaiters();
        } else {
            // Without a running command there is no id or subtype to build the abort command from.
            if (command == null) return;
            abortCommand = BbcpCommand.withByteValue(command.getId(),
                    command.getSubtype(), (byte) 4);
        }
    }

    /**
     * Sends each extras entry of the notification as its own packet, one per completed write, and
     * blocks until all are written; returns false on timeout, GATT error, interrupt or lost
     * connection.
     */
    public boolean sendNotification(Notification2 notification) {
        if (connectionState != -3) {
            logError("not connected and ready");
            return false;
        }
        boolean result = true;
        BluetoothGattCharacteristic nc = getNotificationCharacteristic();
        if (nc == null) {
            logError("Device has no required service");
            return false;
        }
        // Guarded by this, the same monitor writeNotificationPacket reads under, so the packet
        // writer never sees a new notification with an old index.
        synchronized (this) {
            this.notificationData = notification;
            notificationIndex = 0;
        }
        errorCode = 0;
        writeNotificationPacket(gatt, nc);

        try {
            synchronized (lock) {
                // onCharacteristicWrite advances the index and clears notificationData once all
                // entries are written, which ends this loop.
                while (this.notificationData != null && connectionState == -3 && errorCode == 0) {
                    signaled = false;
                    lock.wait(WAIT_TIMEOUT_MS);
                    if (signaled) {
                    } else {
                        logError("send notification failed, timeout");
                        result = false;
                        break;
                    }
                }
            }
        } catch (final InterruptedException e) {
            logException("Sleeping interrupted", e);
            result = false;
        }
        if (errorCode != 0) {
            logError("send notification failed error code="+errorCode);
            return false;
        }
        if (connectionState != -3) {
            logError("send notification failed, disconnected by reomote");
            return false;
        }

        return result;
    }

    /**
     * Builds one packet from the extras entry at notificationIndex and the notification's category
     * code; past the end of the list it clears the notification, which signals completion.
     */
    private void writeNotificationPacket(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        String title ="", content = "";
        synchronized (this) {
            List<Pair<String, String>> l = this.notificationData.getExtras();
            if (notificationIndex < l.size()) {
                title = l.get(notificationIndex).first;
                content = l.get(notificationIndex).second;
            }
        }
        // An entry whose title and content are both empty also ends the notification, so later
        // entries are not sent.
        if (title.equals("") && content.equals("")) {
            notificationData = null;
            notificationIndex = 0;
        } else {
            // A packet that fails to build is not written, so no write callback follows and the
            // sender's wait ends by timeout.
            PacketBuilder builder = new PacketBuilder(notificationData.getCategoryId().getCategoryCode(), title, content);
            try {
                byte[] data = builder.toBytes();
                characteristic.setValue(data);
                logInfo("write notification: " + toHexString(data));
                gatt.writeCharacteristic(characteristic);
            } catch (BbcpValidationException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The single wake-up point for all waiters; setting signaled under the lock tells them a
     * callback happened and their wait did not just time out.
     */
    private void notifyWaiters() {
        synchronized (lock) {
            signaled = true;
            lock.notifyAll();
        }
    }

    /**
     * Returns null when the notification service is absent; the characteristic itself may also be
     * null if missing.
     */
    BluetoothGattCharacteristic getNotificationCharacteristic() {
        BluetoothGattService bbcpService = gatt.getService(NOTIFICATION_SERVICE_UUID);
        if (bbcpService == null) {
            return null;
        }
        return bbcpService.getCharacteristic(NOTIFICATION_CHARACTERISTIC_UUID);
    }
}
