/*
 * Shows one track segment inside SegmentDetailActivity: a list header with a map, the rider,
 * speed, time, a beaten-percentage figure, and best-record and route links, followed by a paged
 * comment list and a like button in the comment bar. onViewCreated builds the map fragment and the
 * comment adapter, then reads the segment from the activity and runs setSegment (header text and
 * the first comment request) and updateSegment (map drawing). Requests go out through
 * detailActivity, and the public on...Loaded and on...Result methods apply returned data to the
 * header, the adapter and the shared fields commentPage, likes and likePending. A MapTileChooser
 * can swap the map fragment at run time, and applyFullScreen animates the map between a 160 dp
 * strip and the full list height.
 */
package im.xingzhe.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.baidu.mapapi.model.LatLng;
import com.umeng.analytics.MobclickAgent;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.segment.MineSegmentGradeActivity;
import im.xingzhe.activity.segment.SegmentDetailActivity;
import im.xingzhe.activity.segment.SegmentRankActivity;
import im.xingzhe.activity.segment.WorkoutLikeDetailActivity;
import im.xingzhe.activity.workout.WorkoutDetailActivity;
import im.xingzhe.adapter.WorkoutCommentAdapter;
import im.xingzhe.adapter.Refreshable;
import im.xingzhe.settings.BaseSharedPreference;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.lib.widget.LockableListView;
import im.xingzhe.util.DensityUtil2;
import im.xingzhe.model.database.ITrackPoint;
import im.xingzhe.model.database.Lushu;
import im.xingzhe.model.database.User;
import im.xingzhe.model.database.WorkoutOther;
import im.xingzhe.model.json.TrackSegment;
import im.xingzhe.model.json.WorkoutComment;
import im.xingzhe.model.json.WorkoutLike;
import im.xingzhe.mvp.view.activity.RouteInfoActivity;
import im.xingzhe.util.CommentActions;
import im.xingzhe.util.CoordinateTransform;
import im.xingzhe.util.MedalUtils;
import im.xingzhe.util.ShareImageHelper;
import im.xingzhe.util.SportTypeResources;
import im.xingzhe.util.TimeFormatter;
import im.xingzhe.util.map.MapDefaults;
import im.xingzhe.util.map.MapTileChooser;
import im.xingzhe.util.ui.ActivityLaunchUtil;
import im.xingzhe.view.CircularProgress;
import im.xingzhe.view.CommentBar;
import im.xingzhe.view.UserAvatarView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Dependency: SegmentDetailActivity
 */
