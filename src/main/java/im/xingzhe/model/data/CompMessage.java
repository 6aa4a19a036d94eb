/*
 * Holds one contact detail as text content, a category string and an integer type id, all set by
 * the constructor and replaceable through setters; Contact keeps its phones, emails and addresses
 * as lists of these.
 */
package im.xingzhe.model.data;

public class CompMessage {
    private int TYPE_ID;
    private String Content;
    private String Category;

    public CompMessage(String content, String category,int type_id) {
        Content = content;
        Category = category;
        TYPE_ID = type_id;
    }

    public int getTYPE_ID() {
        return TYPE_ID;
    }

    public void setTYPE_ID(int TYPE_ID) {
        this.TYPE_ID = TYPE_ID;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public String getCategory() {
        return Category;
    }

    public void setCategory(String category) {
        Category = category;
    }
}
