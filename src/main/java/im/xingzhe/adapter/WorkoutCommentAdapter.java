/*
 * Shows workout comments in a list, one recycled row per comment, with the author's name, the time
 * or send state, the text, and an avatar with medals. getView also drives paging: when the adapter
 * is editable and not yet loaded, reaching one of the last two rows sets loaded and calls
 * listener.refresh. For replies, it adds a "reply to" prefix built from a string resource and
 * makes the replied-to name a clickable UrlSpan that links to that user's detail URL. The items,
 * editable, loaded, listener and context fields are inherited from BaseListAdapter.
 */
package im.xingzhe.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.model.json.WorkoutComment;
import im.xingzhe.mvp.presetner.UserDetailUrl;
import im.xingzhe.util.MedalUtils;
import im.xingzhe.util.TimeFormatter;
import im.xingzhe.util.UserImageHelper;
import im.xingzhe.util.text.UrlSpan;
import im.xingzhe.view.UserAvatarView;

import java.util.List;

public class WorkoutCommentAdapter extends BaseListAdapter<WorkoutComment> {

    public WorkoutCommentAdapter(Context context) {
        this(context, null);
    }

    public WorkoutCommentAdapter(Context context, List<WorkoutComment> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null or empty list yields no row view.
        if (items == null || items.size() == 0) {
            return null;
        }

        // Example: with 20 items, rendering position 18 or 19 triggers refresh. This method never
        // resets loaded, so scrolling back and forth does not request again.
        if (editable && !loaded && position >= (items.size() - 2)) {
            if (listener != null) {
                loaded = true;
                listener.refresh();
            }
        }
        View rootView;
        ViewHolder holder;
        // On first use the row is inflated and its holder stored in the tag; recycled rows get the
        // holder back from the tag instead of finding the views again.
        if (convertView == null) {
            rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.workout_comment_item, parent, false);
            holder = new ViewHolder(rootView);
            rootView.setTag(holder);
        } else {
            rootView = convertView;
            holder = (ViewHolder) rootView.getTag();
        }

        final WorkoutComment comment = items.get(position);
        long currentUId = App.getInstance().getCurrentUserId();

