/*
 * Holds one decoded frame: signal byte, sequence number, its complement, payload and CRC. Only
 * code in this package can construct one or set its fields, which PacketCodec fills.
 */
package im.xingzhe.lib.devices.sprint.protocol;

public class Packet {

    Packet() {
        // Not allowed
    }

    byte signal;
    byte seqNo;
    byte rseqNo;
    byte[] data;
    short crc;

    public byte getSignal() {
        return signal;
    }

    public byte getSeqNo() {
        return seqNo;
    }

    public byte getRseqNo() {
        return rseqNo;
    }

    public byte[] getData() {
        return data;
    }

    public short getCrc() {
        return crc;
    }

    @Override
    public String toString() {
        return PacketCodec.describePacket(this);
    }
}
