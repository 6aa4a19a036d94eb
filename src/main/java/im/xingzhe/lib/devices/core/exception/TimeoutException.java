/*
 * A checked exception type that adds nothing to Exception: its four constructors pass message and
 * cause straight through, so throwing methods must declare it.
 */
package im.xingzhe.lib.devices.core.exception;

public class TimeoutException extends Exception {

    public TimeoutException() {
    }

    public TimeoutException(String detailMessage) {
        super(detailMessage);
    }

    public TimeoutException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public TimeoutException(Throwable throwable) {
        super(throwable);
    }
}
