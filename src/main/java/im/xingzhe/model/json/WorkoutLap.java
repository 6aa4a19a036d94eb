/*
 * Holds one lap's duration and speed and passes it between Android components as a Parcelable.
 * writeToParcel writes duration, then speed, and the Parcel constructor reads them back in that
 * same order, so both must change together. The setters allow a lap to be built without a parser.
 */
package im.xingzhe.model.json;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A lap of a workout, from the server's segment list.
 */
public class WorkoutLap implements Parcelable {

    private long duration;
    private double speed;

    public long getDuration() {
        return duration;
    }

    public double getSpeed() {
        return speed;
    }

    /**
     * Class loader handed to readValue when the boxed values are unpacked.
     */
    private static final ClassLoader CL = WorkoutLap.class.getClassLoader();

    public WorkoutLap() {
    }

    /**
     * The Long and Double casts unbox safely because writeToParcel always writes both from
     * primitives; reading them in a different order would throw ClassCastException.
     */
    protected WorkoutLap(Parcel in) {
        duration = (Long) in.readValue(CL);
        speed = (Double) in.readValue(CL);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(duration);
        dest.writeValue(speed);
    }

    /**
     * Android looks up this public static CREATOR to rebuild laps and lap arrays from a Parcel.
     */
    public static final Creator<WorkoutLap> CREATOR = new Creator<WorkoutLap>() {
        @Override
        public WorkoutLap createFromParcel(Parcel in) {
            return new WorkoutLap(in);
        }

        @Override
        public WorkoutLap[] newArray(int size) {
            return new WorkoutLap[size];
        }
    };

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }
}
