/*
 * Describes one offline map area to download, with its bounds, tile type, zoom range, name, time
 * and sizes. It is both stored as a Sugar ORM record and passed between components as a
 * Parcelable. The bounding box object itself is not persisted; its four edges are copied into int
 * fields that are, and the box is rebuilt from them on demand. equals and hashCode compare the
 * name, total size, edges, tile type and zoom range, and leave out time, loaded size and the
 * record id, so the same area still matches as its progress changes.
 */
package im.xingzhe.util.map.offline;

import android.os.Parcel;
import android.os.Parcelable;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import org.osmdroid.util.BoundingBoxE6;

public class OsmOfflineData extends SugarRecord implements Parcelable {

    private String dataName;
    private long time;
    private int totalSize;
    private int loadedSize;
    @Ignore
    private BoundingBoxE6 boundingBoxE6;
    /**
     * Edges in millionths of a degree, as BoundingBoxE6 uses them (39.9° is 39900000). These are
     * the persisted copy of the box.
     */
    private int northE6;
    private int eastE6;
    private int southE6;
    private int westE6;
    private int tileType;
    private int zoomMin;
    private int zoomMax;

    /**
     * No-argument constructor, which the ORM needs to create instances when it loads records; all
     * fields keep their defaults.
     */
    public OsmOfflineData() {

    }

    public OsmOfflineData(BoundingBoxE6 boundingBoxE6, int tileType, int zoomMin, int zoomMax) {
        // Leaves the name null, and equals matches a null name only against another null name.
        this(boundingBoxE6, tileType, zoomMin, zoomMax, null);
    }

    public OsmOfflineData(BoundingBoxE6 boundingBoxE6, int tileType, int zoomMin, int zoomMax,
                          String dataName) {
        setBoundingBoxE6(boundingBoxE6);
        this.tileType = tileType;
        this.zoomMin = zoomMin;
        this.zoomMax = zoomMax;
        this.dataName = dataName;
    }

    public String getDataName() {
        return dataName;
    }

    public void setDataName(String dataName) {
        this.dataName = dataName;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }

    public int getLoadedSize() {
        return loadedSize;
    }

    public void setLoadedSize(int loadedSize) {
        this.loadedSize = loadedSize;
    }

    public BoundingBoxE6 getBoundingBoxE6() {
        // Rebuilds the box from the stored edges when it is absent, for example after a database
        // load, and caches the result.
        if (boundingBoxE6 == null) {
            boundingBoxE6 = new BoundingBoxE6(northE6, eastE6, southE6, westE6);
        }
        return boundingBoxE6;
    }

    public void setBoundingBoxE6(BoundingBoxE6 boundingBoxE6) {
        this.boundingBoxE6 = boundingBoxE6;

        // A null box leaves the previous edges in place, so a later getBoundingBoxE6 builds a box
        // from those edges rather than returning null.
        if (boundingBoxE6 != null) {
            this.northE6 = boundingBoxE6.getLatNorthE6();
            this.eastE6 = boundingBoxE6.getLonEastE6();
            this.southE6 = boundingBoxE6.getLatSouthE6();
            this.westE6 = boundingBoxE6.getLonWestE6();
        }
    }

    public int getTileType() {
        return tileType;
    }

    public void setTileType(int tileType) {
        this.tileType = tileType;
    }

    public int getZoomMin() {
        return zoomMin;
    }

    public void setZoomMin(int zoomMin) {
        this.zoomMin = zoomMin;
    }

    public int getZoomMax() {
        return zoomMax;
    }

    public void setZoomMax(int zoomMax) {
        this.zoomMax = zoomMax;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OsmOfflineData that = (OsmOfflineData) o;

        if (totalSize != that.totalSize) return false;
        if (northE6 != that.northE6) return false;
        if (eastE6 != that.eastE6) return false;
        if (southE6 != that.southE6) return false;
        if (westE6 != that.westE6) return false;
        if (tileType != that.tileType) return false;
        if (zoomMin != that.zoomMin) return false;
        if (zoomMax != that.zoomMax) return false;
        return dataName != null ? dataName.equals(that.dataName) : that.dataName == null;

    }

    @Override
    public int hashCode() {
        int result = dataName != null ? dataName.hashCode() : 0;
        result = 31 * result + totalSize;
        result = 31 * result + northE6;
        result = 31 * result + eastE6;
        result = 31 * result + southE6;
        result = 31 * result + westE6;
        result = 31 * result + tileType;
        result = 31 * result + zoomMin;
        result = 31 * result + zoomMax;
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.dataName);
        dest.writeLong(this.time);
        dest.writeInt(this.totalSize);
        dest.writeInt(this.loadedSize);
        // The box is written both as a Parcelable and as the four edge ints. The constructor below
        // must read the same fields in exactly this order.
        dest.writeParcelable(this.boundingBoxE6, flags);
        dest.writeInt(this.northE6);
        dest.writeInt(this.eastE6);
        dest.writeInt(this.southE6);
        dest.writeInt(this.westE6);
        dest.writeInt(this.tileType);
        dest.writeInt(this.zoomMin);
        dest.writeInt(this.zoomMax);
        // marks whether an id follows, so the reader stays in step
        dest.writeByte((byte) (this.getId() != null ? 1 : 0));
        if (this.getId() != null) {
            dest.writeLong(this.getId());
        }
    }

    /**
     * Reads the fields in the same order as writeToParcel. A change to one must be made in the
     * other, or later values are read from the wrong positions.
     */
    protected OsmOfflineData(Parcel in) {
        this.dataName = in.readString();
        this.time = in.readLong();
        this.totalSize = in.readInt();
        this.loadedSize = in.readInt();
        this.boundingBoxE6 = in.readParcelable(BoundingBoxE6.class.getClassLoader());
        this.northE6 = in.readInt();
        this.eastE6 = in.readInt();
        this.southE6 = in.readInt();
        this.westE6 = in.readInt();
        this.tileType = in.readInt();
        this.zoomMin = in.readInt();
        this.zoomMax = in.readInt();
        if (in.readByte() != 0) {
            this.setId(in.readLong());
        }
    }

    public static final Parcelable.Creator<OsmOfflineData> CREATOR = new Parcelable.Creator<OsmOfflineData>() {
        @Override
        public OsmOfflineData createFromParcel(Parcel source) {
            return new OsmOfflineData(source);
        }

        @Override
        public OsmOfflineData[] newArray(int size) {
            return new OsmOfflineData[size];
        }
    };
}
