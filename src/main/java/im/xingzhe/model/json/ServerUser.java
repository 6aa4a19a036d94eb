/*
 * Holds one user's profile and riding statistics as received from the server. It is stored in the
 * server_user table through SugarRecord and passed between Android components as a Parcelable.
 * JSON arrives by two paths: createByJson looks up a stored row with the same user id and
 * overwrites its fields, while the JSONObject constructor always builds a fresh object without
 * touching the database. Neither path saves to the database. Static helpers query or delete rows
 * by userid, club_id or event_id, the medal list is kept in step with a semicolon-joined URL
 * string, and the parcel write and read must list fields in the same order.
 */
package im.xingzhe.model.json;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Ignore;
import com.orm.dsl.Table;
import com.orm.query.Select;

import im.xingzhe.util.JsonUtils;
import im.xingzhe.util.MedalUtils;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@Table(name = "server_user")
public class ServerUser extends SugarRecord implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Follow-state values. STATE_NONE is -1, distinct from 0, which is both STATE_NONE_FOLLOW and
     * the value an unset int field holds.
     */
    public static final int STATE_NONE = -1;
    public static final int STATE_NONE_FOLLOW = 0;
    public static final int STATE_FOLLOW = 1;
    public static final int STATE_FOLLOW_BOTH = 2;

    /**
     * An unset gender field holds 0, which is the same value as GENDER_FAMALE.
     */
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FAMALE = 0;

    @JSONField(name = "userid")
    @Column(name = "userid")
    private long userId;
    @JSONField(name = "avatar")
    @Column(name = "avatar")
    private String photoUrl;
    @JSONField(name = "username")
    @Column(name = "username")
    private String name;
    private String signature;
    @JSONField(name = "total_distance")
    private double totalDistance;
    @JSONField(name = "valid_distance")
    private double validDistance;
    @JSONField(name = "month_valid_distance")
    private double monthValidDistance;
    @JSONField(name = "year_valid_distance")
    private double yearValidDistance;
    @JSONField(name = "month_valid_count")
    private int monthValidCount;
    @JSONField(name = "month_valid_time")
    private int monthValidTime;
    @JSONField(name = "valid_count")
    private int validCount;
    @JSONField(name = "credits")
    private int score;
    @JSONField(name = "sex")
    private int gender;
    private int age;
    private String province;
    private String city;
    private int relation;// 与自己的好友状态

    @JSONField(name = "license_number")
    private String plateNum; // 车牌号
    @JSONField(name = "pro_name")
    private String proName; // 产品名

    private long clubId;
    private long eventId;
    @JSONField(name = "ulevel")
    private int level;

    @JSONField(name = "main_team")
    private String mainTeam;// 主骑队
    private int fans;
    private int follows;

    private int rank;
    @JSONField(name = "rank_cycle")
    private int rankCycle;// 骑行排名
    @JSONField(name = "rank_run")
    private int rankRun;// 跑步排名
    @JSONField(name = "rank_walk")
    private int rankWalk;// 走路排名
    @JSONField(name = "sina_name")
    @Ignore
    private String sinaName;
    @JSONField(name = "mobile")
    @Ignore
    private String mobile;
    @JSONField(name = "medal_small")
    @Ignore
    private List<UserAvatarMedal> userAvatarMedals;
    // 在有userAvatarMedals时，根据userAvatarMedals得到的URL list，以；号隔开
    @Ignore
    private String medalSmall;
    private String phone;

    @Ignore
    private String ulevel;

    /**
     * Sugar ORM and fastjson build instances through this empty constructor.
     */
    public ServerUser(){}

    /**
     * Merges server JSON into the stored row for the same user, or into a new object when no row
     * exists, and returns the result unsaved. setId(userid) gives the object Sugar's row id equal
     * to the user id. Fields this method never sets, such as clubId, eventId and the ranks, keep
     * whatever the stored row had.
     */
    public static ServerUser createByJson(JSONObject object){
        // The user id comes from id, and from userid only when id yields 0; for example {"id": 0,
        // "userid": 42} gives 42.
        long userid = JsonUtils.getInt("id", object);
        if(userid == 0) userid = JsonUtils.getInt("userid" , object);
        ServerUser user = getByUserId(userid);
        if(user == null) user = new ServerUser();
        user.setUserId(userid);
        user.setId(userid);
        user.setName(JsonUtils.getString("username", object));
        user.setSignature(JsonUtils.getString("signature", object));
        user.setPhotoUrl(JsonUtils.getString("avatar", object));
        user.setGender(JsonUtils.getInt("sex", object));
        user.setMonthValidCount(JsonUtils.getInt("month_valid_count", object));
        user.setMonthValidTime(JsonUtils.getInt("month_valid_time", object));
        user.setScore(JsonUtils.getInt("credits", object));
        user.setCity(JsonUtils.getString("city", object));
        user.setProvince(JsonUtils.getString("province", object));
        user.setAge(JsonUtils.getInt("age", object));
        user.setValidCount(JsonUtils.getInt("valid_count", object));
        user.setLevel(JsonUtils.getInt("ulevel", object));
        user.setRelation(JsonUtils.getInt("relation", object));
        user.setMainTeam(JsonUtils.getString("main_team", object));
        user.setFans(JsonUtils.getInt("fans", object));
        user.setFollows(JsonUtils.getInt("follows", object));
        user.setMobile(JsonUtils.getString("mobile", object));

        user.setLevel(JsonUtils.getInt("ulevel", object));
        user.setPlateNum(JsonUtils.getString("license_number", object));
        user.setProName(JsonUtils.getString("pro_name", object));

        // Medals are touched only when medal_small is present and reads as an array, so an absent
        // key leaves the medal fields as they were. Parsed URLs are joined with ';' and no
        // trailing separator: u1, u2, u3 gives "u1;u2;u3", one medal gives "u1", and an empty list
        // gives "". setUserAvatarMedals below also sets medalSmall from the same list.
        if(object.has("medal_small")) {
            JSONArray medalSmall = JsonUtils.getJSONArray("medal_small", object);
            if(medalSmall != null) {
                List<UserAvatarMedal> userAvatarMedalList = MedalUtils.parseUserAvatarMedals(medalSmall);
                if(userAvatarMedalList != null) {
                    String mds = "";
                    for(int i = 0; i < userAvatarMedalList.size(); i++) {
                        if(i == userAvatarMedalList.size() - 1) {
                            mds += userAvatarMedalList.get(i).getUrl();
                        } else {
                            mds += userAvatarMedalList.get(i).getUrl() + ";";
                        }
                    }
                    user.setMedalSmall(mds);
                } else {
                    // A null parse result clears medalSmall, and the null list is then stored as
                    // well.
                    user.setMedalSmall(null);
                }
                user.setUserAvatarMedals(userAvatarMedalList);
            }
        }

        // Distances are written only when their key exists, so values already on a stored row stay
        // when the key is absent.
        if(object.has("year_valid_distance")) user.setYearValidDistance(JsonUtils.getDouble("year_valid_distance", object));
        if(object.has("month_valid_distance")) user.setMonthValidDistance(JsonUtils.getDouble("month_valid_distance", object));
        if(object.has("valid_distance")) user.setValidDistance(JsonUtils.getDouble("valid_distance", object));
        if(object.has("total_distance")) user.setTotalDistance(JsonUtils.getDouble("total_distance", object));
        // Phone is read from userContactPhone here, while the JSONObject constructor reads the
        // phone key.
        if(object.has("userContactPhone")) user.setPhone(JsonUtils.getString("userContactPhone", object));
        return user;
    }

    /**
     * Builds a fresh object from JSON with no database lookup. Unlike createByJson, it sets every
     * distance and the phone unconditionally, reads phone from the phone key, and leaves clubId
     * and eventId at 0.
     */
    public ServerUser(JSONObject object){
        long userid = JsonUtils.getInt("id", object);
        if(userid == 0) userid = JsonUtils.getInt("userid" , object);
        setUserId(userid);
        setId(userid);
        setName(JsonUtils.getString("username", object));
        setSignature(JsonUtils.getString("signature", object));
        setPhotoUrl(JsonUtils.getString("avatar", object));
        setGender(JsonUtils.getInt("sex", object));
        setTotalDistance(JsonUtils.getDouble("total_distance", object));
        setValidDistance(JsonUtils.getDouble("valid_distance", object));
        setMonthValidDistance(JsonUtils.getDouble("month_valid_distance", object));
        setMonthValidCount(JsonUtils.getInt("month_valid_count", object));
        setMonthValidTime(JsonUtils.getInt("month_valid_time", object));
        setScore(JsonUtils.getInt("credits", object));
        setCity(JsonUtils.getString("city", object));
        setProvince(JsonUtils.getString("province", object));
        setAge(JsonUtils.getInt("age", object));
        setValidCount(JsonUtils.getInt("valid_count", object));
        setYearValidDistance(JsonUtils.getDouble("year_valid_distance", object));
        setPhone(JsonUtils.getString("phone", object));
        setLevel(JsonUtils.getInt("ulevel", object));
        setRelation(JsonUtils.getInt("relation", object));
        setMainTeam(JsonUtils.getString("main_team", object));
        setFans(JsonUtils.getInt("fans", object));
        setFollows(JsonUtils.getInt("follows", object));
        setMobile(JsonUtils.getString("mobile", object));

        setLevel(JsonUtils.getInt("ulevel", object));
        setPlateNum(JsonUtils.getString("license_number", object));
        setProName(JsonUtils.getString("pro_name", object));

        // Same medal handling as in createByJson: a ';'-joined URL string plus the parsed list.
        if(object.has("medal_small")) {
            JSONArray medalSmall = JsonUtils.getJSONArray("medal_small", object);
            if(medalSmall != null) {
                List<UserAvatarMedal> userAvatarMedalList = MedalUtils.parseUserAvatarMedals(medalSmall);
                if(userAvatarMedalList != null) {
                    String mds = "";
                    for(int i = 0; i < userAvatarMedalList.size(); i++) {
                        if(i == userAvatarMedalList.size() - 1) {
                            mds += userAvatarMedalList.get(i).getUrl();
                        } else {
                            mds += userAvatarMedalList.get(i).getUrl() + ";";
                        }
                    }
                    setMedalSmall(mds);
                } else {
                    setMedalSmall(null);
                }
                setUserAvatarMedals(userAvatarMedalList);
            }
        }
    }

    /**
     * Returns the first stored row whose userid column matches, or null when none does;
     * createByJson checks for that null before creating a new object.
     */
    public static ServerUser getByUserId(long userId){
        return Select.from(ServerUser.class).where("userid = ?", new String[]{String.valueOf(userId)}).first();
    }

    /**
     * Returns at most count members of a club, highest month_valid_distance first. The limit
     * string uses SQLite's offset, count form, so count 10 yields "0 , 10", the first ten rows.
     */
    public static List<ServerUser> getByClubId(long clubId, int count){
        return Select.from(ServerUser.class)
                .where("club_id = ?", new String[]{String.valueOf(clubId)})
                .limit("0 , " + count)
                .orderBy("month_valid_distance DESC").list();
    }

    /**
     * Removes every stored user row tagged with this club id.
     */
    public static void deleteAllByClubId(long clubId){
        SugarRecord.deleteAll(ServerUser.class, "club_id = ?", String.valueOf(clubId));
    }

    /**
     * Removes only the rows matching both the club id and the user id.
     */
    public static void deleteUser(long clubId, long userId){
        SugarRecord.deleteAll(ServerUser.class, "club_id = ? and userid = ?", String.valueOf(clubId), String.valueOf(userId));
    }

    /**
     * Returns all rows for the club, with no ordering applied.
     */
    public static List<ServerUser> getByClubId(long clubId){
        return Select.from(ServerUser.class).where("club_id = ?", new String[]{String.valueOf(clubId)}).list();
    }

    public static List<ServerUser> getByEventId(long eventId){
        return Select.from(ServerUser.class).where("event_id = ?", new String[]{String.valueOf(eventId)}).list();
    }

    /**
     * Uses the same offset, count limit as the club query but applies no ordering, so which rows
     * fall inside the limit is left to SQLite.
     */
    public static List<ServerUser> getByEventId(long eventId, int count){
        return Select.from(ServerUser.class).where("event_id = ?", new String[]{String.valueOf(eventId)}).limit("0 , " + count).list();
    }

    public long getEventId() {
        return eventId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public long getClubId() {
        return clubId;
    }

    public void setClubId(long clubId) {
        this.clubId = clubId;
    }

    public double getYearValidDistance() {
        return yearValidDistance;
    }

    public void setYearValidDistance(double yearValidDistance) {
        this.yearValidDistance = yearValidDistance;
    }

    public int getValidCount() {
        return validCount;
    }

    public void setValidCount(int validCount) {
        this.validCount = validCount;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public double getMonthValidDistance() {
        return monthValidDistance;
    }

    public void setMonthValidDistance(double monthValidDistance) {
        this.monthValidDistance = monthValidDistance;
    }

    /**
     * Derives the avatar-size URL on read. A URL under the static host prefix checked here gets
     * the "!avatar" suffix unless it already ends with it, so prefix + "a.jpg" becomes prefix +
     * "a.jpg!avatar". Null, empty and other-host URLs come back unchanged, and the stored field
     * itself is never altered.
     */
    public String getPhotoUrl() {
        if (!TextUtils.isEmpty(photoUrl)) {
            if (photoUrl.startsWith("http://static.example/") && !photoUrl.endsWith("!avatar")) {
                return photoUrl + "!avatar";
            }
        }

        return photoUrl;
    }

    /**
     * Applies the same rule as getPhotoUrl with the "!photo" suffix, giving the large image URL.
     */
    public String getBigPhoto() {
        if (!TextUtils.isEmpty(photoUrl)) {
            if (photoUrl.startsWith("http://static.example/") && !photoUrl.endsWith("!photo")) {
                return photoUrl + "!photo";
            }
        }
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(double totalDistance) {
        this.totalDistance = totalDistance;
    }

    public double getValidDistance() {
        return validDistance;
    }

    public void setValidDistance(double validDistance) {
        this.validDistance = validDistance;
    }

    public int getMonthValidCount() {
        return monthValidCount;
    }

    public void setMonthValidCount(int monthValidCount) {
        this.monthValidCount = monthValidCount;
    }

    public int getMonthValidTime() {
        return monthValidTime;
    }

    public void setMonthValidTime(int monthValidTime) {
        this.monthValidTime = monthValidTime;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getMedalSmall() {
        return medalSmall;
    }

    public void setMedalSmall(String medalSmall) {
        this.medalSmall = medalSmall;
    }

    public List<UserAvatarMedal> getUserAvatarMedals() {
        return userAvatarMedals;
    }

    public void setUserAvatarMedals(List<UserAvatarMedal> userAvatarMedals) {
        this.userAvatarMedals = userAvatarMedals;
        if(userAvatarMedals != null) {
            String medalSmall = "";
            for(int i = 0; i < userAvatarMedals.size(); i++) {
                UserAvatarMedal userAvatarMedal = userAvatarMedals.get(i);
                if(userAvatarMedal != null) {
                    if(i == userAvatarMedals.size() - 1) {
                        medalSmall += userAvatarMedal.getUrl();
                    } else {
                        medalSmall += userAvatarMedal.getUrl() + ";";
                    }
                }
            }
            setMedalSmall(medalSmall);
        } else {
            setMedalSmall(null);
        }
    }

    public int getRelation() {
        return relation;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }

    public String getMainTeam() {
        return mainTeam;
    }

    public void setMainTeam(String mainTeam) {
        this.mainTeam = mainTeam;
    }

    /**
     * Returns mainTeam up to its last ':', so "River Riders:17" gives "River Riders". With no
     * colon, a colon only at index 0, or a null or empty value, mainTeam comes back unchanged.
     */
    public String getMainTeamName(){
        String teamName = mainTeam;
        if (!TextUtils.isEmpty(mainTeam)){
            int index = mainTeam.lastIndexOf(":");
            if (index > 0){
                teamName = mainTeam.substring(0, index);
            }
        }
        return teamName;
    }

    public int getFans() {
        return fans;
    }

    public void setFans(int fans) {
        this.fans = fans;
    }

    public int getFollows() {
        return follows;
    }

    public void setFollows(int follows) {
        this.follows = follows;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getRankCycle() {
        return rankCycle;
    }

    public void setRankCycle(int rankCycle) {
        this.rankCycle = rankCycle;
    }

    public int getRankRun() {
        return rankRun;
    }

    public void setRankRun(int rankRun) {
        this.rankRun = rankRun;
    }

    public int getRankWalk() {
        return rankWalk;
    }

    public void setRankWalk(int rankWalk) {
        this.rankWalk = rankWalk;
    }

    public String getSinaName() {
        return sinaName;
    }

    public void setSinaName(String sinaName) {
        this.sinaName = sinaName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPlateNum() {
        return plateNum;
    }

    public void setPlateNum(String plateNum) {
        this.plateNum = plateNum;
    }

    public String getProName() {
        return proName;
    }

    public void setProName(String proName) {
        this.proName = proName;
    }

    /**
     * No file descriptors are written, so the flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.userId);
        dest.writeString(this.name);
        dest.writeInt(this.level);
        // writeTypedList accepts a null list, which createTypedArrayList turns back into null.
        dest.writeTypedList(this.userAvatarMedals);
        dest.writeString(this.medalSmall);
        dest.writeString(this.signature);
        dest.writeDouble(this.monthValidDistance);
        dest.writeDouble(this.yearValidDistance);
        dest.writeString(this.photoUrl);
        dest.writeInt(this.gender);
        dest.writeDouble(this.totalDistance);
        dest.writeDouble(this.validDistance);
        dest.writeInt(this.monthValidCount);
        dest.writeInt(this.monthValidTime);
        dest.writeInt(this.score);
        dest.writeString(this.city);
        dest.writeString(this.province);
        dest.writeInt(this.age);
        dest.writeInt(this.validCount);
        dest.writeLong(this.clubId);
        dest.writeLong(this.eventId);
        dest.writeString(this.phone);
        dest.writeInt(this.relation);
        dest.writeString(this.mainTeam);
        dest.writeInt(this.fans);
        dest.writeInt(this.follows);
        dest.writeInt(this.rank);
        dest.writeInt(this.rankCycle);
        dest.writeInt(this.rankRun);
        dest.writeInt(this.rankWalk);
        dest.writeString(this.sinaName);
        dest.writeString(this.mobile);
        dest.writeString(this.ulevel);
        dest.writeString(this.plateNum);
        dest.writeString(this.proName);
    }

    /**
     * Reads in exactly the order writeToParcel writes. Sugar's row id is not restored, so a copy
     * made here carries no row id until one is set.
     */
    protected ServerUser(Parcel in) {
        this.userId = in.readLong();
        this.name = in.readString();
        this.level = in.readInt();
        // UserAvatarMedal.CREATOR rebuilds each list element. medalSmall is read back as written,
        // not recomputed from the list.
        this.userAvatarMedals = in.createTypedArrayList(UserAvatarMedal.CREATOR);
        this.medalSmall = in.readString();
        this.signature = in.readString();
        this.monthValidDistance = in.readDouble();
        this.yearValidDistance = in.readDouble();
        this.photoUrl = in.readString();
        this.gender = in.readInt();
        this.totalDistance = in.readDouble();
        this.validDistance = in.readDouble();
        this.monthValidCount = in.readInt();
        this.monthValidTime = in.readInt();
        this.score = in.readInt();
        this.city = in.readString();
        this.province = in.readString();
        this.age = in.readInt();
        this.validCount = in.readInt();
        this.clubId = in.readLong();
        this.eventId = in.readLong();
        this.phone = in.readString();
        this.relation = in.readInt();
        this.mainTeam = in.readString();
        this.fans = in.readInt();
        this.follows = in.readInt();
        this.rank = in.readInt();
        this.rankCycle = in.readInt();
        this.rankRun = in.readInt();
        this.rankWalk = in.readInt();
        this.sinaName = in.readString();
        this.mobile = in.readString();
        this.ulevel = in.readString();
        this.plateNum = in.readString();
        this.proName = in.readString();
    }

    /**
     * Android uses this to rebuild ServerUser objects and arrays from a Parcel.
     */
    public static final Creator<ServerUser> CREATOR = new Creator<ServerUser>() {
        @Override
        public ServerUser createFromParcel(Parcel source) {
            return new ServerUser(source);
        }

        @Override
        public ServerUser[] newArray(int size) {
            return new ServerUser[size];
        }
    };
}
