/*
 * Notified of the chart's new horizontal and vertical scale factors.
 */
package im.xingzhe.activity.route;

public interface ChartScaleListener {

    void onChartScaled(float scaleX, float scaleY);
}
