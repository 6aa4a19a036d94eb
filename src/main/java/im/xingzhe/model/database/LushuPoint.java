/*
 * Stores the points of a lushu (route) in the "point" table and reads them back, either in full or
 * thinned out for the Baidu and Google static map services. getByLushuId is the shared reader: it
 * loads only the id and coordinates in id order and drops invalid coordinates. The two static-map
 * methods sample that list at a fixed stride, keep the last point, and convert each coordinate.
 * Bulk writes go through savePoints, which opens one transaction and calls insertLushuPoint per
 * point. Both paths use the static db handle.
 */
package im.xingzhe.model.database;

import im.xingzhe.model.SugarDatabase;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;
import com.orm.SugarRecord;
import com.orm.dsl.Table;
import com.orm.query.Select;

import im.xingzhe.util.AppUtils;
import im.xingzhe.util.CoordinateTransform;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

@Table(name="point")
public class LushuPoint extends SugarRecord implements Parcelable, ILushuPoint{

    /**
     * Only these columns are read, so points from getByLushuId keep lushuId, altitude and distance
     * at 0.
     */
    private static String COLUMNS_FOR_MAP = "id,latitude,longitude";

    private long lushuId;
    private double latitude;
    private double longitude;
    private double altitude;
    private double distance;

    public long getLushuId() {
        return lushuId;
    }

    public static List<LushuPoint> getByLushuId(long lushuId){
        // Also assigns the shared static handle that insertLushuPoint writes through.
        db = SugarDatabase.getSugarDb().getDB();
        List<LushuPoint> points = new LinkedList<>();
        // Ordering by id returns points in insertion order, which keeps the route sequence.
        Cursor cursor = db.rawQuery("SELECT "+ COLUMNS_FOR_MAP +" FROM point WHERE lushu_id = ? order by id",
                new String[]{String.valueOf(lushuId)});
        while(cursor.moveToNext()){
            LushuPoint point = new LushuPoint();
            point.setId(cursor.getLong(0));
            point.setLatitude(cursor.getDouble(1));
            point.setLongitude(cursor.getDouble(2));
            // Invalid coordinates are skipped, so the list can be shorter than getCountById
            // reports.
            if (AppUtils.isValidCoordinate(point.getLatitude(), point.getLongitude())) {
                points.add(point);
            }
        }
        cursor.close();
        return points;
    }

    public static final double BAIDU_MAX = 200.0;//百度静态图最多支持的点数量
    /**
     * 获取baidu静态接口需要的点集合
     */
    public static List<LatLng> getBaiduStaticMapPointsBy(long lushuId, long pointCount) {
        List<LushuPoint> points;
        if (pointCount > BAIDU_MAX) {
            // Dividing by a double avoids integer division, so any remainder rounds the stride up.
            int interval = (int) Math.ceil(pointCount / BAIDU_MAX);
            List<LushuPoint> tempPoints = LushuPoint.getByLushuId(lushuId);
            points = new ArrayList<>();
            for (int i = 0; i < tempPoints.size(); i += interval) {
                points.add(tempPoints.get(i));
            }
            // The stride can skip the final point; appending it keeps the route's end on the map.
            // An empty list appends nothing.
            LushuPoint last = tempPoints.isEmpty() ? null : tempPoints.get(tempPoints.size() - 1);
            if (last != null && !points.contains(last)) {
                points.add(last);
            }
        } else {
            points = LushuPoint.getByLushuId(lushuId);
        }
        List<LatLng> temp = new ArrayList<>();
        for (LushuPoint p : points) {
            LatLng latlng1 = new LatLng(p.getLatitude(), p.getLongitude());
            // Converted with CoordinateTransform.toGpsCoordinate, while the Google variant uses
            // toGcj02.
            latlng1 = CoordinateTransform.toGpsCoordinate(latlng1);
            temp.add(latlng1);
        }
        return temp;
    }

