/*
 * Stores a club as a Sugar ORM row in the "club" table, scoped to the signed-in user through
 * userId, and builds it from the server's team JSON. The JSON constructor uses the club id as the
 * row id, stamps the current user's id, and fills persisted columns together with @Ignore fields
 * that live only in memory. Static queries then read back the current user's clubs by membership
 * state or look up a single club by id. A comparator orders clubs by distance from a given point.
 */
package im.xingzhe.model.json;

import com.baidu.mapapi.model.LatLng;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;
import com.orm.dsl.Table;
import com.orm.query.Select;

import im.xingzhe.App;
import im.xingzhe.util.GeoUtils;
import im.xingzhe.util.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "club")
public class Club extends SugarRecord implements Serializable {

	/**　申请中 **/
	public static final int TEAM_STATE_APPLYING	= 0;
	/**　已加入 **/
	public static final int TEAM_STATE_JOINED 	= 1;
	/**　已离开 **/
	public static final int TEAM_STATE_LEAVE 	= 2;

	/**
	 * Always equal to the SugarRecord id, because setClubId assigns both.
	 */
	private long clubId;
	private String title;
	private String description;
	private long captainId;
	private String captainName;
	private String captainAvatar;
	private int memberCount;
	private String avatar;
	private String notice;
	private String province;
	private String city;
	
	private double totalDistance;
	/**
	 * Filled from "teamMonthMiles" in the server JSON.
	 */
	private double mouthDistance;

	private int cityId;

	/**
	 * Read by the distance comparator; the JSON constructor does not set these, so they hold
	 * whatever a caller assigned.
	 */
	private double longitude;
	private double latitude;
	
	@Ignore
	private List<ClubMedalSmall> medalSmalls;
	
	private String createTime;
	private String tag;
	
	/**
	 * Holds one of the TEAM_STATE_* values; getMyClubs and getMyJoinedClubs filter on 0 and 1 in
	 * their SQL.
	 */
	private int teamStatus;
	private int teamApplyCounts;

	@Ignore
	private int monthHots;
	@Ignore
	private int yearHots;

	@Ignore
	private int peopleAverageHotValue;
	@Ignore
	private long cityRank;

	@Ignore
	private int cupCount;
	@Ignore
	private int planEventCount;
	@Ignore
	private int isPartner;

	/**
	 * The app user this row belongs to, stamped at parse time; every per-user query and
	 * clearMyClubs filter on it.
	 */
	private long userId;
	
	public Club() {
		super();
	}
	
	public Club(JSONObject jsonObject) {
		JSONObject userObj = JsonUtils.getJSONObject("user", jsonObject);
		// Captain fields are set only when a "user" object is present and otherwise keep their
		// defaults.
		if (userObj != null) {
			ServerUser captain = new ServerUser(userObj);
			setCaptainId(captain.getUserId());
			setCaptainName(captain.getName());
			setCaptainAvatar(captain.getPhotoUrl());
		}
		// setClubId also sets the row id, so saving a parsed club targets the row keyed by its
		// server id.
		setClubId(JsonUtils.getLong("teamId", jsonObject));
		setTitle(JsonUtils.getString("teamTitle", jsonObject));
		setDescription(JsonUtils.getString("teamDesc", jsonObject));
		setMemberCount(JsonUtils.getInt("teamUserCounts", jsonObject));
		setAvatar(JsonUtils.getString("teamAvatar", jsonObject));
		setNotice(JsonUtils.getString("teamNotice", jsonObject));
		setCityId(JsonUtils.getInt("teamCityId", jsonObject));
		setCity(JsonUtils.getString("teamCityName", jsonObject));
		setTotalDistance(JsonUtils.getDouble("teamTotalMiles", jsonObject));
		setMouthDistance(JsonUtils.getDouble("teamMonthMiles", jsonObject));
		setCreateTime(JsonUtils.getString("teamCreateTime", jsonObject));
		setTeamStatus(JsonUtils.getInt("teamStatus", jsonObject));
		setTeamApplyCounts(JsonUtils.getInt("teamApplyCounts", jsonObject));
		setUserId(App.getInstance().getCurrentUserId());
		setTag(JsonUtils.getString("tag", jsonObject));

		setMonthHots(JsonUtils.getInt("month_hots", jsonObject));
		setYearHots(JsonUtils.getInt("year_hots", jsonObject));
		setIsPartner(JsonUtils.getInt("is_partner", jsonObject));
		setPeopleAverageHotValue(JsonUtils.getInt("avg_month_hots", jsonObject));
		setCityRank(JsonUtils.getLong("city_rank", jsonObject));

		setCupCount(JsonUtils.getInt("all_cups", jsonObject));
		setPlanEventCount(JsonUtils.getInt("activity_num", jsonObject));
		// Entries that fail to parse are skipped silently; the list is non-null even when
		// "medal_small" is absent.
		JSONArray jsonMedals = JsonUtils.getJSONArray("medal_small", jsonObject);
		List<ClubMedalSmall> medals = new ArrayList<>();
		if(jsonMedals != null) {
			for (int i = 0; i < jsonMedals.length(); i++) {
				try {
					JSONObject jsonMedal = jsonMedals.getJSONObject(i);
					medals.add(new ClubMedalSmall(jsonMedal));
				} catch (JSONException e) {
					
				}
			}
		}
		medalSmalls = medals;
	}
	
    /**
     * Matches the club id for any user and returns the first row, or null when none exists.
     */
    public static Club getByClubId(long clubId) {
        return Select.from(Club.class)
                .where("club_id = ?", new String[]{String.valueOf(clubId)}).first();
    }
    
