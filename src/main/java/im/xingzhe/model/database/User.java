/*
 * The signed-in user as a Sugar ORM row in table user. The JSONObject constructor maps the
 * server's user-info keys onto fields, keeps "settings" as raw JSON text and parses nested objects
 * into @Ignore fields. Those fields exist only in memory and are null on a user reloaded from the
 * table. getUserByUid reads a stored user by uid, and getUserSettings parses the stored settings
 * text. The parcel form carries six fields (uid, name, photoUrl, level, medalSmall, plateNum) and
 * leaves the rest at their defaults.
 */
package im.xingzhe.model.database;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;
import com.orm.dsl.Table;
import com.orm.query.Condition;
import com.orm.query.Select;

import im.xingzhe.model.json.ADBanner;
import im.xingzhe.model.json.MineBanner;
import im.xingzhe.model.json.UserAvatarMedal;
import im.xingzhe.model.json.UserInsurance;
import im.xingzhe.model.json.UserSettings;
import im.xingzhe.model.json.club.TeamPartner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 登录用户，本地保存一份
 */
@Table(name = "user")
public class User extends SugarRecord implements android.os.Parcelable {

    private int uid;
    private String enuid;
    private String name;
    private String email;
    private String phone;
    private String passwrod;
    private int havePassword;
    private String photoUrl;
    private int gender;
    private int age;
    private double weight;
    private String province;
    private String city;
    private int level;
    private String mainTeam;
    private String medalSmall;
    private String plateNum;
    private String proName;
    private int score;
    private int hots;
    private int hotsMonth;
    private int follows;
    private double totalDistance;
    private int segmentCount;
    private float powerFTP;
    private int powerHRLT;
    private String qq;
    private String qqAuth;
    private String wechat;
    private String weibo;
    private int sosStatus;
    private int redDotCoupon;
    private int redDotMedal;
    /**
     * Not read from the user JSON; only setCouponNew changes it.
     */
    private boolean couponNew;
    private long newMedalId;
    private int newMedalType;
    private String newMedalTitle;
    private String newMedalUrl;
    private String recentHotList;
    /**
     * The month rank, distance and duration fields for cycling, running and walking take -1 when
     * their key is missing, so "no value" reads as -1 rather than 0.
     */
    private int cycleMonthCityRank;
    private double cycleMonthValidDistance;
    private long cycleMonthValidDuration;
    private int runMonthCityRank;
    private double runMonthValidDistance;
    private long runMonthValidDuration;
    private int walkMonthCityRank;
    private double walkMonthValidDistance;
    private long walkMonthValidDuration;
    /**
     * JSON text of the "settings" object, stored as a plain column; getUserSettings turns it back
     * into an object.
     */
    private String settings;
    @Ignore
    private String shareSegmentName;
    @Ignore
    private List<UserAvatarMedal> userAvatarMedals;
    @Ignore
    private Medal medal;
    @Ignore
    private TeamPartner teamPartner;
    @Ignore
    private ADBanner banner;
    @Ignore
    private MineBanner mineBanner;
    @Ignore
    private UserInsurance userInsurance;

    public User() {
    }

