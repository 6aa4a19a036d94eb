// Stand-in for the Easemob chat SDK 2.x (com.easemob), not served by any registry: the messages with one user or group, kept in memory.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the messages of one user or group in a list in memory only; nothing is saved or loaded
 * here, unlike the SDK, which keeps its conversations in a local database.
 */
public class EMConversation {
    public enum EMConversationType {
        Chat, GroupChat, ChatRoom
    }

    private final String username;
    private final EMConversationType type;
    private final List<EMMessage> messages = new ArrayList<>();

    public EMConversation(String username, EMConversationType type) {
        this.username = username;
        this.type = type;
    }

    public String getUserName() {
        return username;
    }

    public boolean isGroup() {
        return type == EMConversationType.GroupChat;
    }

    public EMConversationType getType() {
        return type;
    }

    /** Received messages whose read receipt was not sent. */
    public synchronized int getUnreadMsgCount() {
        int count = 0;
        for (EMMessage message : messages) {
            if (message.direct == EMMessage.Direct.RECEIVE && !message.isAcked()) {
                count++;
            }
        }
        return count;
    }

    public synchronized EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public synchronized List<EMMessage> getAllMessages() {
        return messages;
    }

    public synchronized void addMessage(EMMessage message) {
        messages.add(message);
    }

    public synchronized void removeMessage(String msgId) {
        for (Iterator<EMMessage> it = messages.iterator(); it.hasNext(); ) {
            if (it.next().getMsgId().equals(msgId)) {
                it.remove();
            }
        }
    }
}
