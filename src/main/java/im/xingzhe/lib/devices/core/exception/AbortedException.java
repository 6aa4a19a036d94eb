/*
 * A checked exception type that adds nothing to Exception: its four constructors pass message and
 * cause straight through, so throwing methods must declare it.
 */
package im.xingzhe.lib.devices.core.exception;

public class AbortedException extends Exception {

    public AbortedException() {
    }

    public AbortedException(String detailMessage) {
        super(detailMessage);
    }

    public AbortedException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public AbortedException(Throwable throwable) {
        super(throwable);
    }
}
