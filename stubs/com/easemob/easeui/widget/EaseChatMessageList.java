// Stand-in for EaseUI, the Easemob chat UI kit (com.easemob.easeui), not served by any registry: the list of a conversation's messages.
package com.easemob.easeui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.easeui.widget.chatrow.EaseChatRow;
import com.easemob.easeui.widget.chatrow.EaseChatRowText;
import com.easemob.easeui.widget.chatrow.EaseCustomChatRowProvider;

public class EaseChatMessageList extends ListView {
    private EMConversation conversation;
    private EaseCustomChatRowProvider provider;
    private EaseChatRow.MessageListItemClickListener itemClickListener;

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return conversation == null ? 0 : conversation.getAllMessages().size();
        }

        @Override
        public EMMessage getItem(int position) {
            return conversation.getAllMessages().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 1 + (provider == null ? 0 : provider.getCustomChatRowTypeCount());
        }

        @Override
        public int getItemViewType(int position) {
            return provider == null ? 0 : provider.getCustomChatRowType(getItem(position));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EMMessage message = getItem(position);
            EaseChatRow row = (EaseChatRow) convertView;
            if (row == null && provider != null) {
                row = provider.getCustomChatRow(message, position, this);
            }
            if (row == null) {
                row = new EaseChatRowText(getContext(), message, position, this);
            }
            row.setUpView(message, position, itemClickListener);
            return row;
        }
    };

    public EaseChatMessageList(Context context) {
        super(context);
    }

    public void init(EMConversation conversation, EaseCustomChatRowProvider provider,
            EaseChatRow.MessageListItemClickListener listener) {
        this.conversation = conversation;
        this.provider = provider;
        this.itemClickListener = listener;
        setAdapter(adapter);
        refresh();
    }

    /** Shows the conversation's messages again, scrolled to the newest. */
    public void refresh() {
        adapter.notifyDataSetChanged();
        // Every refresh here also scrolls to the last row; in EaseUI, refresh() keeps the scroll
        // position and refreshSelectLast() is the call that scrolls to the newest message.
        setSelection(adapter.getCount() - 1);
    }
}
