/*
 * Axis-aligned latitude/longitude rectangle tagged with the coordinate system its edges are in.
 * contain tests a point by plain comparisons, and getCenter averages opposite edges. toType
 * converts the north-east and south-west corners separately into another system. The nested
 * Builder grows a box point by point, and the Parcelable members write and read type, then north,
 * east, south and west, in one fixed order.
 */
package im.xingzhe.model.map;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 经纬度空间
 */
public class GeoBounds implements Parcelable {

    public final double north;
    public final double east;
    public final double south;
    public final double west;

    private int type;

    public GeoBounds(int type, double north, double east, double south, double west) {
        this.type = type;
        this.north = north;
        this.east = east;
        this.south = south;
        this.west = west;
    }

    public boolean contain(IGeoPoint geoPoint) {

        if (geoPoint == null) {
            return false;
        }

        double lat = geoPoint.getLatitude();
        double lng = geoPoint.getLongitude();

        // Edges are inclusive, and the point's own coordinate system is not compared with type, so
        // the caller must pass a point in the same system. For example, bounds of 30 to 31 north
        // and 120 to 121 east contain (31, 120), a corner.
        return lat >= south && lat <= north && lng >= west && lng <= east;
    }

    public IGeoPoint getCenter() {
        // Midpoint of the edges, in this box's own system: north 31, south 30, east 121 and west
        // 120 give (30.5, 120.5).
        double lat = (north + south) / 2.0;
        double lng = (east + west) / 2.0;
        return new GeoPoint(type, lat, lng);
    }

    public int getType() {
        return type;
    }

    public GeoBounds toType(int type) {

        // When the system already matches, this same instance is returned rather than a copy.
        if (type == this.type) {
            return this;
        } else {
            // Only the two corners are transformed, each on its own, so the result is the box
            // spanned by the converted corners.
            IGeoPoint northEastGeoPoint = new GeoPoint(this.type, north, east).toType(type);
            IGeoPoint southWestGeoPoint = new GeoPoint(this.type, south, west).toType(type);

            return new GeoBounds(type,
                    northEastGeoPoint.getLatitude(),
                    northEastGeoPoint.getLongitude(),
                    southWestGeoPoint.getLatitude(),
                    southWestGeoPoint.getLongitude());
        }
    }

    public static class Builder {

        /**
         * first makes the opening include seed all four edges from that point. Without it the
         * edges would start at 0 and stretch every box toward (0, 0).
         */
        private boolean first = true;
        private double north;
        private double east;
        private double south;
        private double west;

        public void include(double lat, double lng) {
            if (first) {
                north = south = lat;
                east = west = lng;
                first = false;
            }

            if (lat > north) {
                north = lat;
            }

            if (lat < south) {
                south = lat;
            }

            if (lng > east) {
                east = lng;
            }

            if (lng < west) {
                west = lng;
            }
        }

        /**
         * With no include call, all four edges stay 0.
         */
        public GeoBounds build(int type) {
            return new GeoBounds(type, north, east, south, west);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeDouble(this.north);
        dest.writeDouble(this.east);
        dest.writeDouble(this.south);
        dest.writeDouble(this.west);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side alone
     * scrambles every later value.
     */
    protected GeoBounds(Parcel in) {
        this.type = in.readInt();
        this.north = in.readDouble();
        this.east = in.readDouble();
        this.south = in.readDouble();
        this.west = in.readDouble();
    }

    public static final Parcelable.Creator<GeoBounds> CREATOR = new Parcelable.Creator<GeoBounds>() {
        @Override
        public GeoBounds createFromParcel(Parcel source) {
            return new GeoBounds(source);
        }

        @Override
        public GeoBounds[] newArray(int size) {
            return new GeoBounds[size];
        }
    };
}
