/*
 * Holds one club as Gson reads it from json, and carries it between Android components as a
 * Parcelable. Gson fills the fields through the @SerializedName keys, or else through the field's
 * own name, and the getters and setters expose them. writeToParcel writes every field with
 * Parcel.writeValue in one fixed order, and the Parcel constructor reads them back in that same
 * order. CREATOR is what the platform calls to rebuild instances from a parcel. getTags derives an
 * array from the comma-separated tag field.
 */
package im.xingzhe.model.json.club;

import com.google.gson.annotations.SerializedName;

import im.xingzhe.model.json.ClubMedalSmall;
import java.util.List;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A club as the v4 club api returns it.
 */
public class ClubV4 implements Parcelable {

    @SerializedName("city_id")
    private int cityId;
    @SerializedName("city_name")
    private String cityName;
    @SerializedName("city_rank")
    private int cityRank;
    @SerializedName("cup_count")
    private int cupCount;
    /**
     * Fields without an annotation, such as description, hots and id, are matched by Gson against
     * a key spelled exactly like the field.
     */
    private String description;
    private double hots;
    private long id;
    @SerializedName("is_partner")
    private int isPartner;
    private double latitude;
    private int level;
    private double longitude;
    /**
     * Gson builds this list element by element as ClubMedalSmall; when the key is absent the field
     * stays null, so callers of getMedals must allow for null.
     */
    private List<ClubMedalSmall> medals;
    @SerializedName("member_count")
    private int memberCount;
    @SerializedName("month_hot_value")
    private double monthHotValue;
    @SerializedName("month_miles")
    private double monthMiles;
    @SerializedName("people_average_hot_value")
    private double peopleAverageHotValue;
    @SerializedName("pic_url")
    private String picUrl;
    @SerializedName("plan_event_count")
    private int planEventCount;
    @SerializedName("province_name")
    private String provinceName;
    private int rank;
    private int status;
    private String tag;
    @SerializedName("team_id")
    private long teamId;
    @SerializedName("team_partner")
    private TeamPartner teamPartner;
    private String title;
    @SerializedName("today_active_users")
    private int todayActiveUsers;
    @SerializedName("today_hots")
    private int todayHots;
    @SerializedName("total_miles")
    private double totalMiles;
    @SerializedName("user_id")
    private long userId;
    @SerializedName("user_pic_url")
    private String userPicUrl;
    @SerializedName("year_hot_value")
    private double yearHotValue;
    @SerializedName("yesterday_active_users")
    private int yesterdayActiveUsers;
    @SerializedName("yesterday_hots")
    private int yesterdayHots;
    @SerializedName("province_id")
    private int provinceId;
    @SerializedName("user_name")
    private String userName;

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public int getCityRank() {
        return cityRank;
    }

