package im.xingzhe.lib.devices.bryton.nordic.dfu;

/**
 * This exception may be thrown to indicate that an error has been detected during the DFU operation.
 */
public class DfuException extends Exception {
	private static final long serialVersionUID = -6901728550661937942L;
	private final int errorCode;

	public DfuException(final String message, final int errorCode) {
        super(message);
        this.errorCode = errorCode;
	}

    /**
     * Returns the error code.
     *
     * @return the error code
     */
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String getMessage() {
        // Appends the code, e.g. "Write failed" with code 5 gives "Write failed (error 5)".
        return super.getMessage() + " (error " + errorCode + ")";
    }
}
