/*
 * Way-point contract: a Lushu's way points, one or many WayPoint objects, geo points with a cyclic
 * flag, and finishWayPoints to end the flow.
 */
package im.xingzhe.mvp.view.compare;

import im.xingzhe.model.database.Lushu;
import im.xingzhe.model.lushu.WayPoint;
import im.xingzhe.model.map.IGeoPoint;
import im.xingzhe.mvp.listener.MessageView;

import java.util.List;

public interface LushuWayPointView extends MessageView {

    void showLushuWayPoints(Lushu lushu);

    void showWayPoint(WayPoint wayPoint);

    void showWayPoints(List<WayPoint> wayPoints);

    void showMapPoints(List<IGeoPoint> points, boolean cyclic);

    void finishWayPoints();
}
