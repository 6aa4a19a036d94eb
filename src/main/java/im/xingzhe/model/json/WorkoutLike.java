/*
 * Holds one liking user's profile summary: id, name, avatar, age, sex, total distance, level,
 * medals, team, city, plate and pro name. It is filled either by the JSONObject constructor or,
 * through the @SerializedName keys, by Gson. It is also passed between Android components as a
 * Parcel, and is Serializable. The constructor turns the medal array into a list and also into a
 * joined URL string. The Parcel writer and the Parcel constructor must handle the fields in
 * exactly the same order.
 */
package im.xingzhe.model.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import im.xingzhe.util.JsonUtils;
import im.xingzhe.util.MedalUtils;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkoutLike implements Parcelable, Serializable {

    @SerializedName("user_id")
    private long userId;
    @SerializedName("user_name")
    private String userName;
    @SerializedName("pic_url")
    private String picUrl;
    private int age;
    private int sex;

    @SerializedName("total_distance")
    private long totalDistance;
    @SerializedName("ulevel")
    private int level;

    @SerializedName("medal_small")
    private List<UserAvatarMedal> userAvatarMedals;

    @Expose(deserialize = false, serialize = false)
    private String medalSmall;

    @SerializedName("main_team")
    private String mainTeam;

    @SerializedName("city_name")
    private String cityName;

    @SerializedName("license_number")
    private String plateNum;
    @SerializedName("pro_name")
    private String proName;

    public WorkoutLike() {
    }

    /**
     * The first six keys are read with the strict org.json getters, so a missing or mistyped
     * user_id, user_name, pic_url, age, sex or total_distance throws JSONException and no object
     * is built; the later keys go through JsonUtils helpers or has() checks.
     */
    public WorkoutLike(JSONObject object) throws JSONException {
        setUserId(object.getLong("user_id"));
        setUserName(object.getString("user_name"));
        setPicUrl(object.getString("pic_url"));
        setAge(object.getInt("age"));
        setSex(object.getInt("sex"));
        setTotalDistance(object.getLong("total_distance"));
        setLevel(JsonUtils.getInt("ulevel", object));
        // Medals are only touched when the key exists and JsonUtils returns an array; otherwise
        // both medal fields keep their defaults of null.
        if (object.has("medal_small")) {
            final JSONArray medalJsonArray = JsonUtils.getJSONArray("medal_small", object);
            if (null != medalJsonArray) {
                final List<UserAvatarMedal> userAvatarMedals = MedalUtils.parseUserAvatarMedals(medalJsonArray);
                if (null != userAvatarMedals) {
                    // Joins the URLs with ";" and no trailing separator, so URLs a, b, c give
                    // "a;b;c", one URL gives just "a", and an empty list leaves "".
                    String medalStr = "";
                    for (int i = 0; i < userAvatarMedals.size(); i++) {
                        if (i == userAvatarMedals.size() - 1) {
                            // 最后一个
                            medalStr = medalStr + userAvatarMedals.get(i).getUrl();
                        } else {
                            medalStr = medalStr + userAvatarMedals.get(i).getUrl() + ";";
                        }
                    }
                    setMedalSmall(medalStr);
                } else {
                    // A null parse result stores a null string instead of "", so callers can tell
                    // no list from an empty one.
                    setMedalSmall(null);
                }
                // The parsed list is stored even when null, keeping the list and the joined string
                // in step.
                setUserAvatarMedals(userAvatarMedals);
            }
        }
        // The team value has its last ":" part removed: "Riders:42" becomes "Riders", and "A:B:7"
        // becomes "A:B".
        if(object.has("main_team")) {
            String teamName = JsonUtils.getString("main_team", object);
            if (teamName != null) {
                int index = teamName.lastIndexOf(":");
                // The check needs index > 0, so a value with no colon, or one starting with it
                // such as ":42", is kept unchanged.
                if (index > 0) {
                    teamName = teamName.substring(0, index);
                }
            }
            setMainTeam(teamName);
        }
        // These three optional fields are read through JsonUtils and have no has() guard.
        setCityName(JsonUtils.getString("city_name", object));
        setPlateNum(JsonUtils.getString("license_number", object));
        setProName(JsonUtils.getString("pro_name", object));
    }


    public String getProName() {
        return proName;
    }

    public void setProName(String proName) {
        this.proName = proName;
    }

    public String getPlateNum() {
        return plateNum;
    }

    public void setPlateNum(String plateNum) {
        this.plateNum = plateNum;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getMedalSmall() {
        return medalSmall;
    }

    public void setMedalSmall(String medalSmall) {
        this.medalSmall = medalSmall;
    }

    public List<UserAvatarMedal> getUserAvatarMedals() {
        return userAvatarMedals;
    }

    public void setUserAvatarMedals(List<UserAvatarMedal> userAvatarMedals) {
        this.userAvatarMedals = userAvatarMedals;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getUserName() {
        return userName;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }


    public int getAge() {
        return age;
    }

    public int getSex() {
        return sex;
    }

    public long getTotalDistance() {
        return totalDistance;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setTotalDistance(long totalDistance) {
        this.totalDistance = totalDistance;
    }

    public String getMainTeam() {
        return mainTeam;
    }

    public void setMainTeam(String mainTeam) {
        this.mainTeam = mainTeam;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    /**
     * Returns 0 because the Parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the wire format; the Parcel constructor below must read the same
     * types in the same order, or every later field is misread.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.userId);
        dest.writeString(this.userName);
        dest.writeString(this.picUrl);
        dest.writeInt(this.age);
        dest.writeInt(this.sex);
        dest.writeLong(this.totalDistance);
        dest.writeInt(this.level);
        // A typed list is written with its size, or -1 when null, so a null medal list comes back
        // as null.
        dest.writeTypedList(this.userAvatarMedals);
        dest.writeString(this.medalSmall);
        dest.writeString(this.mainTeam);
        dest.writeString(this.cityName);
        dest.writeString(this.plateNum);
        dest.writeString(this.proName);
    }

    /**
     * Reads the fields in the order writeToParcel wrote them; protected so that outside code
     * builds objects through CREATOR.
     */
    protected WorkoutLike(Parcel in) {
        this.userId = in.readLong();
        this.userName = in.readString();
        this.picUrl = in.readString();
        this.age = in.readInt();
        this.sex = in.readInt();
        this.totalDistance = in.readLong();
        this.level = in.readInt();
        this.userAvatarMedals = in.createTypedArrayList(UserAvatarMedal.CREATOR);
        this.medalSmall = in.readString();
        this.mainTeam = in.readString();
        this.cityName = in.readString();
        this.plateNum = in.readString();
        this.proName = in.readString();
    }

    /**
     * Android uses this static CREATOR to rebuild objects and arrays from a Parcel; Parcelable
     * requires it.
     */
    public static final Parcelable.Creator<WorkoutLike> CREATOR = new Parcelable.Creator<WorkoutLike>() {
        @Override
        public WorkoutLike createFromParcel(Parcel source) {
            return new WorkoutLike(source);
        }

        @Override
        public WorkoutLike[] newArray(int size) {
            return new WorkoutLike[size];
        }
    };
}
