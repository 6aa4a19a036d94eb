/*
 * Shows a club's honors for the current month: a cup count, a list of tasks with progress, and a
 * list of heat thresholds, each row marked achieved or not. initViews reads the club id, builds
 * the title and wires up a pull-to-refresh whose handler asks the presenter to load the month. It
 * then calls onLoadFinish to start that refresh after 100 ms. showMonth takes the result and
 * passes its parts to showTaskItems and showHotItems, which rebuild their row containers from
 * scratch on every call. onLoadStart stops the refresh animation on the main thread, and the
 * history button opens the history screen for the same club.
 */
package im.xingzhe.activity.clubHonor;

import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.BaseActivity;
import im.xingzhe.activity.clubHonor.presenter.ClubHonorPresenter;
import im.xingzhe.activity.clubHonor.bean.ClubHonorMonthBean;
import im.xingzhe.activity.clubHonor.bean.ClubHonorMonthHotBean;
import im.xingzhe.activity.clubHonor.bean.ClubHonorMonthTaskBean;
import im.xingzhe.activity.clubHonor.callback.ClubHonorMonthCallback;
import im.xingzhe.util.ClubNavigator;
import im.xingzhe.util.TimeFormatter;
import im.xingzhe.view.BikeHeader;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

/**
 * 俱乐部月度荣誉
 */
public class ClubHonorMonthActivity extends BaseActivity implements ClubHonorMonthCallback {

    @InjectView(R.id.clubCupView)
    TextView clubCupView;
    @InjectView(R.id.clubHonorMonthTask)
    LinearLayout clubMonthTaskLayout;
    @InjectView(R.id.clubHonorMonthTaskLayout)
    LinearLayout clubHonorMonthTaskLayout;
    @InjectView(R.id.clubHonorMonthHot)
    LinearLayout clubMonthHotLayout;
    @InjectView(R.id.clubHonorMonthHotLayout)
    LinearLayout clubHonorMonthHotLayout;
    @InjectView(R.id.refreshView)
    PtrFrameLayout refreshView;
    @InjectView(R.id.scrollView)
    ScrollView scrollView;
    @InjectView(R.id.tv_honor_month_title)
    TextView monthTitle;

