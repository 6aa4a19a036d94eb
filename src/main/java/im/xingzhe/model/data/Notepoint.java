package im.xingzhe.model.data;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A note of a route file (a point with a text), stored in the route as a json array.
 */
public class Notepoint {

    private double latitude;
    private double longitude;
    private String title;

    public Notepoint() {
    }

    public Notepoint(JSONObject json) throws JSONException {
        latitude = json.getDouble("latitude");
        longitude = json.getDouble("longitude");
        title = json.optString("title", null);
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("latitude", latitude).put("longitude", longitude).put("title", title);
    }

    public static JSONArray toJsonArray(List<Notepoint> notepoints) {
        JSONArray array = new JSONArray();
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
}
