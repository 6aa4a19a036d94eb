/*
 * Describes a club's partner banner: team id, banner picture URL, distribution link and status.
 * fastjson maps it from JSON by the @JSONField names, and Android passes it between components as
 * a Parcelable. writeToParcel and the Parcel constructor must keep the same field order (int,
 * string, string, int), or values are read back into the wrong fields.
 */
package im.xingzhe.model.json.club;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

public class TeamPartner implements Parcelable{

    @JSONField(name = "team_id")
    private int team_id;

    @JSONField(name = "banner_pic_url")
    private String banner_pic_url;

    @JSONField(name = "distribution_link")
    private String distribution_link;

    private int status;

    public TeamPartner(){

    }

    /**
     * Reads in exactly the order writeToParcel wrote; changing the order on only one side corrupts
     * the rebuilt object.
     */
    protected TeamPartner(Parcel in) {
        team_id = in.readInt();
        banner_pic_url = in.readString();
        distribution_link = in.readString();
        status = in.readInt();
    }

    /**
     * Android looks this field up by name to rebuild instances from a Parcel, so it must stay
     * public, static and named CREATOR.
     */
    public static final Creator<TeamPartner> CREATOR = new Creator<TeamPartner>() {
        @Override
        public TeamPartner createFromParcel(Parcel in) {
            return new TeamPartner(in);
        }

        @Override
        public TeamPartner[] newArray(int size) {
            return new TeamPartner[size];
        }
    };

    public int getTeam_id() {
        return team_id;
    }

    public void setTeam_id(int team_id) {
        this.team_id = team_id;
    }

    public String getBanner_pic_url() {
        return banner_pic_url;
    }

    public void setBanner_pic_url(String banner_pic_url) {
        this.banner_pic_url = banner_pic_url;
    }

    public String getDistribution_link() {
        return distribution_link;
    }

    public void setDistribution_link(String distribution_link) {
        this.distribution_link = distribution_link;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(team_id);
        dest.writeString(banner_pic_url);
        dest.writeString(distribution_link);
        dest.writeInt(status);
    }
}
