/*
 * Receives a Gson-parsed member list, split into administrators, ordinary members and the caller's
 * own rank entry under the keys "admin", "member" and "my_rank". Having no setters, each list
 * stays null when its key is absent.
 */
package im.xingzhe.model.json;

import com.google.gson.annotations.SerializedName;

import im.xingzhe.model.json.club.MemberV4;

import java.util.List;

/**
 * 成员列表
 */
public class MemberContainer {

    @SerializedName("admin")
    private List<MemberV4> admins;  //管理员

    @SerializedName("member")
    private List<MemberV4> members; //成员

    @SerializedName("my_rank")
    private List<MemberV4> myRank; //我的排名

    public List<MemberV4> getMembers() {
        return members;
    }

    public List<MemberV4> getAdmins() {
        return admins;
    }


    public List<MemberV4> getMyRank() {
        return myRank;
    }
}
