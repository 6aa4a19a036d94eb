/*
 * Lists clubs returned by a team search around the current location, with a search box as the list
 * header and pull-to-refresh. A refresh and the search button both go through searchClubs, which
 * sends the request. Its callback parses the teams array, sorts it and hands it to updateClubs,
 * while stopRefreshing ends the spinner on both success and failure. List and spinner changes are
 * posted to the fragment's handler. Tapping a club opens its detail screen with the Club object as
 * an extra.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.umeng.analytics.MobclickAgent;

import im.xingzhe.R;
import im.xingzhe.activity.ClubDetailActivity;
import im.xingzhe.activity.TeamActivity;
import im.xingzhe.adapter.ClubAdapter;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.model.json.Club;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.network.BaseCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClubListFragment extends BaseFragment  implements SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener{
    /**
     * Set in onAttach by casting the host, so the host must be a TeamActivity or attaching fails
     * with a ClassCastException.
     */
    TeamActivity teamActivity;
    @InjectView(R.id.refreshLayout)
    SwipeRefreshLayout refreshLayout;
    @InjectView(R.id.listView)
    ListView listView;
    View containerView;
    private ClubAdapter adapter;
    private List<Club> clubs = new ArrayList<>();
    private BDLocation location;
    Handler handler = new Handler();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        teamActivity = (TeamActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_club_list, container, false);
        ButterKnife.inject(this, v);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.md_light_blue_500, R.color.md_green_500,
                R.color.md_orange_500, R.color.md_red_500);

        adapter = new ClubAdapter(clubs);
        // The search box is inflated without a parent and added as the list header, which shifts
        // list positions by one; taps on it are filtered out in onItemClick.
        final View searchContainer = LayoutInflater.from(getActivity()).inflate(R.layout.search_input_view, null);
        final EditText searchText = (EditText) searchContainer.findViewById(R.id.searchText);
        Button searchButton = (Button) searchContainer.findViewById(R.id.searchBtn);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchClubs(searchText.getText().toString());
            }
        });
        listView.addHeaderView(searchContainer);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return v;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            MobclickAgent.onEventValue(getActivity(), "nearby_club", null, 1);
            // Each time the tab becomes visible it counts one nearby_club analytics event and
            // blanks the host's next button text; teamActivity must already be set by onAttach.
            teamActivity.getNextButton().setText("");
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load runs once the host activity exists, with an empty keyword.
        refreshClubs();
    }

    @Override
    public void onResume() {
        super.onResume();


    }

    public void refreshClubs(){
        searchClubs(null);
    }

    public void searchClubs(String keyword){

        // The same location feeds both the request coordinates and the sort comparator, so results
        // are sorted against the point they were searched from.
        final LatLng location = AppSettings.getInstance().getCurLocation();
        BaseCallback clubsCallback = new BaseCallback() {
            @Override
            public void handleResponse(Response response) throws IOException {

                super.handleResponse(response);
                stopRefreshing();
            }

            @Override
            public void handleFailure(Request request, IOException exception) {
                super.handleFailure(request, exception);
                stopRefreshing();
            }

            @Override
            public void onSuccess(String responseString) throws JSONException {
                // This local list shadows the clubs field; the field itself is only changed by the
                // runnable posted in updateClubs.
                List<Club> clubs = new ArrayList<Club>();
                JSONArray jsonArray = new JSONObject(responseString).getJSONArray("teams");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Club club = new Club(jsonObject);
                    clubs.add(club);
                }
                Collections.sort(clubs, Club.getComparator(location));

                updateClubs(clubs);
            }
        };
        // A refresh sends an empty keyword rather than the text "null".
        ApiClient2.searchTeam(keyword != null ? keyword : "", 0, 20, location.longitude, location.latitude, 0, 0)
                .enqueue(clubsCallback);
    }

    /**
     * Replaces rather than appends, so a new search result fully supersedes the previous list. The
     * change runs on the handler's thread, not the caller's.
     */
    private synchronized void updateClubs(final List<Club> newClubs) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                clubs.clear();
                adapter.notifyDataSetChanged();
                clubs.addAll(newClubs);
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void stopRefreshing() {
        // isRefreshing is read on the calling thread; only the reset itself is posted to the
        // handler.
        if(refreshLayout.isRefreshing()){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        refreshClubs();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The header view reports a negative id, so tapping the search box opens nothing; other
        // ids are used directly as indexes into clubs.
        if (id < 0) {
            return;
        }
        Club club = clubs.get((int) id);
        Intent intent = new Intent(getActivity(), ClubDetailActivity.class);
        intent.putExtra("club", club);
        startActivity(intent);

    }
}
