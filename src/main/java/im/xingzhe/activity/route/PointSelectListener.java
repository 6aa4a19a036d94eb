/*
 * Notified with the route point the user selects.
 */
package im.xingzhe.activity.route;

import im.xingzhe.model.database.LushuPoint;

public interface PointSelectListener {

    void onPointSelected(LushuPoint point);
}
