/*
 * Fluent setters for the way point fields, each returning the builder so calls can chain, and
 * build to produce the finished WayPoint.
 */
package im.xingzhe.model.lushu;

public interface WayPointBuilder {

    /**
     * Sets the coordinate system read back through getType; wayPointType sets the start, end, way
     * or check-point kind.
     */
    WayPointBuilder type(int type);
    WayPointBuilder lat(double lat);
    WayPointBuilder lng(double lng);
    WayPointBuilder address(String address);
    WayPointBuilder title(String title);
    WayPointBuilder content(String content);
    WayPointBuilder image(String image);
    WayPointBuilder wayPointType(int wayPointType);
    WayPointBuilder status(int status);
    WayPointBuilder tag(Object tag);

    WayPoint build();

}
