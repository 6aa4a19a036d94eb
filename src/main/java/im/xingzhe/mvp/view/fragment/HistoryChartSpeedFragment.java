/*
 * Shows a workout's speed and altitude chart, a pace chart and a road-type breakdown. The workout
 * comes from the arguments in onViewCreated, which also decides whether the road-type panel is
 * shown. Summary data through showExtraInfo sets the chart's visibility and may fill in the
 * workout's max speed. After that, showExtraTrack draws the chart with the point data if the chart
 * is on screen. The chart's entry animation plays once, the first time the page becomes visible
 * after the workout is loaded, while refreshCharts replays it and the road-type animation on
 * demand.
 */
package im.xingzhe.mvp.view.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import im.xingzhe.R;
import im.xingzhe.calc.PaceTracker;
import im.xingzhe.chart.line.SpeedAltitudeChartView;
import im.xingzhe.model.database.ITrackPoint;
import im.xingzhe.model.database.IWorkout;
import im.xingzhe.model.json.WorkoutExtraInfo;
import im.xingzhe.mvp.view.compare.WorkoutExtraInfoView;
import im.xingzhe.view.PaceChatView;
import im.xingzhe.view.RoadTypeSectionView;

import java.util.List;

/**
 * 速度高度图表
 */
public class HistoryChartSpeedFragment extends BaseViewFragment implements WorkoutExtraInfoView {

    private final static String TAG = "ChartSpeedFragment";

    @InjectView(R.id.speedAltitudeView)
    SpeedAltitudeChartView speedAltitudeView;
    @InjectView(R.id.paceChartView)
    PaceChatView paceChartView;
    @InjectView(R.id.roadTypeSectionView)
    RoadTypeSectionView roadTypeSectionView;

    private IWorkout workout;

    /**
     * 海拔数据
     */
    private WorkoutExtraInfo extraInfo;

    /**
     * Stops setUserVisibleHint from replaying the animation on later visits; refreshCharts does
     * not check it.
     */
    private boolean chartShown = false;

    public static HistoryChartSpeedFragment newInstance(IWorkout workout) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("workout", workout);
        HistoryChartSpeedFragment fragment = new HistoryChartSpeedFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history_chart_speed, container, false);
        ButterKnife.inject(this, view);
        Log.d(TAG, "onCreateView: ");
        return view;

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        assert getArguments() != null;
        workout = getArguments().getParcelable("workout");
        Log.d(TAG, "onViewCreated: ");
        updateRoadTypeView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d(TAG, "setUserVisibleHint: ");
        // setUserVisibleHint can run before the view exists. A non-null workout means
        // onViewCreated has run, so speedAltitudeView has been injected by then.
        if (isVisibleToUser && workout != null && !chartShown) {
            chartShown = true;
            speedAltitudeView.animateIn();
        }
    }

    private void updateRoadTypeView() {
        // Road types are shown unless sport is 2 or 8, and only when at least one of the up, flat
        // or down distances is positive. For example, a workout with only a flat distance of 500
        // qualifies.
        if (workout.getSport() != 2
                && workout.getSport() != 8
                && (workout.getUpDistance() > 0 || workout.getFlatDistance() > 0 || workout.getDownDistance() > 0)) {
            roadTypeSectionView.setVisibility(View.VISIBLE);
            roadTypeSectionView.bindWorkout(workout);
        } else {
            roadTypeSectionView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showExtraInfo(WorkoutExtraInfo extraInfo) {
        this.extraInfo = extraInfo;

        // Fills in the workout's max speed from the summary when the workout has none (0 or
        // below); this changes the workout object itself.
        if (workout.getMaxSpeed() <= 0) {
            workout.setMaxSpeed(extraInfo.getMaxSpeed());
        }
        // The chart appears only for workouts with track points and either a positive max speed or
        // some altitude change. The visibility set here also decides whether showExtraTrack draws.
        if (workout.getPointCounts() > 0
                && (extraInfo.getMaxSpeed() > 0
                || extraInfo.getMinAltitude() != extraInfo.getMaxAltitude())) {
            speedAltitudeView.setVisibility(View.VISIBLE);
        } else {
            speedAltitudeView.setVisibility(View.GONE);
        }

    }

    @Override
    public void showExtraTrack(List<ITrackPoint> trackPoints, List<Double> powers) {

        int chartType = workout.getDistance() != 0 ? 1 : 2;
        double axisLength = chartType == 1 ? workout.getDistance() : workout.getDuration();

        // isShown() is false when showExtraInfo hid the chart, so nothing is drawn then. extraInfo
        // is read below, so showExtraInfo has to have run first.
        if (speedAltitudeView.isShown()) {
            // Takes the larger of the two max speeds, e.g. a workout value of 11.2 and a summary
            // value of 12.0 give 12.0.
            double maxSpeed = workout.getMaxSpeed() > extraInfo.getMaxSpeed() ? workout.getMaxSpeed() : extraInfo.getMaxSpeed();
            // Average speed is distance over duration in the workout's own units, e.g. 36000 over
            // 7200 gives 5.
            double avgSpeed = workout.getDistance() / workout.getDuration();
            speedAltitudeView.setPointData(
                    extraInfo.getMaxAltitude(),
                    extraInfo.getMinAltitude(),
                    maxSpeed,
                    avgSpeed,
                    axisLength,
                    chartType,
                    trackPoints, powers);
        }
    }

    @Override
    public void showCalcResult(PaceTracker tracker) {
        // The pace chart is bound and shown only if the tracker has pace points; otherwise it
        // stays hidden.
        if (tracker.hasPacePoints()) {
            paceChartView.bindWorkout(tracker);
            paceChartView.setVisibility(View.VISIBLE);
        } else {
            paceChartView.setVisibility(View.GONE);
        }
    }

    /**
     * Replays both animations. The null checks let it be called before the views are injected.
     */
    public void refreshCharts() {
        if (speedAltitudeView != null) {
            speedAltitudeView.animateIn();
        }
        if (roadTypeSectionView != null) {
            roadTypeSectionView.animateChart();
        }
    }
}
