/*
 * Callbacks for clicking, selecting and removing a workout sample, and for reset and clear.
 */
package im.xingzhe.calc.view.listener;

import im.xingzhe.calc.data.WorkoutSample;

public interface CalcListener {

    boolean onPointClick(WorkoutSample geoPoint);

    void onPointSelected(WorkoutSample point);

    void onReset();

    void onClear();

    void onPointRemoved(WorkoutSample pre);
}
