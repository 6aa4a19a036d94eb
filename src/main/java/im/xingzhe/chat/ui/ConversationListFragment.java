/*
 * Shows the conversations in a plain two-line list built in code: the adapter reads the
 * conversations field directly, and refresh refills it from loadConversationList on each resume
 * and after a delete. Subclasses can change which rows appear by overriding loadConversationList,
 * while loadAllConversations still gives the full set. Each row shows a group's name, or the
 * peer's nickname, above the last message's text or its type in brackets.
 */
package im.xingzhe.chat.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.easeui.utils.EaseUserUtils;

import im.xingzhe.chat.ChatClient;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat conversations, the latest first. A tap opens the chat, or hands the conversation to an
 * activity that picks one (ConversationSelector); a long press deletes it.
 */
public class ConversationListFragment extends Fragment {

    public interface ConversationSelector {
        void onConversationSelected(EMConversation conversation);
    }

    protected ListView listView;
    private ArrayAdapter<EMConversation> adapter;
    /**
     * Backs the adapter directly, so it is changed in place and never replaced;
     * notifyDataSetChanged then redraws the list.
     */
    private final List<EMConversation> conversations = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(inflater.getContext());
        // Must come after listView is assigned, because initView sets the adapter and listeners on
        // it.
        initView();
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every return to the screen, so conversations changed elsewhere show up; the
        // adapter already exists here because onCreateView runs before onResume.
        refresh();
    }

    protected void initView() {
        adapter = new ArrayAdapter<EMConversation>(getContext(), android.R.layout.simple_list_item_2, android.R.id.text1, conversations) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                EMConversation conversation = getItem(position);
                // A group unknown to the group manager yields null, and the row then falls back to
                // the nickname for the conversation's user name.
                EMGroup group = conversation.isGroup() ? EMGroupManager.getInstance().getGroup(conversation.getUserName()) : null;
                ((TextView) view.findViewById(android.R.id.text1)).setText(group != null
                        ? group.getGroupName() : EaseUserUtils.getUserNick(conversation.getUserName()));
                // No last message gives an empty line; a text body shows its text, and any other
                // body shows its type, for example "[IMAGE]".
                EMMessage last = conversation.getLastMessage();
                ((TextView) view.findViewById(android.R.id.text2)).setText(last == null ? ""
                        : last.getBody() instanceof TextMessageBody ? ((TextMessageBody) last.getBody()).getMessage() : "[" + last.getType() + "]");
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EMConversation conversation = conversations.get(position);
                // The hosting activity decides what a tap does: pickers such as the forward and
                // share screens implement ConversationSelector, and all other hosts open the chat.
                if (getActivity() instanceof ConversationSelector) {
                    ((ConversationSelector) getActivity()).onConversationSelected(conversation);
                } else {
                    ChatActivity.start(getActivity(), conversation);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                deleteConversation(conversations.get(position));
                // Returning true consumes the long press, so no click is fired after it.
                return true;
            }
        });
    }

    protected List<EMConversation> loadConversationList() {
        return loadAllConversations();
    }

    protected List<EMConversation> loadAllConversations() {
        return ChatClient.getInstance().loadConversations();
    }

    public void refresh() {
        // Cleared before loading, so a null result leaves an empty list rather than the old rows.
        conversations.clear();
        List<EMConversation> list = loadConversationList();
        if (list != null) {
            conversations.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }

    protected void deleteConversation(EMConversation conversation) {
        // Deletes by the conversation's user name, then refresh reloads the list without it.
        EMChatManager.getInstance().deleteConversation(conversation.getUserName());
        refresh();
    }
}
