/*
 * Unit-checks the Bryton codec without Android. A command is encoded to fixed bytes and parsed
 * back, and a packet is built with a checksum and parsed. Inputs that are too short must throw
 * BbcpValidationException, and a key-value map must survive encodeMap followed by decodeMap.
 */
package im.xingzhe.lib.devices.bryton.bbcp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.TreeMap;

import org.junit.Test;

public class BbcpCodecTest {

    @Test
    public void commandEncodesIdTypeAndSubtypeAndParsesBack() throws Exception {
        byte[] bytes = BbcpCommand.withShortValue((byte) 7, (byte) 3, (short) 0x1234).toBytes();
        // Id 7 leads, and the short 0x1234 ends the command high byte first; the third byte reads
        // back as the result code.
        assertArrayEquals(new byte[]{7, 0x4C, 5, 0x12, 0x34}, bytes);

        BbcpCommand parsed = new BbcpCommand();
        parsed.fromBytes(bytes);
        assertEquals(7, parsed.getId());
        assertEquals(2, parsed.getType());
        assertEquals(3, parsed.getSubtype());
        assertEquals(5, parsed.getResultCode());
        try {
            new BbcpCommand().fromBytes(new byte[]{1, 2});
            fail();
        } catch (BbcpValidationException expected) {
        }
    }

    @Test
    public void packetsCarryChecksumAndMapPayloads() throws Exception {
        BbcpPacket sent = BbcpPacket.createChecksummed((short) 0x0102, new byte[]{(byte) 0xFF, 0x10, 0x01});
        byte[] wire = sent.toBytes();
        // The sequence 0x0102 opens the packet high byte first, as 1 then 2.
        assertArrayEquals(new byte[]{1, 2, 0, 0, 0, 0x01, 0x10}, wire);

        BbcpPacket received = BbcpPacket.parse(wire, true);
        assertEquals(0x0102, received.getSequence());
        assertArrayEquals(new byte[]{0, 0, 0x01, 0x10}, received.getPayload());
        try {
            // A three-byte input must be rejected.
            BbcpPacket.parse(new byte[]{0, 0, 1}, false);
            fail();
        } catch (BbcpValidationException expected) {
        }

        TreeMap<String, String> map = new TreeMap<>();
        map.put("NA", "rider");
        map.put("WT", "70");
        assertEquals(map, BbcpPacket.decodeMap(BbcpPacket.encodeMap(map)));
    }
}
