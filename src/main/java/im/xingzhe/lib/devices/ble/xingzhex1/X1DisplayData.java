/*
 * Carries one set of ride values for the display (distance, speed, cadence, heart rate, altitude,
 * gear, battery and status) and is Parcelable so it can cross Binder calls in
 * RemoteXingZheX1Controller.
 */
package im.xingzhe.lib.devices.ble.xingzhex1;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The constructor taking a Parcel must read fields in exactly the order writeToParcel writes them:
 * distance, speed, cadence, heartRate, altitude, gear, battery, status.
 */
public class X1DisplayData implements Parcelable {

    private double distance;
    private double speed;
    private int cadence;
    private int heartRate;
    private double altitude;
    /**
     * The three short fields are parcelled as ints and narrowed back with a cast, so every short
     * round-trips exactly; for example, a gear of 3 is written as int 3 and read back as (short)
     * 3.
     */
    private short gear;
    private short battery;
    private short status;

    /**
     * Fields start at zero until set.
     */
    public X1DisplayData() {
    }

    protected X1DisplayData(Parcel in) {
        distance = in.readDouble();
        speed = in.readDouble();
        cadence = in.readInt();
        heartRate = in.readInt();
        altitude = in.readDouble();
        gear = (short) in.readInt();
        battery = (short) in.readInt();
        status = (short) in.readInt();
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public int getCadence() {
        return cadence;
    }

    public void setCadence(int cadence) {
        this.cadence = cadence;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public short getGear() {
        return gear;
    }

    public void setGear(short gear) {
        this.gear = gear;
    }

    public short getBattery() {
        return battery;
    }

    public void setBattery(short battery) {
        this.battery = battery;
    }

    public short getStatus() {
        return status;
    }

    public void setStatus(short status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Doubles are written at full precision, so distance, speed and altitude come back
        // unchanged.
        dest.writeDouble(distance);
        dest.writeDouble(speed);
        dest.writeInt(cadence);
        dest.writeInt(heartRate);
        dest.writeDouble(altitude);
        dest.writeInt(gear);
        dest.writeInt(battery);
        dest.writeInt(status);
    }

    /**
     * The Stub's onTransact uses this CREATOR to rebuild the object when the leading presence flag
     * is non-zero.
     */
    public static final Parcelable.Creator<X1DisplayData> CREATOR = new Parcelable.Creator<X1DisplayData>() {
        @Override
        public X1DisplayData createFromParcel(Parcel in) {
            return new X1DisplayData(in);
        }

        @Override
        public X1DisplayData[] newArray(int size) {
            // Returns an array of nulls of the requested size, as Parcelable.Creator requires for
            // typed array unparcelling.
            return new X1DisplayData[size];
        }
    };
}
