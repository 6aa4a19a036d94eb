/*
 * Carries one user's ranking detail, parsed from a JSON object and passed between Android
 * components as a Parcelable; the class also declares Serializable. The JSON constructor maps
 * server keys onto fields whose names often differ. It turns the medal_small array into both a
 * medal list and one semicolon-joined string of the medals' URLs. writeToParcel and the Parcel
 * constructor handle all sixteen fields in the same order. The typed medal list is rebuilt through
 * UserAvatarMedal.CREATOR.
 */
package im.xingzhe.model.json;

import android.os.Parcel;
import android.os.Parcelable;

import im.xingzhe.util.JsonUtils;
import im.xingzhe.util.MedalUtils;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable without a declared serialVersionUID. Java serialization would also need the objects
 * held in userAvatarMedals to be serializable at runtime.
 */
public class RankUserDetail implements Parcelable,Serializable {
    private String userName;
    private long userId;
    private int rank;
    private int sex;
    /**
     * Whole-number mileage read with getInt, while hots is read with getLong.
     */
    private int miles;
    private long hots;
    private String avator;
    private int age;
    private String medalSmall;
    /**
     * Parsed medal objects; medalSmall holds the same medals' URLs flattened into one string.
     */
    private List<UserAvatarMedal> userAvatarMedals;
    private int level;
    private  String cityName;
    private  String provinceName;//省份
    private String mainTeam;//主队名称
    private String plateNum;//车牌号
    private String proName;

    public String getProName() {
        return proName;
    }

    public void setProName(String proName) {
        this.proName = proName;
    }

    public void setPlateNum(String plateNum) {
        this.plateNum = plateNum;
    }

    public String getPlateNum() {
        return plateNum;
    }

    public void setMainTeam(String mainTeam) {
        this.mainTeam = mainTeam;
    }


    public String getMainTeam() {
        return mainTeam;
    }

    /**
     * Leaves every field null or zero, for filling through the setters.
     */
    public RankUserDetail () {}

    /**
     * Several keys differ from the field names: avatar sets avator, userid sets userId, ulevel
     * sets level, city sets cityName, province sets provinceName, main_team sets mainTeam and
     * license_number sets plateNum. The constructor is declared to throw JSONException, though
     * every read goes through JsonUtils.
     */
    public  RankUserDetail (JSONObject jsonObject) throws JSONException {
        setUserName(JsonUtils.getString("username",jsonObject));
        setSex(JsonUtils.getInt("sex",jsonObject));
        setAvator(JsonUtils.getString("avatar",jsonObject));
        setAge(JsonUtils.getInt("age",jsonObject));
        setUserId(JsonUtils.getLong("userid",jsonObject));
        setRank(JsonUtils.getInt("rank",jsonObject));
        setHots(JsonUtils.getLong("hots",jsonObject));
        setMiles(JsonUtils.getInt("miles",jsonObject));
        setLevel(JsonUtils.getInt("ulevel", jsonObject));
        // The medal fields are set only when medal_small is present and JsonUtils returns a
        // non-null array; otherwise medalSmall and userAvatarMedals stay null.
        if(jsonObject.has("medal_small")) {
            JSONArray jarray = JsonUtils.getJSONArray("medal_small", jsonObject);
            if(jarray != null) {
                List<UserAvatarMedal> medalList = MedalUtils.parseUserAvatarMedals(jarray);
                if(medalList != null) {
                    // medal urls joined by ';'
                    String mdal = "";
                    // Adds ';' after every URL except the last. Three medals with URLs a, b and c
                    // give "a;b;c", one medal gives just its URL, and an empty list leaves the
                    // empty string.
                    for(int i = 0; i < medalList.size();i ++) {
                        if(i == medalList.size() -1) {
                            mdal = mdal + medalList.get(i).getUrl();
                        }else {
                            mdal = mdal + medalList.get(i).getUrl() + ";";
                        }
                    }
                    setMedalSmall(mdal);
                }else {
                    // A null parse result clears medalSmall here, and userAvatarMedals on the next
                    // line.
                    setMedalSmall(null);
                }
                setUserAvatarMedals(medalList);
            }
        }
        setCityName(JsonUtils.getString("city",jsonObject));
        setProvinceName(JsonUtils.getString("province",jsonObject));
        setMainTeam(JsonUtils.getString("main_team",jsonObject));
        setPlateNum(JsonUtils.getString("license_number",jsonObject));
        setProName(JsonUtils.getString("pro_name",jsonObject));
    }



    public String getUserName() {
        return userName;
    }

    public long getUserId() {
        return userId;
    }

    public int getRank() {
        return rank;
    }

    public int getSex() {
        return sex;
    }

    public int getMiles() {
        return miles;
    }

    public long getHots() {
        return hots;
    }

    public String getAvator() {
        return avator;
    }

    public int getAge() {
        return age;
    }

    public String getMedalSmall() {
        return medalSmall;
    }

    public int getLevel() {
        return level;
    }

    public String getCityName() {
        return cityName;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setMiles(int miles) {
        this.miles = miles;
    }

    public void setHots(long hots) {
        this.hots = hots;
    }

    public void setAvator(String avator) {
        this.avator = avator;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setMedalSmall(String medalSmall) {
        this.medalSmall = medalSmall;
    }

    public List<UserAvatarMedal> getUserAvatarMedals() {
        return userAvatarMedals;
    }

    public void setUserAvatarMedals(List<UserAvatarMedal> userAvatarMedals) {
        this.userAvatarMedals = userAvatarMedals;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    @Override
    public int describeContents() {
        return 0;
    }




    /**
     * The write order here is the read order in RankUserDetail(Parcel). Inserting or moving a
     * field on only one side shifts every later value into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userName);
        dest.writeLong(this.userId);
        dest.writeInt(this.rank);
        dest.writeInt(this.sex);
        dest.writeInt(this.miles);
        dest.writeLong(this.hots);
        dest.writeString(this.avator);
        dest.writeInt(this.age);
        dest.writeString(this.medalSmall);
        // writeTypedList writes a count and then each medal, or a null marker.
        // createTypedArrayList turns that back into null or a new ArrayList.
        dest.writeTypedList(this.userAvatarMedals);
        dest.writeInt(this.level);
        dest.writeString(this.cityName);
        dest.writeString(this.provinceName);
        dest.writeString(this.mainTeam);
        dest.writeString(this.plateNum);
        dest.writeString(this.proName);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, including the typed medal
     * list between medalSmall and level.
     */
    protected RankUserDetail(Parcel in) {
        this.userName = in.readString();
        this.userId = in.readLong();
        this.rank = in.readInt();
        this.sex = in.readInt();
        this.miles = in.readInt();
        this.hots = in.readLong();
        this.avator = in.readString();
        this.age = in.readInt();
        this.medalSmall = in.readString();
        this.userAvatarMedals = in.createTypedArrayList(UserAvatarMedal.CREATOR);
        this.level = in.readInt();
        this.cityName = in.readString();
        this.provinceName = in.readString();
        this.mainTeam = in.readString();
        this.plateNum = in.readString();
        this.proName = in.readString();
    }

    /**
     * Android finds this static CREATOR field by name to rebuild instances and arrays from a
     * Parcel.
     */
    public static final Creator<RankUserDetail> CREATOR = new Creator<RankUserDetail>() {
        @Override
        public RankUserDetail createFromParcel(Parcel source) {
            return new RankUserDetail(source);
        }

        @Override
        public RankUserDetail[] newArray(int size) {
            return new RankUserDetail[size];
        }
    };
}
