/*
 * Holds map points of interest in the map_poi table, and works as a Parcelable and as a value
 * object. queryPoi runs a raw SQL search within a bounding box and level cap, with an optional
 * random cap on the result count, and builds each row through the full constructor. For shop
 * types, the ext field holds a JSON payload that getExtObject turns into a Place linked back to
 * this POI. getPOILevel gives the level for a type. equals and hashCode compare all seven stored
 * fields and not the record id.
 */
package im.xingzhe.model.database;

import im.xingzhe.model.SugarDatabase;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

import im.xingzhe.activity.bike.bean.Place;
import im.xingzhe.model.map.GeoBounds;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于存储地图上的Point of Interest
 */
@Table(name = "map_poi")
public class MapPOI extends SugarRecord implements Parcelable {
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_CAR_SHOP = 1;
    public static final int TYPE_CAR_SHOP_AUTH = 2;

    /**
     * Explicit upper-case column names let queryPoi look up cursor columns by these exact names.
     */
    @Column(name = "TYPE")
    private int type;
    @Column(name = "POI_ID")
    private long poiID;
    @Column(name = "LATITUDE")
    private double latitude;
    @Column(name = "LONGITUDE")
    private double longitude;
    @Column(name = "TIMESTAMP")
    private long timestamp;
    /**
     * Free-form JSON text, interpreted only for the two shop types by getExtObject.
     */
    @Column(name = "EXT")
    private String ext;
    @Column(name = "LEVEL")
    private int level;

    /**
     * Bounds use strict comparisons, so a POI lying exactly on an edge is left out, while level
     * accepts the given value and below.
     */
    public static List<MapPOI> queryPoi(GeoBounds geoBounds, int level, int limit) {
        String query = "select * from map_poi where latitude < ? and latitude > ? and longitude < ? and longitude > ? and level <= ?";

        if (limit > 0) {
            // 限制返回数量，随机取 limit 条
            query = query + " order by RANDOM() limit ?";
        }
        // The bounds are converted with toType(0) before their numbers reach the query, so the SQL
        // always compares in that one coordinate type.
        geoBounds = geoBounds.toType(0);
        // The argument order must follow the placeholders: north, south, east, west, level, and
        // then the limit only when one was appended. For example, limit 0 gives 5 arguments and
        // limit 20 gives 6.
        String[] args = limit > 0 ?
                new String[] { String.valueOf(geoBounds.north), String.valueOf(geoBounds.south),
                        String.valueOf(geoBounds.east), String.valueOf(geoBounds.west),
                        String.valueOf(level), String.valueOf(limit) }
                : new String[] { String.valueOf(geoBounds.north), String.valueOf(geoBounds.south),
                        String.valueOf(geoBounds.east), String.valueOf(geoBounds.west),
                        String.valueOf(level) };

        SQLiteDatabase database = SugarDatabase.getSugarDb().getDB();
        Cursor cursor = database.rawQuery(query, args);

        // Sizing the list from getCount avoids growth while copying the rows.
        List<MapPOI> result = new ArrayList<>(cursor.getCount());
        MapPOI map_poi;

        while (cursor.moveToNext()) {
            // Columns are read by name, not by position, because the query selects *.
            int type = cursor.getInt(cursor.getColumnIndex("TYPE"));
            long POI_ID = cursor.getLong(cursor.getColumnIndex("POI_ID"));
            double lat = cursor.getDouble(cursor.getColumnIndex("LATITUDE"));
            double lng = cursor.getDouble(cursor.getColumnIndex("LONGITUDE"));
            long timestamp = cursor.getLong(cursor.getColumnIndex("TIMESTAMP"));
            String ext = cursor.getString(cursor.getColumnIndex("EXT"));
            int lvl = cursor.getInt(cursor.getColumnIndex("LEVEL"));
            map_poi = new MapPOI(type, POI_ID, lat, lng, timestamp, ext, lvl);

            result.add(map_poi);
        }

        cursor.close();

        return result;
    }

    public static List<MapPOI> queryByType(int type) {
        // Goes through Sugar's find instead of raw SQL; an unknown type gives an empty list.
        return SugarRecord.find(MapPOI.class, "type=?", String.valueOf(type));
    }

    public MapPOI() {

    }

    public MapPOI(int type, long poiID, double latitude, double longitude, long timestamp, String ext, int level) {
        this.type = type;
        this.poiID = poiID;
        this.latitude = latitude;
        this.longitude = longitude;
        this.timestamp = timestamp;
        this.ext = ext;
        this.level = level;
    }

    /**
     * Returns a Place for TYPE_CAR_SHOP and TYPE_CAR_SHOP_AUTH when ext is non-empty. Any other
     * type, an empty ext, or JSON that fails to parse (the stack trace is printed) gives null.
     */
    public Parcelable getExtObject() {
        if (!TextUtils.isEmpty(ext)) {
            switch (type) {
                case MapPOI.TYPE_CAR_SHOP:
                case MapPOI.TYPE_CAR_SHOP_AUTH:
                    try {
                        Place place = new Place(new JSONObject(ext));
                        // The link back lets the Place reach its POI's position and type.
                        place.setPoi(this);
                        return place;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }

        return null;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getPoiID() {
        return poiID;
    }

    public void setPoiID(long poiID) {
        this.poiID = poiID;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Shop types get level 10 and every other type gets 8. Since queryPoi keeps level <= the
     * requested level, a request at level 8 leaves out shops.
     */
    public static int getPOILevel(int type) {
        switch (type) {
            case TYPE_CAR_SHOP:
            case TYPE_CAR_SHOP_AUTH:
                return 10;
            default:
                return 8;
        }
    }

    /**
     * The SugarRecord id takes no part, so an unsaved copy equals its stored row when all fields
     * match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MapPOI mapPOI = (MapPOI) o;

        if (type != mapPOI.type) return false;
        if (poiID != mapPOI.poiID) return false;
        // Double.compare treats NaN as equal to NaN and tells 0.0 from -0.0, which agrees with the
        // doubleToLongBits hashing below.
        if (Double.compare(mapPOI.latitude, latitude) != 0) return false;
        if (Double.compare(mapPOI.longitude, longitude) != 0) return false;
        if (timestamp != mapPOI.timestamp) return false;
        if (level != mapPOI.level) return false;
        return !(ext != null ? !ext.equals(mapPOI.ext) : mapPOI.ext != null);

    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        result = type;
        // Each long is folded to an int by XOR-ing its high and low 32 bits, and the fields are
        // combined with the usual multiplier 31.
        result = 31 * result + (int) (poiID ^ (poiID >>> 32));
        temp = Double.doubleToLongBits(latitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(longitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
        result = 31 * result + (ext != null ? ext.hashCode() : 0);
        result = 31 * result + level;
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with the Parcel constructor. ext may be null, which writeString and
        // readString carry through.
        dest.writeInt(this.type);
        dest.writeLong(this.poiID);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeLong(this.timestamp);
        dest.writeString(this.ext);
        dest.writeInt(this.level);
    }

    protected MapPOI(Parcel in) {
        this.type = in.readInt();
        this.poiID = in.readLong();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.timestamp = in.readLong();
        this.ext = in.readString();
        this.level = in.readInt();
    }

    public static final Parcelable.Creator<MapPOI> CREATOR = new Parcelable.Creator<MapPOI>() {
        @Override
        public MapPOI createFromParcel(Parcel source) {
            return new MapPOI(source);
        }

        @Override
        public MapPOI[] newArray(int size) {
            return new MapPOI[size];
        }
    };
}
