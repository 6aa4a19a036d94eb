/*
 * Holds a trail id and a type read from the server, with getters and setters bound by the property
 * names trailid and type.
 */
package im.xingzhe.model.json;

import com.alibaba.fastjson.annotation.JSONField;

public class ServerLushu {

    private long trailid;
    private int type;

    public long getTrailid() {
        return trailid;
    }

    public int getType() {
        return type;
    }

    public void setTrailid(long trailid) {
        this.trailid = trailid;
    }

    public void setType(int type) {
        this.type = type;
    }
}
