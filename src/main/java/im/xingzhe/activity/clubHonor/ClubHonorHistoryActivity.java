/*
 * Shows a club's honor history as a list grouped by year and month, and pull-to-refresh reloads
 * it. initViews reads the club id and wires up the list, adapter, presenter and refresh header. It
 * then calls onLoadFinish, which starts an automatic refresh after 100 ms; that refresh's handler
 * asks the presenter to load the history for that id. showHistory sorts the received items into
 * nested insertion-ordered maps keyed by year and then month. It flattens them into one group bean
 * per month and hands that list to the adapter. onLoadStart ends the refresh animation on the main
 * thread.
 */
package im.xingzhe.activity.clubHonor;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;

import butterknife.ButterKnife;
import butterknife.InjectView;

import im.xingzhe.R;
import im.xingzhe.activity.BaseActivity;
import im.xingzhe.activity.clubHonor.adapter.ClubHonorHistoryAdapter;
import im.xingzhe.activity.clubHonor.presenter.ClubHonorPresenter;
import im.xingzhe.activity.clubHonor.bean.ClubHonorHistoryBean;
import im.xingzhe.activity.clubHonor.bean.ClubHonorHistoryGroupBean;
import im.xingzhe.activity.clubHonor.callback.ClubHonorHistoryCallback;
import im.xingzhe.lib.widget.PinnedHeaderRecyclerView;
import im.xingzhe.view.BikeHeader;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *@ingroup Activity
 *@defgroup ClubHonorHistoryActivity
 *
 */

public class ClubHonorHistoryActivity extends BaseActivity implements ClubHonorHistoryCallback {

    @InjectView(R.id.clubHonorList)
    PinnedHeaderRecyclerView clubHonorList;
    @InjectView(R.id.refreshView)
    PtrFrameLayout refreshView;

    /**
     * Constructed with no looper argument while the activity is created on the main thread, so
     * runnables posted through it run on the main thread.
     */
    private Handler uiHandler =new Handler();
    /**
     * Zero means the intent carried no id. In that case initViews stops before any setup, so no
     * refresh or load is ever started.
     */
    private long clubId;
    private ClubHonorPresenter presenter;
    /**
     * Maps each year string to month strings, and each month to its items. LinkedHashMap keeps the
     * order in which each year and month first appear in the input, and that order becomes the
     * display order.
     */
    private LinkedHashMap<String, LinkedHashMap<String, List<ClubHonorHistoryBean>>> groupedHonors;
    private List<ClubHonorHistoryGroupBean> groups;
    private ClubHonorHistoryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_club_honot_history);
        ButterKnife.inject(this);
        initViews();

    }

    public void initViews(){
        clubId = getIntent().getLongExtra("club_id",0);
        if (clubId == 0) {
            return;
        }
        initToolbar(false);
        setTitle(getString(R.string.club_honor_history));

        clubHonorList.setPinnable(false);
        clubHonorList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ClubHonorHistoryAdapter();
        clubHonorList.setAdapter(adapter);

        presenter = new ClubHonorPresenter(this);
        groupedHonors = new LinkedHashMap<String, LinkedHashMap<String, List<ClubHonorHistoryBean>>>();
        groups = new ArrayList<>();

        BikeHeader header = new BikeHeader(this);
        refreshView.setHeaderView(header);
        refreshView.addPtrUIHandler(header);

        // A manual pull or autoRefresh calls onRefreshBegin, which asks the presenter for this
        // club's history.
        refreshView.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                presenter.loadHistory(clubId);
            }
        });

        // 开始刷新
        onLoadFinish();
    }

    @Override
    public void showHistory(List<ClubHonorHistoryBean> honors) {

        // A null or empty result returns early, so the groups from the previous load stay on
        // screen.
        if (honors == null || honors.size() <= 0)
            return;

        groupedHonors.clear();

        // 分类
        for (int i = 0; i < honors.size(); i ++) {

            ClubHonorHistoryBean honorHistoryBean = honors.get(i);
            // A new calendar in the device's default time zone turns the epoch-millisecond
            // creation time into a year and a month. MONTH is zero-based, hence the +1, so a March
            // item gets month "3".
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(honorHistoryBean.getCreateTime());
            String year = String.valueOf(c.get(Calendar.YEAR));
            String month = String.valueOf(c.get(Calendar.MONTH) + 1);

            // Example: items created in 2016-03, 2016-03 and 2016-02 produce {"2016": {"3": [a,
            // b], "2": [c]}}. The first item of a year creates both map levels, and the first item
            // of a month creates that month's list.
            if (groupedHonors.get(year) == null) {
                LinkedHashMap<String, List<ClubHonorHistoryBean>> monthList = new LinkedHashMap<String, List<ClubHonorHistoryBean>>();
                List<ClubHonorHistoryBean> honorItems = new ArrayList<ClubHonorHistoryBean>();
                honorItems.add(honorHistoryBean);
                monthList.put(month, honorItems);

                groupedHonors.put(year,monthList);
            }else {
                if (groupedHonors.get(year).get(month) == null) {
                    List<ClubHonorHistoryBean> honorItems = new ArrayList<ClubHonorHistoryBean>();
                    honorItems.add(honorHistoryBean);
                    groupedHonors.get(year).put(month, honorItems);
                }else {
                    groupedHonors.get(year).get(month).add(honorHistoryBean);
                }
            }

        }

        // 初始化adapter
        groups.clear();

        Set<Map.Entry<String,LinkedHashMap<String,List<ClubHonorHistoryBean>>>> entries = groupedHonors.entrySet();

        // Each year-month pair becomes one group bean. Years come out in first-seen order and
        // months within a year likewise, so the input's ordering decides the list order.
        for (Map.Entry<String,LinkedHashMap<String,List<ClubHonorHistoryBean>>> entry:entries) {

            Set<Map.Entry<String,List<ClubHonorHistoryBean>>> honorsItem = entry.getValue().entrySet();

            for (Map.Entry<String,List<ClubHonorHistoryBean>> item:honorsItem) {

                ClubHonorHistoryGroupBean groupItem = new ClubHonorHistoryGroupBean();

                groupItem.setYear(entry.getKey());
                groupItem.setMonth(item.getKey());
                groupItem.setHonors(item.getValue());

                groups.add(groupItem);
            }
        }
        // The same groups list instance is passed on every load, after being cleared and refilled
        // above.
        adapter.setGroups(groups);
    }


    @Override
    public void onLoadStart() {
        // Posting through uiHandler lets this be called from any thread while refreshComplete
        // still runs on the main thread.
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
            // The null check covers calls made before the views are bound. The posted runnable
            // calls autoRefresh on the main thread 100 ms later, which fires onRefreshBegin and
            // the load.
            refreshView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshView.autoRefresh();
                }
            },100);
        }
    }
}
