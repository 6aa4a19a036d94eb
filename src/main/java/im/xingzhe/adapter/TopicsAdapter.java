/*
 * Renders topic posts as list rows. getView inflates or reuses a topic_item row whose tag holds a
 * ViewHolder. It then fills in the author name, title, send status or update time, counts, sticky
 * and essence badges, avatar with pro frame and medals, and up to three thumbnails. Rows near the
 * end of the list fire the inherited refresh listener once, guarded by the inherited loaded flag.
 * The avatar and photo click listeners are shared by all rows and read their data from view tags
 * set during binding, so every bind must refresh those tags.
 */
package im.xingzhe.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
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
import im.xingzhe.analytics.behavior.ModuleTracker;
import im.xingzhe.model.json.ServerUser;
import im.xingzhe.model.json.Topic;
import im.xingzhe.util.DateUtil;
import im.xingzhe.util.DensityUtil2;
import im.xingzhe.util.ImageLoader3;
import im.xingzhe.util.MedalUtils;
import im.xingzhe.util.UserImageHelper;
import im.xingzhe.util.ui.ActivityLaunchUtil;
import im.xingzhe.view.UserAvatarView;

import java.util.List;

/**
 * 话题帖子列表
 */
public class TopicsAdapter extends BaseListAdapter<Topic> {

    private int selectedPosition = 0;

    /**
     * Kept alongside the inherited context; in this class only the medal binding reads it.
     */
    private Context mContext;

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    private int displayMode;

    /**
     * Side length in pixels of each square thumbnail, fixed at construction.
     */
    private int photoSize;

