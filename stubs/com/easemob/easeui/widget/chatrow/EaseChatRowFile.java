// Stand-in for EaseUI, the Easemob chat UI kit (com.easemob.easeui), not served by any registry: a row of a message that carries a file.
package com.easemob.easeui.widget.chatrow;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.easemob.chat.EMMessage;

public abstract class EaseChatRowFile extends EaseChatRow {
    protected TextView percentageView;

    public EaseChatRowFile(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    /** Shows the sending state of the message. */
    protected void handleSendMessage() {
        setMessageSendCallback();
        boolean failed = message.status == EMMessage.Status.FAIL;
        boolean busy = !failed && message.status != EMMessage.Status.SUCCESS;
        progressBar.setVisibility(busy ? View.VISIBLE : View.GONE);
        percentageView.setVisibility(busy ? View.VISIBLE : View.GONE);
        statusView.setVisibility(failed ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onUpdateView() {
        adapter.notifyDataSetChanged();
    }
}
