package im.xingzhe.calc.view.listener;

import im.xingzhe.calc.data.WorkoutSample;

/**
 * Lets a chart be shown or hidden and follow the current sample.
 */
public interface ChartCallback {

    void setVisible(boolean visible);

    void onPointChanged(WorkoutSample geoPoint);
}
