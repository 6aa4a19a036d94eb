/*
 * Holds one route point: its position and coordinate type go to GeoPoint, and the rest goes into
 * its own fields, all copied from a WayPointBuilderImpl. The text fields and the way-point type
 * are final, while status and tag can be changed after creation. newBuilder hands this point to a
 * new builder.
 */
package im.xingzhe.model.lushu;

import im.xingzhe.model.map.GeoPoint;

/**
 * A point of a route being drawn (start, end, way or check point), made by WayPointBuilderImpl.
 */
public class WayPointImpl extends GeoPoint implements WayPoint {

    private final String address;
    private final String title;
    private final String content;
    private final String image;
    private final int wayPointType;
    private int status;
    private Object tag;

    /**
     * Package-private, so instances are made only from inside this package, by the builder. The
     * builder's fields are read once here, so later changes to the builder's fields do not reach
     * this point.
     */
    WayPointImpl(WayPointBuilderImpl builder) {
        super(builder.type, builder.lat, builder.lng);
        address = builder.address;
        title = builder.title;
        content = builder.content;
        image = builder.image;
        wayPointType = builder.wayPointType;
        status = builder.status;
        tag = builder.tag;
    }

    @Override
    public String getAddress() { return address; }

    @Override
    public String getTitle() { return title; }

    @Override
    public String getContent() { return content; }

    @Override
    public String getImage() { return image; }

    @Override
    public int getWayPointType() { return wayPointType; }

    @Override
    public int getStatus() { return status; }

    /**
     * status and tag are the only fields that can change after the point is built.
     */
    public void setStatus(int status) { this.status = status; }

    @Override
    public Object getTag() { return tag; }

    public void setTag(Object tag) { this.tag = tag; }

    @Override
    public WayPointBuilder newBuilder() {
        return new WayPointBuilderImpl(this);
    }
}
