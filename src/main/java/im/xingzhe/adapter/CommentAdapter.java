/*
 * Renders comment rows for a list view. Each row shows the author's name and avatar with medals, a
 * send time or send state, the text with an optional reply-to link, and up to nine photos. getView
 * reuses rows through a ViewHolder kept in the row's tag, asks the base class's listener to load
 * more once the list nears its end, then binds every view from the Comment at that position. Each
 * view is reset so a recycled row shows nothing stale. With an action listener set, long-pressing
 * the avatar or tapping reply reports the position. A photo tap opens PhotoViewerActivity with all
 * of that comment's photo URLs.
 */
package im.xingzhe.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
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
import im.xingzhe.activity.BaseActivity;
import im.xingzhe.activity.PhotoViewerActivity;
import im.xingzhe.model.json.Comment;
import im.xingzhe.mvp.presetner.UserDetailUrl;
import im.xingzhe.util.ImageLoader3;
import im.xingzhe.util.MedalUtils;
import im.xingzhe.util.TimeFormatter;
import im.xingzhe.util.text.UrlSpan;
import im.xingzhe.view.UserAvatarView;

import java.util.List;

/**
 * 评论列表的adapter
 */
public class CommentAdapter extends BaseListAdapter<Comment> {

    /**
     * Without a listener, avatar long presses are not consumed and reply taps do nothing.
     */
    public void setListener(CommentActionListener actionListener) {
        this.actionListener = actionListener;
    }

    private CommentActionListener actionListener;

    public CommentAdapter(Context context, List<Comment> list) {
        super(context, list);
    }