    private Handler uiHandler = new Handler();
    /**
     * Zero means the intent carried no id. initViews then skips all setup, so no load is ever
     * requested.
     */
    private long clubId;
    private ClubHonorPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_club_honor_month);
        ButterKnife.inject(this);
        initViews();
    }

    public void initViews() {
        clubId = getIntent().getLongExtra("club_id", 0);
        if (clubId == 0) {
            return;
        }
        initToolbar(false);
        setTitle(getString(R.string.club_month_honor_title));

        presenter = new ClubHonorPresenter(this);

        // 本月
        String currentMonth = getString(R.string.club_honor_which_month, TimeFormatter.getCurrentMonth() + 1);

        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(50, true);
        SpannableStringBuilder spannableString = new SpannableStringBuilder(currentMonth);
        // AbsoluteSizeSpan(50, true) sets 50 dip on every character of the title except the last
        // two. For example, a 4-character title gets its first 2 characters enlarged.
        spannableString.setSpan(absoluteSizeSpan,0,currentMonth.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        monthTitle.setText(spannableString);

        BikeHeader header = new BikeHeader(this);
        refreshView.setHeaderView(header);
        refreshView.addPtrUIHandler(header);
        refreshView.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                presenter.loadMonth(clubId);
            }

            // Passes scrollView instead of the given content view, so a pull only starts a refresh
            // when the scroll view is already at its top.
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
                return super.checkCanDoRefresh(ptrFrameLayout, scrollView, header);
            }
        });
        // 开始刷新
        onLoadFinish();
    }

    @Override
    public void showMonth(ClubHonorMonthBean honorMonthBean) {

        // A null result shows a fixed load-failure toast and returns, leaving the previous cup
        // count and rows on screen.
        if (honorMonthBean == null) {
            App.getInstance().showToast("数据加载失败..");
            return;
        }
        clubCupView.setText(getString(R.string.club_honor_number_x,honorMonthBean.getMonthCups()));
        showTaskItems(honorMonthBean.getTasks());
        showHotItems(honorMonthBean.getMonthHot());
    }

    /**
     * 显示月度任务达成情况
     * @param items
     */
    public void showTaskItems(List<ClubHonorMonthTaskBean> items) {
        // Old rows are removed before the null check, so a null or empty list clears the task
        // rows. The container is only ever set to VISIBLE in this file, never hidden again.
        clubMonthTaskLayout.removeAllViews();
        if (items != null && items.size() > 0) {

            clubHonorMonthTaskLayout.setVisibility(View.VISIBLE);

            for (int i = 0; i < items.size();i ++) {

                ClubHonorMonthTaskBean monthTaskBean = items.get(i);
                // Inflating with a null parent ignores the layout_ attributes on the row's root,
                // and addView then gives it default layout params.
                View view = LayoutInflater.from(this).inflate(R.layout.layout_club_month_honor_item,null);
                ClubMonthTaskItemViewHolder taskItemViewHolder = new ClubMonthTaskItemViewHolder(view);
                taskItemViewHolder.descItem.setText(monthTaskBean.getDesc());
                taskItemViewHolder.progressItem.setText(monthTaskBean.getNow() + "/" + monthTaskBean.getTarget());
                // A task counts as reached when now is at or above target. For example, progress
                // 3/5 shows the not-achieved label, while 5/5 or 6/5 shows the achieved icon.
                if (monthTaskBean.getNow() >= monthTaskBean.getTarget()) {
                    taskItemViewHolder.isGetItem.setVisibility(View.VISIBLE);
                    taskItemViewHolder.notGetItem.setVisibility(View.GONE);
                }else {
                    taskItemViewHolder.isGetItem.setVisibility(View.GONE);
                    taskItemViewHolder.notGetItem.setVisibility(View.VISIBLE);
                }
                clubMonthTaskLayout.addView(view);
            }
        }
    }

    /**
     * 显示月度热度任务
     * @param hotItem
     */
    private void showHotItems(ClubHonorMonthHotBean hotItem) {
        clubMonthHotLayout.removeAllViews();
        if (hotItem != null) {

            clubHonorMonthHotLayout.setVisibility(View.VISIBLE);

            int hot = hotItem.getHot();

            // Each threshold in the rule array becomes one row that reuses the task row layout,
            // and the threshold is formatted into the description text.
            int[] rules = hotItem.getRule();
            for (int i = 0; i < rules.length; i ++) {
                View view = LayoutInflater.from(this).inflate(R.layout.layout_club_month_honor_item,null);
                ClubMonthTaskItemViewHolder taskItemViewHolder = new ClubMonthTaskItemViewHolder(view);
                int hotValue = rules[i];
                taskItemViewHolder.descItem.setText(getString(R.string.club_month_honor_hot_util,hotValue));
                // With hot 120 and rules {100, 200}, the first row shows the achieved icon and the
                // second shows the not-achieved label.
                if (hot >= hotValue) {
                    taskItemViewHolder.isGetItem.setVisibility(View.VISIBLE);
                    taskItemViewHolder.notGetItem.setVisibility(View.GONE);
                }else {
                    taskItemViewHolder.isGetItem.setVisibility(View.GONE);
                    taskItemViewHolder.notGetItem.setVisibility(View.VISIBLE);
                }
                clubMonthHotLayout.addView(view);
            }
        }
    }

    /**
     * Bound by the generated injector, which wraps this method in a debouncing click listener.
     */
    @OnClick(R.id.clubHonorHistoryView)
    public void historyBtn(){
        // 跳到荣誉历史界面
        ClubNavigator.openClubHonorHistory(this,clubId);
    }

    @Override
    public void onLoadStart() {
        // Posting through uiHandler lets the presenter call this from any thread while
        // refreshComplete runs on the main thread.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                refreshView.refreshComplete();
            }
        });
    }

    @Override
    public void onLoadFinish() {
        if (refreshView != null) {
            // Runs autoRefresh 100 ms later on the main thread, which fires onRefreshBegin and so
            // presenter.loadMonth. The null check covers calls made before injection.
            refreshView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshView.autoRefresh();
                }
            }, 100);
        }
    }

    /**
     * A non-static inner class, so each holder keeps a reference to the activity. One holder is
     * built per inflated row, used to fill that row, and then dropped.
     */
    class ClubMonthTaskItemViewHolder{

        @InjectView(R.id.descItem)
        TextView descItem;
        @InjectView(R.id.progressItem)
        TextView progressItem;
        @InjectView(R.id.rewardItem)
        TextView rewardItem;
        @InjectView(R.id.isGetItem)
        ImageView isGetItem;
        @InjectView(R.id.notGetItem)
        TextView notGetItem;

        /**
         * Looks up the five fields inside the given row view through the generated
         * ClubMonthTaskItemViewHolder injector.
         */
        public ClubMonthTaskItemViewHolder(View v) {
            ButterKnife.inject(this,v);
        }
    }
}
