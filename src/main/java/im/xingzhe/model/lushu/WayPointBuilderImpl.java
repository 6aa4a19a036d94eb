/*
 * Mutable WayPointBuilder that holds its values in package-visible fields. It starts either blank
 * or seeded from an existing WayPoint, and on build it passes itself to the WayPointImpl
 * constructor. The coordinate system is the only value build insists on; all other fields may stay
 * at their defaults of null or 0.
 */
package im.xingzhe.model.lushu;

public class WayPointBuilderImpl implements WayPointBuilder {

    /**
     * -1 marks the coordinate system as unset. build throws until type(...) has been called or a
     * value other than -1 was copied from a point.
     */
    int type = -1;
    double lat;
    double lng;
    String address;
    String title;
    String content;
    String image;
    int wayPointType;
    int status;
    Object tag;
    int index;

    public WayPointBuilderImpl() {
    }

    /**
     * Package-private copy constructor used to start from an existing point, so callers override
     * only what differs. point must not be null, and its getType result becomes this builder's
     * type.
     */
    WayPointBuilderImpl(WayPoint point) {

        type = point.getType();
        lat = point.getLatitude();
        lng = point.getLongitude();
        address = point.getAddress();
        title = point.getTitle();
        content = point.getContent();
        wayPointType = point.getWayPointType();
        status = point.getStatus();
        tag = point.getTag();
    }

    @Override
    public WayPointBuilder type(int type) {
        this.type = type;
        return this;
    }

    @Override
    public WayPointBuilder lat(double lat) {
        this.lat = lat;
        return this;
    }

    @Override
    public WayPointBuilder lng(double lng) {
        this.lng = lng;
        return this;
    }

    @Override
    public WayPointBuilder address(String address) {
        this.address = address;
        return this;
    }

    @Override
    public WayPointBuilder title(String title) {
        this.title = title;
        return this;
    }

    @Override
    public WayPointBuilder content(String content) {
        this.content = content;
        return this;
    }

    @Override
    public WayPointBuilder image(String image) {
        this.image = image;
        return this;
    }

    @Override
    public WayPointBuilder wayPointType(int wayPointType) {
        this.wayPointType = wayPointType;
        return this;
    }

    @Override
    public WayPointBuilder status(int status) {
        this.status = status;
        return this;
    }

    @Override
    public WayPointBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    @Override
    public WayPoint build() {
        // For example, new WayPointBuilderImpl().lat(30).lng(120).build() with no type(...) call
        // fails here with IllegalStateException.
        if (type == -1) {
            throw new IllegalStateException("Illegal point type.");
        }

        return new WayPointImpl(this);
    }
}
