/*
 * Club member record that Gson fills from JSON and that Android can pass between components as a
 * Parcelable. The Parcel constructor and writeToParcel handle the same fields in the same order,
 * so a new field must be written and read at the same position in both. getMedals is not a plain
 * getter: on every call it rebuilds the medals string from userAvatarMedals and overwrites
 * whatever was parsed or set.
 */
package im.xingzhe.model.json.club;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import im.xingzhe.model.json.UserAvatarMedal;

import java.util.List;

public class MemberV4 implements Parcelable {

    /**
     * Reads in exactly the order writeToParcel writes. A mismatch in type or position makes every
     * later read return wrong data.
     */
    protected MemberV4(Parcel in) {
        id = in.readLong();
        userId = in.readLong();
        age = in.readInt();
        sex = in.readInt();
        credits = in.readInt();
        userName = in.readString();
        picUrl = in.readString();
        validDistance = in.readInt();
        level = in.readInt();
        rank = in.readInt();
        monthValidDistance = in.readDouble();
        yearValidDistance = in.readDouble();
        ulevel = in.readInt();
        monthContributions = in.readInt();
        yearContributions = in.readInt();
        totalContributions = in.readInt();
        // Rebuilds the list through UserAvatarMedal.CREATOR; a null list written by writeTypedList
        // comes back as null, not as an empty list.
        userAvatarMedals =  in.createTypedArrayList(UserAvatarMedal.CREATOR);
        medals = in.readString();
        city = in.readString();
        plateNum = in.readString();
        proName = in.readString();
        hots = in.readInt();
        activeTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(userId);
        dest.writeInt(age);
        dest.writeInt(sex);
        dest.writeInt(credits);
        dest.writeString(userName);
        dest.writeString(picUrl);
        dest.writeInt(validDistance);
        dest.writeInt(level);
        dest.writeInt(rank);
        dest.writeDouble(monthValidDistance);
        dest.writeDouble(yearValidDistance);
        dest.writeInt(ulevel);
        dest.writeInt(monthContributions);
        dest.writeInt(yearContributions);
        dest.writeInt(totalContributions);
        // Paired with createTypedArrayList in the constructor; each medal is written by its own
        // writeToParcel.
        dest.writeTypedList(userAvatarMedals);
        // Writes the stored medals string as it is; it matches userAvatarMedals only if getMedals
        // has run since the list last changed.
        dest.writeString(medals);
        dest.writeString(city);
        dest.writeString(plateNum);
        dest.writeString(proName);
        dest.writeInt(hots);
        dest.writeLong(activeTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android calls this to rebuild members from a Parcel. Because the Parcel constructor is
     * protected, code outside this package and its subclasses goes through CREATOR or the public
     * constructor.
     */
    public static final Parcelable.Creator<MemberV4> CREATOR = new Parcelable.Creator<MemberV4>() {
        @Override
        public MemberV4 createFromParcel(Parcel in) {
            return new MemberV4(in);
        }

        @Override
        public MemberV4[] newArray(int size) {
            return new MemberV4[size];
        }
    };

    /**
     * Has no SerializedName, so Gson reads it from the key "id"; the same holds for age, sex,
     * credits, level, rank, ulevel, medals, city and hots.
     */
    private long id;
    // 使用 Json Serialized Name
    @SerializedName("user_id")
    private long userId;
    private int age;
    private int sex;
    private int credits;
    // 使用 Json Serialized Name
    @SerializedName("user_name")
    private String userName;
    // 使用 Json Serialized Name
    @SerializedName("pic_url")
    private String picUrl;
    // 使用 Json Serialized Name
    @SerializedName("valid_distance")
    private int validDistance;
    private int level;
    private int rank;
    // 使用 Json Serialized Name
    @SerializedName("month_valid_distance")
    private double  monthValidDistance;
    @SerializedName("year_valid_distance")
    private double yearValidDistance;
    private int ulevel;
    // 使用 Json Serialized Name
    @SerializedName("month_contribution")
    private int monthContributions;

    // 使用 Json Serialized Name
    @SerializedName("year_contribution")
    private int yearContributions;

    // 使用 Json Serialized Name
    @SerializedName("team_contribution")
    private int totalContributions;
    // 用户的勋章实体类List字段
    @SerializedName("medal_small")
    List<UserAvatarMedal> userAvatarMedals;

    /**
     * A semicolon-joined string of medal URLs. getMedals overwrites it from userAvatarMedals each
     * time it is called, and Gson can also fill it from a "medals" key.
     */
    private String medals;

    private String city;

    // 使用 Json Serialized Name
    @SerializedName("license_number")
    private String  plateNum;

    // 使用 Json Serialized Name
    @SerializedName("pro_name")
    private String  proName;
    private int hots;
    // 使用 Json Serialized Name
    @SerializedName("mtime")
    private long activeTime;

    /**
     * Public no-argument constructor used for direct construction and by Gson; all fields start at
     * 0 or null.
     */
    public MemberV4() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getCredits() {
        return credits;
    }

    public void setCredits(int credits) {
        this.credits = credits;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public int getValidDistance() {
        return validDistance;
    }

    public void setValidDistance(int validDistance) {
        this.validDistance = validDistance;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public double getMonthValidDistance() {
        return monthValidDistance;
    }

    public void setMonthValidDistance(double monthValidDistance) {
        this.monthValidDistance = monthValidDistance;
    }

    public int getMonthContributions() {
        return monthContributions;
    }

    public void setMonthContributions(int monthContributions) {
        this.monthContributions = monthContributions;
    }

    /**
     * yearContributions, totalContributions, city, hots and activeTime have getters only. Gson and
     * the Parcel constructor are the only paths here that set them.
     */
    public int getYearContributions() {
        return yearContributions;
    }

    public double getYearValidDistance() {
        return yearValidDistance;
    }

    public void setYearValidDistance(double yearValidDistance) {
        this.yearValidDistance = yearValidDistance;
    }

    public int getUlevel() {
        return ulevel;
    }

    public void setUlevel(int ulevel) {
        this.ulevel = ulevel;
    }

    /**
     * Joins each medal's URL with ";" between items and none at the end: URLs a, b and c give
     * "a;b;c". An empty list gives "", and a null list sets and returns null. The result is stored
     * through setMedals, so this getter changes state. A medal with a null URL adds the text
     * "null" through string concatenation.
     */
    public String getMedals() {
        if(null != userAvatarMedals){
            String urls = "";
            for(int i=0; i<userAvatarMedals.size(); i++){
                // The last index skips the separator, so the string has no trailing semicolon.
                if(i == userAvatarMedals.size() - 1){
                    urls = urls + userAvatarMedals.get(i).getUrl();
                }else{
                    urls = urls + userAvatarMedals.get(i).getUrl()+";";
                }
            }
            setMedals(urls);
        }else{
            setMedals(null);
        }
        return medals;
    }

    public void setMedals(String medals) {
        this.medals = medals;
    }

    public List<UserAvatarMedal> getUserAvatarMedals() {
        return userAvatarMedals;
    }

    public void setUserAvatarMedals(List<UserAvatarMedal> userAvatarMedals) {
        this.userAvatarMedals = userAvatarMedals;
    }

    public int getTotalContributions() {
        return totalContributions;
    }

    public String getCity() {
        return city;
    }

    public int getHots() {
        return hots;
    }

    public String getPlateNum() {
        return plateNum;
    }

    public void setPlateNum(String plateNum) {
        this.plateNum = plateNum;
    }

    public long getActiveTime() {
        return activeTime;
    }

    public String getProName() {
        return proName;
    }

    public void setProName(String proName) {
        this.proName = proName;
    }
}
