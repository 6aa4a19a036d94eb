// Stand-in for EaseUI, the Easemob chat UI kit (com.easemob.easeui), not served by any registry: the row of a message the app has no row of its
// own for, showing its text, address or file name.
package com.easemob.easeui.widget.chatrow;

import android.content.Context;
import android.view.Gravity;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.MessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.DensityUtil;

import java.io.File;

public class EaseChatRowText extends EaseChatRow {
    private TextView contentView;

    public EaseChatRowText(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflatView() {
        contentView = new TextView(context);
        int pad = DensityUtil.dip2px(context, 8);
        contentView.setPadding(pad, pad, pad, pad);
        addView(contentView);
    }

    @Override
    protected void onFindViewById() {
    }

    @Override
    protected void onSetUpView() {
        setGravity(message.direct == EMMessage.Direct.SEND ? Gravity.END : Gravity.START);
        MessageBody body = message.getBody();
        String text = body instanceof TextMessageBody ? ((TextMessageBody) body).getMessage()
                : body instanceof LocationMessageBody ? ((LocationMessageBody) body).getAddress()
                : body instanceof FileMessageBody ? new File(((FileMessageBody) body).getLocalUrl()).getName() : "";
        // A message that could not be sent is marked.
        contentView.setText(message.status == EMMessage.Status.FAIL ? text + " (!)" : text);
    }

    @Override
    protected void onUpdateView() {
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onBubbleClick() {
    }
}
