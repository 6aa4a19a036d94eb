// Stand-in for EaseUI, the Easemob chat UI kit (com.easemob.easeui), not served by any registry: one row of the message list. A subclass
// inflates its layout; the common views are looked up by the kit's id names where the layout has them.
package com.easemob.easeui.widget.chatrow;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMMessage;
import com.easemob.easeui.utils.EaseUserUtils;

public abstract class EaseChatRow extends LinearLayout {
    protected final LayoutInflater inflater;
    protected final Context context;
    protected final Activity activity;
    protected final BaseAdapter adapter;
    protected EMMessage message;
    protected int position;
    protected View bubbleLayout;
    protected ImageView userAvatarView;
    protected TextView usernickView;
    protected TextView timeStampView;
    protected ProgressBar progressBar;
    protected ImageView statusView;
    protected MessageListItemClickListener itemClickListener;

    /** Clicks on a row, handed to the chat screen. */
    public interface MessageListItemClickListener {
        boolean onBubbleClick(EMMessage message);

        void onBubbleLongClick(EMMessage message);

        void onUserAvatarClick(String username);

        void onUserAvatarLongClick(String username);
    }

    public EaseChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context);
        this.context = context;
        this.activity = context instanceof Activity ? (Activity) context : null;
        this.message = message;
        this.position = position;
        this.adapter = adapter;
        inflater = LayoutInflater.from(context);
        onInflatView();
        bubbleLayout = find("bubble");
        userAvatarView = (ImageView) find("iv_userhead");
        usernickView = (TextView) find("tv_userid");
        timeStampView = (TextView) find("timestamp");
        progressBar = (ProgressBar) find("progress_bar");
        statusView = (ImageView) find("msg_status");
        onFindViewById();
    }

    private View find(String idName) {
        int id = getResources().getIdentifier(idName, "id", context.getPackageName());
        return id == 0 ? null : findViewById(id);
    }

    /** Binds the row to a message. */
    public void setUpView(EMMessage message, int position, MessageListItemClickListener listener) {
        this.message = message;
        this.position = position;
        this.itemClickListener = listener;
        // Every row shows its time here; EaseUI shows it only on the first message and where a
        // message is not close in time to the one before it.
        if (timeStampView != null) {
            timeStampView.setText(DateUtils.formatDateTime(context, message.getMsgTime(),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
        }
        if (usernickView != null) {
            usernickView.setText(EaseUserUtils.getUserNick(message.getFrom()));
        }
        View bubble = bubbleLayout != null ? bubbleLayout : this;
        bubble.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener == null || !itemClickListener.onBubbleClick(EaseChatRow.this.message)) {
                    onBubbleClick();
                }
            }
        });
        bubble.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onBubbleLongClick(EaseChatRow.this.message);
                }
                return true;
            }
        });
        // Only the click listeners are set, and the avatar image stays as the layout has it;
        // EaseUI loads each sender's avatar into this view.
        if (userAvatarView != null) {
            userAvatarView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onUserAvatarClick(EaseChatRow.this.message.getFrom());
                    }
                }
            });
            userAvatarView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onUserAvatarLongClick(EaseChatRow.this.message.getFrom());
                    }
                    return true;
                }
            });
        }
        onSetUpView();
    }

    /** Refreshes the row when sending the message ends. */
    protected void setMessageSendCallback() {
        message.setMessageStatusCallback(statusCallback);
    }

    /** Refreshes the row when receiving the message's file ends. */
    protected void setMessageReceiveCallback() {
        message.setMessageStatusCallback(statusCallback);
    }

    private final EMCallBack statusCallback = new EMCallBack() {
        @Override
        public void onSuccess() {
            updateView();
        }

        @Override
        public void onError(int code, String error) {
            updateView();
        }

        // Progress is dropped here, so a percentage view is never updated while a file moves;
        // EaseUI's row writes the progress percent into it.
        @Override
        public void onProgress(int progress, String status) {
        }
    };

    private void updateView() {
        post(new Runnable() {
            @Override
            public void run() {
                onUpdateView();
            }
        });
    }

    protected abstract void onInflatView();

    protected abstract void onFindViewById();

    protected abstract void onUpdateView();

    protected abstract void onSetUpView();

    protected abstract void onBubbleClick();
}
