/*
 * Shows the comments on a route as list rows. getView asks the inherited listener for more data
 * when an editable list is drawn near its end. It then fills a reused row with the author, a
 * send-state or time label, the content and an optional reply-to link, the avatar with medals, and
 * up to three photos. Taps on the reply button and long presses on the avatar report the row
 * position to an OnReplyListener, and tapping a photo opens the full photo set in a viewer.
 */
package im.xingzhe.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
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
import im.xingzhe.activity.PhotoViewerActivity;
import im.xingzhe.model.json.LushuComment;
import im.xingzhe.mvp.presetner.UserDetailUrl;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.ImageLoader3;
import im.xingzhe.util.MedalUtils;
import im.xingzhe.util.TimeFormatter;
import im.xingzhe.util.text.UrlSpan;
import im.xingzhe.view.UserAvatarView;

public class LushuInfoAdapter extends BaseListAdapter<LushuComment> {

    public interface OnReplyListener {
        void onReply(int position);
    }

    /**
     * Optional; when it is null, reply taps do nothing and long presses are not consumed.
     */
    private OnReplyListener replyListener;

    public LushuInfoAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;

        BikeLogger.logBike("position = " + position + " size = " + items.size() + " , " + loaded + ", " + editable);
        // Loading more starts once one of the last two positions is drawn; with 20 items, position
        // 18 triggers it. loaded is set before the call so that later rows do not trigger it
        // again.
        if (editable && !loaded && position >= items.size() - 2 && listener != null) {
            loaded = true;
            listener.refresh();
        }

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lushu_comment_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // With no items there is nothing to bind, so the row is returned as inflated.
        if (items.size() <= 0) {
            return convertView;
        }

        final LushuComment item = getItem(position);

        // Casts the stored context to Activity, so the adapter must be built with an Activity.
        long currentUserId = ((App) ((Activity) context).getApplication()).getCurrentUserId();
        int theme_color = context.getResources().getColor(R.color.topic_text_red_color);
        // The current user's own comments show their name in the theme red, and all others in dark
        // grey.
        viewHolder.nameView.setTextColor(currentUserId == item.getUserId() ? theme_color : context.getResources().getColor(R.color.grey_333333));
        viewHolder.nameView.setText(item.getUserName());  //资料
        // 发送时间
        boolean cannotReply = false;
        // Times of -1 and -2 mark comments that are still sending or that failed, and both block
        // the larger photo style used below; any other value is in seconds and is turned into
        // milliseconds for formatting.
        if (item.getTime() == -1L) {
            viewHolder.createTimeView.setText(R.string.post_queue_sending);
            viewHolder.createTimeView.setTextColor(context.getResources().getColor(R.color.global_blue_color));
            cannotReply = true;
        } else if (item.getTime() == -2L) {
            viewHolder.createTimeView.setText(R.string.post_queue_send_failed);
            viewHolder.createTimeView.setTextColor(context.getResources().getColor(R.color.global_red_color));
            cannotReply = true;
        } else {  // time as second, but -2 or -1 are our flag
            viewHolder.createTimeView.setTextColor(context.getResources().getColor(R.color.md_grey_500));
            viewHolder.createTimeView.setText(TimeFormatter.formatTime(item.getTime() * 1000, 6));
        }

