/*
 * Shows a grid of ranking categories in one of two modes, individual or club, and opens the
 * matching detail screen for a tapped category. onCreate binds the views, then initView settles
 * the mode and sport style, initAdapter builds the grid adapter for that mode, and autoRefresh
 * starts a pull-to-refresh whose handler calls loadRankList. loadRankList fetches the category
 * list for the current mode on an IO thread. On the main thread it replaces both rankTypes and the
 * adapter's list, so a grid position indexes rankTypes directly. Switching the radio buttons or
 * choosing a sport type stores the choice in AppSettings and reloads.
 */
package im.xingzhe.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.umeng.analytics.MobclickAgent;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.adapter.RankListAdapter;
import im.xingzhe.model.database.City;
import im.xingzhe.model.database.Province;
import im.xingzhe.model.json.RankTypeBean;
import im.xingzhe.mvp.presetner.ClubPresenter;
import im.xingzhe.network.NetSubscribe;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.view.BikeHeader;
import im.xingzhe.view.MyGridView;
import im.xingzhe.view.SportTypeSwitch;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Registers with ClubPresenter in onCreate and unregisters in onDestroy, so club events can hide
 * the main-club prompt while the screen is alive.
 */
public class RankListActivity extends BaseActivity implements ClubPresenter.ClubListener {

	/**
	 * These values are also what is written to AppSettings as the rank time type and handed to the
	 * adapter through setRankType.
	 */
	public static final int MODE_PERSON = 0;
	public static final int MODE_CLUB = 1;

	@InjectView(R.id.imageView)
	ImageView imageView;
	@InjectView(R.id.tvRankStyle)
	TextView tvRankStyle;
	@InjectView(R.id.gridView)
	MyGridView gridView;
	@InjectView(R.id.refreshView)
	PtrClassicFrameLayout refreshView;
	@InjectView(R.id.radio_group)
	RadioGroup radioGroup;
	@InjectView(R.id.typeView)
	TextView typeView;
	@InjectView(R.id.personView)
	RadioButton personView;
	@InjectView(R.id.clubView)
	RadioButton clubView;
	@InjectView(R.id.scrollView)
	ScrollView scrollView;
	@InjectView(R.id.sportRankLayout)
	RelativeLayout sportRankLayout;
	@InjectView(R.id.tv_setup_main_club)
	TextView mainTeamEmpty;