    /**
     * From the user info body: the same keys as {@link im.xingzhe.model.json.ServerUser}.
     */
    public User(JSONObject json) {
        // Integer keys read through optInt fall back to 0 when missing or not numeric.
        uid = json.optInt("userid");
        // optString with a null fallback leaves a missing key as null instead of "".
        enuid = json.optString("enuid", null);
        name = json.optString("username", null);
        email = json.optString("email", null);
        // "mobile" is read only as a fallback for a missing "phone"; with neither key present,
        // phone is null.
        phone = json.optString("phone", json.optString("mobile", null));
        havePassword = json.optInt("have_password");
        photoUrl = json.optString("avatar", null);
        gender = json.optInt("sex");
        age = json.optInt("age");
        weight = json.optDouble("weight", 0);
        province = json.optString("province", null);
        city = json.optString("city", null);
        level = json.optInt("ulevel");
        mainTeam = json.optString("main_team", null);
        medalSmall = json.optString("medal_small", null);
        plateNum = json.optString("license_number", null);
        proName = json.optString("pro_name", null);
        score = json.optInt("credits");
        hots = json.optInt("hots");
        hotsMonth = json.optInt("hots_month");
        follows = json.optInt("follows");
        totalDistance = json.optDouble("total_distance", 0);
        segmentCount = json.optInt("segment_count");
        // Read as a double and narrowed to float; a missing key gives 0.
        powerFTP = (float) json.optDouble("power_ftp", 0);
        powerHRLT = json.optInt("power_hrlt");
        qq = json.optString("qq", null);
        wechat = json.optString("wechat", null);
        // Falls back to "sina_name" when "weibo" is missing.
        weibo = json.optString("weibo", json.optString("sina_name", null));
        sosStatus = json.optInt("sos_status");
        redDotCoupon = json.optInt("red_dot_coupon");
        redDotMedal = json.optInt("red_dot_medal");
        newMedalId = json.optLong("new_medal_id");
        newMedalType = json.optInt("new_medal_type");
        newMedalTitle = json.optString("new_medal_title", null);
        newMedalUrl = json.optString("new_medal_url", null);
        recentHotList = json.optString("recent_hot_list", null);
        cycleMonthCityRank = json.optInt("cycle_month_city_rank", -1);
        cycleMonthValidDistance = json.optDouble("cycle_month_valid_distance", -1);
        cycleMonthValidDuration = json.optLong("cycle_month_valid_duration", -1);
        runMonthCityRank = json.optInt("run_month_city_rank", -1);
        runMonthValidDistance = json.optDouble("run_month_valid_distance", -1);
        runMonthValidDuration = json.optLong("run_month_valid_duration", -1);
        walkMonthCityRank = json.optInt("walk_month_city_rank", -1);
        walkMonthValidDistance = json.optDouble("walk_month_valid_distance", -1);
        walkMonthValidDuration = json.optLong("walk_month_valid_duration", -1);
        // Re-serialised to text; a "settings" value that is missing or not an object stores null.
        JSONObject o = json.optJSONObject("settings");
        settings = o == null ? null : o.toString();
        JSONObject medalObj = json.optJSONObject("medal");
        // Only a "medal" value that is an object is parsed; anything else leaves medal null.
        medal = medalObj == null ? null : new Medal(medalObj);
        // When "medal_small" holds an array it overrides the string read above: the array is
        // parsed into userAvatarMedals and medalSmall is rebuilt from it. With two medals whose
        // URLs are a and b, medalSmall becomes "a;b", and an empty array gives null. When the key
        // holds a plain string, the value read earlier stays.
        if (json.has("medal_small") && json.optJSONArray("medal_small") != null) {
            userAvatarMedals = JSON.parseArray(json.optJSONArray("medal_small").toString(), UserAvatarMedal.class);
            // As ServerUser reads it: the worn medals' URLs joined with ";" (none worn: null).
            List<String> urls = new ArrayList<>();
            for (UserAvatarMedal worn : userAvatarMedals) {
                urls.add(worn.getUrl());
            }
            medalSmall = urls.isEmpty() ? null : TextUtils.join(";", urls);
        }
        // Each nested object is parsed only when its key holds a JSON object; otherwise the field
        // stays null.
        teamPartner = parse(json, "team_partner", TeamPartner.class);
        banner = parse(json, "banner", ADBanner.class);
        mineBanner = parse(json, "mine_banner", MineBanner.class);
        userInsurance = parse(json, "insurance", UserInsurance.class);
    }

    /**
     * Bridges org.json to fastjson by re-serialising the nested object to text and parsing that
     * into clazz; a missing or non-object value gives null.
     */
    private static <T> T parse(JSONObject json, String key, Class<T> clazz) {
        JSONObject o = json.optJSONObject(key);
        return o == null ? null : JSON.parseObject(o.toString(), clazz);
    }

    /**
     * Returns the first stored row whose uid column matches, or null when none does; the long
     * argument is compared against the int column.
     */
    public static User getUserByUid(long uid) {
        return Select.from(User.class).where(Condition.prop("uid").eq(uid)).first();
    }

    public UserSettings getUserSettings() {
        // Parses the stored text on every call and returns a new object each time; changes to it
        // are not kept in this User, which has no setter for settings.
        return settings == null ? null : JSON.parseObject(settings, UserSettings.class);
    }

