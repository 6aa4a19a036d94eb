/*
 * Lists the user's own results on the segment passed as the 'segment' extra, in pages of 10 loaded
 * through TrackSegmentPresenter. It also lets the user pick two or more results to compare.
 * Pull-to-refresh, started automatically in onPostCreate, resets pageIndex to 0, and the adapter's
 * Refreshable callback requests the current pageIndex to load more. showSegmentList receives each
 * page and decides whether more remain. Tapping scoreComparison enters compare mode: the adapter
 * becomes selectable, item taps stop opening details and the start button slides in. From there,
 * startCompare sends the selected workout ids to SegmentCompareActivity.
 */
package im.xingzhe.activity.segment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import im.xingzhe.R;
import im.xingzhe.activity.BaseActivity;
import im.xingzhe.adapter.SegmentCompareAdapter;
import im.xingzhe.adapter.Refreshable;
import im.xingzhe.adapter.TrackSegmentListener;
import im.xingzhe.model.json.TrackSegment;
import im.xingzhe.mvp.presetner.TrackSegmentPresenter;
import im.xingzhe.mvp.presetner.compare.TrackProgressListener;
import im.xingzhe.mvp.view.compare.TrackSegmentListView;
import im.xingzhe.view.BikeHeader;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 功能说明:
 * 我的成绩列表
 */
public class MineSegmentGradeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, TrackSegmentListView{

    @InjectView(R.id.toolbar)
    Toolbar toolbar;
    @InjectView(R.id.scoreComparison)
    LinearLayout scoreComparison;
    @InjectView(R.id.list_view)
    ListView listView;
    @InjectView(R.id.refreshView)
    PtrFrameLayout refreshView;
    @InjectView(R.id.startCompare)
    Button startCompare;

    private boolean inCompareMode = false; // 是否处于比较模式（用于返回键处理）
    /**
     * Written only in setCompareMode, always to the same value as inCompareMode.
     */
    private boolean compareModeFlag = false; // 是否在比较模式

    /**
     * Taken once from adapter.getSelectedSegments in initViews and keyed by workout id. Its keys
     * are what startCompare sends.
     */
    private Map<Long, TrackSegment> selectedSegments;
    /**
     * Holds a TrackSegmentPresenter. onTrackProgress asks it for one page of results for a user
     * and route.
     */
    private TrackProgressListener presenter;
    SegmentCompareAdapter adapter;

