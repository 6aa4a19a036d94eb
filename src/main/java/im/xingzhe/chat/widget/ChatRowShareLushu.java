/*
 * Reuses the event row's card for a shared route, filling title and id from the route attributes;
 * no cover image is loaded. A tap looks the route up on this device by server id and opens its
 * info screen only when it is found, and otherwise does nothing.
 */
package im.xingzhe.chat.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.widget.BaseAdapter;

import com.easemob.chat.EMMessage;

import im.xingzhe.model.database.Lushu;
import im.xingzhe.mvp.view.activity.RouteInfoActivity;

/**
 * 路书分享消息: the route's title and id; a tap opens the route when it is kept on this device.
 */
public class ChatRowShareLushu extends ChatRowShareEvent {

    public ChatRowShareLushu(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void bindInfo() {
        titleView.setText(message.getStringAttribute("share_lushu_title", ""));
        idView.setText("#" + message.getIntAttribute("share_lushu_id", 0));
    }

    @Override
    protected void onBubbleClick() {
        // A missing id attribute looks up server id 0.
        Lushu lushu = Lushu.getByServerId(message.getIntAttribute("share_lushu_id", 0));
        if (lushu != null) {
            Intent intent = new Intent(context, RouteInfoActivity.class);
            // The cast selects the Parcelable overload of putExtra.
            intent.putExtra("lushu", (Parcelable) lushu);
            context.startActivity(intent);
        }
    }
}
