/*
 * A checked exception type that adds nothing to Exception: its four constructors pass message and
 * cause straight through, so throwing methods must declare it.
 */
package im.xingzhe.lib.devices.core.exception;

public class InvalidDataException extends Exception {

    public InvalidDataException() {
    }

    public InvalidDataException(String detailMessage) {
        super(detailMessage);
    }

    public InvalidDataException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public InvalidDataException(Throwable throwable) {
        super(throwable);
    }
}
