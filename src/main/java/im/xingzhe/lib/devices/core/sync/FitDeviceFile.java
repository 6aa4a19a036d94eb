/*
 * A Parcelable DeviceFile that holds one device file's metadata as public fields with accessors.
 * That metadata covers the id, name, times, size, checksum, offset and length, local path, type,
 * flags and an activity summary. It is written with writeToParcel and rebuilt through CREATOR and
 * the Parcel constructor.
 */
package im.xingzhe.lib.devices.core.sync;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * equals and hashCode are not overridden, so collections such as BaseDeviceFileSync's pending
 * queue treat two instances with the same id as different files.
 */
public class FitDeviceFile implements Parcelable, DeviceFile {

    /**
     * Typed as Creator<DeviceFile>, so createFromParcel returns the interface type and newArray
     * builds a DeviceFile[] rather than a FitDeviceFile[].
     */
    public static final Creator<DeviceFile> CREATOR = new Creator<DeviceFile>() {
        @Override
        public DeviceFile createFromParcel(Parcel in) {
            return new FitDeviceFile(in);
        }

        @Override
        public DeviceFile[] newArray(int size) {
            return new DeviceFile[size];
        }
    };

    /**
     * BaseDeviceFileSync uses this as the key of its file and status maps, so it should be unique
     * within one file list.
     */
    public long id;

    /** 创建时间 */
    public long createTime;

    /** 文件名字 */
    public String name;

    /** 最后一次修改的时间 */
    public long modifiedTime;

    /** 文件大小 */
    public long size;

    /** 文件的校验值 */
    public long crc;

    public long offset;

    public long length;

    /** 本地文件路径 */
    public String path;

    public int type;

    /** 标志位 */
    public int flags;

    /** Start time, distance (m) and duration (ms) of the activity, where the maker knows them. */
    public long startTime;

    public double distance;

    public long duration;

    /**
     * Read order must match writeToParcel exactly: id, createTime, name, modifiedTime, size, crc,
     * offset, length, path, type, flags, startTime, distance, duration. A new field has to be added to both methods at the same
     * position.
     */
    protected FitDeviceFile(Parcel in) {
        id = in.readLong();
        createTime = in.readLong();
        // readString yields null when null was written, so a null name or path comes back as null.
        name = in.readString();
        modifiedTime = in.readLong();
        size = in.readLong();
        crc = in.readLong();
        offset = in.readLong();
        length = in.readLong();
        path = in.readString();
        type = in.readInt();
        flags = in.readInt();
        startTime = in.readLong();
        distance = in.readDouble();
        duration = in.readLong();
    }

    public FitDeviceFile() {
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    @Override
    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getCrc() {
        return crc;
    }

    public void setCrc(long crc) {
        this.crc = crc;
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    @Override
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * startTime, distance and duration have no setters; they are set through the public fields or
     * the Parcel constructor.
     */
    public long getStartTime() {
        return startTime;
    }

    public double getDistance() {
        return distance;
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(createTime);
        dest.writeString(name);
        dest.writeLong(modifiedTime);
        dest.writeLong(size);
        dest.writeLong(crc);
        dest.writeLong(offset);
        dest.writeLong(length);
        dest.writeString(path);
        dest.writeInt(type);
        // The flags parameter shadows the field, so this.flags is required; without it, the
        // parcel's write-flags argument would be stored instead.
        dest.writeInt(this.flags);
        dest.writeLong(startTime);
        dest.writeDouble(distance);
        dest.writeLong(duration);
    }
}