    public TopicsAdapter(Context context, List<Topic> topics, int width) {
        super(context, topics);
        this.mContext = context;
        // The three thumbnails share the width left after 80dp of margins and gaps. For example,
        // with width 1080 and 80dp converting to 240px, each side is (1080 - 240) / 3 = 280px;
        // integer division drops any remainder.
        photoSize = (width - DensityUtil2.dpToPx(80.0F)) / 3;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Load-more trigger: fires once the shown position is within the last two items. With 20
        // items, position 18 or 19 fires it. It needs editable and a listener, and it sets loaded
        // so later rows don't fire again; this method never clears loaded.
        if (editable && !loaded) {
            if (position >= items.size() - 2) {
                if (listener != null) {
                    loaded = true;
                    listener.refresh();
                }
            }
        }

        ViewHolder viewHolder;
        // A new row gets its holder stored as the tag; a recycled row reuses that holder.
        if (null == convertView) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.topic_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Guards items.get below; on an empty list the row is returned without data.
        if (items.size() <= 0) {
            return convertView;
        }

        Topic topic = items.get(position);

        // One view event is sent per bind, so a row scrolled away and back sends it again.
        ModuleTracker.forTopic().viewEvent().itemId(String.valueOf(topic.getServerId())).send();

        // Each topic must carry a server user, which is read here and throughout the bind.
        String name = topic.getServerUser().getName();
        if (!TextUtils.isEmpty(name)) {
            applyVisibility(viewHolder.nameView, View.VISIBLE);
            viewHolder.nameView.setText(name);
            // Casts context to Activity to reach App, so the adapter needs an Activity context.
            // The name turns red when the logged-in user wrote the topic and stays dark grey
            // otherwise.
            App application = (App) ((Activity) context).getApplication();
            boolean me = application.isLoggedIn() &&
                    application.getCurrentUserId() == topic.getServerUser().getUserId();
            viewHolder.nameView.setTextColor(me ? Color.parseColor("#c53334") : Color.parseColor("#333333"));
        } else {
            applyVisibility(viewHolder.nameView, View.GONE);
        }

        boolean hasTitle = !im.xingzhe.util.text.TextSpanUtils.isEmptyOrNull(topic.getTitle());
        applyVisibility(viewHolder.titleView, hasTitle ? View.VISIBLE : View.GONE);
        if (hasTitle) {
            viewHolder.titleView.setText(topic.getTitle());
        }

        // -1: still sending, -2: sending failed
        boolean idPictureMode = true;
        // idPictureMode stays true only for the two unsent states, where it selects option 8
        // instead of 12 for the thumbnail loads below.
        if (topic.getUpdateTime() == -1L) {
            viewHolder.updateTimeView.setText(R.string.post_queue_sending);
            viewHolder.updateTimeView.setTextColor(context.getResources().getColor(R.color.global_blue_color));
        } else if (topic.getUpdateTime() == -2L) {
            viewHolder.updateTimeView.setText(R.string.post_queue_send_failed);
            viewHolder.updateTimeView.setTextColor(context.getResources().getColor(R.color.global_red_color));
        } else {
            idPictureMode = false;
            // Sent topics show the formatted time. The grey colour is set each time because a
            // recycled row may still carry the blue or red of a pending post.
            CharSequence updateTime = DateUtil.format(topic.getUpdateTime(), 6);
            viewHolder.updateTimeView.setText(updateTime);
            viewHolder.updateTimeView.setTextColor(context.getResources().getColor(R.color.md_grey_500));
        }
        viewHolder.contentView.setText(topic.getContentWithTop());
        viewHolder.commentCountView.setText("" + topic.getCommentCount());
        viewHolder.viewCountView.setText("" + topic.getViewCount());

        // 设置头像显示
        viewHolder.photoView.setTag(topic.getServerUser());
        // One listener serves every row; the ServerUser tag set just above tells it which profile
        // to open.
        viewHolder.photoView.setOnClickListener(userClickListener);
        // The sticky badge needs isTop with topic state 0 or 1, and the essence badge needs state
        // 1. Any other combination, for example isTop with state 2, reaches the last branch and
        // hides both. Each branch sets both views, so recycled rows keep no stale badge.
        if (topic.isTop() && topic.getTopicState() == 1) {
            applyVisibility(viewHolder.topicTop, View.VISIBLE);
            applyVisibility(viewHolder.topicEssence, View.VISIBLE);
        } else if (topic.isTop() && topic.getTopicState() == 0) {
            applyVisibility(viewHolder.topicTop, View.VISIBLE);
            applyVisibility(viewHolder.topicEssence, View.GONE);
        } else if (!topic.isTop() && topic.getTopicState() == 1) {
            applyVisibility(viewHolder.topicTop, View.GONE);
            applyVisibility(viewHolder.topicEssence, View.VISIBLE);
        } else {
            applyVisibility(viewHolder.topicTop, View.GONE);
            applyVisibility(viewHolder.topicEssence, View.GONE);
        }

        // A non-empty pro name marks a pro user: the avatar frame and title are shown, and isPro
        // is passed to the medal binding. A null or empty name clears both, so a recycled row
        // loses its previous frame.
        boolean isPro = false;
        viewHolder.photoView.setAvatarMode(3);
        viewHolder.photoView.setAvatarForUrl(topic.getServerUser().getPhotoUrl());
        viewHolder.photoView.setUserLevelText(topic.getServerUser().getLevel());
        if (topic.getServerUser().getProName() == null || topic.getServerUser().getProName().isEmpty()) {
            viewHolder.photoView.setFrameVisible(false);
            viewHolder.photoView.setProTitle(null);
        } else {
            viewHolder.photoView.setFrameVisible(true);
            viewHolder.photoView.setProTitle(topic.getServerUser().getProName());
            isPro = true;
        }

        MedalUtils.bindPlateAndMedalsStyled(topic.getServerUser().getMedalSmall(), viewHolder.medalContainer, topic.getServerUser().getPlateNum(), isPro, mContext, topic.getServerUser().getUserAvatarMedals());


        // Photo URLs arrive as one semicolon-separated string. For example, "a;b;c;d" gives four
        // URLs: the label shows 4 and only the first three load into the three slots.
        String photoUrls = topic.getPhotoUrl();
        if (!TextUtils.isEmpty(photoUrls)) {
            String[] urls = photoUrls.split(";");
            if (urls.length > 3) {
                applyVisibility(viewHolder.photoCount, View.VISIBLE);
                viewHolder.photoCount.setText(context.getString(R.string.topic_image_num, urls.length));
            } else {
                viewHolder.photoCount.setVisibility(View.GONE);
            }
            for (int i = 0; i < viewHolder.photoViews.length; i++) {
                ImageView imageView = viewHolder.photoViews[i];
                ImageLoader3.getInstance().clear(imageView);
                if (i < urls.length) {
                    ViewGroup.LayoutParams params = imageView.getLayoutParams();
                    params.width = photoSize;
                    params.height = photoSize;
                    // setLayoutParams requests a layout, so it is skipped while this view is
                    // already in a layout pass. The params object is changed in place either way.
                    if (!ViewCompat.isInLayout(imageView)) {
                        imageView.setLayoutParams(params);
                    }
                    ImageLoader3.getInstance().display(urls[i], imageView, ImageLoader3.PLACEHOLDER, idPictureMode ? 8 : 12);
                    // The index and the full URL array go into tags so photoClickListener can open
                    // the viewer at the tapped photo with all of the topic's photos.
                    imageView.setTag(R.id.topic_key_photo_current_index, i);
                    imageView.setTag(R.id.topic_key_photo_url_array, urls);
                    imageView.setOnClickListener(photoClickListener);
                    applyVisibility(imageView, View.VISIBLE);
                } else {
                    // Unused slots drop their listener so a recycled slot keeps none from an
                    // earlier row.
                    imageView.setOnClickListener(null);
                    applyVisibility(imageView, View.GONE);
                }
            }
        } else {
            // 隐藏所有图片
            for (ImageView iv : viewHolder.photoViews) {
                ImageLoader3.getInstance().clear(iv);
                applyVisibility(iv, View.GONE);
                iv.setOnClickListener(null);
            }
            applyVisibility(viewHolder.photoCount, View.GONE);
        }

        return convertView;
    }

