package im.xingzhe.model.json.club;

import im.xingzhe.model.json.ServerUser;

import org.json.JSONObject;

/**
 * A request to join a club: its id (memberId), the applicant (stored as a ServerUser, json "user")
 * and the status (0 waiting, 1 accepted, 3 rejected).
 */
public class ClubNotify {

    private long memberId;
    private long serverUerId;
    private long clubId;
    private int status;

    public ClubNotify(JSONObject json, long clubId) {
        this.clubId = clubId;
        memberId = json.optLong("id");
        status = json.optInt("status");
        JSONObject userJson = json.optJSONObject("user");
        ServerUser user = ServerUser.createByJson(userJson != null ? userJson : json);
        user.save();
        serverUerId = user.getUserId();
    }

    public long getMemberId() { return memberId; }
    public long getServerUerId() { return serverUerId; }
    public void setClubId(long clubId) { this.clubId = clubId; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
}
