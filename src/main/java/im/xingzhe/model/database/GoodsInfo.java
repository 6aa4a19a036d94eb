package im.xingzhe.model.database;

import com.alibaba.fastjson.annotation.JSONField;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;
import com.orm.dsl.Table;

import java.util.List;

/**
 * Goods the user holds (type 2 watch faces, 3 dashboard positions), stored under the server's goods
 * id with the time span in which they are active.
 */
@Table(name = "goods_info")
public class GoodsInfo extends SugarRecord {

    @JSONField(name = "user_id")
    private long userId;
    private int type;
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
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public int getObjectPk() { return objectPk; }
    public void setObjectPk(int objectPk) { this.objectPk = objectPk; }
    public long getStartTime() { return startTime; }
    public void setStartTime(long startTime) { this.startTime = startTime; }
    public long getEndTime() { return endTime; }
    public void setEndTime(long endTime) { this.endTime = endTime; }
    public List<GoodsSku> getSkuItems() { return skuItems; }
    public void setSkuItems(List<GoodsSku> skuItems) { this.skuItems = skuItems; }
}
