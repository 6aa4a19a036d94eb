/*
 * Holds one coupon entry that fastjson fills from JSON keys such as "acouponid" and "start_time",
 * and that can be passed between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must agree on field order. That order puts couponId before couponClass, which is not
 * the declaration order, so a new field has to be added to both methods at the same position.
 */
package im.xingzhe.activity.bike.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 车店优惠券
 */
public class PlaceDiscount implements Parcelable {
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;

    @JSONField(name = "acoupon_class")
    private int couponClass;

    @JSONField(name = "acouponid")
    private int couponId;

    @JSONField(name = "tag")
    private int tag;

    @JSONField(name = "title")
    private String title;

    /**
     * Both timestamps are longs and are parcelled with writeLong, so values outside the int range
     * survive a round trip.
     */
    @JSONField(name = "create_time")
    private long createTime;

    @JSONField(name = "start_time")
    private long startTime;

    public int getCouponClass() {
        return couponClass;
    }

    public void setCouponClass(int couponClass) {
        this.couponClass = couponClass;
    }

    public int getCouponId() {
        return couponId;
    }

    public void setCouponId(int couponId) {
        this.couponId = couponId;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * fastjson needs this no-argument constructor to create the object before it fills in the
     * annotated fields.
     */
    public PlaceDiscount() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel layout is couponId, couponClass, tag, title, createTime, startTime. If the
        // reader below uses any other sequence, the values shift into the wrong fields without any
        // error.
        dest.writeInt(this.couponId);
        dest.writeInt(this.couponClass);
        dest.writeInt(this.tag);
        dest.writeString(this.title);
        dest.writeLong(this.createTime);
        dest.writeLong(this.startTime);
    }

    protected PlaceDiscount(Parcel in) {
        this.couponId = in.readInt();
        this.couponClass = in.readInt();
        this.tag = in.readInt();
        // A null title is written as a null string and read back as null, so callers must allow
        // for a null title after unparcelling.
        this.title = in.readString();
        this.createTime = in.readLong();
        this.startTime = in.readLong();
    }

    /**
     * Android uses this factory to rebuild instances from a Parcel, and to allocate typed arrays
     * through newArray when a whole list is unparcelled.
     */
    public static final Creator<PlaceDiscount> CREATOR = new Creator<PlaceDiscount>() {
        @Override
        public PlaceDiscount createFromParcel(Parcel source) {
            return new PlaceDiscount(source);
        }

        @Override
        public PlaceDiscount[] newArray(int size) {
            return new PlaceDiscount[size];
        }
    };
}
