/*
 * A lazily created single instance that holds the IncomingCallExtension set by startWorker, so the
 * phone state listener can reach it; the last setExtension call wins.
 */
package im.xingzhe.lib.devices.bryton.ncs.phone;

public class MessageManager {

    private static MessageManager instance = null;

    private IncomingCallExtension visitor = null;

    public static MessageManager getInstance() {
        if (instance != null) {
            return instance;
        } else {
            instance = new MessageManager();
            return instance;
        }
    }

    public void setExtension(IncomingCallExtension extension) { this.visitor = extension; }
    public IncomingCallExtension getExtension() { return this.visitor; }

    private static final String TAG = "MessageManager";
}
