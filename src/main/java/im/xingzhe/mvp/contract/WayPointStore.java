/*
 * Contract for an ordered, position-addressed list of WayPoints that can be edited in place,
 * persisted, and turned into a Lushu, geo points or a total distance. buildLushu and toGeoPoints
 * declare IOException and IllegalArgumentException, so callers must handle both.
 */
package im.xingzhe.mvp.contract;

import im.xingzhe.model.database.Lushu;
import im.xingzhe.model.lushu.WayPoint;
import im.xingzhe.model.map.IGeoPoint;

import java.io.IOException;
import java.util.List;

/**
 * 数据提供类需要实现的接口。
 * <p/>
 */
public interface WayPointStore {

    int size();

    int indexOfWayPoint(WayPoint wayPoint);

    WayPoint getWayPoint(int position);

    void setWayPoint(int position, WayPoint wayPoint);

    void addWayPoints(WayPoint... wayPoints);

    void insertWayPoints(int position, WayPoint... wayPoints);

    WayPoint removeWayPoint(int position);

    List<WayPoint> getWayPoints();

    void clearWayPoints();

    void persistWayPoints();

    /**
     * 构建路书对象
     * @return
     */
    Lushu buildLushu() throws IOException, IllegalArgumentException;

    /**
     * 换成坐标点
     */
    List<IGeoPoint> toGeoPoints() throws IOException, IllegalArgumentException;

    /**
     * 总距离
     * @return
     */
    double totalDistance();

}
