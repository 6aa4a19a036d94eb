/*
 * Carries the number of unread chat messages, which can be changed after construction.
 */
package im.xingzhe.model.event;

public class UnreadChatMessageEvent {

    private int msgCount = 0;

    public UnreadChatMessageEvent(int msgCount) {
        this.msgCount = msgCount;
    }

    public void setMsgCount(int msgCount) {
        this.msgCount = msgCount;
    }

    public int getMsgCount() {
        return msgCount;
    }
}
