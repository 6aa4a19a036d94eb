/*
 * Shows a leaderboard of efforts on one lushu, filtered by all time, this year or this month. A
 * list header sums up the signed-in user's own result, and a compare mode lets the user pick
 * efforts to compare. A pull-to-refresh or a tab change resets pageNumber and asks the presenter
 * for the first batch. Further pages are requested through the adapter's Refreshable callback. The
 * presenter answers through showSegment (the user's own effort), showSegmentsAt (results plus a
 * total count) and showSegments (results only), and pageNumber advances only after a full page.
 * Compare picks live in selectedSegments, and updateCompareState keeps the Start button, the
 * own-score checkbox and the adapter in step with that map.
 */
package im.xingzhe.activity.segment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.umeng.analytics.MobclickAgent;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.BaseActivity;
import im.xingzhe.adapter.Refreshable;
import im.xingzhe.adapter.SegmentRankAdapter;
import im.xingzhe.adapter.TrackSegmentListener;
import im.xingzhe.chat.jump.IntentJumper;
import im.xingzhe.util.DensityUtil2;
import im.xingzhe.model.database.Lushu;
import im.xingzhe.model.database.User;
import im.xingzhe.model.json.TrackSegment;
import im.xingzhe.mvp.presetner.SegmentPagePresenter;
import im.xingzhe.mvp.presetner.compare.BatchPresenter;
import im.xingzhe.mvp.view.compare.TrackSegmentEditView;
import im.xingzhe.mvp.view.activity.RouteInfoActivity;
import im.xingzhe.util.MedalUtils;
import im.xingzhe.util.AppUtils;
import im.xingzhe.util.TimeFormatter;
import im.xingzhe.util.text.TextSpanUtils;
import im.xingzhe.view.BikeHeader;
import im.xingzhe.view.FontTextView;
import im.xingzhe.view.UserAvatarView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Serves as the presenter's view through TrackSegmentEditView, and handles its own clicks and list
 * item taps.
 */
public class SegmentRankActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, TrackSegmentEditView {

    /**
     * Intent extra keys: start writes all four, onCreate reads the id and user, and initHeader
     * reads the name and distance.
     */
    public static final String LUSHU_ID_EXTRA = "lushuId-segment";
    public static final String USER_EXTRA = "user-segment";
    public static final String LUSHU_NAME_EXTRA = "lushuName-segment";
    public static final String LUSHU_DISTANCE_EXTRA = "lushuDistance-segment";

    private User user;
    private long lushuId;

    // 0: all time, 1: this year, 2: this month
    private int classifyType = 0;
    /**
     * Index of the next page to request. It is reset to 0 on refresh or tab change, and
     * onPageLoaded advances it only after a full page.
     */
    private int pageNumber = 0;
    private SegmentRankAdapter adapter;
    private BatchPresenter presenter;

    /**
     * Picked efforts keyed by workout id, taken from the adapter's compare selection in initViews.
     * Its size drives the Start button and the limit of 5 picks checked in updateCompareState.
     */
    private Map<Long, TrackSegment> selectedSegments;

    @InjectView(R.id.toolbar_title)
    TextView toolbarTitle;
    @InjectView(R.id.toolbar)
    Toolbar toolbar;
    @InjectView(R.id.segment_rank_list)
    ListView listView;
    @InjectView(R.id.refreshView)
    PtrFrameLayout refreshView;
    @InjectView(R.id.scoreComparison)
    LinearLayout scoreComparison;
    @InjectView(R.id.startCompare)
    Button startCompare;

    private SegmentHeader header;
    /**
     * The signed-in user's own effort as delivered by showSegment. It stays null until then, and
     * the header falls back to the user's profile while it is null.
     */
    private TrackSegment segment;
    /**
     * Read by onBackPressed, which leaves compare mode before leaving the screen.
     */
    private boolean compareMode;
    /**
     * Found in onCreateOptionsMenu, so setCompareMode relies on the options menu having been
     * created first.
     */
    private MenuItem descMenuItem;

