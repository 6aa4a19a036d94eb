/*
 * Shows summary figures of a track segment's workout, namely sport, time, distance, speed,
 * altitude, heart rate, cadence, power and description, hiding each block whose data is absent.
 * The segment arrives from the host activity in onViewCreated or through setSegment and
 * updateSegment, which all store it and call refreshViews. refreshViews recomputes every text and
 * visibility from the workout, the segment's Lushu and extra info for the segment's start-to-end
 * range. It offers no views for sharing and always reports its data as ready.
 */
package im.xingzhe.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import im.xingzhe.R;
import im.xingzhe.activity.segment.SegmentDetailActivity;
import im.xingzhe.model.database.Lushu;
import im.xingzhe.model.database.WorkoutOther;
import im.xingzhe.model.json.TrackSegment;
import im.xingzhe.model.json.WorkoutExtraInfo;
import im.xingzhe.util.AppUtils;
import im.xingzhe.util.SportTypeResources;
import im.xingzhe.util.TimeFormatter;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.List;

public class SegmentDetailFragment extends BaseFragment implements SegmentDetailActivity.SegmentDetailListener {


    private View rootView;

    @InjectView(R.id.typeView)
    TextView typeView;
    @InjectView(R.id.totalTimeView)
    TextView totalTimeView;
    @InjectView(R.id.distanceView)
    TextView distanceView;

    @InjectView(R.id.speedLayout)
    LinearLayout speedLayout;
    @InjectView(R.id.totalAvgSpeedView)
    TextView totalAvgSpeedView;
    @InjectView(R.id.maxSpeedView)
    TextView maxSpeedView;

    @InjectView(R.id.altitudeLayout)
    LinearLayout altitudeLayout;
    @InjectView(R.id.elevationGainView)
    TextView elevationGainView;
    @InjectView(R.id.elevationGossView)
    TextView elevationGossView;
    @InjectView(R.id.altitudeView)
    TextView altitudeView;
    @InjectView(R.id.gradeView)
    TextView gradeView;

    @InjectView(R.id.heartrate_layout)
    LinearLayout heartrateLayout;
    @InjectView(R.id.maxHeartrateView)
    TextView maxHeartrateView;
    @InjectView(R.id.avgHeartrateView)
    TextView avgHeartrateView;

    @InjectView(R.id.cadence_layout)
    LinearLayout cadenceLayout;
    @InjectView(R.id.maxCadenceView)
    TextView maxCadenceView;
    @InjectView(R.id.avgCadenceView)
    TextView avgCadenceView;
    @InjectView(R.id.cadence_title)
    TextView cadenceTitleView;
    @InjectView(R.id.cadence_max_title)
    TextView maxCadenceTitleView;
    @InjectView(R.id.cadence_avg_title)
    TextView avgCadenceTitleView;

    @InjectView(R.id.power_layout)
    LinearLayout powerLayout;
    @InjectView(R.id.maxPowerView)
    TextView maxPowerView;
    @InjectView(R.id.avgPowerView)
    TextView avgPowerView;

    @InjectView(R.id.descriptionLayout)
    LinearLayout descriptionLayout;
    @InjectView(R.id.descriptionView)
    TextView descriptionView;

    private TrackSegment segment;
    /**
     * Two fixed decimal places, so 18.0 becomes "18.00"; used for both speeds and both power
     * values.
     */
    private DecimalFormat decimalFormat;


    public SegmentDetailFragment() {
        decimalFormat = new DecimalFormat("0.00");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_segment_detail, container, false);
        ButterKnife.inject(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SegmentDetailActivity activity = (SegmentDetailActivity) getActivity();

        // The segment is read from the host, which must be SegmentDetailActivity, and the views
        // are filled at once since they now exist.
        this.segment = activity.getSegment();
        refreshViews();
    }

    @Override
    public void setSegment(TrackSegment segment) {
        // setSegment and updateSegment behave identically here: store the segment, then redraw
        // everything.
        this.segment = segment;
        refreshViews();
    }

    @Override
    public void updateSegment(TrackSegment segment) {
        this.segment = segment;
        refreshViews();
    }

