/*
 * Notified when a chart highlight starts at a route point, and when it ends.
 */
package im.xingzhe.activity.route;

import im.xingzhe.model.database.LushuPoint;

public interface ChartHighlightListener {

    void onHighlightStart(float x, float y, LushuPoint point, float distance);

    void onHighlightEnd();
}
