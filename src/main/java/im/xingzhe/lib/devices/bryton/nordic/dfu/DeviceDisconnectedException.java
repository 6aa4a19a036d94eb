package im.xingzhe.lib.devices.bryton.nordic.dfu;

/**
 * This exception is thrown when the device has disconnected.
 */
public class DeviceDisconnectedException extends Exception {
	private static final long serialVersionUID = -6901728550661937942L;
	/**
	 * Holds the value passed as errorCode, which is reported as the connection state.
	 */
	private final int connectionState;

	public DeviceDisconnectedException(final String message, final int errorCode) {
        super(message);
        this.connectionState = errorCode;
	}

    /**
     * Returns the connection state.
     *
     * @return the connection state
     */
    public int getConnectionState() {
        return connectionState;
    }

    @Override
    public String getMessage() {
        // Appends the state, e.g. message "Lost" with state 0 gives "Lost (connection state: 0)".
        return super.getMessage() + " (connection state: " + connectionState + ")";
    }
}
