/*
 * A pushed extra exposed as a BannerModel, with an added picture URL read from the pic_url JSON
 * key. Its banner type and link reuse the event type and event URL.
 */
package im.xingzhe.model.push.getui;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import im.xingzhe.model.BannerModel;

public class PopAdItem extends GTTransmitMessageExtra implements BannerModel {

    @SerializedName("pic_url")
    private String picUrl;

    @Override
    public int getBannerType() {
        return getEventType();
    }

    @Override
    public String getBannerUrl() {
        return getEventUrl();
    }

    public PopAdItem() {
    }

    @Override
    public String getName() {
        return "";
    }

    public String getPicUrl() {
        return picUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // picUrl is appended after the parent's fields, and the Parcel constructor reads it back
        // only after super(in) has consumed those fields.
        dest.writeString(this.picUrl);
    }

    protected PopAdItem(Parcel in) {
        super(in);
        this.picUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PopAdItem> CREATOR = new Creator<PopAdItem>() {
        @Override
        public PopAdItem createFromParcel(Parcel in) {
            return new PopAdItem(in);
        }

        @Override
        public PopAdItem[] newArray(int size) {
            return new PopAdItem[size];
        }
    };
}
