/*
 * Describes one climb segment of a route: its grade, length, gain, point-index and distance
 * ranges, and start and end altitudes. The row is stored in the route_slope table. The @JSONField
 * names map server keys onto the fields for fastjson, and routeId and estimatedTime are excluded
 * from JSON in both directions. getLevel turns the numeric category into a climb-class label, and
 * the Parcelable methods copy every declared field in a fixed order.
 */
package im.xingzhe.model.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.orm.SugarRecord;
import com.orm.dsl.Table;

@Table(name = "route_slope")
public class RouteSlope extends SugarRecord implements Parcelable {

    /**
     * Excluded from fastjson in both directions, so it must be set by the caller after parsing; it
     * is still stored and parcelled.
     */
    @JSONField(deserialize = false, serialize = false)
    private long routeId;

    /**
     * Filled from the JSON key "index"; it is renamed here because index is not used as a field
     * name.
     */
    @JSONField(name = "index")
    private int num;

    @JSONField(name = "sporttype")
    private int sportType;

    /**
     * Raw score that getLevel buckets into a label; the thresholds there decide the label, not
     * this value directly.
     */
    @JSONField(name = "category")
    private int category;
    // 最大坡度
    @JSONField(name = "maxgrade")
    private float maxGrade;
    // 平均坡度
    @JSONField(name = "avggrade")
    private float avgGrade;
    // 坡段长度
    @JSONField(name = "distance")
    private float distance;
    @JSONField(name = "distance3d")
    private float distance3D;
    // 累计爬升
    @JSONField(name = "elevationgain")
    private float elevationGain;

    @JSONField(name = "startindex")
    private int startIndex;

    @JSONField(name = "endindex")
    private int endIndex;

    @JSONField(name = "sample_start_index")
    private int sampleStartIndex;

    @JSONField(name = "sample_end_index")
    private int sampleEndIndex;

    @JSONField(name = "startdis")
    private float startDist;

    @JSONField(name = "enddis")
    private float endDist;

    @JSONField(name = "startaltitude")
    private float startAltitude;
    @JSONField(name = "endaltitude")
    private float endAltitude;
    /**
     * Computed locally rather than received, hence excluded from JSON; it is still written to the
     * database and to the parcel.
     */
    @JSONField(deserialize = false, serialize = false)
    private long estimatedTime; // 预计需要的时间

    public long getRouteId() {
        return routeId;
    }

    public void setRouteId(long routeId) {
        this.routeId = routeId;
    }

    /**
     * Checks the thresholds from highest to lowest, so the first match wins. For example, 80000 or
     * more gives "HC", 64000 gives "1", 50000 gives "2" (at least 32000 but below 64000), 16000
     * gives "3", and 8000 gives "4". Anything below 8000, including negative values and 0, gives
     * "Na".
     */
    public String getLevel() {
        if (category >= 80000) {
            return "HC";
        } else if (category >= 64000) {
            return "1";
        } else if (category >= 32000) {
            return "2";
        } else if (category >= 16000) {
            return "3";
        } else if (category >= 8000) {
            return "4";
        }
        return "Na";
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getSportType() {
        return sportType;
    }

    public void setSportType(int sportType) {
        this.sportType = sportType;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public float getMaxGrade() {
        return maxGrade;
    }

    public void setMaxGrade(float maxGrade) {
        this.maxGrade = maxGrade;
    }

    public float getAvgGrade() {
        return avgGrade;
    }

    public void setAvgGrade(float avgGrade) {
        this.avgGrade = avgGrade;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public float getDistance3D() {
        return distance3D;
    }

    public void setDistance3D(float distance3D) {
        this.distance3D = distance3D;
    }

    public float getElevationGain() {
        return elevationGain;
    }

    public void setElevationGain(float elevationGain) {
        this.elevationGain = elevationGain;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public int getSampleStartIndex() {
        return sampleStartIndex;
    }

    public void setSampleStartIndex(int sampleStartIndex) {
        this.sampleStartIndex = sampleStartIndex;
    }

    public int getSampleEndIndex() {
        return sampleEndIndex;
    }

    public void setSampleEndIndex(int sampleEndIndex) {
        this.sampleEndIndex = sampleEndIndex;
    }

    public float getStartDist() {
        return startDist;
    }

    public void setStartDist(float startDist) {
        this.startDist = startDist;
    }

    public float getEndDist() {
        return endDist;
    }

    public void setEndDist(float endDist) {
        this.endDist = endDist;
    }

    public float getStartAltitude() {
        return startAltitude;
    }

    public void setStartAltitude(float startAltitude) {
        this.startAltitude = startAltitude;
    }

    public float getEndAltitude() {
        return endAltitude;
    }

    public void setEndAltitude(float endAltitude) {
        this.endAltitude = endAltitude;
    }

    public long getEstimatedTime() {
        return estimatedTime;
    }

    public void setEstimatedTime(long estimatedTime) {
        this.estimatedTime = estimatedTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of the writes must match the read order in the Parcel constructor exactly.
        // Here that is two longs at the ends, with ints and floats interleaved as listed. The
        // Sugar row id is not included.
        dest.writeLong(this.routeId);
        dest.writeInt(this.num);
        dest.writeInt(this.sportType);
        dest.writeInt(this.category);
        dest.writeFloat(this.maxGrade);
        dest.writeFloat(this.avgGrade);
        dest.writeFloat(this.distance);
        dest.writeFloat(this.distance3D);
        dest.writeFloat(this.elevationGain);
        dest.writeInt(this.startIndex);
        dest.writeInt(this.endIndex);
        dest.writeInt(this.sampleStartIndex);
        dest.writeInt(this.sampleEndIndex);
        dest.writeFloat(this.startDist);
        dest.writeFloat(this.endDist);
        dest.writeFloat(this.startAltitude);
        dest.writeFloat(this.endAltitude);
        dest.writeLong(this.estimatedTime);
    }

    public RouteSlope() {
    }

    /**
     * Reads each value in the same sequence writeToParcel wrote it; any mismatch in type or
     * position silently shifts every later field.
     */
    protected RouteSlope(Parcel in) {
        this.routeId = in.readLong();
        this.num = in.readInt();
        this.sportType = in.readInt();
        this.category = in.readInt();
        this.maxGrade = in.readFloat();
        this.avgGrade = in.readFloat();
        this.distance = in.readFloat();
        this.distance3D = in.readFloat();
        this.elevationGain = in.readFloat();
        this.startIndex = in.readInt();
        this.endIndex = in.readInt();
        this.sampleStartIndex = in.readInt();
        this.sampleEndIndex = in.readInt();
        this.startDist = in.readFloat();
        this.endDist = in.readFloat();
        this.startAltitude = in.readFloat();
        this.endAltitude = in.readFloat();
        this.estimatedTime = in.readLong();
    }

    /**
     * Used by Android to rebuild instances and arrays from a Parcel; it delegates to the protected
     * Parcel constructor.
     */
    public static final Parcelable.Creator<RouteSlope> CREATOR = new Parcelable.Creator<RouteSlope>() {
        @Override
        public RouteSlope createFromParcel(Parcel source) {
            return new RouteSlope(source);
        }

        @Override
        public RouteSlope[] newArray(int size) {
            return new RouteSlope[size];
        }
    };
}