    public int getCupCount() {
        return cupCount;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public double getHots() {
        return hots;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Returns the raw int from is_partner as it is; no mapping to a boolean is done here.
     */
    public int getIsPartner() {
        return isPartner;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public List<ClubMedalSmall> getMedals() {
        return medals;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public double getMonthHotValue() {
        return monthHotValue;
    }

    public double getMonthMiles() {
        return monthMiles;
    }

    public void setMonthMiles(double monthMiles) {
        this.monthMiles = monthMiles;
    }

    public double getPeopleAverageHotValue() {
        return peopleAverageHotValue;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public int getPlanEventCount() {
        return planEventCount;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public int getRank() {
        return rank;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /** The tag text holds the tags separated by commas. */
    public String[] getTags() {
        // Returns null, not an empty array, for a null or empty tag; otherwise String.split cuts
        // on commas, e.g. "road,mtb" gives {"road", "mtb"}, and trailing empty entries are
        // dropped, so "road," gives {"road"}.
        return tag == null || tag.isEmpty() ? null : tag.split(",");
    }

    public long getTeamId() {
        return teamId;
    }

    public void setTeamId(long teamId) {
        this.teamId = teamId;
    }

    public TeamPartner getTeamPartner() {
        return teamPartner;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTodayActiveUsers() {
        return todayActiveUsers;
    }

    public int getTodayHots() {
        return todayHots;
    }

    public double getTotalMiles() {
        return totalMiles;
    }

    public void setTotalMiles(double totalMiles) {
        this.totalMiles = totalMiles;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserPicUrl() {
        return userPicUrl;
    }

    public double getYearHotValue() {
        return yearHotValue;
    }

    public int getYesterdayActiveUsers() {
        return yesterdayActiveUsers;
    }

    public int getYesterdayHots() {
        return yesterdayHots;
    }

    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Class loader handed to every readValue call, so that values of this app's classes stored in
     * the parcel, such as the medals and teamPartner, can be rebuilt.
     */
    private static final ClassLoader CL = ClubV4.class.getClassLoader();

    /**
     * No-arg constructor for making an empty instance that is then filled field by field, as Gson
     * does when such a constructor exists.
     */
    public ClubV4() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; adding, removing or
     * reordering a field in one method without the other shifts every later value and makes the
     * casts fail. The primitive fields were written boxed and are never null, so unboxing them
     * here cannot throw, while the String fields may come back null.
     */
    protected ClubV4(Parcel in) {
        cityId = (Integer) in.readValue(CL);
        cityName = (String) in.readValue(CL);
        cityRank = (Integer) in.readValue(CL);
        cupCount = (Integer) in.readValue(CL);
        description = (String) in.readValue(CL);
        hots = (Double) in.readValue(CL);
        id = (Long) in.readValue(CL);
        isPartner = (Integer) in.readValue(CL);
        latitude = (Double) in.readValue(CL);
        level = (Integer) in.readValue(CL);
        longitude = (Double) in.readValue(CL);
        // The list comes back from Parcel as a raw List; the type of its elements is not checked
        // here.
        medals = (List) in.readValue(CL);
        memberCount = (Integer) in.readValue(CL);
        monthHotValue = (Double) in.readValue(CL);
        monthMiles = (Double) in.readValue(CL);
        peopleAverageHotValue = (Double) in.readValue(CL);
        picUrl = (String) in.readValue(CL);
        planEventCount = (Integer) in.readValue(CL);
        provinceName = (String) in.readValue(CL);
        rank = (Integer) in.readValue(CL);
        status = (Integer) in.readValue(CL);
        tag = (String) in.readValue(CL);
        teamId = (Long) in.readValue(CL);
        teamPartner = (TeamPartner) in.readValue(CL);
        title = (String) in.readValue(CL);
        todayActiveUsers = (Integer) in.readValue(CL);
        todayHots = (Integer) in.readValue(CL);
        totalMiles = (Double) in.readValue(CL);
        userId = (Long) in.readValue(CL);
        userPicUrl = (String) in.readValue(CL);
        yearHotValue = (Double) in.readValue(CL);
        yesterdayActiveUsers = (Integer) in.readValue(CL);
        yesterdayHots = (Integer) in.readValue(CL);
        provinceId = (Integer) in.readValue(CL);
        userName = (String) in.readValue(CL);
    }

    /**
     * 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeValue tags each value with its type, which is why the reader uses readValue plus a cast
     * instead of typed reads; the order of these calls is the contract with the Parcel
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(cityId);
        dest.writeValue(cityName);
        dest.writeValue(cityRank);
        dest.writeValue(cupCount);
        dest.writeValue(description);
        dest.writeValue(hots);
        dest.writeValue(id);
        dest.writeValue(isPartner);
        dest.writeValue(latitude);
        dest.writeValue(level);
        dest.writeValue(longitude);
        dest.writeValue(medals);
        dest.writeValue(memberCount);
        dest.writeValue(monthHotValue);
        dest.writeValue(monthMiles);
        dest.writeValue(peopleAverageHotValue);
        dest.writeValue(picUrl);
        dest.writeValue(planEventCount);
        dest.writeValue(provinceName);
        dest.writeValue(rank);
        dest.writeValue(status);
        dest.writeValue(tag);
        dest.writeValue(teamId);
        dest.writeValue(teamPartner);
        dest.writeValue(title);
        dest.writeValue(todayActiveUsers);
        dest.writeValue(todayHots);
        dest.writeValue(totalMiles);
        dest.writeValue(userId);
        dest.writeValue(userPicUrl);
        dest.writeValue(yearHotValue);
        dest.writeValue(yesterdayActiveUsers);
        dest.writeValue(yesterdayHots);
        dest.writeValue(provinceId);
        dest.writeValue(userName);
    }

    /**
     * Required by the Parcelable contract: the platform uses it to rebuild a ClubV4 from a parcel
     * and to make arrays of them.
     */
    public static final Creator<ClubV4> CREATOR = new Creator<ClubV4>() {
        @Override
        public ClubV4 createFromParcel(Parcel in) {
            return new ClubV4(in);
        }

        @Override
        public ClubV4[] newArray(int size) {
            return new ClubV4[size];
        }
    };
}
