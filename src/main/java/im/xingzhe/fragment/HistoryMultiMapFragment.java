/*
 * Drives the map-and-details page of a workout detail screen. A map fragment sits behind a
 * LockableListView; the list's header shows the rider, the statistics, slopes, heat, likes and
 * 3D-route actions, and its rows are paged comments. The host WorkoutDetailActivity pushes data in
 * through setWorkout, updateWorkout and the on...Loaded callbacks. This fragment calls back into
 * the host to load and post comments, send likes and change map visibility. setWorkout picks and
 * commits a map fragment and binds its listeners; that map's ready callback runs loadMap, which
 * draws the track and, where stored pace points exist, the pace markers. Fields such as workout,
 * mapFragment, mapId, fullScreen and commentPage carry state between these paths, so onViewCreated
 * must have built the header and listeners first.
 */
package im.xingzhe.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.baidu.mapapi.model.LatLng;
import com.bumptech.glide.Glide;
import com.github.mikephil.charting.charts.LineChart;
import com.umeng.analytics.MobclickAgent;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.WebActivity;
import im.xingzhe.activity.segment.SegmentDetailActivity;
import im.xingzhe.activity.segment.WorkoutLikeDetailActivity;
import im.xingzhe.activity.slope.SlopeChartActivity;
import im.xingzhe.activity.slope.SlopeChart;
import im.xingzhe.activity.workout.WorkoutDetailActivity;
import im.xingzhe.adapter.WorkoutCommentAdapter;
import im.xingzhe.adapter.Refreshable;
import im.xingzhe.settings.BaseSharedPreference;
import im.xingzhe.settings.LevelManager;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.lib.widget.LockableListView;
import im.xingzhe.model.WorkoutDatabaseHelper;
import im.xingzhe.model.database.IWorkout;
import im.xingzhe.model.database.LevelHP;
import im.xingzhe.model.database.PacePoint;
import im.xingzhe.model.database.ProPerms;
import im.xingzhe.model.database.User;
import im.xingzhe.model.database.Workout;
import im.xingzhe.model.database.WorkoutOther;
import im.xingzhe.model.json.HeatRecordBean;
import im.xingzhe.model.json.ServerCodeJson;
import im.xingzhe.model.json.ServerUser;
import im.xingzhe.model.json.TrackSegment;
import im.xingzhe.model.json.UserAvatarMedal;
import im.xingzhe.model.json.WorkoutComment;
import im.xingzhe.model.json.WorkoutLike;
import im.xingzhe.model.json.WorkoutSlopeBean;
import im.xingzhe.model.json.WorkoutSlopePointBean;
import im.xingzhe.model.json.level.RuleConsume;
import im.xingzhe.network.NetSubscribe;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.util.JsonUtils;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.MedalUtils;
import im.xingzhe.util.CommentActions;
import im.xingzhe.util.ShareImageHelper;
import im.xingzhe.util.SportTypeResources;
import im.xingzhe.util.SportTextFormatter;
import im.xingzhe.util.text.ColorClickableSpan;
import im.xingzhe.util.AppUtils;
import im.xingzhe.util.TimeFormatter;
import im.xingzhe.util.CoordinateTransform;
import im.xingzhe.util.map.CtfIconHelper;
import im.xingzhe.util.map.MapDefaults;
import im.xingzhe.util.map.MapTileChooser;
import im.xingzhe.util.ui.ActivityLaunchUtil;
import im.xingzhe.util.ui.AnimationUtil;
import im.xingzhe.util.text.TextSpanUtils;
import im.xingzhe.view.CircularProgress;
import im.xingzhe.view.UserAvatarView;
import im.xingzhe.view.StyledAlertDialogBuilder;
import im.xingzhe.view.ProgressDialogHelper;
import im.xingzhe.view.CommentBar;
import im.xingzhe.view.GoProDialog;
import im.xingzhe.util.DensityUtil2;
import im.xingzhe.chat.jump.IntentJumper;
import im.xingzhe.calc.PaceTracker;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * One onClick serves every header button registered in onCreateView, the like button placed in the
 * comment bar and the workout_detail_exception_link id. The comment bar reports submits and
 * cleared replies through onSubmit and onReplyCleared.
 */
