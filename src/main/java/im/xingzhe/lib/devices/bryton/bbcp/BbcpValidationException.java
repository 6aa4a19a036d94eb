package im.xingzhe.lib.devices.bryton.bbcp;

/**
 * Thrown when bbcp bytes do not form a valid packet or command.
 */
public class BbcpValidationException extends Exception {

    public BbcpValidationException(String message) {
        super(message);
    }
}
