package im.xingzhe.calc.view.listener;

import android.support.annotation.Nullable;

import im.xingzhe.calc.data.DisplayPoint;
import im.xingzhe.calc.data.WorkoutSample;
import im.xingzhe.model.database.Workout;

/**
 * Joins the listener, display and chart callbacks with loading state, selection and workout
 * access.
 */
public interface CalcEngine extends CalcListener, DisplayCallback, ChartCallback {

    void setLoading(boolean isLoading);

    /**
     * selection may be null.
     */
    void setSelection(@Nullable int[] selection);

    void setSelectionWithWorkout(@Nullable int[] selection, Workout workout);

    void onRefresh();

    void onUpdate();

    Workout getWorkout();

    DisplayPoint getDisplayPoint(WorkoutSample geoPoint);
}
