/*
 * Parcelable holder for a bike's name, weight and wheel size, passed between Android components
 * and converted to JSON by BikeSettingSerializer. The parcel constructor and writeToParcel must
 * keep the same field order. equals and hashCode cover the same three fields.
 */
package im.xingzhe.lib.devices.sprint.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class BikeSettings implements Parcelable {
    
    private String name;
    private SprintDecimal weight; // 重量
    private int wheelsize; 

    public BikeSettings() {}

    /**
     * Copies the weight reference rather than the object, so the copy and the source share one
     * SprintDecimal.
     */
    public BikeSettings(BikeSettings another) {
        this.name = another.name;
        this.weight = another.weight;
        this.wheelsize = another.wheelsize;
    }

    /**
     * Reads in the order writeToParcel writes (name, weight, wheelsize); changing one side without
     * the other misreads every following field.
     */
    protected BikeSettings(Parcel in) {
        name = in.readString();
        // The SprintDecimal class loader is passed so the nested Parcelable can be recreated.
        weight = in.readParcelable(SprintDecimal.class.getClassLoader());
        wheelsize = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeParcelable(weight, flags);
        dest.writeInt(wheelsize);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BikeSettings> CREATOR = new Creator<BikeSettings>() {
        @Override
        public BikeSettings createFromParcel(Parcel in) {
            return new BikeSettings(in);
        }

        @Override
        public BikeSettings[] newArray(int size) {
            return new BikeSettings[size];
        }
    };

    /**
     * 获取名字
     * @return
     */
    public String getName() {
        return name;
    }

    /**
     * 设置名字
     * @param name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 获取重量
     * @return  SprintDecimal
     */
    public SprintDecimal getWeight() {
        return weight;
    }

    /**
     * 设置重量的信息
     * @param weight
     */
    public void setWeight(SprintDecimal weight) {
        this.weight = weight;
    }

    /**
     * 获取轮径尺寸
     * @return
     */
    public int getWheelsize() {
        return wheelsize;
    }

    /**
     * 设置轮径尺寸
     * @param wheelsize
     */
    public void setWheelsize(int wheelsize) {
        this.wheelsize = wheelsize;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BikeSettings that = (BikeSettings) o;

        if (wheelsize != that.wheelsize) return false;
        // Names are compared null-safely: two null names count as equal, a null and a non-null
        // name do not.
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        return weight != null ? weight.equals(that.weight) : that.weight == null;
    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        // Hashes the same fields equals compares, with 31 as the multiplier, so equal settings
        // give equal hashes.
        result = 31 * result + (weight != null ? weight.hashCode() : 0);
        result = 31 * result + wheelsize;
        return result;
    }
}
