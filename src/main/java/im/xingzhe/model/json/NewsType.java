/*
 * Holds one news category as a display name and an integer type, with getters and setters bound by
 * property name.
 */
package im.xingzhe.model.json;

import com.alibaba.fastjson.annotation.JSONField;

public class NewsType {

    private String name;
    private int type;

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }
}
