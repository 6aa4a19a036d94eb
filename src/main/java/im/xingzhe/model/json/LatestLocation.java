/*
 * Holds one user's last reported position: coordinates, time, speed and a status code. It can be
 * built from a JSON object, copied from another instance, or passed between Android components as
 * a Parcelable. The JSON constructor fills the plain fields first and attaches the user last. It
 * does so because attaching a user whose id equals the current app user's id also stores this
 * record's status in AppSettings. writeToParcel and the Parcel constructor must keep the same
 * field order.
 */
package im.xingzhe.model.json;

import android.os.Parcel;
import android.os.Parcelable;

import im.xingzhe.App;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.util.JsonUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 最新地理位置
 *
 */
public class LatestLocation implements Parcelable {

    /**
     * Set through setServerUser, which must not receive null because it reads the user id at once.
     */
    private ServerUser serverUser;

    private double latitude;
    private double longitude;
    private Date dateTime;
    private double speed;
    private int status;

    public LatestLocation() {

    }

    /**
     * Shallow copy: the new instance shares the same ServerUser and Date objects with the source.
     */
    public LatestLocation(LatestLocation location) {
        serverUser = location.serverUser;
        latitude = location.latitude;
        longitude = location.longitude;
        dateTime = location.dateTime;
        speed = location.speed;
        status = location.status;
    }

    //实例化实体对象
    public LatestLocation(JSONObject json) throws JSONException {
        JSONObject userJson = JsonUtils.getJSONObject("user", json);
        ServerUser user = new ServerUser(userJson);
        setLatitude(JsonUtils.getDouble("latitude", json));
        setLongitude(JsonUtils.getDouble("longitude", json));
        setDateTime(JsonUtils.getLong("time", json));
        setSpeed(JsonUtils.getDouble("speed", json));
        setStatus(JsonUtils.getInt("status", json));
        // Kept last because setServerUser reads getStatus(), so status must already hold the JSON
        // value rather than the default 0.
        setServerUser(user);
    }

    public ServerUser getServerUser() {
        return serverUser;
    }

    public void setServerUser(ServerUser serverUser) {
        this.serverUser = serverUser;
        // Only a record about the signed-in user updates the shared user status; records about
        // other users leave the settings alone.
        if(serverUser.getUserId() == App.getInstance().getCurrentUserId()) {
            AppSettings.getInstance().setUserStatus(getStatus());
        }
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

    public Date getDateTime() {
        return dateTime;
    }

    /**
     * The JSON "time" value goes straight into Date, which reads it as milliseconds since the
     * epoch.
     */
    public void setDateTime(long time) {
        this.dateTime = new Date(time);
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.serverUser, flags);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        // -1 stands for a missing date, and the Parcel constructor turns -1 back into null.
        dest.writeLong(dateTime != null ? dateTime.getTime() : -1);
        dest.writeDouble(this.speed);
        dest.writeInt(this.status);
    }

    protected LatestLocation(Parcel in) {
        // Reads in exactly the order writeToParcel writes; changing one side without the other
        // mixes up the fields.
        this.serverUser = in.readParcelable(ServerUser.class.getClassLoader());
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        long tmpDateTime = in.readLong();
        this.dateTime = tmpDateTime == -1 ? null : new Date(tmpDateTime);
        this.speed = in.readDouble();
        this.status = in.readInt();
    }

    public static final Creator<LatestLocation> CREATOR = new Creator<LatestLocation>() {
        @Override
        public LatestLocation createFromParcel(Parcel source) {
            return new LatestLocation(source);
        }

        @Override
        public LatestLocation[] newArray(int size) {
            return new LatestLocation[size];
        }
    };
}
