/*
 * Holds a date and a hot value with getters and setters; without annotations, the JSON keys are
 * the property names themselves.
 */
package im.xingzhe.model.json;

import com.alibaba.fastjson.annotation.JSONField;

public class MineHotItem {

    private long date;
    private int hot;

    public long getDate() {
        return date;
    }

    public int getHot() {
        return hot;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setHot(int hot) {
        this.hot = hot;
    }
}
