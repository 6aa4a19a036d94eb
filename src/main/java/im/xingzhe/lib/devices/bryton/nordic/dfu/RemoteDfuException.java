package im.xingzhe.lib.devices.bryton.nordic.dfu;

/**
 * This exception may be thrown to indicate that remote error has been detected during the DFU operation.
 */
public class RemoteDfuException extends Exception {
	private static final long serialVersionUID = -6901728550661937942L;
	/**
	 * Code reported by the remote device, kept apart from locally detected DfuException codes.
	 */
	private final int errorCode;

	public RemoteDfuException(final String message, final int errorCode) {
        super(message);
        this.errorCode = errorCode;
	}

    /**
     * Returns the remote error code.
     *
     * @return the error code
     */
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String getMessage() {
        // Appends the code, e.g. "Rejected" with code 3 gives "Rejected (error 3)".
        return super.getMessage() + " (error " + errorCode + ")";
    }
}
