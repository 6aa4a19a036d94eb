/*
 * Pairs a coupon id with a picture link, read by fastjson from the acouponid and pic keys and
 * passed between components as a Parcelable. The Parcel constructor reads the int and then the
 * string, in exactly the order writeToParcel writes them, so the two methods must change together.
 */
package im.xingzhe.model.json.level;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Tiro 优惠券相关信息
 */
public class TiroCoupon implements Parcelable {

    //优惠券id
    @JSONField(name = "acouponid")
    private int couponId;
    //优惠券图片
    @JSONField(name = "pic")
    private String couponPic;

    public TiroCoupon() {
        super();
    }

    protected TiroCoupon(Parcel in) {
        this.couponId = in.readInt();
        this.couponPic = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.couponId);
        dest.writeString(this.couponPic);
    }

    /**
     * Static CREATOR field that Android looks up by name to rebuild coupons and coupon arrays from
     * a Parcel.
     */
    public static final Creator<TiroCoupon> CREATOR = new Creator<TiroCoupon>() {
        @Override
        public TiroCoupon createFromParcel(Parcel source) {
            return new TiroCoupon(source);
        }

        @Override
        public TiroCoupon[] newArray(int size) {
            return new TiroCoupon[size];
        }
    };

    public int getCouponId() {
        return couponId;
    }

    public void setCouponId(int couponId) {
        this.couponId = couponId;
    }

    public String getCouponPic() {
        return couponPic;
    }

    public void setCouponPic(String couponPic) {
        this.couponPic = couponPic;
    }
}
