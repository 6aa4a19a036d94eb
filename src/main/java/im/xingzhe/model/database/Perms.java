/*
 * Stores a set of integer permission flags, one per JSON key, as a Sugar ORM row in the perms
 * table. The JSON constructor copies the nine keys into matching fields, and getById reads a saved
 * row back by its Sugar id. The Parcel constructor and writeToParcel pass the same nine ints in
 * one fixed order, so either side's order change breaks the other.
 */
package im.xingzhe.model.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.orm.SugarRecord;
import com.orm.dsl.Table;
import com.orm.query.Select;

import im.xingzhe.util.JsonUtils;

import org.json.JSONObject;

@Table(name = "perms")
public class Perms extends SugarRecord implements Parcelable{
    
    private int workoutMerge;
    private int workoutMapHidden;
    private int segmentConstrast;
    private int pannelObject2;
    private int pannelObject5;
    private int sharePage;
    private int mapSkin;
    private int licenseNumberSkin;
    private int avatar;
    
    public Perms(){}
    
    /**
     * JSON keys use snake_case while fields use camelCase, so renaming a key means changing only
     * the string here.
     */
    public Perms(JSONObject obj) {
        setWorkoutMerge(JsonUtils.getInt("workout_merge", obj));
        setWorkoutMapHidden(JsonUtils.getInt("workout_map_hidden", obj));
        setSegmentConstrast(JsonUtils.getInt("segment_constrast", obj));
        setPannelObject2(JsonUtils.getInt("pannel_object_2", obj));
        setPannelObject5(JsonUtils.getInt("pannel_object_5", obj));
        setSharePage(JsonUtils.getInt("share_page", obj));
        setMapSkin(JsonUtils.getInt("map_skin", obj));
        setLicenseNumberSkin(JsonUtils.getInt("license_number_skin", obj));
        setAvatar(JsonUtils.getInt("avatar", obj));
    }

    /**
     * Looks a row up by its Sugar id, bound as a string parameter, and returns the first matching
     * row.
     */
    public static  Perms getById(long id){
        Perms perms = Select.from(Perms.class)
                .where(" id = ?", new String[]{String.valueOf(id)}).first();
        return perms;
    }

    /**
     * Reads the nine ints in the exact order writeToParcel writes them; reordering either side
     * shifts every later flag into the wrong field.
     */
    protected Perms(Parcel in) {
        this.workoutMerge = in.readInt();
        this.workoutMapHidden = in.readInt();
        this.segmentConstrast = in.readInt();
        this.pannelObject2 = in.readInt();
        this.pannelObject5 = in.readInt();
        this.sharePage = in.readInt();
        this.mapSkin = in.readInt();
        this.licenseNumberSkin = in.readInt();
        this.avatar = in.readInt();
    }


    /**
     * Writes only the flag values; the inherited Sugar id is not written, and the Parcel
     * constructor does not restore it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.workoutMerge);
        dest.writeInt(this.workoutMapHidden);
        dest.writeInt(this.segmentConstrast);
        dest.writeInt(this.pannelObject2);
        dest.writeInt(this.pannelObject5);
        dest.writeInt(this.sharePage);
        dest.writeInt(this.mapSkin);
        dest.writeInt(this.licenseNumberSkin);
        dest.writeInt(this.avatar);
    }

    /**
     * Used by Android to recreate Perms objects and arrays from a Parcel.
     */
    public static final Creator<Perms> CREATOR = new Creator<Perms>() {
        @Override
        public Perms createFromParcel(Parcel source) {
            return new Perms(source);
        }

        @Override
        public Perms[] newArray(int size) {
            return new Perms[size];
        }
    };

    public int getWorkoutMerge() {
        return workoutMerge;
    }

    public void setWorkoutMerge(int workoutMerge) {
        this.workoutMerge = workoutMerge;
    }

    public int getWorkoutMapHidden() {
        return workoutMapHidden;
    }

    public void setWorkoutMapHidden(int workoutMapHidden) {
        this.workoutMapHidden = workoutMapHidden;
    }

    public int getSegmentConstrast() {
        return segmentConstrast;
    }

    public void setSegmentConstrast(int segmentConstrast) {
        this.segmentConstrast = segmentConstrast;
    }

    public int getPannelObject2() {
        return pannelObject2;
    }

    public void setPannelObject2(int pannelObject2) {
        this.pannelObject2 = pannelObject2;
    }

    public int getPannelObject5() {
        return pannelObject5;
    }

    public void setPannelObject5(int pannelObject5) {
        this.pannelObject5 = pannelObject5;
    }

    public int getSharePage() {
        return sharePage;
    }

    public void setSharePage(int sharePage) {
        this.sharePage = sharePage;
    }

    public int getMapSkin() {
        return mapSkin;
    }

    public void setMapSkin(int mapSkin) {
        this.mapSkin = mapSkin;
    }

    public int getLicenseNumberSkin() {
        return licenseNumberSkin;
    }

    public void setLicenseNumberSkin(int licenseNumberSkin) {
        this.licenseNumberSkin = licenseNumberSkin;
    }

    public int getAvatar() {
        return avatar;
    }

    public void setAvatar(int avatar) {
        this.avatar = avatar;
    }

    /**
     * Returns 0 because the parcel holds only plain ints and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
