/*
 * Medal content for one club news item. Gson fills it from the keys mid, mtitle, mpic and mlevel,
 * and ClubNewsDeserializer picks this class for news type 3. level has only a getter, so parsing
 * is the only way shown to set it.
 */
package im.xingzhe.model.json.club;

import com.google.gson.annotations.SerializedName;

/**
 * NewsContent extends Serializable, so every field here has to stay a serializable type.
 */
public class NewsMedal implements NewsContent {
    // 使用 Json Serialized Name
    @SerializedName("mid")
    private long medalId;
    // 使用 Json Serialized Name
    @SerializedName("mtitle")
    private String medalTitle;
    // 使用 Json Serialized Name
    @SerializedName("mpic")
    private String medalPic;

    // 使用 Json Serialized Name
    @SerializedName("mlevel")
    private int level;

    public long getMedalId() {
        return medalId;
    }

    public void setMedalId(long medalId) {
        this.medalId = medalId;
    }

    public String getMedalTitle() {
        return medalTitle;
    }

    public void setMedalTitle(String medalTitle) {
        this.medalTitle = medalTitle;
    }

    public String getMedalPic() {
        return medalPic;
    }

    public void setMedalPic(String medalPic) {
        this.medalPic = medalPic;
    }

    public int getLevel() {
        return level;
    }

}
