/*
 * Turns one LushuComment into the bindable text and colors of a comment row: the author's name and
 * color, a relative time or a send-state label, and the body with a linked reply-to prefix. The
 * context must be an Activity whose application is App, because the author color and the reply
 * prefix both cast it to read the current user id. Each getter recomputes its value from the
 * comment on every call.
 */
package im.xingzhe.viewmodel.lushu;

import android.app.Activity;
import android.content.Context;
import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.model.json.LushuComment;
import im.xingzhe.mvp.presetner.UserDetailUrl;
import im.xingzhe.util.TimeFormatter;
import im.xingzhe.util.text.UrlSpan;

public class LushuCommentViewModel extends BaseObservable {

    private LushuComment comment;
    private Context context;

    public LushuCommentViewModel(LushuComment comment, Context context) {
        this.comment = comment;
        this.context = context;
    }

    @Bindable
    public String getUserName() {
        return comment.getUserName();
    }

    @Bindable
    public int getUserColor() {
        int myColor = context.getResources().getColor(R.color.topic_text_red_color);
        int otherUserColor =  context.getResources().getColor(R.color.grey_333333);

        // Only comments written by the signed-in user get the red color; all others are grey.
        return ((App)((Activity)context).getApplication()).getCurrentUserId() != comment.getUserId()
                ? otherUserColor : myColor;
    }

    @Bindable
    public String getTimeText() {

        // -1 and -2 mark a comment that is still sending or that failed to send; any other value
        // is taken as seconds and scaled to milliseconds for TimeFormatter.
        if(comment.getTime() == -1) {
            return context.getString(R.string.post_queue_sending);
        } else if (comment.getTime() == -2) {
            return context.getString(R.string.post_queue_send_failed);
        }

        return TimeFormatter.format(comment.getTime() * 1000, 6);
    }

    @Bindable
    public int getTimeColor() {
        // Uses the same markers as getTimeText: blue while sending, red on failure, grey once
        // posted.
        if(comment.getTime() == -1) {
            return context.getResources().getColor(R.color.global_blue_color);
        } else if (comment.getTime() == -2) {
            return context.getResources().getColor(R.color.global_red_color);
        } else {
            return context.getResources().getColor(R.color.md_grey_500);
        }
    }

    @Bindable
    public CharSequence getContentText() {

        long currentUserId = ((App) ((Activity) context).getApplication()).getCurrentUserId();
        int informedUserColor = context.getResources().getColor(R.color.topic_text_red_color);
        SpannableStringBuilder spannableString = new SpannableStringBuilder(comment.getContent());

        // If the informed user id is not positive, the content is returned unchanged, with no
        // prefix.
        if (comment.getInformedUserId() > 0) {
            String url = UserDetailUrl.buildUserDetailUrl(comment.getInformedUserId());
            int otherUserColor = context.getResources().getColor(R.color.global_blue_color);
            int startPosition;
            int endPosition;
            String prefix;
            if (currentUserId == comment.getInformedUserId()) {
                // 这条评论是回复我的
                UrlSpan urlSpan = new UrlSpan(url, informedUserColor);
                // The span assumes the name comes last in the formatted prefix: with a 6-character
                // lead-in and the 3-character name me plus its space, the prefix is 9 long and the
                // span runs from 6 to 9.
                String informedUserName = context.getString(R.string.topic_post_me) + " ";
                prefix = context.getString(R.string.topic_post_reply_to, informedUserName);
                endPosition = prefix.length();
                startPosition = prefix.length() - informedUserName.length();

                urlSpan.updateDrawState(new TextPaint());
                // The prefix is inserted at 0 before setSpan runs, so the offsets point into the
                // prefix, which now starts the text.
                spannableString.insert(0, prefix);
                spannableString.setSpan(urlSpan, startPosition, endPosition, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            } else {
                UrlSpan urlSpan = new UrlSpan(url, otherUserColor);
                String informedUserName = comment.getInformedUserName();
                if (informedUserName == null) {
                    // A null name becomes empty, and the span then covers only the space added
                    // when the prefix is inserted.
                    informedUserName = "";
                }
                prefix = context.getString(R.string.topic_post_reply_to, informedUserName);
                // The +1 stretches the span over the space appended on insert: a prefix of length
                // 9 ending in Tom gives a span from 6 to 10, covering Tom and the space.
                endPosition = prefix.length() + 1;
                startPosition =  prefix.length() - informedUserName.length();

                urlSpan.updateDrawState(new TextPaint());
                spannableString.insert(0, prefix + " ");
                spannableString.setSpan(urlSpan, startPosition, endPosition, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }

        return spannableString;
    }
}
