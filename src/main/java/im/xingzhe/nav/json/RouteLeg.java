/*
 * Describes one leg of a route: its distance and duration, start and end addresses and
 * coordinates, intermediate waypoints, and the ordered steps that Route.getAllSteps concatenates
 * across legs. Fields are filled from snake_case JSON keys through fastjson annotations. The leg
 * is carried between components as a Parcelable, and the nested WayPoint type follows the same
 * pattern.
 */
package im.xingzhe.nav.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

public class RouteLeg implements Parcelable {

    /**
     * Both use the value-pair type nested in RouteStep, so the leg relies on that type's own
     * parcel format.
     */
    private RouteStep.IntValuePair distance;
    private RouteStep.IntValuePair duration;

    @JSONField(name = "start_address")
    private String startAddress;

    @JSONField(name = "end_address")
    private String endAddress;

    @JSONField(name = "start_location")
    private RoutePoint startLocation;

    @JSONField(name = "end_location")
    private RoutePoint endLocation;

    /**
     * Waypoints the leg passes through between its start and end. They are parcelled as a typed
     * array, so a null array stays null.
     */
    @JSONField(name = "via_waypoint")
    private WayPoint[] viaWayPoint;

    /**
     * Steps in travel order. Route.getAllSteps appends them as they are after earlier legs' steps,
     * so changing this array after that call is not reflected in the cached list there.
     */
    private RouteStep[] steps;

    public RouteStep.IntValuePair getDistance() {
        return distance;
    }

    public void setDistance(RouteStep.IntValuePair distance) {
        this.distance = distance;
    }

    public RouteStep.IntValuePair getDuration() {
        return duration;
    }

    public void setDuration(RouteStep.IntValuePair duration) {
        this.duration = duration;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public void setStartAddress(String startAddress) {
        this.startAddress = startAddress;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public void setEndAddress(String endAddress) {
        this.endAddress = endAddress;
    }

    public RoutePoint getStartLocation() {
        return startLocation;
    }

    public void setStartLocation(RoutePoint startLocation) {
        this.startLocation = startLocation;
    }

    public RoutePoint getEndLocation() {
        return endLocation;
    }

    public void setEndLocation(RoutePoint endLocation) {
        this.endLocation = endLocation;
    }

    public WayPoint[] getViaWayPoint() {
        return viaWayPoint;
    }

    public void setViaWayPoint(WayPoint[] viaWayPoint) {
        this.viaWayPoint = viaWayPoint;
    }

    public RouteStep[] getSteps() {
        return steps;
    }

    public void setSteps(RouteStep[] steps) {
        this.steps = steps;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the reads in RouteLeg(Parcel). Distance and duration go
     * through writeParcelable, which records their class, and are read back with that class's
     * loader.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.distance, flags);
        dest.writeParcelable(this.duration, flags);
        dest.writeString(this.startAddress);
        dest.writeString(this.endAddress);
        dest.writeParcelable(this.startLocation, flags);
        dest.writeParcelable(this.endLocation, flags);
        dest.writeTypedArray(this.viaWayPoint, flags);
        dest.writeTypedArray(this.steps, flags);
    }

    public RouteLeg() {
    }

    protected RouteLeg(Parcel in) {
        this.distance = in.readParcelable(RouteStep.IntValuePair.class.getClassLoader());
        this.duration = in.readParcelable(RouteStep.IntValuePair.class.getClassLoader());
        this.startAddress = in.readString();
        this.endAddress = in.readString();
        this.startLocation = in.readParcelable(RoutePoint.class.getClassLoader());
        this.endLocation = in.readParcelable(RoutePoint.class.getClassLoader());
        this.viaWayPoint = in.createTypedArray(WayPoint.CREATOR);
        this.steps = in.createTypedArray(RouteStep.CREATOR);
    }

    public static final Creator<RouteLeg> CREATOR = new Creator<RouteLeg>() {
        @Override
        public RouteLeg createFromParcel(Parcel source) {
            return new RouteLeg(source);
        }

        @Override
        public RouteLeg[] newArray(int size) {
            return new RouteLeg[size];
        }
    };

    /**
     * A waypoint placed relative to the leg's steps: a location plus the JSON fields step_index
     * and step_interpolation. The fields are package-private, so other classes in this package may
     * set them directly without the setters.
     */
    public static class WayPoint implements Parcelable {

        RoutePoint location;

        /**
         * Index into this leg's steps array, as read from JSON; it is not range-checked here.
         */
        @JSONField(name = "step_index")
        int index;

        /**
         * Fractional position attached to the step above, read from step_interpolation and stored
         * as given, without clamping.
         */
        @JSONField(name = "step_interpolation")
        double interpolation;

        public RoutePoint getLocation() {
            return location;
        }

        public void setLocation(RoutePoint location) {
            this.location = location;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public double getInterpolation() {
            return interpolation;
        }

        public void setInterpolation(double interpolation) {
            this.interpolation = interpolation;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes location, then index, then interpolation. The Parcel constructor reads them back
         * in this exact order, and reading a double as an int would corrupt every later field.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.location, flags);
            dest.writeInt(this.index);
            dest.writeDouble(this.interpolation);
        }

        public WayPoint() {
        }

        protected WayPoint(Parcel in) {
            this.location = in.readParcelable(RoutePoint.class.getClassLoader());
            this.index = in.readInt();
            this.interpolation = in.readDouble();
        }

        public static final Creator<WayPoint> CREATOR = new Creator<WayPoint>() {
            @Override
            public WayPoint createFromParcel(Parcel source) {
                return new WayPoint(source);
            }

            @Override
            public WayPoint[] newArray(int size) {
                return new WayPoint[size];
            }
        };
    }
}
