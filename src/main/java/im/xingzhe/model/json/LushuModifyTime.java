/*
 * Pairs an id with its modification time; Gson fills modifyTime from the "modify_time" key, and
 * both fields are read-only.
 */
package im.xingzhe.model.json;

import com.google.gson.annotations.SerializedName;

public class LushuModifyTime {

    private long id;
    @SerializedName("modify_time")
    private long modifyTime;

    public long getId() {
        return id;
    }

    public long getModifyTime() {
        return modifyTime;
    }
}