    /**
     * Empties the items list and redraws; loaded and the other base-class state are left
     * unchanged.
     */
    public void clearComments() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // When editable and not yet loaded, binding one of the last two rows calls refresh once.
        // For example, with 20 items, position 18 or 19 triggers it. loaded stays true until
        // something else resets it, so later rows do not call refresh again.
        if (editable) {
            if (!loaded && position >= items.size() - 2
                    && listener != null) {
                loaded = true;
                listener.refresh();
            }
        }
        final ViewHolder vh;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.comment_item, parent, false);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        Comment comment = items.get(position);
        // context must be a BaseActivity whose application is an App, or these casts throw.
        long myUserId = ((App)((BaseActivity)context).getApplication()).getCurrentUserId();
        int redColor = context.getResources().getColor(R.color.topic_text_red_color);
        int blackColor = context.getResources().getColor(R.color.grey_333333);
        // The current user's own comments get the red name; everyone else's are drawn in dark
        // grey.
        vh.nameView.setTextColor(myUserId == comment.getServerUser().getUserId() ? redColor : blackColor);
        vh.nameView.setText(comment.getServerUser().getName());
        // Set for both the sending (-1) and failed (-2) states. Later it picks 8 instead of 12 as
        // the last argument to the image loader.
        boolean isSendFail = false;
        // -1: 发送中, -2: 发送失败
        if (comment.getCreateTime() == -1L) {
            vh.createTimeView.setTextColor(context.getResources().getColor(R.color.global_blue_color));
            vh.createTimeView.setText(R.string.post_queue_sending);
            isSendFail = true;
        } else if (comment.getCreateTime() == -2L) {
            vh.createTimeView.setTextColor(context.getResources().getColor(R.color.global_red_color));
            vh.createTimeView.setText(R.string.post_queue_send_failed);
            isSendFail = true;
        } else {
            vh.createTimeView.setText(TimeFormatter.formatTime(comment.getCreateTime(), 13));
            vh.createTimeView.setTextColor(context.getResources().getColor(R.color.md_grey_500));
        }

        // The comment content is the base text; a reply-to prefix is inserted in front of it when
        // an informed user id is set.
        SpannableStringBuilder spannableString = new SpannableStringBuilder(comment.getContent());
        if (comment.getInformedUserId() > 0) {
            String url = UserDetailUrl.buildUserDetailUrl(comment.getInformedUserId());
            UrlSpan span = null;
            String textShow = null;
            int start = 0;
            if (myUserId == comment.getInformedUserId()) {
                span = new UrlSpan(url, redColor);
                String meText = context.getString(R.string.topic_post_me) + " ";
                textShow = context.getString(R.string.topic_post_reply_to, meText);
                // The span starts where meText begins within textShow. For example, if textShow
                // has 12 characters and meText 3, the link covers characters 9 to 12.
                start = textShow.length() - meText.length();
            } else {
                int blue = context.getResources().getColor(R.color.global_blue_color);
                span = new UrlSpan(url, blue);
                String informedName = comment.getInformedUserName();
                // A null name becomes empty text so the length arithmetic below still works; the
                // span then covers only the trailing space.
                if (informedName == null) {
                    informedName = "";
                }
                textShow = context.getString(R.string.topic_post_reply_to, informedName) + " ";
                // The extra 1 accounts for the space appended above. For example, with a
                // 2-character name and a 10-character textShow, start is 7 and the link covers the
                // name plus the space.
                start = textShow.length() - informedName.length() - 1;
            }
            span.updateDrawState(new TextPaint());
            spannableString.insert(0, textShow);
            // SPAN_EXCLUSIVE_INCLUSIVE stops the link from growing when text is inserted at its
            // start, but extends it over text inserted at its end.
            spannableString.setSpan(span, start, textShow.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            // LinkMovementMethod lets the span react to taps; the else branch removes it so rows
            // without a link treat touches normally.
            vh.contentView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            vh.contentView.setMovementMethod(null);
        }
        vh.contentView.setText(spannableString);

        // Listeners are replaced on every bind so the captured position matches this row. A long
        // press is consumed only when actionListener is set.
        vh.photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (actionListener != null) {
                    actionListener.onItemAction(position);
                    return true;
                }
                return false;
            }
        });
        vh.replyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onItemAction(position);
                }
            }
        });
        vh.photoView.setAvatarMode(3);
        vh.photoView.setAvatarForUrl(comment.getServerUser().getPhotoUrl());
        vh.photoView.setUserLevelText(comment.getServerUser().getLevel());
        // A non-empty pro name shows the avatar frame and title and is passed on to the medal
        // binding as isProFrame. Both branches set the frame, so a recycled row never keeps
        // another user's frame.
        boolean isProFrame = false;
        if(comment.getServerUser().getProName() != null
                && !comment.getServerUser().getProName().isEmpty()) {
            vh.photoView.setFrameVisible(true);
            vh.photoView.setProTitle(comment.getServerUser().getProName());
            isProFrame = true;
        } else {
            vh.photoView.setFrameVisible(false);
            vh.photoView.setProTitle(null);
            isProFrame = false;
        }
        vh.photoView.setClickToOpenUserId(comment.getServerUser().getUserId());
        MedalUtils.bindPlateAndMedalsStyled(comment.getServerUser().getMedalSmall(),
                vh.medalContainer, comment.getServerUser().getPlateNum(),
                isProFrame, context, comment.getServerUser().getUserAvatarMedals());

        String photoUrlStr = comment.getPhotoUrl();
        // 还原图片
        if (!TextUtils.isEmpty(photoUrlStr)) {
            // URLs are separated by ';', and String.split drops trailing empty pieces. Only the
            // first nine get a view. For example, "a;b;c" fills listphoto1 to listphoto3 and hides
            // the other six.
            String[] photoUrls = photoUrlStr.split(";");
            for (int i = 0; i < vh.photoViews.length; i++) {
                ImageView imageView = vh.photoViews[i];

                if (i < photoUrls.length) {
                    ImageLoader3.getInstance().load(photoUrls[i], imageView,
                            ImageLoader3.defaultPlaceholder, isSendFail ?  8 : 12);
                    // Each visible image carries its index and the full URL array as tags, and
                    // photoClickListener reads both back on tap. The array still includes any URLs
                    // beyond the ninth.
                    imageView.setTag(R.id.topic_key_photo_current_index, i);
                    imageView.setTag(R.id.topic_key_photo_url_array, photoUrls);
                    imageView.setOnClickListener(photoClickListener);
                    imageView.setVisibility(View.VISIBLE);

                } else {
                    // Hidden recycled views lose their click listener so they cannot open a
                    // previous comment's photos.
                    imageView.setOnClickListener(null);
                    imageView.setVisibility(View.GONE);
                }
            }
        } else {
            for (ImageView imageView : vh.photoViews) {
                imageView.setVisibility(View.GONE);
                imageView.setOnClickListener(null);
            }
        }
        return convertView;
    }

    /**
     * One instance is shared by every photo view and relies on both tags that getView sets.
     * context must be able to start an activity.
     */
    private View.OnClickListener photoClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The unboxing cast needs the index tag, which getView always sets before attaching
            // this listener.
            int index = (int) v.getTag(R.id.topic_key_photo_current_index);
            String[] photoUrls = (String[]) v.getTag(R.id.topic_key_photo_url_array);
            Intent intent = new Intent(context, PhotoViewerActivity.class);
            intent.putExtra("cur_index", index);
            intent.putExtra("photo_url_array", photoUrls);
            context.startActivity(intent);
        }
    };

    /**
     * adapterPosition is the position in items captured when the row was bound.
     */
    public interface CommentActionListener {
        void onItemAction(int adapterPosition);
    }

    /**
     * Stored in the row's tag so a recycled row skips the view lookups.
     */
    public class ViewHolder {
        public View itemView;

        @InjectView(R.id.nameView)
        TextView nameView;
        @InjectView(R.id.lushu_comment_reply)
        ImageView replyView;
        @InjectView(R.id.createTimeView)
        TextView createTimeView;
        @InjectView(R.id.medal_container_layout)
        LinearLayout medalContainer;
        @InjectView(R.id.contentView)
        TextView contentView;
        @InjectView(R.id.userProfileView)
        View userProfileView;
        @InjectView(R.id.photoView)
        UserAvatarView photoView;

        @InjectView(R.id.listphoto1)
        ImageView listphoto1;
        @InjectView(R.id.listphoto2)
        ImageView listphoto2;
        @InjectView(R.id.listphoto3)
        ImageView listphoto3;
        @InjectView(R.id.listphoto4)
        ImageView listphoto4;
        @InjectView(R.id.listphoto5)
        ImageView listphoto5;
        @InjectView(R.id.listphoto6)
        ImageView listphoto6;
        @InjectView(R.id.listphoto7)
        ImageView listphoto7;
        @InjectView(R.id.listphoto8)
        ImageView listphoto8;
        @InjectView(R.id.listphoto9)
        ImageView listphoto9;

        private ImageView[] photoViews;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
            ButterKnife.inject(this, this.itemView);
            // The order listphoto1 to listphoto9 makes index i in getView's loop show the i-th
            // URL. The array must be filled after inject, once the fields are set.
            photoViews = new ImageView[9];
            photoViews[0] = listphoto1;
            photoViews[1] = listphoto2;
            photoViews[2] = listphoto3;
            photoViews[3] = listphoto4;
            photoViews[4] = listphoto5;
            photoViews[5] = listphoto6;
            photoViews[6] = listphoto7;
            photoViews[7] = listphoto8;
            photoViews[8] = listphoto9;
        }
    }
}
