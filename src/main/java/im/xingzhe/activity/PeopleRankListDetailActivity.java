/*
 * Shows a paged personal ranking for the logged-in user, with the user's own entry pinned in a
 * list header and everyone else in the list below it. Intent extras pick the time, area and sport
 * filters and the toolbar title. A RankPresenter fetches the data when the user pulls to refresh
 * or when the adapter asks for a refresh, and it reports back through showRankList and
 * finishRefresh. The first item of page 0 is taken out as the user's own entry and drawn into the
 * header, so list positions are offset by one. onCreate must run initIntentParams before
 * addListHeader, because the header is only added once currentUser is set.
 */
package im.xingzhe.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.umeng.analytics.MobclickAgent;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.adapter.Refreshable;
import im.xingzhe.adapter.RankListDetailAdapter;
import im.xingzhe.model.database.User;
import im.xingzhe.model.json.RankUserDetail;
import im.xingzhe.mvp.presetner.compare.SyncStateListener;
import im.xingzhe.mvp.presetner.RankPresenter;
import im.xingzhe.mvp.view.compare.RankDetailView;
import im.xingzhe.util.MedalUtils;
import im.xingzhe.util.UserImageHelper;
import im.xingzhe.view.BikeHeader;
import im.xingzhe.view.FontTextView;
import im.xingzhe.view.UserAvatarView;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;

import java.util.ArrayList;
import java.util.List;

public class PeopleRankListDetailActivity extends BaseActivity implements RankDetailView {

    @InjectView(R.id.listView)
    ListView listView;

    @InjectView(R.id.refreshView)
    PtrFrameLayout refreshView;

    @InjectView(R.id.listContent)
    LinearLayout listContent;

    @InjectView(R.id.toolbar_title)
    TextView toolbarTitle;

    /**
     * Filter values read from the intent and passed unchanged to every presenter call.
     */
    private int timeType;
    private int areaId;
    private int areaType;
    private int sportType;

    private User currentUser;

    private View headerView;
    private View footerView;

    private RankListDetailAdapter adapter;
    /**
     * Backing list shared with the adapter; it is cleared and refilled in place, then the adapter
     * is notified, and it is never replaced.
     */
    private List<RankUserDetail> rankList = new ArrayList<>();
    /**
     * The user's own ranking, taken from the first item of page 0; it stays null until that page
     * arrives.
     */
    private RankUserDetail myDetail;

    /**
     * Page length used to decide whether the adapter is marked editable after a page loads.
     */
    public static final int PAGE_SIZE = 20;

    private SyncStateListener presenter;

