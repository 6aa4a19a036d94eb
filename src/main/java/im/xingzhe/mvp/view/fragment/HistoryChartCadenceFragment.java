/*
 * Shows the cadence chart and cadence intervals for one workout passed in the arguments, or an
 * empty state with help text when the workout has no cadence. The layout is set up in
 * onViewCreated. The track points and the per-point cadence values arrive separately through
 * showExtraTrack. updateChart draws only when both lists are present and the chart is on screen,
 * and it runs again whenever the hidden state changes.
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
import im.xingzhe.chart.line.CadenceChartView;
import im.xingzhe.chat.jump.IntentJumper;
import im.xingzhe.model.database.ITrackPoint;
import im.xingzhe.model.database.IWorkout;
import im.xingzhe.model.json.WorkoutExtraInfo;
import im.xingzhe.mvp.view.compare.WorkoutExtraInfoView;
import im.xingzhe.view.CadenceIntervalView;

import java.util.List;

public class HistoryChartCadenceFragment extends BaseViewFragment implements WorkoutExtraInfoView {

    private IWorkout workout;
    @InjectView(R.id.cadenceChartView)
    CadenceChartView cadenceChartView;
    @InjectView(R.id.cadenceIntervalView)
    CadenceIntervalView cadenceIntervalView;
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


    /**
     * Use this to create the fragment: onViewCreated reads the "workout" argument and does not
     * handle missing arguments.
     */
    public static HistoryChartCadenceFragment newInstance(IWorkout workout) {
        Bundle args = new Bundle();
        args.putParcelable("workout", workout);

        HistoryChartCadenceFragment fragment = new HistoryChartCadenceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public HistoryChartCadenceFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history_chart_cadence, container, false);
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // Must be set before updateViews, which reads it for the axis choice and the cadence
        // check.
        workout = (IWorkout) args.getParcelable("workout");
        updateViews();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Plays the chart's entry animation when the chart view is bound.
        super.onActivityCreated(savedInstanceState);
        if (cadenceChartView != null) {
            cadenceChartView.animateIn();
        }
    }

    private void updateViews() {
        // x axis: 1 = distance, 2 = time
        xAxisType = workout.getDistance() != 0 ? 1 : 2;
        // Example: a workout with nonzero distance gets axis type 1 with its distance as axis
        // length; one with distance 0 gets type 2 with its duration.
        xAxisValue = xAxisType == 1 ? workout.getDistance() : workout.getDuration();
        // A max cadence of zero means no cadence data. The chart and interval views are then gone
        // and the empty-state texts and image show instead, and because a gone chart is not shown,
        // updateChart never draws.
        if (workout.getMaxCadence() > 0) {
            cadenceIntervalView.setVisibility(View.VISIBLE);
            cadenceIntervalView.bindWorkout(workout);
            cadenceChartView.setVisibility(View.VISIBLE);
            mLlNoneView.setVisibility(View.GONE);
            updateChart();
        } else {
            cadenceIntervalView.setVisibility(View.GONE);
            cadenceChartView.setVisibility(View.GONE);
            mLlNoneView.setVisibility(View.VISIBLE);
            mTvNoneChart1.setText(R.string.none_cadence_text1);
            mTvNoneChart2.setText(R.string.none_cadence_text2);
            mTvNoneChart3.setText(R.string.none_cadence_text3);
            mIvNoneChart.setImageResource(R.drawable.none_cadence);
        }
    }

    @OnClick(R.id.btn_none_chart)
    public void onClick() {
        // Opens a help page through IntentJumper and logs an analytics event for the tap.
        IntentJumper.openWebPage(getContext(), "http://www.ridehub.example/document/406", null, true);
        MobclickAgent.onEventValue(getContext(),"v30_learn_candence",null,1);
    }

    private void updateChart() {
        // Draws only when both lists have arrived and the chart is visible on screen.
        // showExtraTrack also triggers drawing once the view exists.
        if (trackPoints != null && cadenceValues != null && cadenceChartView.isShown()) {
            // Plots the stored lists against the axis chosen in updateViews.
            cadenceChartView.setPointData(workout, xAxisValue, xAxisType, trackPoints, cadenceValues);
        }
    }

    /**
     * Required by WorkoutExtraInfoView; this fragment ignores calculation results and extra info.
     */
    @Override
    public void showCalcResult(PaceTracker calcResult) {

    }

    @Override
    public void showExtraInfo(WorkoutExtraInfo extraInfo) {

    }

    /**
     * Set by showExtraTrack and null until then, which keeps updateChart from drawing.
     */
    List<ITrackPoint> trackPoints;
    List<Double> cadenceValues;
    private int xAxisType;
    private double xAxisValue;

    @Override
    public void showExtraTrack(List<ITrackPoint> trackPoints, List<Double> cadenceValues) {
        this.trackPoints = trackPoints;
        this.cadenceValues = cadenceValues;
        // Data can arrive before the view is inflated; the lists are then kept and drawn later
        // from updateViews or onHiddenChanged.
        if (cadenceChartView != null) {
            updateChart();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Tries the draw again on show or hide, since isShown changes with it.
        updateChart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Calls unsubscribeAll on the interval view before the fragment goes away; skipped when
        // the view was never bound.
        if (cadenceIntervalView != null) {
            cadenceIntervalView.unsubscribeAll();
        }
    }
}