    public static final double GOOGLE_MAX = 100.0;//谷歌静态图最多支持的点数量
    public static List<LatLng> getLatLngForGoogleStaticMap(long lushuId) {

        // Unlike the Baidu variant, the count is read here, and it includes rows that the
        // coordinate filter later drops.
        long pointCount = LushuPoint.getCountById(lushuId);

        List<LushuPoint> points;
        if (pointCount > GOOGLE_MAX) {
            // With 230 points, ceil(2.3) = 3 keeps indices 0 to 228 (77 points), and index 229 is
            // then appended, giving 78.
            int interval = (int) Math.ceil(pointCount / GOOGLE_MAX);
            List<LushuPoint> tempPoints = LushuPoint.getByLushuId(lushuId);
            points = new ArrayList<>();
            for (int i = 0; i < tempPoints.size(); i += interval) {
                points.add(tempPoints.get(i));
            }
            LushuPoint last = tempPoints.isEmpty() ? null : tempPoints.get(tempPoints.size() - 1);
            if (last != null && !points.contains(last)) {
                points.add(last);
            }
        } else {
            points = LushuPoint.getByLushuId(lushuId);
        }
        List<LatLng> temp = new ArrayList<>();
        for (LushuPoint p : points) {
            LatLng latlng1 = new LatLng(p.getLatitude(), p.getLongitude());
            latlng1 = CoordinateTransform.toGcj02(latlng1);
            temp.add(latlng1);
        }
        return temp;
    }

    public static long getCountById(long lushuId){
        return Select.from(LushuPoint.class).where("lushu_id = ? ", new String[]{"" + lushuId}).count();
    }

    public void setLatlng(LatLng latlng){
        this.latitude = latlng.latitude;
        this.longitude = latlng.longitude;
    }

    public static void deleteByLushuId(long lushuId){
        LushuPoint.deleteAll(LushuPoint.class,"lushu_id = " + lushuId);
    }

    private static SQLiteDatabase db;
    public static void savePoints(List<LushuPoint> points){
        try {
            if(db == null){
                db = SugarDatabase.getSugarDb().getDB();
            }
            // All inserts commit together. endTransaction in finally rolls back when
            // setTransactionSuccessful was not reached, for instance if an insert throws.
            db.beginTransaction();
            for (LushuPoint point : points) {
                insertLushuPoint(point);
            }
            db.setTransactionSuccessful();
        }finally {
            if(db != null){
                db.endTransaction();
            }
        }
    }

    /**
     * Writes through the static db, so that handle must already be set, as savePoints does.
     * Returns the row id from SQLiteDatabase.insert, which is -1 on failure.
     */
    public static long insertLushuPoint(LushuPoint point){
        ContentValues values=new ContentValues();
        values.put("lushu_id", point.getLushuId());
        values.put("latitude", point.getLatitude());
        values.put("longitude", point.getLongitude());
        values.put("altitude", point.getAltitude());
        values.put("distance", point.getDistance());
        return db.insert("point",null,values);
    }

    @Override
    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    @Override
    public double getDistance() {
        return distance;
    }

    @Override
    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setLushuId(long lushuId) {
        this.lushuId = lushuId;
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public LatLng getLatLng() {
        return new LatLng(latitude,longitude);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor. The record id is
        // not written, so an unparceled point has none.
        dest.writeLong(this.lushuId);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeDouble(this.altitude);
        dest.writeDouble(this.distance);
    }

    public LushuPoint() {
    }

    protected LushuPoint(Parcel in) {
        this.lushuId = in.readLong();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.altitude = in.readDouble();
        this.distance = in.readDouble();
    }

    public static final Parcelable.Creator<LushuPoint> CREATOR = new Parcelable.Creator<LushuPoint>() {
        @Override
        public LushuPoint createFromParcel(Parcel source) {
            return new LushuPoint(source);
        }

        @Override
        public LushuPoint[] newArray(int size) {
            return new LushuPoint[size];
        }
    };
}