        // 内容
        SpannableStringBuilder tempContent = new SpannableStringBuilder(item.getContent());
        // A positive informed user id prefixes the content with a reply-to label and makes the
        // named user a link to their detail page.
        if (item.getInformedUserId() > 0) {
            String url = UserDetailUrl.buildUserDetailUrl(item.getInformedUserId());
            int blueColor = context.getResources().getColor(R.color.global_blue_color);
            UrlSpan tempSpan;
            String title;
            int start;
            if (currentUserId == item.getInformedUserId()) {
                tempSpan = new UrlSpan(url, theme_color);
                String topic_post_me = context.getString(R.string.topic_post_me) + " ";
                title = context.getString(R.string.topic_post_reply_to, topic_post_me);
                // Counts back from the end of the title by the inserted text's length. For
                // example, a title of "Reply to Bob " is 13 characters and the name "Bob" is 3, so
                // start is 13 - 3 - 1 = 9, and the span covers "Bob ".
                start = title.length() - topic_post_me.length();
            } else {
                tempSpan = new UrlSpan(url, blueColor);
                String name = item.getInformedUserName();
                if (name == null) name = "";
                title = context.getString(R.string.topic_post_reply_to, name) + " ";
                start = title.length() - name.length() - 1;
            }
            tempSpan.updateDrawState(new TextPaint());

            tempContent.insert(0, title);
            // The span is set after the insert, so its offsets refer to the title now at the front
            // of the content.
            tempContent.setSpan(tempSpan, start, title.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);

            // The movement method is what lets a tap on the link span react.
            viewHolder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        viewHolder.contentView.setText(tempContent);

        // 长按头像或点击回复按钮时回复
        viewHolder.photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The long press is consumed only when a reply listener is set; otherwise it
                // passes on.
                if (replyListener != null) {
                    replyListener.onReply(position);
                    return true;
                }
                return false;
            }
        });
        viewHolder.replyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (replyListener != null) {
                    replyListener.onReply(position);
                }
            }
        });

        // Fills the avatar with picture, level and the author's profile on tap, and adds the pro
        // title and frame only when the pro name is not empty.
        viewHolder.photoView.setAvatarMode(3);
        viewHolder.photoView.setAvatarForUrl(item.getUserPic());
        viewHolder.photoView.setUserLevelText(item.getLevel());
        viewHolder.photoView.setClickToOpenUserId(item.getUserId());
        boolean proFrame = (item.getProName() != null && !item.getProName().isEmpty());
        if (proFrame) {
            viewHolder.photoView.setProTitle(item.getProName());
            viewHolder.photoView.setFrameVisible(true);
        } else {
            viewHolder.photoView.setProTitle(null);
            viewHolder.photoView.setFrameVisible(false);
        }
        // The medal row is passed the same proFrame flag, so it matches the avatar's frame.
        MedalUtils.bindPlateAndMedalsStyled(item.getMedalSmall(), viewHolder.medalContainer, item.getPlateNum(), proFrame, context, item.getUserAvatarMedals());

        String photoUrl = item.getImageUrl();
        if (!TextUtils.isEmpty(photoUrl)) {
            // Photo URLs are joined by ";", and only the first three are shown; "a;b;c;d" makes
            // the first three slots visible and skips the fourth through the i <= 2 check.
            final String[] photoUrls = photoUrl.split(";");
            viewHolder.listphoto1.setVisibility(1 <= photoUrls.length ? View.VISIBLE : View.GONE);
            viewHolder.listphoto2.setVisibility(2 <= photoUrls.length ? View.VISIBLE : View.GONE);
            viewHolder.listphoto3.setVisibility(3 <= photoUrls.length ? View.VISIBLE : View.GONE);
            for (int i = 0; i < photoUrls.length; i++) {
                ImageView currentlyShown = null;
                if (i == 0) {
                    currentlyShown = viewHolder.listphoto1;
                } else if (i == 1) {
                    currentlyShown = viewHolder.listphoto2;
                } else if (i == 2) {
                    currentlyShown = viewHolder.listphoto3;
                }

                if (i <= 2) {
                    // The last argument is 8 for comments that are sending or failed and 12
                    // otherwise.
                    ImageLoader3.getInstance().display(photoUrls[i], currentlyShown, ImageLoader3.TYPE_PHOTO, cannotReply ? 8 : 12);
                    final int index = i;
                    currentlyShown.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, PhotoViewerActivity.class);
                            intent.putExtra("cur_index", index);
                            // The viewer gets the tapped index and the whole URL array, including
                            // any URLs past the third.
                            intent.putExtra("photo_url_array", photoUrls);
                            context.startActivity(intent);
                        }
                    });
                }

            }
        } else {
            viewHolder.listphoto1.setVisibility(View.GONE);
            viewHolder.listphoto2.setVisibility(View.GONE);
            viewHolder.listphoto3.setVisibility(View.GONE);
        }

        ViewGroup root = (ViewGroup) convertView;
        // Keeps child views from taking focus ahead of the row, so the list row itself can still
        // take focus and clicks.
        root.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        return convertView;
    }

    /**
     * Keeps the row view along with its injected children.
     */
    public class ViewHolder {
        public View itemView;
        @InjectView(R.id.medal_container_layout)
        LinearLayout medalContainer;
        @InjectView(R.id.photoView)
        UserAvatarView photoView;
        @InjectView(R.id.lushu_comment_reply)
        ImageView replyView;
        @InjectView(R.id.nameView)
        TextView nameView;
        @InjectView(R.id.createTimeView)
        TextView createTimeView;
        @InjectView(R.id.contentView)
        TextView contentView;
        @InjectView(R.id.listphoto1)
        ImageView listphoto1;
        @InjectView(R.id.listphoto2)
        ImageView listphoto2;
        @InjectView(R.id.listphoto3)
        ImageView listphoto3;

        public ViewHolder(final View itemView) {
            this.itemView = itemView;
            ButterKnife.inject(this, this.itemView);
        }
    }

    /**
     * Replaces any earlier reply listener; passing null turns off reply handling.
     */
    public void setListener(OnReplyListener listener) {
        this.replyListener = listener;
    }
}
