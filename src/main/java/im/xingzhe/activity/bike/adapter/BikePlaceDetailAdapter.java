/*
 * Renders a place's comments as list rows. Each row shows the author's avatar, name and medals, a
 * post time or sending state, the comment text with an optional linked reply-to prefix, and up to
 * three square photo thumbnails, plus a count when there are more. It relies on the inherited
 * items, context, editable, loaded and listener fields: rendering a row near the end fires one
 * load-more refresh. Long-pressing the avatar or tapping the reply icon reports the row position
 * to a CommentActionListener. Tapping a photo opens a viewer over all of that comment's photo
 * urls, starting at the tapped one.
 */
package im.xingzhe.activity.bike.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.bike.bean.PlaceComment;
import im.xingzhe.adapter.BaseListAdapter;
import im.xingzhe.model.json.ServerUser;
import im.xingzhe.mvp.presetner.UserDetailUrl;
import im.xingzhe.util.DensityUtil2;
import im.xingzhe.util.MedalUtils;
import im.xingzhe.util.TimeFormatter;
import im.xingzhe.util.image.ImageRequest;
import im.xingzhe.util.text.UrlSpan;
import im.xingzhe.util.ui.ActivityLaunchUtil;
import im.xingzhe.view.UserAvatarView;

public class BikePlaceDetailAdapter extends BaseListAdapter<PlaceComment> {
    /**
     * Side of each square thumbnail: the screen width minus 80dp, split three ways. For example,
     * if dp2px(80) gives 240 on a 1080-px screen, this is (1080 - 240) / 3 = 280 px.
     */
    private int photoSize;
    private Context mContext;
    /**
     * May be null. Reply taps then do nothing, and the long press returns false so it is not
     * consumed.
     */
    private CommentActionListener commentListener;

    public BikePlaceDetailAdapter(Context context, int screenWidth) {
        super(context);
        mContext = context;
        photoSize = (screenWidth - DensityUtil2.dp2px(80.0F)) / 3;
    }

