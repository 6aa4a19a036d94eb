/*
 * Checks for an unfinished workout and resumes or reports it, and refreshes watch-face and theme
 * data through chained RxJava loads. showLoading and hideLoading both empty the watch-face cache
 * and load goods or shop categories, then call loadServerProfile. That method reloads order info
 * only when the stored dashboard time is stale, and then hands over to saveState, which loads shop
 * items and fetches missing ones. Every stream goes through addSubscription, and timerView is
 * shared by these callbacks and the display-point handler.
 */
package im.xingzhe.mvp.presetner;

import im.xingzhe.App;
import im.xingzhe.calc.data.DisplayPoint;
import im.xingzhe.calc.display.RemoteServiceManager;
import im.xingzhe.model.WorkoutDatabaseHelper;
import im.xingzhe.model.database.GoodsInfo;
import im.xingzhe.model.database.Workout;
import im.xingzhe.model.sport.WatchFacesCache;
import im.xingzhe.mvp.presetner.compare.TrainingPresenter;
import im.xingzhe.mvp.repository.WatchFacePresenter;
import im.xingzhe.mvp.view.compare.TimerView;
import im.xingzhe.mvp.view.sportdata.SportDisplay;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.settings.BaseSharedPreference;
import im.xingzhe.settings.RemoteSharedPrefs;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.NetworkUtils;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MainPresenter extends SportPresenterImpl implements TrainingPresenter {

	private static final long PROFILE_REFRESH_INTERVAL = 2 * 60 * 60 * 1000L; // 每2小时刷新Server端配置

	private TimerView timerView;
	private WatchFacePresenter model;

	public MainPresenter(TimerView view) {
		super(view);
		this.timerView = view;
		// The watch-face repository is built once per presenter from the sport context held by
		// WatchFacesCache and serves every load below.
		model = new WatchFacePresenter(WatchFacesCache.getSportContext());
	}

	@Override
	public void showEmpty() {
		// The check waits until the remote service is connected, because isSporting is asked of
		// that service; while a workout is running nothing is checked.
		RemoteServiceManager.getInstance().runWhenConnected(new Runnable() {
			@Override
			public void run() {
				boolean isSporting = RemoteServiceManager.getInstance().isSporting();
				BikeLogger.logVerbose("main", "[MainPresenterImpl] checkUnfinishState, isSporting = " + isSporting);

				if (!isSporting) {
					Subscription subscription = Observable.just(AppSettings.getInstance().getUserId())
							.subscribeOn(Schedulers.io())
							.flatMap(new Func1<Integer, Observable<Workout>>() {
								@Override
								public Observable<Workout> call(Integer userId) {
									// This runs on the io scheduler, so the database query and any
									// delete happen off the main thread.
									Workout workout = WorkoutDatabaseHelper.queryLastExceptionWorkout(userId);

									if (workout != null && workout.getId() != null) {
										// A workout with no stored track point becomes null here,
										// so it is neither resumed nor reported.
										if (WorkoutDatabaseHelper.queryLastTrackPoint(workout.getId()) == null) { // 异常退出，丢弃
											WorkoutDatabaseHelper.delete(workout);
											workout = null;
										}
										return Observable.just(workout);
									} else {
										// Both branches emit one item, null when nothing was
										// found, so the subscriber runs once per check unless the
										// query throws.
										return Observable.just(null);
									}
								}
							})
							.observeOn(AndroidSchedulers.mainThread())
							.subscribe(new Action1<Workout>() {
								@Override
								public void call(Workout workout) {
									handleUnfinished(workout);
								}

								public void handleUnfinished(Workout workout) {
									if (workout != null) {
										// The end time is compared with the millisecond clock. One
										// that ended 90 minutes ago (5,400,000 > 3,600,000) is
										// only handed to the timer view; a more recent one is
										// restarted with startWorkout.
										if (System.currentTimeMillis() - workout.getEndTime() > 1000 * 60 * 60) {
											if (timerView != null) {
												timerView.updateTime(workout.getId());
											}
										} else {
											startWorkout(workout.getId());
										}
										App.getInstance().reportUnfinishedWorkout("workout_failed_prod", workout);
									}
								}
							});
					addSubscription(subscription);
				}
			}
		});
	}

	@Override
	public void showLoading() {
		WatchFacesCache.clearWatchFaces();

		Subscriber<List<GoodsInfo>> subscriber = new Subscriber<List<GoodsInfo>>() {
			@Override
			public void onNext(List<GoodsInfo> goodsInfos) {
				onListLoaded(goodsInfos);
			}

			// The list contents are not used. An emission or an error both lead to
			// loadServerProfile, so the profile step still runs when goods loading fails.
			public void onListLoaded(List<GoodsInfo> goodsInfos) {
				loadServerProfile();
			}

			@Override
			public void onCompleted() {
				BikeLogger.logVerbose("main", "dashboard theme lock info loaded");
			}

			@Override
			public void onError(Throwable e) {
				e.printStackTrace();
				loadServerProfile();
			}
		};

		Subscription networkSub;
		// Online, the first goods list only triggers loadAllGoodsInfo and is itself dropped;
		// offline, only loadGoodsInfo runs.
		if (NetworkUtils.isOnline()) {
			networkSub = model.loadGoodsInfo()
					.flatMap(new Func1<List<GoodsInfo>, Observable<List<GoodsInfo>>>() {
						@Override
						public Observable<List<GoodsInfo>> call(List<GoodsInfo> goodsInfos) {
							return loadAllGoods(goodsInfos);
						}

						public Observable<List<GoodsInfo>> loadAllGoods(List<GoodsInfo> goodsInfos) {
							return model.loadAllGoodsInfo();
						}
					}).subscribe(subscriber);
		} else {
			networkSub = model.loadGoodsInfo().subscribe(subscriber);
		}

		addSubscription(networkSub);
	}

	/**
	 * Does nothing without a logged-in user. Example: a last dashboard update three hours ago
	 * gives 10,800,000 ms, which exceeds 7,200,000, so order info is reloaded before saveState;
	 * one hour ago, saveState runs at once.
	 */
	private void loadServerProfile() {
		if (App.getInstance().isLoggedIn()) {
			long dashboardUpdate = AppSettings.getInstance().getDashboardUpdateTime();
			if ((System.currentTimeMillis() - dashboardUpdate) > PROFILE_REFRESH_INTERVAL ) {
				long currentUserId = App.getInstance().getCurrentUserId();
				boolean nightMode = AppSettings.getInstance().isNightMode();

				addSubscription(model.loadOrderInfo(currentUserId, nightMode)
						.subscribe(new Subscriber<String>() {
							@Override
							public void onNext(String s) {
								onProfileLoaded(s);
							}

							public void onProfileLoaded(String s) {
								// saveState follows the order load whether it emits or fails.
								saveState();
							}

							@Override
							public void onCompleted() {
								BikeLogger.logVerbose("main", "server profile loaded");
							}

							@Override
							public void onError(Throwable e) {
								e.printStackTrace();
								saveState();
							}
						}));
			} else {
				saveState();
			}
		}
	}

	/**
	 * Uses the sport type stored under key_sport_type, which is 3 when unset, together with the
	 * user id and night mode.
	 */
	private void saveState() {
		long currentUserId = App.getInstance().getCurrentUserId();
		boolean nightMode = AppSettings.getInstance().isNightMode();
		int currentSportType = ((BaseSharedPreference) RemoteSharedPrefs.getInstance()).getInt("key_sport_type", 3);

		addSubscription(model.loadShopItems(currentUserId, currentSportType, nightMode)
						.flatMap(new Func1<List<SportDisplay>, Observable<Boolean>>() {
							@Override
							public Observable<Boolean> call(List<SportDisplay> displays) {
								return checkShopCount(displays);
							}

							// Example: with 5 displays loaded and getShopVersion reporting 7, the
							// missing items are fetched through checkShopItem; with 7 or more, or
							// when logged out, a single true is emitted.
							public Observable<Boolean> checkShopCount(List<SportDisplay> displays) {
								// 下载完ShopItem之后, 检查服务端的WatchFace数量和本地的数量是否一致, 如果不一致就自动下载服务端缺失的WatchFace
								if (App.getInstance().isLoggedIn()
										&& displays.size() < model.getShopVersion()) {
									return model.checkShopItem(App.getInstance().getCurrentUserId(), model.getShopVersion(), AppSettings.getInstance().isNightMode());
								} else {
									return Observable.just(true);
								}
							}
						})
						.subscribe(new Subscriber<Boolean>() {
							@Override
							public void onNext(Boolean aBoolean) {
								onResult(aBoolean);
							}

							public void onResult(Boolean result) {

							}

							@Override
							public void onCompleted() {
								BikeLogger.logVerbose("main", "all watch face & theme loaded");
							}

							@Override
							public void onError(Throwable e) {
								e.printStackTrace();
							}
						}));

	}


	/**
	 * Reloads shop categories and, whether they load or fail, goes on to loadServerProfile for a
	 * logged-in user; the category list itself is not used here.
	 */
	@Override
	public void hideLoading() {
		WatchFacesCache.clearWatchFaces();

		long currentUserId = App.getInstance().getCurrentUserId();
		boolean nightMode = AppSettings.getInstance().isNightMode();
		int currentSportType = ((BaseSharedPreference) RemoteSharedPrefs.getInstance()).getInt("key_sport_type", 3);

		addSubscription(model.loadShopCategory(currentUserId, currentSportType, nightMode)
				.subscribe(new Subscriber<List<SportDisplay>>() {

					@Override
					public void onNext(List<SportDisplay> categories) {
						onCategoryLoaded(categories);
					}

					public void onCategoryLoaded(List<SportDisplay> categories) {
						if (App.getInstance().isLoggedIn()) {
							loadServerProfile();
						}
					}


					@Override
					public void onCompleted() {
						BikeLogger.logVerbose("main", "flush profile cache finished");
					}

					@Override
					public void onError(Throwable e) {
						e.printStackTrace();
						if (App.getInstance().isLoggedIn()) {
							loadServerProfile();
						}
					}
				})
		);
	}

	/**
	 * The base handling runs first, then the point's work status is mirrored onto the timer view
	 * while it is still attached.
	 */
	@Override
	protected void onDisplayPoint(DisplayPoint point) {
		super.onDisplayPoint(point);
		if (timerView != null) {
			timerView.setTimerState(point.getWorkStatus());
		}
	}

	@Override
	public void destroy() {
		super.destroy();
		// Callbacks still pending after destroy test timerView against null before using it.
		this.timerView = null;
	}
}
