/*
 * Notified with a selected slope, its position and whether to animate.
 */
package im.xingzhe.activity.route;

import im.xingzhe.model.database.RouteSlope;

public interface SlopeSelectListener {

    void onSlopeSelected(int position, RouteSlope slope, boolean animate);
}
