/*
 * Draws speed/altitude, heart-rate, cadence and pace charts for one track segment taken from the
 * host SegmentDetailActivity. onViewCreated stores the segment and calls updateSegment, which
 * reads the workout and point list and builds a TrackPointChartPresenterImpl with this fragment as
 * its view. Results come back through the WorkoutExtraInfoView methods: showExtraInfo fixes which
 * charts are visible, picks the x axis and asks the presenter for the track, then showExtraTrack
 * fills only the charts still shown and showCalcResult fills the pace chart. The chartShown flag
 * makes setUserVisibleHint animate the charts once per segment.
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
import im.xingzhe.activity.segment.SegmentDetailActivity;
import im.xingzhe.calc.PaceTracker;
import im.xingzhe.chart.line.CadenceChartView;
import im.xingzhe.chart.line.HeartRateChartView;
import im.xingzhe.chart.line.SpeedAltitudeChartView;
import im.xingzhe.model.database.ITrackPoint;
import im.xingzhe.model.database.WorkoutOther;
import im.xingzhe.model.json.TrackSegment;
import im.xingzhe.model.json.WorkoutExtraInfo;
import im.xingzhe.mvp.presetner.TrackPointChartPresenterImpl;
import im.xingzhe.mvp.presetner.compare.TrackPresenter;
import im.xingzhe.mvp.view.compare.WorkoutExtraInfoView;
import im.xingzhe.view.CircularProgress;
import im.xingzhe.view.PaceChatView;

import java.util.ArrayList;
import java.util.List;

public class SegmentChartFragment extends BaseFragment implements SegmentDetailActivity.SegmentDetailListener, WorkoutExtraInfoView {

    /**
     * These fields are filled by SegmentChartFragment$$ViewInjector through ButterKnife.inject in
     * onCreateView, so they are null before that call.
     */
    @InjectView(R.id.progressView)
    CircularProgress progressView;
    @InjectView(R.id.speedAltitudeView)
    SpeedAltitudeChartView speedAltitudeView;
    @InjectView(R.id.paceChartView)
    PaceChatView paceChartView;
    @InjectView(R.id.heartrateChartView)
    HeartRateChartView heartrateChartView;
    @InjectView(R.id.cadenceChartView)
    CadenceChartView cadenceChartView;

    private TrackSegment segment;
    private WorkoutOther workout;
    /**
     * Point list of the current segment, set in updateSegment; its size decides in showExtraInfo
     * whether any chart can become visible.
     */
    List<ITrackPoint> trackPoints;
    private WorkoutExtraInfo extraInfo;
    /**
     * Set in showExtraInfo before showTrack is requested, then passed together with xTotal to each
     * chart in showExtraTrack.
     */
    private int xMode;
    private double xTotal;
    private TrackPresenter presenter;
    private Handler uiHandler = new Handler();

    /**
     * True once the charts have been animated for the current segment; setSegment and
     * updateSegment clear it so a new segment animates again on its next visibility.
     */
    private boolean chartShown = false;
    /**
     * Set by showExtraInfo and required by isDataReady.
     */
    private boolean extraInfoLoaded = false;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_segment_chart, container, false);
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Assumes the host is SegmentDetailActivity; the cast fails for any other activity.
        SegmentDetailActivity activity = (SegmentDetailActivity) getActivity();
        segment = activity.getSegment();
        // setSegment only stores the segment and clears chartShown; updateSegment then loads the
        // workout and points and starts the presenter.
        setSegment(segment);
        updateSegment(segment);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Animates only when the page becomes visible, a segment is already set and the charts
        // have not run for it; the hint can come before onViewCreated, while segment is still
        // null, and then nothing happens.
        if (isVisibleToUser && segment != null && !chartShown) {
            chartShown = true;
            refreshCharts();
        }
    }

    @Override
    public void setSegment(TrackSegment segment) {
        // Null segments and fragments not attached to an activity are ignored, leaving the
        // previous segment and flag untouched.
        if (null == segment || !isAdded() || isDetached()) {
            return;
        }

        chartShown = false;
        this.segment = segment;
    }

    @Override
    public void updateSegment(TrackSegment segment) {
        if (null == segment || !isAdded() || isDetached()) {
            return;
        }

        chartShown = false;
        this.segment = segment;
        workout = segment.getWorkout();
        trackPoints = segment.getPointList();
        // With no point list the method stops before creating a presenter, so no presenter is
        // asked for data and onDestroy finds presenter null.
        if (null == trackPoints) {
            return;
        }

        // The presenter receives this fragment as its view and is asked for the segment's data
        // first.
        presenter = new TrackPointChartPresenterImpl(this);
        presenter.showSegment(workout, segment);

        // showWorkout is requested only when the workout has a uuid and its sport is 1 or 2.
        if (workout.getUuid() != null
                && (workout.getSport() == 2
                || workout.getSport() == 1)) {
            presenter.showWorkout(workout);
        }
    }

    @Override
    public void showExtraInfo(WorkoutExtraInfo workoutExtraInfo) {
        // Marks extra info as loaded for isDataReady and keeps it so showExtraTrack can read its
        // minimum altitude.
        extraInfoLoaded = true;
        this.extraInfo = workoutExtraInfo;

        // Copies the maximum speed and altitude into the workout object, which showExtraTrack
        // later reads through getMaxSpeed and getMaxAltitude.
        workout.setMaxSpeed(workoutExtraInfo.getMaxSpeed());
        workout.setMaxAltitude(workoutExtraInfo.getMaxAltitude());

        // Visibility is decided here, before showTrack, because showExtraTrack fills only charts
        // whose isShown() is true; a GONE chart never receives points.
        if (trackPoints.size() > 0) {
            speedAltitudeView.setVisibility(View.VISIBLE);
        } else {
            speedAltitudeView.setVisibility(View.GONE);
        }

        int maxHeartRate = workout.getMaxHeartrate();
        // The heart-rate chart needs points, a nonzero heart source and a positive maximum, so a
        // workout with maximum 0 keeps it hidden; the cadence chart below follows the same rule
        // with cadence values.
        if (trackPoints.size() > 0
                && workout.getHeartSource() != 0
                && maxHeartRate > 0) {
            heartrateChartView.setVisibility(View.VISIBLE);
        } else {
            heartrateChartView.setVisibility(View.GONE);
        }

        int maxCadence = workout.getMaxCadence();
        if (trackPoints.size() > 0
                && workout.getCadenceSource() != 0
                && maxCadence > 0) {
            cadenceChartView.setVisibility(View.VISIBLE);
        } else {
            cadenceChartView.setVisibility(View.GONE);
        }

        // x axis: 1 = distance, 2 = time
        xMode = workout.getDistance() != 0 ? 1 : 2;
        // Example: distance 12000 gives xMode 1 and xTotal 12000; distance 0 gives xMode 2 and
        // xTotal equal to the duration.
        xTotal = xMode == 1 ? workout.getDistance() : workout.getDuration();
        presenter.showTrack(workout, xTotal, trackPoints);
    }

    @Override
    public void showExtraTrack(List<ITrackPoint> extraPoints, List<Double> extraTrack) {
        // Both lists must be non-empty and of equal length; any mismatch drops the whole update
        // and leaves every chart as it was.
        if (extraPoints == null
                || extraTrack == null
                || extraPoints.size() == 0
                || extraPoints.size() != extraTrack.size()) {
            return;
        }

        // isShown() is also false while this view or an ancestor is hidden or not attached, so
        // data arriving then is skipped for that chart.
        if (heartrateChartView.isShown()) {
            heartrateChartView.setPointData(
                    workout,
                    xTotal,
                    xMode,
                    extraPoints,
                    extraTrack);
        }

        if (cadenceChartView.isShown()) {
            cadenceChartView.setPointData(
                    workout,
                    xTotal,
                    xMode,
                    extraPoints,
                    extraTrack);
        }

        if (speedAltitudeView.isShown()) {
            // Falls back to segment distance divided by segment duration when the workout reports
            // no positive average; for example 3000 over 600 gives 5.
            double avgSpeed = workout.getAvgSpeed();
            if (avgSpeed <= 0) {
                avgSpeed = segment.getDistance() / segment.getDuration();
            }

            // Minimum altitude comes from the stored extra info, or 0 if none is held; maximum
            // speed and altitude are the values copied in showExtraInfo.
            speedAltitudeView.setPointData(workout.getMaxAltitude(),
                    extraInfo == null ? 0 : extraInfo.getMinAltitude(),
                    workout.getMaxSpeed(),
                    avgSpeed,
                    xTotal,
                    xMode,
                    extraPoints,
                    extraTrack
            );
        }
    }

    @Override
    public void showCalcResult(PaceTracker paceTracker) {
        // Binds the tracker only when it holds pace points; otherwise the pace chart is hidden and
        // nothing is bound.
        if (paceTracker.hasPacePoints()) {
            paceChartView.bindWorkout(paceTracker);
            paceChartView.setVisibility(View.VISIBLE);
        } else {
            paceChartView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLoading() {
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void setShareMode(boolean visible) {

    }

    @Override
    public List<View> getViews() {
        List<View> views = new ArrayList<>();
        views.add(null);
        addVisibleViews(views,
                speedAltitudeView,
                heartrateChartView,
                cadenceChartView,
                paceChartView);
        return views;
    }

    @Override
    public boolean isDataReady() {
        // Ready only after extra info has arrived and every chart reports its own state, including
        // charts set to GONE in showExtraInfo.
        return extraInfoLoaded
                && speedAltitudeView.hasDataShown()
                && heartrateChartView.hasDataShown()
                && cadenceChartView.hasDataShown()
                && paceChartView.isReadyToShow();
    }

    /**
     * Appends, in argument order, only views whose visibility is exactly VISIBLE; INVISIBLE and
     * GONE views are left out.
     */
    private void addVisibleViews(List<View> dst, View... srcViews) {
        for (View view : srcViews) {
            if (view.getVisibility() == View.VISIBLE) {
                dst.add(view);
            }
        }
    }

    private void refreshCharts() {
        // uiHandler was made with the default constructor, so it is bound to the looper of the
        // thread that built the fragment; the animations run as a later message rather than inside
        // setUserVisibleHint.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                speedAltitudeView.animateIn();
                heartrateChartView.animateIn();
                cadenceChartView.animateIn();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // presenter stays null when no view was created or the segment had no points, hence the
        // check.
        if (presenter != null) {
            presenter.destroy();
        }
    }
}
