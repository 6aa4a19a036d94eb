package im.xingzhe.lib.devices.utils;

/**
 * Reads the flags of a CSC measurement (Bluetooth characteristic 0x2A5B) that a sensor sends.
 */
public final class CadenceUtils {

    private CadenceUtils() {
    }

    /** Bit 0: wheel revolution data present (speed). */
    public static boolean isWheelMode(int flags) {
        return (flags & 0x01) != 0;
    }

    /** Bit 1: crank revolution data present (cadence). */
    public static boolean isCrankMode(int flags) {
        return (flags & 0x02) != 0;
    }
}
