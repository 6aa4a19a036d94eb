/*
 * Carries a count of unread route notices, fixed at construction.
 */
package im.xingzhe.model.event;

public class UnreadLushuInfoEvent {

    private int msgCount = 0;

    public UnreadLushuInfoEvent(int msgCount) {
        this.msgCount = msgCount;
    }

    public int getMsgCount() {
        return msgCount;
    }
}
