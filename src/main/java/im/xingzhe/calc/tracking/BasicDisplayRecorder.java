/*
 * Display-only recorder that does not touch the workout totals. When the inherited onPointClick
 * accepts a sample, it updates the shared DisplayPoint straight from the sample's cadence
 * readings, the timer and the grade calculator.
 */
package im.xingzhe.calc.tracking;

import im.xingzhe.calc.data.CalcState;
import im.xingzhe.calc.data.DisplayPoint;
import im.xingzhe.calc.data.WorkoutSample;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.CalorieUtils;

public class BasicDisplayRecorder extends SimpleTracker {

    BasicDisplayRecorder() {

    }

    @Override
    public void onPointRemoved(WorkoutSample datapoint) {

        // Elapsed time outside 1 to 10 becomes 1, so both 0 and 15 give 1; it is used only for the
        // calorie step.
        long duration = timer.getElapsedTime();
        if (duration < 1 || duration > 10) {
            duration = 1;
        }

        double speed = timer.getSpeed();

        final CalcState cadence = datapoint.getCadence();
        final double rpm;

        double meter; // 米

        // With a cadence reading present, counter, index and threshold fill duration, distance and
        // steps.
        if (null != cadence) {
            displayPoint.setDuration((long) cadence.getCounter());
            displayPoint.setDistance((double) cadence.getIndex());
            displayPoint.setSpeed(datapoint.getSpeed());
            displayPoint.setSteps(cadence.getThreshold());
            meter = cadence.getIndex();
        }

        // Speed in km/h is the calibration, or the sample speed when there is no cadence reading,
        // times 3.6, or 0 when not positive; 5 m/s shows 18, and this replaces the speed set
        // above.
        rpm = cadence != null ? cadence.getCalibration() : datapoint.getSpeed();
        double speedKph = rpm > 0 ? rpm * 3.6f : 0f;

        // update max speed
        displayPoint.setSpeed(speedKph);
        if (speedKph > displayPoint.getMaxSpeedOr(0.0)) {
            displayPoint.setMaxSpeed(speedKph);
        }

        // update average speed
        displayPoint.setAvgSpeed(
                displayPoint.getDurationOr(0L) > 0 ? displayPoint.getDistanceOr(0.0) / displayPoint.getDurationOr(0L) : 0.0);

        // Uses the clamped duration, so each processed sample adds at least one second's calories.
        int calories = datapoint.hasHeartRate()
                ? CalorieUtils.calcCaloriesByHeartRate(
                datapoint.getHeartRate().getStatus(), (int) duration)
                : CalorieUtils.calcCaloriesBySpeed(datapoint.getSpeed(), (int) duration);
        // Calories are added into the calorie field, which therefore holds a running total.
        displayPoint.setCalorie(
                displayPoint.getCalorieOr(0) + calories);


        // Grade and elevation come from the shared ElevationGradeCalc; only a positive elevation
        // adds to gain, and no loss is kept.
        gradeCalculator.addPoint(datapoint);
        float grade = gradeCalculator.getGrade();
        BikeLogger.logVerbose("zdf", "grade = " + grade);
        displayPoint.setGrade(grade);
        float mel = gradeCalculator.getElevation();
        BikeLogger.logVerbose("zdf", "elevation = " + mel);
        if (mel > 0) {
            float ascent = displayPoint.getElevationGainOr(0f) + mel;
            displayPoint.setElevationGain(ascent);
        }

    }

    @Override
    public DisplayPoint getDisplayPoint(WorkoutSample datapoint) {

        // The point steps run only when onPointClick accepts the sample; otherwise the previous
        // display values are returned unchanged.
        if (onPointClick(datapoint)) {
            onPointRemoved(datapoint);
        }
        return displayPoint;
    }


}
