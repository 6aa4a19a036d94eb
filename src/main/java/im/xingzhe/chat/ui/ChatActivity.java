/*
 * Opens the chat screen for one conversation: start puts the peer's user name and a chat type (2
 * for a group, 1 otherwise) into the intent, and onCreate copies both into the arguments of a new
 * ChatFragment that fills the content area.
 */
package im.xingzhe.chat.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.easemob.chat.EMConversation;

import im.xingzhe.activity.BaseActivity;

/**
 * The chat with one user ("userId") or group ("chatType" 2).
 */
public class ChatActivity extends BaseActivity {

    public static void start(Context context, EMConversation conversation) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("userId", conversation.getUserName());
        intent.putExtra("chatType", conversation.isGroup() ? 2 : 1);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation; after a recreate the fragment manager restores the existing
        // fragment, and adding one more would create a duplicate.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putInt("chatType", getIntent().getIntExtra("chatType", 1));
            args.putString("userId", getIntent().getStringExtra("userId"));
            ChatFragment fragment = new ChatFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }
}
