package im.xingzhe.util;

import im.xingzhe.model.push.TransmitMessage;

/**
 * Where the push presenter delivers each message for the rest of the app.
 */
public class PushMessageHub {

    private static final PushMessageHub INSTANCE = new PushMessageHub();

    public static PushMessageHub getInstance() {
        return INSTANCE;
    }

    public void onMessage(TransmitMessage message) {
        TransmitMessageManager.getInstance().dispatch(message);
    }
}
