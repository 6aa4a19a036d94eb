/*
 * Describes one ranking category the user appears in, with the user's position in it. The only
 * constructor parses a JSON object. area_type, title and rank are always read. time_type,
 * rank_type and area_id are read only when present, so a missing one leaves its field at 0.
 * rank_type is stored in clubTimeType and area_id in cityId, because those key names differ from
 * the field names.
 */
package im.xingzhe.model.json;

import im.xingzhe.util.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * "area_type": 1,
 "time_type": 4,
 "title": "单次骑行记录周排行",
 "rank": 29
 *
 */
public class RankTypeBean implements Serializable{
    //区域类型
    private int areaType;
    //时间类型
    private int timeType;
    //标题
    private String title;
    //排名
    private int rank;
    //骑行热力榜区域ID
    private int cityId;
    //俱乐部里程类型
    private int clubTimeType;

    /**
     * The has() checks skip absent keys, but the getters return 0 both for an absent key and for
     * an explicit 0. For example, an entry with rank_type but no time_type yields timeType 0.
     */
    public RankTypeBean(JSONObject jsonObject) {
        setAreaType(JsonUtils.getInt("area_type",jsonObject));
        if(jsonObject.has("time_type")) {
            setTimeType(JsonUtils.getInt("time_type", jsonObject));
        }
        if(jsonObject.has("rank_type")) {
            setClubTimeType(JsonUtils.getInt("rank_type",jsonObject));
        }
        setTitle(JsonUtils.getString("title",jsonObject));
        setRank(JsonUtils.getInt("rank", jsonObject));
        if(jsonObject.has("area_id")) {
            setCityId(JsonUtils.getInt("area_id",jsonObject));
        }
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public int getCityId() {
        return cityId;
    }

    public int getClubTimeType() {
        return clubTimeType;
    }

    public void setClubTimeType(int clubTimeType) {
        this.clubTimeType = clubTimeType;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getRank() {
        return rank;
    }
    public int getAreaType() {
        return areaType;
    }
    public int getTimeType() {
        return timeType;
    }
    public String getTitle() {
        return title;
    }
    public void setAreaType(int areaType) {
        this.areaType = areaType;
    }
    public void setTimeType(int timeType) {
        this.timeType = timeType;
    }
    public void setTitle(String title) {
        this.title = title;
    }
}
