/*
 * Callbacks for a change in pause visibility and for each location update.
 */
package im.xingzhe.calc.view.listener;

import im.xingzhe.calc.data.WorkoutSample;

public interface ChartCallback {

    void onPauseChanged(boolean visible);

    void onLocationUpdate(WorkoutSample geoPoint);
}
