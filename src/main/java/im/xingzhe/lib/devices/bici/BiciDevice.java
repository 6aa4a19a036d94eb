/*
 * Drives one BLE device over a framed protocol; once services are discovered it looks up three
 * services and four characteristics and enables notifications on the command channel. Outgoing
 * packets are queued on the device handler and written to the write characteristic in 20-byte
 * pieces. Each packet then blocks until handleAck reports an ack frame, and ackLock with the
 * ackReceived/ackError pair is shared between the handler thread and the GATT callback. Incoming
 * notifications are reassembled in receiveBuffer, framed by start byte and length, CRC-checked and
 * dispatched by device id to command classes, with events forwarded to the BiciDevice2 listener.
 * Firmware files go out as a start packet followed by numbered 120-byte chunks.
 */
package im.xingzhe.lib.devices.bici;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.lib.devices.bici.cmd.CyclingCMD;
import im.xingzhe.lib.devices.bici.cmd.DeviceControlCMD;
import im.xingzhe.lib.devices.bici.cmd.FileTransCMD;
import im.xingzhe.lib.devices.bici.cmd.FileTransferCMD;
import im.xingzhe.lib.devices.bici.cmd.SettingCMD;
import im.xingzhe.lib.devices.bici.cmd.StateResponseCMD;
import im.xingzhe.lib.devices.bici.cmd.StatusCMD;
import im.xingzhe.lib.devices.bici.cmd.UserConnectCMD;
import im.xingzhe.lib.devices.core.ble.AbsBleDevice;
import im.xingzhe.lib.devices.core.ble.BleGattCallback;
import im.xingzhe.lib.devices.core.exception.TimeoutException;
import im.xingzhe.lib.devices.utils.ByteUtils;
import im.xingzhe.lib.devices.utils.Crc16Calculator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 比驰设备连接
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BiciDevice extends AbsBleDevice implements BiciConnection {

    /**
     * Static, so the constructor's getLogTag call leaves every instance sharing the tag of the
     * most recently built device.
     */
    public static String logTag = "GattClient-bici";
    public static final int MSG_WHAT_SEND_COMMAND = 1;
    public static final int MSG_WHAT_ACK = 2;
    public static final String CONNECT_TYPE = "con";
    public static final String FILELIST_TYPE = "filelist";

    public static final UUID SERVICE_ONE_UUID = UUID.fromString(BiciUuids.SERVICE_ONE);
    public static final UUID SERVICE_TWO_UUID = UUID.fromString(BiciUuids.SERVICE_TWO);
    public static final UUID NOTIFY_CHAR_UUID = UUID.fromString(BiciUuids.NOTIFY_CHARACTERISTIC);
    public static final UUID WRITE_CHAR_UUID = UUID.fromString(BiciUuids.WRITE_CHARACTERISTIC);

    public static final UUID SERVICE_THREE_UUID = UUID.fromString(BiciUuids.SERVICE_THREE);
    public static final UUID FILE_WRITE_CHAR_UUID = UUID.fromString(BiciUuids.FILE_WRITE_CHARACTERISTIC);
    public static final UUID FILE_NOTIFY_CHAR_UUID = UUID.fromString(BiciUuids.FILE_NOTIFY_CHARACTERISTIC);

    private static final int CONNECT_TIMEOUT_MS = 30 * 1000;
    private static final int ACK_TIMEOUT_MS = 10 * 1000;
    /**
     * Marks handler messages that carry a command packet; its bits never overlap MSG_SEND_FILE or
     * a command byte masked to 0xff.
     */
    private static final int ACK_MASK_FLAG = 0xff0000;
    /**
     * Also used as the key passed to the listener's progress and state callbacks for the firmware
     * transfer.
     */
    private static final int MSG_SEND_FILE = 1 ;
    /**
     * Largest slice of a packet that sendPacket passes to one characteristic write.
     */
    private static final int MAX_CHUNK_SIZE = 20;
    private static final int MAX_RETRY = 3;
    private static final String FILE_EXT_BICI = ".bici";
    private static final String FILE_EXT_LOW = ".l";
    private static final String FILE_EXT_HIGH = ".h";

    /**
     * Guards ackReceived and ackError: handleAck sets them from the GATT callback while sendPacket
     * waits on this lock on the handler thread.
     */
    private final Object ackLock = new Object();
    private BluetoothGattCharacteristic fileNotifyCharacteristic;
    private BluetoothGattCharacteristic writeCharacteristic;
    private BluetoothGattCharacteristic notifyCharacteristic;
    private BluetoothGattCharacteristic fileWriteCharacteristic;
    /**
     * Holds partial frames between notifications; it is allocated on first use with 1024 bytes,
     * and data that overflows it throws, which makes the GATT callback clear it.
     */
    private ByteBuffer receiveBuffer;
    private BiciController heartbeatSender;
    private boolean ackReceived;
    private byte ackError;
    private Runnable connectTimeoutTask;
    /**
     * Set only by monitoring frames (device id 0x05) and read by isReady.
     */
    private boolean cyclingReady;
    private BiciEventSource listener;
    private int sequenceNumber;

    public BiciDevice(Context context, SmartDevice device) {
        super(device);
        //noinspection unchecked
        init(context, device.getAddress(), new GattCallback(this));
        logTag = getLogTag();
        // One BiciDevice2 serves as both controller and event source, so the cast below needs it
        // to implement BiciEventSource.
        heartbeatSender = new BiciDevice2(this);
        listener = (BiciEventSource) heartbeatSender;
    }

    public BiciController getCommandHandler() {
        return heartbeatSender;
    }

    @Override
    protected boolean handleStateChange(int state, int status) {
        listener.notifyDeviceEvent(getDevice(), state, status);
        return false;
    }

    @Override
    public boolean isConnected() {
        return super.isConnected();
    }

    @Override
    protected void onServicesReady() {
        // All three services must be present; if any is missing the connection is released and
        // setup stops.
        BluetoothGattService serviceOne = gatt.getService(SERVICE_ONE_UUID);
        BluetoothGattService serviceTwo = gatt.getService(SERVICE_TWO_UUID);
        // 服务3通信
        BluetoothGattService serviceThree = gatt.getService(SERVICE_THREE_UUID);

        if (serviceOne == null || serviceTwo == null || serviceThree == null) {
            logDebug("Failed to get services");
            releaseOnHandlerThread();
            return;
        }
        notifyCharacteristic = serviceOne.getCharacteristic(NOTIFY_CHAR_UUID);
        writeCharacteristic = serviceTwo.getCharacteristic(WRITE_CHAR_UUID);

        fileWriteCharacteristic = serviceThree.getCharacteristic(FILE_WRITE_CHAR_UUID);
        fileNotifyCharacteristic = serviceThree.getCharacteristic(FILE_NOTIFY_CHAR_UUID);

        // All four characteristics must exist, otherwise the connection is released.
        if (notifyCharacteristic == null || writeCharacteristic == null || fileNotifyCharacteristic == null || fileWriteCharacteristic == null) {
            logDebug("Failed to get characteristics");
            releaseOnHandlerThread();
            return;
        }

        // 开启指令通道通知
        gatt.setCharacteristicNotification(notifyCharacteristic, true);

        // closeGatt only records the current time on the controller; it does not close the
        // connection.
        closeGatt();
    }

    /**
     * Command sends use a what of ACK_MASK_FLAG OR'ed with the command byte, so the mask test
     * separates them from MSG_SEND_FILE. Clearing the mask recovers the command for progress
     * reports: 0 when sent, 1 on ack timeout or failed send.
     */
    @Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        int what = msg.what;
        // For example, command byte 0x05 is queued as what 0xff0005, which passes this test, and
        // clearing the mask gives back 5; MSG_SEND_FILE is 1 and fails it.
        if ((what & ACK_MASK_FLAG) == ACK_MASK_FLAG) {
            int cmd = what & ~ACK_MASK_FLAG;
            try {
                // arg1 and arg2 carry the offset 0 and the packet length set by sendData.
                boolean sent = sendPacket((byte[])msg.obj, msg.arg1, msg.arg2);
                listener.notifyProgress(cmd, sent ? 0 : 1);
            } catch (TimeoutException e) {
                logError(e);
                listener.notifyProgress(cmd, 1);
            }
        } else if (what == MSG_SEND_FILE) {
            String filePath = (String) msg.obj;
            // The whole transfer runs inside this one message, so command packets queued meanwhile
            // wait until it finishes.
            sendFirmware(filePath);
        }
    }

    /**
     * Runs on the handler thread. It sends a start packet with name, size and package count, then
     * 120-byte chunks indexed from 1. A 250-byte file gives 3 packages of 120, 120 and 10 bytes.
     * Progress codes are 2 before the start packet, 3 when done, and 4 on I/O error, ack
     * timeout or failed send.
     */
    private void sendFirmware(String filePath) {
        File file = new File(filePath);
        // A missing file reports code 1 and sends nothing; an existing file also reports 1 just
        // below, before the transfer starts.
        if (!file.exists()) {
            listener.notifyProgress(MSG_SEND_FILE, 1);
            return;
        }
        listener.notifyProgress(MSG_SEND_FILE, 1);
        int totalSize = (int) file.length();
        // The package count is rounded up; an empty file gives 0, so only the start packet is sent
        // before code 3.
        short totalPackage = (short) Math.ceil(totalSize / 120.0);
        logTrace("sendUpgradeFirmware, filePath = " + filePath + ", fileSize = " + totalSize + ", packageCount = " + totalPackage);
        final Map<Byte, Object> params = new HashMap<>();
        FileTransferCMD command = new FileTransferCMD();
        // Keys 1 to 3 carry file name, byte size and package count into FileTransferCMD; key 3
        // holds a Short.
        params.put((byte) 1, file.getName());
        params.put((byte) 2, totalSize);
        params.put((byte) 3, totalPackage);
        byte[] startPacket = command.buildPacket(BiciCommand.MODE_NONE, params);
        FileInputStream in = null;
        try {
            listener.notifyProgress(MSG_SEND_FILE, 2);
            if (!sendPacket(startPacket, 0, startPacket.length)) {
                listener.notifyProgress(MSG_SEND_FILE, 4);
                return;
            }
            short index = 1;
            in = new FileInputStream(file);
            int size = 0;
            while (size < totalSize) {
                // Each chunk is 120 bytes except the last, which takes whatever remains.
                int packageSize = 120;
                if (totalSize - size <= 120) {
                    packageSize = totalSize - size;
                }
                logTrace("size = " + size + ", index = " + index + ", totalSize = " + totalSize + ", totalPackage = " + totalPackage);
                byte[] bytes = new byte[packageSize];
                in.read(bytes);
                FileTransferCMD packetCommand = new FileTransferCMD();
                Map<Byte, Object> packetParams =  new HashMap<>();
                // The chunk index starts at 1 and is boxed as a Short under key 4, with the chunk
                // bytes under key 5.
                packetParams.put((byte) 4, index);
                packetParams.put((byte) 5, bytes);
                byte[] packet = packetCommand.buildPacket(BiciCommand.MODE_NONE, packetParams);
                if (!sendPacket(packet, 0, packet.length)) {
                    listener.notifyProgress(MSG_SEND_FILE, 4);
                    return;
                }
                index ++;
                size += packageSize;

                // Reports the percentage sent so far, capped at 100; after 240 of 250 bytes it
                // reports 96, and after the last chunk 100.
                listener.notifyStateChanged(MSG_SEND_FILE, Math.min((int)(((float) (size)) / totalSize * 100), 100));
            }
            in.close();
            listener.notifyProgress(MSG_SEND_FILE, 3);
        } catch (IOException | TimeoutException e) {
            logError(e);
            listener.notifyProgress(MSG_SEND_FILE, 4);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    logError(e);
                }
            }
        }
    }

    /**
     * 发送数据：
     * 1. 指令
     * 2. 升级文件
     * @param packet
     * @param offset
     * @param count
     * @return
     * @throws TimeoutException
     */
    private boolean sendPacket(byte[] packet, int offset, int count) throws TimeoutException {
        // Fails without writing when there is no GATT or services are not yet discovered.
        if (gatt == null || !isServicesDiscovered()) {
            logDebug("Unable to send command to remote device");
            return false;
        }
        boolean success = true;
        // Pauses 20 ms before every slice, including the recursive ones below.
        SystemClock.sleep(20);
        logTrace("try to send command to remote device: " + ByteUtils.toHexString(packet));
        // Takes at most 20 bytes from offset; a 45-byte packet goes out as 20, 20 and 5 bytes
        // across three calls.
        int size = count > MAX_CHUNK_SIZE ? MAX_CHUNK_SIZE : count;
        byte[] value = new byte[size];
        System.arraycopy(packet, offset, value, 0, size);
        // The ack state is cleared before each write, so an ack left over from the previous packet
        // is not taken for this one.
        ackReceived = false;
        ackError = 0;
        success = executeRequest(AbsBleDevice.Request.forWrite(writeCharacteristic, value));
        if (success) {
            // Only the last slice waits for an ack; earlier slices recurse on the rest, one call
            // per 20 bytes.
            if (count > MAX_CHUNK_SIZE) {
                return sendPacket(packet, offset + MAX_CHUNK_SIZE, count - MAX_CHUNK_SIZE);
            }
            logTrace("Waiting for ack");
            // Waits up to 10 seconds for handleAck. An interrupt is logged and falls through to
            // the check below, and if no ack has arrived by then a TimeoutException is thrown.
            synchronized (ackLock) {
                if (!ackReceived) {
                    try {
                        ackLock.wait(ACK_TIMEOUT_MS);
                    } catch (InterruptedException e) {
                        logError(e);
                    }
                }
                if (!ackReceived) {
                    logDebug("Timeout while waiting for ack");
                    throw new TimeoutException("Timeout while waiting for ack");
                }
                String info = String.format("Ack packet: error(%d)", ackError);
                // A zero error code in the ack means success; any other value makes the send fail.
                if (ackError == 0) {
                    success = true;
                    logTrace(info);
                } else {
                    success = false;
                    logDebug(info);
                }
                // Cleared again so the next packet starts from a fresh state.
                ackReceived = false;
            }
        }
        if (success) {
            logTrace("Send successful");
        } else {
            logDebug("Send failed");
        }
        return success;
    }

    private void closeGatt() {
        heartbeatSender.setTime(System.currentTimeMillis());
    }

    /**
     * 蓝牙返回的数据可能会分包传输，
     * 1. 开始包
     * 2. buffer 是否完整包 长度溢出视为无效包丢弃
     * 3. 找到完整包 并解析数据
     * @param data
     */
    public void onDataReceived(byte data[]) {
        if (receiveBuffer == null) {
            receiveBuffer = ByteBuffer.allocate(1024);
        }
        // 分包检测 是否中途断包
        if (isAckFrame(data)) {
            receiveBuffer.clear();
        }
        receiveBuffer.put(data);
        // Copies the buffered bytes out and restores the write position, so later data is still
        // appended after them.
        byte[] buffer = new byte[receiveBuffer.position()];
        int count = receiveBuffer.position();
        receiveBuffer.position(0);
        receiveBuffer.get(buffer);
        receiveBuffer.position(count);
        int startIndex = findStartIndex(0, buffer);
        // The length field is read only once the whole 8-byte header is buffered.
        if (startIndex != -1 && startIndex + BiciCommand.HEADER_SIZE <= buffer.length) {
            // Reads the big-endian payload length at header offset 2; lengths of 0x8000 and above
            // come out negative.
            short peekLength = receiveBuffer.getShort(startIndex + 2);
            // Frame length is payload plus the 8 header bytes; a length of 10 at startIndex 0
            // gives 18 bytes ending at index 17, so at least 18 bytes must be buffered.
            int packageLength = peekLength + 8;
            int endIndex = startIndex + packageLength - 1;
            logTrace("data: " + ByteUtils.toHexString(data));
            logTrace("buffer: " + buffer.length);
            logTrace("contentLength: " + peekLength);
            logTrace("packetLength:" + packageLength);
            logTrace("startIndex: " + startIndex);
            logTrace("endIndex: " + endIndex);
            // 长度异常 丢弃缓冲
            if (peekLength < 0 || peekLength > 200) {
                receiveBuffer.clear();
                return;
            }
            // 包尾不在包内 等待下个包 否则 解析包
            if (endIndex < buffer.length) {
                // A complete packet is copied out and any bytes after the packet end are kept
                // in the buffer. An incomplete packet stays buffered until more data
                // arrives.
                byte[] packet = new byte[packageLength];
                System.arraycopy(buffer, startIndex, packet, 0, packet.length);
                receiveBuffer.clear();
                // Bytes after the frame are kept. Only one frame is parsed per call, so a second
                // complete frame waits for the next notification.
                receiveBuffer.put(buffer, endIndex + 1, buffer.length - endIndex - 1);
                boolean success = parsePacket(packet);
                if (!success) {
                    // 校验失败找下个开始包
                    startIndex = findStartIndex(0, data);
                    if (startIndex != -1) {
                        receiveBuffer.clear();
                        receiveBuffer.put(data, startIndex, data.length - startIndex);
                    }
                }
            }
        }
    }

    /**
     * Synchronized on the device, the same monitor GattCallback holds while parsing, so a reset
     * never runs in the middle of onDataReceived.
     */
    public synchronized void reset() {
        if (receiveBuffer != null) {
            receiveBuffer.clear();
        }
    }

    /**
     * 解析包
     * 返回 false 表示 CRC 校验失败
     * @param buffer
     */
    private boolean parsePacket(byte[] buffer) {
        ByteBuffer cacheBuffer = ByteBuffer.wrap(buffer);
        cacheBuffer.get(); // 跳过0xAB
        byte flag = cacheBuffer.get();
        int length = cacheBuffer.getShort();
        short crc = cacheBuffer.getShort();
        int sequence = cacheBuffer.getShort();
        boolean c = (flag & 0x20) != 0;
        boolean e  = (flag & 0x10) != 0;
        // Flag bit 0x10 marks an ack, and the whole frame goes to StateResponseCMD without any CRC
        // check.
        if (e) {
            StateResponseCMD ack = new StateResponseCMD(buffer);
            handleAck(ack);
            return true;
        } else {
            // The payload is copied once for the CRC, then the position is rewound to read the
            // device id and sub-command from its first two bytes.
            int packageStartPos = cacheBuffer.position();
            byte[] packageBytes = new byte[length];
            cacheBuffer.get(packageBytes);
            cacheBuffer.position(packageStartPos);
            byte deviceId = cacheBuffer.get();
            byte subCommand = cacheBuffer.get();
            // The command data is the payload length minus 2; a length below 2 makes this size
            // negative and throws, which the GATT callback catches.
            byte[] payload = new byte[length - 2];
            cacheBuffer.get(payload);
            short checksum = Crc16Calculator.computeCrc(packageBytes);
            // A CRC field of zero counts as a failure, as does a mismatch.
            if (checksum != crc || crc == 0) {
                logDebug("CRC ERROR : " + ByteUtils.toHexString(packageBytes));
                return false;
            }
            dispatchCommand(payload, deviceId, subCommand);
        }
        return true;
    }



    private void dispatchCommand(byte[] cmdData, byte deviceId, byte subCommand) {
        BiciCommand command = null;
        // Unknown device ids create no command and are ignored.
        switch (deviceId) {
            case 0x03:
                // 设备连接 不通知上层
                command = new UserConnectCMD(cmdData);
                break;
            case 0x05: // 监控命令
                command = new CyclingCMD(cmdData);
                break;
            case 0x06: // 状态命令
                command = new StatusCMD(cmdData);
                break;
            case 0x07: // 设置命令
                command = new SettingCMD(cmdData);
                break;
            case 0x02:
                command = new DeviceControlCMD(cmdData);
                break;
            case 0x0B: {
                // 文件传输
                command = new FileTransCMD(cmdData);
                break;
            }

        }
        if (command != null) {
            // 0x06 0x07 0x02 0x05 通知上层
            if (deviceId == 6 || deviceId == 7 || deviceId == 2 || deviceId == 5) {
                listener.notifyDataReceived(deviceId, cmdData);

            }
            logTrace(command.toString());
            command.setDeviceId(deviceId);
            handleCommand(command);
        }
    }

    /**
     * 从当前位置搜索包头
     * @param offset
     * @param packet
     * @return
     */
    private int findStartIndex(int offset, byte[] packet) {
        // Returns the first start byte whose next byte is a known flag, or -1 if there is none.
        while (packet != null && offset < packet.length) {
            if (packet[offset] == BiciCommand.START_BYTE) {
                int index = offset + 1;
                // 开始字节位于末尾时直接视为包头
                if (index >= packet.length) {
                    return offset;
                }
                byte flag = packet[index];
                // Clearing bit 0x20 lets 0x21 and 0x31 match too, so the accepted flags are 0x01,
                // 0x11, 0x21 and 0x31.
                flag &= ~(0x20);
                // 包头标志识别
                if (flag == 0x11 || flag == 0x01) {
                    return offset;
                }
            }
            offset ++;
        }
        return -1;
    }

    /**
     * 判断是否回包
     * @param packet
     * @return
     */
    private boolean isAckFrame(byte[] packet) {
        int index = findStartIndex(0, packet);
        // 检测start byte 包大小，避免误判断
        if (index == 0 && packet.length == 8) {
            int flag = packet[1];
            // Flag bit 0x10 set marks an ack; for example flag 0x11 is an ack and 0x01 is not.
            if (((flag & 0x10) >> 4) == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes the ack's sub-command as the error code and wakes the thread blocked in sendPacket.
     */
    public void handleAck(StateResponseCMD cmd) {
        if (cmd.getSubCommand() != 0) {
            logDebug("Ack packet: " + cmd);
        } else {
            logTrace("Ack packet: " + cmd);
        }
        synchronized (ackLock) {
            ackError = cmd.getSubCommand();
            ackReceived = true;
            ackLock.notifyAll();
        }
    }

    private void handleCommand(BiciCommand command) {
        byte deviceId = command.getDeviceId();
        // Only connection (0x03), monitoring (0x05) and file-transfer (0x0B) commands have
        // effects; the other cases only cast.
        switch (deviceId) {
            case 0x03: // 设备连接
                UserConnectCMD userConnectCMD = (UserConnectCMD) command;
                handleUserConnect(userConnectCMD);
                break;
            case 0x05: //  监控命令
                CyclingCMD cyclingCMD = (CyclingCMD) command;
                byte flag = cyclingCMD.getFlag();
                // This feeds isReady. Flags 0, 1 and 3 count as ready, and any other flag
                // clears it.
                cyclingReady = flag == 0 || flag == 1 || flag == 3;
                break;
            case 0x06: // 状态命令
                StatusCMD statusCMD = (StatusCMD) command;
                break;
            case 0x07: // 设置命令
                SettingCMD settingCMD = (SettingCMD) command;
                break;
            case 0x02:
                DeviceControlCMD deviceControlCMD = (DeviceControlCMD) command;
                break;
            case 0x0B:
                FileTransCMD fileTransCMD = (FileTransCMD) command;
                try {
                    // Received file chunks go to the shared BiciFileCache, which reports to the
                    // same listener; a write failure is only logged.
                    BiciFileCache.getInstance().writeChunk(fileTransCMD, listener);
                } catch (IOException e) {
                    logError(e);
                }
                break;
        }
    }

    private void handleUserConnect(UserConnectCMD command) {
        Handler handler = getHandler();
        // Cancels the pending connect-timeout task if one is set.
        if (connectTimeoutTask != null) {
            handler.removeCallbacks(connectTimeoutTask);
        }
        closeGatt();
    }

    @Override
    public boolean sendData(byte[] packet) {
        if (!isServicesDiscovered()) {
            return false;
        }
        Handler handler = getHandler();
        if (handler == null || packet == null) {
            return false;
        }
        byte cmd = 0;
        // The command byte is the first byte after the header; a header-only packet uses 0.
        if (packet.length > 8) {
            cmd = packet[8];
        }
        // Masking with 0xff keeps a negative byte out of the mask bits: byte 0x85 gives what
        // 0xff0085 rather than 0xffffff85. The result only says whether the message was queued,
        // not whether it was sent.
        Message msg = handler.obtainMessage(ACK_MASK_FLAG | (cmd & 0xff), 0, packet.length, packet);
        return handler.sendMessage(msg);
    }

    /**
     * Sends on the caller's thread and blocks up to 10 seconds for the ack; a timeout reports
     * progress (0, 2) and returns false.
     */
    public boolean sendBytesBlocking(byte[] packet) {

        if (!isServicesDiscovered()) {
            return false;
        }

        try {
            if (sendPacket(packet, 0, packet.length)) {
                return true;
            }
        } catch (TimeoutException e) {
            logError(e);
            listener.notifyProgress(0, 2);
        }
        return false;
    }


    /**
     * 发送固件文件
     */
    @Override
    public boolean connect(String targetPath) {
        // Queues a firmware upload of the file at targetPath. With no services or an empty path it
        // reports progress (11, 1) and returns false.
        if (!isServicesDiscovered() || TextUtils.isEmpty(targetPath)) {
            listener.notifyProgress(11, 1);
            return false;
        }
        Handler handler = getHandler();
        return handler.sendMessage(handler.obtainMessage(MSG_SEND_FILE, targetPath));
    }

    /**
     * 是否已连接
     * @return
     */
    @Override
    public boolean isReady() {
        // True only while connected and the last monitoring frame had flag 0, 1 or 3.
        return isConnected() && cyclingReady;
    }

    class GattCallback extends BleGattCallback<BiciDevice> {

        public GattCallback(BiciDevice bluetoothDevice) {
            super(bluetoothDevice);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            byte[] data = characteristic.getValue();
            // The device monitor serializes parsing with reset; any exception while parsing clears
            // the buffer, so the next notification starts a new frame.
            synchronized (BiciDevice.this) {
                try {
                    onDataReceived(data);
                } catch (Exception e) {
                    if (receiveBuffer != null) {
                        receiveBuffer.clear();
                    }
                }
            }
        }
    }
}