    public void setCommentListener(CommentActionListener commentListener) {
        this.commentListener = commentListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // With no items the method returns null instead of a row.
        if (items.size() == 0) {
            return null;
        }
        View view = convertView;

        // Fires when rows are editable, no load is pending, and the row is one of the last two.
        // With 10 items, positions 8 and 9 qualify. loaded is set before calling refresh and is
        // never cleared here, so only the first qualifying row triggers it.
        if (editable && !loaded && position >= items.size() - 2) {
            if (listener != null) {
                loaded = true;
                listener.refresh();
            }
        }

        // Casts the inherited context to Activity, so the adapter must be built with an Activity.
        // myId is later compared with the replied-to user to choose the link colour and text.
        long myId = ((App) ((Activity) context).getApplication()).getCurrentUserId();
        int linkColor = context.getResources().getColor(R.color.topic_text_red_color);
        ViewHolder holder;
        // Inflates a row and attaches its holder as the tag only when there is no recycled view.
        // Otherwise the recycled view's holder is reused.
        if (view == null) {
            view = View.inflate(mContext, R.layout.new_car_place_detail_adapter_item, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Any exception while binding, for example a comment without user details, is printed. The
        // row is then returned only partly bound.
        try {
            PlaceComment comment = items.get(position);

            ServerUser user = comment.getUserDetail();
            holder.photoView.setAvatarMode(3);
            holder.photoView.setAvatarForUrl(user.getPhotoUrl());
            holder.photoView.setUserLevelText(user.getLevel());
            holder.photoView.setClickToOpenUser(user.getUserId(), user);
            // Listeners are set again on every bind because a recycled row may now show a
            // different position. Each one captures that position.
            holder.photoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (commentListener != null) {
                        commentListener.onCommentAction(position);
                        return true;
                    }
                    return false;
                }
            });

            holder.replyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (commentListener != null) {
                        commentListener.onCommentAction(position);
                    }
                }
            });

            holder.nameView.setText(user.getName());
            MedalUtils.bindPlateAndMedals(user.getMedalSmall(), holder.medalContainer, user.getPlateNum(), mContext, user.getUserAvatarMedals());
            boolean isSendingOrSendFailed = false;
            // A create time of -1 marks a comment still being sent and -2 one that failed. Both
            // also switch off the thumbnail suffix below. Any other value is formatted as a time.
            if (comment.getCreateTime() == -1) {
                holder.createTimeView.setText(R.string.post_queue_sending);
                holder.createTimeView.setTextColor(context.getResources().getColor(R.color.global_blue_color));
                isSendingOrSendFailed = true;
            } else if (comment.getCreateTime() == -2) {
                holder.createTimeView.setText(R.string.post_queue_send_failed);
                holder.createTimeView.setTextColor(context.getResources().getColor(R.color.global_red_color));
                isSendingOrSendFailed = true;
            } else {
                holder.createTimeView.setTextColor(context.getResources().getColor(R.color.md_grey_500));
                holder.createTimeView.setText(TimeFormatter.formatTime(comment.getCreateTime(), 6));
            }

            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(comment.getContent());
            // A positive informed-user id makes this a reply. A reply-to prefix is inserted before
            // the content, and a link span covers the name at its end.
            if (comment.getInformedUserId() > 0) {
                String commentUserUrl = UserDetailUrl.buildUserDetailUrl(comment.getInformedUserId());
                int userLink = context.getResources().getColor(R.color.global_blue_color);

                UrlSpan urlSpan;
                String postfix, username;
                int commentFromIndex, commentToIndex;
                if (myId == comment.getInformedUserId()) {
                    urlSpan = new UrlSpan(commentUserUrl, linkColor);
                    username = context.getString(R.string.topic_post_me) + " ";
                    postfix = context.getString(R.string.topic_post_reply_to, username);
                    // The span runs from the start of the name to the end of the prefix. For a
                    // 9-character prefix ending in a 3-character name-plus-space, that is 6 to 9.
                    commentFromIndex = postfix.length() - username.length(); //包括空格字符
                    commentToIndex = postfix.length();
                } else {
                    urlSpan = new UrlSpan(commentUserUrl, userLink);
                    username = comment.getInformedUserName();
                    // A null name becomes empty so the index arithmetic still works. The span then
                    // covers only the appended space.
                    if (username == null) {
                        username = "";
                    }
                    postfix = context.getString(R.string.topic_post_reply_to, username) + " ";
                    // The space is appended after formatting, so one extra character is subtracted
                    // to land on the start of the name. The end index still includes the space.
                    // For a 9-character formatted text ending in a 3-character name, the postfix
                    // has 10 characters, giving 6 to 10.
                    commentFromIndex = postfix.length() - username.length() - 1; //不包括空格字符
                    commentToIndex = postfix.length();
                }
                urlSpan.updateDrawState(new TextPaint());
                spannableStringBuilder.insert(0, postfix);
                // With EXCLUSIVE_INCLUSIVE, text later inserted at the span's end joins the link,
                // while text at its start does not.
                spannableStringBuilder.setSpan(urlSpan, commentFromIndex, commentToIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                // LinkMovementMethod is what makes the link span respond to taps.
                holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
            }

            holder.contentView.setText(spannableStringBuilder);
            String imgs = comment.getCommentPics();
            if (!TextUtils.isEmpty(imgs)) {
                // Photo urls are stored as one ';'-separated string.
                String urls[] = imgs.split(";");
                // One LayoutParams object, taken from the first photo and made square, is shared
                // by as many slots as there are urls, up to three.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.listphoto1.getLayoutParams();
                params.width = photoSize;
                params.height = photoSize;
                if (urls.length >= 3) {
                    holder.listphoto1.setLayoutParams(params);
                    holder.listphoto2.setLayoutParams(params);
                    holder.thirdImageView.setLayoutParams(params);
                } else if (urls.length == 2) {
                    holder.listphoto1.setLayoutParams(params);
                    holder.listphoto2.setLayoutParams(params);
                } else if (urls.length == 1) {
                    holder.listphoto1.setLayoutParams(params);
                }

                holder.listphoto1.setVisibility(urls.length >= 1 ? View.VISIBLE : View.GONE);
                holder.listphoto2.setVisibility(urls.length >= 2 ? View.VISIBLE : View.GONE);
                holder.thirdImageView.setVisibility(urls.length >= 3 ? View.VISIBLE : View.GONE);

                // Caps the thumbnails at three. maxPhotos is a field, but it is reassigned here
                // before each use.
                if (urls.length <= 3) {
                    maxPhotos = urls.length;
                } else {
                    maxPhotos = 3;
                }

                for (int i = 0; i < maxPhotos; i++) {
                    ImageView photo;
                    if (i == 0) {
                        photo = holder.listphoto1;
                    } else if (i == 1) {
                        photo = holder.listphoto2;
                    } else if (i == 2) {
                        // The third photo loads into listphoto3, while visibility and size were
                        // set on its container thirdImageView.
                        photo = holder.listphoto3;
                    } else {
                        photo = null;
                    }

                    // Thumbnail suffix only for photos already on the server
                    new ImageRequest()
                            .context(mContext).load(urls[i])
                            .placeholder(R.drawable.xingzhe_default_icon)
                            .suffix(isSendingOrSendFailed ? null : "!club.sm")
                            .load(photo);

                    // The tags carry the photo's index and the whole url array, which
                    // photoClickListener reads back to open the viewer at that photo.
                    photo.setTag(R.id.topic_key_photo_current_index, i);
                    photo.setTag(R.id.topic_key_photo_url_array, urls);

                    photo.setOnClickListener(photoClickListener);
                }
                // Only more than three photos shows the count. For example, with 5 urls the first
                // three are shown and the count text is built from 5.
                if (urls.length > 3) {
                    holder.photoCount.setVisibility(View.VISIBLE);
                    holder.photoCount.setText(context.getString(R.string.topic_image_num, urls.length));
                } else {
                    holder.photoCount.setVisibility(View.GONE);
                }
            } else {
                // Without photos every slot and the count are hidden, so a recycled row keeps none
                // of its previous photos.
                holder.listphoto1.setVisibility(View.GONE);
                holder.listphoto2.setVisibility(View.GONE);
                holder.thirdImageView.setVisibility(View.GONE);
                holder.photoCount.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    private int maxPhotos = 0;
    /**
     * One listener is shared by all thumbnails. It depends on the two tags set in getView and
     * casts the inherited context to Activity for the viewer.
     */
    private View.OnClickListener photoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = (Integer) v.getTag(R.id.topic_key_photo_current_index);
            String[] urls = (String[]) v.getTag(R.id.topic_key_photo_url_array);
            ActivityLaunchUtil.startPhotoViewer((Activity) context, v, index, urls);
        }
    };

    /**
     * Holds one row's views, bound through the generated injector and kept as the row's tag for
     * reuse.
     */
    public class ViewHolder {
        @InjectView(R.id.photoView)
        UserAvatarView photoView;
        @InjectView(R.id.nameView)
        TextView nameView;
        @InjectView(R.id.medal_container_layout)
        ViewGroup medalContainer;
        @InjectView(R.id.userProfileView)
        LinearLayout userProfileView;
        @InjectView(R.id.createTimeView)
        TextView createTimeView;
        @InjectView(R.id.bike_place_comment_reply)
        ImageView replyView;
        @InjectView(R.id.contentView)
        TextView contentView;
        @InjectView(R.id.listphoto1)
        ImageView listphoto1;
        @InjectView(R.id.listphoto2)
        ImageView listphoto2;
        @InjectView(R.id.listphoto3)
        ImageView listphoto3;
        @InjectView(R.id.photoCount)
        TextView photoCount;
        @InjectView(R.id.thirdImageView)
        RelativeLayout thirdImageView;
        @InjectView(R.id.ll_add_picture)
        LinearLayout llAddPicture;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * Receives the adapter position of the comment whose avatar was long-pressed or whose reply
     * icon was tapped.
     */
    public interface CommentActionListener {
        void onCommentAction(int pos);
    }

}
