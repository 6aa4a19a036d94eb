/*
 * Checked exception carrying an integer error code that getMessage appends, so message "busy" with
 * code 3 reads "busy (error 3)".
 */
package im.xingzhe.lib.devices.bryton.bbcp;

public class BbcpException extends Exception {

	private static final long serialVersionUID = -2449117215830648219L;

	private final int errorCode;

	public BbcpException(String msg, int errorCode) {
		super(msg);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	@Override
	public String getMessage() {
		return super.getMessage() + " (error " + this.errorCode + ")";
	}
}
