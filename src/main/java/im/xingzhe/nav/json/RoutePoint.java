/*
 * Holds a plain latitude/longitude pair that is filled from JSON, converts it to and from the map
 * library's LatLng, and passes it between Android components as a Parcelable.
 */
package im.xingzhe.nav.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;

/**
 * 路线上的一个点（JSON: {"lat": .., "lng": ..}）
 */
public class RoutePoint implements Parcelable {

    private double lat;
    private double lng;

    /**
     * No-arg constructor for JSON deserialization; both coordinates stay at 0 until they are set.
     */
    public RoutePoint() {
    }

    public RoutePoint(LatLng latLng) {
        this.lat = latLng.latitude;
        this.lng = latLng.longitude;
    }

    public LatLng toLatLng() {
        return new LatLng(lat, lng);
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.lat);
        dest.writeDouble(this.lng);
    }

    /**
     * Reads the two doubles in the order writeToParcel wrote them; swapping the order on either
     * side would exchange latitude and longitude.
     */
    protected RoutePoint(Parcel in) {
        this.lat = in.readDouble();
        this.lng = in.readDouble();
    }

    public static final Creator<RoutePoint> CREATOR = new Creator<RoutePoint>() {
        @Override
        public RoutePoint createFromParcel(Parcel source) {
            return new RoutePoint(source);
        }

        @Override
        public RoutePoint[] newArray(int size) {
            return new RoutePoint[size];
        }
    };
}
