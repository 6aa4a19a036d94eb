package im.xingzhe.model.json;

import com.google.gson.annotations.SerializedName;

public class RankUser {

    private int rank;

    public int getRank() {
        return rank;
    }
}
