/*
 * Declares a named, indexed sequence of way points with a total distance. Points can be added,
 * inserted, replaced, removed, cleared or reset, and read by index or as the first, last or
 * current point. The sequence can also be iterated, counted between two points, compared, given
 * attached data and saved, and a WayPointBuilder is exposed for creating points.
 */
package im.xingzhe.mvp.presetner.compare;

import im.xingzhe.model.lushu.WayPoint;
import im.xingzhe.model.lushu.WayPointBuilder;

import java.util.Iterator;
import java.util.List;

public interface WayPointPresenter extends BasePresenter {

    void setName(String name);

    int countBetween(WayPoint startInclusive, WayPoint endExclusive);

    int indexOfPoint(WayPoint point);

    int compareWayPoints(WayPoint p1, WayPoint p2);

    List<WayPoint> getPoints();

    WayPoint getLastPoint();

    void attachData(WayPoint point, Object data);

    void insertPoint(WayPoint point, int index);

    WayPointBuilder getBuilder();

    void savePoints();

    WayPoint getFirstPoint();

    void setPoint(int index, WayPoint point);

    void addPoints(WayPoint... points);

    int getIndex();

    WayPoint getCurrentPoint();

    int getPointCount();

    WayPoint getPointAt(int index);

    WayPoint getPoint(int i);

    void removePointAt(int index);

    void removePoint(WayPoint point);

    void clearPoints();

    void resetPoints();

    Iterator<WayPoint> pointIterator();

    double getTotalDistance();

}
