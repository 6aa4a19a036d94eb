package im.xingzhe.model.json;

import com.alibaba.fastjson.annotation.JSONField;

public class MineHotItem {

    private String date;
    private int hot;

    public String getDate() {
        return date;
    }

    public int getHot() {
        return hot;
    }
}
