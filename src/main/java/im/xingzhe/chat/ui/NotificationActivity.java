/*
 * Lists the stored notification messages, title above content, and reloads them on each resume. A
 * tap on a row, or a launch that carries a positive message id, goes through open, which marks the
 * message read, posts the new unread notification count and jumps to the screen for that message.
 */
package im.xingzhe.chat.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import im.xingzhe.activity.BaseActivity;
import im.xingzhe.chat.ChatClient;
import im.xingzhe.chat.db.ChatMessage;
import im.xingzhe.chat.jump.IntentJumper;
import im.xingzhe.model.event.UnReadNotificationEvent;
import im.xingzhe.util.AppInitializer;
import im.xingzhe.util.SharedHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The notifications kept from push and event messages. Opened from a push notification
 * ("extra_message_id"), it goes on to the screen of that message.
 */
public class NotificationActivity extends BaseActivity {

    private final List<ChatMessage> messages = new ArrayList<>();
    private ArrayAdapter<ChatMessage> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        setContentView(listView);
        adapter = new ArrayAdapter<ChatMessage>(this, android.R.layout.simple_list_item_2, android.R.id.text1, messages) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ChatMessage message = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(message.getTitle());
                ((TextView) view.findViewById(android.R.id.text2)).setText(message.getContent());
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open(messages.get(position));
            }
        });

        // 0 when the extra is absent, so plain launches skip this; the savedInstanceState check
        // keeps a recreate from reporting the push and jumping again.
        long messageId = getIntent().getLongExtra("extra_message_id", 0);
        if (messageId > 0 && savedInstanceState == null) {
            AppInitializer.reportPushOpened(this, getIntent());
            // The record may no longer exist; then nothing is opened and only the list shows.
            ChatMessage message = ChatMessage.findById(ChatMessage.class, messageId);
            if (message != null) {
                open(message);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        messages.clear();
        // Reloaded on every resume, so messages read or added while away show up; the list is
        // replaced whole.
        messages.addAll(ChatMessage.loadAllMessages());
        adapter.notifyDataSetChanged();
    }

    private void open(ChatMessage message) {
        // Read state is set by the message's type and event id, not by this record's id.
        ChatMessage.readMessage(message.getType(), message.getEventId());
        // Posted after marking, so the count already leaves out this message.
        SharedHolder.getInstance().post(new UnReadNotificationEvent(ChatClient.getUnreadNotificationCount()));
        IntentJumper.jumpByMessage(this, message);
    }
}
