package im.xingzhe.lib.devices.bryton.nordic.dfu;

import java.io.IOException;

/**
 * Thrown when pointed file is not a HEX file.
 */
public class HexFileValidationException extends IOException {
    private static final long serialVersionUID = -6467104024030837875L;

    /**
     * Because it extends IOException, any IOException handler also catches it.
     */
    public HexFileValidationException(final String message) {
        super(message);
    }
}
