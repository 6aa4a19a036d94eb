/*
 * Receives the chart's new horizontal and vertical zoom factors after scaling.
 */
package im.xingzhe.activity.slope;

public interface ChartScaleListener {

    void onScaleChanged(float scaleX, float scaleY);

}
