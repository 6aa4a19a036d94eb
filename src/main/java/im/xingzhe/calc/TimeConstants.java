package im.xingzhe.calc;

/**
 * Defines application-wide constants for timing.
 */
public class TimeConstants {

    /** Seconds per minute. */
    public static final int SECONDS_PER_MINUTE = 60;
}
