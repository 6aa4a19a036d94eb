/*
 * Hosts a conversation list fragment that fills the content area, using the club variant when the
 * intent's flag is set; the picker screens inherit this setup.
 */
package im.xingzhe.chat.ui;

import android.os.Bundle;

import im.xingzhe.activity.BaseActivity;

/**
 * The chat conversations; with "club_groups_only", the club group chats.
 */
public class MessageCenterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped after a recreate, when the restored fragment is already in place.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content,
                    getIntent().getBooleanExtra("club_groups_only", false)
                            ? new ClubConversationListFragment() : new ConversationListFragment()).commit();
        }
    }
}
