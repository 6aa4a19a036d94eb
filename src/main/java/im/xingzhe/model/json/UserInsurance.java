/*
 * Holds a title and link for an insurance entry, with getters and setters bound by the property
 * names.
 */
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

    public void setLink(String link) {
        this.link = link;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
