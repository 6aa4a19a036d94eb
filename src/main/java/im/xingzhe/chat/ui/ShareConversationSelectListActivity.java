/*
 * Uses the conversation list as a picker for sharing: on selection it builds an image message from
 * the intent's picture path, adds the share kind and event id as attributes, sends it to the
 * chosen peer and opens that chat. The static send is the shared path for sending to a picked
 * conversation and is also used by the forward screen.
 */
package im.xingzhe.chat.ui;

import android.content.Context;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;

import im.xingzhe.chat.ChatClient;

/**
 * Picks the conversation that a share card is sent to: its picture in "event_thumb_path", its
 * kind in "share_type" (3: an event, "event_server_id").
 */
public class ShareConversationSelectListActivity extends MessageCenterActivity implements ConversationListFragment.ConversationSelector {

    static void send(Context context, EMConversation conversation, EMMessage message) {
        // Only group conversations change the chat type; others keep the type the message was
        // created with.
        if (conversation.isGroup()) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
        ChatClient.getInstance().sendMessage(message);
        ChatActivity.start(context, conversation);
    }

    @Override
    public void onConversationSelected(EMConversation conversation) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
        message.addBody(new ImageMessageBody(getIntent().getStringExtra("event_thumb_path")));
        message.setReceipt(conversation.getUserName());
        message.setAttribute("share_type", getIntent().getIntExtra("share_type", 0));
        // A missing extra stores id 0, as for shares that are not events.
        message.setAttribute("share_event_id", (int) getIntent().getLongExtra("event_server_id", 0));
        send(this, conversation, message);
        finish();
    }
}
