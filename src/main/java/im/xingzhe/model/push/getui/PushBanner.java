/*
 * A pushed extra exposed as a BannerModel, reusing the event type and event URL as the banner type
 * and link. It adds no fields, so its parcel layout is exactly the parent's, and the overrides of
 * writeToParcel and the Parcel constructor only delegate.
 */
package im.xingzhe.model.push.getui;

import android.os.Parcel;
import android.os.Parcelable;

import im.xingzhe.model.BannerModel;

public class PushBanner extends GTTransmitMessageExtra implements BannerModel {



    @Override
    public int getBannerType() {
        return getEventType();
    }

    @Override
    public String getBannerUrl() {
        return getEventUrl();
    }

    @Override
    public String getName() {
        return "";
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }


    public PushBanner() {
    }


    protected PushBanner(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Its own CREATOR makes unparcelling yield a PushBanner rather than the parent type.
     */
    public static final Creator<PushBanner> CREATOR = new Creator<PushBanner>() {
        @Override
        public PushBanner createFromParcel(Parcel in) {
            return new PushBanner(in);
        }

        @Override
        public PushBanner[] newArray(int size) {
            return new PushBanner[size];
        }
    };
}
