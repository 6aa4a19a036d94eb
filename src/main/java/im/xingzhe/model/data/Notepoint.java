/*
 * A map note of latitude, longitude and an optional title, converted between three forms. The
 * JSONObject constructor and toJson move it to and from JSON, with toJsonArray for a whole list.
 * The Parcel constructor, writeToParcel and CREATOR pass it between Android components, and
 * getLatLng gives a Baidu map point.
 */
package im.xingzhe.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A note of a route file (a point with a text), stored in the route as a json array.
 */
public class Notepoint implements Parcelable {

    private double latitude;
    private double longitude;
    private String title;

    public Notepoint() {
    }

    public Notepoint(JSONObject json) throws JSONException {
        latitude = json.getDouble("latitude");
        longitude = json.getDouble("longitude");
        // A missing title stays null instead of becoming an empty string.
        title = json.optString("title", null);
    }

    public JSONObject toJson() throws JSONException {
        // org.json drops the key when the value put is null, so a note without a title is written
        // with no "title" key, and the constructor reads that back as null.
        return new JSONObject().put("latitude", latitude).put("longitude", longitude).put("title", title);
    }

    public static JSONArray toJsonArray(List<Notepoint> notepoints) {
        JSONArray array = new JSONArray();
        // A note that fails to serialise, such as one with a NaN coordinate, is skipped and its
        // stack trace printed, so the array can hold fewer entries than the list.
        for (Notepoint n : notepoints) {
            try {
                array.put(n.toJson());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }

    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    /**
     * Must read in the order writeToParcel writes: latitude, longitude, title.
     */
    protected Notepoint(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
        title = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(title);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Notepoint> CREATOR = new Creator<Notepoint>() {
        @Override
        public Notepoint createFromParcel(Parcel in) {
            return new Notepoint(in);
        }

        @Override
        public Notepoint[] newArray(int size) {
            return new Notepoint[size];
        }
    };
}