    /**
     * A null user sends the app to login and nothing is launched. Otherwise the lushu id, user,
     * name and distance go out as extras, with the user cast to Parcelable.
     */
    public static void start(Context context, long lushuId, final User user, String lushuName, double lushuDistance) {
        if (user == null) {
            App.getInstance().redirectToLogin();
            return;
        }
        context.startActivity(new Intent(context, SegmentRankActivity.class)
                .putExtra(LUSHU_ID_EXTRA, lushuId)
                .putExtra(USER_EXTRA, (Parcelable) user)
                .putExtra(LUSHU_NAME_EXTRA, lushuName)
                .putExtra(LUSHU_DISTANCE_EXTRA, lushuDistance));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_segment_rank);
        setTitle(getString(R.string.segment_rank_title));
        ButterKnife.inject(this);
        initToolbar(false);

        // Records an analytics event with value 1 each time the screen is created.
        MobclickAgent.onEventValue(this, "v20_lushu_rank", null, 1);

        // A missing id extra yields -1, so the check below rejects it along with 0. On rejection a
        // toast shows and initViews is skipped, leaving the presenter, adapter and header unset.
        lushuId = getIntent().getLongExtra(LUSHU_ID_EXTRA, -1);
        user = getIntent().getParcelableExtra(USER_EXTRA);

        if (lushuId <= 0) {
            showToastRes(R.string.params_error);
            return;
        }

