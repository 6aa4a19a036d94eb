// Stand-in for EaseUI, the Easemob chat UI kit (com.easemob.easeui), not served by any registry: supplies the app's own message rows.
package com.easemob.easeui.widget.chatrow;

import android.widget.BaseAdapter;

import com.easemob.chat.EMMessage;

public interface EaseCustomChatRowProvider {
    /** How many row types the provider has; its types run from 1 to this count. */
    int getCustomChatRowTypeCount();

    /** The row type of the message, or 0 when the provider has no row for it. */
    int getCustomChatRowType(EMMessage message);

    EaseChatRow getCustomChatRow(EMMessage message, int position, BaseAdapter adapter);
}
