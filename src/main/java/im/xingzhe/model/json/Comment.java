/*
 * Holds one user's comment on a topic, either filled through setters or built from a server JSON
 * object. The JSON constructor reads most keys with org.json getters, which throw JSONException
 * when a key is absent, so a payload missing one of them fails construction instead of producing a
 * partial comment. Only the informed user, the informed name key and the topic are treated as
 * optional.
 */
package im.xingzhe.model.json;

import android.text.TextUtils;

import im.xingzhe.util.JsonUtils;
import im.xingzhe.util.TimeFormatter;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户对topic的评论
 *
 */
public class Comment implements Serializable {

	private static final long serialVersionUID = 1L;

	private double latitude;
	private double longitude;
	private String content;
	private long informedUserId;
	private String informedUserName;
	private long createTime;
	private long topic;

	private int serverId;
	private ServerUser serverUser;

	private String photoUrl;

	public Comment(){
		
	}
	
	/**
	 * 构造评论模型
	 * @param result
	 */
	public Comment(JSONObject result) throws JSONException {
		setServerId(result.getInt("id"));
		setContent(result.getString("content"));
		setLatitude(result.getDouble("latitude"));
		setLongitude(result.getDouble("longitude"));

		setCreateTime(result.getString("create_time"));

		setPhotoUrl(result.getString("pic_url"));

		setServerUser(new ServerUser(result.getJSONObject("user")));
		// informed_user_id arrives as a string; an empty value leaves informedUserId at 0, and a
		// non-numeric value makes Long.valueOf throw NumberFormatException.
		String informedUserIdStr = result.getString("informed_user_id");
		if (!TextUtils.isEmpty(informedUserIdStr)) {
			setInformedUserId(Long.valueOf(informedUserIdStr));
		}
		// Tries informed_username first; any exception falls through to informed_user, and if that
		// key is also missing its JSONException leaves the constructor.
		try{
			setInformedUserName(result.getString("informed_username"));
		}catch(Exception e){
			setInformedUserName(result.getString("informed_user"));
		}

		// Only a positive topic id is stored, so a missing or non-positive value leaves topic at
		// its default of 0.
		long topicId = JsonUtils.getLong("topic", result);
		if (topicId > 0)
			setTopic(topicId);

	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public int getServerId() {
		return serverId;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

	public ServerUser getServerUser() {
		return serverUser;
	}

	public void setServerUser(ServerUser serverUser) {
		this.serverUser = serverUser;
	}

	public long getTopic() {
		return topic;
	}

	public void setTopic(long topic) {
		this.topic = topic;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	/**
	 * Converts the server's create_time string to a long through TimeFormatter with format
	 * selector 3, while the long overload stores its value unchanged.
	 */
	public void setCreateTime(String timeStr){
		this.createTime=TimeFormatter.parseTime(timeStr, 3);
	}
	public long getInformedUserId() {
		return informedUserId;
	}
	public void setInformedUserId(long informedUserId) {
		this.informedUserId = informedUserId;
	}
	public String getInformedUserName() {
		return informedUserName;
	}
	public void setInformedUserName(String informedUserName) {
		this.informedUserName = informedUserName;
	}
	
}
