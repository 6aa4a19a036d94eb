package im.xingzhe.lib.devices.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Checks the CRC that ends a FIT file: the little-endian FIT CRC-16 of all bytes before it.
 */
public final class CrcFileUtil {

    private static final int[] CRC_TABLE = {
            0x0000, 0xCC01, 0xD801, 0x1400, 0xF001, 0x3C00, 0x2800, 0xE401,
            0xA001, 0x6C00, 0x7800, 0xB401, 0x5000, 0x9C01, 0x8801, 0x4400
    };

    private CrcFileUtil() {
    }

    public static int updateCrc(int crc, byte value) {
        int tmp = CRC_TABLE[crc & 0xF];
        crc = (crc >> 4) & 0x0FFF;
        crc = crc ^ tmp ^ CRC_TABLE[value & 0xF];
        tmp = CRC_TABLE[crc & 0xF];
        crc = (crc >> 4) & 0x0FFF;
        return crc ^ tmp ^ CRC_TABLE[(value >> 4) & 0xF];
    }

    /**
     * @param deleteOnFailure delete the file when its CRC does not match
     * @return true when the file's trailing CRC matches its content
     */
    public static boolean verifyFileCrc(File file, boolean deleteOnFailure) {
        boolean valid = false;
        long length = file.length();
        if (length > 2) {
            try (InputStream in = new FileInputStream(file)) {
                int crc = 0;
                byte[] buffer = new byte[4096];
                long remaining = length - 2;
                int read;
                while (remaining > 0 && (read = in.read(buffer, 0, (int) Math.min(buffer.length, remaining))) > 0) {
                    for (int i = 0; i < read; i++) {
                        crc = updateCrc(crc, buffer[i]);
                    }
                    remaining -= read;
                }
                int stored = in.read() | (in.read() << 8);
                valid = remaining == 0 && stored == crc;
            } catch (IOException e) {
                valid = false;
            }
        }
        if (!valid && deleteOnFailure) {
            file.delete();
        }
        return valid;
    }
}
