package im.xingzhe.chat.domain;

/**
 * Posted on the app's bus when chat data changed; type 1: the messages of the open chat.
 */
public class ChatInfoEvent {
    private final int type;

    public ChatInfoEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
