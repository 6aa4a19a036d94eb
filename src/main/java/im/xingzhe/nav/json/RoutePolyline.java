/*
 * Holds an encoded polyline string and decodes it into LatLng points when asked. Only the string
 * is stored, sent to JSON and parcelled, so every getPolyPath call decodes the string again.
 */
package im.xingzhe.nav.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 编码折线（JSON: {"points": "<encoded polyline>"}，Google 折线编码算法，精度 1e-5）
 */
public class RoutePolyline implements Parcelable {

    private String points;

    public RoutePolyline() {
    }

    public RoutePolyline(String points) {
        this.points = points;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    /**
     * Decodes the encoded points; an empty list when there are none.
     */
    @JSONField(serialize = false)
    public List<LatLng> getPolyPath() {
        List<LatLng> path = new ArrayList<>();
        if (points == null) {
            return path;
        }
        // lat and lng accumulate the deltas, because each encoded pair after the first is an
        // offset from the previous point.
        int index = 0, lat = 0, lng = 0;
        while (index < points.length()) {
            int[] delta = new int[2];
            for (int k = 0; k < 2; k++) {
                int b, shift = 0, result = 0;
                do {
                    // Each char carries 5 bits once 63 is subtracted; a value with bit 0x20 set
                    // means more chunks follow, and chunks arrive low bits first.
                    b = points.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20 && index < points.length());
                // Bit 0 holds the sign. For example, "A" gives b = 2, result 2 and delta 1, while
                // "@" gives result 1 and so delta = ~0 = -1; the pair "A@" therefore decodes to
                // (0.00001, -0.00001).
                delta[k] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += delta[0];
            lng += delta[1];
            path.add(new LatLng(lat / 1E5, lng / 1E5));
        }
        return path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.points);
    }

    protected RoutePolyline(Parcel in) {
        this.points = in.readString();
    }

    public static final Creator<RoutePolyline> CREATOR = new Creator<RoutePolyline>() {
        @Override
        public RoutePolyline createFromParcel(Parcel source) {
            return new RoutePolyline(source);
        }

        @Override
        public RoutePolyline[] newArray(int size) {
            return new RoutePolyline[size];
        }
    };
}
