/*
 * Groups reply codes as string constants, three beginning with E and two with D.
 */
package im.xingzhe.lib.devices.bryton.ncs;

public class ReplyCodes {

    public static final String ENTRY_ZERO = "E0";
    public static final String ENTRY_ONE = "E1";

    public static final String ENTRY_TWO = "E2";


    public static final String DEVICE_ZERO = "D0";
    public static final String DEVICE_ONE = "D1";
}
