package im.xingzhe.chat.domain;

import org.json.JSONObject;

/**
 * One article of an article message or pop-up: title, page url, summary and cover image.
 */
public class ArticleInfo {
    private String title;
    private String url;
    private String content;
    private String imageUrl;

    public ArticleInfo() {
    }

    public ArticleInfo(JSONObject json) {
        title = json.optString("title", null);
        url = json.optString("url", null);
        content = json.optString("content", null);
        imageUrl = json.optString("image", null);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /** The share icon is the article's image. */
    public void setIconUrl(String iconUrl) {
        this.imageUrl = iconUrl;
    }
}
