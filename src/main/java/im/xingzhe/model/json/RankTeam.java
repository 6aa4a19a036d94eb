/*
 * Describes one team row in a ranking, built from a JSON object whose keys match the field names,
 * such as teamCityName and teamMiles. The JSON constructor copies each key through JsonUtils into
 * the matching setter. The no-argument constructor leaves every field at its default, for callers
 * that fill it through the setters. Mileage is read as a double and narrowed to float.
 */
package im.xingzhe.model.json;

import im.xingzhe.util.JsonUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable without an explicit serialVersionUID, so the JVM derives one from the class
 * structure, and any change to its members changes that id.
 */
public class RankTeam implements Serializable {
    private String teamCityName;
    private String teamAvatar;
    private String teamTitle;
    private int teamId;
    //骑行总里程
    private float  teamMiles;
    /**
     * Number of members in the team, from the "teamUserCounts" key.
     */
    private int   teamUserCounts;
    //城市id
    private int  teamCityId;

    public RankTeam () {}


    /**
     * Declared to throw JSONException, though every read goes through JsonUtils helpers. teamMiles
     * is narrowed from double to float, which keeps only about seven significant digits:
     * 12345.678901 becomes about 12345.679.
     */
    public RankTeam(JSONObject jsonObject) throws JSONException {
        setTeamCityName(JsonUtils.getString("teamCityName", jsonObject));
        setTeamAvatar(JsonUtils.getString("teamAvatar", jsonObject));
        setTeamTitle(JsonUtils.getString("teamTitle", jsonObject));
        setTeamId(JsonUtils.getInt("teamId", jsonObject));
        setTeamMiles((float) JsonUtils.getDouble("teamMiles", jsonObject));
        setTeamUserCounts(JsonUtils.getInt("teamUserCounts", jsonObject));
        setTeamCityId(JsonUtils.getInt("teamCityId", jsonObject));
    }

    public String getTeamCityName() {
        return teamCityName;
    }

    public void setTeamCityName(String teamCityName) {
        this.teamCityName = teamCityName;
    }

    public String getTeamAvatar() {
        return teamAvatar;
    }

    public void setTeamAvatar(String teamAvatar) {
        this.teamAvatar = teamAvatar;
    }

    public String getTeamTitle() {
        return teamTitle;
    }

    public void setTeamTitle(String teamTitle) {
        this.teamTitle = teamTitle;
    }

    public int getTeamId() {
        return teamId;
    }

    public void setTeamId(int teamId) {
        this.teamId = teamId;
    }

    public float getTeamMiles() {
        return teamMiles;
    }

    public void setTeamMiles(float teamMiles) {
        this.teamMiles = teamMiles;
    }

    public int getTeamUserCounts() {
        return teamUserCounts;
    }

    public void setTeamUserCounts(int teamUserCounts) {
        this.teamUserCounts = teamUserCounts;
    }

    public int getTeamCityId() {
        return teamCityId;
    }

    public void setTeamCityId(int teamCityId) {
        this.teamCityId = teamCityId;
    }
}
