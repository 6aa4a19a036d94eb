/*
 * Describes one purchasable SKU, persisted by Sugar ORM in the GOODS_SKU table, filled from JSON
 * through fastjson's JSONField names, and passed between Android components as a Parcelable. Most
 * getters implement Goods.IGoodsSku, so code working through that interface reads the values
 * stored here. The parcel copies every field, the Sugar id included, in one fixed order shared by
 * writeToParcel and the Parcel constructor.
 */
package im.xingzhe.model.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.orm.SugarRecord;
import com.orm.dsl.Table;

import im.xingzhe.model.payment.Goods;

@Table(name = "GOODS_SKU")
public class GoodsSku extends SugarRecord implements Parcelable, Goods.IGoodsSku {

    // 支付类型
    public static final int PAYMENT_TYPE = -1;
    public static final int PAYMENT_TYPE_ = 3;
    // 支付类型：支付宝
    public static final int PAYMENT_TYPE_ALIPAY = 0;
    // 支付类型：微信支付
    public static final int PAYMENT_TYPE_WECHAT = 1;
    // 支付类型：积分
    public static final int PAYMENT_TYPE_CREDITS = 2;


    /**
     * goodsId has no JSONField annotation, unlike the other persisted fields.
     */
    private long goodsId;
    /**
     * The annotation names map snake_case JSON keys such as pic_url and count_limit onto the
     * camelCase fields.
     */
    @JSONField(name = "title")
    private String title;
    @JSONField(name = "content")
    private String content;
    @JSONField(name = "pic_url")
    private String picUrl;
    @JSONField(name = "price")
    private float price;
    @JSONField(name = "credits")
    private int credits;
    @JSONField(name = "expire_rule")
    private String expireRule;
    @JSONField(name = "payment")
    private int payment;
    @JSONField(name = "stock")
    private int stock;
    @JSONField(name = "count_limit")
    private int countLimit;

    @Override
    public long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(long goodsId) {
        this.goodsId = goodsId;
    }


    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    @Override
    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    @Override
    public int getCredits() {
        return credits;
    }

    public void setCredits(int credits) {
        this.credits = credits;
    }

    @Override
    public String getExpireRule() {
        return expireRule;
    }

    public void setExpireRule(String expireRule) {
        this.expireRule = expireRule;
    }

    @Override
    public int getPayment() {
        return payment;
    }

    public void setPayment(int payment) {
        this.payment = payment;
    }

    @Override
    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public int getCountLimit() {
        return countLimit;
    }

    public void setCountLimit(int countLimit) {
        this.countLimit = countLimit;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue is used for the id because it is a Long that stays null until the record is
        // first saved, and writeLong cannot carry null.
        dest.writeValue(this.getId());
        dest.writeLong(this.goodsId);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.picUrl);
        dest.writeFloat(this.price);
        dest.writeInt(this.credits);
        dest.writeString(this.expireRule);
        dest.writeInt(this.payment);
        dest.writeInt(this.stock);
        dest.writeInt(this.countLimit);
    }

    public GoodsSku() {
    }

    protected GoodsSku(Parcel in) {
        // The id is read first with readValue and cast back to Long, so a null id stays null.
        // Every following read must keep the exact order of writeToParcel.
        this.setId((Long) in.readValue(Long.class.getClassLoader()));
        this.goodsId = in.readLong();
        this.title = in.readString();
        this.content = in.readString();
        this.picUrl = in.readString();
        this.price = in.readFloat();
        this.credits = in.readInt();
        this.expireRule = in.readString();
        this.payment = in.readInt();
        this.stock = in.readInt();
        this.countLimit = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this creator to rebuild GoodsSku objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<GoodsSku> CREATOR = new Parcelable.Creator<GoodsSku>() {
        @Override
        public GoodsSku createFromParcel(Parcel source) {
            return new GoodsSku(source);
        }

        @Override
        public GoodsSku[] newArray(int size) {
            return new GoodsSku[size];
        }
    };
}
