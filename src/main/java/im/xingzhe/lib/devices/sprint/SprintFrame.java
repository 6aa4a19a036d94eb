/*
 * Holds one frame's command byte, data and checksum; the fields are set by SprintFrameCodec in the
 * package, and toString and toBytes hand the frame back to that codec.
 */
package im.xingzhe.lib.devices.sprint;

public class SprintFrame {
    byte command;
    byte[] data;
    byte checksum;

    SprintFrame() {
    }

    public byte[] getData() {
        return data;
    }

    public byte getChecksum() {
        return checksum;
    }

    public byte getCommand() {
        return command;
    }

    @Override
    public String toString() {
        return SprintFrameCodec.describeFrame(this);
    }

    public byte[] toBytes() {
        return SprintFrameCodec.encodeFrame(this);
    }
}
