package im.xingzhe.util;

import im.xingzhe.model.push.TransmitMessage;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each received push message to the listeners (the club presenter).
 */
public class TransmitMessageManager {

    public interface TransmitListener {
        void onTransmitMessage(TransmitMessage msg);
    }

    private static final TransmitMessageManager INSTANCE = new TransmitMessageManager();

    private final CopyOnWriteArrayList<TransmitListener> listeners = new CopyOnWriteArrayList<>();

    public static TransmitMessageManager getInstance() {
        return INSTANCE;
    }

    public void addListener(TransmitListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(TransmitListener listener) {
        listeners.remove(listener);
    }

    public void dispatch(TransmitMessage message) {
        for (TransmitListener l : listeners) {
            l.onTransmitMessage(message);
        }
    }
}