    public int getUid() { return uid; }
    public void setUid(int uid) { this.uid = uid; }
    public String getEnuid() { return enuid; }
    public void setEnuid(String enuid) { this.enuid = enuid; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getPasswrod() { return passwrod; }
    public int getHavePassword() { return havePassword; }
    public void setHavePassword(int havePassword) { this.havePassword = havePassword; }
    public String getPhotoUrl() { return photoUrl; }
    public void setPhotoUrl(String photoUrl) { this.photoUrl = photoUrl; }
    public int getGender() { return gender; }
    public int getAge() { return age; }
    public double getWeight() { return weight; }
    public String getProvince() { return province; }
    public void setProvince(String province) { this.province = province; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    public String getMainTeam() { return mainTeam; }
    public void setMainTeam(String mainTeam) { this.mainTeam = mainTeam; }
    public String getMedalSmall() { return medalSmall; }
    public String getPlateNum() { return plateNum; }
    public String getProName() { return proName; }
    public void setProName(String proName) { this.proName = proName; }
    public int getScore() { return score; }
    public int getHots() { return hots; }
    public int getHotsMonth() { return hotsMonth; }
    public int getFollows() { return follows; }
    public void setFollows(int follows) { this.follows = follows; }
    public double getTotalDistance() { return totalDistance; }
    public int getSegmentCount() { return segmentCount; }
    public void setSegmentCount(int segmentCount) { this.segmentCount = segmentCount; }
    public float getPowerFTP() { return powerFTP; }
    public void setPowerFTP(float powerFTP) { this.powerFTP = powerFTP; }
    public int getPowerHRLT() { return powerHRLT; }
    public void setPowerHRLT(int powerHRLT) { this.powerHRLT = powerHRLT; }
    public String getQq() { return qq; }
    public void setQq(String qq) { this.qq = qq; }
    public void setQqAuth(String qqAuth) { this.qqAuth = qqAuth; }
    public String getWechat() { return wechat; }
    public void setWechat(String wechat) { this.wechat = wechat; }
    public String getWeibo() { return weibo; }
    public void setWeibo(String weibo) { this.weibo = weibo; }
    public int getSosStatus() { return sosStatus; }
    public int getRedDotCoupon() { return redDotCoupon; }
    public int getRedDotMedal() { return redDotMedal; }
    public boolean isCouponNew() { return couponNew; }
    public void setCouponNew(boolean couponNew) { this.couponNew = couponNew; }
    public long getNewMedalId() { return newMedalId; }
    public int getNewMedalType() { return newMedalType; }
    public String getNewMedalTitle() { return newMedalTitle; }
    public String getNewMedalUrl() { return newMedalUrl; }
    public String getRecentHotList() { return recentHotList; }
    public int getCycleMonthCityRank() { return cycleMonthCityRank; }
    public double getCycleMonthValidDistance() { return cycleMonthValidDistance; }
    public long getCycleMonthValidDuration() { return cycleMonthValidDuration; }
    public int getRunMonthCityRank() { return runMonthCityRank; }
    public double getRunMonthValidDistance() { return runMonthValidDistance; }
    public long getRunMonthValidDuration() { return runMonthValidDuration; }
    public int getWalkMonthCityRank() { return walkMonthCityRank; }
    public double getWalkMonthValidDistance() { return walkMonthValidDistance; }
    public long getWalkMonthValidDuration() { return walkMonthValidDuration; }
    public String getShareSegmentName() { return shareSegmentName; }
    public void setShareSegmentName(String shareSegmentName) { this.shareSegmentName = shareSegmentName; }
    public List<UserAvatarMedal> getUserAvatarMedals() { return userAvatarMedals; }
    public void setUserAvatarMedals(List<UserAvatarMedal> userAvatarMedals) { this.userAvatarMedals = userAvatarMedals; }
    public Medal getMedal() { return medal; }
    public TeamPartner getTeamPartner() { return teamPartner; }
    public ADBanner getBanner() { return banner; }
    public MineBanner getMineBanner() { return mineBanner; }
    public UserInsurance getUserInsurance() { return userInsurance; }

    /** Passed to a screen (segment ranks) with what it shows of the user. */
    public int describeContents() { return 0; }
    /**
     * Writes only these six fields, in the order createFromParcel reads them; the row id is not
     * carried, so a copy from a parcel has a null id.
     */
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeInt(uid);
        dest.writeString(name);
        dest.writeString(photoUrl);
        dest.writeInt(level);
        dest.writeString(medalSmall);
        dest.writeString(plateNum);
    }
    public static final Creator<User> CREATOR = new Creator<User>() {
        public User createFromParcel(android.os.Parcel in) {
            // Fields are assigned directly because medalSmall and plateNum have no setters;
            // everything not read here keeps its default.
            User u = new User();
            u.uid = in.readInt();
            u.name = in.readString();
            u.photoUrl = in.readString();
            u.level = in.readInt();
            u.medalSmall = in.readString();
            u.plateNum = in.readString();
            return u;
        }
        public User[] newArray(int size) { return new User[size]; }
    };
}
