/*
 * Joins the point, display and chart callbacks into one contract that also starts, optionally with
 * a workout, records, stops, toggles smoothing and maps samples to display points.
 */
package im.xingzhe.calc.view.listener;

import android.support.annotation.Nullable;

import im.xingzhe.calc.data.DisplayPoint;
import im.xingzhe.calc.data.WorkoutSample;
import im.xingzhe.model.database.Workout;

public interface CalcEngine extends CalcListener, DisplayCallback, ChartCallback {

    void setSmoothingEnabled(boolean enabled);

    void start(@Nullable int[] selection);

    void startWithWorkout(@Nullable int[] selection, Workout workout);

    void stop();

    void startRecording();

    Workout getWorkout();

    DisplayPoint getDisplayPoint(WorkoutSample geoPoint);
}
