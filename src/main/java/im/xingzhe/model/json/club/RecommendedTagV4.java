/*
 * Gson reads id, type and index by their field names; index can also be set through setIndex.
 */
package im.xingzhe.model.json.club;

import com.google.gson.annotations.SerializedName;

public class RecommendedTagV4 {

    private long id;
    private int type;
    private int index;

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
