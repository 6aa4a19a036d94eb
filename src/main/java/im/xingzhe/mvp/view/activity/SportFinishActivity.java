/*
 * Shows a summary of a finished workout: its route on a map, a distance and time chart, the
 * rider's avatar, name and medals, an optional heat score, a monthly heat challenge, career
 * records and a share card. onCreate reads the workout and heat flag from the intent, creates a
 * RewardPresenter that reports back through the SportFinishView methods, adds a map fragment and
 * starts a chain of card animations. Each card is revealed by slideInView or scrollAndShowView,
 * and the end listener of one card starts the next, so the map card leads either to the heat stamp
 * or straight to the heat progress card and then the share card. Career records arrive through
 * showSportFinish and are revealed once they scroll into view. monthAnimator is shared between
 * showMonthChallenge and onDestroy.
 */
package im.xingzhe.mvp.view.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.baidu.mapapi.model.LatLng;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.chart.pro.DistanceTimeChartProView;
import im.xingzhe.fragment.BaiduMapFragment;
import im.xingzhe.fragment.BaseMapFragment;
import im.xingzhe.fragment.OsmMapFragment;
import im.xingzhe.model.database.Medal;
import im.xingzhe.model.database.User;
import im.xingzhe.model.database.Workout;
import im.xingzhe.model.json.SportFinishBean;
import im.xingzhe.mvp.presetner.RewardPresenter;
import im.xingzhe.mvp.view.compare.SportFinishView;
import im.xingzhe.mvp.view.adapter.SportCareerRecordAdapter;
import im.xingzhe.mvp.view.adapter.SportRewardAdapter;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.settings.BaseSharedPreference;
import im.xingzhe.settings.ShareDialog;
import im.xingzhe.util.BasicPopupUtil;
import im.xingzhe.util.CoordinateTransform;
import im.xingzhe.util.DensityUtil2;
import im.xingzhe.util.Enums;
import im.xingzhe.util.MedalUtils;
import im.xingzhe.util.ShareImageHelper;
import im.xingzhe.util.ShareUtils;
import im.xingzhe.util.SportTypeResources;
import im.xingzhe.util.map.MapDefaults;
import im.xingzhe.util.shape.ShapeFactory;
import im.xingzhe.util.ui.FlipBitmapDisplayer;
import im.xingzhe.util.ui.StatusBarUtil;
import im.xingzhe.view.FontTextView;
import im.xingzhe.view.ShareView;
import im.xingzhe.view.UserAvatarView;

import java.util.Calendar;
import java.util.List;

public class SportFinishActivity extends BaseViewActivity implements SportFinishView {
    private static final String TAG = "SportFinishActivity";

    @InjectView(R.id.nsv_view)
    ScrollView mNsvView;
    @InjectView(R.id.iv_close)
    ImageView mIvClose;
    @InjectView(R.id.iv_share)
    ImageView mIvShare;
    @InjectView(R.id.user_avatar)
    UserAvatarView mUserAvatar;
    @InjectView(R.id.fl_avatar_container)
    FrameLayout mFlAvatarContainer;
    @InjectView(R.id.tv_user_name)
    TextView mTvUserName;
    @InjectView(R.id.user_plate_number)
    FontTextView mUserPlateNumber;
    @InjectView(R.id.addMedalShowOne)
    ImageView mAddMedalShowOne;
    @InjectView(R.id.addMedalShowTwo)
    ImageView mAddMedalShowTwo;
    @InjectView(R.id.addMedalShowThree)
    ImageView mAddMedalShowThree;
    @InjectView(R.id.medal_container_layout)
    LinearLayout mMedalContainerLayout;
    @InjectView(R.id.iv_icons)
    ImageView mIvIcons;
    @InjectView(R.id.ll_user)
    LinearLayout mLlUser;
    @InjectView(R.id.iv_sport_type)
    ImageView mIvSportType;
    @InjectView(R.id.tv_detail_title)
    TextView mTvDetailTitle;
    @InjectView(R.id.rl_detail_title_container)
    RelativeLayout mRlDetailTitleContainer;
    @InjectView(R.id.distanceTimeChartProView)
    DistanceTimeChartProView mDistanceTimeChartProView;
    @InjectView(R.id.rv_reward)
    RecyclerView mRvReward;
    @InjectView(R.id.rv_sport_career_record)
    RecyclerView mRvSportCareerRecord;
    @InjectView(R.id.view_top)
    View mViewTop;
    @InjectView(R.id.map_container)
    FrameLayout mMapContainer;
    @InjectView(R.id.rl_parent)
    RelativeLayout mRlParent;
    @InjectView(R.id.ll_no_reward)
    LinearLayout mLlNoReward;
    @InjectView(R.id.ll_content)
    LinearLayout mLlContent;
    @InjectView(R.id.ll_share_pro_common_tail)
    LinearLayout mLlShareCommonTail;
    @InjectView(R.id.cv_share_view)
    CardView mCvShareView;
    @InjectView(R.id.cv_map_data)
    CardView mCvMapData;
    @InjectView(R.id.cv_career_record)
    CardView mCvCareerRecord;
    @InjectView(R.id.cv_segment_score)
    CardView mCvSegmentScore;
    @InjectView(R.id.cv_reward)
    CardView mCvReward;
    @InjectView(R.id.cv_heat_progress)
    CardView mCvHeatProgress;
    @InjectView(R.id.ll_segment)
    LinearLayout mLlSegment;
    @InjectView(R.id.tv_month)
    TextView mTvMonth;
    @InjectView(R.id.ivMedal)
    ImageView mIvMedal;
    @InjectView(R.id.pb_month_challenge)
    ProgressBar mPbMonthChallenge;
    @InjectView(R.id.ftv_heat)
    FontTextView mFtvHeat;
    @InjectView(R.id.versionView)
    TextView mVersionView;
    @InjectView(R.id.share_workout_id)
    TextView mShareWorkoutId;
    @InjectView(R.id.iv_score)
    ImageView mIvScore;

