/*
 * Wraps a ranking response: the current user's own entry and the list of ranked users. Each nested
 * User pairs a rank and a hots value with a UserBean. The outer bean and User both implement
 * Parcelable. Each writes its fields in a fixed order that its Parcel constructor reads back in
 * the same order, so a new field must be written and read at the same position. The outer class
 * extends BaseResponseBean, parameterized with itself.
 */
package im.xingzhe.model.json;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class RankUserBean extends BaseResponseBean<RankUserBean> implements Parcelable {

    private User user;
    private List<User> rank;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public List<User> getRank() {
        return rank;
    }

    public void setRank(List<User> rank) {
        this.rank = rank;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.user, flags);
        // writeList stores each element generically. The Parcel constructor needs User's class
        // loader to rebuild the elements.
        dest.writeList(this.rank);
    }

    public RankUserBean() {
    }

    protected RankUserBean(Parcel in) {
        this.user = in.readParcelable(User.class.getClassLoader());
        // The list is created first because readList fills an existing list rather than returning
        // one. A null rank that was written comes back as an empty list.
        this.rank = new ArrayList<User>();
        in.readList(this.rank, User.class.getClassLoader());
    }

    public static final Creator<RankUserBean> CREATOR = new Creator<RankUserBean>() {
        @Override
        public RankUserBean createFromParcel(Parcel source) {
            return new RankUserBean(source);
        }

        @Override
        public RankUserBean[] newArray(int size) {
            return new RankUserBean[size];
        }
    };

    /**
     * One ranking row: position, hots value and the user's profile, each parcelled in a fixed
     * order.
     */
    public static class User implements Parcelable {
        private int rank;
        private int hots;
        private UserBean user;

        public int getRank() {
            return rank;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public int getHots() {
            return hots;
        }

        public void setHots(int hots) {
            this.hots = hots;
        }

        public UserBean getUser() {
            return user;
        }

        public void setUser(UserBean user) {
            this.user = user;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order rank, hots, user must match the reads in User(Parcel) below.
            dest.writeInt(this.rank);
            dest.writeInt(this.hots);
            dest.writeParcelable(this.user, flags);
        }

        public User() {
        }

        protected User(Parcel in) {
            this.rank = in.readInt();
            this.hots = in.readInt();
            this.user = in.readParcelable(UserBean.class.getClassLoader());
        }

        public static final Creator<User> CREATOR = new Creator<User>() {
            @Override
            public User createFromParcel(Parcel source) {
                return new User(source);
            }

            @Override
            public User[] newArray(int size) {
                return new User[size];
            }
        };
    }
}