    /**
     * Created while the activity is constructed, so posted work runs on the main thread's looper.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank_list_detail);
        ButterKnife.inject(this);
        initToolbar(true);

        initIntentParams();
        addListHeader();
        initViews();
        // The first page loads on opening, without a pull gesture.
        autoRefresh();
    }

    @OnClick(R.id.toolbar)
    void scrollToTop(){
        listView.smoothScrollToPositionFromTop(0, 0, 300);
    }

    private void initIntentParams(){
        // With no logged-in user the method returns before currentUser is set, so addListHeader
        // adds no header and every filter stays 0.
        if (!App.getInstance().isLoggedIn()){
            App.getInstance().redirectToLogin();
            return;
        }
        currentUser = App.getInstance().getCurrentUser();
        // Defaults when an extra is absent: time type 2, area id 0, area type 1, sport type 3.
        timeType = getIntent().getIntExtra("time_type", 2);
        areaId = getIntent().getIntExtra("area_id", 0);
        areaType = getIntent().getIntExtra("area_type", 1);
        sportType = getIntent().getIntExtra("sport_type", 3);

        // 2: 年度, 3: 月度; areaType 1: 全国
        switch (timeType) {
            case 2:
                if (areaType == 1) {
                    toolbarTitle.setText("全国年度个人排名");
                } else {
                    toolbarTitle.setText(currentUser.getCity() + "年度个人排名");
                }
                break;

            case 3:
                if (areaType == 1) {
                    toolbarTitle.setText("全国月度个人排名");
                } else {
                    toolbarTitle.setText(currentUser.getCity() + "月度个人排名");
                }
                break;

            // Any other time type leaves the toolbar title unchanged.
            default:
                break;
        }
    }

    public void initViews(){
        // The presenter is held as a SyncStateListener. Both refresh paths send the same filters
        // to onSyncChanged: pull-to-refresh passes true and the adapter's refresh callback passes
        // false.
        presenter = new RankPresenter(this);
        BikeHeader header = new BikeHeader(this);
        refreshView.setHeaderView(header);
        refreshView.addPtrUIHandler(header);
        refreshView.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                presenter.onSyncChanged(true, timeType, areaId, areaType, sportType);
            }
        });

        listContent.setVisibility(View.VISIBLE);
        adapter = new RankListDetailAdapter(rankList, this);
        adapter.setListener(new Refreshable() {
            @Override
            public void refresh() {
                presenter.onSyncChanged(false, timeType, areaId, areaType, sportType);
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RankUserDetail rankUser;
                // Position 0 is the header row, so it opens the user's own entry. List items start
                // at position 1, e.g. position 3 maps to rankList index 2.
                if (position != 0) {
                    rankUser = rankList.get(position - 1);
                } else {
                    rankUser = myDetail;
                }

                // Tapping the header before page 0 has loaded finds myDetail null and does
                // nothing.
                if (rankUser != null) {
                    UserImageHelper.getInstance().openRankUserProfile(PeopleRankListDetailActivity.this, rankUser.getUserId(), rankUser);
                    MobclickAgent.onEventValue(PeopleRankListDetailActivity.this, "v20_check_others_From_RANK", null, 1);
                }
            }
        });
    }

    public void autoRefresh() {
        if (refreshView != null) {
            // Posted to the view's queue with a 100 ms delay, so the refresh starts after onCreate
            // has returned rather than inside it.
            refreshView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    refreshView.autoRefresh();
                }
            }, 100);
        }
    }

    private void addListHeader(){
        // myDetail is still null at this point, so bindHeaderData returns at once and the header
        // stays unfilled until showRankList delivers page 0.
        if (currentUser != null) {
            // 增加头部
            headerView = LayoutInflater.from(this).inflate(R.layout.rank_detail_list_header, null);
            bindHeaderData();
            listView.addHeaderView(headerView);
        }
    }

    private void bindHeaderData() {

        if (currentUser == null || myDetail == null) {
            return;
        }

        // The header views are filled in a task posted to the handler, so this runs on the main
        // thread after the current message.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // isDestroyed exists only from API 17, so older devices skip the check and always
                // bind.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed()) {

                    LinearLayout myHeader = (LinearLayout) headerView.findViewById(R.id.myHeader);
                    myHeader.setVisibility(View.VISIBLE);
                    TextView rankNameView = (TextView) (headerView.findViewById(R.id.nameView));
                    FontTextView rankingView = (FontTextView) (headerView.findViewById(R.id.rankingView));
                    FontTextView hotView = (FontTextView) (headerView.findViewById(R.id.hotView));
                    TextView cityName = (TextView) (headerView.findViewById(R.id.cityName));
                    UserAvatarView photoView = (UserAvatarView)headerView.findViewById(R.id.photoView);
                    LinearLayout medalContainer = (LinearLayout)headerView.findViewById(R.id.medal_container_layout);

                    rankNameView.setText(currentUser.getName());
                    rankingView.setText(String.valueOf(myDetail.getRank()));
                    hotView.setText(String.valueOf(myDetail.getHots()));
                    cityName.setText(myDetail.getCityName());

                    photoView.setAvatarMode(2);
                    photoView.setAvatarForUrl(currentUser.getPhotoUrl());
                    photoView.setUserLevelText(currentUser.getLevel());
                    boolean proAccount = false;
                    // A non-empty pro name shows the avatar frame and marks the account as pro for
                    // the medal row. A null or empty name clears both.
                    if (myDetail.getProName() != null && !myDetail.getProName().isEmpty()) {
                        photoView.setProTitle(myDetail.getProName());
                        photoView.setFrameVisible(true);
                        proAccount = true;
                    } else {
                        photoView.setProTitle(null);
                        photoView.setFrameVisible(false);
                    }

                    MedalUtils.bindPlateAndMedalsStyled(myDetail.getMedalSmall(),
                            medalContainer,
                            myDetail.getPlateNum(),
                            proAccount,
                            PeopleRankListDetailActivity.this,
                            myDetail.getUserAvatarMedals());
                }
            }
        });

    }

    @Override
    public void showRankList(List<RankUserDetail> list, int page) {
        // An empty page changes nothing, not even the adapter's editable flag.
        if (list.size() == 0){
            return;
        }
        // 当前用户数据单独展示，不在列表中
        if (page == 0) {
            // The caller's list is changed here: its first element is removed, so every later
            // check in this method sees only the other users.
            myDetail = list.remove(0); // 移除首个元素
        }
        // The header is redrawn only for page 0, and only when the user's id is positive.
        if (myDetail.getUserId() > 0 && page == 0){
            bindHeaderData();
        }
        if (adapter != null && list.size() > 0) {
            // Page 0 replaces the list contents; later pages append to it.
            if (page == 0) {
                rankList.clear();
                adapter.notifyDataSetChanged();
            }
            rankList.addAll(list);
            adapter.notifyDataSetChanged();
        }

        // The count is taken after the user's own entry is removed. For example, page 0 with 21
        // items leaves 20 and sets editable true, while 15 items set it false.
        if (list.size() >= PAGE_SIZE){
            adapter.setEditable(true);
        } else {
            adapter.setEditable(false);
        }
    }

    @Override
    public void finishRefresh() {
        // The adapter's dirty state is cleared at once; closing the refresh header is posted to
        // the handler.
        if (adapter != null) {
            adapter.clearDirty();
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (refreshView != null) {
                    refreshView.refreshComplete();
                }
            }
        });
    }
}
