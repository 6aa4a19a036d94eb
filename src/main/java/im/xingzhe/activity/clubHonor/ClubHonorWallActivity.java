/*
 * Shows a club's honor wall: the total cup count and one row per function bean. Startup reads the
 * club id, creates the presenter, and sets up pull-to-refresh, where starting a refresh asks the
 * presenter to load the wall. onLoadFinish schedules an automatic refresh 100 ms later, and that
 * refresh starts the first load. Results come back through showWall, which fills the cup text and
 * rebuilds the rows; onLoadStart ends the refresh animation through the handler.
 */
package im.xingzhe.activity.clubHonor;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.umeng.analytics.MobclickAgent;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.BaseActivity;
import im.xingzhe.activity.clubHonor.presenter.ClubHonorPresenter;
import im.xingzhe.activity.clubHonor.bean.ClubHonorWallBean;
import im.xingzhe.activity.clubHonor.bean.ClubHonorWallFunctionBean;
import im.xingzhe.activity.clubHonor.callback.ClubHonorWallCallback;
import im.xingzhe.util.ClubNavigator;
import im.xingzhe.view.BikeHeader;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;

import java.util.List;

/**
 * 俱乐部荣誉墙
 */
public class ClubHonorWallActivity extends BaseActivity implements View.OnClickListener, ClubHonorWallCallback {


    @InjectView(R.id.clubCupView)
    TextView clubCupView;

    @InjectView(R.id.clubHonorHistoryView)
    TextView clubHonorHistoryView;

    @InjectView(R.id.functionLayout)
    LinearLayout  functionLayout;

    @InjectView(R.id.gridView)
    GridView gridView;

    @InjectView(R.id.luckyBagLayout)
    LinearLayout luckyBagLayout;

    @InjectView(R.id.honorFunctionLayout)
    LinearLayout honorFunctionLayout;

    @InjectView(R.id.refreshView)
    PtrFrameLayout refreshView;

    @InjectView(R.id.scrollView)
    ScrollView scrollView;

    /**
     * Taken from the "club_id" extra; 0 means no club was given.
     */
    private long clubId;
    private ClubHonorPresenter clubHonorApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_club_honor);
        // Must follow setContentView, since the views are looked up in the content view; initData
        // reads them, so it must come after both.
        ButterKnife.inject(this);
        initData();
    }

    public void initData() {
        // With a missing extra the default 0 returns early, so no toolbar, title, presenter, click
        // listener or refresh handler is set up and nothing loads.
        clubId = getIntent().getLongExtra("club_id", 0);
        if (clubId == 0) {
            return;
        }
        initToolbar(false);
        setTitle(getString(R.string.club_honor_wall));
        clubHonorApi = new ClubHonorPresenter(this);
        clubHonorHistoryView.setOnClickListener(this);

        final BikeHeader header = new BikeHeader(this);
        refreshView.setHeaderView(header);
        refreshView.addPtrUIHandler(header);
        refreshView.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                clubHonorApi.loadWall(clubId);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return super.checkCanDoRefresh(frame, scrollView, header);
            }
        });
        // Triggers the first load: onLoadFinish schedules autoRefresh, which runs onRefreshBegin
        // and so loadWall.
        onLoadFinish();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.clubHonorHistoryView:
                // Records the history tap as an analytics event with value 1 before opening the
                // history screen for the same club.
                MobclickAgent.onEventValue(this, "v20_club_cup_history", null, 1);

                ClubNavigator.openClubHonorHistory(this, clubId);
                break;
        }
    }

    @Override
    public void showWall(ClubHonorWallBean wall) {
        // A null wall only shows a failure toast, and the cup text and rows from any earlier load
        // stay on screen.
        if(wall==null){
            App.getInstance().showToast("数据加载失败..");
            return;
        }
        clubCupView.setText(getString(R.string.club_honor_number_x, wall.getAllCups()));

        List<ClubHonorWallFunctionBean> functionBeanList = wall.getFunctions();
        // With a null list the function section keeps whatever visibility it already had, and the
        // old rows are not cleared.
        if (functionBeanList != null) {
            honorFunctionLayout.setVisibility(View.VISIBLE);
            showFunctionItems(functionBeanList, wall.getAllCups(), wall.getStartCups());
        }
    }

    /**
     * Clears functionLayout and inflates one row per bean, so repeated refreshes replace the rows
     * instead of appending to them. A bean whose now equals max shows its max text, clears the
     * count's drawables and hides the head view. Otherwise it shows the normal text plus "+" and
     * addCount, for example "X" with addCount 2 gives "X+2", together with the cups needed for the
     * next level.
     */
    public void showFunctionItems(List<ClubHonorWallFunctionBean> functionBeanList, final int now, final int max) {
        functionLayout.removeAllViews();
        for (int i = 0; i < functionBeanList.size(); ) {
            ClubHonorWallFunctionBean bean = functionBeanList.get(i);
            View itemView = LayoutInflater.from(this).inflate(R.layout.layout_club_all_honor_function_item, null);
            FunctionHolder holder = new FunctionHolder(itemView);
            if (bean.getNow() == bean.getMax()) {
                holder.NumDesc.setText(bean.getMaxDesc());
                holder.NumberCupCount.setText(getString(R.string.club_team_count_max, bean.getMax()));
                holder.NumberCupCount.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                holder.NumberCupCountHead.setVisibility(View.GONE);

            } else {
                holder.NumDesc.setText(bean.getNormalDesc() + "+" + bean.getAddCount());
                holder.NumberCupCount.setText(getString(R.string.club_honor_need_cups, bean.getNextLevelCups()));
                holder.NumberCupCountHead.setVisibility(View.VISIBLE);
            }
            // i is incremented before the divider check. With 3 beans the rows see i = 1 and 2,
            // both at most 2, so they show the line. The last row sees 3, so its line keeps the
            // layout's own visibility.
            ++i;
            // every item except the last one shows a divider line
            if (i <= functionBeanList.size()-1) {
                holder.lineView.setVisibility(View.VISIBLE);
            }
            functionLayout.addView(itemView);
        }
    }

    /**
     * Holds the four views of one inflated row; the constructor binds them against that row view.
     */
    class FunctionHolder {
        @InjectView(R.id.NumDesc)
        TextView NumDesc;

        @InjectView(R.id.NumberCupCount)
        TextView NumberCupCount;

        @InjectView(R.id.lineView)
        TextView lineView;

        @InjectView(R.id.NumberCupCountHead)
        TextView NumberCupCountHead;

        public FunctionHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }


    private Handler handler = new Handler();

    @Override
    public void onLoadFinish() {
        if (refreshView != null) {
            refreshView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshView.autoRefresh();
                }
            }, 100);
        }
    }

    @Override
    public void onLoadStart() {
        // Posting through the handler runs refreshComplete on the thread that created the
        // activity, whatever thread calls onLoadStart.
        handler.post(new Runnable() {
            @Override
            public void run() {
                refreshView.refreshComplete();
            }
        });
    }
}