public class HistoryMultiMapFragment extends BaseFragment implements View.OnClickListener,
        WorkoutDetailActivity.WorkoutTab, CommentBar.OnCommentActionListener {

    /**
     * The header sits at adapter position 0 ahead of the comment rows, so every click position
     * must have getHeaderViewsCount subtracted before it indexes the comment adapter.
     */
    @InjectView(R.id.workout_comment_list)
    LockableListView listView;
    @InjectView(R.id.comment_container)
    ViewGroup commentContainer;

    /**
     * Inflated into the comment bar in onViewCreated. Its image always mirrors the liked flag
     * because both are changed together in setLiked.
     */
    ImageView commentLikeButton;

    /**
     * Created lazily by showToast while a map-hide request is pending, and closed by dismissToast
     * when setMapHidden applies the result.
     */
    private ProgressDialogHelper loadingToast;

    private HeaderView header;
    /**
     * Captured when entering full screen and reused as the starting offset of the exit animation.
     * Until full screen has been entered once it stays 0.
     */
    private int topContainerHeight;
    private CommentBar commentView;
    private WorkoutCommentAdapter commentAdapter;
    private WorkoutDetailActivity detailActivity;
    /**
     * Three fixed slots for the newest likers, filled or hidden by updateLikeViews; lists shorter
     * than three hide the spare slots.
     */
    private UserAvatarView[] likeAvatars;

    /**
     * 分段路书 view
     * 用于生成长图
     */
    private List<View> segmentViews;
    private IWorkout workout;
    /**
     * Read only by setShareMode(false) to format the segment count text.
     */
    private int segmentTotal = 0;

    /**
     * Null before setWorkout and after the no-track path swaps in emptyMapFragment. Zoom,
     * map-change and hide clicks check it; overlay drawing calls it directly.
     */
    private BaseMapFragment mapFragment;
    /**
     * Set only when the no-track path runs; setMapCallback falls back to it for the share bitmap
     * when there is no real map.
     */
    private EmptyMapFragment emptyMapFragment;
    private MapTileChooser mapChangePopup;

    /**
     * Filled by onSlopeLoaded; drawSlopeMarkers returns early while it is null, so slope markers
     * appear only after this arrives.
     */
    WorkoutSlopeBean slopeBean;
    WorkoutSlopePointBean slopePoint;
    /**
     * Becomes true once a slope overview list is non-empty, after which every later onMapReady
     * redraws the slope markers on the new map.
     */
    private boolean hasSlopeOverview = false;
    /**
     * Always two decimals, e.g. 25.9 becomes "25.90" and 0 becomes "0.00".
     */
    private DecimalFormat speedFormat = new DecimalFormat("0.00");

    /**
     * Passed unchanged to both map fragment factories in setWorkout.
     */
    private int mapStyle = 1;
    /**
     * Values above 999 make setWorkout build an OsmMapFragment and make showPaceMarkers skip the
     * GCJ-02 conversion. It is re-read from workout.getMapId() before most uses, so the workout is
     * the lasting source.
     */
    private int mapId;

    /**
     * Set true by onMapReady and false when the tile chooser swaps fragments; isTileSelectable
     * returns it, so a new tile cannot be picked until the replacement map reports ready.
     */
    private boolean mapChanged = false;
    /**
     * Toggled by paceSwitchBtn and forced true by loadMap when pace points exist; it decides
     * whether the next tap shows or hides the pace layer.
     */
    private boolean paceShown = false;
    /**
     * When true the slope marker layer is cleared and the toggle shows its "show" state; when
     * false the markers are redrawn.
     */
    private boolean slopeChartShown = false;
    /**
     * Flipped by the full-screen button and by handleBackPressed; setMapHidden also reads it to
     * decide whether the map-change button may show.
     */
    private boolean fullScreen = false;
    /**
     * Makes setWorkout request the first comment page just once, even though the host may call
     * setWorkout more than once.
     */
    private boolean commentsLoaded = false;
    /**
     * Returned by isReady. updateWorkout clears it and loadMap sets it again, including the early
     * exit for no-track workouts.
     */
    private boolean mapLoaded = false;

    /**
     * Newest liker first after onLikesLoaded reverses the server list. onLikeResult inserts or
     * removes the current user's entry in place.
     */
    private List<WorkoutLike> likes = new ArrayList<>();

    // 上次积分值
    private int lastCredits = 0;

    private MapTileChooser.TileChangeListener mapListener;
    private BaseMapFragment.MapReadyListener mapReadyListener;

    // 评论页码
    private int commentPage = 0;
    /**
     * A page that returns fewer rows than this is treated as the last page by onCommentsLoaded.
     */
    private final int pageSize = 10;

    // 回复的评论 ，如果不是回复则为 null
    private WorkoutComment replyComment;
    // 是否已经点过赞
    private boolean liked;
    // 只允许点击一次赞给好友
    private boolean likeInProgress;

    /**
     * Draws the slope profile onto header.altitudeChart; setFullScreen feeds it points and slopes
     * once both are known.
     */
    private SlopeChart slopeChartHelper;
    private final String mapStyleUrl = "http://map.app.example/styles/dark-matter/{z}/{x}/{y}.png";

    /**
     * Chosen by updateExceptionLink and opened by the exception-link click; it stays null until
     * setWorkout runs for a workout that has a track.
     */
    private String exceptionUrl;

    public HistoryMultiMapFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a WorkoutDetailActivity; any other activity makes this cast throw
        // ClassCastException at attach time.
        detailActivity = (WorkoutDetailActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // end() rather than cancel() jumps to the final value and fires the end listener, so
        // lastCredits catches up to the current credits. The update listener skips text updates
        // once the fragment is no longer added.
        if (header != null && header.creditsAnimator.isRunning()) {
            header.creditsAnimator.end();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history_multi_map, container, false);
        ButterKnife.inject(this, view);
        // The header is inflated with the list as parent but not attached, so that addHeaderView
        // can own it. The false flag keeps the header from being selectable like a comment row.
        header = new HeaderView(listView);
        listView.addHeaderView(header.rootView, null, false);

        // The three avatar views live inside the header layout, so they are looked up from
        // header.rootView rather than from the fragment view.
        likeAvatars = new UserAvatarView[3];
        likeAvatars[0] = (UserAvatarView) header.rootView.findViewById(R.id.workout_like_avatar1);
        likeAvatars[1] = (UserAvatarView) header.rootView.findViewById(R.id.workout_like_avatar2);
        likeAvatars[2] = (UserAvatarView) header.rootView.findViewById(R.id.workout_like_avatar3);

        String tip1 = getString(R.string.workout_exception_part_1);
        String tip2 = getString(R.string.workout_exception_part_2);
        String tip = tip1 + tip2;
        // The clickable span covers only the second part; e.g. with a 10-character first part and
        // a 4-character second part it spans [10, 14). updateExceptionLink later rebuilds this
        // text with workout-specific wording.
        SpannableStringBuilder spStr = new SpannableStringBuilder(tip);
        int color = getResources().getColor(R.color.global_blue_color);
        ColorClickableSpan clickableSpan = new ColorClickableSpan(color,this);
        spStr.setSpan(clickableSpan, tip1.length(), tip1.length() + tip2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        header.exceptionLink.setText(spStr);
        // LinkMovementMethod is needed for a ClickableSpan inside a TextView to receive taps.
        header.exceptionLink.setMovementMethod(LinkMovementMethod.getInstance());

        header.mapChangeBtn.setOnClickListener(this);
        header.mTvSlopeChart.setOnClickListener(this);
        header.mTvSlopeAnalysis.setOnClickListener(this);
        header.paceSwitchBtn.setOnClickListener(this);
        header.zoomIn.setOnClickListener(this);
        header.zoomOut.setOnClickListener(this);
        header.fullScreenIcon.setOnClickListener(this);
        header.segmentContainer.setOnClickListener(this);
        header.lushu3DBtn.setOnClickListener(this);
        header.likeCount.setOnClickListener(this);
        header.mRlMapHide.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The map lies behind the whole list; the header's map window is the part of it that shows.
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // mapFragment is null until setWorkout builds it and again after the no-track
                // swap, so layouts before then are ignored. The padding passes the view's width
                // and the header map window's current height.
                if (mapFragment != null) {
                    mapFragment.setMapPadding(0, 0, right - left, header.mapContent.getHeight(), true);
                }
            }
        });

        // This may be null when the workout has not loaded yet; setWorkout then returns early and
        // no map is built here.
        IWorkout workoutItem = detailActivity.getCurrentWorkout();

        ((BaseSharedPreference) AppSettings.getInstance()).getInt("map_choose_type", 1);

        if (workoutItem != null) {
            // Seeds mapId before any map exists, so a tile chooser opened early still has the
            // ride's map id.
            mapId = workoutItem.getMapId();
        }

        mapListener = new MapTileChooser.TileChangeListener() {
            @Override
            public boolean isTileSelectable() {
                return mapChanged;
            }

            @Override
            public void onFragmentReplaced(BaseMapFragment fragment, int mapType) {
                // A swap happens only for a different fragment instance or a different map type.
                // For example, reselecting the current tile on the same fragment changes nothing.
                if (fragment != null && (!fragment.equals(mapFragment) || mapId != mapType)) {
                    mapId = mapType;
                    // The shown skin is the ride's: loadMap and the share picture read it from the workout.
                    workout.setMapId(mapType);
                    mapFragment = fragment;
                    // Overlays and map callbacks are held per fragment instance, so they must be
                    // attached again to the replacement before it is committed.
                    mapFragment.addOverlay(detailActivity.getPager());
                    mapFragment.addOverlay(listView);
                    bindMapCallbacks();

                    // Tile picking stays blocked until the new fragment's onMapReady sets this
                    // flag back to true.
                    mapChanged = false;
                    HistoryMultiMapFragment.this.getChildFragmentManager().beginTransaction().replace(R.id.map_container, mapFragment).commit();
                }
            }

            @Override
            public void onMapIdTileChanged(long serverId, int mapType) {
                // Only workouts that exist on the server (serverId > 0) take the new map type
                // here; for local-only ones the change is ignored.
                if (serverId > 0 && workout != null) {
                    workout.setMapId(mapType);
                }
            }
        };

        mapReadyListener = new BaseMapFragment.MapReadyListener() {
            @Override
            public void onMapReady(BaseMapFragment fragment) {
                // A ready callback can arrive after the no-track path has cleared mapFragment;
                // nothing is drawn in that case.
                if (mapFragment == null) {
                    return;
                }
                mapChanged = true;
                // Zoom buttons are only re-enabled here, and only when the zoom is strictly inside
                // the limits. Disabling at a limit happens in onZoomChanged.
                if (!header.zoomIn.isEnabled() && mapFragment.getZoomLevel() < mapFragment.getZoomLimit(true)) {
                    header.zoomIn.setEnabled(true);
                }
                if (!header.zoomOut.isEnabled() && mapFragment.getZoomLevel() > mapFragment.getZoomLimit(false)) {
                    header.zoomOut.setEnabled(true);
                }
                // loadMap runs on this thread before the slope markers are drawn.
                loadMap();
                if (hasSlopeOverview) {
                    drawSlopeMarkers();
                }
            }
        };



        /*
         * Comments view
         */
        commentView = new CommentBar(this, view, this, false);
        // The extra view sits in the collapsed comment bar; sharing this fragment as its click
        // listener routes taps to the comment_like case.
        commentLikeButton = (ImageView) commentView.inflateExtraView(R.layout.layout_comment_collapsed_like);
        commentLikeButton.setOnClickListener(this);

        commentAdapter = new WorkoutCommentAdapter(getContext());
        commentAdapter.setListener(new Refreshable() {
            // Loads the current commentPage. onCommentsLoaded has already moved that past a full
            // page, so this fetches the next page rather than repeating the last one.
            @Override
            public void refresh() {
                detailActivity.loadComments(commentPage, pageSize);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With one header view, tapping list position 3 selects comment index 2.
                WorkoutComment comment = commentAdapter.getItem(position - listView.getHeaderViewsCount());
                replyTo(comment);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                WorkoutComment comment = commentAdapter.getItem(position - listView.getHeaderViewsCount());
                // A long press opens the comment action sheet for the comment's workout id.
                CommentActions.show(getActivity(),
                        3, comment.getWorkoutId());
                return true;
            }
        });
        listView.setAdapter(commentAdapter);

        slopeChartHelper = new SlopeChart(header.altitudeChart, false, 4);

        // No workout is set yet, so the instanceof check inside hides the badge until setWorkout
        // calls this again.
        updateRedHotBadge();
        // The workout may have loaded before this page was created; the map is set up from it.
        setWorkout(workoutItem);
    }

    /**
     * The badge shows only while the preference still holds its default true and the page is
     * showing a local Workout. Tapping the map-hide row writes false, which hides it for good.
     */
    private void updateRedHotBadge() {
        boolean showBadge = ((BaseSharedPreference) AppSettings.getInstance())
                .getBoolean("hidden_workout_red_hot", true);
        showBadge = showBadge && workout instanceof Workout;
        header.badgeView.setVisibility(showBadge ? View.VISIBLE : View.GONE);
    }

    private boolean isWorkout(IWorkout work) {
        // The null check is covered by instanceof, which is false for null.
        return work != null && work instanceof Workout;
    }

    private boolean isNoTrackWorkout(IWorkout work) {
        // A null workout counts as having no track, so loadMap and the 3D button treat it like
        // sport 8.
        return work == null || work.getSport() == 8;
    }

    /**
     * Called from onMapReady and on the caller's thread from updateWorkout. The pace UI work is
     * posted to the main thread.
     */
    private void loadMap() {
        // Re-reads mapId because tile changes write the new id into the workout, not only into
        // this field.
        if (workout != null) {
            mapId = workout.getMapId();
        }
        if (mapFragment == null) {
            return;
        }
        // A no-track workout still sets mapLoaded, so isReady can report true and a share image
        // can be made without a track.
        if (isNoTrackWorkout(workout)) {
            // 没有轨迹路书无需显示地图
            mapLoaded = true;
            return;
        }
        // Category 1 uses the two-argument showWorkout overload; other categories pass two extra
        // true flags. Both pass whether mapId is above 999.
        if (workout.getCategory() == 1) {
            mapFragment.showWorkout(workout, mapId > 999);
        } else {
            mapFragment.showWorkout(workout, true, true, mapId > 999);
        }
        mapLoaded = true;
        // needShowPace queries the database on the calling thread.
        if (needShowPace(workout)) {
            // Marker views and button visibility are touched inside runOnUiThread, because loadMap
            // can run on whatever thread called updateWorkout.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    paceShown = true;
                    header.paceSwitchBtn.setVisibility(View.VISIBLE);
                    showPaceMarkers();
                }
            });
        }
    }

    @SuppressLint("StringFormatMatches")
    @Override
    public void setWorkout(IWorkout workout) {
        // The guard also stops work when the host delivers a workout after this fragment was
        // removed.
        if (workout == null || !isAdded() || isDetached()) {
            return;
        }
        this.workout = workout;
        // Runs again now that workout is set, so the badge can appear for a local Workout.
        updateRedHotBadge();

        /*
         * Map Fragment
         */

        if (workout.getMapId() > 999) {
            // Map ids above 999 select an OsmMapFragment at zoom 15 centred on the default
            // location. The boolean argument is true when getMapHidden() is 1.
            mapId = workout.getMapId();
            LatLng latLng = CoordinateTransform.toGcj02(MapDefaults.getDefaultLocation());
            if (mapId > 999) {
                latLng = MapDefaults.getDefaultLocation();
            }
            mapFragment = OsmMapFragment.newInstance(latLng.latitude, latLng.longitude, false, 15, mapStyle, mapId, workout.getMapHidden() == 1);
        } else {
            // Other ids build a BaiduMapFragment at zoom 17 with the default location converted by
            // toGpsCoordinate; a hidden map is passed as 3, a shown one as 0.
            int mapHidden = workout.getMapHidden() == 1 ? 3 : 0;
            LatLng latLng = CoordinateTransform.toGpsCoordinate(MapDefaults.getDefaultLocation());
            mapFragment = BaiduMapFragment.newInstance(latLng.latitude, latLng.longitude, false, 17f, mapStyle, mapHidden);
        }
        mapFragment.addOverlay(detailActivity.getPager());
        mapFragment.addOverlay(listView);
        // Callbacks are bound before the commit so the new fragment's first ready and zoom events
        // reach mapReadyListener.
        bindMapCallbacks();
        this.getChildFragmentManager().beginTransaction().replace(R.id.map_container, mapFragment).commit();

        // 3D workouts get the white-on-orange "view 3D" style; others get the orange-on-white
        // "make 3D" style.
        if (workout.isThreedWorkout()) {
            header.lushu3DBtn.setText(getString(R.string.workout_view_3d_version));
            header.lushu3DBtn.setTextColor(Color.WHITE);
            header.lushu3DBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_3d_logo_s_white, 0, 0, 0);
            header.lushu3DBtn.setBackgroundResource(R.drawable.btn_round_orange);
        } else {
            header.lushu3DBtn.setText(getString(R.string.make_workout_view_3d));
            header.lushu3DBtn.setTextColor(0xFFF88D5F);
            header.lushu3DBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_3d_logo_s_orange, 0, 0, 0);
            header.lushu3DBtn.setBackgroundResource(R.drawable.btn_round_white);
        }
        // Visible when the workout has a 3D version or is a local Workout, and it has a track. For
        // example, a friend's ride without 3D hides it, and a no-track local Workout hides it too.
        header.lushu3DBtn.setVisibility(
                ((workout.isThreedWorkout() || isWorkout(workout)) && !isNoTrackWorkout(workout)) ? View.VISIBLE : View.GONE);

        // The loading spinner shows until updateWorkout removes it; after removal the field is
        // null, hence the check.
        if (header.mapProgress != null) {
            header.mapProgress.setVisibility(View.VISIBLE);
        }

        // Sport 8 skips this because its map is replaced below; setMapHidden needs a non-null
        // mapFragment.
        if (workout.getSport() != 8) {
            // 显示地图
            setMapHidden(workout.getMapHidden() == 1);
            updateExceptionLink();
        }
        /*
         * Info Panel
         */
        String photoUrl = null;
        List<UserAvatarMedal> medalList = null;

        // Local Workout rows show the logged-in user; every other IWorkout is cast to WorkoutOther
        // and shows that record's server user. If the respective user is null, the header keeps
        // its earlier values.
        if (workout instanceof Workout) {
            User user = App.getInstance().getCurrentUser();
            if (user != null) {
                photoUrl = user.getPhotoUrl();
                header.userName.setText(user.getName());
                header.avatarView.setUserLevelText(user.getLevel());
                header.avatarView.setClickToOpenUserId(workout.getUserId());
                if (user.getProName() != null && !user.getProName().isEmpty()) {
                    header.avatarView.setFrameVisible(true);
                    header.avatarView.setProTitle(user.getProName());
                } else {
                    header.avatarView.setFrameVisible(false);
                    header.avatarView.setProTitle(null);
                }
                medalList = user.getUserAvatarMedals();
                // The map-hide control appears only for the current user's own local workouts.
                header.mRlMapHide.setVisibility(View.VISIBLE);
            }
        } else {
            ServerUser user = ((WorkoutOther) workout).getUser();
            if (user != null) {
                photoUrl = user.getPhotoUrl();
                header.avatarView.setUserLevelText(user.getLevel());
                if (user.getProName() != null && !user.getProName().isEmpty()) {
                    header.avatarView.setProTitle(user.getProName());
                    header.avatarView.setFrameVisible(true);
                } else {
                    header.avatarView.setProTitle(null);
                    header.avatarView.setFrameVisible(false);
                }
                header.userName.setText(user.getName());
                medalList = user.getUserAvatarMedals();
                header.mRlMapHide.setVisibility(View.GONE);
            }
        }
        // An empty photo URL leaves whatever avatar the view already shows.
        if (!TextUtils.isEmpty(photoUrl)) {
            header.avatarView.setAvatarMode(3);
            header.avatarView.setAvatarForUrl(photoUrl);
        }

        MedalUtils.showUserMedals(header.metalContainer, medalList);

        // The device icon combines cadence, heart-rate and location sources with segment-match and
        // 3D flags into one drawable.
        Drawable iconDrawable = ShareImageHelper.getWorkoutIcons(App.getInstance(), workout.getCadenceSource(), workout.getHeartSource(), workout.getLocSource(),
                workout.hasMatchedSegment(), workout.isThreedWorkout());
        header.mDeviceTypeView.setImageDrawable(iconDrawable);

        // Untitled workouts get a generated title in the unit colour; titled ones use the date
        // colour.
        if (TextUtils.isEmpty(workout.getTitle())) {
            header.mTitleView.setText(SportTextFormatter.formatWorkoutTitle(getActivity(), workout));
            header.mTitleView.setTextColor(getActivity().getResources().getColor(R.color.history_item_unit_text_color));
        } else {
            header.mTitleView.setText(workout.getTitle());
            header.mTitleView.setTextColor(getActivity().getResources().getColor(R.color.history_item_date_text_color));
        }

        String distanceRaw = AppUtils.formatDistance(workout.getDistance());
        // Duration is kept in seconds, so it is scaled to milliseconds for the formatter; e.g.
        // 9630 s becomes 9630000 ms.
        String durationRaw = TimeFormatter.formatDuration(workout.getDuration() * 1000L, 2);
        int textSize = DensityUtil2.dp2px(App.getInstance(), 10);

        // The tag shows only when the cadence source code is 1.
        header.mBiciTagView.setVisibility(workout.getCadenceSource() == 1 ? View.VISIBLE : View.GONE);

        header.mDistanceView.setText(TextSpanUtils.setSizeSpan(getString(R.string.str_fm_unit_km_with_space, distanceRaw), textSize, distanceRaw.length(), 3));
        header.mDurationView.setText(durationRaw);


        // Uploaded category-1 workouts show the merge-pro icon instead of the credits row. Other
        // uploaded workouts show the credits, and never-uploaded ones show a grey "not uploaded"
        // label.
        if (workout.getServerId() > 0 && workout.getCategory() == 1) {
            header.mIvMergePro.setVisibility(View.VISIBLE);
            header.mLlHot.setVisibility(View.GONE);
        } else if (workout.getServerId() > 0) {
            header.mIvMergePro.setVisibility(View.GONE);
            header.mLlHot.setVisibility(View.VISIBLE);
            // Zero credits are written directly as "0" with no animation.
            if (workout.getCreditsInt() == 0) {
                CharSequence credits = TextSpanUtils.setSizeSpan(getString(R.string.hot_placeholder, "0"),
                        DensityUtil2.dp2px(App.getInstance(), 16), 1, 2);
                header.mCreditsView.setText(credits);
            } else if (workout.getCreditsInt() != lastCredits && !header.creditsAnimator.isStarted()) {
                // 数值变化
                header.creditsAnimator.cancel();
                header.creditsAnimator.setStartDelay(500);
                // The duration grows with credits but stays under 2000 ms: 10 credits give
                // 4000·atan(1)/π = 1000 ms, and 100 credits give about 4000·1.471/3.1416 ≈ 1873
                // ms.
                header.creditsAnimator.setDuration((long) (4000 * Math.atan(workout.getCreditsInt() * 0.1) / Math.PI));
                header.creditsAnimator.start();
            }
            header.mCreditsView.setTextColor(getResources().getColor(R.color.club_common_red));
        } else {
            // 未上传的手机记录
            header.mIvMergePro.setVisibility(View.GONE);
            header.mLlHot.setVisibility(View.VISIBLE);
            String hotCredis = getString(R.string.hot_not_upload);
            CharSequence credits = TextSpanUtils.setSizeSpan(hotCredis,
                    DensityUtil2.dp2px(App.getInstance(), 16), 0, 3);
            header.mCreditsView.setText(credits);
            header.mCreditsView.setTextColor(getResources().getColor(R.color.grey_999999));
        }

        // Distance is treated as metres and duration as seconds, which the 3.6 factor and km/h
        // unit imply. For example, 36000 m over 3600 s is 10 m/s × 3.6 = "36.00"; zero duration
        // gives "0.00" instead of dividing by zero.
        String avgSpeedRaw = speedFormat.format(workout.getDuration() > 0 ? workout.getDistance() / workout.getDuration() * 3.6 : 0);
        String elevationGainRaw = String.valueOf((int) workout.getElevationGain());
        // Calories are divided by 1000 and rounded; e.g. 452600 becomes 452.6 and then "453".
        String calorieText = String.valueOf(Math.round(workout.getCalorie() * 1f / 1000));

        CharSequence avgSpeedOrPace;
        CharSequence elevationGain;

        String avgSpeedTitle;
        String elevationGainTitle;

        int sport = workout.getSport();
        // Sports 1 and 2 put calories in the speed slot. Sport 2 also puts the PaceTracker average
        // pace in the elevation slot; sport 3 and all other codes show average speed and elevation
        // gain.
        if (sport != 8) {
            switch (sport) {
                case 1:
                    avgSpeedTitle = getString(R.string.calorie);
                    elevationGainTitle = getString(R.string.elevation_gain);

                    avgSpeedOrPace = TextSpanUtils.setSizeSpan(getString(R.string.str_fm_unit_calorie, calorieText), textSize, calorieText.length(), 5);
                    elevationGain = TextSpanUtils.setSizeSpan(getString(R.string.str_fm_unit_m_with_space, elevationGainRaw), textSize, elevationGainRaw.length(), 2);
                    break;

                case 2: {
                    // PaceTracker reads the whole workout here on the calling thread to compute
                    // the average pace text.
                    PaceTracker pt = new PaceTracker();
                    pt.loadWorkout(workout);
                    elevationGain = pt.getAveragePace();
                    avgSpeedTitle = getString(R.string.calorie);
                    elevationGainTitle = getString(R.string.pace);
                    avgSpeedOrPace = TextSpanUtils.setSizeSpan(getString(R.string.str_fm_unit_calorie, calorieText), textSize, calorieText.length(), 5);
                    break;
                }
                case 3:
                    avgSpeedTitle = getString(R.string.avg_speed);
                    elevationGainTitle = getString(R.string.elevation_gain);

                    avgSpeedOrPace = TextSpanUtils.setSizeSpan(getString(R.string.str_fm_unit_km_h, avgSpeedRaw), textSize, avgSpeedRaw.length(), 5);
                    elevationGain = TextSpanUtils.setSizeSpan(getString(R.string.str_fm_unit_m_with_space, elevationGainRaw), textSize, elevationGainRaw.length(), 2);
                    break;

                default:
                    avgSpeedTitle = getString(R.string.avg_speed);
                    elevationGainTitle = getString(R.string.elevation_gain);

                    avgSpeedOrPace = TextSpanUtils.setSizeSpan(getString(R.string.str_fm_unit_km_h, avgSpeedRaw), textSize, avgSpeedRaw.length(), 5);
                    elevationGain = TextSpanUtils.setSizeSpan(getString(R.string.str_fm_unit_m_with_space, elevationGainRaw), textSize, elevationGainRaw.length(), 2);
                    break;
            }
        } else {
            // 无轨迹记录，换成空地图
            if (mapFragment != null) {
                header.mapChangeLayout.setVisibility(View.GONE);
                header.fullScreenIcon.setVisibility(View.GONE);
                emptyMapFragment = EmptyMapFragment.newInstance();
                this.getChildFragmentManager().beginTransaction().replace(R.id.map_container, emptyMapFragment).commit();
                mapFragment = null;
            }
            avgSpeedTitle = getString(R.string.avg_speed);
            elevationGainTitle = getString(R.string.elevation_gain);

            avgSpeedOrPace = TextSpanUtils.setSizeSpan(getString(R.string.str_fm_unit_km_h, avgSpeedRaw), textSize, avgSpeedRaw.length(), 5);
            elevationGain = TextSpanUtils.setSizeSpan(getString(R.string.str_fm_unit_m_with_space, elevationGainRaw), textSize, elevationGainRaw.length(), 2);
        }
        int iconId = SportTypeResources.getSportHistoryIconRes(workout.getSport());
        header.mSportTypeView.setImageResource(iconId);
        header.mSpeedTitle.setText(avgSpeedTitle);
        header.mElevationGainTitle.setText(elevationGainTitle);
        header.mSpeedView.setText(avgSpeedOrPace);
        header.mElevationGainView.setText(elevationGain);

        // Syncs the like button with the workout's stored like state each time a workout is set.
        setLiked(workout.isLike());

        // Only the first setWorkout asks the host for page 0; later pages come through the
        // adapter's refresh listener.
        if (!commentsLoaded) {
            detailActivity.loadComments(commentPage, pageSize);
            commentsLoaded = true;
        }
    }

    /**
     * Starts from the default wording and link, then switches both for a local Workout with zero
     * credits, a formatted distance of at least 1, and hidden 0, sport 0 or category 1.
     */
    private void updateExceptionLink() {
        String tip1  = getString(R.string.workout_exception_part_1);
        String  tip2 = getString(R.string.workout_exception_part_2);
        exceptionUrl = "http://www.app.example/document/59/";
        if (workout instanceof Workout) {
            Workout work = (Workout) workout;
            String distanceRaw = AppUtils.formatDistance(work.getDistance());
            // The formatted distance string is parsed back to a number, e.g. "1.25" passes the
            // check and "0.80" does not; a string Double.valueOf cannot parse would throw
            // NumberFormatException.
            if (work.getCreditsInt() == 0 &&
                    Double.valueOf(distanceRaw) >= 1 &&
                    (work.getHidden() == 0 || work.getSport() == 0 || work.getCategory() == 1)) {
                tip1 = getString(R.string.workout_exception_part_hot_1);
                tip2 = getString(R.string.workout_exception_part_hot_2);
                exceptionUrl = "http://feedback.app.example/form";
            }
        }

        String tip = tip1 + tip2;
        SpannableStringBuilder spStr = new SpannableStringBuilder(tip);
        int color = getResources().getColor(R.color.global_blue_color);
        ColorClickableSpan clickableSpan = new ColorClickableSpan(color,this);
        // Same span rule as in onCreateView: only the second part is clickable and coloured.
        spStr.setSpan(clickableSpan, tip1.length(), tip1.length() + tip2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        header.exceptionLink.setText(spStr);
        header.exceptionLink.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setTitle(String titleString) {
        header.mTitleView.setText(titleString);
    }

    /**
     * Restarts paging at page 0, so onCommentsLoaded replaces the adapter items instead of
     * appending.
     */
    public void reloadComments() {
        if (!isAdded() || isDetached()) {
            return;
        }
        commentPage = 0;
        detailActivity.loadComments(commentPage, pageSize);
    }

    private void replyTo(WorkoutComment comment) {
        // Remembered until onReplyCleared; onSubmit sends this comment's user id as the reply
        // target.
        replyComment = comment;
        commentView.setReplyTarget(comment.getUserName());
    }

    @Override
    public void updateWorkout(IWorkout workout) {
        if (workout == null || !isAdded() || isDetached()) {
            return;
        }
        this.workout = workout;
        // isReady reports false from here until loadMap finishes, so a share capture waits for the
        // redraw.
        mapLoaded = false;
        if (header.mapProgress != null) {
            // The spinner view is removed from the map window and the field is nulled, so
            // setWorkout's later visibility call is skipped.
            header.mapContent.removeView(header.mapProgress);
            header.mapProgress = null;
        }
        // Redraws the track on the current mapFragment with the refreshed workout; no new fragment
        // is built here.
        loadMap();
    }

    /**
     * 爬坡赛的坡段信息
     */
    public void onSlopeLoaded(WorkoutSlopeBean slopeBean) {
        this.slopeBean = slopeBean;
        // The overview list is dereferenced directly, so a null list would throw.
        List<WorkoutSlopeBean.SlopeOverviewBean> slopeOverviews = slopeBean.getSlope_overview();
        if (slopeOverviews.size() > 0) {
            hasSlopeOverview = true;
            drawSlopeMarkers();
            header.mTvSlopeAnalysis.setVisibility(View.VISIBLE);
            StringBuilder sb = new StringBuilder();
            // 取最高的坡段等级，HC 最高
            String ctf = "1";
            for (int i = 0; i < slopeOverviews.size(); i++) {
                WorkoutSlopeBean.SlopeOverviewBean slopeOverview = slopeOverviews.get(i);
                // Produces text such as "2个X坡、1个Y坡", with each count and name taken from the
                // overview entry.
                sb.append(slopeOverview.getCount()).append("个").append(slopeOverview.getName()).append("坡");
                if (i != slopeOverviews.size() - 1) {
                    sb.append("、");
                }
                String category = slopeOverview.getCategory();
                if (category.equals("HC")) {
                    ctf = "HC";
                } else if (!ctf.equals("HC")) {
                    // Category strings other than "HC" must be integers, or Integer.valueOf throws
                    // NumberFormatException.
                    int num1 = Integer.valueOf(category);
                    int num2 = Integer.valueOf(ctf);
                    if (num1 > num2) {
                        ctf = category;
                    }
                }
            }
            header.mTvSlopeCount.setText(sb.toString());
            header.mIvSlopeLevel.setImageDrawable(CtfIconHelper.getIcon(ctf));
            header.mBtnShowAnalysis.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSlopeAnalysisClick();
                }
            });
            header.mLlSlope.setVisibility(View.VISIBLE);
            // The thumbnail loads asynchronously into the slope panel.
            Glide.with(getContext())
                    .load(slopeBean.getSlope_thumbnails().getSlope_thumbnail_with_category())
                    .into(header.mIvSlopeThum);
        }
    }

    private void onSlopeAnalysisClick() {
        // Logged-out users are sent to login; logged-in users without the benefit flag equal to 1
        // get the upgrade dialog instead of the chart.
        if (!App.getInstance().isLoggedIn()) {
            App.getInstance().redirectToLogin();
            return;
        }
        ProPerms proPerms = ProPerms.getProPerms();
        if (proPerms == null || proPerms.getBenefitCan() != 1) {
            new GoProDialog(getActivity(), "http://www.app.example/pro/#/?source=slopegopro", "slope_gopro")
                    .setIcon(R.drawable.ic_pro_workout_slope).show();
        } else {
            Intent intent = new Intent(getActivity(), SlopeChartActivity.class);
            // The slopes list is cast to ArrayList to pass as a Parcelable extra, with the
            // workout's server id as the key for the chart screen.
            intent.putParcelableArrayListExtra("slopes", (ArrayList<? extends Parcelable>) slopeBean.getSlopes());
            intent.putExtra("workout_id", workout.getServerId());
            startActivity(intent);
        }
    }

    private void drawSlopeMarkers() {
        if (slopeBean == null) {
            return;
        }
        List<WorkoutSlopeBean.SlopeCoordinatesBean> coordinatesBeanList = slopeBean.getSlope_coordinates();
        if (coordinatesBeanList.size() > 0) {
            // Layer 10 is cleared first, so repeated calls from onSlopeLoaded, onMapReady and the
            // slope toggle never stack duplicate markers.
            mapFragment.clearOverlays(10);
            for (WorkoutSlopeBean.SlopeCoordinatesBean coordinatesBean : coordinatesBeanList) {
                LatLng latLng = new LatLng(coordinatesBean.getEnd_latitude(), coordinatesBean.getEnd_longitude());
                // Each marker uses the slope's end point, converted by toGpsCoordinate for the
                // BaiduMapFragment and by toGcj02 for any other map.
                if (mapFragment instanceof BaiduMapFragment) {
                    latLng = CoordinateTransform.toGpsCoordinate(latLng);
                } else {
                    latLng = CoordinateTransform.toGcj02(latLng);
                }
                ImageView imageView = new ImageView(getContext());
                imageView.setLayoutParams(new ViewGroup.LayoutParams(DensityUtil2.dp2px(getContext(), 18),
                        DensityUtil2.dp2px(getContext(), 18)));
                Drawable drawable = CtfIconHelper.getIcon(coordinatesBean.getCategory());
                imageView.setImageDrawable(drawable);
                // Each 18dp icon is anchored at its centre (0.5, 0.5) over the point.
                mapFragment.addViewOverlay(10, latLng, imageView, 0.5f, 0.5f);
            }
        }
    }

    public void onSlopeDataLoaded(long serverId, WorkoutSlopeBean slope, WorkoutSlopePointBean slopePoint) {
        // Only the point data is kept; setFullScreen falls back to the host's getSlopePointBean
        // when this was never called.
        this.slopePoint = slopePoint;
    }

    @SuppressLint("StringFormatInvalid")
    public void onCommentsLoaded(List<WorkoutComment> comments, int total) {
        if (!isAdded() || isDetached()) {
            return;
        }
        // Page 0 replaces the adapter contents; later pages are appended.
        commentAdapter.reloadItems(comments, commentPage == 0);
        // A full page of 10 moves commentPage to the next page and keeps the adapter editable. A
        // short page, for example 7 rows or none, leaves the page number and turns editing off.
        if (comments.size() < pageSize) {
            // empty or last page
            commentAdapter.setEditable(false);
        } else {
            commentPage++;
            commentAdapter.setEditable(true);
        }
        String tip;
        // Negative totals show "0", totals of 100 or more show "99+", and others show the number,
        // e.g. 37 gives "37".
        if (total < 0) {
            tip = getString(R.string.lushu_info_label_comment_num, "0");
        } else if (total >= 100) {
            tip = getString(R.string.lushu_info_label_comment_num, "99+");
        } else {
            tip = getString(R.string.lushu_info_label_comment_num, "" + total);
        }
        header.commentCount.setText(tip);
        if (comments.isEmpty()) {
            header.commentNone.setVisibility(View.VISIBLE);
        } else {
            header.commentNone.setVisibility(View.GONE);
        }
    }
    public void resetCommentPage() {
        commentPage = 0;
    }
    public void onLikesLoaded(List<WorkoutLike> likes, int total) {
        // The caller's list is reversed in place and then kept, so the same list object is later
        // changed by onLikeResult.
        Collections.reverse(likes);
        this.likes = likes;
        updateLikeViews(likes, total);
    }

    // 发布评论
    public void onCommentPosted(boolean success) {
        if (!isAdded() || isDetached()) {
            return;
        }
        // Success resets commentPage but does not reload here; the next load starts from page 0
        // and replaces the list.
        if (success) {
            showToastRes(R.string.toast_comment_success);
            // 重新加载
            commentPage = 0;
        } else {
            showToastRes(R.string.toast_comment_failed);
        }
    }

    public void onHeatLoaded(ServerCodeJson codeJson) {
        // The heat row is hidden for workouts without credits and for those starting on or before
        // a fixed parsed cut-off time; it is shown only for later ones with credits.
        if (workout.getCreditsInt() <= 0 || workout.getStartTime() <= TimeFormatter.parseDate("2018.09.04")) {
            // 热力图
            header.mLlHeat.setVisibility(View.GONE);
        } else {
            header.mLlHeat.setVisibility(View.VISIBLE);
            header.mTvHeatBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IntentJumper.openWebPage(getActivity(),
                            "http://heat.app.example/home", "", true);
                    MobclickAgent.onEventValue(getContext(), "v30_trace_heat_click", null, 1);
                }
            });
            header.mIvHeatNotice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IntentJumper.openWebPage(getActivity(),
                            "http://heat.app.example/home", "", true);
                }
            });
            // Code 1 shows the "open" prompt and code 0 reads heat records; any other code hides
            // the row.
            if (codeJson.getCode() == 1) {
                // 未开通
                header.mTvHeat.setText(R.string.workout_heat_open);
                header.mTvHeatBtn.setText(R.string.workout_heat_btn_open);
            } else if (codeJson.getCode() == 0){
                List<HeatRecordBean> list = codeJson.getData(HeatRecordBean.class);
                if (list.size() > 0) {
                    // Only a first record with unreceived heat changes the text; a record with
                    // none leaves the row's current text.
                    if (list.get(0).getNotReceivedHeat() > 0) {
                        header.mTvHeat.setText(R.string.workout_heat_settled);
                        header.mTvHeatBtn.setText(R.string.workout_heat_btn_receive);
                    }
                } else {
                    // With no records, a recently ended workout shows "settling" and an older one
                    // shows "received".
                    if (TimeFormatter.isRecent(workout.getEndTime())) {
                        header.mTvHeat.setText(R.string.workout_heat_settling);
                        header.mTvHeatBtn.setText(R.string.workout_heat_btn_detail);
                    } else {
                        header.mTvHeat.setText(R.string.workout_heat_receive_success);
                        header.mTvHeatBtn.setText(R.string.workout_heat_btn_detail);
                    }
                }
            } else {
                header.mLlHeat.setVisibility(View.GONE);
            }
        }

    }

    /**
     * 设置是否隐藏地图
     * hiden = false 设置为显示地图
     * hiden = true 设置为隐藏地图
     *
     * @param hidden 是否隐藏
     */
    public void setMapHidden(boolean hidden) {
        // The hidden flag is stored through setScaleBarEnabled, and other code reads
        // isScaleBarEnabled as the current hidden state. mapFragment must be non-null here.
        mapFragment.setScaleBarEnabled(getContext(), hidden);
        header.mIvMapHide.setImageResource(hidden ? R.drawable.ic_map_hide : R.drawable.ic_map_show);
        header.mTvMapHide.setText(hidden ? R.string.history_map_hided : R.string.history_map_hide);
        if (workout instanceof Workout) {
            // For local workouts the map-change button shows only in full screen with the map
            // visible; for others its visibility is left as is.
            header.mapChangeBtn.setVisibility(fullScreen && !hidden ? View.VISIBLE : View.GONE);
        }
        // Closes the progress dialog opened by the map-hide tap once the new state is applied.
        dismissToast();
    }

    private void updateLikeViews(List<WorkoutLike> likes, int total) {
        if (likes == null) {
            return;
        }
        // The first three likers fill the avatar slots in list order, with avatar mode 4; spare
        // slots are hidden.
        for (int i = 0; i < 3; i++) {
            if (i < likes.size()) {
                likeAvatars[i].setVisibility(View.VISIBLE);
                likeAvatars[i].setAvatarMode(4);
                likeAvatars[i].setAvatarForUrl(likes.get(i).getPicUrl());
            } else {
                likeAvatars[i].setVisibility(View.GONE);
            }
        }

        String likeCountStr;
        // Zero or less shows the "none" text, 1 uses the singular format, 2 through 100 the plural
        // one, and above 100 shows "99+".
        if (total <= 0) {
            likeCountStr = getString(R.string.workout_like_count_none);
        } else if (total > 100) {
            likeCountStr = getString(R.string.workout_like_count_fm, "99+");
        } else if (total < 2) {
            likeCountStr = getString(R.string.workout_like_count_fm, String.valueOf(total));
        } else {
            likeCountStr = getString(R.string.workout_like_count_fm_complex, String.valueOf(total));
        }
        header.likeCount.setText(likeCountStr);
    }

    private void addSegmentView(TrackSegment segment) {
        // Each row is inflated against segmentContainer without attaching, then added at the end.
        View view = getActivity().getLayoutInflater().inflate(
                R.layout.item_other_workout_segment_info, header.segmentContainer, false);

        TextView title = (TextView) view.findViewById(R.id.item_other_workout_segment_title);
        TextView rank = (TextView) view.findViewById(R.id.item_other_workout_segment_rank);

        title.setText(segment.getLushuTitle());
        rank.setText(TimeFormatter.formatDuration(segment.getDuration(), 2));

        // The segment rides on the view's tag so the shared click handler can read which segment
        // was tapped.
        view.setTag(segment);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackSegment trackSegment = (TrackSegment) v.getTag();
                Intent intent = new Intent(getActivity(), SegmentDetailActivity.class);
                intent.putExtra("segment", trackSegment);
                startActivity(intent);
            }
        });

        header.segmentContainer.addView(view);
    }

    @Override
    public List<View> getViews() {
        // Switches the header to share styling before handing its views out for the long image.
        setShareMode(true);
        List<View> list = new ArrayList<>(3);

        list.add(header.infoPanel);
        if (header.segmentContainer.getVisibility() == View.VISIBLE) {
            // When segments are visible the list becomes infoPanel, null, segmentContainer, in
            // that order.
            list.add(null);
            list.add(header.segmentContainer);
        }
        return list;
    }

    @Override
    public boolean isReady() {
        return mapLoaded;

    }

    /**
     * 切换生成长图和普通界面的显示模式
     * @param shareMode
     */
    @Override
    @SuppressLint("StringFormatMatches")
    public void setShareMode(boolean shareMode) {
        // Share mode enlarges and bolds the segment heading, shows the separator line, hides count
        // extras and the help icon, and hides each row's arrow; false restores them.
        if (shareMode) {
            header.mTvSegmentCount.setText(getString(R.string.workout_segment_count_title));
            header.mTvSegmentCount.setTextSize(22f);
            header.mTvSegmentCount.setTextColor(getResources().getColor(R.color.grey_333333));
            header.mTvSegmentCount.getPaint().setFakeBoldText(true);
            header.mViewSegmentLine.setVisibility(View.VISIBLE);
            header.mViewCountNone.setVisibility(View.GONE);
            header.mViewCountLine.setVisibility(View.GONE);
            header.mIvHotWhat.setVisibility(View.GONE);
            for (int i = 0; i < header.segmentContainer.getChildCount(); i++) {
                View arrow = header.segmentContainer.getChildAt(i).findViewById(R.id.item_other_workout_segment_arrow);
                if (arrow != null) {
                    arrow.setVisibility(View.GONE);
                }
                // The index check keeps i within segmentViews, which may hold fewer entries than
                // the container has children.
                if (segmentViews != null && segmentViews.size() > 0) {
                    if (i <=  segmentViews.size() - 1) {
                        segmentViews.get(i).setVisibility(View.GONE);
                    }
                }
            }
        } else {
            header.mTvSegmentCount.setText(getString(R.string.workout_segment_count, segmentTotal));
            header.mTvSegmentCount.setTextSize(12f);
            header.mTvSegmentCount.getPaint().setFakeBoldText(false);
            header.mTvSegmentCount.setTextColor(getResources().getColor(R.color.grey_999999));
            header.mViewSegmentLine.setVisibility(View.GONE);
            header.mViewCountNone.setVisibility(View.VISIBLE);
            header.mViewCountLine.setVisibility(View.VISIBLE);
            header.mIvHotWhat.setVisibility(View.VISIBLE);
            for (int i = 0; i < header.segmentContainer.getChildCount(); i++) {
                View arrow = header.segmentContainer.getChildAt(i).findViewById(R.id.item_other_workout_segment_arrow);
                if (arrow != null) {
                    arrow.setVisibility(View.VISIBLE);
                }
                if (segmentViews != null && segmentViews.size() > 0) {
                    if (i <=  segmentViews.size() - 1) {
                        segmentViews.get(i).setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }
    /**
     * on submit comment button clicked
     *
     * @param text
     * @param images local uri image list
     */
    @Override
    public void onSubmit(CharSequence text, List<String> images) {
        // Empty or null text is rejected with a toast before reaching the host.
        if (TextUtils.isEmpty(text)) {
            showToastRes(R.string.topic_create_toast_content_empty);
            return;
        }
        // -1 marks a top-level comment; otherwise the reply target's user id is sent.
        long replyToId = replyComment == null ? -1 : replyComment.getUserId();
        detailActivity.postComment(text.toString(), "",  replyToId);
    }
    /**
     * 设置是否被点过赞
     *
     * @param liked
     */
    public void setLiked(boolean liked) {
        // Only the local flag and icon change here; the workout's stored like state is changed in
        // onLikeResult.
        commentLikeButton.setImageResource(liked ? R.drawable.btn_rect_like : R.drawable.ic_like_grey);
        this.liked = liked;
    }

    @Override
    public void onReplyCleared() {
        replyComment = null;
    }

    /**
     * 点赞给好友
     */
    public void onLikeResult(boolean success) {
        if (!isAdded() || isDetached()) {
            return;
        }
        // Cleared before checking the result, so a failed request also lets the user tap again.
        likeInProgress = false;
        if (!success) {
            // On failure the button is reverted to the workout's stored state, undoing the
            // optimistic setLiked(true) from the click.
            setLiked(workout.isLike());
            showToastRes(R.string.workout_toast_like_failed);
            return;
        }
        // 点赞成功
        MobclickAgent.onEventValue(getActivity(), "v20_track_xing", null, 1);
        // 更新赞视图
        int total = workout.getLikeCount();
        // The stored state before this request decides the direction: already liked means this
        // result removed the like.
        if (workout.isLike()) {
            // 之前已经赞过了->取消赞 like count - 1
            total--;
            if (total < 0) {
                total = 0;
            }
            setLiked(false);
            workout.setIsLike(false);

            // 取消赞
            long uid = App.getInstance().getCurrentUserId();
            // Finds the current user's own entry by user id and removes it; a logged-out user (uid
            // 0 or less) or a missing entry leaves the avatars untouched.
            int i = 0;
            if (uid > 0) {
                while (i < likes.size()) {
                    if (uid == likes.get(i).getUserId()) {
                        break;
                    }
                    i++;
                }
                if (i < likes.size()) {
                    likes.remove(i);
                    updateLikeViews(likes, total);
                }
            }
        } else {
            // 新增一个赞
            total++;
            setLiked(true);

            workout.setIsLike(true);

            // 添加一个赞
            User user = App.getInstance().getCurrentUser();
            if (user != null) {
                WorkoutLike likeMe = new WorkoutLike();
                likeMe.setPicUrl(user.getPhotoUrl());
                likeMe.setUserId(user.getUid());
                likeMe.setUserName(user.getName());

                // The current user is inserted first, matching the newest-first order from
                // onLikesLoaded.
                likes.add(0, likeMe);
                updateLikeViews(likes, total);
            }
        }
        workout.setLikeCount(total);
        // The new count and like flag are saved to the workout record, so a later setWorkout shows
        // them.
        workout.save();
    }

    private boolean needShowPace(IWorkout workout) {
        // Only sports 1 and 2 are checked, and the pace-point count query runs on the calling
        // thread.
        if (workout != null && (workout.getSport() == 2 || workout.getSport() == 1)) {
            boolean result = WorkoutDatabaseHelper.countPacePoint(workout.getUuid()) > 0;
            BikeLogger.logVerbose("zdf", "isNeedShowPace: " + result);
            return result;
        }
        return false;
    }

    private void showPaceMarkers() {
        if (workout != null) {
            mapId = workout.getMapId();
        }
        int count = 0;
        // Layer 7 is cleared first, so toggling pace on again does not duplicate markers.
        mapFragment.clearOverlays(7);
        for (PacePoint point : WorkoutDatabaseHelper.queryPacePoint(workout.getUuid())) {
            // Points of type 4 get no marker. Type 2 is labelled "半", type 3 "全", and all others
            // get a running number. For example, types 1, 1, 2, 1 give labels 1, 2, 半, 3.
            if (point.getType() == 4) {
                continue;
            }
            Context context = this.getActivity();
            // Falls back to the application context when the fragment is no longer attached to an
            // activity, so the inflate still has a context.
            if (context == null) {
                context = App.getInstance();
            }
            View view = View.inflate(context, R.layout.pace_view, null);
            TextView paceView = (TextView) view.findViewById(R.id.paceTextView);
            TextView kmView = (TextView) view.findViewById(R.id.paceKMView);
            paceView.setText(point.getPaceFormat());
            if (point.getType() == 2) {
                kmView.setText("半");
            } else if (point.getType() == 3) {
                kmView.setText("全");
            } else {
                count++;
                kmView.setText(String.valueOf(count));
            }
            LatLng pos = point.getLatLng();
            // BaiduMapFragment points go through toGpsCoordinate; OsmMapFragment points go through
            // toGcj02 only when mapId is below 999.
            if (mapFragment instanceof BaiduMapFragment) {
                pos = CoordinateTransform.toGpsCoordinate(pos);
            } else if (mapFragment instanceof OsmMapFragment && mapId < 999){
                pos = CoordinateTransform.toGcj02(pos);
            }
            mapFragment.addViewOverlay(7, pos, view, 0.5f, 0.5f);
        }
        header.paceSwitchBtn.setImageResource(R.drawable.pace_switch_on);
    }

    private void hidePaceMarkers() {
        mapFragment.clearOverlays(7);
        header.paceSwitchBtn.setImageResource(R.drawable.pace_switch_off);
    }

    public void refresh() {
        // do nothing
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
            case R.id.mapChangeBtn: {
                // Without a map there are no tiles to change, so the click is dropped.
                if (mapFragment == null) {
                    return;
                }
                long serverId = 0;
                boolean isWorkout = false;
                if (workout != null) {
                    serverId = workout.getServerId();
                    mapId = workout.getMapId();
                    isWorkout = workout instanceof Workout;
                }
                // A new chooser is built on each tap from the workout's current map id and server
                // id. mapListener receives its choice, and the last flag tells it whether this is
                // a local Workout.
                mapChangePopup = new MapTileChooser(header.mapChangeBtn, header.mapContent,
                        mapFragment,
                        mapId, mapListener, serverId, true, isWorkout);
                mapChangePopup.setTileChangePending(true);
                mapChangePopup.showPopup();
                break;
            }
            case R.id.paceSwitchBtn:
                // Each tap flips the flag and then shows or clears the pace layer to match.
                paceShown = !paceShown;
                if (paceShown) {
                    showPaceMarkers();
                } else {
                    hidePaceMarkers();
                }
                break;
            case R.id.tv_slope_chart:
                slopeChartShown = !slopeChartShown;
                // Showing the chart state clears the slope markers; going back redraws them
                // through drawSlopeMarkers.
                if (slopeChartShown) {
                    header.mTvSlopeChart.setText("显示分段");
                    Drawable drawableTop = getResources().getDrawable(R.drawable.ic_gone_slope);
                    drawableTop.setBounds(0, 0, drawableTop.getMinimumWidth(), drawableTop.getMinimumHeight());
                    header.mTvSlopeChart.setCompoundDrawables(null, drawableTop, null, null);
                    mapFragment.clearOverlays(10);
                } else {
                    header.mTvSlopeChart.setText("隐藏分段");
                    Drawable drawableTop = getResources().getDrawable(R.drawable.ic_show_slope);
                    drawableTop.setBounds(0, 0, drawableTop.getMinimumWidth(), drawableTop.getMinimumHeight());
                    header.mTvSlopeChart.setCompoundDrawables(null, drawableTop, null, null);
                    drawSlopeMarkers();
                }
                break;
            case R.id.tv_slope_analysis:
                onSlopeAnalysisClick();
                break;
            case R.id.rl_map_hide:
                if (mapFragment != null) {
                    MobclickAgent.onEventValue(App.getInstance(), "v30_track_hiddenmap", null, 1);
                    ((BaseSharedPreference) AppSettings.getInstance()).putValue("hidden_workout_red_hot", false);
                    updateRedHotBadge();
                   if (App.getInstance().isLoggedIn()) {
                        if (workout instanceof Workout) {
                            // The host is asked for the opposite of the current hidden state, read
                            // from isScaleBarEnabled. The progress dialog stays up until
                            // setMapHidden is called.
                            detailActivity.updateSlopeDisplay(!mapFragment.isScaleBarEnabled());
                            showToast("处理中");
                        }
                    } else {
                       App.getInstance().redirectToLogin();
                   }
                }
                break;
            case R.id.fullScreenIcon:
                // The field is flipped first and the new value is passed in, so the field and the
                // layout never disagree.
                setFullScreen(fullScreen = !fullScreen);
                break;
            case R.id.lushu3DBtn:
                // An existing 3D version opens in a web page; otherwise generation starts through
                // the permission checks in start3DGeneration.
                if (workout.isThreedWorkout()) {
                    open3DWorkout();
                } else {
                    MobclickAgent.onEventValue(getActivity(), "v30_track_3d", null, 1);
                    start3DGeneration();
                }
                break;
            case R.id.workout_like_count:
                // 查看赞好友详情
                if (workout == null) {
                    break;
                }
                Intent i = new Intent(getActivity(), WorkoutLikeDetailActivity.class);
                i.putExtra("workoutId", workout.getServerId());
                startActivity(i);
                break;
            case R.id.comment_like:
                // A like that is already set only shows a toast, and a pending request swallows
                // the tap. Otherwise the button turns liked at once and the host is called with
                // the now-true flag, before onLikeResult confirms or reverts it.
                if (liked) {
                    showToastRes(R.string.toast_already_liked);
                    break;
                } else if (likeInProgress) {
                    return;
                }
                ActivityLaunchUtil.showLikeBubble(v);
                setLiked(true);
                detailActivity.toggleHidden(liked);
                likeInProgress = true;
                break;
            case R.id.workout_detail_exception_link:
                FragmentActivity activity = getActivity();
                // exceptionUrl is null until updateExceptionLink has run, and getActivity() is
                // null once detached, so either case ignores the tap.
                if (activity != null && exceptionUrl != null) {
                    IntentJumper.openWebPage(activity, exceptionUrl, null);
                }
                break;
        }
    }
    private void showToast(String message) {
        // One helper is reused for later messages; exceptions from showing it are printed and
        // ignored.
        if (loadingToast == null) {
            loadingToast = new ProgressDialogHelper(getContext());
        }
        try {
            loadingToast.setMessage(message);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissToast() {
        if (loadingToast != null) {
            try {
                // Exceptions while dismissing, for example after the window is gone, are printed
                // and ignored.
                loadingToast.dismiss();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the comment bar can collect images picked in another activity.
        commentView.handleActivityResult(requestCode, resultCode, data);
    }

    public void start3DGeneration() {
        if (!App.getInstance().isLoggedIn()) {
            App.getInstance().redirectToLogin();
            return;
        }

        // 是否有 PRO 权限
        ProPerms proPerms = ProPerms.getProPerms();
        // Users with the benefit flag equal to 1 generate at no cost; users with permission 2 left
        // see the free-coupon dialog; all others see the credits dialog.
        if (proPerms != null && proPerms.getBenefitCan() == 1) {
            // 发起不消耗积分的 3d 路书生成请求
            request3DGeneration(false, true);
        } else if (LevelManager.getInstance().hasPermission(2)) {
            // 有免费额度
            showFreeCoupon3DDialog();
        } else {
            // 消耗积分生成 3D 路书
            showCreditsDialog();
        }
    }

    public void request3DGeneration(final boolean isCostCredits, final boolean isPro) {
        // Errors and unparsable responses both end in the same failure toast.
        Subscriber<String> subscriber = new Subscriber<String>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                App.getInstance().showToastRes(R.string.mine_level_toast_workout_3d_failed);
            }

            @Override
            public void onNext(String s) {
                BikeLogger.logVerbose("zdf", "generate3DLushu, response = " + s);
                try {
                    JSONObject response = new JSONObject(s);

                    JSONObject data = JsonUtils.getJSONObject("data", response);

                    // The credits and counts fields are read without being kept.
                    JsonUtils.getInt("credits", data);
                    JsonUtils.getInt("counts", data);

                    String threedWorkout = JsonUtils.getString("threed_workout", data);
                    BikeLogger.logVerbose("zdf", "generate3DLushu, threedWorkout = " + threedWorkout);

                    // The returned link is saved on the workout, and the host is marked modified
                    // so it knows the workout changed.
                    workout.setThreedWorkout(threedWorkout);
                    workout.save();

                    detailActivity.markModified();

                    header.lushu3DBtn.setText(workout.isThreedWorkout() ? getString(R.string.workout_view_3d_version) : getString(R.string.make_workout_view_3d));
                    // Recomputes visibility after generation; unlike setWorkout this check ignores
                    // whether the workout has a track.
                    header.lushu3DBtn.setVisibility((workout.isThreedWorkout() || isWorkout(workout)) ? View.VISIBLE : View.GONE);
                    // Users generating as pro skip the follow-up toast and the coupon bookkeeping
                    // in on3DGenerated.
                    if (!isPro) {
                        on3DGenerated(isCostCredits);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    App.getInstance().showToastRes(R.string.mine_level_toast_workout_3d_failed);
                }
            }
        };

        Call call = ApiClient2.getWorkout3d(workout.getServerId());

        // The request runs on the io scheduler, and the subscriber, which touches views, runs on
        // the main thread.
        Observable.create(new NetSubscribe(call))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public void on3DGenerated(boolean isCostCredits) {
        String defaultMessage = getString(R.string.mine_level_toast_workout_3d_successful);

        // A credits-based run appends the configured credit cost to the message; a coupon run
        // consumes permission 2 locally and appends the remaining count. Null rule or level data
        // leave the plain success text.
        if (isCostCredits) {
            RuleConsume ruleConsume = LevelManager.getInstance().getLevelRule().getRuleConsume();
            if (ruleConsume != null) {
                defaultMessage += getString(R.string.mine_level_toast_consume_credits, ruleConsume.getWorkout3D());
            }
        } else {
            LevelManager.getInstance().consumePermission(2);
            LevelHP levelHP = LevelManager.getInstance().getLevelHP();
            if (levelHP != null) {
                defaultMessage += getString(R.string.mine_level_toast_consume_count, levelHP.getWorkout3D());
            }
        }
        App.getInstance().showToast(defaultMessage);
    }

    public void open3DWorkout() {
        String title;
        // Uses the same title fallback as setWorkout so the web page header matches the detail
        // header.
        if (TextUtils.isEmpty(workout.getTitle())) {
            title = SportTextFormatter.formatWorkoutTitle(getActivity(), workout);
        } else {
            title = workout.getTitle();
        }
        Intent intent = new Intent(getActivity(), WebActivity.class);
        intent.putExtra("web_url", workout.getThreedWorkout());
        intent.putExtra("title", title);
        intent.putExtra("pro_source", "3d_gopro");
        startActivity(intent);
    }

    /**
     * Attaches the ready and event listeners to whatever mapFragment is current; it must be called
     * again after every fragment swap.
     */
    void bindMapCallbacks() {
        if (mapFragment == null) {
            return;
        }
        mapFragment.setMapListener(mapReadyListener);
        mapFragment.setMapEventListener(new BaseMapFragment.MapEventListener<Object, Object, Object, Object>() {

            @Override
            public void onMapClick(Object map, Object point) {

            }

            @Override
            public void onMapLongClick(Object map, Object point) {

            }

            @Override
            public void onMarkerClick(Object marker) {

            }

            @Override
            public void onPolylineClick(Object polyline) {

            }

            @Override
            public void onMapStatusChanged(Object map, boolean finished) {

            }

            // Each button is disabled when the zoom reaches its limit and re-enabled once the zoom
            // moves back inside. For example, with a max of 19, zooming to 19 disables zoomIn and
            // zooming back to 18 enables it.
            @Override
            public void onZoomChanged(float zoom) {
                if (header.zoomIn.isEnabled()) {
                    if (zoom >= mapFragment.getZoomLimit(true)) {
                        header.zoomIn.setEnabled(false);
                    }
                } else {
                    if (zoom < mapFragment.getZoomLimit(true)) {
                        header.zoomIn.setEnabled(true);
                    }
                }

                if (header.zoomOut.isEnabled()) {
                    if (zoom <= mapFragment.getZoomLimit(false)) {
                        header.zoomOut.setEnabled(false);
                    }
                } else {
                    if (zoom > mapFragment.getZoomLimit(false)) {
                        header.zoomOut.setEnabled(true);
                    }
                }
            }
        });
    }

    public void setMapCallback(BaseMapFragment.BitmapCallback bitmapCallback) {
        // A real map takes an asynchronous snapshot; the empty map returns its bitmap at once.
        // With neither, the callback is never called.
        if (mapFragment != null) {
            mapFragment.snapshot(bitmapCallback);
        } else if (emptyMapFragment != null) {
            bitmapCallback.onBitmapReady(emptyMapFragment.captureBitmap());
        }
    }

    public void setFullScreen(boolean fullScreen) {
        // The map-change button shows only for local workouts in full screen with the map not
        // hidden, and mapFragment must be non-null.
        header.mapChangeBtn.setVisibility(workout instanceof Workout && fullScreen && !mapFragment.isScaleBarEnabled()? View.VISIBLE : View.GONE);
        commentContainer.setVisibility(fullScreen ? View.GONE : View.VISIBLE);
        header.fullScreenIcon.setImageResource(fullScreen ?
                R.drawable.fullscreen_back_icon : R.drawable.fullscreen_icon);
        header.zoomView.setVisibility(fullScreen ? View.VISIBLE : View.GONE);

        // The slope block runs only when slope overviews exist. The chart toggle shows only in
        // full screen for local workouts, and the thumbnail only outside full screen.
        if (slopeBean != null && slopeBean.getSlope_overview().size() > 0) {
            header.mTvSlopeChart.setVisibility(fullScreen && workout instanceof Workout ? View.VISIBLE : View.GONE);
            header.mIvSlopeThum.setVisibility(fullScreen ? View.GONE : View.VISIBLE);
            // Falls back to the host's stored point data when onSlopeDataLoaded never ran.
            if (slopePoint == null) {
                slopePoint = ((WorkoutDetailActivity)getActivity()).getSlopePointBean();
            }
            if (slopePoint != null) {
                slopeChartHelper.setSlopePoints(slopePoint);
                slopeChartHelper.setSlopes(slopeBean.getSlopes());
                header.mTvRouteChartDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), SlopeChartActivity.class);
                        intent.putParcelableArrayListExtra("slopes",
                                (ArrayList<? extends Parcelable>) slopeBean.getSlopes());
                        intent.putExtra("workout_id", workout.getServerId());
                        startActivity(intent);
                    }
                });
                // When slope data is present, a logged-out user is sent to login on each
                // full-screen toggle. Logged-in users with the benefit flag 1 get the altitude
                // chart slid in or out.
                if (!App.getInstance().isLoggedIn()) {
                    App.getInstance().redirectToLogin();
                } else {
                    ProPerms proPerms = ProPerms.getProPerms();
                    if (proPerms != null && proPerms.getBenefitCan() == 1) {
                        if (fullScreen) {
                            AnimationUtil.slideIn(header.altitudeLayout, false, null);
                        } else {
                            AnimationUtil.slideOut(header.altitudeLayout, null);
                        }
                    }
                }
            }
        }

        // Scrolling is locked in full screen so list gestures do not move the enlarged map window.
        listView.setScrollable(!fullScreen);
        Context context = getContext();
        // The 40dp bottom padding keeps the last comment above the comment bar, which is hidden in
        // full screen.
        listView.setPadding(0, 0, 0, fullScreen ? 0 : DensityUtil2.dp2px(context, 40));
        if (fullScreen) {
            listView.setSelection(0);
            // Zoom and full-screen buttons are lifted higher when the altitude chart is showing,
            // so they clear it.
            adjustZoomMargins(header.altitudeLayout.getVisibility() == View.VISIBLE);
            int height = listView.getHeight();
            ValueAnimator animator = new ValueAnimator();
            animator.setDuration(300);
            animator.setInterpolator(new LinearInterpolator());
            topContainerHeight = header.topContainer.getHeight();
            // The map window grows from its current height to the full list height, while the top
            // container and map window slide up by the top container's height.
            animator.setValues(
                    PropertyValuesHolder.ofInt("height", header.mapContent.getHeight(), height),
                    PropertyValuesHolder.ofInt("margin", 0, topContainerHeight)
            );
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    ViewGroup.LayoutParams params = header.mapContent.getLayoutParams();
                    params.height = (Integer) animator.getAnimatedValue("height");

                    header.mapContent.setLayoutParams(params);

                    int margin = (Integer) animator.getAnimatedValue("margin");
                    header.topContainer.setTranslationY(-margin);
                    header.mapContent.setTranslationY(-margin);
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {

                com.baidu.mapapi.model.LatLng center;

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // The centre is saved at the start and restored at the end, so the map
                    // finishes centred where it was before the resize.
                    center = mapFragment.getCenter();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Selecting position 0 again after the animation keeps the header, and with it
                    // the map window, pinned at the top.
                    listView.setSelection(0);
                    mapFragment.moveTo(center.latitude, center.longitude);
                    center = null;
                }
            });
            animator.start();
        } else {
            // Resets the full-screen icon to the normal 16dp margins that adjustZoomMargins
            // changed.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) header.fullScreenIcon.getLayoutParams();
            params.setMargins(0, 0, DensityUtil2.dp2px(context, 16),
                    DensityUtil2.dp2px(context, 16));
            header.fullScreenIcon.setLayoutParams(params);
            // Outside full screen the map window animates back to a fixed 260dp and the slide
            // offset returns from topContainerHeight to 0.
            int height = DensityUtil2.dp2px(context, 260);

            ValueAnimator animator = new ValueAnimator();
            animator.setDuration(300);
            animator.setInterpolator(new LinearInterpolator());
            animator.setValues(
                    PropertyValuesHolder.ofInt("height", header.mapContent.getHeight(), height),
                    PropertyValuesHolder.ofInt("margin", topContainerHeight, 0)
            );
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    ViewGroup.LayoutParams params = header.mapContent.getLayoutParams();
                    params.height = (Integer) animator.getAnimatedValue("height");

                    header.mapContent.setLayoutParams(params);

                    int margin = (Integer) animator.getAnimatedValue("margin");
                    header.topContainer.setTranslationY(-margin);
                    header.mapContent.setTranslationY(-margin);
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {

                com.baidu.mapapi.model.LatLng center;

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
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

    private void adjustZoomMargins(boolean hasChart) {
        // With the altitude chart the icons sit 220dp and 140dp from the bottom; without it, 112dp
        // and 16dp. The right margin is 16dp either way.
        int fullScreenMarginBottom = hasChart ? 220 : 112;
        int zoomMarginBottom = hasChart ? 140 : 16;
        RelativeLayout.LayoutParams fullScreenParams = (RelativeLayout.LayoutParams) header.fullScreenIcon.getLayoutParams();
        fullScreenParams.setMargins(0, 0, DensityUtil2.dp2px(getContext(), 16),
                DensityUtil2.dp2px(getContext(), fullScreenMarginBottom));
        header.fullScreenIcon.setLayoutParams(fullScreenParams);
        RelativeLayout.LayoutParams zoomParams = (RelativeLayout.LayoutParams) header.zoomView.getLayoutParams();
        zoomParams.setMargins(0, 0, DensityUtil2.dp2px(getContext(), 16),
                DensityUtil2.dp2px(getContext(), zoomMarginBottom));
        header.zoomView.setLayoutParams(zoomParams);
    }

    public boolean handleBackPressed() {
        // Back first leaves full screen and reports the press as handled; otherwise it returns
        // false so the host handles it.
        if (fullScreen) {
            setFullScreen(fullScreen = false);
            return true;
        }
        return false;
    }

    public void showFreeCoupon3DDialog() {
        final LevelHP levelHP = LevelManager.getInstance().getLevelHP();
        // Without level data no dialog is shown and a coupon-based request is sent at once.
        if (levelHP == null) {
            request3DGeneration(false, false);
            return;
        }
        new StyledAlertDialogBuilder(getActivity())
                .setMessage("确定使用1张免费券生成3D路书吗？\r\n\r\n剩余免费次数：" + levelHP.getWorkout3D() + "(开通PRO会员可无限次生成3D轨迹！)")
                .setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request3DGeneration(false, false);
                    }
                })
                .setNeutralButton(R.string.dialog_btn_pro, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 开通 PRO
                        IntentJumper.openWebPage(getContext(), "http://www.app.example/pro/#/?source=3dgopro", "", true, "3d_gopro");
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.dialog_btn_cancel, null)
                .show();
    }

    /**
     * Confirming sends a credits-based request, so on3DGenerated appends the credit cost.
     */
    public void showCreditsDialog() {
        new StyledAlertDialogBuilder(getActivity())
                .setMessage("确定使用500积分生成3D路书吗？(开通PRO会员可无限次生成3D轨迹！)")
                .setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request3DGeneration(true, false);
                    }
                })
                .setNegativeButton(R.string.dialog_btn_cancel, null)
                .setNeutralButton(R.string.dialog_btn_pro, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 开通 PRO
                        IntentJumper.openWebPage(getContext(), "http://www.app.example/pro/#/?source=3dgopro", "", true);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public BaseMapFragment getMapFragment() {
        return mapFragment;
    }

    public MapTileChooser.TileChangeListener getMapListener() {
        return mapListener;
    }

    public int getMapId() {
        // Returns 0 when no workout has been set yet.
        if (workout != null) {
            return workout.getMapId();
        }
        return 0;
    }

    /**
     * Inner class, so its listeners read the fragment's workout and lastCredits fields directly.
     */
    class HeaderView {

        private View rootView;

        @InjectView(R.id.workout_info_panel)
        ViewGroup infoPanel;

        @InjectView(R.id.workout_top_container)
        View topContainer;

        @InjectView(R.id.workout_info_panel_center)
        ViewGroup infoCenterPanel;

        @InjectView(R.id.userAvatar)
        UserAvatarView avatarView;

        @InjectView(R.id.workout_user_name)
        TextView userName;

        @InjectView(R.id.workout_medal_container)
        ViewGroup metalContainer;

        @InjectView(R.id.workout_device_icon)
        ImageView mDeviceTypeView;

        @InjectView(R.id.workout_title)
        TextView mTitleView;
        @InjectView(R.id.workout_bici_tag)
        TextView mBiciTagView;

        @InjectView(R.id.workout_detail_distance)
        TextView mDistanceView; // eg. 71.23(km)
        @InjectView(R.id.workout_detail_duration)
        TextView mDurationView; // eg. 02:40:30

        @InjectView(R.id.ll_hot)
        LinearLayout mLlHot;
        @InjectView(R.id.iv_merge_pro)
        ImageView mIvMergePro; // 合并PRO图标
        @InjectView(R.id.workout_hot_text)
        TextView mCreditsView;// 热力值

        @InjectView(R.id.workout_sport_type)
        ImageView mSportTypeView;
        @InjectView(R.id.workout_detail_avg_speed_title)
        TextView mSpeedTitle; // eg. 平均速度
        @InjectView(R.id.workout_detail_avg_speed)
        TextView mSpeedView; // eg. 25.9（千米每小时）
        @InjectView(R.id.workout_detail_elevation_gain_title)
        TextView mElevationGainTitle; // 爬升 or pace
        @InjectView(R.id.workout_detail_elevation_gain)
        TextView mElevationGainView; // eg. 465(m)

        @InjectView(R.id.altitudeChart)
        LineChart altitudeChart;
        @InjectView(R.id.altitudeLayout)
        ViewGroup altitudeLayout;
        @InjectView(R.id.route_chart_detail)
        TextView mTvRouteChartDetail;

        @InjectView(R.id.workout_segment_count)
        LinearLayout segmentCount;
        @InjectView(R.id.workout_segment_container)
        LinearLayout segmentContainer;

        @InjectView(R.id.badgeView)
        View badgeView;
        @InjectView(R.id.workout_like_count)
        TextView likeCount;
        @InjectView(R.id.workout_comment_count)
        TextView commentCount;
        @InjectView(R.id.workout_comment_none)
        View commentNone;

        @InjectView(R.id.map_content)
        RelativeLayout mapContent;
        @InjectView(R.id.mapChangeLayout)
        LinearLayout mapChangeLayout;
        @InjectView(R.id.mapChangeBtn)
        TextView mapChangeBtn;
        @InjectView(R.id.zoomView)
        LinearLayout zoomView;
        @InjectView(R.id.zoomIn)
        ImageButton zoomIn;
        @InjectView(R.id.zoomOut)
        ImageButton zoomOut;
        @InjectView(R.id.paceSwitchBtn)
        ImageButton paceSwitchBtn;
        @InjectView(R.id.fullScreenIcon)
        ImageView fullScreenIcon;
        @InjectView(R.id.map_loading_progress)
        CircularProgress mapProgress;
        @InjectView(R.id.iv_slope_thum)
        ImageView mIvSlopeThum; // 坡段缩略图
        @InjectView(R.id.ll_slope)
        LinearLayout mLlSlope; // 坡段布局
        @InjectView(R.id.view_segment_line)
        View mViewSegmentLine;
        @InjectView(R.id.view_count_none)
        View mViewCountNone;
        @InjectView(R.id.view_count_line)
        View mViewCountLine;
        @InjectView(R.id.tv_segment_count)
        TextView mTvSegmentCount;
        @InjectView(R.id.iv_hot_what)
        ImageView mIvHotWhat;
        @InjectView(R.id.ll_heat)
        LinearLayout mLlHeat;
        @InjectView(R.id.tv_heat)
        TextView mTvHeat;
        @InjectView(R.id.iv_heat_notice)
        ImageView mIvHeatNotice;
        @InjectView(R.id.tv_heat_btn)
        TextView mTvHeatBtn;
        @InjectView(R.id.lushu3DBtn)
        TextView lushu3DBtn;
        @InjectView(R.id.workout_detail_exception_link)
        TextView exceptionLink;

        @InjectView(R.id.rl_map_hide)
        RelativeLayout mRlMapHide;
        @InjectView(R.id.iv_map_hide)
        ImageView mIvMapHide;
        @InjectView(R.id.tv_map_hide)
        TextView mTvMapHide;
        @InjectView(R.id.tv_slope_chart)
        TextView mTvSlopeChart;
        @InjectView(R.id.tv_slope_analysis)
        TextView mTvSlopeAnalysis;
        @InjectView(R.id.tv_slope_count)
        TextView mTvSlopeCount;
        @InjectView(R.id.btn_show_analysis)
        Button mBtnShowAnalysis;
        @InjectView(R.id.iv_slope_level)
        ImageView mIvSlopeLevel;

        private ValueAnimator creditsAnimator;

        HeaderView(ViewGroup root) {
            rootView = LayoutInflater.from(root.getContext()).inflate(R.layout.header_workout_detail_layout, root, false);
            ButterKnife.inject(this, rootView);

            // The centre info panel gets at least 80% of the screen width, e.g. 864 px on a 1080
            // px wide display.
            DisplayMetrics dm = DensityUtil2.getDisplayMetrics(getActivity());
            final int threeViewWidth = (int) (dm.widthPixels * 0.8f);
            infoCenterPanel.setMinimumWidth(threeViewWidth);

            // One reusable animator runs 0 to 1; the displayed value is interpolated between
            // lastCredits and the current credits on each frame.
            creditsAnimator = ValueAnimator.ofFloat(0, 1);
            creditsAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (!isAdded() || isDetached()) {
                        return;
                    }
                    float factor = (float) animation.getAnimatedValue();
                    // For example, lastCredits 0 and 250 credits at factor 0.5 show 125.
                    int credits = (int) (factor * (workout.getCreditsInt() - lastCredits) + lastCredits);
                    String creditsText = String.valueOf(credits);

                    CharSequence text = TextSpanUtils.setSizeSpan(getString(R.string.hot_placeholder, creditsText),
                            DensityUtil2.dp2px(App.getInstance(), 16), creditsText.length(), 2);
                    mCreditsView.setText(text);
                }
            });
            creditsAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Recording the reached value makes the next setWorkout animate only when
                    // credits change again.
                    lastCredits = workout.getCreditsInt();
                }
            });
            creditsAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            mIvHotWhat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String url = "http://www.app.example/document/298";
                    IntentJumper.openWebPage(getActivity(), url, null);

                }
            });
        }
    }
}
