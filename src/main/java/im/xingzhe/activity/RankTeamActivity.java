/*
 * Shows a paged list of club rankings and lets the user choose a monthly or yearly list from a
 * popup on the title. Opening the screen or choosing a type starts the pull-to-refresh, whose
 * handler loads page zero and replaces the list; the adapter's refresh listener loads the next
 * page and appends it. Response callbacks update pageIndex, then post list changes and the end of
 * the refresh to the main-thread handler. Tapping a team fetches its details, saves them and opens
 * one of two club screens depending on the team status.
 */
package im.xingzhe.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.umeng.analytics.MobclickAgent;

import im.xingzhe.R;
import im.xingzhe.adapter.RankTeamAdapter;
import im.xingzhe.adapter.Refreshable;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.model.json.Club;
import im.xingzhe.model.json.RankTeam;
import im.xingzhe.network.BaseCallback;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.util.DensityUtil2;
import im.xingzhe.view.BikeHeader;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankTeamActivity extends BaseActivity {

	/**
	 * These are the type values sent with the ranking request and passed to the adapter as
	 * distance type; they are not positions in rankTypes.
	 */
	public final static int TYPE_YEAR = 0;
	public final static int TYPE_MONTH = 1;
	/**
	 * A page with at least this many entries counts as full, meaning another page may follow.
	 */
	private static final int PAGE_SIZE = 20;

	@InjectView(R.id.titleView)
	TextView mTitleView;
	@InjectView(R.id.imageView)
	ImageView mImageView;
	@InjectView(R.id.refreshView)
	PtrFrameLayout mRefreshView;
	@InjectView(R.id.listView)
	ListView mListView;

	/**
	 * The adapter is given this same list; updateTeams changes it only inside runnables on the
	 * main handler.
	 */
	private List<RankTeam> teams = new ArrayList<>();
	private List<RankTypeItem> rankTypes = new ArrayList<>();
	private RankTeamAdapter adapter;
	private Handler handler = new Handler();

	/**
	 * Page to request next; it is reset to 0 for a first-page load and advanced by one after each
	 * full page.
	 */
	private int pageIndex = 0;
	/**
	 * Index into rankTypes, restored from AppSettings and changed by the type picker; it picks
	 * both the request type and the title.
	 */
	private int selectedTypeIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rank_team);
		ButterKnife.inject(this);

		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (teams != null) {
			teams.clear();
		}
	}

	private void initViews() {
		// The order sets the picker rows: index 0 is the monthly list (type 1) and index 1 the
		// yearly list (type 0).
		rankTypes.add(new RankTypeItem(TYPE_MONTH, "全国月度榜"));
		rankTypes.add(new RankTypeItem(TYPE_YEAR, "全国年度榜"));

		selectedTypeIndex = AppSettings.getInstance().getRankTeamTypeIndex();
		mTitleView.setText(rankTypes.get(selectedTypeIndex).title);
		mTitleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEventValue(RankTeamActivity.this, "rank_team_type", null, 1);

				showTypePicker();
			}
		});

		mImageView.setVisibility(View.GONE);

		adapter = new RankTeamAdapter(teams);
		// The adapter calls refresh to ask for more; loadTeams(false) requests the current
		// pageIndex without resetting it and appends the result.
		adapter.setListener(new Refreshable() {
			@Override
			public void refresh() {
				loadTeams(false);
			}
		});
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Uses the item id as the index into teams.
				RankTeam team = teams.get((int) id);
				openTeamDetail(team.getTeamId());
			}
		});

		BikeHeader header = new BikeHeader(this);
		mRefreshView.setHeaderView(header);
		mRefreshView.addPtrUIHandler(header);
		mRefreshView.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				loadTeams(true);
			}
		});

		autoRefresh();
	}

	/**
	 * Posting on the refresh view runs autoRefresh after 100 ms, which fires onRefreshBegin and so
	 * loadTeams(true).
	 */
	private void autoRefresh() {
		if (mRefreshView != null) {
			mRefreshView.postDelayed(new Runnable() {
				@Override
				public void run() {
					mRefreshView.autoRefresh();
				}
			}, 100);
		}
	}

	/**
	 * The team is saved as a Club before either screen opens. A team status of 1 leads to
	 * ClubSimpleActivity, and any other status leads to ClubDetailActivity.
	 */
	private void openTeamDetail(long teamId) {
		showLoadingDialog();
		ApiClient2.getTeamDetailCb(new BaseCallback(this) {
			@Override
			public void onSuccess(String responseStr) throws JSONException {
				JSONObject json = new JSONObject(responseStr);
				JSONObject teamJson = json.getJSONObject("data");
				Club club = new Club(teamJson);
				club.save();

				if (club.getTeamStatus() == 1) {
					startActivity(new Intent(RankTeamActivity.this, ClubSimpleActivity.class)
							.putExtra("club_id", club.getClubId()));
				} else {
					startActivity(new Intent(RankTeamActivity.this, ClubDetailActivity.class)
							.putExtra("club_id", club.getClubId()));
				}
			}
		}, teamId);
	}

	private void loadTeams(final boolean isFirstPage) {
		if (isFirstPage) {
			pageIndex = 0;
		}

		// handleResponse ends the refresh in finally, so the header stops even when parsing
		// throws; handleFailure ends it on a network failure.
		BaseCallback cb = new BaseCallback() {

			@Override
			public void handleResponse(Response response) throws IOException {
				try {
					super.handleResponse(response);
				}catch (Exception e) {
					e.printStackTrace();
				} finally {
					stopRefresh();
				}
			}

			@Override
			public void handleFailure(Request request, IOException e) {
				super.handleFailure(request, e);
				stopRefresh();
			}

			@Override
			public void onSuccess(String str) throws JSONException {
				List<RankTeam> teamList = new ArrayList<RankTeam>();
				JSONObject json = new JSONObject(str);
				JSONArray teamArr = json.getJSONArray("data");
				// Example: 20 teams on page 0 move pageIndex to 1 and make the adapter editable,
				// so its refresh can request page 1. 7 teams leave pageIndex unchanged and make
				// the adapter not editable.
				if (teamArr.length() >= PAGE_SIZE) {
					pageIndex ++;
					adapter.setEditable(true);
				} else {
					adapter.setEditable(false);
				}

				for (int i = 0; i < teamArr.length(); i++) {
					JSONObject teamJson = teamArr.getJSONObject(i);
					RankTeam team = new RankTeam(teamJson);
					teamList.add(team);
				}

				updateTeams(teamList, isFirstPage);
			}
		};

		if (rankTypes != null) {
			// The page size sent is 20, equal to PAGE_SIZE, which the full-page check above
			// depends on.
			ApiClient2.getTeamRankCb(cb, rankTypes.get(selectedTypeIndex).type, pageIndex, 20);
		}
	}

	/**
	 * Called from network callbacks, so the list changes are posted to the main handler. With
	 * clearOld, the old rows are dropped before the new page is added.
	 */
	private synchronized void updateTeams(final List<RankTeam> list, final boolean clearOld) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (clearOld) {
					teams.clear();
					adapter.notifyDataSetChanged();
				}
				// The distance type is set from the current selection each time a page arrives.
				adapter.setDistanceType(rankTypes.get(selectedTypeIndex).type);
				teams.addAll(list);
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Called for every response and failure of loadTeams; refreshComplete is posted so it runs on
	 * the main thread.
	 */
	private void stopRefresh() {
		adapter.clearDirty();
		handler.post(new Runnable() {
			@Override
			public void run() {
				mRefreshView.refreshComplete();
			}
		});
	}

	/**
	 * Lists the rankTypes titles in order in a focusable popup placed 72 dp below the top of the
	 * screen. Choosing a row stores its index, updates the title and restarts the refresh, which
	 * reloads page zero for the new type.
	 */
	private void showTypePicker() {
		final String[] types = new String[rankTypes.size()];
		for (int i = 0; i < rankTypes.size(); i++) {
			types[i] = rankTypes.get(i).title;
		}

		View view = LayoutInflater.from(this).inflate(R.layout.choose_type_view, null);
		ListView listView = (ListView)view.findViewById(R.id.listView);
		ArrayAdapter<String> adapter = new ArrayAdapter(this, R.layout.simple_array_list_item, types);
		listView.setAdapter(adapter);

		final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setTouchable(true);
		popupWindow.update();
		popupWindow.setFocusable(true);
		view.setFocusableInTouchMode(true);
		popupWindow.showAtLocation(view, Gravity.TOP, 0, DensityUtil2.dp2px(72.0f));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// For an ArrayAdapter the row id equals its position, so this is an index into
				// both rankTypes and types.
				selectedTypeIndex = (int) id;
				AppSettings.getInstance().setRankTeamTypeIndex(selectedTypeIndex);
				mTitleView.setText(types[selectedTypeIndex]);
				popupWindow.dismiss();

				autoRefresh();
			}
		});

	}

	/**
	 * Pairs a request type value with the title shown in the title view and in the picker.
	 */
	private class RankTypeItem {
		public int type = TYPE_MONTH;
		public String title = null;

		public RankTypeItem(int type, String title) {
			this.type = type;
			this.title = title;
		}
	}
}
