/*
 * Shows a paged national club ranking, yearly or monthly, in a pull-to-refresh list. A pull, the
 * delayed first auto refresh, or refreshTab load page 0 of the tab chosen through setPendingTab.
 * The adapter's refresh listener loads further pages as long as the last page came back full. Each
 * reset bumps loadGeneration so late answers to older requests are dropped, and onLoadFinished
 * closes the refresh header after success, parse errors and failures alike. Tapping a team fetches
 * its details, saves them and opens one of two club screens.
 */
package im.xingzhe.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import im.xingzhe.R;
import im.xingzhe.activity.ClubDetailActivity;
import im.xingzhe.activity.ClubSimpleActivity;
import im.xingzhe.adapter.RankTeamAdapter;
import im.xingzhe.adapter.Refreshable;
import im.xingzhe.model.json.Club;
import im.xingzhe.model.json.RankTeam;
import im.xingzhe.network.BaseCallback;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.view.BikeHeader;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClubRankingFragment extends BaseFragment {

    /**
     * These values are sent to the ranking API as the sort type and passed to the adapter as its
     * distance type.
     */
    public static final int TIME_MONTH = 0;
    public static final int TIME_YEAR = 1;

    @InjectView(R.id.listView)
    ListView listView;
    @InjectView(R.id.refreshView)
    PtrFrameLayout mRefreshView;
    private RankTeamAdapter adapter;
    private List<RankTeam> teams = new ArrayList<>();
    private List<RankTab> tabs = new ArrayList<>();
    private Handler uiHandler = new Handler();
    private int page = 0;
    /**
     * Bumped on every reset so that responses to older requests are ignored.
     */
    private volatile int loadGeneration = 0;
    private static final int PAGE_SIZE = 20;
    private int tabIndex = 0;
    /**
     * Only read and written through its getter and setter; loadRanking uses a local of the same
     * name, taken from the current tab.
     */
    private int sortType = 0;
    private int pendingTab;
    private boolean firstLoad = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rank_club, container, false);
        ButterKnife.inject(this, view);
        setupViews();
        return view;
    }

    public void setupViews() {

        // List order fixes the tab indexes: index 0 is the yearly board and 1 the monthly one, and
        // pendingTab defaults to 0.
        tabs.add(new RankTab(TIME_YEAR, "全国年度榜"));
        tabs.add(new RankTab(TIME_MONTH, "全国月度榜"));

        adapter = new RankTeamAdapter(teams);
        adapter.setListener(new Refreshable() {
            @Override
            public void refresh() {
                loadRanking(false);
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // This list has no header, so the item id is taken directly as the index into
                // teams.
                RankTeam team = teams.get((int) id);
                openTeamDetail(team.getTeamId());
            }
        });

        BikeHeader mBikeHeader = new BikeHeader(getActivity());
        mRefreshView.setHeaderView(mBikeHeader);
        mRefreshView.addPtrUIHandler(mBikeHeader);
        mRefreshView.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                refreshTab();
            }
        });

        // The first view waits 100 ms and lets the refresh header start the load through
        // onRefreshBegin; recreated views reload straight away without triggering the header.
        if (firstLoad) {
            autoRefresh();
            firstLoad = false;
        } else {
            refreshTab();
        }
    }

    public void setPendingTab(int pendingTab) {
        this.pendingTab = pendingTab;
    }

    /**
     * The pending tab only takes effect here, so a caller sets it first and then refreshes.
     */
    public void refreshTab() {
        tabIndex = pendingTab;
        loadRanking(true);
    }

    public void autoRefresh() {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshView.autoRefresh();
            }
        }, 100);
    }

    public void onLoadFinished() {
        // The dirty flag is cleared on the calling thread, while refreshComplete is posted to the
        // UI handler.
        adapter.clearDirty();
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                mRefreshView.refreshComplete();
            }
        });
    }

    private void openTeamDetail(long teamId) {
        BaseCallback callback = new BaseCallback() {
            @Override
            public void onSuccess(String responseString) throws JSONException {
                JSONObject baseData = new JSONObject(responseString);
                JSONObject jsonObject = baseData.getJSONObject("data");
                Club club = new Club(jsonObject);
                club.save();
                // Both screens receive only the club id, after the parsed club has been stored
                // with save().
                if (club.getTeamStatus() == 1) {
                    startActivity(new Intent(getActivity(), ClubSimpleActivity.class).putExtra("club_id", club.getClubId()));
                } else {
                    startActivity(new Intent(getActivity(), ClubDetailActivity.class).putExtra("club_id", club.getClubId()));
                }
            }
        };
        ApiClient2.getTeamDetailCb(callback, teamId);
    }

    private void loadRanking(final boolean reset) {

        if (reset) {
            page = 0;
            loadGeneration++;
        }
        // Captured per request. A reset issued while this request is in flight changes
        // loadGeneration, which makes onSuccess skip this answer.
        final int generation = loadGeneration;

        BaseCallback callback = new BaseCallback() {
            @Override
            public void handleResponse(Response response) throws IOException {

                // Errors from the base handler are caught here so that onLoadFinished always runs
                // and the refresh header never stays open.
                try {
                    super.handleResponse(response);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    onLoadFinished();
                }
            }

            @Override
            public void handleFailure(Request request, IOException exception) {
                super.handleFailure(request, exception);
                onLoadFinished();
            }

            @Override
            public void onSuccess(String responseString) throws JSONException {
                if (generation != loadGeneration) {
                    return;
                }
                List<RankTeam> teams = new ArrayList<>();
                JSONObject object = new JSONObject(responseString);
                JSONArray jsonArray = object.getJSONArray("data");

                // A full page means more rows may follow, so page advances and the adapter allows
                // loading more. Example: 20 rows on page 0 set page to 1 for the next call; 7 rows
                // leave page unchanged and stop paging.
                if (jsonArray.length() >= PAGE_SIZE) {
                    page++;
                    adapter.setEditable(true);
                } else {
                    adapter.setEditable(false);
                }

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    RankTeam team = new RankTeam(jsonObject);
                    teams.add(team);
                }
                showTeams(teams, reset);
            }
        };

        if (tabs != null) {
            int sortType = this.tabs.get(this.tabIndex).timeType;
            BikeLogger.logDebug("hh", "timeType:" + sortType);
            ApiClient2.getTeamRankCb(callback, sortType, page, PAGE_SIZE);
        }
    }

    private synchronized void showTeams(final List<RankTeam> newTeams, final boolean reset) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // A reset empties the list and notifies before appending, so page 0 replaces the
                // old rows while later pages are added below them.
                if (reset) {
                    teams.clear();
                    adapter.notifyDataSetChanged();
                }
                // The distance type comes from tabIndex at run time, which is the tab last applied
                // by refreshTab.
                adapter.setDistanceType(tabs.get(tabIndex).timeType);
                teams.addAll(newTeams);
                adapter.notifyDataSetChanged();
            }
        });
    }

    public int getSortType() {
        return sortType;
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    /**
     * Pairs a time type, sent as the ranking sort type, with its display title.
     */
    private class RankTab {
        public RankTab(int timeType, String title) {
            this.timeType = timeType;
            this.title = title;
        }

        public int timeType = TIME_MONTH;
        public String title = null;
    }
}
