/*
 * Shows the charts of one recorded workout on a single page: speed and altitude, road type, pace,
 * heart rate, cadence and power. onViewCreated takes the workout from WorkoutDetailActivity and
 * calls setWorkout, which decides which section views are visible. It then calls updateWorkout,
 * which sets chart visibility and starts a new TrackPointChartPresenterImpl. The presenter calls
 * back into showExtraInfo, which picks the x-axis mode and requests track data. That data arrives
 * in showExtraTrack, which feeds every chart still shown, while showCalcResult fills the pace
 * chart. getViews and isReady let the host activity collect the visible views and check that they
 * hold data.
 */
package im.xingzhe.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import im.xingzhe.R;
import im.xingzhe.activity.workout.WorkoutDetailActivity;
import im.xingzhe.calc.PaceTracker;
import im.xingzhe.chart.line.CadenceChartView;
import im.xingzhe.chart.line.HeartRateChartView;
import im.xingzhe.chart.line.PowerChartView;
import im.xingzhe.chart.line.SpeedAltitudeChartView;
import im.xingzhe.model.database.ITrackPoint;
import im.xingzhe.model.database.IWorkout;
import im.xingzhe.model.database.Workout;
import im.xingzhe.model.json.WorkoutExtraInfo;
import im.xingzhe.mvp.presetner.TrackPointChartPresenterImpl;
import im.xingzhe.mvp.presetner.compare.TrackPresenter;
import im.xingzhe.mvp.view.compare.WorkoutExtraInfoView;
import im.xingzhe.view.CadenceSectionView;
import im.xingzhe.view.CircularProgress;
import im.xingzhe.view.HeartrateSectionView;
import im.xingzhe.view.PaceChatView;
import im.xingzhe.view.RoadTypeSectionView;

import java.util.ArrayList;
import java.util.List;

public class HistoryChartFragment extends BaseFragment implements WorkoutDetailActivity.WorkoutTab, WorkoutExtraInfoView {

    @InjectView(R.id.progressView)
    CircularProgress progressView;
    @InjectView(R.id.speedAltitudeView)
    SpeedAltitudeChartView speedAltitudeView;
    @InjectView(R.id.roadTypeSectionView)
    RoadTypeSectionView roadTypeSectionView;
    @InjectView(R.id.paceChartView)
    PaceChatView paceChartView;
    @InjectView(R.id.heartrateChartView)
    HeartRateChartView heartrateChartView;
    @InjectView(R.id.heartrateSectionView)
    HeartrateSectionView heartrateSectionView;
    @InjectView(R.id.cadenceChartView)
    CadenceChartView cadenceChartView;
    @InjectView(R.id.cadenceSectionView)
    CadenceSectionView cadenceSectionView;
    @InjectView(R.id.powerChartView)
    PowerChartView powerChartView;

    /**
     * The last non-null workout passed to setWorkout or updateWorkout. showExtraInfo may overwrite
     * its max speed.
     */
    private IWorkout workout;
    private WorkoutExtraInfo extraInfo;
    private Handler handler = new Handler();
    /**
     * Makes startChartAnimations run once per workout. setWorkout and updateWorkout reset it to
     * false.
     */
    private boolean animationStarted = false;
    /**
     * Becomes true in showExtraInfo, or at once in updateWorkout for sport 8. isReady requires it.
     */
    private boolean hasExtraData = false;

    /**
     * Set in showExtraInfo before showTrack is called, and passed unchanged to every chart's
     * setPointData.
     */
    private int axisMode;
    /**
     * Total length of the x axis: the workout distance when axisMode is 1, otherwise its duration.
     */
    private double axisTotal;

