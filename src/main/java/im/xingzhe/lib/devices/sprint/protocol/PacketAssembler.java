/*
 * Rebuilds a received file from 133-byte frames. The transport writes raw bytes into a shared
 * buffer, and write notifies the lock once it is full; receivePacket waits up to five seconds for
 * that, parses the frame, drops it on a CRC mismatch and clears the buffer for the next frame. The
 * first accepted frame carries "name size" text that sets fileName and totalSize; each later
 * payload is appended to name.tmp in directory, and saveTo moves that file to its final path.
 */
package im.xingzhe.lib.devices.sprint.protocol;

import android.text.TextUtils;

import im.xingzhe.lib.devices.core.exception.InvalidDataException;
import im.xingzhe.lib.devices.core.exception.TimeoutException;
import im.xingzhe.lib.devices.utils.ByteUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * 数据包接收器
 */
public class PacketAssembler extends OutputStream {

    private ByteBuffer buffer;
    private File directory;
    private String fileName;
    private long totalSize;
    /**
     * Payload bytes appended so far, excluding the first frame, whose dataLen stays 0 because
     * fileName is still empty when it is measured.
     */
    private long bytesWritten;

    private final Object lock = new Object();

    // 默认使用 .tmp 文件临时保存接收到的数据
    // 成功保存至文件，则删掉此文件
    private static final String TEMP_SUFFIX = ".tmp";

    /**
     * Constructor
     * @param directory Directory path to save files.
     */
    public PacketAssembler(File directory) {
        this.directory = directory;
    }

    /**
     * Constructor
     * @param directory Directory path to save files.
     */
    public PacketAssembler(String directory) {
        this(new File(directory));
    }

    @Override
    public void write(int oneByte) throws IOException {
        synchronized (lock) {
            if (buffer == null) {
                buffer = ByteBuffer.allocate(PacketCodec.PACKET_SIZE);
            }
            // Once 133 bytes are held, a further put throws BufferOverflowException, so
            // receivePacket must take each frame before the next one arrives.
            buffer.put((byte)oneByte);

            if (isBufferFull()) {
                lock.notifyAll();
            }
        }
    }

    /**
     * @return Packet
     */
    public Packet receivePacket() throws InvalidDataException, TimeoutException {
        synchronized (lock) {
            if (!isBufferFull()) {
                try {
                    // 如果 5 秒内都没有 wait 到数据，认为传输失败了
                    lock.wait(5000);
                } catch (InterruptedException e) {
                    throw new InvalidDataException(e);
                }
            }
            if (!isBufferFull()) {
                throw new InvalidDataException();
            }
        }

        Packet packet = takeBufferedPacket();
        if (!PacketCodec.isCrcValid(packet)) {
            clearBuffer();//对于CRC错误的包，直接丢弃
            throw new InvalidDataException("CRC ERROR: " + packet.getCrc());
        }

        int dataLen = 0;

        // 文件名和长度已经初始化好了
        if (!TextUtils.isEmpty(fileName)) {
            // Example: totalSize 300 and bytesWritten 256 with a 128-byte payload gives 384 > 300,
            // so dataLen is 44 and trimPacket cuts the payload at the first index from 44 on where
            // only zeros remain.
            if (bytesWritten + packet.data.length > totalSize) { // the last packet
                dataLen = (int)(totalSize - bytesWritten);
                // 需要把多余的数据去掉
                packet.data = PacketCodec.trimPacket(packet.data, dataLen);
            }
            dataLen = packet.data.length;
        }
        try {
            appendPayload(packet);
        } catch (IllegalStateException e) {
            clearBuffer();
            throw new InvalidDataException(e);
        }
        // 必须在 trimPacket 后再累加
        bytesWritten = Math.min(bytesWritten + dataLen, totalSize);

        clearBuffer();
        return packet;
    }

    public boolean saveTo(String path) {
        // Returns false when no temp file exists for the current fileName or when renameTo fails;
        // the temp file is moved, not copied.
        File file = new File(directory, fileName + TEMP_SUFFIX);
        if (!file.exists()) {
            return false;
        }
        File dest = new File(path);
        return file.renameTo(dest);
    }

    private void appendPayload(Packet packet) {
        if (TextUtils.isEmpty(fileName)) {
            // The info text is zero-padded to 128 bytes; trim strips that padding, and split
            // yields the name as the first token and the size as the second.
            String info = ByteUtils.decodeString(packet.data, "iso-8859-1").trim();
            String[] infos = info.split(" ");
            // getName drops any directory part, so the temp file lands inside directory.
            fileName = new File(infos[0]).getName();
            totalSize = Long.parseLong(infos[1]);

            File tempFile = new File(directory, fileName + TEMP_SUFFIX);
            // A leftover temp file of the same name is deleted so the appends start from an empty
            // file.
            if (tempFile.exists()) {
                tempFile.delete();
            }
        } else {
            try {
                File tempFile = new File(directory, fileName + TEMP_SUFFIX);
                FileOutputStream fos = new FileOutputStream(tempFile, true);
                try {
                    fos.write(packet.data);
                } finally {
                    fos.close();
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public long getTotalSize() {
        return totalSize;
    }

    public String getFileName() {
        return fileName;
    }

    public long getBytesWritten() {
        return bytesWritten;
    }

    public boolean isBufferFull() {
        synchronized (lock) {
            return buffer != null && !buffer.hasRemaining();
        }
    }

    public void clearBuffer() {
        synchronized (lock) {
            if (buffer != null) {
                buffer.clear();
            }
            lock.notifyAll();
        }
    }

    private Packet takeBufferedPacket() {
        byte[] bytes = new byte[PacketCodec.PACKET_SIZE];
        buffer.flip();
        buffer.get(bytes);
        return PacketCodec.parsePacket(bytes);
    }

}
