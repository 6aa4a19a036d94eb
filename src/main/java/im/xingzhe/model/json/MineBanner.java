/*
 * Describes a banner, filled by fastjson from snake_case keys and passed between Android
 * components as a Parcelable. It also serves as a BannerModel, whose methods map onto its fields.
 * The banner type comes from redirect_type and the link from redirect_content, while the event id
 * and name are looked up in the free-form options object. The write order in writeToParcel and the
 * read order in the Parcel constructor must stay identical.
 */
package im.xingzhe.model.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import im.xingzhe.model.BannerModel;

public class MineBanner implements Parcelable, BannerModel {

    private int status;

    @JSONField(name = "redirect_type")
    private int redirectType;
    @JSONField(name = "redirect_pic")
    private String redirectPic;
    @JSONField(name = "down_time")
    private long downTime;
    @JSONField(name = "on_time")
    private long onTime;
    @JSONField(name = "redirect_content")
    private String redirectContent;
    @JSONField(name = "banner_type")
    private String bannerType;
    /**
     * Free-form extra data; only its "id" and "name" keys are read here.
     */
    @JSONField(name = "options")
    private JSONObject options;

    public MineBanner() {
    }

    protected MineBanner(Parcel in) {
        this.status = in.readInt();
        this.redirectType = in.readInt();
        this.redirectPic = in.readString();
        this.downTime = in.readLong();
        this.onTime = in.readLong();
        this.redirectContent = in.readString();
        this.bannerType = in.readString();
        // The options map travels through Java serialization, since fastjson's JSONObject is
        // Serializable, and is cast back on reading.
        this.options = (JSONObject) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.status);
        dest.writeInt(this.redirectType);
        dest.writeString(this.redirectPic);
        dest.writeLong(this.downTime);
        dest.writeLong(this.onTime);
        dest.writeString(this.redirectContent);
        dest.writeString(this.bannerType);
        dest.writeSerializable(this.options);
    }

    @Override
    public int getBannerType() {
        return redirectType;
    }

    @Override
    public long getEventId() {
        // Falls back to 0 when options is missing or has no "id" key; for example, options {"id":
        // 42} gives 42.
        if (options != null && options.containsKey("id")) {
            return options.getLongValue("id");
        }

        return 0;
    }

    @Override
    public String getName() {
        // Returns null when options is missing or has no "name" key.
        if (options != null && options.containsKey("name")) {
            return options.getString("name");
        }

        return null;
    }

    @Override
    public String getBannerUrl() {
        // The redirect_content value is handed out as the banner's URL.
        return redirectContent;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getRedirectType() {
        return redirectType;
    }

    public void setRedirectType(int redirectType) {
        this.redirectType = redirectType;
    }

    public String getRedirectPic() {
        return redirectPic;
    }

    public void setRedirectPic(String redirectPic) {
        this.redirectPic = redirectPic;
    }

    public long getDownTime() {
        return downTime;
    }

    public void setDownTime(long downTime) {
        this.downTime = downTime;
    }

    public long getOnTime() {
        return onTime;
    }

    public void setOnTime(long onTime) {
        this.onTime = onTime;
    }

    public String getRedirectContent() {
        return redirectContent;
    }

    public void setRedirectContent(String redirectContent) {
        this.redirectContent = redirectContent;
    }

    public void setBannerType(String bannerType) {
        this.bannerType = bannerType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<MineBanner> CREATOR = new Parcelable.Creator<MineBanner>() {
        @Override
        public MineBanner createFromParcel(Parcel source) {
            return new MineBanner(source);
        }

        @Override
        public MineBanner[] newArray(int size) {
            return new MineBanner[size];
        }
    };
}
