/*
 * Builds a vertical stack of workout charts for sharing, through one buildCharts call after
 * construction. buildCharts picks the horizontal axis once: distance when the workout has any
 * distance, and time otherwise. It passes that axis type and its maximum to each line chart. Each
 * chart is added only when the workout or its extra info holds data for it, in a fixed order:
 * speed and altitude, road type, heart rate, cadence, power, then pace.
 */
package im.xingzhe.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import im.xingzhe.calc.PaceTracker;
import im.xingzhe.chart.line.CadenceChartView;
import im.xingzhe.chart.line.HeartRateChartView;
import im.xingzhe.chart.line.PowerChartView;
import im.xingzhe.chart.line.SpeedAltitudeChartView;
import im.xingzhe.model.database.ITrackPoint;
import im.xingzhe.model.database.IWorkout;
import im.xingzhe.model.json.WorkoutExtraInfo;
import im.xingzhe.util.DensityUtil2;

import java.util.List;

public class ShareChartView extends LinearLayout{

    private static final String TAG = "ShareChartView";

    WorkoutExtraInfo extraInfo;
    PaceTracker calculator;
    Context context;
    IWorkout workout;

    public ShareChartView(Context context) {
        super(context);
        this.context = context;
    }

    public View buildCharts(IWorkout workout, WorkoutExtraInfo extraInfo, PaceTracker calculator,
                            List<ITrackPoint> trackPointsList, List<Double> pressureListInPoint) {
        this.setOrientation(LinearLayout.VERTICAL);
        this.workout = workout;
        this.extraInfo = extraInfo;
        this.calculator = calculator;

        // 1: 按距离作横轴, 2: 按时间作横轴
        int axisType;
        double axisMax;
        // Axis type 1 plots against distance, with axisMax equal to the total distance. A
        // zero-distance workout falls back to type 2, with axisMax equal to the duration.
        axisType = workout.getDistance() != 0 ? 1 : 2;

        if(axisType == 1) {
            axisMax = workout.getDistance();
        } else {
            axisMax = workout.getDuration();
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // One LayoutParams object with a 30dp top margin is shared by every chart below; the speed
        // and altitude chart gets no params set here.
        layoutParams.setMargins(0, DensityUtil2.dipToPx(30.0f), 0, 0);

        // Speed and altitude are drawn only when there are track points and there is either some
        // maximum speed or any difference between the minimum and maximum altitude.
        if(workout.getPointCounts() > 0 && (
                extraInfo.getMaxSpeed() > 0 || extraInfo.getMinAltitude() != extraInfo.getMaxAltitude())) {

            SpeedAltitudeChartView speedAltitudeView = new SpeedAltitudeChartView(context);
            // Takes the larger of the two stored maximum speeds; avgSpeed is distance divided by
            // duration.
            double maxSpeed = workout.getMaxSpeed() > extraInfo.getMaxSpeed() ? workout.getMaxSpeed() : extraInfo.getMaxSpeed();
            double avgSpeed = workout.getDistance() / workout.getDuration();
            speedAltitudeView.setPointData(extraInfo.getMaxAltitude(), extraInfo.getMinAltitude(),  maxSpeed, avgSpeed,
                    axisMax, axisType, trackPointsList, pressureListInPoint);
            this.addView(speedAltitudeView);

        }

        // The road type breakdown is skipped for sport codes 2 and 8, and also when all three road
        // distances are zero.
        if (workout.getSport() != 2 && workout.getSport() != 8
                && (workout.getUpDistance() > 0 || workout.getFlatDistance() > 0 || workout.getDownDistance() > 0)) {
            RoadTypeSectionView roadTypeSectionView = new RoadTypeSectionView(context);
            roadTypeSectionView.bindWorkout(workout);
            roadTypeSectionView.setLayoutParams(layoutParams);
            this.addView(roadTypeSectionView);
        }

        if(workout.getMaxHeartrate() > 0) {
            HeartRateChartView heartRateChartView = new HeartRateChartView(context);
            heartRateChartView.setPointData(workout, axisMax, axisType, trackPointsList, pressureListInPoint);
            heartRateChartView.setLayoutParams(layoutParams);
            this.addView(heartRateChartView);
        }

        if(workout.getMaxCadence() > 0) {
            CadenceChartView cadenceChartView = new CadenceChartView(context);
            cadenceChartView.setPointData(workout, axisMax, axisType, trackPointsList, pressureListInPoint);
            cadenceChartView.setLayoutParams(layoutParams);
            this.addView(cadenceChartView);
        }

        if (extraInfo.getAvgPower() > 0) {
            PowerChartView powerView = new PowerChartView(context);
            powerView.setPointData(workout, extraInfo.getMaxPower(), extraInfo.getAvgPower(), axisMax, axisType, trackPointsList, pressureListInPoint);
            powerView.setLayoutParams(layoutParams);
            this.addView(powerView);
        }

        // Pace needs a tracker that holds pace points; a null calculator skips this chart.
        if (calculator != null && calculator.hasPacePoints()) {
            PaceChatView paceChatView = new PaceChatView(context);
            paceChatView.bindWorkout(calculator);
            paceChatView.setLayoutParams(layoutParams);
            this.addView(paceChatView);
        }
        // Returns this same layout; calling buildCharts again appends a second set of charts after
        // the first.
        return this;
    }
}
