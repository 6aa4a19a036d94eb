/*
 * Stores a titled point of interest, with optional content text and an image string, as a Sugar
 * record in table waypoint, grouped by a lushuId. Rows are read and deleted through Sugar by
 * lushu_id, but savePoints inserts raw ContentValues through a SQLiteDatabase taken from
 * SugarDatabase and cached in a static field, all inside one transaction. Points can be built from
 * JSON that uses either long or short coordinate keys, and they travel between components as
 * Parcelables.
 */
package im.xingzhe.model.database;

import im.xingzhe.model.SugarDatabase;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;
import com.orm.SugarRecord;
import com.orm.dsl.Table;
import com.orm.query.Select;

import im.xingzhe.model.data.IBasePOI;
import im.xingzhe.util.JsonUtils;

import java.util.List;

import org.json.JSONObject;

@Table(name = "waypoint")
public class Waypoint extends SugarRecord implements Parcelable, IBasePOI {

    private long lushuId;
    private double latitude;
    private double longitude;
    private String title;
    private String content;
    private String image;
    private int type;

    /**
     * Values for type; type is stored and parcelled as a plain int and is never checked against
     * these.
     */
    public static final int TYPE_WAY = 0;
    public static final int TYPE_CHECK = 1;

    /**
     * Filled lazily by savePoints and shared by every call after that; insertWayPoint writes
     * through it.
     */
    private static SQLiteDatabase db;

    /**
     * Returns every row whose lushu_id matches, as a list built by Sugar's select.
     */
    public static List<Waypoint> getByLushuId(long id) {
        return Select.from(Waypoint.class)
                .where("lushu_id = ? ", new String[]{String.valueOf(id)})
                .list();
    }

    /**
     * Begins a transaction on the cached database, inserts each point, and marks the transaction
     * successful only after the loop ends. If an insert throws, the finally block ends the
     * transaction without that mark, so SQLite rolls back the earlier inserts and the exception
     * still reaches the caller. An empty list commits an empty transaction.
     */
    public static void savePoints(List<Waypoint> points) {
        try {
            if (null == db) {
                db = SugarDatabase.getSugarDb().getDB();
            }
            db.beginTransaction();
            for (Waypoint point : points) {
                insertWayPoint(point);
            }
            db.setTransactionSuccessful();
        } finally {
            if (null != db) {
                db.endTransaction();
            }
        }
    }

    public static void deleteByLushuId(long id) {
        deleteAll(Waypoint.class, " lushu_id = ? ", String.valueOf(id));
    }

    /**
     * Writes the row directly with SQLiteDatabase.insert instead of Sugar's save, so the object
     * gets no id; the returned row id is -1 if the insert fails. Precondition: the static db must
     * already be set, as savePoints does before its loop.
     */
    public static long insertWayPoint(Waypoint point) {
        ContentValues values = new ContentValues();
        values.put("lushu_id", point.getLushuId());
        values.put("latitude", point.getLatitude());
        values.put("longitude", point.getLongitude());
        values.put("title", point.getTitle());
        values.put("content", point.getContent());
        values.put("image", point.getImage());
        values.put("type", point.getType());
        return db.insert("waypoint", null, values);
    }

    public Waypoint() {
    }

    /**
     * lushuId is not read from the JSON and stays 0 until setLushuId is called.
     */
    public Waypoint(JSONObject obj) {
        latitude = JsonUtils.getDouble("latitude", obj);
        longitude = JsonUtils.getDouble("longitude", obj);
        title = JsonUtils.getString("title", obj);
        content = JsonUtils.getString("content", obj);
        image = JsonUtils.getString("image", obj);
        type = JsonUtils.getInt("type", obj);

        // fall back to the short "lat"/"lng" keys
        if (latitude == 0) {
            latitude = JsonUtils.getDouble("lat", obj);
        }
        if (longitude == 0) {
            longitude = JsonUtils.getDouble("lng", obj);
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // lushuId comes first, and the Parcel constructor reads the seven values back in this same
        // order.
        dest.writeLong(this.lushuId);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.image);
        dest.writeInt(this.type);
    }

    public Waypoint(Parcel in) {
        this.lushuId = in.readLong();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.title = in.readString();
        this.content = in.readString();
        this.image = in.readString();
        this.type = in.readInt();
    }

    public static final Parcelable.Creator<Waypoint> CREATOR = new Parcelable.Creator<Waypoint>() {
        @Override
        public Waypoint[] newArray(int size) {
            return new Waypoint[size];
        }

        @Override
        public Waypoint createFromParcel(Parcel source) {
            return new Waypoint(source);
        }
    };

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getLushuId() {
        return lushuId;
    }

    public void setLushuId(long lushuId) {
        this.lushuId = lushuId;
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    @Override
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public void setLatLng(LatLng latLng) {
        // Copies both coordinates through the setters, so the field and the LatLng stay
        // consistent.
        setLatitude(latLng.latitude);
        setLongitude(latLng.longitude);
    }

    @Override
    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String getImage() {
        return image;
    }

    @Override
    public void setImage(String image) {
        this.image = image;
    }
}