public class SegmentMapFragment extends BaseFragment implements View.OnClickListener
        , SegmentDetailActivity.SegmentDetailListener, CommentBar.OnCommentActionListener {

    /**
     * Host activity, set in onAttach by an unchecked cast, so this fragment can only be attached
     * to a SegmentDetailActivity. Segment data, comments and likes are all requested through it.
     */
    private SegmentDetailActivity detailActivity;

    /**
     * Number of comments per request. onCommentsLoaded treats a shorter page as the last one.
     */
    private final int pageSize = 10;
    /**
     * Passed unchanged to whichever map fragment onViewCreated creates; nothing in this class
     * changes it.
     */
    private int mapDisplayMode = 1; //线路在地图中显示的模式
    /**
     * Replaced by onFragmentReplaced when the tile chooser swaps fragments. The anonymous
     * listeners read this field at call time, so they follow the swap.
     */
    private BaseMapFragment mapFragment;
    /**
     * True once the current map has reported ready, and false again right after a swap.
     * isTileSelectable returns it, so the tile picker waits until the new map is ready.
     */
    private boolean mapMoved = false;
    private MapTileChooser mapSwitcher;
    /**
     * Built once in onViewCreated. bindZoomListener attaches it to the first map and to every
     * replacement.
     */
    private BaseMapFragment.MapReadyListener mapMoveListener;

    /**
     * Holds the header at position 0 and the comments after it. applyFullScreen locks its
     * scrolling in full-screen mode.
     */
    @InjectView(R.id.segmment_comment_list)
    LockableListView listView;
    /**
     * Hidden while in full-screen mode.
     */
    @InjectView(R.id.comment_container) ViewGroup commentContainer;
    private HeaderView header;
    /**
     * Toggled by the full-screen button and cleared by collapseFullScreen. applyFullScreen reads
     * it for the icon and the padding, so it must be set before each call.
     */
    private boolean isFullScreen = false;
    /**
     * Captured each time the map expands, then used as the starting offset when it collapses.
     */
    private int topMargin; //标题行容器的高度
    /**
     * Lets setSegment issue the first-page comment request only once, even if the segment is set
     * again.
     */
    private boolean commentsRequested = false;
    private TrackSegment trackSegment;
    /**
     * Value reported by isDataReady. updateSegment clears it and drawSegment sets it.
     */
    private boolean mapDrawn = false;
    private DecimalFormat avgSpeedFormat = new DecimalFormat("0.00");
    private CommentBar commentPanel;
    /**
     * Index of the next page to request. It is 0 for a fresh load, is advanced by onCommentsLoaded
     * after each full page, and is reset by reloadComments, resetCommentPage and a successful
     * comment.
     */
    private int commentPage = 0;
    /**
     * Comment chosen by tapping a list row. Null means a top-level comment, which is sent with
     * user id -1; onReplyCleared sets it back to null.
     */
    private WorkoutComment replyTarget;
    private WorkoutCommentAdapter commentAdapter;

    /**
     * Three avatar slots in the header, filled from the first three entries of likes.
     */
    private UserAvatarView[] likeAvatars;
    /**
     * Mirrors the like icon. onClick reads it to refuse a second like.
     */
    private boolean liked;
    /**
     * Like list from onLikesLoaded, newest first, which onLikeResult edits in place. It is null
     * until the first onLikesLoaded.
     */
    private List<WorkoutLike> likes;
    /**
     * Set when a like request goes out and cleared in onLikeResult. While it is true, further taps
     * on the like icon do nothing.
     */
    private boolean likePending;
    /**
     * Like icon inflated into the comment bar in onViewCreated.
     */
    ImageView likeView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.detailActivity = (SegmentDetailActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_segment_map, container, false);
        ButterKnife.inject(this, view);

        // Inflated with the list as parent only to get fitting layout params; addHeaderView
        // attaches it on the next line.
        header = new HeaderView(listView);
        // The false flag makes the header row unselectable. The list then has exactly one header,
        // which the item listeners subtract from each position.
        listView.addHeaderView(header.rootView, null, false);

        // The like avatars are not injected fields, so they are looked up in the header root by
        // hand.
        likeAvatars = new UserAvatarView[3];
        likeAvatars[0] = (UserAvatarView) header.rootView.findViewById(R.id.segment_like_avatar1);
        likeAvatars[1] = (UserAvatarView) header.rootView.findViewById(R.id.segment_like_avatar2);
        likeAvatars[2] = (UserAvatarView) header.rootView.findViewById(R.id.segment_like_avatar3);

        // Every click registered here is handled by onClick, which dispatches on the view id.
        header.seeWorkout.setOnClickListener(this);
        header.mapChangeBtn.setOnClickListener(this);
        header.zoomIn.setOnClickListener(this);
        header.zoomOut.setOnClickListener(this);
        header.fullScreenIcon.setOnClickListener(this);
        header.likeCount.setOnClickListener(this);

        header.bestGradeContainer.setOnClickListener(this);
        header.bestRankContainer.setOnClickListener(this);
        header.segmentLushuContainer.setOnClickListener(this);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A map type of 1 (the default) picks the Baidu fragment and any other value picks the OSM
        // one. The tile index defaults to 0 and is passed both to the factory and to
        // MapTileChooser.
        int choosedType = ((BaseSharedPreference) AppSettings.getInstance()).getInt("map_choose_type", 1);
        int choosedTile = ((BaseSharedPreference) AppSettings.getInstance()).getInt("map_choose_tile", 0);
        if (choosedType == 1) {
            // Baidu gets the default location converted with toGpsCoordinate at zoom 17. OSM gets
            // it converted with toGcj02 at zoom 15.
            LatLng center = CoordinateTransform.toGpsCoordinate(MapDefaults.getDefaultLocation());
            mapFragment = BaiduMapFragment.newInstance(center.latitude, center.longitude, false, 17f, mapDisplayMode, choosedTile);
        } else {
            LatLng center = CoordinateTransform.toGcj02(MapDefaults.getDefaultLocation());
            mapFragment = OsmMapFragment.newInstance(center.latitude, center.longitude, false, 15, mapDisplayMode, choosedTile);
        }
        // The chooser starts from the current fragment and tile, and calls back when a different
        // fragment should take over the map container.
        mapSwitcher = new MapTileChooser(header.mapChangeBtn, header.mapContent, mapFragment, choosedTile,
                new MapTileChooser.TileChangeListener() {
                    @Override
                    public void onFragmentReplaced(BaseMapFragment newFragment, int newType) {
                        // Callbacks for the same fragment are ignored. The overlays
                        // and listeners live on the fragment itself, so each replacement
                        // must get them again.
                        if (newFragment != null && !newFragment.equals(mapFragment)) {
                            mapFragment = newFragment;
                            mapFragment.addOverlay(detailActivity.getViewPager());
                            mapFragment.addOverlay(listView);
                            bindZoomListener();
                            // Reset so the tile picker stays locked until the new map reports
                            // ready.
                            mapMoved = false;
                            getChildFragmentManager().beginTransaction().replace(R.id.map_container, mapFragment).commit();
                        }
                    }

                    @Override
                    public boolean isTileSelectable() {
                        return mapMoved;
                    }

                    @Override
                    public void onMapIdTileChanged(long mapId, int type) {
                    }
                });
        // Registers the activity's view pager and the list with the first map. onFragmentReplaced
        // repeats this for each new map.
        mapFragment.addOverlay(detailActivity.getViewPager());
        mapFragment.addOverlay(listView);

        mapMoveListener = new BaseMapFragment.MapReadyListener() {
            @Override
            public void onMapReady(BaseMapFragment fragment) {
                mapMoved = true;
                // Only buttons that are currently disabled are checked here, and they come back on
                // when the zoom is inside the map's limits. Turning enabled buttons off is left to
                // onZoomChanged.
                if (!header.zoomIn.isEnabled()) {
                    float zoom = mapFragment.getZoomLevel();
                    float maxZoom = mapFragment.getZoomLimit(true);
                    if (zoom < maxZoom) {
                        header.zoomIn.setEnabled(true);
                    }
                }
                if (!header.zoomOut.isEnabled()) {
                    float zoom = mapFragment.getZoomLevel();
                    float minZoom = mapFragment.getZoomLimit(false);
                    if (zoom > minZoom) {
                        header.zoomOut.setEnabled(true);
                    }
                }
                // Each ready callback redraws trackSegment on a new thread. If the segment is
                // still null, drawSegment draws nothing but still sets mapDrawn.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        drawSegment(trackSegment);
                    }
                }).start();
            }
        };
        bindZoomListener();
        getChildFragmentManager().beginTransaction().add(R.id.map_container, mapFragment).commit();

        // The bar reports submissions and reply clearing back to onSubmit and onReplyCleared.
        commentPanel = new CommentBar(this, view, this, false);
        likeView = (ImageView) commentPanel.inflateExtraView(R.layout.layout_comment_collapsed_like);
        likeView.setOnClickListener(this);

        commentAdapter = new WorkoutCommentAdapter(getContext());
        // The adapter asks for more through this callback. commentPage already points one past the
        // last full page, so this fetches the next page.
        commentAdapter.setListener(new Refreshable() {
            @Override
            public void refresh() {
                detailActivity.loadComments(commentPage, pageSize);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions include the header, so position 1 maps to adapter item 0.
                WorkoutComment comment = commentAdapter.getItem(position - listView.getHeaderViewsCount());
                replyToComment(comment);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                WorkoutComment comment = commentAdapter.getItem(position - listView.getHeaderViewsCount());
                // A long press shows the comment actions with type 3 and the comment's workout id.
                CommentActions.showActions(getActivity(), 3, comment.getWorkoutId());
                return true;
            }
        });
        listView.setAdapter(commentAdapter);

        // Reads the activity's current segment. setSegment fills the header and requests comments,
        // then updateSegment draws the segment and drops the spinner.
        trackSegment = detailActivity.getSegment();
        setSegment(trackSegment);
        updateSegment(trackSegment);
    }

    @Override
    @SuppressLint("StringFormatInvalid")
    public void setSegment(final TrackSegment segment) {
        // Returns early for a null segment or a fragment that is not added, which also leaves
        // trackSegment unchanged.
        if (segment == null || !isAdded() || isDetached()) {
            return;
        }
        trackSegment = segment;
        // The spinner exists only until the first updateSegment, which nulls this field.
        if (header.mapProgress != null) {
            header.mapProgress.setVisibility(View.VISIBLE);
        }
        // segment.getWorkout() must be non-null here.
        WorkoutOther workout = segment.getWorkout();
        int sportType = workout.getSport();
        int sportDrawableId = SportTypeResources.getSportHistoryIconRes(sportType);
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), sportDrawableId, getActivity().getTheme());
        header.sportTypeView.setImageDrawable(drawable);
        header.titleView.setText(workout.getTitle());

        header.userName.setText(segment.getUserName());
        header.userAvatar.setAvatarMode(3);
        header.userAvatar.setAvatarForUrl(segment.getUserAvatar());
        header.userAvatar.setUserLevelText(segment.getLevel());
        header.userAvatar.setClickToOpenUserId(segment.getUserId());
        // Whether the rider has a pro title decides the avatar frame and is also passed to the
        // medal binding.
        boolean hasProTitle = true;
        if (segment.getProName() != null && !segment.getProName().isEmpty()) {
            header.userAvatar.setFrameVisible(true);
            header.userAvatar.setProTitle(segment.getProName());
        } else {
            header.userAvatar.setFrameVisible(false);
            header.userAvatar.setProTitle(null);
            hasProTitle = false;
        }

        MedalUtils.bindPlateAndMedalsStyled(segment.getMedalSmall()
                , header.medalContainer
                , segment.getPlateNum()
                , hasProTitle
                , getActivity()
                , segment.getUserAvatarMedals());

        // Two fixed decimals, e.g. 25.456 becomes "25.46".
        header.speedView.setText(avgSpeedFormat.format(segment.getAvs()));
        String timeStr = TimeFormatter.formatDuration(segment.getDuration(), 2);
        header.timeView.setText(timeStr);
        DecimalFormat df = new DecimalFormat("00%");
        // Rank 5 of 20 gives 0.25 and shows "75%". A value above 1, including Infinity from a
        // positive rank over 0 challengers, becomes 1 and shows "00%". A value of 0 or less shows
        // "100%". A value between 0 and 0.01 becomes 0.01, so rank 1 of 1000 shows "99%".
        float percent = segment.getRank() * 1.0f / segment.getChallengeCount();
        if (percent > 1) {
            percent = 1;
        } else if (percent <= 0) {
            percent = 0;
        } else if (percent < 0.01f) {
            percent = 0.01f;
        }
        header.beatNumView.setText(df.format(1 - percent));

        header.lushuTitleView.setText(segment.getLushuTitle());
        TrackSegment.BestWorkout bestWorkout = segment.getBestWorkout();
        // Without a best workout, the best rank and best time views keep whatever text they
        // already had.
        if (bestWorkout != null) {
            String rankIndex = getString(R.string.segment_rank_placeholder, String.valueOf(bestWorkout.getRank()));
            header.bestRankView.setText(rankIndex);
            String timeStr2 = TimeFormatter.formatDuration(bestWorkout.getDuration(), 2);
            header.bestGradeView.setText(timeStr2);
        }

        // show icon
        int cadenceSource = segment.getCadence_source();
        int heartSource = segment.getHeart_source();
        int locSource = segment.getLocSource();
        boolean is3d = workout.isThreedWorkout();
        Drawable drawableICO = ShareImageHelper.getWorkoutIcons(
                getActivity(),
                cadenceSource,
                heartSource,
                locSource,
                true, is3d);
        // A null icon drawable hides the view.
        header.segmentIcons.setVisibility(drawableICO == null ? View.GONE : View.VISIBLE);
        header.segmentIcons.setImageDrawable(drawableICO);

        int commentCount = workout.getCommentCount();
        // A count of 0 or less shows "0", 100 and above shows "99+", and anything in between shows
        // as is.
        String commentCountStr;
        if (commentCount <= 0) {
            commentCountStr = getString(R.string.lushu_info_label_comment_num , "0");
        } else if (commentCount >= 100) {
            commentCountStr = getString(R.string.lushu_info_label_comment_num , "99+");
        } else {
            commentCountStr = getString(R.string.lushu_info_label_comment_num , String.valueOf(commentCount));
        }
        header.commentCount.setText(commentCountStr);

        int likeCount = workout.getLikeCount();
        // A count of 0 or less shows "0", above 100 shows "99+", and 1 to 100 shows the number.
        // For exactly 1 the first character of the formatted text is dropped. updateLikeAvatars
        // applies the same rules.
        String likeText;
        if (likeCount <= 0) {
            likeText = getString(R.string.workout_like_count_fm, "0");
        } else if (likeCount > 100) {
            likeText = getString(R.string.workout_like_count_fm, "99+");
        } else {
            likeText = getString(R.string.workout_like_count_fm, String.valueOf(likeCount));
            if (likeCount < 2) {
                likeText = likeText.substring(1);
            }
        }
        header.likeCount.setText(likeText);
        // The icon starts from the workout's stored like state.
        setLiked(workout.isLike());

        if (!commentsRequested) {
            detailActivity.loadComments(commentPage, pageSize);
            commentsRequested = true;
        }
    }

    @Override
    public void updateSegment(TrackSegment segment) {
        if (segment == null || !isAdded() || isDetached()) {
            return;
        }
        // drawSegment sets this back to true whether or not anything was drawn.
        mapDrawn = false;
        drawSegment(segment);
        if (header.mapProgress != null) {
            // The spinner is removed from the layout and the field nulled, so later setSegment
            // calls no longer touch it.
            header.mapContent.removeView(header.mapProgress);
            header.mapProgress = null;
        }
    }

    public void reloadComments() {
        if (!isAdded() || isDetached()) {
            return;
        }
        // With commentPage back at 0, onCommentsLoaded passes true as the adapter's first-page
        // flag.
        commentPage = 0;
        detailActivity.loadComments(commentPage, pageSize);
    }

    public void resetCommentPage() {
        // Only rewinds the counter; no request is sent.
        commentPage = 0;
    }

    private void replyToComment(WorkoutComment comment) {
        replyTarget = comment;
        // Shows the replied-to user's name in the comment bar. onSubmit later sends that comment's
        // user id.
        commentPanel.setReplyTarget(comment.getUserName());
    }

    public void onCommentsLoaded(List<WorkoutComment> comments, int totalCount) {
        if (!isAdded() || isDetached()) {
            return;
        }
        // The second argument is true only for page 0.
        commentAdapter.reloadItems(comments, commentPage == 0);
        // A page shorter than pageSize ends paging. A full page advances commentPage and re-arms
        // the adapter: 10 comments on page 0 move it to 1, while 7 comments leave it where it is.
        if (comments.size() < pageSize) {
            commentAdapter.setEditable(false);
        } else {
            commentPage++;
            commentAdapter.setEditable(true);
            commentAdapter.resetLoaded();
        }
        String text;
        // Only negative totals become "0", and 100 or more shows "99+".
        if (totalCount < 0) {
            text = getString(R.string.lushu_info_label_comment_num , "0");
        } else if (totalCount >= 100) {
            text = getString(R.string.lushu_info_label_comment_num , "99+");
        } else {
            text = getString(R.string.lushu_info_label_comment_num , String.valueOf(totalCount));
        }
        header.commentCount.setText(text);
        // Shown only when the first page comes back empty.
        header.commentNone.setVisibility(comments.isEmpty() && commentPage == 0 ? View.VISIBLE : View.GONE);
    }

    public void onLikesLoaded(List<WorkoutLike> likes, int likeCount) {
        Collections.reverse(likes); // 后来点的排在前面
        // The reversed list is the caller's own object. It is kept by reference and edited later
        // by onLikeResult.
        this.likes = likes;
        updateLikeAvatars(likes, likeCount);
    }

    @Override
    public void onSubmit(CharSequence text, List<String> photos) {
        // Empty or null text is rejected with a toast and nothing is sent.
        if (TextUtils.isEmpty(text)) {
            showToastRes(R.string.topic_create_toast_content_empty);
            return;
        }
        // Sends the text with an empty second argument and the reply target's user id, or -1 for a
        // top-level comment.
        detailActivity.sendComment(text.toString(), "", replyTarget == null ? -1 : replyTarget.getUserId());
    }

    public void onLikeResult(boolean success) {
        if (!isAdded() || isDetached()) {
            return;
        }
        // Cleared first, so a failed request also allows another tap.
        likePending = false;
        // trackSegment and its workout must be non-null here.
        WorkoutOther workout = trackSegment.getWorkout();
        if (success) {
            MobclickAgent.onEventValue(getActivity(), "v20_segement_xing", null, 1);
            int likeCount = workout.getLikeCount();
            // The workout's stored flag still holds the state from before the request, because
            // onClick changed only the icon. A stored true means this was an unlike: the count
            // drops by one, floored at 0.
            if (workout.isLike()) {
                --likeCount;
                likeCount = likeCount < 0 ? 0 : likeCount;
                setLiked(false);
                workout.setIsLike(false);
                long myId = App.getInstance().getCurrentUserId();
                // For a positive current user id, the first like carrying that id is removed and
                // the avatars are redrawn. If none matches, neither the list nor the count text
                // changes.
                if (myId > 0) {
                    int i = 0;
                    for (; i < likes.size(); ++i) {
                        if (myId == likes.get(i).getUserId()) {
                            break;
                        }
                    }
                    if (i < likes.size()) {
                        likes.remove(i);
                        updateLikeAvatars(likes, likeCount);
                    }
                }
            } else {
                ++likeCount;
                setLiked(true);
                workout.setIsLike(true);
                User me = App.getInstance().getCurrentUser();
                // The current user is put at the front so the new like fills the first avatar
                // slot. Without a user or a loaded list, only the icon and the stored count
                // change.
                if (me != null && likes != null) {
                    WorkoutLike like = new WorkoutLike();
                    like.setPicUrl(me.getPhotoUrl());
                    like.setUserId(me.getUid());
                    like.setUserName(me.getName());
                    likes.add(0, like);
                    updateLikeAvatars(likes, likeCount);
                }
            }
            // The adjusted count is written back to the workout in both branches.
            workout.setLikeCount(likeCount);
        } else {
            // On failure the icon returns to the workout's stored state, undoing the early change
            // made in onClick.
            setLiked(workout.isLike());
            showToastRes(R.string.workout_toast_like_failed);
        }
    }

    public void setLiked(boolean liked) {
        likeView.setImageResource(liked ? R.drawable.btn_rect_like : R.drawable.ic_like_grey);
        this.liked = liked;
    }

    @Override
    public void onReplyCleared() {
        replyTarget = null;
    }

    public void onCommentResult(boolean success) {
        if (!isAdded() || isDetached()) {
            return;
        }
        if (success) {
            showToastRes(R.string.toast_comment_success);
            // After a successful post, comments are fetched again from page 0.
            commentPage = 0;
            detailActivity.loadComments(commentPage, pageSize);
        } else {
            showToastRes(R.string.toast_comment_failed);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.zoomIn:
                if (mapFragment != null) {
                    mapFragment.zoomIn();
                }
                break;
            case R.id.zoomOut:
                if (mapFragment != null) {
                    mapFragment.zoomOut();
                }
                break;
            case R.id.fullScreenIcon:
                isFullScreen = !isFullScreen;
                applyFullScreen(isFullScreen);
                break;
            case R.id.mapChangeBtn:
                mapSwitcher.showPopup();
                break;
            case R.id.comment_like:
                // An existing like shows a toast, and a request still in flight makes the tap do
                // nothing.
                if (liked) {
                    showToastRes(R.string.toast_already_liked);
                    break;
                } else if (likePending) {
                    return;
                }
                ActivityLaunchUtil.showLikeBubble(v);
                // The icon turns on before the request, so likeWorkout always receives true here.
                setLiked(true);
                detailActivity.likeWorkout(liked);
                likePending = true;
                break;
            case R.id.segment_detail_see_workout:
                if (trackSegment == null) {
                    return;
                }
                WorkoutDetailActivity.start(getActivity(), trackSegment.getWorkout());
                break;
            case R.id.segment_like_count:
                if (trackSegment == null) {
                    return;
                }
                Intent intent = new Intent(getActivity(), WorkoutLikeDetailActivity.class);
                intent.putExtra("workoutId", trackSegment.getWorkoutId());
                startActivity(intent);
                break;
            case R.id.segment_best_grade_container:
                if (trackSegment == null) {
                    return;
                }
                Intent grade_intent = new Intent(getActivity(), MineSegmentGradeActivity.class);
                // The point list is taken off the segment while it is put in the intent and the
                // activity is started, so the extra carries no points. It is put back afterwards
                // because this fragment still uses the segment.
                List<ITrackPoint> pointList = trackSegment.getPointList();
                trackSegment.setPointList(null);
                grade_intent.putExtra("segment", trackSegment);
                startActivity(grade_intent);
                trackSegment.setPointList(pointList);
                break;
            case R.id.segment_best_rank_container:
                if (trackSegment == null) {
                    return;
                }
                User user = new User();
                // The user id is narrowed to int for setUid.
                user.setUid((int) trackSegment.getUserId());
                user.setPhotoUrl(trackSegment.getUserAvatar());
                user.setName(trackSegment.getUserName());
                SegmentRankActivity.start(getActivity(), trackSegment.getLushuId(), user,
                        trackSegment.getLushuTitle(), trackSegment.getLushuDistance());
                break;
            case R.id.segment_detail_lushu_container:
                if (trackSegment == null) {
                    return;
                }
                // Only the server id is set on the route. The cast picks the Parcelable putExtra
                // overload.
                Lushu lushu = new Lushu();
                lushu.setServerId(trackSegment.getLushuId());
                Intent lushu_intent = new Intent(getActivity(), RouteInfoActivity.class);
                lushu_intent.putExtra("lushu", (Parcelable) lushu);
                startActivity(lushu_intent);
                break;
        }
    }

    @Override
    public List<View> getViews() {
        // As a side effect, the header switches to the compact share layout and stays there until
        // setShareMode(false) is called.
        setShareMode(true);
        // Three entries in order: the info block, null in the middle slot, and the rank/route
        // block.
        List<View> viewList = new ArrayList<>(3);
        viewList.add(header.segmentInfoView);
        viewList.add(null);
        viewList.add(header.rankLushuContainer);
        return viewList;
    }

    @Override
    public boolean isDataReady() {
        return mapDrawn;
    }

    @Override
    public void setShareMode(boolean isCompactLayout) {
        // Compact mode hides the three arrows and the grade and rank dividers, and shows the share
        // divider; the other mode does the reverse.
        if (isCompactLayout) {
            header.rankMore.setVisibility(View.GONE);
            header.gradeMore.setVisibility(View.GONE);
            header.lushuMore.setVisibility(View.GONE);
            header.mViewLineGrade.setVisibility(View.GONE);
            header.mViewLineRank.setVisibility(View.GONE);
            header.mViewLineShare.setVisibility(View.VISIBLE);
        } else {
            header.rankMore.setVisibility(View.VISIBLE);
            header.gradeMore.setVisibility(View.VISIBLE);
            header.lushuMore.setVisibility(View.VISIBLE);
            header.mViewLineGrade.setVisibility(View.VISIBLE);
            header.mViewLineRank.setVisibility(View.VISIBLE);
            header.mViewLineShare.setVisibility(View.GONE);
        }
    }

    public boolean collapseFullScreen() {
        // Returns true only when it left full-screen mode, and false when nothing changed.
        if (isFullScreen) {
            isFullScreen = false;
            applyFullScreen(false);
            return true;
        }
        return false;
    }

    /**
     * Called on the main thread from updateSegment and on a worker thread from onMapReady.
     * Location tracking is turned off before the workout and the segment are shown.
     */
    void drawSegment(final TrackSegment segment) {
        if (segment != null && null != mapFragment) {
            mapFragment.setLocationTracking(false);
            mapFragment.showWorkout(segment.getWorkout(), true, true);
            mapFragment.showSegment(segment, true);
        }
        // Set even when the segment or the map is null, so isDataReady can report true with
        // nothing drawn.
        mapDrawn = true;
    }

    /**
     * Holds the list header's views, bound by ButterKnife from header_segment_map. The fields stay
     * package-visible because the generated injector assigns them directly.
     */
    class HeaderView {

        private View rootView;
        // 顶行，标题
        @InjectView(R.id.segment_detail_title_container)
        ViewGroup topContainer;
        @InjectView(R.id.map_loading_progress)
        CircularProgress mapProgress;
        @InjectView(R.id.map_content)
        RelativeLayout mapContent;
        @InjectView(R.id.segment_detail_see_workout)
        TextView seeWorkout;
        @InjectView(R.id.segment_detail_sport)
        ImageView sportTypeView;
        @InjectView(R.id.segment_detail_title)
        TextView titleView;

        @InjectView(R.id.segment_detail_user_name)
        TextView userName;
        @InjectView(R.id.segment_detail_user_avatar)
        UserAvatarView userAvatar;
        @InjectView(R.id.medal_container_layout)
        LinearLayout medalContainer;
        @InjectView(R.id.segment_detail_avg_speed)
        TextView speedView;
        @InjectView(R.id.segment_detail_time)
        TextView timeView;
        @InjectView(R.id.segment_detail_similarity)
        TextView beatNumView;

        @InjectView(R.id.segment_rank_lushu_container)
        ViewGroup rankLushuContainer;
        @InjectView(R.id.segment_best_grade_container)
        ViewGroup bestGradeContainer;
        @InjectView(R.id.segment_best_rank_container)
        ViewGroup bestRankContainer;
        @InjectView(R.id.segment_detail_lushu_container)
        ViewGroup segmentLushuContainer;
        // 最佳成绩，路书
        @InjectView(R.id.segment_best_rank)
        TextView bestRankView;
        @InjectView(R.id.segment_best_grade)
        TextView bestGradeView;
        @InjectView(R.id.segment_lushu_name)
        TextView lushuTitleView;
        @InjectView(R.id.segment_detail_lushu_more)
        ImageView lushuMore;
        @InjectView(R.id.segment_detail_best_grade_more)
        ImageView rankMore;
        @InjectView(R.id.segment_detail_best_rank_more)
        ImageView gradeMore;
        @InjectView(R.id.iv_segment_icons)
        ImageView segmentIcons;

        @InjectView(R.id.segment_detail_info)
        LinearLayout segmentInfoView;
        @InjectView(R.id.segment_comment_count)
        TextView commentCount;
        @InjectView(R.id.segment_like_count)
        TextView likeCount;
        // 布局按钮
        @InjectView(R.id.mapChangeBtn)
        ImageButton mapChangeBtn;
        @InjectView(R.id.fullScreenIcon)
        ImageButton fullScreenIcon;
        @InjectView(R.id.zoomView)
        LinearLayout zoomView;
        @InjectView(R.id.zoomIn)
        ImageButton zoomIn;
        @InjectView(R.id.zoomOut)
        ImageButton zoomOut;
        @InjectView(R.id.segment_comment_none)
        View commentNone;
        @InjectView(R.id.view_line_grade)
        View mViewLineGrade;
        @InjectView(R.id.view_line_rank)
        View mViewLineRank;
        @InjectView(R.id.view_line_share)
        View mViewLineShare;

        HeaderView(ViewGroup parent) {
            // Inflated with the list as parent for layout params but not attached; the fragment
            // attaches it with addHeaderView.
            rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_segment_map, parent, false);
            ButterKnife.inject(this, rootView);
        }
    }

    private void updateLikeAvatars(List<WorkoutLike> likes, int likeCount) {
        // A null list changes nothing, not even the count text.
        if (likes == null) {
            return;
        }
        // Exactly three slots: with 2 likes, slots 0 and 1 show those avatars and slot 2 is
        // hidden.
        for (int n = 0; n < 3; ++n) {
            if (n < likes.size()) {
                likeAvatars[n].setVisibility(View.VISIBLE);
                String url = likes.get(n).getPicUrl();
                likeAvatars[n].setAvatarMode(4);
                likeAvatars[n].setAvatarForUrl(url);
            } else {
                likeAvatars[n].setVisibility(View.GONE);
            }
        }
        String text;
        if (likeCount <= 0) {
            text = getString(R.string.workout_like_count_fm, "0");
        } else if (likeCount > 100) {
            text = getString(R.string.workout_like_count_fm, "99+");
        } else {
            text = getString(R.string.workout_like_count_fm, String.valueOf(likeCount));
            if (likeCount < 2) {
                text = text.substring(1);
            }
        }
        header.likeCount.setText(text);
    }

    public void setMapLayer(BaseMapFragment.BitmapCallback callback) {
        // With no map fragment the callback is never invoked.
        if (null != mapFragment) {
            mapFragment.snapshot(callback);
        }
    }

    private void applyFullScreen(boolean full) {
        // Uses the field rather than the argument. Both callers set isFullScreen to the same value
        // before calling.
        header.fullScreenIcon.setImageResource(isFullScreen
                ? R.drawable.fullscreen_back_icon
                : R.drawable.fullscreen_icon);
        // Map switching and zoom controls appear only in full screen, while the comment bar and
        // list scrolling are turned off there.
        header.mapChangeBtn.setVisibility(full ? View.VISIBLE : View.GONE);
        header.zoomView.setVisibility(full ? View.VISIBLE : View.GONE);
        commentContainer.setVisibility(full ? View.GONE : View.VISIBLE);
        listView.setScrollable(!full);

        FragmentActivity activity = getActivity();

        // 40 dp of bottom padding in normal mode, none in full screen.
        int bottomPadding = isFullScreen ? 0 : DensityUtil2.dpToPx(activity, 40f);
        listView.setPadding(0 , 0 , 0 ,bottomPadding);
        if (full) {
            // Scrolls to the top so the map header is the visible row before it grows.
            listView.setSelection(0);
            //设置地图缩放按钮位置
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) header.fullScreenIcon.getLayoutParams();
            // The full-screen button sits 112 dp from the bottom in full screen and 16 dp in
            // normal mode, and 16 dp from the right in both.
            params.setMargins(0 , 0 , DensityUtil2.dpToPx(activity, 16f), DensityUtil2.dpToPx(activity, 112f));
            header.fullScreenIcon.setLayoutParams(params);
            final int listViewHeight = listView.getHeight();
            ValueAnimator animator = new ValueAnimator();
            animator.setDuration(300);
            animator.setInterpolator(new LinearInterpolator());
            // The title row height is read now and kept for the collapse animation.
            topMargin = header.topContainer.getHeight();

            // Over 300 ms the map grows from its current height to the list's height, while the
            // title row and the map shift up by as much as the title height. With a 1200 px list
            // and a 150 px title, the last frame sets height 1200 and translation -150, moving the
            // title row up by its full height.
            animator.setValues(
                    PropertyValuesHolder.ofInt("height", header.mapContent.getHeight(), listViewHeight),
                    PropertyValuesHolder.ofInt("margin", 0, topMargin)
            );
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    ViewGroup.LayoutParams params = header.mapContent.getLayoutParams();
                    int height = (int) animation.getAnimatedValue("height");
                    params.height = height;
                    header.mapContent.setLayoutParams(params);
                    int margin = (int) animation.getAnimatedValue("margin");
                    header.topContainer.setTranslationY(-margin);
                    header.mapContent.setTranslationY(-margin);
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                LatLng center;

                // The map center is saved before the resize and restored when the animation ends,
                // so the map keeps pointing at the same place.
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    center = mapFragment.getCenter();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    listView.setSelection(0);
                    mapFragment.moveTo(center.latitude, center.longitude);
                    center = null;
                }
            });
            animator.start();
        } else {
            //设置地图缩放按钮位置
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) header.fullScreenIcon.getLayoutParams();
            params.setMargins(0 , 0 , DensityUtil2.dpToPx(activity, 16f),  DensityUtil2.dpToPx(activity, 16f));
            header.fullScreenIcon.setLayoutParams(params);

            // Collapsing animates back to a fixed 160 dp and moves the offset from the saved title
            // height back to 0.
            int height = DensityUtil2.dpToPx(activity, 160);
            ValueAnimator animator = new ValueAnimator();
            animator.setDuration(300);
            animator.setInterpolator(new LinearInterpolator());
            animator.setValues(
                    PropertyValuesHolder.ofInt("height", header.mapContent.getHeight(), height),
                    PropertyValuesHolder.ofInt("margin", topMargin, 0)
            );
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    ViewGroup.LayoutParams params = header.mapContent.getLayoutParams();
                    int height = (int) animation.getAnimatedValue("height");
                    params.height = height;
                    header.mapContent.setLayoutParams(params);
                    int margin  = (int) animation.getAnimatedValue("margin");
                    header.topContainer.setTranslationY(-margin);
                    header.mapContent.setTranslationY(-margin);
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                LatLng center;

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // Same center save and restore as when expanding.
                    center = mapFragment.getCenter();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    mapFragment.moveTo(center.latitude, center.longitude);
                    center = null;
                }
            });
            animator.start();
        }
    }

    private void bindZoomListener() {
        // Does nothing before a map exists.
        if (mapFragment == null) {
            return;
        }
        // The ready listener goes on every map, so onMapReady runs again for replacements.
        mapFragment.setMapListener(mapMoveListener);
        mapFragment.setMapEventListener(new BaseMapFragment.MapEventListener<Object, Object, Object, Object>() {
            @Override
            public void onMapClick(Object map, Object point) {
            }

            @Override
            public void onMapLongClick(Object map, Object point) {

            }

            @Override
            public void onZoomChanged(float zoom) {
                // Each zoom change flips only a button whose state no longer fits. Zoom in turns
                // off at or above the max and back on below it; zoom out turns off at or below the
                // min and back on above it. With a max of 19, zoom 19 disables zoom in and a later
                // 18 enables it.
                if (header.zoomIn.isEnabled()) {
                    float maxZoom = mapFragment.getZoomLimit(true);
                    if (zoom  >= maxZoom) {
                        header.zoomIn.setEnabled(false);
                    }
                } else {
                    float maxZoom = mapFragment.getZoomLimit(true);
                    if (zoom < maxZoom) {
                        header.zoomIn.setEnabled(true);
                    }
                }
                if (header.zoomOut.isEnabled()) {
                    float minZoom = mapFragment.getZoomLimit(false);
                    if (zoom <= minZoom) {
                        header.zoomOut.setEnabled(false);
                    }
                } else {
                    float minZoom = mapFragment.getZoomLimit(false);
                    if (zoom > minZoom) {
                        header.zoomOut.setEnabled(true);
                    }
                }
            }

            @Override
            public void onMapStatusChanged(Object map, boolean finish) {
            }

            @Override
            public void onPolylineClick(Object polyline) {
            }

            @Override
            public void onMarkerClick(Object marker) {
            }
        });
    }

}
