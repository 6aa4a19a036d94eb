/*
 * Parcelable record for one selectable map tile option: a name, a numeric id, a map type string, a
 * tile link, a thumbnail, a level number with its display name, an int image value and a selected
 * flag. It is a plain data holder with getters and setters that apply no checks. The Parcel
 * constructor and writeToParcel must keep the same field order and types for instances to survive
 * being passed between Android components.
 */
package im.xingzhe.model.map;

import android.os.Parcel;
import android.os.Parcelable;

public class MapTileChooseBean implements Parcelable {
    private String name;
    private int id;
    private String mapType;
    private String tailLink;
    private String thumbnail;
    private int proLevel;
    private int mapImage;
    private String levelName;
    private boolean isSelectd;

    public MapTileChooseBean() {
    }

    /**
     * Reads in the order writeToParcel writes: name, id, mapType, tailLink, thumbnail, proLevel,
     * mapImage, levelName, then isSelectd. A new field must go in the same position on both sides,
     * or every later value is read from the wrong place.
     */
    protected MapTileChooseBean(Parcel in) {
        name = in.readString();
        id = in.readInt();
        mapType = in.readString();
        tailLink = in.readString();
        thumbnail = in.readString();
        proLevel = in.readInt();
        mapImage = in.readInt();
        levelName = in.readString();
        // Parcel has no boolean read here, so the flag travels as one byte: 1 for true, 0 for
        // false. Any nonzero byte reads back as true.
        isSelectd = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(id);
        dest.writeString(mapType);
        dest.writeString(tailLink);
        dest.writeString(thumbnail);
        dest.writeInt(proLevel);
        dest.writeInt(mapImage);
        dest.writeString(levelName);
        dest.writeByte((byte) (isSelectd ? 1 : 0));
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMapType() {
        return mapType;
    }

    public void setMapType(String mapType) {
        this.mapType = mapType;
    }

    public String getTailLink() {
        return tailLink;
    }

    public void setTailLink(String tailLink) {
        this.tailLink = tailLink;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getProLevel() {
        return proLevel;
    }

    public void setProLevel(int proLevel) {
        this.proLevel = proLevel;
    }

    public String getLevelName() {
        return levelName;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public boolean isSelectd() {
        return isSelectd;
    }

    public void setSelectd(boolean selectd) {
        isSelectd = selectd;
    }

    public int getMapImage() {
        return mapImage;
    }

    public void setMapImage(int mapImage) {
        this.mapImage = mapImage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Static CREATOR field that Android's Parcelable machinery uses to rebuild instances. newArray
     * only allocates, so the returned array holds nulls.
     */
    public static final Creator<MapTileChooseBean> CREATOR = new Creator<MapTileChooseBean>() {
        @Override
        public MapTileChooseBean createFromParcel(Parcel in) {
            return new MapTileChooseBean(in);
        }

        @Override
        public MapTileChooseBean[] newArray(int size) {
            return new MapTileChooseBean[size];
        }
    };

}
