/*
 * Drives a Sprint device over three GATT characteristics of one service. Command frames go out on
 * the command characteristic, and YMODEM packets and single control bytes go out on the data
 * characteristic. SprintGattCallback sorts incoming notifications into a response queue, a
 * control-byte queue or the active PacketAssembler. Public entry points check the connection, then
 * either run at once on the handler's looper or post a message that dispatchMessage routes to the
 * internal method, so the blocking transfer loops run on the handler thread while GATT callbacks
 * fill the queues. Each transfer first clears both queues and the aborted flag, and results,
 * progress and saved paths go out through a SprintEventDispatcher2.
 */
package im.xingzhe.lib.devices.sprint;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.lib.devices.core.dfu.DfuController;
import im.xingzhe.lib.devices.core.dfu.GattDfuController;
import im.xingzhe.lib.devices.core.ble.AbsBleDevice;
import im.xingzhe.lib.devices.core.ble.BleGattCallback;
import im.xingzhe.lib.devices.core.ble.GattUuids;
import im.xingzhe.lib.devices.core.d.CharacteristicBroadcaster;
import im.xingzhe.lib.devices.core.exception.AbortedException;
import im.xingzhe.lib.devices.core.exception.InvalidDataException;
import im.xingzhe.lib.devices.core.exception.TimeoutException;
import im.xingzhe.lib.devices.sprint.protocol.FileTransferSource;
import im.xingzhe.lib.devices.sprint.protocol.Packet;
import im.xingzhe.lib.devices.sprint.protocol.PacketAssembler;
import im.xingzhe.lib.devices.sprint.protocol.PacketCodec;
import im.xingzhe.lib.devices.sprint.protocol.TransferSource;
import im.xingzhe.lib.devices.sprint.util.SprintFileUtils;
import im.xingzhe.lib.devices.utils.ByteUtils;
import im.xingzhe.lib.devices.utils.DeviceBroadcaster;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public class SprintDevice extends AbsBleDevice implements GattDfuController, SprintApi {

    /**
     * The four UUIDs differ only in their first group; onServicesReady looks the last three up
     * inside the first.
     */
    private static final UUID SERVICE_UUID = UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E");
    private static final UUID COMMAND_UUID = UUID.fromString("6E400004-B5A3-F393-E0A9-E50E24DCCA9E");
    private static final UUID DATA_UUID = UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E");
    private static final UUID NOTIFY_UUID = UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E");

    /**
     * The MSG_ values are message codes for dispatchMessage; CMD_FILE_REQUEST is a frame command
     * id instead and has the same value as SprintApi.CMD_GET_FILE.
     */
    private static final int MSG_REQUEST_FILE = 1;
    private static final int MSG_SEND_FILE = 2;
    private static final int CMD_FILE_REQUEST = 5;
    private static final int MSG_DELETE_FILE = 6;
    private static final int MSG_SEND_COMMAND = 7;
    private static final int MSG_REFRESH = 8;

    /**
     * The device-side file that startTransfer requests.
     */
    private static final String FILE_LIST_NAME = "filelist.txt";
    /**
     * The device-side file that resetSettings deletes.
     */
    private static final String SETTING_FILE_NAME = "Setting.json";

    /**
     * Assigned in onServicesReady, and only when all three characteristics are found.
     */
    private BluetoothGattCharacteristic commandCharacteristic;
    private BluetoothGattCharacteristic dataCharacteristic;
    private BluetoothGattCharacteristic notifyCharacteristic;

    /**
     * Filled by SprintGattCallback with parsed command-characteristic notifications and drained by
     * readResponse.
     */
    private final BlockingDeque<SprintResponse> responseQueue;
    /**
     * Holds the first byte of each notification that PacketCodec accepts as a control packet;
     * waitForRemoteDevice reads it during transfers.
     */
    private final BlockingDeque<Byte> ackQueue;
    private SprintDataListener callback;
    /**
     * Non-null only while receiveFile runs; notify data that arrives while it is null is dropped
     * by the GATT callback.
     */
    private PacketAssembler fileSender;
    private String saveDir;
    /**
     * Volatile because abortTransfer can run on another thread while the handler thread is in a
     * transfer loop; resetQueues clears it at the start of each transfer, so an abort issued
     * before a transfer starts does not affect it.
     */
    private volatile boolean aborted;
    /**
     * Counts retries after the first attempt, so each packet gets up to six tries.
     */
    private final int retryCount = 5;
    /**
     * Created lazily by reset(); while it is set, shouldRefreshGatt and canReconnect return true,
     * and the next onServicesReady releases it.
     */
    private DfuController fileTask;
    SimpleDateFormat dateFormat;


    /**
     * Sent as UTF-8 text in the refresh frame's payload.
     */
    private static final String ZERO_HEX_TEXT = "0x00";

    public SprintDevice(Context context, SmartDevice client) {
        this(context, client, null);
    }

    /**
     * saveDir is null when the two-argument constructor is used; it is the directory that received
     * files are saved under and that onServicesReady clears.
     */
    public SprintDevice(Context context, SmartDevice client, String saveDir) {
        super(client);
        this.responseQueue = new LinkedBlockingDeque<>();
        this.ackQueue = new LinkedBlockingDeque<>();
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        this.saveDir = saveDir;
        init(context, client.getAddress(), new SprintGattCallback(this));
    }

    @Override
    protected void init(Context context, String address, BluetoothGattCallback gattCallback) {
        super.init(context, address, gattCallback);
        // Every listener call in this class goes through this dispatcher, and addListener and
        // removeListener work only because it is a SprintEventDispatcher2.
        callback = new SprintEventDispatcher2();
    }

    @Override
    protected void onServicesReady() {
        super.onServicesReady();

        // A DFU controller left from an earlier session is released on every service discovery,
        // which turns shouldRefreshGatt and canReconnect back to false.
        if (fileTask != null) {
            fileTask.release();
            fileTask = null;
        }

        BluetoothGattService service = gatt.getService(SERVICE_UUID);
        // Without the Sprint service nothing here can work, so the connection is released.
        if (service == null) {
            releaseOnHandlerThread();
            return;
        }

        BluetoothGattCharacteristic command = service.getCharacteristic(COMMAND_UUID);
        BluetoothGattCharacteristic data = service.getCharacteristic(DATA_UUID);
        BluetoothGattCharacteristic notify = service.getCharacteristic(NOTIFY_UUID);

        // All three characteristics are required. If any is missing the connection is released
        // through releaseOnHandlerThread.
        if (command != null && data != null && notify != null) {
            commandCharacteristic = command;
            dataCharacteristic = data;
            notifyCharacteristic = notify;
            // Responses arrive as notifications on the command characteristic, and file data
            // arrives on the notify characteristic, so both need notifications enabled before any
            // transfer.
            enqueueNotifications(commandCharacteristic, true);
            enqueueNotifications(notifyCharacteristic, true);
            // Removes files received in earlier sessions from saveDir on every successful
            // discovery.
            SprintFileUtils.deleteAllSprintFiles(saveDir);
        } else {
            releaseOnHandlerThread();
        }
    }

    public SprintDataListener getCallback() {
        return callback;
    }

    /**
     * The runnable is silently dropped when there is no handler.
     */
    public void postToHandler(Runnable runnable) {
        Handler handler = getHandler();
        if (handler != null) {
            handler.post(runnable);
        }
    }

    @Override
    public void release() {
        // The abort flag is set first so that any transfer loop running on the handler thread
        // stops at its next check.
        abortTransfer();
        super.release();
    }

    @Override
    public void refreshGatt() {

        // When not connected this does nothing and reports nothing.
        if (!isServicesDiscovered()) {
            return;
        }

        Handler handler = getHandler();
        // On the handler's own thread the work runs inline; from any other thread it is posted, so
        // the blocking execute call always runs on the handler thread.
        if (Looper.myLooper() == handler.getLooper()) {
            refreshGattCache();
        } else {
            handler.obtainMessage(MSG_REFRESH, "").sendToTarget();
        }

    }

    @Override
    public void delete(String fileName) {
        // An empty name or a lost connection returns without any callback.
        if (TextUtils.isEmpty(fileName)) {
            return;
        }

        if (!isServicesDiscovered()) {
            return;
        }

        Handler handler = getHandler();

        if (Looper.myLooper() == handler.getLooper()) {
            deleteFileInternal(fileName);
        } else {
            handler.obtainMessage(MSG_DELETE_FILE, fileName).sendToTarget();
        }
    }

    @Override
    public SprintResponse receiveResponse() throws TimeoutException {
        return readResponseDefault();
    }


    @Override
    public DfuController reset() {
        if (fileTask == null) {
            fileTask = new SprintDfuController(context, this);
        }
        return fileTask;
    }

    @Override
    protected boolean shouldRefreshGatt() {
        return fileTask != null;
    }

    @Override
    public boolean canReconnect() {
        return fileTask != null;
    }

    @Override
    public void startTransfer() {
        // Starts a session by asking the device for its file list through the normal receive path.
        requestFile(FILE_LIST_NAME);
    }

    /**
     * Request a file by name.
     *
     * @param fileName File name.
     */
    @Override
    public void requestFile(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return;
        }

        if (!isServicesDiscovered()) {
            return;
        }

        Handler handler = getHandler();

        if (Looper.myLooper() == handler.getLooper()) {
            // The UTF-8 file name goes in a frame with command 5, and receiveFile blocks until the
            // file is saved or the transfer fails.
            receiveFile(SprintFrameCodec.buildFrame(CMD_FILE_REQUEST, ByteUtils.encodeUtf8(fileName)));
        } else {
            // The frame is built on the caller's thread and carried as the message object.
            handler.obtainMessage(MSG_REQUEST_FILE, SprintFrameCodec.buildFrame(CMD_FILE_REQUEST, ByteUtils.encodeUtf8(fileName)))
                    .sendToTarget();
        }
    }

    /**
     * Send a file.
     *
     * @param file File path.
     */
    @Override
    public void sendFile(String file) {
        if (TextUtils.isEmpty(file)) {
            return;
        }

        File ouput = new File(file);

        // A missing local file or a lost connection is reported through onResponse with an error
        // code, while requestFile and delete return silently in those cases.
        if (!ouput.exists()) {
            callback.onResponse(SprintFrameCodec.buildFrame(SprintApi.CMD_SEND_FILE, ouput.getName().getBytes()), SprintApi.ERROR_FILE_NOT_FOUND, null);
            return;
        }

        if (!isServicesDiscovered()) {
            callback.onResponse(SprintFrameCodec.buildFrame(SprintApi.CMD_SEND_FILE, ouput.getName().getBytes()), SprintApi.ERROR_CONNECTION_LOST, null);
            return;
        }

        Handler handler = getHandler();

        if (Looper.myLooper() == handler.getLooper()) {
            sendFileInternal(ouput);
        } else {
            handler.obtainMessage(MSG_SEND_FILE, ouput).sendToTarget();
        }
    }

    @Override
    public void addListener(SprintCallback listener) {
        if (callback instanceof SprintEventDispatcher2) {
            ((SprintEventDispatcher2) callback).addListener(listener);
        }
    }

    @Override
    public void removeListener(SprintCallback listener) {
        if (callback instanceof SprintEventDispatcher2) {
            ((SprintEventDispatcher2) callback).removeListener(listener);
        }
    }

    @Override
    public boolean sendCommand(SprintFrame frame) {
        logTrace("Send cmd: " + frame.toString());
        System.out.println("Send cmd:" + "Date" + dateFormat.format(System.currentTimeMillis()));
        // The frame is encoded and written to the command characteristic; a rejected write is
        // reported as RESULT_FAILED with no payload and returns false.
        if (!executeRequest(Request.forWrite(commandCharacteristic, SprintFrameCodec.encodeFrame(frame)))) {
            logDebug("Failed to send cmd.");
            callback.onResponse(frame, SprintApi.RESULT_FAILED, null);
            return false;
        }

        return true;
    }

    @Override
    public SprintResponse execute(SprintFrame cmd) throws TimeoutException {
        // Clearing first keeps a stale queued response from being taken as the answer to cmd; if
        // sendCommand fails, the read still waits the full 15 seconds and then throws
        // TimeoutException.
        clearResponses();
        sendCommand(cmd);
        return readResponseDefault();
    }

    @Override
    public boolean sendCommandAsync(SprintFrame cmd) {

        // Returns false only when not connected; true means the command was sent or posted, not
        // that the write succeeded.
        if (!isServicesDiscovered()) {
            return false;
        }

        Handler handler = getHandler();
        if (Looper.myLooper() == handler.getLooper()) {
            sendCommand(cmd);
        } else {
            handler.obtainMessage(MSG_SEND_COMMAND, cmd).sendToTarget();
        }

        return true;
    }

    /**
     * Wait for a byte from control queue, use default 5000ms timeout.
     *
     * @return A byte.
     * @throws TimeoutException Read timeout, queue is empty.
     */
    protected byte readControlByte() throws TimeoutException {
        // Uses a fixed 5000 ms wait.
        return waitForRemoteDevice(5000);
    }

    /**
     * Wait for remote device to respond.
     *
     * @param timeout Timeout in millisecond.
     */
    protected byte waitForRemoteDevice(int timeout) throws TimeoutException {
        Byte controlCmd;
        try {
            // The GATT callback appends with addLast and this takes from the same end, so when
            // several bytes are queued the newest is returned and the older ones stay until
            // clearAcks.
            controlCmd = ackQueue.pollLast(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // An interrupt is reported as a timeout, so callers handle both the same way.
            throw new TimeoutException(e);
        }

        if (controlCmd == null) {
            throw new TimeoutException("No transmission control cmd in queue.");
        }

        return controlCmd.byteValue();
    }

    /**
     * Read response from response queue, blocking until response is available.
     *
     * @param timeout Timeout in millisecond.
     * @return Response object.
     * @throws TimeoutException Reading timeout.
     */
    protected SprintResponse readResponse(long timeout) throws TimeoutException {
        SprintResponse response;
        try {
            // Like the ack queue, this takes the most recent response first.
            response = responseQueue.pollLast(timeout, TimeUnit.MILLISECONDS);
            // Listeners receive RESULT_RESPONSE with whatever the poll returned, which is null
            // when the wait runs out, before the timeout is thrown below.
            this.callback.onResponse(response, SprintApi.RESULT_RESPONSE, null);
        } catch (InterruptedException e) {
            throw new TimeoutException(e);
        }

        if (response == null) {
            throw new TimeoutException("No response in queue.");
        }

        return response;
    }

    protected SprintResponse readResponseDefault() throws TimeoutException {
        // A 15-second wait is used for command responses.
        return readResponse(15 * 1000);
    }

    protected void clearResponses() {
        responseQueue.clear();
    }

    protected void clearAcks() {
        ackQueue.clear();
    }

    /**
     * Called at the start of each file transfer so that old acks, old responses and an earlier
     * abort do not carry into the new transfer.
     */
    private void resetQueues() {
        aborted = false;
        clearResponses();
        clearAcks();
    }

    /**
     * Send data packet to sprint in chunks of at most 20 bytes and wait for the ack.
     *
     * @param data           Raw packet bytes, includes header, sequence number, and data.
     * @param allowedRetries Max retries.
     * @throws TimeoutException Sprint not responding.
     * @throws AbortedException User aborted operation.
     */
    private void sendPacket(byte[] data, int allowedRetries)
            throws TimeoutException, AbortedException, IllegalStateException {

        // Checked once per call, including each retry, but not between chunks.
        if (!isServicesDiscovered()) {
            throw new IllegalStateException("Connection lost");
        }

        byte[] buffer;
        int offset = 0;
        int length = data.length;
        while (offset < length) {
            if (aborted) {
                throw new AbortedException("Abort by user.");
            }
            // Each write is at most 20 bytes, the payload of a default-MTU BLE write: a 133-byte
            // packet goes out as six 20-byte writes and one 13-byte write, with the abort flag
            // checked before each.
            buffer = new byte[Math.min(20, length - offset)];
            System.arraycopy(data, offset, buffer, 0, buffer.length);
            executeRequest(Request.forWrite(dataCharacteristic, buffer));
            offset += buffer.length;
            logTrace("Send data: " + ByteUtils.toHexString(buffer));
        }

        logTrace("Waiting for ack");
        // A single control byte answers the whole packet, not each chunk.
        byte control = readControlByte();
        // 0x15 (NAK) resends the whole packet with one retry fewer, so with allowedRetries 5 that
        // is up to six sends before TimeoutException; 0x18 (cancel) means the device stopped, and
        // any other byte is taken as acceptance.
        if (control == 0x15) {
            if (allowedRetries <= 0) {
                throw new TimeoutException("Remote device is not response.");
            }
            logDebug("Send package again");
            sendPacket(data, allowedRetries - 1);
        } else if (control == 0x18) {
            throw new IllegalStateException("Abort by sprint.");
        }
    }

    private boolean sendFileData(SprintFrame frame, TransferSource source) throws AbortedException, TimeoutException, IllegalStateException, IOException {
        // The info packet goes first; sendPacket waits for its ack, and readControlByte then
        // consumes one more control byte whose value is not checked.
        sendPacket(PacketCodec.toBytes(source.createInfoPacket()), retryCount);
        readControlByte();

        byte[] buffer;
        long total = source.getFileLength();
        float percent;
        long progress = 0L;
        // readRawPacket returns null after the last packet, which ends the loop.
        while ((buffer = source.readRawPacket()) != null) {
            sendPacket(buffer, retryCount);
            progress += buffer.length;
            // Progress counts whole packet lengths, which can exceed the file length, so the
            // percent is capped at 100; for example, total 1000 and progress 250 give 25.0.
            percent = Math.min(100, progress / (float) total * 100);
            logTrace(String.format("Send data: total(%d), sent(%d),percent(%f)", total, progress, percent));
        }

        // Send EOT
        sendYmodemCmd(SprintApi.YMODEM_EOT);


        // The end handshake is EOT, NAK, EOT, ACK; any first reply other than 0x15 returns false,
        // and the second EOT is then never sent.
        byte eot = readControlByte();

        if (eot != 0x15) {
            logTrace("Expected a NAK, but received a " + Integer.toHexString(eot));
            return false;
        }

        // Send EOT
        sendYmodemCmd(SprintApi.YMODEM_EOT);

        eot = readControlByte();
        if (eot == 0x06) {
            logTrace("Send file on success: " + source.getFileName());

        } else {
            logTrace("Send file on failed: " + source.getFileName());
        }

        // True only when the second EOT is answered with 0x06 (ACK).
        return true && eot == 0x06;
    }

    /**
     * Runs on the handler thread and sends command 7 with the UTF-8 name. It then needs a response
     * with status 8 and reads one control byte before streaming the file.
     */
    protected void sendFileInternal(File file) {
        SprintFrame frame = SprintFrameCodec.buildFrame(SprintApi.CMD_SEND_FILE, ByteUtils.encodeUtf8(file.getName()));
        resetQueues();
        try {
            sendCommand(frame);
            SprintResponse response = readResponseDefault();

            // A response with status 4 is skipped by reading one more, and only that next response
            // is checked.
            if (response.getStatus() == 4) {
                response = readResponseDefault();
            }

            if (response.getStatus() != 8) {
                // handleSendError turns this into ERROR_STATE.
                throw new IllegalStateException("Device status not correct.");
            }

            // Waits for the device's go-ahead byte; its value is not checked, and only a timeout
            // stops the send.
            readControlByte();
            // Reports 0 (RESULT_SUCCESS) or 1 (RESULT_FAILED) together with the request's payload.
            callback.onResponse(frame, sendFileData(frame, new FileTransferSource(file)) ? 0 : 1, frame.getData());
        } catch (Exception e) {
            // Any exception, including an IOException from FileTransferSource, is mapped to a
            // result code by its type.
            handleSendError(frame, e);
        }
    }

    /**
     * Receive file from sprint.
     *
     * @param frame Request frame.
     */
    protected void receiveFile(SprintFrame frame) {
        try {
            resetQueues();
            // If the command write fails, sendCommand has already reported RESULT_FAILED and
            // nothing else happens.
            if (sendCommand(frame)) {
                SprintResponse response = readResponseDefault();

                if (response.getStatus() == 4) {
                    response = readResponseDefault();
                }

                // 6 equals STATUS_READY_TO_SEND; any other status ends as ERROR_STATE.
                if (response.getStatus() != 6) {
                    throw new IllegalStateException("Can't get file, device status not correct.");
                }

                // From here on, the GATT callback writes notify data into this assembler.
                fileSender = new PacketAssembler(saveDir);
                // 0x43 is the YMODEM 'C' request; the first packet received is the header, after
                // which the file name and total size are known.
                sendYmodemCmd((byte) 0x43);
                receiveChunk(frame, 5);
                logTrace(String.format(Locale.getDefault(), "fileName: %s, length: %d", fileSender.getFileName(), fileSender.getTotalSize()));
                // A second 'C' asks the device for the data packets.
                sendYmodemCmd((byte) 0x43);
                receiveLoop(frame);
            }
        } catch (Exception e) {
            handleReceiveError(frame, e);
        } finally {
            // The finally block closes and detaches the assembler on every path, so notify data
            // that arrives later is dropped instead of being written into a finished transfer.
            if (fileSender != null) {
                try {
                    fileSender.close();
                } catch (IOException e) {
                    logError(e);
                }
                fileSender.clearBuffer();
                fileSender = null;
            }
        }
    }

    /**
     * Receives one packet and acks it with 0x06 while reporting progress. On invalid data or a
     * timeout it sends 0x15 (NAK) and recurses, so a call with 5 makes up to six attempts before
     * AbortedException. A lost connection or a user abort during a failure ends the receive at
     * once.
     */
    private Packet receiveChunk(SprintFrame frame, int retryCount) throws TimeoutException, AbortedException {

        if (aborted) {
            throw new AbortedException("Abort by user!!");
        }

        try {
            Packet ymodemPacket = fileSender.receivePacket();
            // Percent of bytes written over total size, or 0 while the total is not positive; for
            // example, 512 of 2048 gives 25.0.
            float chunkSize = fileSender.getTotalSize() > 0 ? (fileSender.getBytesWritten() / (float) fileSender.getTotalSize()) * 100 : 0;
            logTrace(String.format("Received: %d, Total: %d, Percent: %f",
                    fileSender.getBytesWritten(),
                    fileSender.getTotalSize(),
                    chunkSize));
            callback.onProgress(frame, chunkSize);
            // The buffer is cleared before the ACK that lets the device send its next packet.
            fileSender.clearBuffer();
            sendYmodemCmd((byte) 0x06);
            return ymodemPacket;
        } catch (InvalidDataException | TimeoutException e) {
            if (!isServicesDiscovered()) {
                throw new AbortedException("Connection has been lost.");
            }

            if (aborted) {
                throw new AbortedException("Abort by user!!");
            }

            logError(e);

            if (retryCount <= 0) {
                throw new AbortedException("Unknown error");
            }

            fileSender.clearBuffer();
            sendYmodemCmd((byte) 0x15);
            return receiveChunk(frame, retryCount - 1);
        }
    }

    private void receiveLoop(SprintFrame frame) throws AbortedException, TimeoutException {
        do {
            // The do-while receives at least one packet even when the total size is 0, and stops
            // once the bytes written reach the total.
            receiveChunk(frame, retryCount);
        } while (fileSender.getBytesWritten() < fileSender.getTotalSize());

        // The end handshake mirrors sending: the first control byte is read but not checked, a NAK
        // is sent, and the second byte must be 0x04 (EOT).
        byte eot = readControlByte();

        sendYmodemCmd((byte) 0x15);

        eot = readControlByte();

        if (eot == 0x04) {

            // Acknowledge end of transmission
            sendYmodemCmd((byte) 0x06);
            String newFile = fileSender.getFileName();
            logTrace("Got a file: " + newFile);

            File output = new File(saveDir, newFile);
            // Comparing canonical paths under saveDir rejects a device-supplied name such as ../x,
            // which is reported as RESULT_FAILED with nothing saved.
            if (!isInsideDirectory(new File(saveDir, "."), output)) {
                logTrace("Rejected file name: " + newFile);
                callback.onResponse(frame, SprintApi.RESULT_FAILED, frame.getData());
                return;
            }
            fileSender.saveTo(output.getAbsolutePath());
            // onMessage receives the saved path before the success response is sent.
            callback.onMessage(output.getAbsolutePath());
            callback.onResponse(frame, SprintApi.RESULT_SUCCESS, frame.getData());
        } else {
            callback.onResponse(frame, SprintApi.RESULT_FAILED, frame.getData());
        }
    }

    private static boolean isInsideDirectory(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            // Adding the separator keeps a sibling such as /d/save2/f from matching the base
            // /d/save, and the length check rejects the base itself; an IOException counts as
            // outside.
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.startsWith(prefix) && targetPath.length() > prefix.length();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Maps the exception type to a result code; the payload is always null here, while
     * handleReceiveError passes the request's data.
     */
    protected void handleSendError(SprintFrame frame, Throwable e) {
        if (e instanceof TimeoutException) {
            callback.onResponse(frame, SprintApi.ERROR_TIMEOUT, null);
        } else if (e instanceof AbortedException) {
            callback.onResponse(frame, ERROR_ABORTED, null);
        } else if (e instanceof IllegalStateException) {
            callback.onResponse(frame, ERROR_STATE, null);
        } else {
            callback.onResponse(frame, SprintApi.RESULT_FAILED, null);
        }

        logError(e);
    }

    protected void handleReceiveError(SprintFrame frame, Throwable e) {
        // Every receive error carries the request payload, the UTF-8 file name, so listeners can
        // tell which file failed.
        byte[] errorReport = frame.getData();
        if (e instanceof TimeoutException) {
            callback.onResponse(frame, SprintApi.ERROR_TIMEOUT, errorReport);
        } else if (e instanceof AbortedException) {
            // Transmission has been initiated, but connection lost or user aborted
            if (isServicesDiscovered()) {
                // Tell device to stop
                sendCommand(SprintFrameCodec.buildFrame(31, null));
            }

            // AbortedException covers both a user abort and a lost connection reported by
            // receiveChunk; the stop frame above goes out only while still connected.
            callback.onResponse(frame, ERROR_ABORTED, errorReport);
        } else if (e instanceof IllegalStateException) {
            callback.onResponse(frame, ERROR_STATE, errorReport);
        } else {
            // 1 is RESULT_FAILED.
            callback.onResponse(frame, 1, errorReport);
        }

        logError(e);
    }

    @Override
    public void abortTransfer() {
        // Only sets the flag; the running loop notices it at its next check, and the next
        // transfer's resetQueues clears it.
        this.aborted = true;
    }

    /**
     * Send YModem command to sprint.
     *
     * @param control Command.
     */
    private void sendYmodemCmd(byte control) {
        // Dropped without error when disconnected, so the next control-byte read times out.
        if (!isServicesDiscovered()) {
            return;
        }

        logTrace("Send ymodem cmd: " + Integer.toHexString(control));
        executeRequest(Request.forWrite(dataCharacteristic, new byte[]{control}));
    }

    @Override
    protected void dispatchMessage(Message msg) {
        // The base class handles the message first; codes not listed here fall through the switch.
        super.dispatchMessage(msg);
        switch (msg.what) {
            case MSG_REQUEST_FILE:
                receiveFile((SprintFrame) msg.obj);
                break;
            case MSG_SEND_FILE:
                sendFileInternal((File) msg.obj);
                break;
            case MSG_DELETE_FILE:
                deleteFileInternal((String) msg.obj);
                break;
            case MSG_SEND_COMMAND:
                sendCommand((SprintFrame) msg.obj);
                break;
            case MSG_REFRESH:
                refreshGattCache();
                break;
        }
    }

    /**
     * Sends command 15 with the text payload and counts status 18 (STATUS_COMPLETE) or 14
     * (STATUS_SUCCESS) as success; any other status or a timeout is reported as RESULT_FAILED.
     */
    protected void refreshGattCache() {

        SprintFrame frame = SprintFrameCodec.buildFrame(CMD_REFRESH, ByteUtils.encodeUtf8(ZERO_HEX_TEXT));
        try {
            SprintResponse response = execute(frame);
            if (response.getStatus() == 18 || response.getStatus() == 14) {
                callback.onResponse(frame, SprintApi.RESULT_SUCCESS, null);
            } else {
                callback.onResponse(frame, SprintApi.RESULT_FAILED, null);
            }
        } catch (TimeoutException e) {
            callback.onResponse(frame, SprintApi.RESULT_FAILED, null);
            logError(e);
        }
    }

    /**
     * Delete file.
     *
     * @param fileName File name.
     */
    protected void deleteFileInternal(String fileName) {
        // Uses the same status rule as refreshGattCache, with command 13 and the UTF-8 file name.
        SprintFrame frame = SprintFrameCodec.buildFrame(CMD_DELETE_FILE, ByteUtils.encodeUtf8(fileName));
        try {
            SprintResponse response = execute(frame);
            if (response.getStatus() == 18 || response.getStatus() == 14) {
                callback.onResponse(frame, SprintApi.RESULT_SUCCESS, null);
            } else {
                callback.onResponse(frame, SprintApi.RESULT_FAILED, null);
            }
        } catch (TimeoutException e) {
            callback.onResponse(frame, SprintApi.RESULT_FAILED, null);
            logError(e);
        }
    }

    @Override
    public void resetSettings() {
        // Resets settings by deleting Setting.json on the device, using the same path as delete.
        delete(SETTING_FILE_NAME);
    }

    /**
     * Registered by the constructor; runs on the GATT callback thread and fills the owning
     * device's queues and assembler.
     */
    public static class SprintGattCallback extends BleGattCallback<SprintDevice> {

        public SprintGattCallback(SprintDevice client) {
            super(client);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);

            // Each known standard characteristic updates the matching field on the device; the
            // battery level is read as an unsigned byte.
            if (characteristic.getUuid().equals(GattUuids.BATTERY_LEVEL)) {
                int value = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                client.setRssi(value);
                DeviceBroadcaster.sendBatteryBroadcast(client.context, client, value);
            } else if (characteristic.getUuid().equals(GattUuids.DEVICE_NAME)) {
                String name = characteristic.getStringValue(0);
                client.setDeviceName(name);
                DeviceBroadcaster.sendDeviceInformationBroadcast(client.context, client, name);
            } else if (characteristic.getUuid().equals(GattUuids.FIRMWARE_REVISION)) {
                client.setFirmwareVersion(characteristic.getStringValue(0));
            } else if (characteristic.getUuid().equals(GattUuids.HARDWARE_REVISION)) {
                client.setHardwareVersion(characteristic.getStringValue(0));
            } else if (characteristic.getUuid().equals(GattUuids.SOFTWARE_REVISION)) {
                client.setSoftwareVersion(characteristic.getStringValue(0));
            } else if (characteristic.getUuid().equals(GattUuids.SERIAL_NUMBER)) {
                client.setSerialNumber(characteristic.getStringValue(0));
            } else if (characteristic.getUuid().equals(GattUuids.MANUFACTURER_NAME)) {
                client.setManufacturer(characteristic.getStringValue(0));
            }

            // Every read value is broadcast as well, whether or not it was recognised above.
            CharacteristicBroadcaster.sendCharacteristicValue(client.context, client.getAddress(), characteristic);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            UUID id = characteristic.getUuid();
            byte[] buffer = characteristic.getValue();

            // Order matters: a command-characteristic notification is always a response, and any
            // other value that PacketCodec accepts as a control packet goes to ackQueue before the
            // notify-data check, so such bytes are never written into the file.
            if (id.equals(COMMAND_UUID)) {
                // Sprint Response
                SprintResponse response = SprintFrameCodec.parseExtendedFrame(buffer);
                client.responseQueue.addLast(response);

                client.logTrace("Response: " + response);

            } else if (PacketCodec.isValidPacket(buffer)) {
                // y-modem control command received
                byte control = buffer[0];
                // Only the first byte of the packet is queued.
                client.ackQueue.addLast(control);
                client.logTrace("YModemCmd: " + Integer.toHexString(control));
            } else if (id.equals(NOTIFY_UUID)) {

                // file data
                client.logTrace("Data: " + ByteUtils.toHexString(buffer));
                PacketAssembler assembler = client.fileSender;
                // Data that arrives while no receive is running is dropped, and a failed write is
                // only logged.
                if (assembler != null) {
                    try {
                        assembler.write(buffer, 0, buffer.length);
                    } catch (IOException e) {
                        client.logError(e);
                    }
                }
            }
        }
    }
}