        initViews();

    }

    public void initViews() {

        presenter = new SegmentPagePresenter(this);
        scoreComparison.setOnClickListener(this);
        startCompare.setOnClickListener(this);

        // The adapter starts empty. Its Refreshable callback asks the presenter for page
        // pageNumber of the current classify type, so each later page request uses whatever value
        // onPageLoaded left.
        adapter = new SegmentRankAdapter(this, new ArrayList<TrackSegment>());
        selectedSegments = adapter.getCompareSelection();
        adapter.setListener(new Refreshable() {
            @Override
            public void refresh() {
                presenter.onBatchLoaded(classifyType, lushuId, pageNumber, user.getUid());
            }
        });
        // Selection changes made inside the adapter call back here, so the Start button and the
        // own-score checkbox stay in step.
        adapter.setCompareListener(new TrackSegmentListener() {
            @Override
            public void onSegmentsLoaded(Map<Long, TrackSegment> segments) {
                updateCompareState();
            }
        });
        listView.setOnItemClickListener(this);

        // initHeader runs before setAdapter because on older platform releases ListView throws if
        // addHeaderView is called after an adapter is set.
        initHeader();
        listView.setAdapter(adapter);

        // BikeHeader is both the pull-down header view and a UI handler, so it receives the
        // refresh progress callbacks.
        BikeHeader bikeHeader = new BikeHeader(this);
        refreshView.setHeaderView(bikeHeader);
        refreshView.addPtrUIHandler(bikeHeader);

        // Every pull-to-refresh restarts at page 0 and requests the first batch through
        // onBatchRangeLoaded, not onBatchLoaded.
        refreshView.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                pageNumber = 0;
                presenter.onBatchRangeLoaded(classifyType, lushuId, user.getUid());
            }
        });

        // The first load is triggered by posting autoRefresh 100 ms later rather than calling the
        // presenter directly. It therefore runs through onRefreshBegin and shows the pull-down
        // indicator.
        refreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshView.autoRefresh();
            }
        }, 100);
    }

    private void initHeader() {
        header = new SegmentHeader(listView);

        String lushuName = getIntent().getStringExtra(LUSHU_NAME_EXTRA);
        // Falls back to 0.0 when the extra is absent.
        double lushuDistance = getIntent().getDoubleExtra(LUSHU_DISTANCE_EXTRA, 0.f);

        String distanceStr = getString(R.string.str_fm_unit_km_cn,
                AppUtils.formatDistance(lushuDistance));

        // The arguments length - 2 and 2 aim the grey styling, sized at 12dp converted to pixels,
        // at the tail of the formatted distance string.
        CharSequence formattedDist = TextSpanUtils.setSizeAndColorSpan(distanceStr,
                getResources().getColor(R.color.grey_999999),
                DensityUtil2.dp2px(this, 12.0F),
                distanceStr.length() - 2, 2);

        header.segmentRankLushuTitle.setText(lushuName);
        header.segmentRankDistance.setText(formattedDist);
        header.classifyAll.setOnClickListener(this);
        header.classifyYear.setOnClickListener(this);
        header.classifyMonth.setOnClickListener(this);
        header.segmentRankLushuContainer.setOnClickListener(this);
        header.segmentRankUserDetail.setOnClickListener(this);

        // The challenge count reads 0 until showSegmentsAt supplies the total.
        header.challengeCount.setText(getString(R.string.segment_rank_challenge, 0));
        // Checking adds the user's own effort under its workout id, and unchecking removes it. The
        // listener reads segment without a null check, and updateCompareState enables this
        // checkbox only while segment is non-null and ranked.
        header.chooserSelf.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked
            ) {
                if (isChecked) {
                    selectedSegments.put(segment.getWorkoutId(), segment);
                } else {
                    selectedSegments.remove(segment.getWorkoutId());
                }
                updateCompareState();
            }
        });
        // Fills the header from whatever data exists so far, before the header is attached to the
        // list.
        updateUserInfo();
        listView.addHeaderView(header.rootView);
    }

    /**
     * Start needs at least 2 picks. The own-score checkbox is enabled only while the user's
     * segment is ranked (rank > 0) and either fewer than 5 picks are held or it is already
     * picked. Example: 1 pick leaves Start
     * disabled; 2 picks enable it.
     */
    public void updateCompareState() {
        if (selectedSegments.size() >= 2) {
            startCompare.setEnabled(true);
            startCompare.setText(getString(R.string.segment_compare_start, selectedSegments.size()));
            startCompare.setBackgroundResource(R.drawable.my_segment_compare_btn_bg);
        } else {
            startCompare.setText(getString(R.string.segment_compare_choose, selectedSegments.size()));
            startCompare.setBackgroundResource(R.color.segment_compare_btn_color);
            startCompare.setEnabled(false);
        }

        // Example: with 5 picks that exclude the user's own workout id the checkbox is disabled.
        // With 5 picks that include it, the checkbox stays enabled so it can still be unchecked.
        if (segment != null && segment.getRank() > 0
                && (selectedSegments.size() < 5 || selectedSegments.containsKey(segment.getWorkoutId()))) {
            header.chooserSelf.setEnabled(true);
        } else {
            header.chooserSelf.setEnabled(false);
        }

        // Pushes the current selection back to the adapter after every change.
        adapter.addCompareSelections(selectedSegments);
    }

    /**
     * Refreshes the compare state, then fills the header from segment if there is one, else from
     * user. If there is neither, the screen closes.
     */
    private void updateUserInfo() {
        updateCompareState();
        if (segment != null) {
            header.segmentRankUserPhoto.setAvatarMode(2);
            header.segmentRankUserPhoto.setAvatarForUrl(segment.getUserAvatar());
            header.segmentRankUserPhoto.setUserLevelText(segment.getLevel());
            header.segmentRankUserName.setText(segment.getUserName());
            boolean isPro = false;
            // A non-null, non-empty pro name shows the pro badge with that title and passes isPro
            // into the styled medal binding.
            if (segment.getProName() != null && !segment.getProName().isEmpty()) {
                isPro = true;
                header.segmentRankUserPhoto.setProVisible(true);
                header.segmentRankUserPhoto.setProTitle(segment.getProName());
            } else {
                header.segmentRankUserPhoto.setProVisible(false);
                header.segmentRankUserPhoto.setProTitle(null);
            }
            MedalUtils.bindPlateAndMedalsStyled(segment.getMedalSmall(), header.medalContainer, segment.getPlateNum(), isPro, this,segment.getUserAvatarMedals());
            // Only a negative rank counts as having no score. A rank of 0 still shows a duration
            // and the number 0.
            if (segment.getRank() < 0) {
                header.timeTitleView.setText(getString(R.string.segment_rank_no_user_score));
                header.gradeTitleView.setText("");
                header.timeView.setText("");
                header.gradeView.setText("");
            } else {
                header.timeTitleView.setText(R.string.segment_rank_time_title);
                header.timeView.setText(TimeFormatter.formatDuration(segment.getDuration(), 2));
                header.gradeTitleView.setText(R.string.segment_rank_rank_title);
                header.gradeView.setText(String.valueOf(segment.getRank()));
            }
        } else if (user != null) {
            header.segmentRankUserPhoto.setAvatarMode(2);
            header.segmentRankUserPhoto.setAvatarForUrl(user.getPhotoUrl());
            header.segmentRankUserPhoto.setUserLevelText(user.getLevel());
            header.segmentRankUserName.setText(user.getName());
            MedalUtils.bindPlateAndMedals(user.getMedalSmall(), header.medalContainer, user.getPlateNum(), this,user.getUserAvatarMedals());
            header.timeTitleView.setText(getString(R.string.segment_rank_no_user_score));
            header.gradeTitleView.setText("");
            header.timeView.setText("");
            header.gradeView.setText("");
        } else {
            finish();
        }
    }

    /**
     * Highlights the tab that matches classify and greys the other two; values other than 0, 1 and
     * 2 change nothing. The outer tabs get the left and right drawables, while the middle tab gets
     * a plain colour background.
     */
    private void updateClassifyTabs(int classify) {
        switch (classify) {
            case 0:
                header.classifyAll.setBackgroundResource(R.drawable.rank_classify_item_left);
                header.classifyAll.setTextColor(getResources().getColor(R.color.white));
                header.classifyYear.setBackgroundResource(0);
                header.classifyYear.setTextColor(getResources().getColor(R.color.rank_classify_bg));
                header.classifyMonth.setBackgroundResource(0);
                header.classifyMonth.setTextColor(getResources().getColor(R.color.rank_classify_bg));
                break;
            case 1:
                header.classifyAll.setBackgroundResource(0);
                header.classifyAll.setTextColor(getResources().getColor(R.color.rank_classify_bg));
                header.classifyYear.setBackgroundResource(R.color.rank_classify_bg);
                header.classifyYear.setTextColor(getResources().getColor(R.color.white));
                header.classifyMonth.setBackgroundResource(0);
                header.classifyMonth.setTextColor(getResources().getColor(R.color.rank_classify_bg));
                break;
            case 2:
                header.classifyAll.setBackgroundResource(0);
                header.classifyAll.setTextColor(getResources().getColor(R.color.rank_classify_bg));
                header.classifyYear.setBackgroundResource(0);
                header.classifyYear.setTextColor(getResources().getColor(R.color.rank_classify_bg));
                header.classifyMonth.setBackgroundResource(R.drawable.rank_classify_item_right);
                header.classifyMonth.setTextColor(getResources().getColor(R.color.white));
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_segment_rank, menu);
        // Kept so that setCompareMode can hide this item while comparing.
        descMenuItem = menu.findItem(R.id.segment_desc);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the description web page, then still hands the item to the base class.
        if (item.getItemId() == R.id.segment_desc) {
            IntentJumper.openWebPage(this,"http://www.segments.example/document/75/",null);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each tab reloads only when the type actually changes. It resets to page 0, requests
            // the first batch, and shows a loading dialog that showSegment later dismisses.
            case R.id.rank_classify_all:
                if (classifyType != 0) {
                    classifyType = 0;
                    updateClassifyTabs(classifyType);
                    pageNumber = 0;
                    presenter.onBatchRangeLoaded(classifyType, lushuId, user.getUid());
                    showLoadingDialog();
                }
                break;
            case R.id.rank_classify_year:
                if (classifyType != 1) {
                    classifyType = 1;
                    updateClassifyTabs(classifyType);
                    pageNumber = 0;
                    presenter.onBatchRangeLoaded(classifyType, lushuId, user.getUid());
                    showLoadingDialog();
                }
                break;
            case R.id.rank_classify_month:
                if (classifyType != 2) {
                    classifyType = 2;
                    updateClassifyTabs(classifyType);
                    pageNumber = 0;
                    presenter.onBatchRangeLoaded(classifyType, lushuId, user.getUid());
                    showLoadingDialog();
                }
                break;
            case R.id.scoreComparison:
                setCompareMode(true);
                break;
            case R.id.startCompare:
                // The button is disabled below 2 picks; this check additionally answers any tap
                // that still arrives with a limit message.
                if (selectedSegments.size() < 2) {
                    showMessage((CharSequence) getString(R.string.segment_score_compare_limit));
                    return;
                }
                // Copies the picked workout ids into a long array in the map's iteration order;
                // for example, picks with ids 12 and 40 give a two-element array. Compare mode
                // ends once the compare screen is launched.
                Set<Long> workouts = selectedSegments.keySet();
                long[] workoutArray = new long[workouts.size()];
                Iterator<Long> it = workouts.iterator();
                int i = 0;
                while (it.hasNext()) {
                    workoutArray[i++] = it.next();
                }
                startActivity(new Intent(getApplicationContext(), SegmentCompareActivity.class)
                        .putExtra("workout_id_array", workoutArray)
                        .putExtra("lushu_id", lushuId));
                setCompareMode(false);
                break;
            case R.id.segment_rank_lushu_container:
                // Only the server id is set on the Lushu handed to the route screen.
                Lushu lushu = new Lushu();
                lushu.setServerId(lushuId);
                startActivity(new Intent(this, RouteInfoActivity.class).putExtra("lushu", (Parcelable) lushu));
                break;
            case R.id.segment_rank_user_detail:
                // The detail screen opens only for a ranked own effort; otherwise a toast explains
                // why.
                if (segment != null && segment.getRank() > 0) {
                    startActivity(new Intent(this, SegmentDetailActivity.class).putExtra("segment", segment));
                } else {
                    App.getInstance().showToast(getString(R.string.segment_rank_user_detail_error));
                }
                break;
        }
    }

    /**
     * Swaps the title, shows the own-score checkbox in place of the arrow, animates the head row
     * and footer, and hides the description item. While comparing, list item taps and the user
     * detail row lose their click handlers, so neither opens a detail screen. Leaving compare mode
     * reattaches this activity to both.
     */
    public void setCompareMode(boolean enabled) {
        setTitle(getString(enabled ? R.string.segment_score_compare_title
                : R.string.segment_rank_title));
        adapter.setCompareMode(enabled);
        compareMode = enabled;
        header.arrows.setVisibility(enabled ? View.GONE : View.VISIBLE);
        header.chooserSelf.setVisibility(enabled ? View.VISIBLE : View.GONE);
        animateCompareMode(enabled);

        descMenuItem.setVisible(!enabled);
        listView.setOnItemClickListener(enabled ? null : this);
        header.segmentRankUserDetail.setOnClickListener(enabled ? null : this);
    }

    public void animateCompareMode(boolean enabled) {
        if (enabled) {
            // Heights are read when the animators are built. For example, a 48 px Start button
            // slides from 48 to 0 on entering and from 0 to 48 on leaving. On entering, the head
            // row is hidden as the animation starts.
            final ObjectAnimator headAnim = ObjectAnimator.ofFloat(header.segmentRankHead, "translationY",
                    header.segmentRankHead.getHeight(), 0);
            final ObjectAnimator footerAnim = ObjectAnimator.ofFloat(startCompare, "translationY",
                    startCompare.getHeight(), 0);
            headAnim.addListener(new AnimatorListenerAdapter(){
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    header.segmentRankHead.setVisibility(View.GONE);
                }
            });
            footerAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // The comparison entry and the Start button swap as the 200 ms animation
                    // begins, not when it ends.
                    scoreComparison.setVisibility(View.GONE);
                    startCompare.setVisibility(View.VISIBLE);
                }
            });
            AnimatorSet set = new AnimatorSet();
            set.play(headAnim).with(footerAnim);
            set.setDuration(200);
            set.setInterpolator(new DecelerateInterpolator());
            set.start();
        } else {
            final ObjectAnimator headAnim = ObjectAnimator.ofFloat(header.segmentRankHead, "translationY",
                    -header.segmentRankHead.getHeight(), 0);
            final ObjectAnimator footerAnim = ObjectAnimator.ofFloat(startCompare, "translationY",
                    0, startCompare.getHeight());
            headAnim.addListener(new AnimatorListenerAdapter(){
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    header.segmentRankHead.setVisibility(View.VISIBLE);
                }
            });
            footerAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    startCompare.setVisibility(View.GONE);
                    scoreComparison.setVisibility(View.VISIBLE);
                }
            });
            AnimatorSet set = new AnimatorSet();
            set.play(headAnim).with(footerAnim);
            set.setDuration(200);
            set.setInterpolator(new DecelerateInterpolator());
            set.start();

        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves compare mode, and only closes the screen when compare mode is already
        // off.
        if (compareMode) {
            setCompareMode(false);
        } else {
            super.onBackPressed();
        }
    }

    // a full page of 20 results means more may follow
    private void onPageLoaded(int resultSize) {
        // Example: 20 results make the adapter editable and move pageNumber from 0 to 1. 13
        // results set editable to false and leave pageNumber unchanged.
        adapter.setEditable(resultSize >= 20);
        if (resultSize >= 20) {
            pageNumber++;
        }
    }

    @Override
    public void onStopView() {

    }

    @Override
    public void onPauseView() {
        // Stops the pull-to-refresh indicator when the presenter reports a pause.
        refreshView.refreshComplete();
    }

    @Override
    public void showSegment(TrackSegment segment) {
        // Closes the loading dialog shown by tab changes, stores the user's own effort, and
        // redraws the header and compare state.
        dismissDialog();
        this.segment = segment;
        updateUserInfo();
    }

    @Override
    public void showSegmentsAt(int totalResultCount, List<TrackSegment> results) {
        // Only this callback carries a total count, which goes into the header. Its adapter call
        // passes true, where showSegments passes false and then calls resetLoaded.
        header.challengeCount.setText(getString(R.string.segment_rank_challenge, totalResultCount));
        adapter.updateSegments(results, selectedSegments, true);
        onPageLoaded(results.size());
    }

    @Override
    public void showSegments(List<TrackSegment> results) {
        adapter.updateSegments(results, selectedSegments, false);
        adapter.resetLoaded();
        onPageLoaded(results.size());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions include header rows, so subtracting them maps the first data row to 0;
        // with one header, a tap at position 3 opens item 2. Positions outside the adapter's
        // range, such as the header itself, are ignored.
        position -= listView.getHeaderViewsCount();
        if (position >= 0 && position < adapter.getCount()) {
            TrackSegment child = adapter.getItem(position);
            startActivity(new Intent(this, SegmentDetailActivity.class).putExtra("segment", child));
        }
    }

    /**
     * Holds the list header's views; one instance is built in initHeader and added to the list.
     */
    public class SegmentHeader {

        public View rootView;

        @InjectView(R.id.rank_classify_all)
        TextView classifyAll;
        @InjectView(R.id.rank_classify_year)
        TextView classifyYear;
        @InjectView(R.id.rank_classify_month)
        TextView classifyMonth;
        @InjectView(R.id.segment_rank_user_photo)
        UserAvatarView segmentRankUserPhoto;
        @InjectView(R.id.segment_rank_user_name)
        TextView segmentRankUserName;
        @InjectView(R.id.medal_container_layout)
        LinearLayout medalContainer;
        @InjectView(R.id.segment_rank_time_title)
        TextView timeTitleView;
        @InjectView(R.id.segment_rank_time)
        TextView timeView;
        @InjectView(R.id.segment_rank_rank_title)
        TextView gradeTitleView;
        @InjectView(R.id.segment_rank_rank_num)
        TextView gradeView;
        @InjectView(R.id.chooserSelf)
        CheckBox chooserSelf;
        @InjectView(R.id.arrows)
        ImageView arrows;
        @InjectView(R.id.segment_rank_user_detail)
        RelativeLayout segmentRankUserDetail;
        @InjectView(R.id.segment_rank_challenge)
        TextView challengeCount;
        @InjectView(R.id.segment_rank_lushu)
        ImageView segmentRankLushu;
        @InjectView(R.id.segment_rank_lushu_title)
        TextView segmentRankLushuTitle;
        @InjectView(R.id.segment_rank_distance)
        FontTextView segmentRankDistance;
        @InjectView(R.id.segment_rank_lushu_container)
        RelativeLayout segmentRankLushuContainer;
        @InjectView(R.id.segmentRankHead)
        LinearLayout segmentRankHead;

        /**
         * Inflates with parent for layout parameters but does not attach, because the activity
         * adds rootView through addHeaderView. ButterKnife then fills the annotated fields from
         * rootView.
         */
        public SegmentHeader(ViewGroup parent) {
            rootView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.header_segment_rank, parent, false);
            ButterKnife.inject(this, rootView);
        }

    }

}
