/*
 * Holds one planned route, parsed from JSON by fastjson and passed between Android components as a
 * Parcelable. A route is split into legs, each with its own steps, and getAllSteps flattens those
 * steps into one cached list in leg order. Turn instructions arrive as maneuver strings, which
 * parseManeuverType maps to the integer TURN_TYPE codes. The nested Bounds type follows the same
 * parcel pattern as the outer class, so each writeToParcel and its matching Parcel constructor
 * must handle fields in the same order.
 */
package im.xingzhe.nav.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Route implements Parcelable {

    /**
     * Codes returned by parseManeuverType; 0 is also the result for null or unrecognized maneuver
     * text.
     */
    public static final int TURN_TYPE_NONE = 0;
    public static final int TURN_TYPE_SLIGHT_LEFT = 1;
    public static final int TURN_TYPE_LEFT = 2;
    public static final int TURN_TYPE_SHARP_LEFT = 3;
    public static final int TURN_TYPE_SLIGHT_RIGHT = 4;
    public static final int TURN_TYPE_RIGHT = 5;
    public static final int TURN_TYPE_SHARP_RIGHT = 6;
    public static final int TURN_TYPE_RAMP_LEFT = 7;
    public static final int TURN_TYPE_RAMP_RIGHT = 8;
    public static final int TURN_TYPE_MERGE = 9;
    public static final int TURN_TYPE_STRAIGHT = 10;
    public static final int TURN_TYPE_UTURN_LEFT = 11;
    public static final int TURN_TYPE_UTURN_RIGHT = 12;
    public static final int TURN_TYPE_ROUNDABOUT_LEFT = 13;
    public static final int TURN_TYPE_ROUNDABOUT_RIGHT = 14;
    public static final int TURN_TYPE_FORK_LEFT = 15;
    public static final int TURN_TYPE_FORK_RIGHT = 16;

    /**
     * Maps a maneuver string to a TURN_TYPE code by exact, case-sensitive match. For example,
     * "ramp-left" gives 7, while "Turn-Left", an empty string or null all fall through to
     * TURN_TYPE_NONE.
     */
    public static int parseManeuverType(String maneuver) {
        if (maneuver == null) return TURN_TYPE_NONE;
        switch (maneuver) {
            case "turn-left": {
                return TURN_TYPE_LEFT;
            }
            case "turn-right": {
                return TURN_TYPE_RIGHT;
            }
            case "straight": {
                return TURN_TYPE_STRAIGHT;
            }
            case "turn-slight-left": {
                return TURN_TYPE_SLIGHT_LEFT;
            }
            case "turn-slight-right": {
                return TURN_TYPE_SLIGHT_RIGHT;
            }
            case "turn-sharp-left": {
                return TURN_TYPE_SHARP_LEFT;
            }
            case "turn-sharp-right": {
                return TURN_TYPE_SHARP_RIGHT;
            }
            case "merge": {
                return TURN_TYPE_MERGE;
            }
            case "ramp-right": {
                return TURN_TYPE_RAMP_RIGHT;
            }
            case "ramp-left": {
                return TURN_TYPE_RAMP_LEFT;
            }
            case "uturn-left": {
                return TURN_TYPE_UTURN_LEFT;
            }
            case "uturn-right": {
                return TURN_TYPE_UTURN_RIGHT;
            }
            case "roundabout-left": {
                return TURN_TYPE_ROUNDABOUT_LEFT;
            }
            case "roundabout-right": {
                return TURN_TYPE_ROUNDABOUT_RIGHT;
            }
            case "fork-left": {
                return TURN_TYPE_FORK_LEFT;
            }
            case "fork-right": {
                return TURN_TYPE_FORK_RIGHT;
            }
        }
        return TURN_TYPE_NONE;
    }

    /**
     * Identifies which planner produced the route. It is stored in parcels by ordinal, so
     * reordering or inserting constants changes how already-written parcels are read back.
     */
    public enum PlanSource {
        Google, Baidu
    }

    private Bounds bounds;
    private String copyrights;
    /**
     * JSON keys are snake_case, and JSONField maps them onto these camel-case fields.
     */
    @JSONField(name = "overview_path")
    private RoutePoint[] overviewPath;
    @JSONField(name = "overview_polyline")
    private RoutePolyline overviewPolyline;
    private String summary;
    private String[] warnings;
    private RouteLeg[] legs;
    /**
     * Derived from legs rather than read from JSON, so it is excluded from serialization, but it
     * is still written to parcels.
     */
    @JSONField(serialize = false)
    private List<RouteStep> allSteps;
    /**
     * Starts as the first PlanSource constant. JSON or setPlanSource may replace it, and null is
     * allowed, as the parcel code shows.
     */
    private PlanSource planSource = PlanSource.Google;

    public Route() {
    }

    @Override
    public String toString() {
        // Prints the encoded polyline points and only the number of legs, not the legs' contents.
        return "route[" + summary + "  path = " + (overviewPolyline == null ? "null" : overviewPolyline.getPoints()) + " legs = " + (legs == null? "null": legs.length) + " - " + copyrights + "]";
    }

    /**
     * Built on the first call by concatenating every leg's steps in leg order; legs with 3 and 2
     * steps yield a 5-element list. The result is cached, so later setLegs calls do not change
     * what is returned, and a route read from a parcel reuses the parcelled list.
     */
    public List<RouteStep> getAllSteps() {
        if (allSteps == null) {
            // With zero legs an empty list is cached, so the flattening is not attempted again.
            if (legs.length == 0) {
                allSteps = new ArrayList<>(0);
            } else {
                allSteps = new ArrayList<>();
                for (RouteLeg leg: legs) {
                    allSteps.addAll(Arrays.asList(leg.getSteps()));
                }
            }
        }
        return allSteps;
    }



    public Bounds getBounds() {
        return bounds;
    }

    public void setBounds(Bounds bounds) {
        this.bounds = bounds;
    }

    public String getCopyrights() {
        return copyrights;
    }

    public void setCopyrights(String copyrights) {
        this.copyrights = copyrights;
    }

    public RoutePoint[] getOverviewPath() {
        return overviewPath;
    }

    public void setOverviewPath(RoutePoint[] overviewPath) {
        this.overviewPath = overviewPath;
    }

    public RoutePolyline getOverviewPolyline() {
        return overviewPolyline;
    }

    public void setOverviewPolyline(RoutePolyline overviewPolyline) {
        this.overviewPolyline = overviewPolyline;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String[] getWarnings() {
        return warnings;
    }

    public void setWarnings(String[] warnings) {
        this.warnings = warnings;
    }

    public RouteLeg[] getLegs() {
        return legs;
    }

    public void setLegs(RouteLeg[] legs) {
        this.legs = legs;
    }

    public PlanSource getPlanSource() {
        return this.planSource;
    }

    public void setPlanSource(PlanSource planSource) {
        this.planSource = planSource;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here is the wire format. The Parcel constructor reads the same sequence,
        // so any added field must go in the same position in both.
        dest.writeParcelable(this.bounds, flags);
        dest.writeString(this.copyrights);
        dest.writeTypedArray(this.overviewPath, flags);
        dest.writeParcelable(this.overviewPolyline, flags);
        dest.writeString(this.summary);
        dest.writeStringArray(this.warnings);
        dest.writeTypedArray(this.legs, flags);
        // A null cache is written as a null marker and comes back null, so getAllSteps rebuilds it
        // after unparcelling.
        dest.writeTypedList(this.allSteps);
        // -1 encodes a null source; otherwise the enum ordinal is written, so the second constant
        // writes 1.
        dest.writeInt(this.planSource == null ? -1 : this.planSource.ordinal());
    }

    protected Route(Parcel in) {
        this.bounds = in.readParcelable(Bounds.class.getClassLoader());
        this.copyrights = in.readString();
        this.overviewPath = in.createTypedArray(RoutePoint.CREATOR);
        this.overviewPolyline = in.readParcelable(RoutePolyline.class.getClassLoader());
        this.summary = in.readString();
        this.warnings = in.createStringArray();
        this.legs = in.createTypedArray(RouteLeg.CREATOR);
        this.allSteps = in.createTypedArrayList(RouteStep.CREATOR);
        int tmpPlanSource = in.readInt();
        // Indexes values() directly, so an ordinal outside the current enum throws.
        this.planSource = tmpPlanSource == -1 ? null : PlanSource.values()[tmpPlanSource];
    }

    public static final Creator<Route> CREATOR = new Creator<Route>() {
        @Override
        public Route createFromParcel(Parcel source) {
            return new Route(source);
        }

        @Override
        public Route[] newArray(int size) {
            return new Route[size];
        }
    };

    /**
     * Corners of the route's bounding box. Two pairs of corner fields differ only in
     * capitalisation, and each pair has its own accessors. Neither pair falls back to the other,
     * and all four are parcelled, so code reading corners must use the pair the JSON actually
     * filled.
     */
    public static class Bounds implements Parcelable {
        RoutePoint northEast;
        RoutePoint southWest;
        RoutePoint northeast;
        RoutePoint southwest;

        public RoutePoint getNorthEast() {
            return northEast;
        }

        public void setNorthEast(RoutePoint northEast) {
            this.northEast = northEast;
        }

        public RoutePoint getSouthWest() {
            return southWest;
        }

        public void setSouthWest(RoutePoint southWest) {
            this.southWest = southWest;
        }

        public RoutePoint getNortheast() {
            return northeast;
        }

        public void setNortheast(RoutePoint northeast) {
            this.northeast = northeast;
        }

        public RoutePoint getSouthwest() {
            return southwest;
        }

        public void setSouthwest(RoutePoint southwest) {
            this.southwest = southwest;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes all four corners, null or not, in the order the Parcel constructor reads
            // them.
            dest.writeParcelable(this.northEast, flags);
            dest.writeParcelable(this.southWest, flags);
            dest.writeParcelable(this.northeast, flags);
            dest.writeParcelable(this.southwest, flags);
        }

        public Bounds() {
        }

        protected Bounds(Parcel in) {
            this.northEast = in.readParcelable(RoutePoint.class.getClassLoader());
            this.southWest = in.readParcelable(RoutePoint.class.getClassLoader());
            this.northeast = in.readParcelable(RoutePoint.class.getClassLoader());
            this.southwest = in.readParcelable(RoutePoint.class.getClassLoader());
        }

        public static final Creator<Bounds> CREATOR = new Creator<Bounds>() {
            @Override
            public Bounds createFromParcel(Parcel source) {
                return new Bounds(source);
            }

            @Override
            public Bounds[] newArray(int size) {
                return new Bounds[size];
            }
        };
    }
}