    /**
     * Calls setVisibility only when the value actually changes, which avoids repeated calls while
     * rows rebind during scrolling.
     */
    private void applyVisibility(View target, int visibility) {
        if (target.getVisibility() != visibility) {
            target.setVisibility(visibility);
        }
    }

    /**
     * The cast needs the ServerUser tag that getView sets on the avatar before the view can be
     * clicked.
     */
    private View.OnClickListener userClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ServerUser serverUser = (ServerUser) v.getTag();
            UserImageHelper.getInstance().openUserProfileWithUser(context, serverUser.getUserId(), serverUser);
        }
    };

    private View.OnClickListener photoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 显示大图片
            int currentIndex = (Integer) v.getTag(R.id.topic_key_photo_current_index);
            // Both tags come from getView and are only set on visible slots; hidden slots have no
            // listener, so this never runs for them.
            String[] photoArray = (String[]) v.getTag(R.id.topic_key_photo_url_array);
            // Casts context to Activity and hands the tapped view, the index and the URL array to
            // the photo viewer.
            ActivityLaunchUtil.startPhotoViewer((Activity) context, v, currentIndex, photoArray);
        }
    };

    /**
     * Holds one row's views. It is an inner, non-static class, so it can only be created through
     * an adapter instance.
     */
    public class ViewHolder {

        public View rootView;

        @InjectView(R.id.nameView)
        TextView nameView;

        @InjectView(R.id.updateTimeView)
        TextView updateTimeView;

        @InjectView(R.id.titleView)
        TextView titleView;

        @InjectView(R.id.contentView)
        TextView contentView;

        @InjectView(R.id.commentCountView)
        TextView commentCountView;

        @InjectView(R.id.viewCountView)
        TextView viewCountView;

        @InjectView(R.id.photoView)
        UserAvatarView photoView;

        @InjectView(R.id.topicTop)
        TextView topicTop;

        @InjectView(R.id.topicEssence)
        TextView topicEssence;

        @InjectView(R.id.listphoto1)
        ImageView listphoto1;

        @InjectView(R.id.listphoto2)
        ImageView listphoto2;

        @InjectView(R.id.listphoto3)
        ImageView listphoto3;

        private ImageView[] photoViews;

        @InjectView(R.id.photoCount)
        TextView photoCount;

        @InjectView(R.id.medal_container_layout)
        LinearLayout medalContainer;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            ButterKnife.inject(this, this.rootView);
            // Must follow inject: before it the three slot fields are null. The array order sets
            // the URL index each slot displays.
            photoViews = new ImageView[] {
                    listphoto1, listphoto2, listphoto3
            };
        }
    }

}
