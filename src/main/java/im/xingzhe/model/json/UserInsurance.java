package im.xingzhe.model.json;

import com.alibaba.fastjson.annotation.JSONField;

public class UserInsurance {

    private String link;
    private String title;

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }
}
