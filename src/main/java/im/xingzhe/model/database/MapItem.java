/*
 * Holds one selectable map style (name, tile URLs, thumbnail, track colour, pro level, open
 * status) as a row in map_item and as a Parcelable. The JSON constructor fills it from a server
 * object, and it is then saved; rows are read back by map_type or by the server's item id. Two
 * fields, mapImage and isSelected, are ignored by the ORM but still travel through the Parcel, so
 * they survive moves between screens but not a reload from the database.
 */
package im.xingzhe.model.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;
import com.orm.dsl.Table;
import com.orm.query.Select;

import im.xingzhe.util.JsonUtils;

import java.util.List;

import org.json.JSONObject;

@Table(name = "map_item")
public class MapItem extends SugarRecord implements Parcelable{

    public MapItem(){}

    /**
     * Each setter takes its value from JsonUtils under the matching key. The server's "id" goes
     * into mapItemId, not into the record's own id, which Sugar assigns on save.
     */
    public MapItem(JSONObject jo){
        setName(JsonUtils.getString("name", jo));
        setMapItemId(JsonUtils.getInt("id", jo));
        setMapType(JsonUtils.getString("map_type", jo));
        setTileLink(JsonUtils.getString("tile_link", jo));
        setTileLinkv1(JsonUtils.getString("tile_linkv1", jo));
        setThumbnail(JsonUtils.getString("thumbnail", jo));
        setProLevel(JsonUtils.getInt("pro_level",jo));
        setProName(JsonUtils.getString("pro_name",jo));
        setTrackColor(JsonUtils.getString("track_color",jo));
        setOpenStatus(JsonUtils.getInt("open_status", jo));
        setBlingbling(JsonUtils.getInt("blingbling", jo));
    }

    private String name;
    private String proName;
    private int mapItemId;
    private String mapType;
    private String tileLink;
    private String tileLinkv1;
    private String thumbnail;
    private String trackColor;
    private int proLevel;
    /**
     * Ignored by the ORM, so it is never stored. It is set only in memory or restored from a
     * Parcel.
     */
    @Ignore
    private int mapImage;
    /**
     * Selection state is kept in memory only. Items loaded from the database always start
     * unselected.
     */
    @Ignore
    private boolean isSelected;
    private int openStatus;
    private int blingbling;

    /**
     * map_type holds values such as "pro" and "classic", which MapsBean uses to split the styles
     * into its two lists.
     */
    public static List<MapItem> getByMapType(String mapType){
        return Select.from(MapItem.class).where(" map_type = ?", new String[]{mapType}).list();
    }

    /**
     * Matches on the server's item id, not the record id; returns the first row or null.
     */
    public static MapItem getByMapTypeId(int id){
        return Select.from(MapItem.class).where(" map_item_id = ?", new String[]{""+id}).first();
    }

    /**
     * Only calls super.save(), so saving behaves exactly like a plain SugarRecord.
     */
    @Override
    public long save() {
        return super.save();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the reads in the Parcel constructor. The SugarRecord id is
        // not written, so an unparceled item has no database identity.
        dest.writeString(this.name);
        dest.writeString(this.proName);
        dest.writeInt(this.mapItemId);
        dest.writeString(this.mapType);
        dest.writeString(this.tileLink);
        dest.writeString(this.tileLinkv1);
        dest.writeString(this.thumbnail);
        dest.writeString(this.trackColor);
        dest.writeInt(this.proLevel);
        dest.writeInt(this.mapImage);
        dest.writeInt(this.openStatus);
        dest.writeInt(this.blingbling);
        // A Parcel has no boolean writer here, so the flag is written as 1 or 0 and read back with
        // != 0.
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
    }

    protected MapItem(Parcel in) {
        this.name = in.readString();
        this.proName = in.readString();
        this.mapItemId = in.readInt();
        this.mapType = in.readString();
        this.tileLink = in.readString();
        this.tileLinkv1 = in.readString();
        this.thumbnail = in.readString();
        this.trackColor = in.readString();
        this.proLevel = in.readInt();
        this.mapImage = in.readInt();
        this.openStatus = in.readInt();
        this.blingbling = in.readInt();
        this.isSelected = in.readByte() != 0;
    }

    public static final Parcelable.Creator<MapItem> CREATOR = new Parcelable.Creator<MapItem>() {
        @Override
        public MapItem createFromParcel(Parcel source) {
            return new MapItem(source);
        }

        @Override
        public MapItem[] newArray(int size) {
            return new MapItem[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMapItemId() {
        return mapItemId;
    }

    public void setMapItemId(int mapItemId) {
        this.mapItemId = mapItemId;
    }

    public String getMapType() {
        return mapType;
    }

    public void setMapType(String mapType) {
        this.mapType = mapType;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getTrackColor() {
        return trackColor;
    }

    public void setTrackColor(String trackColor) {
        this.trackColor = trackColor;
    }

    public int getProLevel() {
        return proLevel;
    }

    public void setProLevel(int proLevel) {
        this.proLevel = proLevel;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public int getMapImage() {
        return mapImage;
    }

    public void setMapImage(int mapImage) {
        this.mapImage = mapImage;
    }

    public String getProName() {
        return proName;
    }

    public void setProName(String proName) {
        this.proName = proName;
    }

    public String getTileLink() {
        return tileLink;
    }

    public void setTileLink(String tileLink) {
        this.tileLink = tileLink;
    }

    public String getTileLinkv1() {
        return tileLinkv1;
    }

    public void setTileLinkv1(String tileLinkv1) {
        this.tileLinkv1 = tileLinkv1;
    }

    public int getOpenStatus() {
        return openStatus;
    }

    public void setOpenStatus(int openStatus) {
        this.openStatus = openStatus;
    }

    public int getBlingbling() {
        return blingbling;
    }

    public void setBlingbling(int blingbling) {
        this.blingbling = blingbling;
    }
}
