/*
 * Describes one service offered at a place: a count, a name, a picture string and a selection
 * flag, filled by fastjson from "num", "name", "pic" and "select". The flag is kept as the raw
 * server string, and isSelected turns it into a boolean. All four fields are parcelled in one
 * fixed order, and the protected constructor reads them back in that same order.
 */
package im.xingzhe.activity.bike.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

public class PlaceService implements Parcelable {

    @JSONField(name = "num")
    private int count;

    @JSONField(name = "name")
    private String name;

    /**
     * This is kept as a String rather than a boolean so that a missing value can be told apart
     * from an explicit one.
     */
    @JSONField(name = "select")
    private String selected;

    @JSONField(name = "pic")
    private String picture;

    /** A missing "select" value counts as selected. */
    public boolean isSelected() {
        // Only null or the exact text "1" returns true. For example, "0", "true" and "" all return
        // false.
        return selected == null || selected.equals("1");
    }

    /**
     * Passing "1" or null makes isSelected return true, and any other string makes it return
     * false.
     */
    public void setSelected(String selected) {
        this.selected = selected;
    }

    public int getCount() {
        return count;
    }

    public String getName() {
        return name;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public PlaceService() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is count, name, selected, picture, and the Parcel constructor must read in
        // the same order.
        dest.writeInt(this.count);
        dest.writeString(this.name);
        dest.writeString(this.selected);
        dest.writeString(this.picture);
    }

    protected PlaceService(Parcel in) {
        this.count = in.readInt();
        this.name = in.readString();
        // The raw string is restored as it was, so a null flag stays null and still counts as
        // selected after unparcelling.
        this.selected = in.readString();
        this.picture = in.readString();
    }

    public static final Creator<PlaceService> CREATOR = new Creator<PlaceService>() {
        @Override
        public PlaceService createFromParcel(Parcel source) {
            return new PlaceService(source);
        }

        @Override
        public PlaceService[] newArray(int size) {
            return new PlaceService[size];
        }
    };
}
