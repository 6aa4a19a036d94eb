/*
 * Holds a map point with coordinates, names and a checkpoint flag. It is built empty, from raw
 * coordinates or from a Baidu LatLng, and passed between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor move all nine fields in one fixed order, so a field
 * that is added or moved must change in both. string() gives a one-line text of the point.
 */
package im.xingzhe.model.json;

import com.baidu.mapapi.model.LatLng;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A chosen point (a place, a route waypoint) with its name and address.
 */
public class BiciLatlng implements Parcelable {

    private String address;
    private String city;
    private String content;
    private String image;
    private double latitude;
    private double longitude;
    private String name;
    private String province;
    private boolean checkPoint;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public boolean isCheckPoint() {
        return checkPoint;
    }

    public void setIsCheckPoint(boolean checkPoint) {
        this.checkPoint = checkPoint;
    }

    /**
     * Class loader handed to readValue when the boxed field values are unpacked.
     */
    private static final ClassLoader CL = BiciLatlng.class.getClassLoader();

    public BiciLatlng() {
    }

    /**
     * Sets only the coordinates; the text fields stay null and checkPoint stays false.
     */
    public BiciLatlng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public BiciLatlng(LatLng latLng) {
        // Copies the LatLng's latitude and longitude; a null argument throws NullPointerException.
        this(latLng.latitude, latLng.longitude);
    }

    /** For the log. */
    public String string() {
        // Null fields print as "null": a point named A at 30.5, 120.1 with nothing else set gives
        // "A (30.5, 120.1) null null null".
        return name + " (" + latitude + ", " + longitude + ") " + province + " " + city + " " + address;
    }

    /**
     * Reads in the exact order writeToParcel wrote. The Double and Boolean casts unbox, which
     * works because those values are always written from primitives and so are never null.
     */
    protected BiciLatlng(Parcel in) {
        address = (String) in.readValue(CL);
        city = (String) in.readValue(CL);
        content = (String) in.readValue(CL);
        image = (String) in.readValue(CL);
        latitude = (Double) in.readValue(CL);
        longitude = (Double) in.readValue(CL);
        name = (String) in.readValue(CL);
        province = (String) in.readValue(CL);
        checkPoint = (Boolean) in.readValue(CL);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(address);
        dest.writeValue(city);
        dest.writeValue(content);
        dest.writeValue(image);
        dest.writeValue(latitude);
        dest.writeValue(longitude);
        dest.writeValue(name);
        dest.writeValue(province);
        dest.writeValue(checkPoint);
    }

    /**
     * Android looks up this public static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<BiciLatlng> CREATOR = new Creator<BiciLatlng>() {
        @Override
        public BiciLatlng createFromParcel(Parcel in) {
            return new BiciLatlng(in);
        }

        @Override
        public BiciLatlng[] newArray(int size) {
            return new BiciLatlng[size];
        }
    };
}
