/*
 * Checks the YModem packet codec on the nine ASCII digits "123456789". It covers the CRC-16/XMODEM
 * value, the wire layout with the CRC high byte first, parsing back to the same fields and bytes,
 * and both CRC checks failing after a single bit is flipped in the data.
 */
package im.xingzhe.lib.devices.sprint.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PacketCodecTest {

    @Test
    public void encodedPacketCarriesXmodemCrcAndParsesBack() {
        byte[] data = "123456789".getBytes();
        // CRC-16/XMODEM check value of "123456789"
        assertEquals((short) 0x31C3, PacketCodec.createPacket(PacketCodec.SIGNAL_TYPE_1, (byte) 5, data).crc);

        byte[] wire = PacketCodec.encodePacket(PacketCodec.SIGNAL_TYPE_1, (byte) 5, data);
        // 3 header bytes, 9 data bytes and 2 CRC bytes make 14.
        assertEquals(3 + 9 + 2, wire.length);
        // The CRC is stored high byte first: 0x31 at index 12 and 0xC3 at index 13.
        assertEquals((byte) 0x31, wire[12]);
        assertEquals((byte) 0xC3, wire[13]);
        assertTrue(PacketCodec.hasValidCrc(wire));

        Packet packet = PacketCodec.parsePacket(wire);
        assertEquals(5, packet.seqNo);
        // The reverse sequence number is the bitwise complement of the sequence number.
        assertEquals((byte) ~5, packet.rseqNo);
        assertArrayEquals(data, packet.data);
        assertTrue(PacketCodec.isCrcValid(packet));
        assertArrayEquals(wire, PacketCodec.toBytes(packet));

        // Index 4 lies inside the data, which spans indices 3 to 11, so flipping one bit there
        // must break the CRC in both checks.
        wire[4] ^= 0x01;
        assertFalse(PacketCodec.hasValidCrc(wire));
        assertFalse(PacketCodec.isCrcValid(PacketCodec.parsePacket(wire)));
    }
}
