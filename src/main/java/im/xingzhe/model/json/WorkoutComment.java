/*
 * Represents a comment left on a workout: author details, text, images, an informed user's id,
 * name and image URL, and the author's medals. It is built either by fastjson through the field
 * annotations or by the JSONObject constructor. That constructor reads the core keys strictly and
 * the rest through JsonUtils, and it also flattens the medal list into one ';'-joined URL string
 * stored in medalSmall. Both the list and the joined string are then parcelled in a fixed order
 * that the Parcel constructor mirrors.
 */
package im.xingzhe.model.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.orm.dsl.Ignore;

import im.xingzhe.util.JsonUtils;
import im.xingzhe.util.MedalUtils;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkoutComment implements Parcelable, Serializable {

    private long id;

    @JSONField(name = "workout_id")
    private long workoutId;

    @JSONField(name = "user_id")
    private long userId;

    @JSONField(name = "ulevel")
    private int level;

    @JSONField(name ="medal_small")
    private List<UserAvatarMedal> userAvatarMedals;

    @Ignore
    private String medalSmall;  //勋章

    @JSONField(name = "user_name")
    private String userName;

    @JSONField(name = "license_number")
    private String plateNum;

    @JSONField(name = "pro_name")
    private String proName;

    private String content;

    @JSONField(name = "pic_url")
    private String picUrl;

    private String image;

    private long time;

    @JSONField(name = "informed_user_id")
    private long informedId;

    @JSONField(name = "informed_user_name")
    private String informedName;

    @JSONField(name = "informed_pic_url")
    private String informedImageUrl;

    public WorkoutComment() {

    }

    /**
     * The keys from id through informed_pic_url use JSONObject getters, which throw JSONException
     * when a key is missing, so those eleven keys are required. ulevel, medal_small,
     * license_number and pro_name are read through JsonUtils or behind a has() check instead.
     */
    public WorkoutComment(JSONObject jsonObject) throws JSONException {
        setId(jsonObject.getLong("id"));
        setWorkoutId(jsonObject.getLong("workout_id"));
        setUserId(jsonObject.getLong("user_id"));
        setUserName(jsonObject.getString("user_name"));
        setContent(jsonObject.getString("content"));
        setPicUrl(jsonObject.getString("pic_url"));
        setImage(jsonObject.getString("image"));
        setTime(jsonObject.getLong("time"));

        setInformedId(jsonObject.getLong("informed_user_id"));
        setInformedName(jsonObject.getString("informed_user_name"));
        setInformedImageUrl(jsonObject.getString("informed_pic_url"));
        setLevel(JsonUtils.getInt("ulevel", jsonObject));
        // If medal_small is absent, or JsonUtils yields no array, neither userAvatarMedals nor
        // medalSmall is touched. Both keep their prior values, which are null for a new object.
        if (jsonObject.has("medal_small")) {
            JSONArray jsonArray = JsonUtils.getJSONArray("medal_small", jsonObject);
            if (jsonArray != null) {
                List<UserAvatarMedal> userAvatarMedals = MedalUtils.parseUserAvatarMedals(jsonArray);
                if (userAvatarMedals != null) {
                    String medlasUrl = "";
                    // Joins the URLs with ';' between them and none after the last. Three medals
                    // with URLs a, b and c give "a;b;c", one medal gives "a", and an empty list
                    // leaves the empty string.
                    for (int i = 0; i < userAvatarMedals.size(); i++) {
                        if (i == userAvatarMedals.size() - 1) {
                            medlasUrl += userAvatarMedals.get(i).getUrl();
                        } else {
                            medlasUrl += (userAvatarMedals.get(i).getUrl() + ";");
                        }
                    }
                    this.setMedalSmall(medlasUrl);
                } else {
                    this.setMedalSmall(null);
                }
                // The list is stored even when it is null, replacing any earlier list, so the list
                // and the joined string above always come from the same parse.
                setUserAvatarMedals(userAvatarMedals);
            }
        }
        setPlateNum(JsonUtils.getString("license_number", jsonObject));
        setProName(JsonUtils.getString("pro_name", jsonObject));
    }

    public long getId() {
        return id;
    }

    public long getWorkoutId() {
        return workoutId;
    }

    public long getUserId() {
        return userId;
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

    public String getUserName() {
        return userName;
    }

    public String getContent() {
        return content;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getImage() {
        return image;
    }

    public long getTime() {
        return time;
    }

    public long getInformedId() {
        return informedId;
    }

    public String getInformedName() {
        return informedName;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setWorkoutId(long workoutId) {
        this.workoutId = workoutId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setInformedId(long informedId) {
        this.informedId = informedId;
    }

    public void setInformedName(String informedName) {
        this.informedName = informedName;
    }

    public String getInformedImageUrl() {
        return informedImageUrl;
    }

    public void setInformedImageUrl(String informedImageUrl) {
        this.informedImageUrl = informedImageUrl;
    }

    public String getPlateNum() {
        return plateNum;
    }

    public void setPlateNum(String plateNum) {
        this.plateNum = plateNum;
    }

    public String getProName() {
        return proName;
    }

    public void setProName(String proName) {
        this.proName = proName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is id, workoutId, userId, userName, level, medal list, medalSmall, content,
        // picUrl, image, time, informedId, informedName, informedImageUrl, plateNum, proName. The
        // Parcel constructor must read the same sequence.
        dest.writeLong(this.id);
        dest.writeLong(this.workoutId);
        dest.writeLong(this.userId);
        dest.writeString(this.userName);
        dest.writeInt(this.level);
        // writeTypedList writes each medal with UserAvatarMedal.writeToParcel and no class name,
        // which is why the reader must pass UserAvatarMedal.CREATOR explicitly.
        dest.writeTypedList(this.userAvatarMedals);
        dest.writeString(this.medalSmall);
        dest.writeString(this.content);
        dest.writeString(this.picUrl);
        dest.writeString(this.image);
        dest.writeLong(this.time);
        dest.writeLong(this.informedId);
        dest.writeString(this.informedName);
        dest.writeString(this.informedImageUrl);
        dest.writeString(this.plateNum);
        dest.writeString(this.proName);
    }
    
    protected WorkoutComment(Parcel in) {
        this.id = in.readLong();
        this.workoutId = in.readLong();
        this.userId = in.readLong();
        this.userName = in.readString();
        this.level = in.readInt();
        // createTypedArrayList reads back the count and the elements written by writeTypedList; a
        // list that was null when written comes back as null.
        this.userAvatarMedals = in.createTypedArrayList(UserAvatarMedal.CREATOR);
        this.medalSmall = in.readString();
        this.content = in.readString();
        this.picUrl = in.readString();
        this.image = in.readString();
        this.time = in.readLong();
        this.informedId = in.readLong();
        this.informedName = in.readString();
        this.informedImageUrl = in.readString();
        this.plateNum = in.readString();
        this.proName = in.readString();
    }

    public static final Creator<WorkoutComment> CREATOR = new Creator<WorkoutComment>() {
        @Override
        public WorkoutComment createFromParcel(Parcel source) {
            return new WorkoutComment(source);
        }

        @Override
        public WorkoutComment[] newArray(int size) {
            return new WorkoutComment[size];
        }
    };
}
