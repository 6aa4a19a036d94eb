/*
 * Checks the Sprint command codec. A frame built, encoded and parsed back keeps its command, data
 * and checksum in a fixed 20-byte form, and a short packet ends in the XOR of its command and
 * data.
 */
package im.xingzhe.lib.devices.sprint;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SprintFrameCodecTest {

    @Test
    public void frameBuiltEncodedAndParsedKeepsCommandDataAndChecksum() {
        SprintFrame frame = SprintFrameCodec.buildFrame(SprintFrameCodec.CMD_SET_MODE, new byte[]{0x01, 0x02});
        assertEquals(0x06, frame.checksum);

        byte[] wire = SprintFrameCodec.encodeFrame(frame);
        // Always 20 bytes however short the data: 1 command byte, 18 data bytes and 1 checksum
        // byte, as the parsed data length of 18 shows.
        assertEquals(20, wire.length);

        SprintFrame parsed = SprintFrameCodec.parseFrame(wire);
        assertEquals(SprintFrameCodec.CMD_SET_MODE, parsed.command);
        assertEquals(0x06, parsed.checksum);
        assertEquals(18, parsed.data.length);
        // Only the first two data bytes are compared, because the rest is padding.
        assertArrayEquals(new byte[]{0x01, 0x02}, new byte[]{parsed.data[0], parsed.data[1]});
    }

    @Test
    public void packetChecksumIsXorOfCommandAndData() {
        byte[] packet = SprintFrameCodec.buildPacket(SprintFrameCodec.CMD_SET_SPEED, new byte[]{0x03});
        // 0x07 ^ 0x03 = 0x04: the packet is the command, the data, and their XOR as the last byte.
        assertArrayEquals(new byte[]{0x07, 0x03, 0x04}, packet);
        // A null buffer gives a checksum of 0 rather than throwing.
        assertEquals(0, SprintFrameCodec.checksum(null, 0, 3));
    }
}
