/*
 * Abstract RecyclerView holder for one club feed post. The constructor inflates a shared card
 * layout, nests the subclass's own layout inside its ct_content container, and only then binds the
 * views, so injection sees both layouts. bind fills the shared parts: author, type label, send
 * status or time, top and delete controls, likers and comments. It sends every click to the
 * ClubNewsListener stored in listener. Subclasses supply getLayoutRes and getType and extend bind.
 * The spannable formatters and loadImage are helpers those subclasses call.
 */
package im.xingzhe.adapter.holder;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.CallSuper;
import android.support.annotation.ColorInt;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.adapter.ClubNewsAdapter2;
import im.xingzhe.model.json.club.ClubNews;
import im.xingzhe.model.json.club.NewsComment;
import im.xingzhe.model.json.club.NewsLiker;
import im.xingzhe.util.ImageLoader3;
import im.xingzhe.util.MedalUtils;
import im.xingzhe.util.TimeFormatter;
import im.xingzhe.util.ui.ActivityLaunchUtil;
import im.xingzhe.view.UserAvatarView;

import java.util.Date;
import java.util.List;

/**
 *
 * Dy ViewHolder
 *
 * Title bar
 * Type
 * Content
 * Image Container
 * Comment/Liker Container
 * Btns
 *
 */
public abstract class BaseClubNews extends RecyclerView.ViewHolder{

    @InjectView(R.id.iv_avatar)
    UserAvatarView avatar;
    @InjectView(R.id.tv_club_dy_type)
    TextView type;
    @InjectView(R.id.tv_news_user_name)
    TextView title;
    @InjectView(R.id.ib_comment)
    ImageButton commentBtn;
    @InjectView(R.id.tv_delete)
    TextView delete;
    @InjectView(R.id.tv_sticky)
    TextView bringToTop;
    @InjectView(R.id.ct_comment)
    ViewGroup commentList;
    @InjectView(R.id.ct_content)
    ViewGroup contentContainer;
    @InjectView(R.id.news_time)
    TextView timeView;
    @InjectView(R.id.ct_news_replies)
    ViewGroup newsReplies;
    @InjectView(R.id.divider_liker_and_commenter)
    View divider;
    @InjectView(R.id.tv_news_liker)
    TextView likerInfo;
    @InjectView(R.id.cb_news_like)
    CheckBox likeBtn;
    @InjectView(R.id.tv_top_flag)
    TextView topFlag;
    @InjectView(R.id.ib_share)
    ImageButton shreBtn;

    @InjectView(R.id.medal_container_layout)
    LinearLayout medalContainer;

