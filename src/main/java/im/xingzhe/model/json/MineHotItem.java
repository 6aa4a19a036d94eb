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

    public void setDate(String date) {
        this.date = date;
    }

    public void setHot(int hot) {
        this.hot = hot;
    }
}
