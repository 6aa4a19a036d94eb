/*
 * One chat row for a shared event, built through the base row's hooks: onInflatView picks the
 * received or sent bubble layout by direction, onFindViewById inflates the event card into the
 * bubble and keeps its views, and onSetUpView fills them through bindInfo and, for sent messages,
 * shows progress or failure. The route and workout rows extend this class and override only
 * bindInfo and onBubbleClick, so they share the card and the sent-status handling.
 */
package im.xingzhe.chat.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMMessage;

import im.xingzhe.R;
import im.xingzhe.activity.EventDetailActivity;
import im.xingzhe.util.ImageLoader3;

/**
 * 活动分享消息: the event's cover, title and id; a tap opens the event.
 */
public class ChatRowShareEvent extends ChatRowShareBase {

    protected ImageView coverView;
    protected TextView titleView;
    protected TextView idView;

    public ChatRowShareEvent(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflatView() {
        inflater.inflate(message.direct == EMMessage.Direct.RECEIVE ? R.layout.chat_row_received_share2 : R.layout.chat_row_sent_share2, this);
    }

    @Override
    protected void onFindViewById() {
        View contentView = inflater.inflate(R.layout.chat_share_event_item, null);
        coverView = (ImageView) contentView.findViewById(R.id.event_cover);
        titleView = (TextView) contentView.findViewById(R.id.event_title);
        idView = (TextView) contentView.findViewById(R.id.event_id);
        ((RelativeLayout) findViewById(R.id.bubble)).addView(contentView);
    }

    @Override
    protected void onSetUpView() {
        bindInfo();
        if (message.direct == EMMessage.Direct.SEND) {
            setMessageSendCallback();
            // Both views are checked before either is changed.
            if (progressBar != null && statusView != null) {
                // The spinner shows while the message is created or in progress, and the failure
                // marker only on FAIL; any other status hides both.
                progressBar.setVisibility(message.status == EMMessage.Status.CREATE || message.status == EMMessage.Status.INPROGRESS ? View.VISIBLE : View.GONE);
                statusView.setVisibility(message.status == EMMessage.Status.FAIL ? View.VISIBLE : View.GONE);
            }
        }
    }

    protected void bindInfo() {
        titleView.setText(message.getStringAttribute("share_event_title", ""));
        // A missing id attribute shows as "#0".
        idView.setText("#" + message.getIntAttribute("share_event_id", 0));
        ImageLoader3.getInstance().display(message.getStringAttribute("share_event_thumb", null), coverView, ImageLoader3.DEFAULT_OPTIONS, 7);
    }

    @Override
    protected void onBubbleClick() {
        Intent intent = new Intent(context, EventDetailActivity.class);
        // Put as a long extra; a missing attribute opens id 0.
        intent.putExtra("event_id", (long) message.getIntAttribute("share_event_id", 0));
        context.startActivity(intent);
    }
}
