/*
 * Mutable latitude/longitude pair tagged with one of three coordinate systems: WGS84 (earth),
 * GCJ-02 (common) or BD09 (Baidu). Each toX method dispatches on the point's own type to a
 * CoordinateTransform routine, or returns this when the point is already in the target system. The
 * force flag turns that no-op case into a new copy. toType routes to the toX methods by target,
 * and the Parcelable members serialise type, latitude and longitude in a fixed order.
 */
package im.xingzhe.model.map;

import android.os.Parcel;
import android.os.Parcelable;

import im.xingzhe.util.map.CoordinateTransform;

public class GeoPoint implements IGeoPoint
{

    private int type;
    private double latitude;
    private double longitude;

    public GeoPoint(int type, double latitude, double longitude) {
        this.type = type;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public static GeoPoint fromBaidu(double latitude, double longitude)
    {
        return new GeoPoint(TYPE_BAIDU, latitude, longitude);
    }

    public static GeoPoint fromEarth(double latitude, double longitude)
    {
        return new GeoPoint(TYPE_EARTH, latitude, longitude);
    }

    public static GeoPoint fromCommon(double latitude, double longitude)
    {
        return new GeoPoint(TYPE_COMMON, latitude, longitude);
    }

    /**
     * The no-argument forms pass force as false, so they may return this same instance.
     */
    @Override
    public IGeoPoint toBaidu()
    {
        return toBaidu(false);
    }

    @Override
    public IGeoPoint toCommon()
    {
        return toCommon(false);
    }

    @Override
    public IGeoPoint toEarth()
    {
        return toEarth(false);
    }

    @Override
    public IGeoPoint toBaidu(boolean force)
    {
        IGeoPoint result = this;
        // Dispatches on the source system. A Baidu point is returned as is, while GCJ-02 and WGS84
        // points each go through their own transform. Any other type reaches the throw below
        // rather than passing through unconverted.
        if(type == IGeoPoint.TYPE_BAIDU)
            result = this;
        else if(type == IGeoPoint.TYPE_COMMON)
            result = CoordinateTransform.gcjToBaidu(this);
        else if(type == IGeoPoint.TYPE_EARTH)
            result = CoordinateTransform.wgs84ToBd09(this);
        else
        {
            throw new IllegalArgumentException("illegal geo point type :" + type);
        }

        // force applies only when no conversion happened. It yields a separate Baidu copy, so a
        // later reuse on the result cannot change this point.
        if(result == this && force)
            result = fromBaidu(result.getLatitude(), result.getLongitude());

        return result;
    }

    @Override
    public IGeoPoint toCommon(boolean force)
    {
        IGeoPoint result = this;
        // Mirrors toBaidu: a Baidu or WGS84 source is transformed, a GCJ-02 source is returned as
        // is, and an unknown type throws.
        if(type == IGeoPoint.TYPE_BAIDU)
            result = CoordinateTransform.bd09ToGcj02(this);
        else if(type == IGeoPoint.TYPE_COMMON)
            result = this;
        else if(type == IGeoPoint.TYPE_EARTH) {
            result = CoordinateTransform.wgs84ToGcj02Safe(this);
        } else {
            throw new IllegalArgumentException("illegal geo point type :" + type);
        }

        if(result == this && force) {
            result = fromCommon(result.getLatitude(), result.getLongitude());
        }

        return result;
    }

    @Override
    public IGeoPoint toEarth(boolean force)
    {
        IGeoPoint result = this;
        // Same pattern for WGS84: only an earth-type source skips the transform, and force then
        // makes a fresh fromEarth copy.
        if(type == IGeoPoint.TYPE_BAIDU)
            result = CoordinateTransform.bd09ToWgs84(this);
        else if(type == IGeoPoint.TYPE_COMMON)
            result = CoordinateTransform.gcj02ToWgs84Safe(this);
        else if(type == IGeoPoint.TYPE_EARTH)
            result = this;
        else
        {
            throw new IllegalArgumentException("illegal geo point type :" + type);
        }


        if(result == this && force)
            result = fromEarth(result.getLatitude(), result.getLongitude());

        return result;
    }

    @Override
    public IGeoPoint toType(int type) {
        // An unknown target falls out of the switch and returns this unchanged, whereas the toX
        // methods throw for an unknown source type. Every branch passes force as false.
        switch (type) {
            case TYPE_EARTH:
                return toEarth(false);
            case TYPE_COMMON:
                return toCommon(false);
            case TYPE_BAIDU:
                return toBaidu(false);
        }
        return this;
    }

    /**
     * Overwrites the coordinates in place and keeps type. Any holder of this instance, including a
     * caller given it by a toX call without force, sees the new values.
     */
    public IGeoPoint reuse(double latitude, double longitude) {

        this.latitude = latitude;
        this.longitude = longitude;

        return this;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
    }

    /**
     * Field order must match writeToParcel exactly: type, latitude, then longitude.
     */
    protected GeoPoint(Parcel in) {
        this.type = in.readInt();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
    }

    public static final Parcelable.Creator<GeoPoint> CREATOR = new Parcelable.Creator<GeoPoint>() {
        @Override
        public GeoPoint createFromParcel(Parcel source) {
            return new GeoPoint(source);
        }

        @Override
        public GeoPoint[] newArray(int size) {
            return new GeoPoint[size];
        }
    };
}