    private void refreshViews() {
        // setSegment or updateSegment can run before the view exists; this check keeps the fields
        // from being touched then.
        if (null == segment || !isAdded() || isDetached()) {
            return;
        }
        // A segment without a workout leaves every view as it was.
        WorkoutOther workout = segment.getWorkout();
        if (null == workout) {
            return;
        }

        int sportType = workout.getSport();

        typeView.setText(SportTypeResources.getSportNameRes(sportType));
        // 步频标题
        if (workout.getSport() == 2
            || workout.getSport() == 1) {
            cadenceTitleView.setText(R.string.workout_detail_tag_cadence_foot);
            maxCadenceTitleView.setText(R.string.workout_detail_label_max_cadence_foot);
            avgCadenceTitleView.setText(R.string.workout_detail_label_avg_cadence_foot);
        }

        Lushu lushu = segment.getLushu();
        // Extra info covers only the segment's start-to-end range and may be null; then the
        // workout's own maximum speed is used and the altitude and power blocks are hidden.
        WorkoutExtraInfo workoutExtraInfo = workout.getWorkoutExtraInfo(segment.getStart(), segment.getEnd());

        double maxSpeed = workout.getMaxSpeed();
        if (workoutExtraInfo != null) {
            maxSpeed = workoutExtraInfo.getMaxSpeed();
        }
        // 速度
        if (maxSpeed > 0) {
            // maxSpeed is multiplied by 3.6 before formatting, e.g. 5 is shown as "18.00".
            maxSpeedView.setText(decimalFormat.format(maxSpeed * 3.6));
            // The average is distance over elapsed end minus start time, scaled by 1000 and then
            // by the same 3.6 as the maximum; it is shown only when the maximum speed is positive.
            double avgSpeed = workout.getDistance() / (workout.getEndTime() - workout.getStartTime());
            avgSpeed = avgSpeed * 1000;
            totalAvgSpeedView.setText(decimalFormat.format(avgSpeed * 3.6));
            speedLayout.setVisibility(View.VISIBLE);
        } else {
            speedLayout.setVisibility(View.GONE);
        }

        // 距离 + 时间
        distanceView.setText(AppUtils.formatDistance(workout.getDistance()));
        totalTimeView.setText(TimeFormatter.format(workout.getEndTime() - workout.getStartTime(), 2));


        // 海拔
        if (workoutExtraInfo != null
            && workoutExtraInfo.getMinAltitude() != workoutExtraInfo.getMaxAltitude()) {
            // Gain and loss are truncated to int and made positive, so -123.7 is shown as 123.
            elevationGainView.setText(MessageFormat.format("{0}", Math.abs((int) (lushu.getElevationGain()))));
            elevationGossView.setText(MessageFormat.format("{0}", Math.abs((int) (lushu.getElevationLoss()))));
            // The #.# pattern keeps at most one decimal, so 12.34 and 56.0 are shown as "12.3 ~
            // 56".
            altitudeView.setText(MessageFormat.format("{0,number,#.#} ~ {1,number,#.#}",
                workoutExtraInfo.getMinAltitude(),
                workoutExtraInfo.getMaxAltitude()));

            gradeView.setText(MessageFormat.format("{0}% ~ {1}%", lushu.getMinGrade(), lushu.getMaxGrade()));
            altitudeLayout.setVisibility(View.VISIBLE);
        } else {
            altitudeLayout.setVisibility(View.GONE);
        }

        // 心率
        int maxHeartRate = workout.getMaxHeartrate();

        // Heart rate and cadence read the workout alone, without extra info, and are shown only
        // for a positive maximum.
        if (maxHeartRate > 0) {
            maxHeartrateView.setText(String.valueOf(maxHeartRate));
            avgHeartrateView.setText(String.valueOf(workout.getAvgHeartrate()));
            heartrateLayout.setVisibility(View.VISIBLE);
        } else {
            heartrateLayout.setVisibility(View.GONE);
        }

        // 码频
        int maxCadence = workout.getMaxCadence();
        if (maxCadence > 0) {
            maxCadenceView.setText(String.valueOf(maxCadence));
            avgCadenceView.setText(String.valueOf(workout.getAvgCadence()));
            cadenceLayout.setVisibility(View.VISIBLE);
        } else {
            cadenceLayout.setVisibility(View.GONE);
        }

        // 功率
        if (workoutExtraInfo != null
            && workoutExtraInfo.getMaxPower() > 0) {
            powerLayout.setVisibility(View.VISIBLE);
            maxPowerView.setText(decimalFormat.format(workoutExtraInfo.getMaxPower()));
            avgPowerView.setText(decimalFormat.format(workoutExtraInfo.getAvgPower()));
        } else {
            powerLayout.setVisibility(View.GONE);
        }

        // 描述
        String description = workout.getDescription();
        // TextUtils.isEmpty covers both null and an empty string, and either gives the
        // no-description text.
        if (!TextUtils.isEmpty(description)) {
            descriptionView.setText(description);
        } else {
            descriptionView.setText(R.string.workout_detail_label_no_desc);
        }
    }

    @Override
    public List<View> getViews() {
        // No views are offered for sharing; callers receive null rather than an empty list.
        return null;
    }

    @Override
    public void setShareMode(boolean visible) {
        // nothing to do
    }

    @Override
    public boolean isDataReady() {
        // Always true because refreshViews fills everything synchronously, with nothing loaded
        // later.
        return true;
    }
}
