// Stand-in for the upyun Android upload SDK (upyun.api), not served by any registry: its upload error.
package upyun.api.utils;

public class UpYunException extends Exception {
    public final int code;

    public UpYunException(int code, String message) {
        super(message);
        this.code = code;
    }
}
