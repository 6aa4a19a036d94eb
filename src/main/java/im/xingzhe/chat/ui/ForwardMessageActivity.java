/*
 * Uses the conversation list as a picker: on selection it finds the message by id across all
 * conversations, builds a new outgoing copy for the chosen peer, sends it through the share
 * screen's send, and closes whether or not the message was found.
 */
package im.xingzhe.chat.ui;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import im.xingzhe.chat.ChatClient;

/**
 * Picks the conversation that the message "forward_msg_id" is sent on to.
 */
public class ForwardMessageActivity extends MessageCenterActivity implements ConversationListFragment.ConversationSelector {

    @Override
    public void onConversationSelected(EMConversation conversation) {
        EMMessage source = ChatClient.getInstance().findMessage(getIntent().getStringExtra("forward_msg_id"));
        if (source != null) {
            EMMessage message;
            // Text is recreated from its string; any other kind gets a new send message of the
            // same type carrying the same body object, addressed to the chosen peer.
            if (source.getBody() instanceof TextMessageBody) {
                message = EMMessage.createTxtSendMessage(((TextMessageBody) source.getBody()).getMessage(), conversation.getUserName());
            } else {
                message = EMMessage.createSendMessage(source.getType());
                message.addBody(source.getBody());
                message.setReceipt(conversation.getUserName());
            }
            ShareConversationSelectListActivity.send(this, conversation, message);
        }
        finish();
    }
}
