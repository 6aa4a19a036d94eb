/*
 * Compile-time debug switch; DEBUG is fixed at true.
 */
package im.xingzhe.lib.devices.bryton.bbcp;

public final class DebugFlags {
    public static final boolean DEBUG = true;
}
