// Stand-in for the Easemob chat SDK 2.x (com.easemob), not served by any registry. The chat server cannot be reached from here: login fails with an error
// code, sending marks the message failed (it stays in its conversation), and no message arrives.
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class EMChatManager {
    /** The SDK's error code for a server that cannot be reached. */
    public static final int UNABLE_CONNECT_TO_SERVER = -1001;

    private static final EMChatManager instance = new EMChatManager();
    private final Map<String, EMConversation> conversations = new Hashtable<>();
    private final List<EMEventListener> listeners = new ArrayList<>();

    public static EMChatManager getInstance() {
        return instance;
    }

    public void login(String username, String password, EMCallBack callback) {
        callback.onError(UNABLE_CONNECT_TO_SERVER, "unable to connect to chat server");
    }

    /** Loads the conversations kept on this device; none are kept while nothing reaches the server. */
    public void loadAllConversations() {
    }

    public Hashtable<String, EMConversation> getAllConversations() {
        return new Hashtable<>(conversations);
    }

    public boolean deleteConversation(String username) {
        return conversations.remove(username) != null;
    }

    /** Logging out drops the conversations kept for the user. */
    public void logout(boolean unbindDeviceToken, EMCallBack callback) {
        conversations.clear();
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public EMConversation getConversation(String username) {
        return getConversationByType(username, EMConversation.EMConversationType.Chat);
    }

    public synchronized EMConversation getConversationByType(String username, EMConversation.EMConversationType type) {
        EMConversation conversation = conversations.get(username);
        if (conversation == null) {
            conversation = new EMConversation(username, type);
            conversations.put(username, conversation);
        }
        return conversation;
    }

    public void sendMessage(EMMessage message, EMCallBack callback) {
        getConversation(message.getTo()).addMessage(message);
        message.status = EMMessage.Status.FAIL;
        for (EMCallBack cb : new EMCallBack[]{callback, message.getMessageStatusCallback()}) {
            if (cb != null) {
                cb.onError(UNABLE_CONNECT_TO_SERVER, "unable to connect to chat server");
            }
        }
    }

    public void ackMessageRead(String username, String msgId) throws EaseMobException {
        throw new EaseMobException("unable to connect to chat server");
    }

    /** Downloads a received message's file again; with the server out of reach the message stays failed. */
    public void asyncFetchMessage(EMMessage message) {
        message.status = EMMessage.Status.FAIL;
    }

    public synchronized void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unregisterEventListener(EMEventListener listener) {
        listeners.remove(listener);
    }

    // Started and stopped by reflection from the app; there is no connection to keep.
    private void doStartService() {
    }

    private void doStopService() {
    }
}