        // The same red is used for the current user's own name and for the "me" reply target, so
        // the two match.
        int handwritingNameColor = context.getResources().getColor(R.color.topic_text_red_color);
        // Both branches set a color because rows are recycled; otherwise a previous row's color
        // would carry over.
        if (currentUId == comment.getUserId()) {
            holder.nameView.setTextColor(handwritingNameColor);
        } else {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.grey_333333));
        }
        holder.nameView.setText(comment.getUserName());
        if (comment.getTime() == -1) { //-1 表示队列中正在发送的任务
            holder.createTimeView.setText(R.string.post_queue_sending);
            holder.createTimeView.setTextColor(context.getResources().getColor(R.color.global_blue_color));
        } else if (comment.getTime() == -2) {
            holder.createTimeView.setText(R.string.post_queue_send_failed);
            holder.createTimeView.setTextColor(context.getResources().getColor(R.color.global_red_color));
        } else {
            holder.createTimeView.setTextColor(context.getResources().getColor(R.color.md_grey_500));
            holder.createTimeView.setText(TimeFormatter.formatWithStyle(comment.getTime() * 1000L, 6));
        }

        //被回复的人
        SpannableStringBuilder tmpSpan = new SpannableStringBuilder(comment.getContent());
        // A positive informed id means the comment is a reply; otherwise the content is shown
        // unchanged.
        if (comment.getInformedId() > 0) {
            int clickNameIndex = 0;
            //注意这里要与stings.xml文件中的topic_post_reply_to格式匹配
            final String userUrl = UserDetailUrl.buildUserDetailUrl(comment.getInformedId());
            String informedUserName;
            int informedNameColor = 0;
            UrlSpan updateSpan;
            String source;
            // When replying to another user, their name (empty if null) fills the format string,
            // and a trailing space is added.
            if (currentUId != comment.getInformedId()) {
                informedNameColor = context.getResources().getColor(R.color.global_blue_color);
                updateSpan = new UrlSpan(userUrl, informedNameColor);
                informedUserName = comment.getInformedName();
                if (informedUserName == null) {
                    informedUserName = "";
                }
                source = context.getString(R.string.topic_post_reply_to, informedUserName) + " ";
                // The link start is counted back from the end, because the name is expected to end
                // the formatted prefix. Example: a formatted text of 9 characters plus the space
                // gives a length of 10. With a 3-letter name, the start is 10 - 3 - 1 = 6, so the
                // span covers the name and the space.
                clickNameIndex = source.length() - informedUserName.length() - 1;
            } else {
                informedNameColor = handwritingNameColor;
                updateSpan = new UrlSpan(userUrl, informedNameColor);

                // For a reply to the current user, the "me" string already carries its own
                // trailing space, so the span start subtracts only the name's length.
                informedUserName = context.getString(R.string.topic_post_me) + " ";
                source = context.getString(R.string.topic_post_reply_to, informedUserName);
                // Example: a formatted text of 9 characters ending in the 3-character "me " gives
                // a start of 9 - 3 = 6.
                clickNameIndex = source.length() - informedUserName.length() ;
            }


            // Applies the span's drawing state to a throwaway TextPaint; the result is not kept.
            updateSpan.updateDrawState(new TextPaint());
            // The prefix is inserted at index 0, so span offsets computed within the prefix stay
            // valid in the combined text.
            tmpSpan.insert(0, source);
            // With EXCLUSIVE_INCLUSIVE, text inserted at the span's end becomes part of the link,
            // but text at its start does not.
            tmpSpan.setSpan(updateSpan, clickNameIndex, source.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            // LinkMovementMethod lets the UrlSpan receive taps.
            holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        holder.contentView.setText(tmpSpan);

        // The listener captures this row's comment and is set again on every bind, so a recycled
        // row opens the right profile.
        holder.photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserImageHelper.getInstance().openUserProfile(context, comment.getUserId());
            }
        });
        holder.photoView.setAvatarMode(3);
        holder.photoView.setUserLevelText(comment.getLevel());
        holder.photoView.setAvatarForUrl(comment.getPicUrl());

        boolean hasProTitle;
        // A null or an empty pro name both count as no title. The flag is then passed to
        // MedalUtils along with the medals, plate number and avatar medals.
        if (comment.getProName() == null || comment.getProName().isEmpty()) {
            holder.photoView.setProTitle(null);
            holder.photoView.setFrameVisible(false);
            hasProTitle = false;
        } else {
            holder.photoView.setProTitle(comment.getProName());
            holder.photoView.setFrameVisible(true);
            hasProTitle = true;
        }
        MedalUtils.bindPlateAndMedalsStyled(comment.getMedalSmall(), holder.medalContainer, comment.getPlateNum(), hasProTitle, context, comment.getUserAvatarMedals());

        //阻止子控件获取焦点
        ((ViewGroup) rootView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        return rootView;
    }

    /**
     * Holds one row's views. ButterKnife.inject fills the annotated fields in the constructor, and
     * each annotated id must be present in the row layout.
     */
    public class ViewHolder {
        public View rootView;
        @InjectView(R.id.nameView)
        TextView nameView;
        @InjectView(R.id.lushu_comment_reply)
        ImageView replyView;
        @InjectView(R.id.createTimeView)
        TextView createTimeView;
        @InjectView(R.id.contentView)
        TextView contentView;

        @InjectView(R.id.userProfileView)
        View userProfileView;
        @InjectView(R.id.photoView)
        UserAvatarView photoView;

        @InjectView(R.id.medal_container_layout)
        LinearLayout medalContainer;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            ButterKnife.inject(this, this.rootView);
        }
    }
}