    /**
     * Route segment whose results are listed. It comes from the launching intent and must be
     * non-null.
     */
    private TrackSegment segment;
    /**
     * Page requested next. A value of 0 makes the arriving page replace the list instead of
     * appending to it.
     */
    private int pageIndex = 0;
    private final int pageSize = 10;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_segment_grade);
        ButterKnife.inject(this);

        initToolbar(true);
        segment = getIntent().getParcelableExtra("segment");
        // Without the extra nothing can be loaded, so the activity shows an error and finishes.
        // Returning skips initViews, which reads segment.
        if (segment == null) {
            showToastRes(R.string.params_error);
            finish();
            return;
        }
        initViews();
    }

    /**
     * 初始化成绩列表
     * 通过P层加载数据
     */
    public void initViews() {
        presenter = new TrackSegmentPresenter(this);
        setTitle(segment.getLushuTitle());
        startCompare.setOnClickListener(this); // 开始比较
        scoreComparison.setOnClickListener(this); //分数比较

        adapter = new SegmentCompareAdapter(this);
        selectedSegments = adapter.getSelectedSegments();
        adapter.setListener(new Refreshable() {
            @Override
            public void refresh() {
                // Load-more uses the current pageIndex, which showSegmentList advanced after the
                // last full page.
                presenter.onTrackProgress(segment.getUserId(), segment.getLushuId(), pageIndex, pageSize);
            }
        });
        adapter.setSelectionListener(new TrackSegmentListener() {
            @Override
            public void onSegmentsLoaded(Map<Long, TrackSegment> trackSegments) {
                // Refreshes the button's text and background whenever the selection changes.
                updateCompareButton();
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        //设置刷新和刷新的事件回调
        BikeHeader header = new BikeHeader(this);
        refreshView.setHeaderView(header);
        refreshView.addPtrUIHandler(header);
        refreshView.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Resetting the page here makes showSegmentList replace the list rather than
                // append to it.
                pageIndex = 0;
                presenter.onTrackProgress(segment.getUserId(), segment.getLushuId(), pageIndex, pageSize);
            }
        });

        // Sets the initial button state from whatever the selection map holds at this point.
        updateCompareButton();
    }



    /** --------------------
     * UI修改
     ----------------------*/
    /**
     * 更新比较按钮
     */
    public void updateCompareButton() {
        // With two or more selected, the start text shows the count on the active background. With
        // fewer, for example one, the choose prompt shows that count instead.
        if (selectedSegments.size() >= 2) {
            startCompare.setText(getString(R.string.my_segment_compare_start, selectedSegments.size()));
            startCompare.setBackgroundResource(R.drawable.my_segment_compare_btn_bg);
        } else {
            startCompare.setText(getString(R.string.my_segment_compare_choose, selectedSegments.size()));
            startCompare.setBackgroundResource(R.color.segment_compare_btn_color);
        }
    }


    /** ---------------------
     * 生命周期函数
     -----------------------*/
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs autoRefresh 200 ms after onPostCreate, which fires onRefreshBegin and loads page 0.
        refreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshView.autoRefresh();
            }
        }, 200);
    }


    /** ---------
     * P层回调
     -----------*/
    /**
     * 刷新界面
     * @param list 加载到的成绩
     */
    @Override
    public void showSegmentList(List<TrackSegment> list) {
        refreshView.refreshComplete();
        // pageIndex is read before it is advanced, so page 0 replaces the items and later pages
        // append.
        adapter.reloadItems(list, pageIndex == 0);
        // Fewer than 10 results means the last page: pageIndex stays put and editing is turned
        // off. A full page of 10 advances pageIndex for the next load.
        if (list.size() < pageSize) {
            adapter.setEditable(false);
        } else {
            pageIndex++;
            adapter.setEditable(true);
        }
        adapter.resetLoaded();
    }

    @Override
    public void onStopView() {
        // Called by the presenter to show the loading dialog.
        showProgressRes(R.string.dialog_loading, true);
    }


    @Override
    public void onPauseView() {
        // Called by the presenter to dismiss the loading dialog.
        dismissDialog();
    }



    /** --------------------
     * 点击事件与动画
     ----------------------*/
    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scoreComparison:
                setCompareMode(true);
                break;
            case R.id.startCompare:
                // With fewer than two selected, only a limit message appears and compare mode
                // stays on.
                if (selectedSegments.size() < 2) {
                    showMessage(getString(R.string.segment_score_compare_limit));
                } else {
                    // Copies the selected keys into a primitive long array, in the key set's
                    // iteration order, for the intent extra.
                    Set<Long> workoutIdSet = selectedSegments.keySet();
                    long[] workoutIds = new long[workoutIdSet.size()];
                    int i =0;
                    for (Long id : workoutIdSet) {
                        workoutIds[i++] = id;
                    }
                    startActivity(new Intent(getApplicationContext(), SegmentCompareActivity.class)
                    .putExtra("self_compare", true)
                    .putExtra("workout_id_array", workoutIds) //成绩
                    .putExtra("lushu_id", segment.getLushuId())); //路书id
                    // Leaves compare mode after launching, restoring the normal title, item clicks
                    // and button.
                    setCompareMode(false);
                }
                break;
        }
    }

    /**
     * 在普通模式与比较模式之间切换
     * @param compareModeFlag 是否进入比较模式
     */
    public void setCompareMode(boolean compareModeFlag) {
        setTitle(compareModeFlag ? getString(R.string.segment_mine_score_compare_title) : segment.getLushuTitle());
        this.compareModeFlag = compareModeFlag;
        adapter.setSelectable(compareModeFlag); //如果比较模式选中，adapter 可以选择
        inCompareMode = compareModeFlag;
        animateCompareButton(compareModeFlag);
        // Outside compare mode, item taps open the detail screen. In compare mode the listener is
        // removed, so taps no longer do that.
        listView.setOnItemClickListener(compareModeFlag ? null : this);
    }

    /**
     * 显示或隐藏开始比较按钮的动画
     * @param showCompare 是否显示开始比较按钮
     */
    public void animateCompareButton(boolean showCompare) {
        if (showCompare) {
            scoreComparison.setVisibility(View.GONE);
            // Slides the button from one button height below up to its resting place, and makes it
            // visible as the animation starts.
            ObjectAnimator showAnim = ObjectAnimator.ofFloat(startCompare, "translationY", startCompare.getHeight(), 0);
            showAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    startCompare.setVisibility(View.VISIBLE);
                }
            });
            AnimatorSet set = new AnimatorSet();

            set.play(showAnim);
            set.setDuration(200);
            set.setInterpolator(new DecelerateInterpolator());
            set.start();
        } else {
            // Both visibility changes happen as the slide-down starts, so startCompare is already
            // gone while it moves.
            ObjectAnimator hideAnim = ObjectAnimator.ofFloat(startCompare, "translationY", 0, startCompare.getHeight());
            hideAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    startCompare.setVisibility(View.GONE);
                    scoreComparison.setVisibility(View.VISIBLE);
                }
            });
            AnimatorSet set = new AnimatorSet();

            set.play(hideAnim);
            set.setDuration(200);
            set.setInterpolator(new DecelerateInterpolator());
            set.start();
        }
    }


    /**
     * 点击返回按钮
     */
    @Override
    public void onBackPressed() {
        // In compare mode, back leaves compare mode instead of closing the screen.
        if (inCompareMode) {
            setCompareMode(false);
        } else {
            super.onBackPressed();
        }
    }


    /**
     * 查看该成绩详情
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This local shadows the segment field. The tapped result, not the route segment, is
        // passed to the detail screen.
        TrackSegment segment = adapter.getItem(position);
        startActivity(new Intent(getApplicationContext(), SegmentDetailActivity.class)
                .putExtra("segment", segment));
    }


}