    private Workout workout;
    private BaseMapFragment mapFragment;
    /**
     * Passed to the map fragment's newInstance as it is; initMapFragment's local mapType, read
     * from preferences, only decides which fragment class is created.
     */
    private int mapType = 1;
    private RewardPresenter presenter;
    /**
     * Set from the is_heat intent extra; together with an uploaded workout it selects the heat
     * branch of the entrance animation.
     */
    private boolean isHeat;
    private SportRewardAdapter rewardAdapter;
    private SportCareerRecordAdapter careerRecordAdapter;
    private List<SportFinishBean.RewardBean> rewardList;
    /**
     * Non-null only between showMonthChallenge creating it and its end listener or onDestroy
     * clearing it; the delayed start checks it, so a finished or cancelled animator is not
     * started.
     */
    private ValueAnimator monthAnimator;
    /**
     * Constructed with 500; updateMonthProgress toggles its flip flag as the medal URL changes.
     */
    private FlipBitmapDisplayer throttler = new FlipBitmapDisplayer(500);

    /**
     * Image loader options that use the default medal drawable for empty, failed and loading
     * states, cache in memory and on disk, and draw through throttler.
     */
    private DisplayImageOptions medalDisplayOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.img_mine_medal_default)
            .showImageOnFail(R.drawable.img_mine_medal_default)
            .showImageOnLoading(R.drawable.img_mine_medal_default)
            .cacheInMemory(true)
            .displayer(throttler)
            .cacheOnDisk(true)
            .build();

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sport_finish);
        // setContentView must come before ButterKnife.inject, because every view lookup is
        // required and fails on an id the current layout lacks.
        ButterKnife.inject(this);

        // workout is null when the extra is absent; startEntranceAnimation then returns before its
        // data bindings.
        workout = getIntent().getParcelableExtra("workout");
        isHeat = getIntent().getBooleanExtra("is_heat", false);

        //初始化Map
        presenter = new RewardPresenter(this);
        // presenter and mapFragment must exist before startEntranceAnimation, whose map-card
        // listener uses presenter and whose binding code calls mapFragment.showWorkout.
        initMapFragment();

        startEntranceAnimation();
        //设置顶部布局与状态栏一样高
        adjustTopViewHeight();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void startEntranceAnimation() {
        //地图驾现图表
        slideInView(mCvMapData, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Once the map card has appeared, a heat workout that is already uploaded has any
                // sync for its server id cancelled and a new sync started.
                if (isHeat && workout.getUploadStatus() == Enums.UploadStatus.Uploaded) {
                    presenter.cancelSync(workout.getServerId());
                    presenter.startSync();
                }
                // With a heat rate the score stamp plays first, and its end listener reveals the
                // heat progress and share cards; with an empty rate the same two cards are
                // revealed at once.
                if (isHeat && workout.getUploadStatus() == Enums.UploadStatus.Uploaded) {
                    String avgHeatKmRate = workout.getAvgHeatKmRate();
                    if (!avgHeatKmRate.isEmpty()) {
                        showHeatRate(avgHeatKmRate);
                        playHeatScoreAnimation();
                    } else {
                        scrollAndShowView(mCvHeatProgress, new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                scrollAndShowView(mCvShareView, null);
                            }
                        });
                        showMonthChallenge();
                    }
                } else {
                    // Outside the heat branch the career card is removed, so the chain goes
                    // straight from the map card to heat progress and then the share card.
                    mCvCareerRecord.setVisibility(View.GONE);
                    scrollAndShowView(mCvHeatProgress, new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            scrollAndShowView(mCvShareView, null);
                        }
                    });
                    showMonthChallenge();
                }
            }
        });

        // The listener above is already registered, so a null workout still gets the map card
        // slide-in but no data; that listener reads workout only when isHeat is true, and
        // showMonthChallenge returns on a null workout.
        if (workout == null) {
            return;
        }

        //标题
        mDistanceTimeChartProView.setVisibility(View.VISIBLE);
        mDistanceTimeChartProView.bindWorkout(workout, true);
        int iconRes = SportTypeResources.getSportHistoryIconRes(workout.getSport());
        // The sport icon is resolved from the sport type and loaded with the navigation activity's
        // theme.
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), iconRes, getNavActivity().getTheme());
        mIvSportType.setImageDrawable(drawable);
        mTvDetailTitle.setText(workout.getTitle());
        mTvUserName.setTextColor(getResources().getColor(R.color.sport_gps_single_0_text_color));
        mTvDetailTitle.setTextColor(getResources().getColor(R.color.md_grey_600));

        //个人信息
        final User user = App.getInstance().getCurrentUser();
        if (user != null) {
            mTvUserName.setText(user.getName());
            mUserAvatar.setAvatarMode(2);
            mUserAvatar.setAvatarForUrl(user.getPhotoUrl());
            mUserAvatar.setUserLevelText(user.getLevel());

            // hasPro records whether the user has a non-empty pro name; it controls the avatar
            // frame and title and is passed on to the medal binding.
            boolean hasPro = false;
            if (user.getProName() != null && !user.getProName().isEmpty()) {
                mUserAvatar.setFrameVisible(true);
                mUserAvatar.setProTitle(user.getProName());
                hasPro = true;
            } else {
                mUserAvatar.setFrameVisible(false);
                mUserAvatar.setProTitle(null);
            }

            MedalUtils.bindPlateAndMedalsStyled(
                    user.getMedalSmall(),
                    mMedalContainerLayout,
                    user.getPlateNum(),
                    hasPro,
                    getNavActivity(),
                    user.getUserAvatarMedals()
            );
        }

        ////地图
        int choose_title = ((BaseSharedPreference) AppSettings.getInstance()).getInt("map_choose_tile", 0);
        // The same map_choose_tile preference read in initMapFragment; only whether it exceeds 999
        // is passed to showWorkout.
        mapFragment.showWorkout(workout, true, true, choose_title > 999);

        //底部
        mLlShareCommonTail.setBackgroundResource(R.color.white);
        // Gives the share card a white background with a 4 dp corner radius, converted to pixels.
        ShapeFactory.create(this)
                .setColor(R.color.white)
                .setCornerRadius((float) DensityUtil2.dp2px(4.0F))
                .apply(mCvShareView);

        mVersionView.setText("v" + App.getInstance().getVersionName());
        // A positive server id is shown as, for example, "#123"; an id of 0 or less leaves the
        // text empty.
        mShareWorkoutId.setText(workout.getServerId() > 0 ? "#" + workout.getServerId() : "");

        // Every scroll change rechecks whether the career card has come on screen;
        // checkCareerRecordVisible runs its animation once.
        mNsvView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                checkCareerRecordVisible();
            }
        });
    }

    /**
     * Finds avgRate in the sport_rate string array and uses the drawable at the same index of
     * sport_rate_icon, so both arrays must list ratings in the same order. A rate not in the array
     * leaves mIvScore's background unchanged, and the TypedArray is recycled after the loop.
     */
    private void showHeatRate(String avgRate) {
        TypedArray rateImg = getResources().obtainTypedArray(R.array.sport_rate_icon);
        String[] rate = getResources().getStringArray(R.array.sport_rate);
        for (int i = 0; i < rate.length; i++) {
            if (rate[i].equals(avgRate)) {
                mIvScore.setBackgroundResource(rateImg.getResourceId(i, 0));
            }
        }
        rateImg.recycle();
    }

    private boolean segmentsShown;
    private boolean rewardsShown;
    /**
     * Guards checkCareerRecordVisible so the career card animates at most once.
     */
    private boolean careerAnimated;
    private boolean heatShown;
    private boolean shareShown;
    private boolean hasCareerRecords;

    /**
     * Shows this month's heat against the next level. The bar starts at the user's stored monthly
     * heat and, when the workout earned a non-zero credit change, animates to stored heat plus
     * that change. It returns without showing anything when there is no current user or workout.
     */
    private void showMonthChallenge() {
        final User user = App.getInstance().getCurrentUser();
        if (user == null || workout == null) {
            return;
        }

        // Calendar.MONTH is zero-based, so January becomes 1 in the title.
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        mTvMonth.setText(getString(R.string.month_challenge, month));

        // For example, stored heat 120 and a workout change of 30 give a target of 150, while the
        // bar first shows 120.
        int monthHeat = user.getHotsMonth() + workout.getCreditsDvalueInt();
        updateMonthProgress(user.getHotsMonth(), user.getMedal());
        if (workout.getCreditsDvalueInt() == 0) {
            return;
        }
        // Each frame goes through updateMonthProgress, so the threshold, text and medal follow the
        // animated value.
        monthAnimator = ValueAnimator.ofInt(user.getHotsMonth(), monthHeat);
        monthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                updateMonthProgress(value, user.getMedal());
            }
        });
        monthAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Clearing the field lets onDestroy and the delayed start skip an animator that
                // has already run.
                monthAnimator = null;
            }
        });

        // Duration grows with the heat change but levels off: atan(delta * 0.1) * 6000 / π ms, so
        // a change of 10 gives atan(1) = π/4, which is 1500 ms, and large changes approach 3000
        // ms. delta is not 0 here, because that case returned above.
        long duration = (long) (Math.atan(Math.abs(monthHeat - user.getHotsMonth()) * .1d) * 6000d / Math.PI);
        monthAnimator.setDuration(duration);
        monthAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        // The start is delayed 500 ms; the null check skips it if onDestroy has already cancelled
        // and cleared the animator.
        mPbMonthChallenge.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (monthAnimator != null) {
                    monthAnimator.start();
                }
            }
        }, 500);
    }

    /**
     * URL of the medal image last requested, so updateMonthProgress reloads only when the level's
     * picture changes.
     */
    private String medalImageUrl = null;

    /**
     * Renders value/threshold with the value in red. For example, 120 against a next threshold of
     * 200 gives "120/200" with its first three characters coloured, and the bar's max and progress
     * are set to the same numbers. It is called once with the starting value and then on every
     * animator frame.
     */
    private void updateMonthProgress(int monthHeat, Medal medal) {
        int maxProgress = MedalUtils.getNextLevelThreshold(monthHeat);
        String showLevel = monthHeat + "";
        String heat = monthHeat + "/" + maxProgress;
        SpannableString sp = new SpannableString(heat);
        sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_fe4545)),
                0, showLevel.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mFtvHeat.setText(sp);
        mPbMonthChallenge.setMax(maxProgress);
        mPbMonthChallenge.setProgress(monthHeat);

        if (medal != null) {
            String url = MedalUtils.getMedalPicForLevel(monthHeat, medal);
            // Only a new URL triggers a Glide load, which keeps per-frame calls cheap;
            // setFlipEnabled gets false for the first URL and true once an earlier one was loaded.
            if (medalImageUrl == null || !medalImageUrl.equals(url)) {
                throttler.setFlipEnabled(medalImageUrl != null);
                Glide.with(this)
                        .load(url)
                        .apply(new RequestOptions()
                                .error(R.drawable.img_mine_medal_default)
                                .placeholder(R.drawable.img_mine_medal_default))
                        .into(mIvMedal);

                medalImageUrl = url;
            }
        }
    }


    /**
     * Makes the view visible, offsets it downward at zero alpha by half its height, or 200 px when
     * it has not been measured yet (for example 150 for a 300 px view). After 500 ms it springs
     * back into place at full opacity over 500 ms with an overshoot. The listener, which may be
     * null, is attached to that animation to chain the next card.
     */
    private void slideInView(View view, AnimatorListenerAdapter listener) {
        if (view.getVisibility() == View.GONE || view.getVisibility() == View.INVISIBLE) {
            view.setVisibility(View.VISIBLE);
        }

        view.setTranslationY(view.getHeight() == 0 ? 200 : view.getHeight() / 2);
        view.setAlpha(0);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewPropertyAnimator animator = view.animate()
                        .translationY(0)
                        .alpha(1)
                        .setDuration(500)
                        .setInterpolator(new OvershootInterpolator())
                        ;

                animator.start();
                animator.setListener(listener);
            }
        }, 500);
    }

    /**
     * Starts the slide-in now and, after the same 500 ms delay, scrolls the ScrollView down by the
     * view's height, read when the delayed step runs so a freshly laid-out card reports its real
     * height.
     */
    private void scrollAndShowView(View view, AnimatorListenerAdapter listener) {
        mNsvView.postDelayed(new Runnable() {
            @Override
            public void run() {
                int top = view.getHeight();
                mNsvView.smoothScrollBy(0, top);
            }
        }, 500);

        slideInView(view, listener);
    }

    /**
     * Relies on getGlobalVisibleRect, which returns true when some part of the view is visible;
     * the rect built from the screen size is the object it fills.
     */
    public Boolean isViewOnScreen(Context context, View view) {
        int screenWidth = getScreenSize(context).x;
        int screenHeight = getScreenSize(context).y;
        return view.getGlobalVisibleRect(new Rect(0, 0, screenWidth, screenHeight));
    }

    /**
     * Screen width and height in pixels, from the context's display metrics.
     */
    public Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        return new Point(width, height);
    }

    /**
     * Appends one row (icon, name, value) to the segment list and shows the segment card if it is
     * gone; rows accumulate on each call.
     */
    private void addSegmentScore(String name, String value) {
        if (mCvSegmentScore.getVisibility() == View.GONE) {
            mCvSegmentScore.setVisibility(View.VISIBLE);
        }
        // Inflating against mLlSegment with attachToRoot false gives the row the parent's layout
        // params, and addView below attaches it.
        View view = getLayoutInflater().inflate(R.layout.include_sport_finish_segment, mLlSegment, false);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_icon);
        TextView tvName = (TextView) view.findViewById(R.id.tv_name);
        TextView tvValue = (TextView) view.findViewById(R.id.tv_value);
        iv.setImageResource(R.drawable.ic_sport_finish_segment);
        tvName.setText(name);
        tvValue.setText(value);
        mLlSegment.addView(view);
    }

    /**
     * Switches the status bar to light mode and sizes the placeholder view to the status bar's
     * height, so the content below starts under the bar. The cast requires mViewTop's parent to be
     * a RelativeLayout.
     */
    private void adjustTopViewHeight() {
        applyStatusBarMode(true);
        setStatusBarLightMode(true);
        int result = StatusBarUtil.getStatusBarHeight(this);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mViewTop.getLayoutParams();
        params.height = result;

        mViewTop.setLayoutParams(params);
    }

    /**
     * A map_choose_type preference of 1 selects a Baidu map centred on the default location
     * converted with toGpsCoordinate, at zoom 17. Any other value selects an OSM map with the
     * location converted with toGcj02, at zoom 15. The chosen fragment is added to map_container
     * in a transaction.
     */
    private void initMapFragment() {
        int mapType = ((BaseSharedPreference) AppSettings.getInstance()).getInt("map_choose_type", 1);
        int choose_title = ((BaseSharedPreference) AppSettings.getInstance()).getInt("map_choose_tile", 0);
        if (mapType == 1) {
            LatLng location = CoordinateTransform.toGpsCoordinate(MapDefaults.getDefaultLocation());
            mapFragment = BaiduMapFragment.newInstance(location.latitude, location.longitude, false, 17, this.mapType, choose_title);
        } else {
            LatLng location = CoordinateTransform.toGcj02(MapDefaults.getDefaultLocation());
            mapFragment = OsmMapFragment.newInstance(location.latitude, location.longitude, false, 15, this.mapType, choose_title);
        }
        getSupportFragmentManager().beginTransaction().add(R.id.map_container, mapFragment).commit();
    }

    /**
     * Reached through the injector's debouncing listeners; close finishes the activity and share
     * opens the dialog.
     */
    @OnClick({R.id.iv_close, R.id.iv_share})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.iv_share:
                showShareDialog();
                break;
        }
    }

    /**
     * 分享Pro分享
     */
    private void showShareDialog() {
        // Tapping any share target captures mLlContent with a temporary dark grey background, so
        // the image has a solid backdrop. It then passes the bitmap and workout to ShareUtils
        // tagged "sport-finish", dismisses the dialog and restores the transparent background.
        final ShareDialog shareDialog = new ShareDialog(this);
        ShareView shareView = new ShareView(this);
        shareView.setItems(new int[]{0, 1, 2, 3, 4, 6, 8});
        shareView.setShareItemClickListener(new ShareView.OnShareItemClickListener() {
            @Override
            public void onItemSelected(int type) {
                mLlContent.setBackgroundResource(R.color.grey_333333);
                Bitmap bit = ShareImageHelper.captureView(mLlContent);
                ShareUtils.shareWorkoutImage(SportFinishActivity.this, bit, workout, "sport-finish", type);
                shareDialog.dismiss();
                mLlContent.setBackgroundResource(R.color.transparent);
            }
        });

        shareDialog.createDialog(shareView);
        shareDialog.show(true);
    }

    /**
     * A non-empty career record list fills the recycler and leaves the card INVISIBLE, which keeps
     * its space in the layout so scrolling can bring it on screen for checkCareerRecordVisible to
     * slide in. An empty list removes the card with GONE, and getCareer_records must not return
     * null.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void showSportFinish(SportFinishBean sportFinishBean) {
        if (sportFinishBean.getCareer_records().size() > 0) {
            hasCareerRecords = true;
            mCvCareerRecord.setVisibility(View.INVISIBLE);

            careerRecordAdapter = new SportCareerRecordAdapter(sportFinishBean.getCareer_records(), this);
            mRvSportCareerRecord.setLayoutManager(new LinearLayoutManager(this));
            mRvSportCareerRecord.setAdapter(careerRecordAdapter);
            // Nested scrolling is off, so the list scrolls with the outer ScrollView instead of on
            // its own.
            mRvSportCareerRecord.setNestedScrollingEnabled(false);
        } else {
            mCvCareerRecord.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on every scroll change. The first time the career card is visible, it scrolls to the
     * card, slides it in and then slides in the share card again. careerAnimated is set straight
     * away, so later scroll events do not restart the animation.
     */
    private void checkCareerRecordVisible() {
        if (isViewOnScreen(this, mCvCareerRecord) && !careerAnimated) {
            scrollAndShowView(mCvCareerRecord, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    slideInView(mCvShareView, null);
                }
            });
            careerAnimated = true;
        }
    }

    /**
     * 播放热度分数动画
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void playHeatScoreAnimation() {
        // Starts the score image rotated 20 degrees at four times its size, then shrinks it to
        // normal size in 200 ms with an accelerating stamp effect; the rotation is not animated
        // back. When the stamp ends, the heat progress and share cards follow and the month
        // challenge begins.
        mIvScore.setRotation(20);
        mIvScore.setScaleX(4);
        mIvScore.setScaleY(4);
        mIvScore.setVisibility(View.VISIBLE);
        ViewPropertyAnimator animator = mIvScore.animate()
                .scaleY(1)
                .scaleX(1)
                .setDuration(200)
                .setInterpolator(new AccelerateInterpolator());
        animator.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                scrollAndShowView(mCvHeatProgress, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        scrollAndShowView(mCvShareView, null);
                    }
                });
                showMonthChallenge();
            }
        });
        animator.start();
    }

    /**
     * Marks the reward at index type as received, refreshes that single item and shows the
     * receive-success toast. It does nothing until rewardAdapter and a non-empty rewardList exist,
     * and type must be a valid index in rewardList.
     */
    @Override
    public void showSportError(int type) {
        if (rewardAdapter != null) {
            if (rewardList != null && rewardList.size() > 0) {
                SportFinishBean.RewardBean bean = rewardList.get(type);
                bean.setReceived(true);
                rewardAdapter.notifyItemChanged(type);
                App.getInstance().showToastRes(R.string.receive_success);
            }
        }
    }

    @Override
    public void hideSportFinish() {
        // The medal popup is shown only to a logged-in user.
        if (App.getInstance().isLoggedIn()) {
            BasicPopupUtil.getInstance().showPopup(this, "medal");
        }
    }

    @Override
    protected void onDestroy() {
        // The null check covers a presenter that was never created.
        super.onDestroy();
        if (presenter != null) {
            presenter.destroy();
        }
        // A pending or running month animator is cancelled so its frames stop updating this activity's views.
        if (monthAnimator != null) {
            monthAnimator.cancel();
            monthAnimator = null;
        }
    }

}
