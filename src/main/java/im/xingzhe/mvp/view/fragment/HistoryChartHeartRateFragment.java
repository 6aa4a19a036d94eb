/*
 * Shows the heart-rate chart and heart-rate zones for one workout passed in the arguments, or an
 * empty state with help text when the workout has no heart rate. onViewCreated sets up the layout
 * and axis. The track points and per-point heart-rate values arrive later through showExtraTrack.
 * updateChart draws only when both lists are present and the chart is on screen, and it is called
 * again when the fragment is shown or hidden.
 */
package im.xingzhe.mvp.view.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.umeng.analytics.MobclickAgent;

import im.xingzhe.R;
import im.xingzhe.calc.PaceTracker;
import im.xingzhe.chart.line.HeartRateChartView;
import im.xingzhe.chat.jump.IntentJumper;
import im.xingzhe.model.database.ITrackPoint;
import im.xingzhe.model.database.IWorkout;
import im.xingzhe.model.json.WorkoutExtraInfo;
import im.xingzhe.mvp.view.compare.WorkoutExtraInfoView;
import im.xingzhe.view.HeartRateIntervalView;

import java.util.List;

public class HistoryChartHeartRateFragment extends BaseViewFragment implements WorkoutExtraInfoView {

    private IWorkout workout;
    private WorkoutExtraInfo extraInfo;
    private int xAxisType;
    private double xAxisValue;
    /**
     * Set by showExtraTrack and null until then, which blocks drawing in updateChart.
     */
    List<ITrackPoint> trackPoints;
    List<Double> heartRateValues;

    @InjectView(R.id.heartrateChartView)
    HeartRateChartView heartrateChartView;

    @InjectView(R.id.heartRateIntervalView)
    HeartRateIntervalView heartRateIntervalView;
    @InjectView(R.id.ll_none_view)
    LinearLayout mLlNoneView;
    @InjectView(R.id.tv_none_chart1)
    TextView mTvNoneChart1;
    @InjectView(R.id.tv_none_chart2)
    TextView mTvNoneChart2;
    @InjectView(R.id.tv_none_chart3)
    TextView mTvNoneChart3;
    @InjectView(R.id.iv_none_chart)
    ImageView mIvNoneChart;

    private boolean loaded = false;

    /**
     * Use this to create the fragment: onViewCreated reads the "workout" argument and does not
     * handle missing arguments.
     */
    public static HistoryChartHeartRateFragment newInstance(IWorkout workout) {
        Bundle args = new Bundle();
        args.putParcelable("workout", workout);

        HistoryChartHeartRateFragment fragment = new HistoryChartHeartRateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public HistoryChartHeartRateFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history_chart_heart_rate, container, false);
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // Must be set before updateViews, which reads it for the axis and the heart-rate check.
        workout = (IWorkout) args.getParcelable("workout");
        updateViews();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs the chart's entry animation when the chart view is bound.
        if (heartrateChartView != null) {
            heartrateChartView.animateIn();
        }
    }

    private void updateViews() {
        // x axis: 1 = distance, 2 = time
        xAxisType = workout.getDistance() != 0 ? 1 : 2;
        // Example: nonzero distance gives axis type 1 with the distance as axis length; distance 0
        // gives type 2 with the duration.
        xAxisValue = xAxisType == 1 ? workout.getDistance() : workout.getDuration();
        // A max heart rate of zero means no heart-rate data. Chart and zone views become gone and
        // the empty-state texts and image show instead, so updateChart finds the chart not shown
        // and never draws.
        if (workout.getMaxHeartrate() > 0) {
            heartRateIntervalView.setVisibility(View.VISIBLE);
            heartRateIntervalView.bindWorkout(workout);
            heartrateChartView.setVisibility(View.VISIBLE);
            mLlNoneView.setVisibility(View.GONE);
            updateChart();
        } else {
            heartRateIntervalView.setVisibility(View.GONE);
            heartrateChartView.setVisibility(View.GONE);
            mLlNoneView.setVisibility(View.VISIBLE);
            mTvNoneChart1.setText(R.string.none_heart_rate_text1);
            mTvNoneChart2.setText(R.string.none_heart_rate_text2);
            mTvNoneChart3.setText(R.string.none_heart_rate_text3);
            mIvNoneChart.setImageResource(R.drawable.none_heart_rate);
        }
    }

    @OnClick(R.id.btn_none_chart)
    public void onClick() {
        // Opens a help page through IntentJumper and logs an analytics event for the tap.
        IntentJumper.openWebPage(getContext(),"http://www.ridehub.example/document/405",null,true);
        MobclickAgent.onEventValue(getContext(),"v30_learn_heart",null,1);
    }

    private void updateChart() {
        // Draws only when both lists have arrived and the chart is visible on screen.
        // showExtraTrack also triggers drawing once the view exists.
        if (trackPoints != null && heartRateValues != null && heartrateChartView.isShown()) {
            // Plots the stored lists against the axis chosen in updateViews.
            heartrateChartView.setPointData(workout, xAxisValue, xAxisType, trackPoints, heartRateValues);
        }
    }

    /**
     * Required by WorkoutExtraInfoView; calculation results are ignored here.
     */
    @Override
    public void showCalcResult(PaceTracker calcResult) {

    }

    @Override
    public void showExtraInfo(WorkoutExtraInfo extraInfo) {
        // Only stored.
        this.extraInfo = extraInfo;
    }

    @Override
    public void showExtraTrack(List<ITrackPoint> trackPoints, List<Double> heartRateValues) {
        // Stores the data and draws it if the view already exists.
        this.trackPoints = trackPoints;
        this.heartRateValues = heartRateValues;
        // If the view is not inflated yet, drawing waits for updateViews or onHiddenChanged.
        if (heartrateChartView != null) {
            updateChart();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Tries the draw again on show or hide, since isShown follows the hidden state.
        updateChart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Calls unsubscribeAll on the zone view before the fragment goes away; skipped when the
        // view was never bound.
        if (heartRateIntervalView != null) {
            heartRateIntervalView.unsubscribeAll();
        }
    }
}
