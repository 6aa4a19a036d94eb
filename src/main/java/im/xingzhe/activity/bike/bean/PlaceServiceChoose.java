/*
 * Pairs a display label with a plain boolean selection state for choosing services. Unlike the
 * server-backed beans, it has no JSON mapping. It is Parcelable, so a list of choices can move
 * between Android components. A boolean is written as one byte.
 */
package im.xingzhe.activity.bike.bean;

import android.os.Parcel;
import android.os.Parcelable;

/** 用于服务选择 **/
public class PlaceServiceChoose implements Parcelable {
    /**
     * This field is package-private, so code in the same package can change it directly without
     * calling setSelected.
     */
    boolean selected;
    private String label;

    public PlaceServiceChoose(boolean selected, String label) {
        this.selected = selected;
        this.label = label;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getLabel() {
        return label;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel has no boolean writer in this form, so the flag is stored as the byte 1 or 0. The
        // reader treats any nonzero byte as true.
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeString(this.label);
    }

    /**
     * This leaves selected false and label null until the setters are called.
     */
    public PlaceServiceChoose() {
    }

    protected PlaceServiceChoose(Parcel in) {
        this.selected = in.readByte() != 0;
        this.label = in.readString();
    }

    public static final Creator<PlaceServiceChoose> CREATOR = new Creator<PlaceServiceChoose>() {
        @Override
        public PlaceServiceChoose createFromParcel(Parcel source) {
            return new PlaceServiceChoose(source);
        }

        @Override
        public PlaceServiceChoose[] newArray(int size) {
            return new PlaceServiceChoose[size];
        }
    };
}
