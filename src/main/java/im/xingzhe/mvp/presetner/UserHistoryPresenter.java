/*
 * Drives a workout history screen: year lists, month sections per year, loading a workout's detail
 * before opening it, binding a single workout item and the checks before a sync. Years are read
 * locally first. A server read for years is skipped when its last success is under a day old; that
 * time is kept in shared preferences under a key per load time. Every repository Observable is
 * observed on the Android main thread, so all view calls run there, and each subscription is
 * registered through addSubscription.
 */
package im.xingzhe.mvp.presetner;

import com.umeng.analytics.MobclickAgent;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.adapter.WorkoutHistoryAdapter.WorkoutSection;
import im.xingzhe.calc.display.RemoteServiceManager;
import im.xingzhe.model.database.Trackpoint;
import im.xingzhe.model.database.Workout;
import im.xingzhe.mvp.presetner.compare.WorkoutItemPresenter;
import im.xingzhe.mvp.repository.WorkoutPresenter;
import im.xingzhe.mvp.contract.WorkoutRemoteSource;
import im.xingzhe.mvp.view.compare.WorkoutSelectionView;
import im.xingzhe.network.NetSubscribe;
import im.xingzhe.service.SyncTaskService;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.settings.BaseSharedPreference;
import im.xingzhe.util.BikeLogger;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class UserHistoryPresenter extends BasePresenter2 implements WorkoutItemPresenter {


    /**
     * Joined with the load time and year, e.g. load time 7 and year 2019 give
     * last_history_time_7_2019; written after a server month list arrives.
     */
    private static final String HISTORY_TIME_KEY_PREFIX = "last_history_time_";

    /**
     * Joined with the load time only, e.g. last_history_years_time_7; holds the time of the last
     * completed server year fetch.
     */
    private static final String HISTORY_YEARS_TIME_KEY_PREFIX = "last_history_years_time_";

    /** twenty-four hours, 24 * 60 * 60 * 1000 */
    private static final int ONE_DAY_MS = 24 * 60 * 60 * 1000;

    /** two hours, 2 * 60 * 60 * 1000 */
    private static final int TWO_HOURS_MS = 2 * 60 * 60 * 1000;

    /** ten days, 10 * 24 * 60 * 60 * 1000 */
    private static final int TEN_DAYS_MS = 10 * 24 * 60 * 60 * 1000;



    private WorkoutSelectionView view;


    private WorkoutRemoteSource historyRepo;


    private int currentYear;

    public UserHistoryPresenter(WorkoutSelectionView view) {
        this.view = view;
        this.historyRepo = new WorkoutPresenter();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        currentYear = c.get(Calendar.YEAR);
    }





    @Override
    public void loadWorkout(final long loadTime) {
        view.showLoading();
        // A load time of 0 reads years through loadSegmentIds and returns, skipping the
        // local-then-server sequence and the once-a-day check.
        if (loadTime == 0) {
            // load years.
            addSubscription(historyRepo.loadSegmentIds(loadTime)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                        view.hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        BikeLogger.logException("user_history",
                                "getYears from local", e);
                        view.hideLoading();
                    }

                    @Override
                    public void onNext(Object o) {
                        showYears((List<Integer>)o);
                    }

                    private void showYears(List<Integer> years) {
                        if (years != null && !years.isEmpty()) {
                            view.setYears(years);
                        }
                    }
                }));
            return;
        }

        /* 先从数据库中获取数据 */
        addSubscription(historyRepo.loadWorkoutIds(loadTime)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object years) {
                        showYearsIfAny((List<Integer>)years);
                    }

                    private void showYearsIfAny(List<Integer> years) {
                        // Loading is hidden here only when local years exist. With an empty local
                        // result the spinner stays until the server request ends or the day check
                        // skips it.
                        if (years != null && !years.isEmpty()) {
                            view.hideLoading();
                            view.setYears(years);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        // A local read error is only logged; the server check below still runs.
                        BikeLogger.logException("user_history",
                                "getYears from local db", e);
                    }
                }));
        /* 获取线上数据 */
        long time = ((BaseSharedPreference) AppSettings.getInstance())
                .getLong(HISTORY_YEARS_TIME_KEY_PREFIX + loadTime, 0);
        // Server years are fetched at most once a day per load time. For example, a last fetch 3
        // hours ago gives 10800000 ms, below 86400000, so the request is skipped. A missing key
        // reads as 0, so the first call always fetches.
        if (System.currentTimeMillis() - time < ONE_DAY_MS) {
            // not need check for now.
            view.hideLoading();
            return;
        }
        addSubscription(historyRepo.loadTrackIds(loadTime)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                        // The timestamp is stored only on completion, so after a failed server
                        // request the next call tries again.
                        view.hideLoading();
                        // update years check flag.
                        ((BaseSharedPreference) AppSettings.getInstance())
                                .putValue(HISTORY_YEARS_TIME_KEY_PREFIX + loadTime,
                                        System.currentTimeMillis());
                    }

                    @Override
                    public void onError(Throwable e) {
                        BikeLogger.logException("user_history",
                                "getYears from server", e);
                        view.hideLoading();
                    }

                    @Override
                    public void onNext(Object o) {
                        showYears((List<Integer>)o);
                    }

                    private void showYears(List<Integer> years) {
                        if (years != null && !years.isEmpty()) {
                            view.setYears(years);
                        }
                    }
                }));
    }


    @Override
    public void updateStatus(final int year,
                             final long loadTime,
                             boolean online) {
        // When the flag is false, local data is bypassed and the months come straight from the
        // server, with null passed as the local sections.
        if (!online) {
            fetchServerHistory(year, loadTime, null);
            return;
        }

        addSubscription(historyRepo.loadWorkoutList(year, loadTime)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                        view.finishLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        BikeLogger.logException("user_history",
                                "getMonthDesc", e);
                        view.finishLoading();
                        // On a local read error the view gets a null section list for that year.
                        view.showMonths(year, null);
                    }

                    @Override
                    public void onNext(Object result) {
                        onMonthsLoaded((List<WorkoutSection>) result);
                    }

                    public void onMonthsLoaded(List<WorkoutSection> sections){
                        // The user's hots value is applied before display, so the current month
                        // shows it as its total score.
                        applyHotsMonth(year, sections);
                        view.showMonths(year, sections);

                        // A load time of 0 never falls back to the server here. For other load
                        // times, an empty local list triggers a server request.
                        if (loadTime == 0) {
                            return;
                        }
                        // 本地没有月份数据时，从服务器获取。
                        if (sections.isEmpty()) {
                            fetchServerHistory(year, loadTime, null);
                        }
                    }
                }));
    }



    @Override
    public void moveWorkout(final Workout workout, int position) {
        // check workout detail.
        if (workout.isFullData() || workout.getPointCounts() > 0) {
            // openWorkout returns false when it started a track point request; loading then stays
            // shown until the points arrive.
            if (!openWorkout(workout, position)) {
                view.showLoading();
            }
        } else {
            view.showLoading();
            addSubscription(historyRepo.fetchWorkout(workout)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            view.hideLoading();
                            // Only API errors show their message to the user, and every error is
                            // logged.
                            if (e instanceof NetSubscribe.ApiException) {
                                NetSubscribe.ApiException ex = (NetSubscribe.ApiException) e;
                                App.getInstance().showToast(ex.getMessage());
                            }
                            BikeLogger.logException("user_history",
                                    "checkDetailToGo --- get detail", e);
                        }

                        @Override
                        public void onNext(Object o) {
                            onWorkoutFetched((Workout)o);
                        }

                        public void onWorkoutFetched(Workout result){
                            // Loading is hidden here only when the fetched workout opened at once.
                            // When points must still load, the point callbacks hide it.
                            if (openWorkout(result, position)) {
                                view.hideLoading();
                            }
                        }
                    }));
        }
    }

    /**
     * Returns true when the detail was shown at once because the workout already has points.
     * Returns false when a track point load was started; its callbacks later hide loading and show
     * the detail.
     */
    private boolean openWorkout(Workout workout, int position) {
        // 本地没有，则从服务器查询，注意下load过程
        if (workout.getPointCounts() > 0) {
            view.showWorkoutDetail(workout, position);
        } else {
            addSubscription(historyRepo.loadTrackpoints(workout)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            view.hideLoading();
                            App.getInstance().showToastRes(R.string.network_err_data_parse_error);
                            BikeLogger.logException("user_history",
                                    "checkDetailToGo --- get points", e);
                        }

                        @Override
                        public void onNext(Object o) {
                            onPointsLoaded((List<Trackpoint>)o);
                        }

                        public void onPointsLoaded(List<Trackpoint> result) {
                            view.hideLoading();
                            view.showWorkoutDetail(workout, position);
                        }
                    }));

            return false;
        }
        return true;
    }


    /**
     * Requests a year's month sections from the server, passing the local sections as a map from
     * month to workouts when given, or null otherwise. Each result is shown and stamps the key for
     * this load time and year.
     */
    private void fetchServerHistory(final int year,
                                    final long loadTime,
                                    final List<WorkoutSection> local) {
        BikeLogger.logInfo("user_history", "request from server");

        HashMap<String, List<Workout>> target = null;
        if (local != null) {
            target = new HashMap<>();
            for (WorkoutSection section : local) {
                // When two sections share a month key, only the workouts of the last one are kept.
                target.put(section.month, section.workouts);
            }
        }

        addSubscription(historyRepo.loadWorkoutListGrouped(year, loadTime, target)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                        view.finishLoading();
                    }


                    @Override
                    public void onError(Throwable e) {
                        view.finishLoading();
                        BikeLogger.logException("user_history",
                                "getServerHistory", e);
                    }

                    @Override
                    public void onNext(Object result) {
                        onServerMonths((List<WorkoutSection>) result);
                    }

                    public void onServerMonths(List<WorkoutSection> sections){
                        applyHotsMonth(year, sections);
                        view.showMonths(year, sections);

                        ((BaseSharedPreference) AppSettings.getInstance())
                                .putValue(HISTORY_TIME_KEY_PREFIX + loadTime + "_" + year,
                                        System.currentTimeMillis());
                    }
                }));
    }

    /**
     * Sets totalScore on the current month's section to the user's hots value. This happens only
     * for a logged-in user with a positive value and only for the current year; e.g. in this
     * year's March, only the section whose month parses to 3 is changed.
     */
    private void applyHotsMonth(int year, List<WorkoutSection> sections) {
        if (App.getInstance().isLoggedIn()) {
            int hots = App.getInstance().getCurrentUser().getHotsMonth();
            if (hots > 0){
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(System.currentTimeMillis());
                if (c.get(Calendar.YEAR) != year) {
                    return;
                }
                // Calendar months start at 0, so 1 is added to match the section month numbers.
                int currentMonth = c.get(Calendar.MONTH) + 1;
                for (WorkoutSection section : sections){
                    if (Integer.valueOf(section.month).equals(currentMonth)){
                        section.totalScore = hots;
                    }
                }
            }
        }
    }


    @Override
    public void bindWorkout(final long workoutId, final WorkoutSection section) {
        // The item is loaded for the view's current sport type and the section's month.
        addSubscription(historyRepo.loadWorkoutItem(workoutId, view.getSportType(), section.month)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Object o) {
                        onSectionLoaded((WorkoutSection)o);
                    }

                    public void onSectionLoaded(WorkoutSection result) {
                        // The loaded section keeps the workouts list of the section passed in, so
                        // only its other fields come from the repository.
                        result.workouts = section.workouts;
                        view.showSection(result);
                    }
                }));
    }

    @Override
    public void deleteWorkout(long workoutid) {
        // Without a login the user is sent to the login flow with a toast, and nothing else runs.
        if (!App.getInstance().isLoggedIn()) {
            App.getInstance().redirectToLogin();
            App.getInstance().showToastRes(R.string.mine_toast_login_first);
            return;
        }

        // A running sport blocks the action with a toast.
        if (RemoteServiceManager.getInstance().isSporting()) {
            App.getInstance().showToastRes(R.string.mine_history_toast_stop_sport_first);
            return;
        }
        // Reaching this point means the user is logged in and no sport is running.
        MobclickAgent.onEventValue(App.getInstance(),
                "v20_workout_upload_button_click", null, 1);

        SyncTaskService.start(App.getInstance(), 1, false);
    }

}
