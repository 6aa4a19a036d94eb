/*
 * Fills list rows for replies to posts. Each row shows a line with the replier's name and, when
 * set, whom they replied to, followed by the reply text. Below that line come the title and
 * content of the post that was replied to. Each name in that line is a span built with
 * SpannableStringBuilder that links to a user detail URL. A name is blue, or red when the
 * replied-to user is the current user. Strings equal to "null" are treated as missing.
 */
package im.xingzhe.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.BaseActivity;
import im.xingzhe.model.json.MyPostReply;
import im.xingzhe.mvp.presetner.UserDetailUrl;
import im.xingzhe.util.text.UrlSpan;

import java.util.List;

/**
 * 帖子回复列表 adapter
 */
public class TopicReplyAdapter extends BaseListAdapter<MyPostReply> {

    // 链接颜色(蓝色)
    private int linkColor;
    /**
     * Color of the replied-to name when that user is the current user.
     */
    private int selfColor;

    public TopicReplyAdapter(List<MyPostReply> objects, Context context) {
        super(context, objects);
        linkColor = context.getResources().getColor(R.color.global_blue_color);
        selfColor = context.getResources().getColor(R.color.topic_text_red_color);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new row is inflated and given a holder; a recycled row already carries its holder
        // in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_topic_reply, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 数据
        MyPostReply model = getItem(position);
        // 设置文本、链接和Style
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // 回复者
        String replyUserName = model.getUserName();
        // The replier's name, when present, starts the text, so its span runs from 0 to the name's
        // length.
        if (!isBlankOrNull(replyUserName)) {
            builder.append(replyUserName);
            String link = UserDetailUrl.buildUserDetailUrl(model.getUserId());
            UrlSpan urlSpan = new UrlSpan(link, linkColor);
            builder.setSpan(urlSpan, 0, replyUserName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // An informed user id above zero marks the reply as addressed to someone; 0 or below adds
        // no reply-to part.
        boolean replyedUser = model.getInformedUserId() > 0;
        // 被回复者
        if (replyedUser) {
            // The context must be a BaseActivity here, or the cast throws.
            long myUserId = ((App) ((BaseActivity)context).getApplication()).getCurrentUserId();
            // Offset where the appended text will start, so positions measured within append can
            // be shifted to builder positions.
            int nameLength = builder.length();
            String link = UserDetailUrl.buildUserDetailUrl(model.getInformedUserId());
            UrlSpan urlSpan;
            String append;
            int nameStart;
            if (model.getInformedUserId() == myUserId) {
                urlSpan = new UrlSpan(link, selfColor);
                String meReply = context.getString(R.string.topic_post_me);
                append = context.getString(R.string.topic_post_reply_to, meReply);
                // The name is taken to end the formatted string, so its start is the text's length
                // less the name's length.
                nameStart = append.length() - meReply.length();
            } else {
                urlSpan = new UrlSpan(link, linkColor);
                String replyedUserName = model.getInformedUserName();
                append = context.getString(R.string.topic_post_reply_to, replyedUserName);
                nameStart = append.length() - replyedUserName.length();
            }
            builder.append(append);
            // Example: with a 3-char replier name, nameLength is 3. If append is 10 chars ending
            // in a 3-char name, nameStart is 7 and the span covers builder positions 10 to 13.
            builder.setSpan(urlSpan, nameStart + nameLength, append.length() + nameLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // 回复内容
        String replyContent = model.getCommentContent();
        // Two spaces separate the names from the reply text.
        builder.append("  ").append(replyContent);
        // LinkMovementMethod passes taps on the text to its clickable spans; without it the name
        // links would not react.
        holder.replyFrom.setMovementMethod(LinkMovementMethod.getInstance());
        holder.replyFrom.setText(builder);
        boolean hasTopicTitle = !isBlankOrNull(model.getTopicTitle());
        holder.postTitle.setVisibility(hasTopicTitle ? View.VISIBLE : View.GONE);
        if (hasTopicTitle) {
            holder.postTitle.setText(model.getTopicTitle());
        }
        holder.postContent.setText(model.getTopicContent());

        return convertView;
    }

    class ViewHolder {
        View itemView;
        // 来源
        @InjectView(R.id.topic_reply_from)
        TextView replyFrom;
        // 回复的帖子标题
        @InjectView(R.id.topic_reply_post_title)
        TextView postTitle;
        // 回复的帖子内容
        @InjectView(R.id.topic_reply_post_content)
        TextView postContent;

        public ViewHolder(View view) {
            itemView = view;
            ButterKnife.inject(this, itemView);
        }
    }

    /**
     * 字符串判空(空串或"null"均视为空)
     */
    private static boolean isBlankOrNull(String text) {
        // The comparison ignores case, so "NULL" also counts as empty, while a string of spaces
        // does not.
        return TextUtils.isEmpty(text) || "null".equalsIgnoreCase(text);
    }
}
