/*
 * Carries a user profile whose fields are named like their snake_case keys, plus a nested list of
 * small medals, and moves it between Android components as a Parcel. writeToParcel and the
 * protected Parcel constructor must walk the fields in the same order. The nested MedalSmallBean
 * repeats that pattern for each medal, so the outer list can be written and rebuilt element by
 * element. The getters and setters only store and return values; none of them validates anything.
 */
package im.xingzhe.model.json;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class UserBean implements Parcelable {

    private String city;
    private String license_number;
    private String avatar;
    private String pro_name;
    private String username;
    private String main_team;
    private String province;
    private int sex;
    private int userid;
    private int ulevel;
    /**
     * The setter stores the caller's list and the getter returns that same object, so the caller
     * and this bean share one list.
     */
    private List<MedalSmallBean> medal_small;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getUlevel() {
        return ulevel;
    }

    public void setUlevel(int ulevel) {
        this.ulevel = ulevel;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getPro_name() {
        return pro_name;
    }

    public void setPro_name(String pro_name) {
        this.pro_name = pro_name;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getMain_team() {
        return main_team;
    }

    public void setMain_team(String main_team) {
        this.main_team = main_team;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getLicense_number() {
        return license_number;
    }

    public void setLicense_number(String license_number) {
        this.license_number = license_number;
    }

    public List<MedalSmallBean> getMedal_small() {
        return medal_small;
    }

    public void setMedal_small(List<MedalSmallBean> medal_small) {
        this.medal_small = medal_small;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel order is username, city, ulevel, province, pro_name, userid, main_team, sex,
        // avatar, license_number, medal_small, which differs from the field declaration order. The
        // Parcel constructor mirrors this sequence, and any new field must go in at the same
        // position on both sides.
        dest.writeString(this.username);
        dest.writeString(this.city);
        dest.writeInt(this.ulevel);
        dest.writeString(this.province);
        dest.writeString(this.pro_name);
        dest.writeInt(this.userid);
        dest.writeString(this.main_team);
        dest.writeInt(this.sex);
        dest.writeString(this.avatar);
        dest.writeString(this.license_number);
        // writeList tags each element with its type; for a MedalSmallBean that means its class
        // name followed by the output of its own writeToParcel.
        dest.writeList(this.medal_small);
    }

    public UserBean() {
    }

    protected UserBean(Parcel in) {
        this.username = in.readString();
        this.city = in.readString();
        this.ulevel = in.readInt();
        this.province = in.readString();
        this.pro_name = in.readString();
        this.userid = in.readInt();
        this.main_team = in.readString();
        this.sex = in.readInt();
        this.avatar = in.readString();
        this.license_number = in.readString();
        // A fresh ArrayList is handed to readList, which appends into it, so after unparceling the
        // field always refers to a list, possibly an empty one.
        this.medal_small = new ArrayList<MedalSmallBean>();
        // readList needs the class loader of MedalSmallBean to locate that class and its CREATOR
        // when it rebuilds each element.
        in.readList(this.medal_small, MedalSmallBean.class.getClassLoader());
    }

    public static final Creator<UserBean> CREATOR = new Creator<UserBean>() {
        @Override
        public UserBean createFromParcel(Parcel source) {
            return new UserBean(source);
        }

        @Override
        public UserBean[] newArray(int size) {
            return new UserBean[size];
        }
    };

    /**
     * One medal entry inside medal_small, holding url, mlevel and mid; unlike UserAvatarMedal, its
     * id is an int rather than a long.
     */
    public static class MedalSmallBean implements Parcelable {

        private String url;
        private int mlevel;
        private int mid;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getMlevel() {
            return mlevel;
        }

        public void setMlevel(int mlevel) {
            this.mlevel = mlevel;
        }

        public int getMid() {
            return mid;
        }

        public void setMid(int mid) {
            this.mid = mid;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The fields are written as url, mlevel, mid and read back in that order by the
            // constructor below. The outer readList depends on each element consuming exactly what
            // it wrote.
            dest.writeString(this.url);
            dest.writeInt(this.mlevel);
            dest.writeInt(this.mid);
        }

        public MedalSmallBean() {
        }

        protected MedalSmallBean(Parcel in) {
            this.url = in.readString();
            this.mlevel = in.readInt();
            this.mid = in.readInt();
        }

        public static final Creator<MedalSmallBean> CREATOR = new Creator<MedalSmallBean>() {
            @Override
            public MedalSmallBean createFromParcel(Parcel source) {
                return new MedalSmallBean(source);
            }

            @Override
            public MedalSmallBean[] newArray(int size) {
                return new MedalSmallBean[size];
            }
        };
    }
}
