package im.xingzhe.lib.devices.bryton.nordic.dfu;

/**
 * Thrown when the user aborted the running transfer.
 */
public class AbortedException extends Exception {
}
