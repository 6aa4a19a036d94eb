/*
 * Holds a club member: the member's user profile, member id and join status. These are read from a
 * JSON object whose "user", "teamMemberId" and "teamStatus" keys must all exist, since the strict
 * org.json getters throw JSONException otherwise. clubId is not read from JSON and stays 0 until
 * setClubId is called.
 */
package im.xingzhe.model.json;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 俱乐部成员
 * 
 */
public class Member implements Serializable {
	
    /**
     * 待申请
     */
    public static final int STATUS_APPLY = 0;

    /**
     * 加入
     */
    public static final int STATUS_JOIN = 1;
	
	private ServerUser user;
	
	private long memberId;
	private long clubId;
	private int status;
	private int credits;
	
	public Member() {
		
	}
	
	public Member(JSONObject json) throws JSONException {
		JSONObject userJson = json.getJSONObject("user");
		ServerUser user = new ServerUser(userJson);
		setUser(user);
		
		setMemberId(json.getLong("teamMemberId"));
		setStatus(json.getInt("teamStatus"));
	}

	public ServerUser getUser() {
		return user;
	}

	public void setUser(ServerUser user) {
		this.user = user;
	}
	
	public long getMemberId() {
		return memberId;
	}
	
	public void setMemberId(long mid) {
		this.memberId = mid;
	}
	
	public long getClubId() {
		return clubId;
	}
	
	public void setClubId(long clubId) {
		this.clubId = clubId;
	}
	
	public int getStatus() {
		return status;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}
}
