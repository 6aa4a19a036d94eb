/*
 * Holds a match's picture, place, time, title and url as Gson reads them from snake_case keys;
 * there are no setters, so the values come only from the json.
 */
package im.xingzhe.model.json.club;

import com.google.gson.annotations.SerializedName;

public class NewsMatch {

    @SerializedName("match_pic")
    private String matchPic;
    @SerializedName("match_place")
    private String matchPlace;
    @SerializedName("match_time")
    private long matchTime;
    @SerializedName("match_title")
    private String matchTitle;
    @SerializedName("match_url")
    private String matchUrl;

    public String getMatchPic() {
        return matchPic;
    }

    public String getMatchPlace() {
        return matchPlace;
    }

    public long getMatchTime() {
        return matchTime;
    }

    public String getMatchTitle() {
        return matchTitle;
    }

    public String getMatchUrl() {
        return matchUrl;
    }
}
