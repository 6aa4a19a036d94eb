/*
 * A goods record with three uses: a Sugar ORM row in goods_info, a fastjson target whose
 * snake_case keys map onto fields through @JSONField, and a parcel for passing between components.
 * As a Goods it exposes its title, picture, content, type, objectPk and SKUs, with getSku exposing
 * the SKU list as IGoodsSku. The SKU list is not a table column, so a record loaded from the
 * database has none, while parsed JSON and parcels carry it.
 */
package im.xingzhe.model.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;
import com.orm.dsl.Table;

import im.xingzhe.model.payment.Goods;

import java.util.ArrayList;
import java.util.List;

/**
 * Goods the user holds (type 2 watch faces, 3 dashboard positions), stored under the server's goods
 * id with the time span in which they are active.
 */
@Table(name = "goods_info")
public class GoodsInfo extends SugarRecord implements Goods {

    @JSONField(name = "user_id")
    private long userId;
    private int type;
    private String title;
    @JSONField(name = "pic_url")
    private String picUrl;
    private String content;
    @JSONField(name = "object_pk")
    private int objectPk;
    @JSONField(name = "start_time")
    private long startTime;
    @JSONField(name = "end_time")
    private long endTime;
    @Ignore
    @JSONField(name = "sku_items")
    private List<GoodsSku> skuItems;

    public long getUserId() { return userId; }
    public void setUserId(long userId) { this.userId = userId; }
    @Override
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    @Override
    public int getObjectPk() { return objectPk; }
    public void setObjectPk(int objectPk) { this.objectPk = objectPk; }
    public long getStartTime() { return startTime; }
    public void setStartTime(long startTime) { this.startTime = startTime; }
    public long getEndTime() { return endTime; }
    public void setEndTime(long endTime) { this.endTime = endTime; }
    public List<GoodsSku> getSkuItems() { return skuItems; }
    public void setSkuItems(List<GoodsSku> skuItems) { this.skuItems = skuItems; }

    @Override
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    @Override
    public String getPicUrl() { return picUrl; }
    public void setPicUrl(String picUrl) { this.picUrl = picUrl; }

    @Override
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }

    @Override
    public List<IGoodsSku> getSku() {
        // Copies into a new list because a List<GoodsSku> cannot be returned as a List<IGoodsSku>;
        // adding to or removing from the result leaves skuItems unchanged, and null stays null.
        return skuItems == null ? null : new ArrayList<IGoodsSku>(skuItems);
    }

    public GoodsInfo() {
    }

    protected GoodsInfo(Parcel in) {
        // writeToParcel writes -1 for an unsaved record, so -1 is turned back into a null id; a
        // saved id is restored, and the copy keeps pointing at the same row.
        long id = in.readLong();
        setId(id < 0 ? null : id);
        userId = in.readLong();
        type = in.readInt();
        title = in.readString();
        picUrl = in.readString();
        content = in.readString();
        objectPk = in.readInt();
        startTime = in.readLong();
        endTime = in.readLong();
        // Read last, matching writeToParcel's order; a null list written by writeTypedList reads
        // back as null.
        skuItems = in.createTypedArrayList(GoodsSku.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getId() == null ? -1 : getId());
        dest.writeLong(userId);
        dest.writeInt(type);
        dest.writeString(title);
        dest.writeString(picUrl);
        dest.writeString(content);
        dest.writeInt(objectPk);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeTypedList(skuItems);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<GoodsInfo> CREATOR = new Parcelable.Creator<GoodsInfo>() {
        @Override
        public GoodsInfo createFromParcel(Parcel in) {
            return new GoodsInfo(in);
        }

        @Override
        public GoodsInfo[] newArray(int size) {
            return new GoodsInfo[size];
        }
    };
}