    /**
     * Restricts the match to rows owned by the given user.
     */
    public static Club getByClubId(long clubId, long userId) {
    	return Select.from(Club.class)
    			.where("user_id = ? and club_id = ?",
    					new String[]{String.valueOf(userId), String.valueOf(clubId)}).first();
    }
    
    /**
     * team_status <= 1 takes both applying (0) and joined (1) clubs of the current user.
     */
    public static List<Club> getMyClubs() {
        return Select.from(Club.class)
                .where("user_id = ? and team_status <= 1",
                		new String[]{String.valueOf(App.getInstance().getCurrentUserId())}).list();
    }
    
    /**
     * Only joined clubs (status 1) of the current user.
     */
    public static List<Club> getMyJoinedClubs() {
    	return Select.from(Club.class)
    			.where("user_id = ? and team_status = 1",
    					new String[]{String.valueOf(App.getInstance().getCurrentUserId())}).list();
    }
	
	/**
	 * Deletes only the current user's rows, leaving other users' clubs in the table.
	 */
	public static void clearMyClubs() {
		deleteAll(Club.class, "user_id = ?", String.valueOf(App.getInstance().getCurrentUserId()));
	}
	
	/**
	 * Sorts by ascending distance from latLng. Equal distances yield 0.
	 */
	public static Comparator<Club> getComparator(final LatLng latLng) {
		return  new Comparator<Club>() {
			@Override
			public int compare(Club lhs, Club rhs) {
				// Both distances are recomputed on every comparison, so sorting n clubs makes on
				// the order of n log n GeoUtils calls.
				LatLng lEnd = new LatLng(lhs.getLatitude(), lhs.getLongitude());
				double lDistance = GeoUtils.getDistance(latLng, lEnd);
				LatLng rEnd = new LatLng(rhs.getLatitude(), rhs.getLongitude());
				double rDistance = GeoUtils.getDistance(latLng, rEnd);
				return Double.compare(lDistance, rDistance);
			}
		};
	}

	public String getCaptainName() {
		return captainName;
	}

	public void setCaptainName(String captainName) {
		this.captainName = captainName;
	}

	public String getCaptainAvatar() {
		return captainAvatar;
	}

	public void setCaptainAvatar(String captainAvatar) {
		this.captainAvatar = captainAvatar;
	}
	
	public String getBigPhoto() {
		// Appends the "!photo" suffix to the stored avatar URL.
		return avatar + "!photo";
	}

	public int getTeamStatus() {
		return teamStatus;
	}

	public void setTeamStatus(int teamStatus) {
		this.teamStatus = teamStatus;
	}
	
	public int getTeamApplyCounts() {
		return teamApplyCounts;
	}

	public void setTeamApplyCounts(int teamApplyCounts) {
		this.teamApplyCounts = teamApplyCounts;
	}

	public long getUserId() {
		return userId;
	}
	
	public void setUserId(long userId) {
		this.userId = userId;
	}
	
	public String getNotice() {
		return notice;
	}
	
	public void setNotice(String notice) {
		this.notice = notice;
	}
	
	public int getCityId() {
		return cityId;
	}
	
	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public long getCaptainId() {
		return captainId;
	}

	public void setCaptainId(long captainId) {
		this.captainId = captainId;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	
	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}
	
	public double getTotalDistance() {
		return totalDistance;
	}

	public void setTotalDistance(double totalDistance) {
		this.totalDistance = totalDistance;
	}

	public double getMouthDistance() {
		return mouthDistance;
	}

	public void setMouthDistance(double mouthDistance) {
		this.mouthDistance = mouthDistance;
	}
	
	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public long getClubId() {
		return clubId;
	}

	public void setClubId(long clubId) {
		this.clubId = clubId;
		// Keeping the SugarRecord id equal to the club id means a later save of the same club
		// targets that same row.
		setId(clubId);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public int getMemberCount() {
		return memberCount;
	}

	public void setMemberCount(int memberCount) {
		this.memberCount = memberCount;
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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getTag() {
		return tag;
	}
	
	public int getMonthHots() {
		return monthHots;
	}

	public void setMonthHots(int monthHots) {
		this.monthHots = monthHots;
	}

	public int getYearHots() {
		return yearHots;
	}

	public void setYearHots(int yearHots) {
		this.yearHots = yearHots;
	}

	public int getPeopleAverageHotValue() {
		return peopleAverageHotValue;
	}

	public void setPeopleAverageHotValue(int peopleAverageHotValue) {
		this.peopleAverageHotValue = peopleAverageHotValue;
	}

	public long getCityRank() {
		return cityRank;
	}

	public void setCityRank(long cityRank) {
		this.cityRank = cityRank;
	}

	public int getCupCount() {
		return cupCount;
	}

	public void setCupCount(int cupCount) {
		this.cupCount = cupCount;
	}

	public int getPlanEventCount() {
		return planEventCount;
	}

	public void setPlanEventCount(int planEventCount) {
		this.planEventCount = planEventCount;
	}

	public int getIsPartner() {
		return isPartner;
	}

	public void setIsPartner(int isPartner) {
		this.isPartner = isPartner;
	}


	public String[] getTags() {
		if (tag != null) {
			// A value of "a;b" gives {"a", "b"}; String.split drops trailing empty strings, so
			// "a;" gives {"a"}.
			return tag.split(";");
		}
		return null;
	}


    public void setTag(String tag) {
		this.tag = tag;
	}

	public List<ClubMedalSmall> getMedalSmalls() {
		return medalSmalls;
	}
}
