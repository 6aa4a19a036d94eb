/*
 * A database record in table cache_entity holding one cached text, keyed by an int type and a long
 * subtype, along with the time it was written and its expiry. The class only stores these fields
 * and checks no expiry itself.
 */
package im.xingzhe.common.cache;

import com.orm.SugarRecord;
import com.orm.dsl.Table;

/**
 * A cached text of a CacheType (and subtype), valid until expire; times in seconds.
 */
@Table(name = "cache_entity")
public class CacheEntity extends SugarRecord {

    private int type;
    private long subType;
    private String content;
    private long updateTime;
    private long expire;

    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public long getSubType() { return subType; }
    public void setSubType(long subType) { this.subType = subType; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public long getUpdateTime() { return updateTime; }
    public void setUpdateTime(long updateTime) { this.updateTime = updateTime; }
    public long getExpire() { return expire; }
    public void setExpire(long expire) { this.expire = expire; }
}
