/*
 * Holds one heat record for a user, bound by fastjson, where user_id and not_received_heat are
 * mapped explicitly and heat and date use their field names as keys.
 */
package im.xingzhe.model.json;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class HeatRecordBean implements Serializable {

	@JSONField(name = "user_id")
	private long userId;
	private int heat;
	@JSONField(name = "not_received_heat")
	private int notReceivedHeat;
	/**
	 * Kept as the raw string from the JSON, with no parsing here.
	 */
	private String date;


	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public int getHeat() {
		return heat;
	}

	public void setHeat(int heat) {
		this.heat = heat;
	}

	public int getNotReceivedHeat() {
		return notReceivedHeat;
	}

	public void setNotReceivedHeat(int notReceivedHeat) {
		this.notReceivedHeat = notReceivedHeat;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
