/*
 * Models one step of a directions reply as read from JSON, carries it between Android components
 * as a Parcelable, and measures how far a location lies from the step. The path comes from
 * getPolyPath, which decodes the RoutePolyline once and caches the result in polyPath.
 * calMinDistance reads the path through that getter. The parcel keeps the cache, so a copied step
 * does not need to decode again.
 */
package im.xingzhe.nav.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 路线中的一步（Google Directions 的 step 格式）
 */
public class RouteStep implements Parcelable {

    private IntValuePair distance;
    private IntValuePair duration;
    @JSONField(name = "html_instructions")
    private String htmlInstruction;
    private String startInstruction;
    private String endInstruction;
    private String maneuver;
    /**
     * The JSON keys use snake_case names such as html_instructions and start_location, and these
     * are mapped onto the camel-case fields.
     */
    @JSONField(name = "start_location")
    private RoutePoint startLoc;
    @JSONField(name = "end_location")
    private RoutePoint endLoc;
    private RoutePolyline polyline;
    /**
     * Path used for matching and drawing; decoded from the polyline when not set.
     */
    @JSONField(serialize = false, deserialize = false)
    private List<LatLng> polyPath;

    public RouteStep() {
    }

    public IntValuePair getDistance() {
        return distance;
    }

    public void setDistance(IntValuePair distance) {
        this.distance = distance;
    }

    public IntValuePair getDuration() {
        return duration;
    }

    public void setDuration(IntValuePair duration) {
        this.duration = duration;
    }

    public String getHtmlInstruction() {
        return htmlInstruction;
    }

    public void setHtmlInstruction(String htmlInstruction) {
        this.htmlInstruction = htmlInstruction;
    }

    public String getStartInstruction() {
        return startInstruction;
    }

    public void setStartInstruction(String startInstruction) {
        this.startInstruction = startInstruction;
    }

    public String getEndInstruction() {
        return endInstruction;
    }

    public void setEndInstruction(String endInstruction) {
        this.endInstruction = endInstruction;
    }

    public String getManeuver() {
        return maneuver;
    }

    public void setManeuver(String maneuver) {
        this.maneuver = maneuver;
    }

    public RoutePoint getStartLoc() {
        return startLoc;
    }

    public void setStartLoc(RoutePoint startLoc) {
        this.startLoc = startLoc;
    }

    public RoutePoint getEndLoc() {
        return endLoc;
    }

    public void setEndLoc(RoutePoint endLoc) {
        this.endLoc = endLoc;
    }

    public RoutePolyline getPolyline() {
        return polyline;
    }

    public void setPolyline(RoutePolyline polyline) {
        this.polyline = polyline;
    }

    /**
     * After the first call the cached list is returned even if setPolyline later replaces the
     * polyline; calling setPolyPath(null) makes the next call decode again. When there is no
     * polyline, the cache becomes an empty list.
     */
    @JSONField(serialize = false)
    public List<LatLng> getPolyPath() {
        if (polyPath == null) {
            polyPath = polyline != null ? polyline.getPolyPath() : new ArrayList<LatLng>();
        }
        return polyPath;
    }

    public void setPolyPath(List<LatLng> polyPath) {
        this.polyPath = polyPath;
    }

