package im.xingzhe.lib.devices.utils;

/**
 * CRC-16/CCITT as XMODEM uses it (polynomial 0x1021, initial value 0), the check value of the
 * XMODEM-style Sprint packets (SOH/STX/EOT/ACK/NAK/CAN/'C' signals) and of the Bici packets.
 */
public final class Crc16Calculator {

    private Crc16Calculator() {
    }

    public static short computeCrc(byte[] data) {
        return computeCrc(data, 0, data != null ? data.length : 0);
    }

    public static short computeCrc(byte[] data, int offset, int length) {
        int crc = 0;
        for (int i = offset; i < offset + length; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return (short) crc;
    }
}
