/*
 * Holds one team's details parsed from JSON, including its captain as a ServerUser, and converts
 * them into a Club with toClub. The JSON constructor fills every field, and toClub copies a subset
 * of them onto a new Club.
 */
package im.xingzhe.model.json;

import im.xingzhe.util.JsonUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 俱乐部详细信息
 */
public class TeamInfo implements Serializable{

    private long teamId;
    private String teamTitle;
    private String teamDesc;
    private String teamAvatar;
    private String teamNotice;
    /**
     * The city id and creation time are kept as the strings the JSON holds and are passed to the
     * Club unchanged.
     */
    private String teamCityId;
    private String teamCreateTime;

    private int teamUserCounts; // 成员数
    private ServerUser captain; // 队长

    public TeamInfo(){}

    /**
     * Builds the captain from the nested user object with ServerUser's JSONObject constructor, so
     * no stored user row is looked up or merged and the captain is not saved.
     */
    public TeamInfo(JSONObject json) throws JSONException {
        JSONObject user = JsonUtils.getJSONObject("user", json);
        setCaptain(new ServerUser(user));
        setTeamId(JsonUtils.getLong("teamId", json));
        setTeamTitle(JsonUtils.getString("teamTitle", json));
        setTeamDesc(JsonUtils.getString("teamDesc", json));
        setTeamUserCounts(JsonUtils.getInt("teamUserCounts", json));
        setTeamAvatar(JsonUtils.getString("teamAvatar", json));
        setTeamNotice(JsonUtils.getString("teamNotice", json));
        setTeamCityId(JsonUtils.getString("teamCityId", json));
        setCreateTime(JsonUtils.getString("teamCreateTime", json));
    }

    /**
     * Builds a new Club from this team, setting captain id, name and avatar only when a captain
     * exists. The avatar goes through getPhotoUrl, so a URL under that method's host gains the
     * "!avatar" suffix. teamAvatar and teamNotice are not set on the Club.
     */
    public Club toClub(){
        Club club = new Club();
        if (captain != null){
            club.setCaptainId(captain.getUserId());
            club.setCaptainName(captain.getName());
            club.setCaptainAvatar(captain.getPhotoUrl());
        }
        club.setClubId(teamId);
        club.setTitle(teamTitle);
        club.setDescription(teamDesc);
        club.setMemberCount(teamUserCounts);
        // The city id string becomes the Club's city.
        club.setCity(teamCityId);
        club.setCreateTime(teamCreateTime);
        return club;
    }

    public ServerUser getCaptain() {
        return captain;
    }

    public void setCaptain(ServerUser captain) {
        this.captain = captain;
    }

    public long getTeamId() {
        return teamId;
    }

    public void setTeamId(long teamId) {
        this.teamId = teamId;
    }

    public String getTeamTitle() {
        return teamTitle;
    }

    public void setTeamTitle(String teamTitle) {
        this.teamTitle = teamTitle;
    }

    public String getTeamDesc() {
        return teamDesc;
    }

    public void setTeamDesc(String teamDesc) {
        this.teamDesc = teamDesc;
    }

    public int getTeamUserCounts() {
        return teamUserCounts;
    }

    public void setTeamUserCounts(int teamUserCounts) {
        this.teamUserCounts = teamUserCounts;
    }

    public String getTeamAvatar() {
        return teamAvatar;
    }

    public void setTeamAvatar(String teamAvatar) {
        this.teamAvatar = teamAvatar;
    }

    public String getTeamNotice() {
        return teamNotice;
    }

    public void setTeamNotice(String teamNotice) {
        this.teamNotice = teamNotice;
    }

    public String getTeamCityId() {
        return teamCityId;
    }

    public void setTeamCityId(String teamCityId) {
        this.teamCityId = teamCityId;
    }

    /**
     * The accessors for teamCreateTime use the shorter name CreateTime, matching the setter call
     * in the JSON constructor.
     */
    public String getCreateTime() {
        return teamCreateTime;
    }

    public void setCreateTime(String teamCreateTime) {
        this.teamCreateTime = teamCreateTime;
    }
}