    /**
     * Shortest distance in metres from the point to this step's path (to its segments, using a
     * local flat projection); Integer.MAX_VALUE when the path is empty.
     */
    public int calMinDistance(LatLng point) {
        List<LatLng> path = getPolyPath();
        double min = Double.MAX_VALUE;
        // kx and ky turn degree offsets into metres around the given point; a degree of longitude
        // shrinks with the cosine of latitude, so at 60° kx is 111320 × 0.5 = 55660 m.
        double kx = 111320 * Math.cos(Math.toRadians(point.latitude));
        double ky = 110540;
        for (int i = 0; i < path.size(); i++) {
            // Coordinates are taken relative to the query point, which puts that point at the
            // origin, with a and b as the segment ends.
            double ax = (path.get(i).longitude - point.longitude) * kx;
            double ay = (path.get(i).latitude - point.latitude) * ky;
            double d = Math.hypot(ax, ay);
            // Each path point counts by its own distance, and every point except the last also by
            // its segment to the next point; a one-point path reduces to the distance to that
            // point.
            if (i + 1 < path.size()) {
                double bx = (path.get(i + 1).longitude - point.longitude) * kx;
                double by = (path.get(i + 1).latitude - point.latitude) * ky;
                double dx = bx - ax, dy = by - ay;
                double len2 = dx * dx + dy * dy;
                // Two equal consecutive points give len2 = 0, and the projection is skipped so
                // that nothing is divided by zero.
                if (len2 > 0) {
                    // t is where the origin projects onto a→b, clamped to [0, 1] so it stays on
                    // the segment. With a = (-10, 5) and b = (10, 5), t = 0.5 and the distance is
                    // hypot(0, 5) = 5 m.
                    double t = Math.max(0, Math.min(1, -(ax * dx + ay * dy) / len2));
                    d = Math.min(d, Math.hypot(ax + t * dx, ay + t * dy));
                }
            }
            min = Math.min(min, d);
        }
        // An empty path leaves min untouched and yields Integer.MAX_VALUE; otherwise the metres
        // are truncated, so 12.9 becomes 12.
        return min == Double.MAX_VALUE ? Integer.MAX_VALUE : (int) min;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.distance, flags);
        dest.writeParcelable(this.duration, flags);
        dest.writeString(this.htmlInstruction);
        dest.writeString(this.startInstruction);
        dest.writeString(this.endInstruction);
        dest.writeString(this.maneuver);
        dest.writeParcelable(this.startLoc, flags);
        dest.writeParcelable(this.endLoc, flags);
        dest.writeParcelable(this.polyline, flags);
        // polyPath is written only as far as it was cached. A null cache is marked by a count of
        // -1, so the reading side keeps it null and decodes lazily later. An empty cached list is
        // written as 0 and stays empty.
        List<LatLng> path = polyPath != null ? polyPath : new ArrayList<LatLng>();
        dest.writeInt(polyPath != null ? path.size() : -1);
        for (LatLng latLng : path) {
            dest.writeDouble(latLng.latitude);
            dest.writeDouble(latLng.longitude);
        }
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a change on either side
     * must be mirrored on the other.
     */
    protected RouteStep(Parcel in) {
        this.distance = in.readParcelable(IntValuePair.class.getClassLoader());
        this.duration = in.readParcelable(IntValuePair.class.getClassLoader());
        this.htmlInstruction = in.readString();
        this.startInstruction = in.readString();
        this.endInstruction = in.readString();
        this.maneuver = in.readString();
        this.startLoc = in.readParcelable(RoutePoint.class.getClassLoader());
        this.endLoc = in.readParcelable(RoutePoint.class.getClassLoader());
        this.polyline = in.readParcelable(RoutePolyline.class.getClassLoader());
        int size = in.readInt();
        // A negative count means nothing was cached, so polyPath stays null.
        if (size >= 0) {
            polyPath = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                polyPath.add(new LatLng(in.readDouble(), in.readDouble()));
            }
        }
    }

    public static final Creator<RouteStep> CREATOR = new Creator<RouteStep>() {
        @Override
        public RouteStep createFromParcel(Parcel source) {
            return new RouteStep(source);
        }

        @Override
        public RouteStep[] newArray(int size) {
            return new RouteStep[size];
        }
    };

    /**
     * 数值与其文字描述（JSON: {"value": .., "text": ".."}）
     */
    public static class IntValuePair implements Parcelable {

        private int value;
        private String text;

        public IntValuePair() {
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.value);
            dest.writeString(this.text);
        }

        protected IntValuePair(Parcel in) {
            this.value = in.readInt();
            this.text = in.readString();
        }

        public static final Creator<IntValuePair> CREATOR = new Creator<IntValuePair>() {
            @Override
            public IntValuePair createFromParcel(Parcel source) {
                return new IntValuePair(source);
            }

            @Override
            public IntValuePair[] newArray(int size) {
                return new IntValuePair[size];
            }
        };
    }
}