    /**
     * Replaced on every updateWorkout, and destroyed again in onDestroy.
     */
    private TrackPresenter chartPresenter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history_chart, container, false);
        // Fills the @InjectView fields through the generated HistoryChartFragment$$ViewInjector,
        // so none of them is null once this returns.
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Assumes the host activity is WorkoutDetailActivity. setWorkout runs first so the section
        // views' visibility is settled before updateWorkout starts loading.
        IWorkout workout = ((WorkoutDetailActivity) getActivity()).getCurrentWorkout();
        setWorkout(workout);

        updateWorkout(workout);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (workout != null && !animationStarted) {
                animationStarted = true;
                startChartAnimations();
            }
        }
    }

    @Override
    public void setWorkout(IWorkout workout) {
        // Only touches the view fields while the fragment is added and not detached; otherwise the
        // call is ignored.
        if (workout == null || !isAdded() || isDetached()) {
            return;
        }
        this.workout = workout;
        this.animationStarted = false;

        // Road types are shown for any sport except 2 and 8, provided one of the three distances
        // is positive. For example, sport 3 with up 120 and flat and down 0 is shown.
        if (workout.getSport() != 2
                && workout.getSport() != 8
                && (workout.getUpDistance() > 0 || workout.getFlatDistance() > 0 || workout.getDownDistance() > 0)) {
            roadTypeSectionView.setVisibility(View.VISIBLE);
            roadTypeSectionView.bindWorkout(workout);
        } else {
            roadTypeSectionView.setVisibility(View.GONE);
        }

        // 心率
        int maxHR = workout.getMaxHeartrate();
        // The heart rate summary appears only when the workout recorded a positive maximum heart
        // rate.
        if (maxHR > 0) {
            heartrateSectionView.bindWorkout(workout);
            heartrateSectionView.setVisibility(View.VISIBLE);
        } else {
            heartrateSectionView.setVisibility(View.GONE);
        }

        // 踏频
        int maxCandence = workout.getMaxCadence();
        // Sports 2 and 1 hide the cadence summary even with cadence data, while updateWorkout
        // shows the cadence chart whenever max cadence is positive.
        if (workout.getSport() != 2
                && workout.getSport() != 1
                && maxCandence > 0) {
            cadenceSectionView.bindWorkout(workout);
            cadenceSectionView.setVisibility(View.VISIBLE);
        } else {
            cadenceSectionView.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateWorkout(IWorkout workout) {
        // Same guard as setWorkout: ignored for a null workout or an unattached fragment.
        if (workout == null || !isAdded() || isDetached()) {
            return;
        }
        this.workout = workout;

        if (workout.getSport() == 8) {
            //不计算成绩，直接标记extraInfo加载完成
            hasExtraData = true;
        }
        // Cleared so the next visible hint replays the chart animations for this workout.
        this.animationStarted = false;

        // These visibilities also decide whether showExtraTrack feeds the two charts, because it
        // skips any chart that is not shown.
        if (workout.getMaxHeartrate() > 0) {
            heartrateChartView.setVisibility(View.VISIBLE);
        } else {
            heartrateChartView.setVisibility(View.GONE);
        }
        if (workout.getMaxCadence() > 0) {
            cadenceChartView.setVisibility(View.VISIBLE);
        } else {
            cadenceChartView.setVisibility(View.GONE);
        }
        // The previous presenter is destroyed before a new one takes its place, so each call
        // leaves one live presenter.
        if (chartPresenter != null) {
            chartPresenter.destroy();
        }
        chartPresenter = new TrackPointChartPresenterImpl(this);
        chartPresenter.showSegment(workout, null);

        // Only sports 2 and 1 ask the presenter for the workout result, which showCalcResult later
        // receives.
        if (workout.getSport() == 2 || workout.getSport() == 1) {
            //显示成绩
            chartPresenter.showWorkout(workout);
        }
    }

    @Override
    public List<View> getViews() {
        List<View> pages = new ArrayList<>();

        // Keeps index 0 as a null placeholder, so the list is never empty.
        pages.add(null);

        View[] viewToAdd = new View[]{
                speedAltitudeView,
                roadTypeSectionView,
                heartrateChartView,
                heartrateSectionView,
                cadenceChartView,
                cadenceSectionView,
                paceChartView,
                powerChartView,
        };

        addVisibleViews(pages, viewToAdd);

        return pages;
    }

    /**
     * 保证各个View填充数据完成
     */
    @Override
    public boolean isReady() {
        // Requires the extra-info flag and a data check from each of the five chart views,
        // including any that are set to GONE.
        return hasExtraData && speedAltitudeView.hasDataShown() && heartrateChartView.hasDataShown()
                && cadenceChartView.hasDataShown() && paceChartView.isReadyToShow() && powerChartView.hasDataShown();
    }

    @Override
    public void setShareMode(boolean shareMode) {
    }

    @Override
    public void showExtraInfo(WorkoutExtraInfo data) {
        this.extraInfo = data;
        hasExtraData = true;

        if (workout.getMaxSpeed() <= 0) { // 使用extraInfo补充最大速度
            workout.setMaxSpeed(data.getMaxSpeed());
        }

        // The speed/altitude chart needs recorded points and either a positive max speed or an
        // altitude range that is not flat. For example, max speed 0 with min and max altitude both
        // 50 hides it.
        if (workout.getPointCounts() > 0 &&
                (extraInfo.getMaxSpeed() > 0 || extraInfo.getMinAltitude() != extraInfo.getMaxAltitude())) {
            speedAltitudeView.setVisibility(View.VISIBLE);
        } else {
            speedAltitudeView.setVisibility(View.GONE);
        }

        // Power is charted only when the average power is positive and the workout is a concrete
        // Workout.
        if (data.getAvgPower() > 0 && workout instanceof Workout) {
            powerChartView.setVisibility(View.VISIBLE);
        } else {
            powerChartView.setVisibility(View.GONE);
        }

        // 1: 按距离, 2: 按时间
        axisMode = workout.getDistance() != 0 ? 1 : 2;
        // For example, distance 0 and duration 3600 gives axisMode 2 and axisTotal 3600, while
        // distance 25000 gives axisMode 1 and axisTotal 25000.
        axisTotal = axisMode == 1 ? workout.getDistance() : workout.getDuration();
        //开始执行数据加载操作
        chartPresenter.showTrack(workout, axisTotal, null);
    }

    @Override
    public void showExtraTrack(List<ITrackPoint> trackPoints, List<Double> values) {
        // Each track point pairs with the value at the same index. Null, empty or unequal-length
        // lists are dropped without drawing anything.
        if (trackPoints == null || values == null
                || trackPoints.size() == 0
                || trackPoints.size() != values.size()) {
            return;
        }

        // isShown is false when the view or any ancestor is not visible, so hidden charts receive
        // no data.
        if (heartrateChartView.isShown()) {
            heartrateChartView.setPointData(workout, axisTotal, axisMode, trackPoints, values);
        }
        if (cadenceChartView.isShown()) {
            cadenceChartView.setPointData(workout, axisTotal, axisMode, trackPoints, values);
        }
        if (speedAltitudeView.isShown()) {
            // 取二者最大值
            double maxSpeed = workout.getMaxSpeed() > extraInfo.getMaxSpeed() ? workout.getMaxSpeed() : extraInfo.getMaxSpeed();
            // Average speed is total distance divided by total duration, in the units the workout
            // stores them.
            double avgSpeed = workout.getDistance() / workout.getDuration();

            speedAltitudeView.setPointData(extraInfo.getMaxAltitude(), extraInfo.getMinAltitude(), maxSpeed, avgSpeed, axisTotal, axisMode, trackPoints, values);
        }
        if (powerChartView.isShown()) {
            powerChartView.setPointData(workout, extraInfo.getMaxPower(), extraInfo.getAvgPower(), axisTotal, axisMode, trackPoints, values);
        }
    }

    @Override
    public void showCalcResult(PaceTracker data) {
        // The pace chart stays hidden when the tracker has no pace points.
        if (data.hasPacePoints()) {
            paceChartView.bindWorkout(data);
            paceChartView.setVisibility(View.VISIBLE);
        } else {
            paceChartView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLoading() {
        // No other method here changes the progress view's visibility.
        progressView.setVisibility(View.GONE);
    }

    /**
     * Keeps the order of the views passed in, and drops any view that is GONE or INVISIBLE.
     */
    private void addVisibleViews(List<View> list, View... views) {
        for (View view : views) {
            if (view.getVisibility() == View.VISIBLE) {
                list.add(view);
            }
        }
    }

    private void startChartAnimations() {
        // Posting defers the animations to a later pass of the handler's looper, after the current
        // visibility callback returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                speedAltitudeView.animateIn();
                roadTypeSectionView.animateChart();
                heartrateChartView.animateIn();
                heartrateSectionView.animateChart();
                cadenceChartView.animateIn();
                cadenceSectionView.animateChart();
                powerChartView.animateIn();
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the two section views are unsubscribed here; the view fields themselves stay set.
        heartrateSectionView.unsubscribeAll();
        cadenceSectionView.unsubscribeAll();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter may be null if updateWorkout never got past its guard.
        if (chartPresenter != null) {
            chartPresenter.destroy();
        }
    }


}
