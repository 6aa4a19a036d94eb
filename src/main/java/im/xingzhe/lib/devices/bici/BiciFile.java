/*
 * Holds one file entry reported by the device and passes it between Android components as a
 * Parcelable. The byte constructor reads 13 big-endian bytes: a short index, a byte type, an int
 * size, a short package count and an int file name number. Equality and hash use only the file
 * name number.
 */
package im.xingzhe.lib.devices.bici;

import android.os.Parcel;
import android.os.Parcelable;

import java.nio.ByteBuffer;

public class BiciFile implements Parcelable {

    public static final int INDEX_PLACEHOLDER = 0x48;

    public static final int FLAG_PLACEHOLDER = 0x4C;

    private int index;
    private int type;
    private int size;
    private int packageCount;
    private int filename;

    public BiciFile() {

    }

    public BiciFile(byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        // Short and byte fields are sign-extended, so a type byte of 0x80 reads as -128; data
        // shorter than 13 bytes throws BufferUnderflowException.
        index = buffer.getShort();
        type = buffer.get();
        size = buffer.getInt();
        packageCount = buffer.getShort();
        filename = buffer.getInt();
    }

    @Override
    public String toString() {
        return "index = " + index + ", type = " + type + ", size = " + size + ", packageCount = " + packageCount + ", filename = " + filename;
    }

    @Override
    public boolean equals(Object o) {
        // Two entries with the same file name number are equal whatever their other fields; a
        // non-BiciFile argument falls back to identity comparison.
        if (o instanceof BiciFile) {
            return ((BiciFile) o).getFilename() == filename;
        } else {
            return super.equals(o);
        }
    }

    @Override
    public int hashCode() {
        return filename;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getPackageCount() {
        return packageCount;
    }

    public void setPackageCount(int packageCount) {
        this.packageCount = packageCount;
    }

    public int getFilename() {
        return filename;
    }

    public void setFilename(int filename) {
        this.filename = filename;
    }



    public static final Parcelable.Creator<BiciFile> CREATOR
            = new Parcelable.Creator<BiciFile>() {
        public BiciFile createFromParcel(Parcel in) {
            return new BiciFile(in);
        }

        public BiciFile[] newArray(int size) {
            return new BiciFile[size];
        }
    };
    protected BiciFile(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Must read the fields in the order writeToParcel writes them: index, type, size, package
     * count, file name.
     */
    public void readFromParcel(Parcel parcel) {
        index = parcel.readInt();
        type = parcel.readInt();
        size = parcel.readInt();
        packageCount = parcel.readInt();
        filename = parcel.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(index);
        parcel.writeInt(type);
        parcel.writeInt(size);
        parcel.writeInt(packageCount);
        parcel.writeInt(filename);
    }
}