	private RankListAdapter adapter;
	/**
	 * Holds MODE_PERSON or MODE_CLUB after initView; loadRankList, openRankDetail and logRankEvent
	 * read it to choose the endpoint, the detail screen and the event names.
	 */
	private int mode;
	/**
	 * Kept in the same order as the adapter's list by showRankTypes, so a grid position can be
	 * used as an index here.
	 */
	private List<RankTypeBean> rankTypes;
	/**
	 * The initial 3 is replaced in initView by the stored setting before any load. It picks the
	 * header style and the popup's starting choice, while selectedSportType is the value sent to
	 * the server and to the detail screen; both are updated together.
	 */
	private int sportType = 3;
	private int selectedSportType = -1;
	/**
	 * Created during field initialisation on the main thread, so runnables posted to it run on the
	 * UI thread.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rank_list);
		// Views must be bound before initView, which reads and configures them.
		ButterKnife.inject(this);

		initToolbar(true);
		// initView must run before initAdapter, because the adapter is created with the mode that
		// initView settles.
		initView();
		initAdapter();
		autoRefresh();
		ClubPresenter.getInstance();
		ClubPresenter.registerListener(this);
	}

	private void initView() {
		setTitle("");
		// 得到活动模式
		mode = getIntent().getLongExtra("club_id", -1) == -1 ?
				AppSettings.getInstance().getRankTimeType() : MODE_CLUB;

		rankTypes = new ArrayList<>();

		// mode is MODE_CLUB whenever the intent carried a club_id other than -1. Without one, mode
		// is the stored rank time type, and any stored value other than MODE_PERSON falls to the
		// else branch, which sets mode to MODE_CLUB.
		if (this.mode == MODE_PERSON) {
			sportRankLayout.setVisibility(View.VISIBLE);
			mainTeamEmpty.setVisibility(View.GONE);

			mode = MODE_PERSON;
			// The buttons are checked before the listener is attached below, so this does not fire
			// onCheckedChanged, which would touch adapter while it is still null.
			personView.setChecked(true);
		} else {
			sportRankLayout.setVisibility(View.GONE);
			// The prompt to set a main club appears only for a signed-in user whose main team id
			// is -1; without a user it stays hidden.
			if (App.getInstance().getCurrentUser() == null) {
				mainTeamEmpty.setVisibility(View.GONE);
			} else if (ClubPresenter.getMainTeamId() == -1) {
				mainTeamEmpty.setVisibility(View.VISIBLE);
			} else {
				mainTeamEmpty.setVisibility(View.GONE);
			}

			mode = MODE_CLUB;
			clubView.setChecked(true);
		}

		// Each switch updates mode, the adapter's rank type and the stored setting, then reloads.
		// The club branch repeats the visibility rule from initView, and notifying the adapter
		// first redraws the current items in the new mode until the new list arrives.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int i) {
				if (i == R.id.personView) {
					mainTeamEmpty.setVisibility(View.GONE);

					mode = MODE_PERSON;
					adapter.setRankType(mode);
					adapter.notifyDataSetChanged();

					loadRankList();

					sportRankLayout.setVisibility(View.VISIBLE);
					AppSettings.getInstance().setRankTimeType(MODE_PERSON);
				} else if (i == R.id.clubView) {
					if (App.getInstance().getCurrentUser() == null) {
						mainTeamEmpty.setVisibility(View.GONE);
					} else if (ClubPresenter.getMainTeamId() == -1) {
						mainTeamEmpty.setVisibility(View.VISIBLE);
					} else {
						mainTeamEmpty.setVisibility(View.GONE);
					}

					sportRankLayout.setVisibility(View.GONE);

					mode = MODE_CLUB;
					adapter.setRankType(mode);
					adapter.notifyDataSetChanged();

					loadRankList();
					AppSettings.getInstance().setRankTimeType(MODE_CLUB);
				}
			}
		});

		// Province and city data are imported only when the province table is empty, so later
		// launches skip the import.
		if (Province.getCount() <= 0) {
			Province.importDatas();
			City.importDatas();
		}

		// selectedSportType starts equal to sportType, and onSportTypeSelected changes both
		// together.
		sportType = AppSettings.getInstance().getRankSportType();
		selectedSportType = sportType;
		updateSportStyle(sportType);

		BikeHeader header = new BikeHeader(this);
		refreshView.setHeaderView(header);
		refreshView.addPtrUIHandler(header);
		refreshView.setLastUpdateTimeRelateObject(this);
		refreshView.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Passing scrollView instead of the frame's content view means a pull can start
				// only when scrollView cannot scroll further up.
				return super.checkCanDoRefresh(frame, scrollView, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
				// Both the initial autoRefresh and a user pull reach loadRankList through this
				// callback.
				loadRankList();
			}
		});

		// Tapping the prompt opens MainClubActivity; onClubEvent hides the prompt once a main club
		// is reported.
		mainTeamEmpty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openMainClub();
			}
		});
	}

	public void initAdapter() {
		// The adapter starts with the mode from initView; later mode changes reach it through
		// setRankType.
		adapter = new RankListAdapter(this, mode);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes rankTypes, which showRankTypes keeps aligned with the adapter's
				// list.
				openRankDetail(position);
			}
		});
	}

	/**
	 * Waits 100 ms on the main handler so the refresh starts after onCreate has returned.
	 * refreshView.autoRefresh then runs onRefreshBegin, which calls loadRankList.
	 */
	public void autoRefresh() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshView.autoRefresh();
			}
		}, 100);
	}

	/**
	 * Posts refreshComplete to the main handler, so callers on any thread can end the refresh.
	 */
	public void stopRefresh() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				refreshView.refreshComplete();
			}
		});

	}

	private void openRankDetail(int position) {
		RankTypeBean rankType = rankTypes.get(position);
		// Club entries pass their club time type as rank_type. Individual entries pass time type,
		// area type and the currently selected sport type, so the detail screen uses the sport
		// shown in the header. The same area and time values are then logged.
		if (mode == MODE_CLUB) {
			Intent intent = new Intent(this, ClubRankListDetailActivity.class);

			int time_type = rankType.getClubTimeType();

			intent.putExtra("rank_type", time_type);
			intent.putExtra("area_id" , rankType.getCityId());
			startActivity(intent);

			logRankEvent(rankType.getCityId(), time_type);
		} else {
			Intent intent = new Intent(this, PeopleRankListDetailActivity.class);

			intent.putExtra("time_type", rankType.getTimeType());
			intent.putExtra("area_id", rankType.getCityId());
			intent.putExtra("area_type", rankType.getAreaType());
			intent.putExtra("sport_type", selectedSportType);
			startActivity(intent);

			logRankEvent(rankType.getCityId(), rankType.getTimeType());
		}
	}

	/**
	 * Only club time types 3 and 4 and individual time types 2 and 3 produce an event; any other
	 * value logs nothing. areaId 0 picks the nation event name and any other id the local one. For
	 * example, club mode with areaId 5 and timeType 4 logs v20_C_rank_local_month.
	 */
	public void logRankEvent(int areaId, int timeType) {
		if (mode == MODE_CLUB) {
			// 俱乐部
			switch (timeType) {
				case 3: // 年
					if (areaId == 0) {
						// 全国
						MobclickAgent.onEventValue(this, "v20_C_rank_nation_year", null, 1);
					} else {
						// 地区
						MobclickAgent.onEventValue(this, "v20_C_rank_local_year", null, 1);
					}
					break;
				case 4: // 月
					if (areaId == 0) {
						// 全国
						MobclickAgent.onEventValue(this, "v20_C_rank_nation_month", null, 1);
					} else {
						// 地区
						MobclickAgent.onEventValue(this, "v20_C_rank_local_month", null, 1);
					}
					break;
			}
		} else{
			// 人
			switch (timeType) {
				case 2: // 年
					if (areaId == 0) {
						// 全国
						MobclickAgent.onEventValue(this, "v20_P_rank_nation_year", null, 1);
					} else {
						// 地区
						MobclickAgent.onEventValue(this, "v20_P_rank_local_year", null, 1);
					}
					break;
				case 3: // 月
					if (areaId == 0) {
						// 全国
						MobclickAgent.onEventValue(this, "v20_P_rank_nation_month", null, 1);
					} else {
						// 地区
						MobclickAgent.onEventValue(this, "v20_P_rank_local_month", null, 1);
					}
					break;
			}
		}
	}

	/**
	 * Individual mode requests the list for selectedSportType; club mode sends no sport parameter.
	 */
	public void loadRankList() {
		okhttp3.Call cb = null;
		if (mode == MODE_PERSON) {
			cb = ApiClient2.getRankListUser(this.selectedSportType);
		} else {
			cb = ApiClient2.getRankListTeam();
		}
		// The response string is parsed inside flatMap on the IO thread, and only the finished
		// list is delivered on the main thread, where the adapter is touched.
		Observable.create(new NetSubscribe(cb))
				.subscribeOn(Schedulers.io())
				.flatMap(new Func1<String, Observable<List<RankTypeBean>>>() {
					@Override
					public Observable<List<RankTypeBean>> call(String data) {
						List<RankTypeBean> rankTypeList = new ArrayList<>();
						try {
							// A JSONException, including a missing "data", is passed on as an
							// error, so the grid keeps its current list.
							JSONArray rankTypes = new JSONObject(data).getJSONArray("data");
							// An empty data array yields an empty list, which still replaces the
							// grid's contents.
							for (int i = 0; i < rankTypes.length(); i++) {
								rankTypeList.add(new RankTypeBean(rankTypes.getJSONObject(i)));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							return Observable.<List<RankTypeBean>>error(e);
						}
						return Observable.just(rankTypeList);
					}
				})
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<List<RankTypeBean>>() {

					@Override
					public void onNext(List<RankTypeBean> rankTypeBeans) {
						showRankTypes(rankTypeBeans);
					}

					@Override
					public void onCompleted() {
						// The refresh header is ended on error as well as on completion, so it
						// does not keep spinning when the request or parsing fails.
						stopRefresh();
					}

					@Override
					public void onError(Throwable e) {
						stopRefresh();
					}

					// Refills rankTypes in place and gives the same list to the adapter, which
					// keeps positions aligned for openRankDetail.
					public void showRankTypes(List<RankTypeBean> list) {
						stopRefresh();
						rankTypes.clear();
						rankTypes.addAll(list);

						adapter.setRankList(list);
						adapter.notifyDataSetChanged();
					}
				});
	}

	@OnClick(R.id.typeView)
	 void onSportTypeClick(View view) {
		showSportTypePopup(view);
	}

	private void showSportTypePopup(View root) {
		// The popup opens with sportType preselected; the chosen type comes back through
		// onSportTypeSelected.
		SportTypeSwitch switchPopup = new SportTypeSwitch(this, sportType, 4);
		switchPopup.setOnTypeSelectedListener(new SportTypeSwitch.OnTypeSelectedListener() {
			@Override
			public void onTypeSelected(int newType) {
				onSportTypeSelected(newType);
			}
		});

		switchPopup.show(root);
	}

	/**
	 * Stores the choice so the next launch starts with it, restyles the header and reloads; in
	 * club mode the reload does not use the sport type.
	 */
	private void onSportTypeSelected(int newType) {
		sportType = newType;
		selectedSportType = newType;
		AppSettings.getInstance().setRankSportType(newType);
		updateSportStyle(sportType);
		loadRankList();
	}

	@TargetApi(16)
	private void updateSportStyle(int type) {
		// Type 1 shows walking, 2 shows running, and any other value, including the default 3,
		// shows cycling.
		switch (type) {
			case 1:{
				sportRankLayout.setBackground(this.getResources().getDrawable(R.drawable.rank_walk_background));

				imageView.setImageResource(R.drawable.tab_sport_walking_focus);
				tvRankStyle.setText(getString(R.string.ranking_sport_walking));
				break;
			}

			case 2: {
				sportRankLayout.setBackground(this.getResources().getDrawable(R.drawable.rank_run_background));

				imageView.setImageResource(R.drawable.tab_sport_running_focus);
				tvRankStyle.setText(getString(R.string.ranking_sport_running));
				break;
			}
			default: {
				sportRankLayout.setBackground(this.getResources().getDrawable(R.drawable.rank_cycle_background));
				imageView.setImageResource(R.drawable.tab_sport_cycling_focus);
				tvRankStyle.setText(getString(R.string.ranking_sport_cycling));
				break;
			}
		}
	}

	public void openMainClub() {
		startActivity(new Intent(this, MainClubActivity.class));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerListener in onCreate, so the presenter stops calling this activity
		// once it is destroyed.
		ClubPresenter.unregisterListener(this);
	}

	@Override
	public boolean onClubEvent(int event, long clubId, Object data) {
		// 17: main club has been set
		if (event == 17) {
			mainTeamEmpty.setVisibility(View.GONE);
		}
		// Events other than 17 are ignored, and the result is false in every case.
		return false;
	}
}
