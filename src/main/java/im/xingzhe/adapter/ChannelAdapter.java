/*
 * Renders each Channel as a single-line, centered TextView showing its name, built in code rather
 * than inflated from a layout. A view is styled once when it is created, and a reused view only
 * has its text and background set again.
 */
package im.xingzhe.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import im.xingzhe.R;
import im.xingzhe.util.DensityUtil2;
import im.xingzhe.model.json.Channel;

import java.util.List;

/**
 * Topic 的板块目录列表adapter
 */
public class ChannelAdapter extends BaseListAdapter<Channel> {

    public ChannelAdapter(Context context,List<Channel> items) {
        super(context,items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means there is no recycled view. The 28dp height, 14sp text, end
        // ellipsis and 10dp side padding are set only here, and a reused view keeps them.
        if (convertView == null) {
            TextView channelView = new TextView(context);
            convertView = channelView;
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, DensityUtil2.dp2px(context, 28));
            convertView.setLayoutParams(lp);
            channelView.setSingleLine();
            channelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
            channelView.setEllipsize(TextUtils.TruncateAt.END);
            channelView.setGravity(Gravity.CENTER);
            int px = DensityUtil2.dp2px(context, 10);
            channelView.setPadding(px, 0, px, 0);
        }

        final TextView channelView = (TextView) convertView;
        // getItem hands back the Channel itself, so the row shows getName() for the Channel at
        // this position.
        channelView.setText(getItem(position).getName());
        channelView.setBackgroundResource(R.drawable.topic_plate_bg);

        return convertView;
    }
}
