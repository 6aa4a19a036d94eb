/*
 * A pushed extra that adds a medal picture and a title, read through Gson from the pic and title
 * JSON keys, on top of the event fields it inherits.
 */
package im.xingzhe.model.push.getui;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Club 获取勋章信息
 */

public class PushClubMedal extends GTTransmitMessageExtra implements Parcelable {

    @SerializedName("pic")
    private String medalPic;

    /**
     * This title belongs to the extra payload and is separate from the title field of
     * GTTransmitMessage.
     */
    @SerializedName("title")
    private String title;

    public String getMedalPic() {
        return medalPic;
    }

    public String getTitle() {
        return title;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // medalPic and then title follow the parent's fields, and the Parcel constructor reads
        // them in the same order after super(in).
        dest.writeString(this.medalPic);
        dest.writeString(this.title);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected PushClubMedal(Parcel in) {
        super(in);
        this.medalPic = in.readString();
        this.title = in.readString();
    }

    public static final Creator<PushClubMedal> CREATOR = new Creator<PushClubMedal>() {
        @Override
        public PushClubMedal createFromParcel(Parcel in) {
            return new PushClubMedal(in);
        }

        @Override
        public PushClubMedal[] newArray(int size) {
            return new PushClubMedal[size];
        }
    };
}
