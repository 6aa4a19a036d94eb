/*
 * Describes one offline map package, or a group whose sub packages sit in maps, and carries it
 * between Android components as a Parcel. writeToParcel writes name, nameEn, id, size and version,
 * then url, path and the sub list. CREATOR reads them back in exactly that order, so adding or
 * moving a field means changing both sides at once.
 */
package im.xingzhe.lib.devices.sprint.entity;

import android.os.Parcel;

import java.util.List;

import im.xingzhe.lib.devices.core.sync.DeviceFile;

/**
 * An offline map package for the Sprint, possibly grouping sub maps; a file that the map sync
 * downloads from its url and sends to the device.
 */
public class SprintMaps implements DeviceFile {

    public static final Creator<SprintMaps> CREATOR = new Creator<SprintMaps>() {
        @Override
        public SprintMaps createFromParcel(Parcel in) {
            // The first five reads go straight into the constructor, in its argument order; url,
            // path and maps have no constructor argument and are assigned after it.
            SprintMaps maps = new SprintMaps(in.readString(), in.readString(), in.readLong(), in.readLong(), in.readInt());
            maps.url = in.readString();
            maps.path = in.readString();
            // Reads the sub packages with this same CREATOR, so a tree of groups is rebuilt level
            // by level.
            maps.maps = in.createTypedArrayList(CREATOR);
            return maps;
        }

        @Override
        public SprintMaps[] newArray(int size) {
            return new SprintMaps[size];
        }
    };

    private String name;
    private String nameEn;
    private long id;
    private long size;
    private int version;
    /**
     * Assigned only by CREATOR in this class, since getUrl has no matching setter.
     */
    private String url;
    private String path;
    private List<SprintMaps> maps;

    public SprintMaps(String name, String nameEn, long id, long size, int version) {
        this.name = name;
        this.nameEn = nameEn;
        this.id = id;
        this.size = size;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameEn() {
        return nameEn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public String getUrl() {
        return url;
    }

    /** Local file of the map, once downloaded. */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getId() {
        return id;
    }

    public long getSize() {
        return size;
    }

    public int getVersion() {
        return version;
    }

    public List<SprintMaps> getMaps() {
        return maps;
    }

    public void setMaps(List<SprintMaps> maps) {
        this.maps = maps;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(nameEn);
        dest.writeLong(id);
        dest.writeLong(size);
        dest.writeInt(version);
        dest.writeString(url);
        dest.writeString(path);
        // Each sub package writes itself through its own writeToParcel, nesting the same layout.
        dest.writeTypedList(maps);
    }
}
