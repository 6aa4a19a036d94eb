/*
 * Shows a paged club ranking, by year or by month, either nationwide or for one city, with the
 * user's own club pinned in a list header. onCreate binds the views, reads the intent and user,
 * builds the header and list, and then starts a pull-to-refresh. The refresh handler and the
 * adapter's refresh callback both ask a ClubSearchPresenter for data. Results come back through
 * showClubs: on page zero the first item is taken as the user's club and drives the header, and
 * the remaining items fill the adapter. Tapping a club fetches its details and opens one of two
 * club screens depending on the team status.
 */
package im.xingzhe.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.adapter.ClubListRankAdapter;
import im.xingzhe.adapter.Refreshable;
import im.xingzhe.model.database.City;
import im.xingzhe.model.database.Province;
import im.xingzhe.model.database.User;
import im.xingzhe.model.json.Club;
import im.xingzhe.model.json.club.ClubV4;
import im.xingzhe.mvp.presetner.ClubPresenter;
import im.xingzhe.mvp.presetner.ClubSearchPresenter;
import im.xingzhe.mvp.presetner.compare.ProgressListener;
import im.xingzhe.mvp.view.compare.ClubListView;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.network.BaseCallback;
import im.xingzhe.util.ImageLoader3;
import im.xingzhe.util.MedalUtils;
import im.xingzhe.view.BikeHeader;
import im.xingzhe.view.FontTextView;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ClubRankListDetailActivity extends BaseActivity implements ClubListView{

    /**
     * A page that returns at least this many clubs switches on the adapter's editable state.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Matched against the "rank_type" intent extra; year is the default when the extra is absent.
     */
    public static final int RANK_TYPE_YEAR = 3;
    public static final int RANK_TYPE_MONTH = 4;
    @InjectView(R.id.toolbar_title)
    TextView toolbarTitle;
    @InjectView(R.id.toolbar) Toolbar toolbar;


    //top banner
    private LinearLayout headerContainer;
    private ImageView clubAvatar;
    private ImageView authFrame;
    private TextView clubName;
    private TextView memberCount;
    private TextView cityText;
    private FontTextView clubRanking;
    private FontTextView hotValue;
    private ViewGroup medalContainer;

    @InjectView(R.id.refreshView)
    PtrFrameLayout refreshView;
    @InjectView(R.id.listContent)
    LinearLayout listContent;
    @InjectView(R.id.listView)
    ListView listView;
    private ClubListRankAdapter adapter;
    private List<ClubV4> clubs;

    private int rankType;
    private int areaId;
    private User user;
    /**
     * Set to -1 when the user has no main team, otherwise taken from ClubPresenter; showClubs then
     * overwrites it with the id of page zero's first item, and every later request sends this
     * value.
     */
    private long myTeamId;
    /**
     * Null until page zero arrives; bindHeaderData draws nothing while it is null.
     */
    private ClubV4 myClub;
    private View headerView;

    // 顶部俱乐部banner高度
    private int headerHeight = 0;
    /**
     * Created during activity construction, so posts made through it run on the main thread.
     */
    private Handler uiHandler = new Handler();
    /**
     * Tracks whether the header's padding has been reset to zero, so bindHeaderData restores it
     * only once per switch from hidden to shown.
     */
    private boolean headerShown = false;

    private ClubPresenter presenter;
    private ProgressListener listPresenter;

    /**
     * Bound in the view injector to a toolbar tap; scrolls to position 0, which is the header,
     * over 300 ms.
     */
    @OnClick(R.id.toolbar)
    void scrollToTop() {
        listView.smoothScrollToPositionFromTop(0, 0, 300);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_club_list_rank);
        // Must run before initData, which writes to toolbarTitle, and before initList, which uses
        // refreshView and listView.
        ButterKnife.inject(this);
        initToolbar(false);
        initData();
        initHeaderViews();
        initList();
        autoRefresh();
    }

    /**
     * 初始化数据
     */
    public void initData() {
        // Without a logged-in user the activity finishes, and this method stops before reading any
        // intent extras.
        user = App.getInstance().getCurrentUser();
        if (user == null) {
            finish();
            return;
        }
        // 添加省市信息强制检查
        if (Province.getCount() <= 0) {
            // Provinces and cities are imported when the province table is empty, so City.getById
            // below can resolve areaId.
            Province.importDatas();
            City.importDatas();
        }

        // An empty main team gives myTeamId -1, and bindHeaderData hides the header for any value
        // at or below 0.
        if (TextUtils.isEmpty(user.getMainTeam())) {
            myTeamId = -1;
        }
        else {
            presenter = ClubPresenter.getInstance();
            myTeamId = presenter.getMainTeamId();
        }
        rankType = getIntent().getIntExtra("rank_type", RANK_TYPE_YEAR);
        areaId = getIntent().getIntExtra("area_id", 0);

        // When no city matches areaId, for example for area 0, the title falls back to the user's
        // own city name; area 0 uses the nationwide title anyway.
        City city = City.getById(areaId);
        String cityName = user.getCity();
        if(city != null) {
            cityName = city.getName();
        }
        //设置标题
        switch (rankType) {
            // Any rankType other than 3 or 4 leaves the toolbar title as the layout sets it.
            case RANK_TYPE_YEAR:
                if(areaId == 0) {
                    toolbarTitle.setText("全国年度俱乐部排名");
                }
                else {
                    toolbarTitle.setText(cityName + "年度俱乐部排名");
                }
                break;
            case RANK_TYPE_MONTH:
                if(areaId == 0) {
                    toolbarTitle.setText("全国月度俱乐部排名");
                }
                else {
                    toolbarTitle.setText(cityName + "月度俱乐部排名");
                }
                break;
        }
    }
    /***
     * 初始化顶部栏
     */
    public void initHeaderViews() {
        // The header is inflated against listView so it gets list layout params, but it is not
        // attached here; initList adds it as the list header.
        headerView = LayoutInflater.from(this).inflate(R.layout.club_rank_main_team_header, listView, false);
        headerContainer = (LinearLayout) headerView.findViewById(R.id.myHeader);
        clubAvatar = (ImageView) headerView.findViewById(R.id.iv_club_avatar);
        authFrame = (ImageView) headerView.findViewById(R.id.iv_auth_frame);
        clubName = (TextView) headerView.findViewById(R.id.tv_club_name);
        memberCount = (TextView) headerView.findViewById(R.id.tv_member_count);
        clubRanking = (FontTextView) headerView.findViewById(R.id.tv_club_ranking);
        hotValue = (FontTextView) headerView.findViewById(R.id.hotValue);
        cityText = (TextView) headerView.findViewById(R.id.tv_city);
        medalContainer = (ViewGroup) headerView.findViewById(R.id.club_medal_container);
    }

    /**
     * The header height is unknown until layout, so the first call posts the measurement and
     * binding to run after layout; later calls bind at once. For example, a header measured at 180
     * px is hidden by setting a top padding of -180.
     */
    private void updateHeader() {
        if(headerHeight == 0) {
            headerView.post(new Runnable() {
                @Override
                public void run() {
                    headerHeight = headerView.getHeight();
                    bindHeaderData();
                }
            });
        }
        else {
            bindHeaderData();
        }
    }

    private void bindHeaderData() {

        // Nothing is bound until page zero has supplied the user's club.
        if(myClub == null) {
            return;
        }
        // With no main team, or when the first item has id 0, the header is collapsed by a
        // negative top padding equal to its measured height.
        if(myTeamId <= 0) {
            headerShown = false;
            headerView.setPadding(0, -headerHeight, 0, 0);
            return;
        }
        if(myClub.getId() == 0) {
            headerShown = false;
            headerView.setPadding(0, -headerHeight, 0, 0);
            return;
        }
        if(!headerShown) {
            headerView.setPadding(0, 0, 0, 0);
            headerShown = true;
        }
        headerContainer.setVisibility(View.VISIBLE);
        // A negative rank is shown as "9999+".
        clubRanking.setText(myClub.getRank() >= 0 ? String.valueOf(myClub.getRank()) : "9999+");
        if(rankType == RANK_TYPE_YEAR) {
            // The hot value matching the rank type is rounded to a whole number, so 123.6 shows as
            // 124.
            hotValue.setText(String.valueOf(Math.round(myClub.getYearHotValue())));
        } else {
            hotValue.setText(String.valueOf(Math.round(myClub.getMonthHotValue())));
        }
        cityText.setText(myClub.getCityName());
        memberCount.setText(myClub.getMemberCount() + "人");
        clubName.setText(myClub.getTitle());
        ImageLoader3.getInstance().displayImage(myClub.getPicUrl(), clubAvatar, ImageLoader3.AVATAR_OPTIONS, 10);
        // The authentication frame is shown only when the partner flag equals 1.
        if (myClub.getIsPartner() == 1) {
            authFrame.setVisibility(View.VISIBLE);
        } else {
            authFrame.setVisibility(View.GONE);
        }

        List medals = myClub.getMedals();
        if(medals != null) {
            // The medal list is copied into a new ArrayList before it is passed to MedalUtils.
            MedalUtils.showUserMedals(medalContainer, new ArrayList(medals));
        }

    }


    public void initList() {
        // Pull-to-refresh calls onProgressChanged with true and the adapter's refresh callback
        // calls it with false; both pass the current myTeamId, rank type and area.
        listPresenter = new ClubSearchPresenter(this);
        clubs = new ArrayList<>();
        BikeHeader header = new BikeHeader(this);
        refreshView.setHeaderView(header);
        refreshView.addPtrUIHandler(header);
        refreshView.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                listPresenter.onProgressChanged(true, myTeamId, rankType, areaId);
            }
        });

        listContent.setVisibility(View.VISIBLE);
        adapter = new ClubListRankAdapter(this, clubs, rankType);
        adapter.setListener(new Refreshable() {
            @Override
            public void refresh() {
                listPresenter.onProgressChanged(false, myTeamId, rankType, areaId);
            }
        });
        // The header is added before setAdapter, which older ListView versions require.
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header, so list rows are offset by one; for example, position
                // 3 maps to clubs.get(2). The header opens myClub's team id, while rows open each
                // club's own id.
                if(position == 0) {
                    if(myClub != null && myClub.getId() != 0) {
                        openClubDetail(myClub.getTeamId());
                    }
                    return;
                }
                ClubV4 club = clubs.get(position - 1);
                openClubDetail(club.getId());
            }
        });

        // myClub is still null here, so this call only schedules the height measurement; the
        // binding takes effect when page zero arrives.
        updateHeader();
    }

    /**
     * The refresh is posted 100 ms later instead of being started directly from onCreate.
     */
    public void autoRefresh() {
        if(refreshView != null) {
            refreshView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshView.autoRefresh();
                }
            }, 100);
        }
    }

    @Override
    public void showClubs(List<ClubV4> result, int pageOffset) {
        // An empty result changes nothing, including the header, the list and the editable state.
        if(result.size() == 0) {
            return;
        }

        if(pageOffset == 0) {
            // This removes the first element from the caller's list. That element is the user's
            // club, and its id replaces myTeamId for later requests.
            myClub = result.remove(0);
            myTeamId = myClub.getId();
            updateHeader();
        }

        if(adapter != null) {
            // Page zero replaces the whole list, while any other page is appended.
            if(pageOffset == 0) {
                clubs.clear();
                adapter.notifyDataSetChanged();
            }
            clubs.addAll(result);
            adapter.notifyDataSetChanged();
        }

        // The size is counted after the removal above, so on page zero 20 returned items leave 19
        // and set editable to false.
        if(result.size() >= PAGE_SIZE) {
            adapter.setEditable(true);
        } else {
            adapter.setEditable(false);
        }
    }

    @Override
    public void showClubEmpty() {
        if (adapter != null) {
            adapter.clearDirty();
        }
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                refreshView.refreshComplete();
            }
        });
    }

    /**
     * Fetches the team detail and builds a Club from the response's "data" object, then saves it.
     * A team status of 1 opens ClubSimpleActivity and any other status opens ClubDetailActivity;
     * both receive the club's getClubId as "club_id".
     */
    private void openClubDetail(long clubId) {
        ApiClient2.getTeamDetailCb(new BaseCallback() {
            @Override
            public void onSuccess(String response) throws JSONException {
                JSONObject clubJson = new JSONObject(response).getJSONObject("data");
                Club club = new Club(clubJson);
                club.save();
                if (club.getTeamStatus() == 1) {
                    startActivity(new Intent(ClubRankListDetailActivity.this, ClubSimpleActivity.class)
                            .putExtra("club_id", club.getClubId()));
                } else {
                    startActivity(new Intent(ClubRankListDetailActivity.this, ClubDetailActivity.class)
                            .putExtra("club_id", club.getClubId()));
                }
            }
        }, clubId);
    }
}
