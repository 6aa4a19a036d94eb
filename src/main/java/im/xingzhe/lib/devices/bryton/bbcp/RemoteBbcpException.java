/*
 * Checked exception carrying an integer error code; getMessage appends it, so message "busy" with
 * code 3 reads "busy (error 3)".
 */
package im.xingzhe.lib.devices.bryton.bbcp;

public class RemoteBbcpException extends Exception {

	private static final long serialVersionUID = 6592552773374706796L;

	private final int errorCode;

	public RemoteBbcpException(String msg, int errorCode) {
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
