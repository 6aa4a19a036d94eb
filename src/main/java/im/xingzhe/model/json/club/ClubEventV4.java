/*
 * Plain data holder for one club activity. Gson fills it from a JSON object, and the
 * SerializedName annotations map the snake_case keys onto the camelCase fields. Each getter and
 * setter passes its value through with no checks or conversion, so a value stays exactly as it was
 * parsed or last set.
 */
package im.xingzhe.model.json.club;

import com.google.gson.annotations.SerializedName;

public class ClubEventV4 {
    @SerializedName("cover_pic")
    private String coverPic;
    /**
     * Held as a number, not a name; if the JSON sends a non-numeric string here, Gson fails to
     * parse the object.
     */
    @SerializedName("mass_city")
    private int  massCity;
    @SerializedName("filter_type")
    private int filterType;
    /**
     * Kept as a long, like end_time. An absent key leaves 0, so a start of 0 means the value was
     * either missing or sent as zero.
     */
    @SerializedName("start_time")
    private long startTime;
    @SerializedName("activity_title")
    private String activityTitle;
    /**
     * Stored as one raw String, not a list; nothing in this class splits it into users.
     */
    @SerializedName("user_list")
    private String userList;
    @SerializedName("end_time")
    private long endTime;
    @SerializedName("activity_miles")
    private int activityMiles;
    @SerializedName("user_id")
    private long userId;
    @SerializedName("mass_address")
    private String massAddress;
    /**
     * Has no SerializedName, so Gson matches it to the JSON key "id" by its field name; renaming
     * the field changes which key it reads.
     */
    private long id;
    @SerializedName("activity_type")
    private int activityType;
    @SerializedName("user_max_count")
    private int userMaxCount;
    /**
     * With an explicit no-argument constructor, Gson can create the object directly, so keys the
     * JSON leaves out keep the Java defaults of 0 or null.
     */
    public ClubEventV4() {
    }

    public int getUserMaxCount() {
        return userMaxCount;
    }

    public void setUserMaxCount(int userMaxCount) {
        this.userMaxCount = userMaxCount;
    }

    public String getCoverPic() {
        return coverPic;
    }

    public void setCoverPic(String coverPic) {
        this.coverPic = coverPic;
    }

    public int getMassCity() {
        return massCity;
    }

    public void setMassCity(int massCity) {
        this.massCity = massCity;
    }

    public int getFilterType() {
        return filterType;
    }

    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getActivityTitle() {
        return activityTitle;
    }

    public void setActivityTitle(String activityTitle) {
        this.activityTitle = activityTitle;
    }


    public String getUserList() {
        return userList;
    }

    public void setUserList(String userList) {
        this.userList = userList;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getActivityMiles() {
        return activityMiles;
    }

    public void setActivityMiles(int activityMiles) {
        this.activityMiles = activityMiles;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getMassAddress() {
        return massAddress;
    }

    public void setMassAddress(String massAddress) {
        this.massAddress = massAddress;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getActivityType() {
        return activityType;
    }

    public void setActivityType(int activityType) {
        this.activityType = activityType;
    }


}
