package im.xingzhe.lib.devices.sprint.protocol;

import android.text.TextUtils;

import im.xingzhe.lib.devices.utils.ByteUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public abstract class TransferSource extends InputStream {

    private byte sequence;

    protected byte nextSequence() {
        return sequence++;
    }

    public abstract String getFileName();

    public abstract long getFileLength();

    /**
     * 创建文件传输头
     * @return Header packet, or null if filename or length of file is empty.
     */
    public Packet createInfoPacket() {
        long len = getFileLength();
        String name = getFileName();
        if (len > 0 && !TextUtils.isEmpty(name)) {
            String info = name + " " + len;
            byte[] bytes = new byte[PacketCodec.DATA_SIZE];
            Arrays.fill(bytes, (byte) 0);
            byte[] strs = ByteUtils.encodeString(info, "iso-8859-1");
            System.arraycopy(strs, 0, bytes, 0, strs.length);
            return PacketCodec.createPacket(PacketCodec.SIGNAL_TYPE_1, nextSequence(), bytes);
        }
        return null;
    }

    /**
     * 读取资源至包
     * @return Packet, or null if no data more.
     */
    public Packet readPacket() throws IOException {
        byte[] bytes = new byte[PacketCodec.DATA_SIZE];
        Arrays.fill(bytes, (byte) 0); // Fill data with 0x00 if not enough data were read. See createInfoPacket().
        int read = read(bytes, 0, bytes.length);
        return read == -1 ? null : PacketCodec.createPacket(PacketCodec.SIGNAL_TYPE_1, nextSequence(), bytes);
    }

    public byte[] readRawPacket() throws IOException {
        byte[] bytes = new byte[PacketCodec.DATA_SIZE];
        Arrays.fill(bytes, (byte) 0); // Fill data with 0x00 if not enough data were read. See createInfoPacket().
        int read = read(bytes, 0, bytes.length);
        return read == -1 ? null : PacketCodec.encodePacket(PacketCodec.SIGNAL_TYPE_1, nextSequence(), bytes);
    }

    @Override
    public synchronized void reset() throws IOException {
        sequence = 0;
    }
}