    /**
     * Receives every user action from this holder; it is set once in the constructor and used by
     * all click listeners.
     */
    ClubNewsAdapter2.ClubNewsListener listener;
    /**
     * The context passed at construction, used for strings, colours and the medal binder.
     */
    Context context;
    /**
     * Expects the clicked view's tag to be a Pair of the start index and a semicolon-separated URL
     * list; "a.jpg;b.jpg" opens the viewer on two images. An empty list does nothing, while a
     * missing tag would fail at pair.second.
     */
    final View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Pair<Integer, String> pair = (Pair<Integer, String>) v.getTag();
            if (!TextUtils.isEmpty(pair.second)) {
                final String[] images = pair.second.split(";");
                listener.openPhotoViewer(pair.first, images);
            }
        }
    };
    /**
     * The tag must hold a Long user id; the cast unboxes it, so a tag of another type throws
     * ClassCastException. bind stores news.getUserId() as the avatar's tag for this purpose.
     */
    final View.OnClickListener userClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            long userId = (long) v.getTag();
            listener.openClubDetail(userId);
        }
    };

    /**
     * attachToRoot is false, so RecyclerView can add the returned view itself.
     */
    private static View inflateItemView(Context context, ViewGroup group) {
        return LayoutInflater.from(context).inflate(
                R.layout.item_club_flow,
                group,
                false);
    }

    /**
     * Order matters here: inflateContent must run before ButterKnife.inject so the subclass views
     * exist when required ids are looked up. getLayoutRes runs inside this super constructor,
     * before subclass field initialisers, so it must not depend on subclass state.
     */
    public BaseClubNews(Context context, ViewGroup group, ClubNewsAdapter2.ClubNewsListener listener) {
        super(inflateItemView(context, group));
        this.listener = listener;
        this.context = context;
        inflateContent(context);
        ButterKnife.inject(this, itemView);
    }

    /**
     * attachToRoot is true, so the subclass layout becomes a child of ct_content.
     */
    private void inflateContent(Context context) {
        ViewGroup contentContainer = (ViewGroup) itemView.findViewById(R.id.ct_content);
        LayoutInflater.from(context).inflate(getLayoutRes(), contentContainer, true);
    }

    /**
     * Layout inflated into ct_content; it must hold every id the subclass injects.
     */
    @LayoutRes
    abstract int getLayoutRes();

    /**
     * Code that getTypeLabel maps to the tag shown in the header.
     */
    abstract int getType();

    /**
     * Types 1, 2 and 9 all show the event tag. Any code not listed, such as 8, yields null, which
     * leaves the type view empty.
     */
    private CharSequence getTypeLabel() {
        int type = getType();
        CharSequence label = null;
        Context context = itemView.getContext();
        switch (type) {
            case 0:
                label = context.getString(R.string.club_simple_tag_notice);
                break;
            case 1:
            case 9:
                label = context.getString(R.string.club_simple_tag_event);
                break;
            case 2:
                label = context.getString(R.string.club_simple_tag_event);
                break;
            case 3:
                label = context.getString(R.string.club_simple_tag_medal);
                break;
            case 4:
                label = context.getString(R.string.club_simple_tag_segment);
                break;
            case 5:
                label = context.getString(R.string.club_simple_tag_match);
                break;
            case 6:
                label = context.getString(R.string.club_simple_tag_news_weekly);
                break;
            case 7:
                label = context.getString(R.string.club_simple_tag_news_monthly);
                break;
        }
        return label;
    }

    /**
     * Subclasses must call this first. It resets every shared view, because a recycled holder
     * still shows the previous post.
     */
    @CallSuper
    public void bind(final ClubNews news, int position) {
        title.setText(news.getUserName());
        type.setText(getTypeLabel());
        // One listener serves all shared controls and tells them apart by identity. It reads
        // getAdapterPosition at click time rather than the bound position, so it still targets the
        // right row after items move.
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The like check stands apart from the else-if chain; the like button matches no
                // later branch, so only the like path runs. The bubble appears only when likeNews
                // returns true.
                if (v == likeBtn) {
                    // 首先执行更新操作
                    if (listener.likeNews(getAdapterPosition())) {
                        ActivityLaunchUtil.showLikeBubble(v);
                    }
                }
                if (v == commentBtn) {
                    listener.replyToComment(getAdapterPosition(), null);
                } else if (v == avatar) {
                    String avatarUrl = (String) avatar.getTag();
                    listener.openPhotoViewer(0, new String[] {avatarUrl});
                } else if (v == delete) {
                    listener.confirmDeleteNews(getAdapterPosition());
                } else if (itemView == v) {
                    if (news.getType() == 1) {
                        listener.openEventDetail(news.getEventId());
                    } else {
                        listener.replyToComment(getAdapterPosition(), null);
                    }
                } else if (v == likerInfo) {
                    listener.openClubPage(news.getId(), news.getLikerCount());
                } else if (v == bringToTop) {
                    if (news.isTop()) {
                        listener.confirmCancelTop(getAdapterPosition(), news);
                    } else {
                        listener.confirmBringToTop(getAdapterPosition(), news);
                    }
                } else if (v == shreBtn) {
                    // 跳转到分享界面
                    listener.shareNews(itemView);
                }
            }
        };

        // feedLevel, the creator id and the current user id together decide which management
        // controls appear below.
        int feedLevel = news.getFeedLevel();
        long creatorId = news.getUserId();
        long currentUserId = App.getInstance().getCurrentUserId();

        topFlag.setVisibility(news.isTop() ? View.VISIBLE : View.GONE);
        // Position 0 always shows both controls enabled. Position 1 shows them for the creator or
        // when feedLevel is neither 0 nor 1. Any other position hides bring-to-top and shows
        // delete only to the creator.
        if (position == 0) {
            bringToTop.setEnabled(true);
            bringToTop.setVisibility(View.VISIBLE);
            bringToTop.setText(!news.isTop() ? R.string.club_home_bring_to_top : R.string.club_home_cancel_top);

            delete.setEnabled(true);
            delete.setVisibility(View.VISIBLE);
        } else if (position == 1){
            boolean isLeader = feedLevel != 0 && feedLevel != 1;
            bringToTop.setEnabled(isLeader || creatorId == currentUserId);
            bringToTop.setVisibility(isLeader || creatorId == currentUserId ? View.VISIBLE : View.GONE);
            if (currentUserId == creatorId || isLeader) {
                bringToTop.setText(!news.isTop() ? R.string.club_home_bring_to_top : R.string.club_home_cancel_top);
            } else {
                bringToTop.setText(R.string.club_home_bring_to_top);
            }
            delete.setVisibility(isLeader || creatorId == currentUserId ? View.VISIBLE : View.GONE);
            delete.setEnabled(isLeader || creatorId == currentUserId);
        } else {
            bringToTop.setEnabled(false);
            bringToTop.setVisibility(View.GONE);
            bringToTop.setText(!news.isTop() ? R.string.club_home_bring_to_top : R.string.club_home_cancel_top);
            delete.setVisibility(creatorId == currentUserId ? View.VISIBLE : View.GONE);
            delete.setEnabled(creatorId == currentUserId);
        }

        // time <= 0: 尚未发送成功的动态
        boolean unsent = news.getTime() <= 0;


        // A time of 0 or below marks a post not yet sent, so both controls are hidden again even
        // when the branch above showed them.
        if (bringToTop.getVisibility() == View.VISIBLE) {
            bringToTop.setVisibility(unsent ? View.GONE : View.VISIBLE);
        }

        if (delete.getVisibility() == View.VISIBLE) {
            delete.setVisibility(unsent ? View.GONE : View.VISIBLE);
        }


        // Listeners are attached on every bind because the same views are reused for other posts.
        bringToTop.setOnClickListener(clickListener);
        delete.setOnClickListener(clickListener);

        // The share button is always hidden, but it still gets the listener.
        shreBtn.setVisibility(View.GONE);
        shreBtn.setOnClickListener(clickListener);
        commentBtn.setOnClickListener(clickListener);
        likeBtn.setOnClickListener(clickListener);
        likerInfo.setOnClickListener(clickListener);
        itemView.setOnClickListener(clickListener);

        // The avatar's listener set here is replaced at the setOnClickListener call below, so
        // userClickListener with the user id tag is the one that takes effect.
        String avatarUrl = news.getUserPicUrl();
        if (!TextUtils.isEmpty(avatarUrl)) {
            avatar.setOnClickListener(clickListener);
        } else {
            avatar.setOnClickListener(null);
        }
        avatar.setTag(news.getUserId());
        avatar.setOnClickListener(userClickListener);
        avatar.setAvatarMode(2);
        avatar.setAvatarForUrl(avatarUrl);
        avatar.setUserLevelText(news.getUserLevel());
        // isPro is true only for a non-null, non-empty pro name, and it is passed to the medal
        // binder.
        boolean isPro = false;
        if (news.getProName() != null && !news.getProName().isEmpty()) {
            avatar.setProTitle(news.getProName());
            avatar.setProVisible(true);
            isPro = true;
        } else {
            avatar.setProTitle(null);
            avatar.setProVisible(false);
        }
        MedalUtils.bindPlateAndMedalsStyled(news.getMedals(), medalContainer, news.getPlateNum(), isPro, context, news.getUserAvatarMedals());

        // -1 shows the sending text in blue and -2 the failed text in red. Any other value is
        // treated as seconds and multiplied by 1000 for Date, so 1500000000 becomes 1500000000000
        // ms.
        final long newsTime = news.getTime();
        if (newsTime == -1) {
            timeView.setText(R.string.post_queue_sending);
            timeView.setTextColor(context.getResources().getColor(R.color.global_blue_color));
        } else if (newsTime == -2) {
            timeView.setText(R.string.post_queue_send_failed);
            timeView.setTextColor(context.getResources().getColor(R.color.global_red_color));
        } else {
            String t = TimeFormatter.formatTime(new Date(newsTime * 1000));
            timeView.setText(t);
            timeView.setTextColor(context.getResources().getColor(R.color.md_grey_500));
        }
        List<NewsLiker> likers = news.getLikerList();
        List<NewsComment> comments = news.getComment();

        // The replies block shows when there are likers or comments. The divider shows only when
        // both exist.
        boolean hasLikes = likers != null && !likers.isEmpty();
        boolean hasComments = comments != null && !comments.isEmpty();
        bindComments(comments);
        bindLikers(likers, news.getLikerCount());
        likeBtn.setChecked(news.isLiked());

        newsReplies.setVisibility(hasComments || hasLikes ? View.VISIBLE : View.GONE);
        divider.setVisibility(hasComments && hasLikes ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows only the first liker's name together with the total count. It colours the first
     * liker.length() characters of the formatted text, so for the name "Ann" the span covers 0 to
     * 3. An empty or null list clears and hides the view.
     */
    private void bindLikers(List<NewsLiker> likers, int countLiked) {
        if (likers != null && !likers.isEmpty()) {
            likerInfo.setVisibility(View.VISIBLE);
            final String liker = likers.get(0).getUsername();
            int likeEnd = 0;
            likeEnd += liker.length();
            SpannableStringBuilder likerBuilder = new SpannableStringBuilder(context.getString(
                    R.string.club_simple_news_liker_fm,
                    liker,
                    countLiked
            ));

            likerBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(
                    context,
                    R.color.club_common_blue)),
                    0,
                    likeEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            likerInfo.setText(likerBuilder);
        } else {
            likerInfo.setText(null);
            likerInfo.setVisibility(View.GONE);
        }
    }

    /**
     * Comment rows carry their NewsComment as the tag. A row without a tag is ignored, and a
     * tagged row opens a reply to that comment.
     */
    private final View.OnClickListener commentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NewsComment comment = (NewsComment) v.getTag();
            if (comment != null) {
                listener.replyToComment(getAdapterPosition(), comment);
            }
        }
    };

    /**
     * Reuses existing TextView rows and inflates only the missing ones, then removes the extras.
     * With 5 old rows and 2 comments, rows 0 and 1 are rebound and 3 are removed. A null list
     * counts as 0, so all rows go and the list is hidden.
     */
    private void bindComments(List<NewsComment> comments) {
        final int commentCount = comments != null ? comments.size() : 0;
        final int commentColor = ContextCompat.getColor(context, R.color.club_common_blue);
        int childCount = 0;

        for (int index = 0; index < commentCount; index++, childCount++) {
            Context context = commentList.getContext();

            LayoutInflater inflater = LayoutInflater.from(commentList.getContext());
            if (index < commentCount) {
                NewsComment comment = comments.get(index);
                TextView commentText;
                if (index < commentList.getChildCount()) {
                    commentText = (TextView) commentList.getChildAt(index);
                } else {
                    commentText = (TextView) inflater.inflate(
                            R.layout.item_news_comment,
                            commentList,
                            false
                    );
                    commentList.addView(commentText);
                }

                String informedName = comment.getInformedUserName();
                String userName = comment.getUserName();
                // A comment with no informed user (id 0 or below) colours "name:" as a whole. For
                // "Bob" that is the span 0 to 4.
                SpannableStringBuilder sb = new SpannableStringBuilder(userName);
                if (comment.getInformedUserId() <= 0) {
                    // 只有评论主贴的
                    sb.append(":");
                    int end = sb.length();
                    sb.setSpan(
                            new ForegroundColorSpan(commentColor),
                            0,
                            end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    // 回复评论的
                    sb = new SpannableStringBuilder(userName);
                    sb.append(context.getString(R.string.club_simple_news_reply));
                    sb.append(informedName);
                    sb.append(":");


                    // In a reply, the first span colours the user name. The second starts two
                    // characters after it and runs past the informed name by one character. For
                    // "Bob" and "Al" the spans are 0 to 3 and 5 to 8.
                    int userNameEnd = userName.length();
                    sb.setSpan(
                            new ForegroundColorSpan(commentColor),
                            0,
                            userNameEnd,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    int replyEnd = userName.length() + 2;
                    int informedNameEnd = replyEnd + informedName.length() + 1;
                    sb.setSpan(
                            new ForegroundColorSpan(commentColor),
                            replyEnd,
                            informedNameEnd,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    );
                }
                // Spans are EXCLUSIVE_EXCLUSIVE, so the appended content text is not coloured.
                sb.append(comment.getContent());

                commentText.setTag(comment);
                commentText.setOnClickListener(commentClickListener);
                commentText.setText(sb);

            }
        }

        // Surplus rows are removed from index childCount on. Their tag and listener are cleared
        // first so no removed view keeps a comment.
        while (commentList.getChildCount() > childCount) {
            View child = commentList.getChildAt(childCount);
            child.setTag(null);
            child.setOnClickListener(null);
            commentList.removeView(child);
        }

        if (comments == null || comments.isEmpty()) {
            commentList.setVisibility(View.GONE);
        } else {
            commentList.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Formats the text, then for each argument finds the first occurrence of its string form and
     * applies colour, optional bold, and a size span when the size is above 0. "%s rode %s km"
     * with ("Tom", 12) gives "Tom rode 12 km", with spans 0 to 3 and 9 to 11. An argument that
     * first appears earlier in the text is highlighted there instead.
     */
    CharSequence formatHighlight(String content, @ColorInt int color, int textSizeSp, boolean bold, Object... args) {
        final Context context = itemView.getContext();
        final String text = String.format(content, args);
        final SpannableStringBuilder builder = new SpannableStringBuilder(text);
        for (Object arg : args) {
            final String key = String.valueOf(arg);
            final int start = text.indexOf(key);
            final int end = start + key.length();
            if (start != -1) {
                builder.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (bold) {
                    builder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (textSizeSp > 0) {
                    builder.setSpan(new AbsoluteSizeSpan(textSizeSp, true), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return builder;
    }

    /**
     * Same highlighting as formatHighlight, but the template comes from a string resource
     * formatted with args.
     */
    CharSequence formatHighlightRes(@StringRes int textRes, @ColorInt int color, int textSizeSp, boolean bold,  Object... args) {
        final Context context = itemView.getContext();
        final String text = context.getString(textRes, args);
        final SpannableStringBuilder builder = new SpannableStringBuilder(text);
        for (Object arg : args) {
            final String key = String.valueOf(arg);
            final int start = text.indexOf(key);
            final int end = start + key.length();
            if (start != -1) {
                builder.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (bold) {
                    builder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (textSizeSp > 0) {
                    builder.setSpan(new AbsoluteSizeSpan(textSizeSp, true), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return builder;
    }

    /**
     * Passes -1 as the size, so no size span is added.
     */
    CharSequence formatHighlightBold(@StringRes int fresId, @ColorInt int color, boolean bold, Object... args) {
        return formatHighlightRes(fresId, color, -1, bold, args);
    }

    /**
     * Only the first URL of a semicolon-separated list is shown. An empty or null list passes null
     * to the loader with the placeholder.
     */
    void loadImage(ImageView imageView, String urls, DisplayImageOptions options, int placeHolder) {
        String[] urlArray;
        if (!TextUtils.isEmpty(urls)) {
            urlArray = urls.split(";");
            ImageLoader3.getInstance().displayImage(urlArray[0], imageView, options, placeHolder);
        } else {
            ImageLoader3.getInstance().displayImage(null, imageView, options, placeHolder);
        }
    }

    /**
     * Uses ImageLoader3.defaultOptions as the display options.
     */
    void loadImage(ImageView imageView, String urls, int placeHolder) {
        loadImage(imageView, urls, ImageLoader3.defaultOptions, placeHolder);
    }
}
