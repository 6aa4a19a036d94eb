/*
 * Holds one medal shown on a user's avatar: an image URL, a numeric id and a level. It can be
 * filled three ways: by fastjson or Gson through the field annotations, by the JSONObject
 * constructor, or from an Android Parcel through CREATOR. writeToParcel produces the layout that
 * the Parcel constructor reads back.
 */
package im.xingzhe.model.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.google.gson.annotations.SerializedName;

import im.xingzhe.util.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 用户徽章数据bean
 */
public class UserAvatarMedal implements Parcelable, Serializable {

    /**
     * Both annotations map the same wire key, so fastjson and Gson read "url", "mid" and "mlevel"
     * into these fields just as the JSONObject constructor does.
     */
    @JSONField(name = "url")
    @SerializedName("url")
    private String medalUrl;

    @JSONField(name = "mid")
    @SerializedName("mid")
    private long medalId;

    @JSONField(name = "mlevel")
    @SerializedName("mlevel")
    private int medalLevel;

    public UserAvatarMedal() {}

    public UserAvatarMedal(JSONObject jsonObject) {
        // Every key is read through JsonUtils rather than JSONObject getters, so this constructor
        // declares no JSONException.
        setUrl(JsonUtils.getString("url", jsonObject));
        setMedalId(JsonUtils.getLong("mid", jsonObject));
        setMedalLevel(JsonUtils.getInt("mlevel", jsonObject));
    }

    public String getUrl() {
        return medalUrl;
    }

    public long getMedalId() {
        return medalId;
    }

    public int getMedalLevel() {
        return medalLevel;
    }

    public void setUrl(String url) {
        medalUrl = url;
    }

    public void setMedalId(long id) {
        medalId = id;
    }

    public void setMedalLevel(int level) {
        medalLevel = level;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order url, id, level must match the reads in the Parcel constructor exactly;
        // reordering either side shifts every later value.
        dest.writeString(medalUrl);
        dest.writeLong(medalId);
        dest.writeInt(medalLevel);
    }

    public static final Parcelable.Creator<UserAvatarMedal> CREATOR = new Parcelable.Creator<UserAvatarMedal>() {
        @Override
        public UserAvatarMedal createFromParcel(Parcel source) {
            return new UserAvatarMedal(source);
        }

        @Override
        public UserAvatarMedal[] newArray(int size) {
            return new UserAvatarMedal[size];
        }
    };

    public UserAvatarMedal(Parcel in) {
        medalUrl = in.readString();
        medalId = in.readLong();
        medalLevel = in.readInt();
    }
}
