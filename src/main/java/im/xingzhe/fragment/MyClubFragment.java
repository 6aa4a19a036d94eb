/*
 * Lists the signed-in user's clubs inside TeamActivity. loadClubs sends the request; its callback
 * parses the JSON array into Club objects and passes them to showClubs, which swaps the shared
 * clubs list on the UI handler, and finishLoading then closes the popup and the spinner. The
 * loaded flag, which a sign-out event from the shared bus clears, decides whether onResume fetches
 * again. While this page is visible, it turns the activity's next button into a create-club
 * action.
 */
package im.xingzhe.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.squareup.otto.Subscribe;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.ClubDetailActivity;
import im.xingzhe.activity.NewClubActivity;
import im.xingzhe.activity.TeamActivity;
import im.xingzhe.adapter.ClubAdapter;
import im.xingzhe.model.event.UserSignoutEvent;
import im.xingzhe.model.json.Club;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.network.BaseCallback;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.util.SharedHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyClubFragment extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener {

    /**
     * Request code for the create-club screen.
     */
    public static final int CREATE_CLUB_REQUEST = 0x01;

    /**
     * Set in onAttach; the cast fails if the host activity is not a TeamActivity.
     */
    TeamActivity teamActivity;
    View rootView;
    @InjectView(R.id.listView)
    ListView listView;
    @InjectView(R.id.refreshLayout)
    SwipeRefreshLayout refreshLayout;
    private ClubAdapter adapter;
    /**
     * Shared with the adapter; only showClubs changes it.
     */
    private List<Club> clubs = new ArrayList<>();
    Handler uiHandler = new Handler();

    /**
     * True once a load has started, whether or not it succeeds; sign-out clears it so that the
     * next resume reloads.
     */
    private boolean loaded = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        teamActivity = (TeamActivity) activity;
        // The pager shows this page before it attaches it; the page's action is set up now.
        setUserVisibleHint(getUserVisibleHint());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_club, container, false);

        ButterKnife.inject(this, view);
        // Registers for @Subscribe events such as sign-out; onDestroyView holds the matching
        // unregister.
        SharedHolder.getInstance().register(this);

        refreshLayout.setOnRefreshListener(this);//设置手势滑动监听器
        refreshLayout.setColorSchemeResources(
                R.color.md_light_blue_500,
                R.color.md_green_500,
                R.color.md_orange_500,
                R.color.md_red_500
        );//设置进度动画的颜色

        adapter = new ClubAdapter(clubs);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // When the user is logged in, the load starts here and sets loaded, so the following
        // onResume skips it; otherwise onResume starts the load itself.
        if (App.getInstance().isLoggedIn()) {
            showBlankPopupWindow();
            loadClubs();
        }

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        SharedHolder.getInstance().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the page visible to the user takes over the shared next button, relabelling it and
        // pointing it at the create screen.
        if (isVisibleToUser && teamActivity != null) {
            TextView teamTip = teamActivity.getNextButton();
            teamTip.setText(R.string.create);
            teamTip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCreateClub();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws the list on every resume, even when no load starts.
        adapter.notifyDataSetChanged();

        if (!loaded) {
            loadClubs();
        }
    }

    public void loadClubs() {
        // Set before the request, so a failed load still counts as loaded until a pull-to-refresh
        // or a sign-out.
        loaded = true;
        ApiClient2.getMyTeams(new BaseCallback() {
            @Override
            public void handleFailure(Request arg0, IOException arg1) {
                // The failure and response paths both call finishLoading, so the popup and the
                // spinner end however the request ends.
                super.handleFailure(arg0, arg1);
                finishLoading();
            }

            @Override
            public void handleResponse(Response response) throws IOException {
                super.handleResponse(response);
                finishLoading();
            }

            @Override
            public void onSuccess(String results) throws JSONException {
                List<Club> clubsResponse = new ArrayList<>();
                // One Club per array element; if an element fails to parse, JSONException leaves
                // onSuccess before showClubs runs.
                JSONArray array = new JSONArray(results);
                for (int i = 0; i < array.length(); ++i) {
                    JSONObject clubJson = array.getJSONObject(i);
                    Club club = new Club(clubJson);
                    clubsResponse.add(club);
                }
                showClubs(clubsResponse);
            }
        });
    }

    @Subscribe
    public void onUserSignoutEvent(UserSignoutEvent event) {
        loaded = false;
    }

    /**
     * uiHandler was created on the thread that built the fragment. List changes and adapter
     * notifications run there rather than on the callback's thread.
     */
    private synchronized void showClubs(final List<Club> clubs) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                MyClubFragment.this.clubs.clear();
                adapter.notifyDataSetChanged();
                MyClubFragment.this.clubs.addAll(clubs);
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void finishLoading() {
        dismissPopupWindow();
        // isRefreshing is read on the calling thread; only the spinner reset is posted to the UI
        // handler.
        if (refreshLayout.isRefreshing()) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        loadClubs();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Uses the row id, not the position, as the index into clubs.
        Club club = clubs.get((int) id);
        Intent intent = new Intent(getActivity(), ClubDetailActivity.class);
        intent.putExtra("is_joined", true);
        intent.putExtra("club", club);
        long userId = club.getCaptainId();
        // Only the captain, meaning a non-zero captain id equal to the current user's id, opens
        // the detail screen for a result with code 76, which onActivityResult answers with a
        // reload.
        if (userId != 0 && userId == AppSettings.getInstance().getUserId()) {
            this.startActivityForResult(intent, 76);
        } else {
            this.startActivity(intent);
        }
    }

    private void openCreateClub() {
        Intent intent = new Intent(getActivity(), NewClubActivity.class);
        startActivityForResult(intent, CREATE_CLUB_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads when the captain's detail screen returns, or when any screen returns result code
        // 1, the value of CREATE_CLUB_REQUEST.
        if (requestCode == 76 || resultCode == CREATE_CLUB_REQUEST) {
            loadClubs();
        }
    }
}
