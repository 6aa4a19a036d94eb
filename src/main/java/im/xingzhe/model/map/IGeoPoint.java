/*
 * Parcelable geographic point contract. It exposes a coordinate-system type constant, latitude and
 * longitude, and conversions into each of the three systems, with force variants for the case
 * where the point already matches.
 */
package im.xingzhe.model.map;

import android.os.Parcelable;

public interface IGeoPoint extends Parcelable {

    /**
     * 地球坐标系（WGS84坐标系）
     */
    public static final int TYPE_EARTH = 0;
    /**
     * 国测局坐标系（GCJ-02，火星坐标系）
     */
    public static final int TYPE_COMMON = 1;
    /**
     * 百度坐标系（BD09）
     */
    public static final int TYPE_BAIDU = 2;

    public int getType();

    public double getLatitude();

    public double getLongitude();

    public IGeoPoint toEarth();

    public IGeoPoint toCommon();

    public IGeoPoint toBaidu();

    public IGeoPoint toEarth(boolean force);

    public IGeoPoint toCommon(boolean force);

    public IGeoPoint toBaidu(boolean force);

    /**
     * Converts to the system named by one of the TYPE_ constants above.
     */
    public IGeoPoint toType(int type);
}
