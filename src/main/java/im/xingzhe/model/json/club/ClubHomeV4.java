/*
 * Gson holder for two club lists, read from the keys team_join and team_mine.
 */
package im.xingzhe.model.json.club;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ClubHomeV4 {
    @SerializedName("team_join")
    public List<ClubV4> joined;

    @SerializedName("team_mine")
    public List<ClubV4> my;
}
