/*
 * Holds a status snapshot read from a JSONObject, with only getters afterwards. The constructor
 * reads the keys one by one inside a single try block. The first missing or mistyped key stops
 * parsing: that field and every one after it keep their default of 0, while earlier fields keep
 * their parsed values.
 */
package im.xingzhe.lib.devices.bici.model;

import org.json.JSONException;
import org.json.JSONObject;

public class BiciStatus {

    private int biciId = 0;
    private int gpsStatus = 0;
    //锁状态
    private int lockStatus = 0;
    private int alarmStatus = 0;
    private int batteryStatus = 0;
    //运动状态
    private int sportStatus = 0;
    //经度
    private double longitude = 0;
    //纬度
    private double latitude = 0;
    //高度
    private double altitude = 0;
    private int type = 0;
    //时间戳
    private long time = 0;
    //服务器时间戳
    private long serverTime = 0;

    public BiciStatus(JSONObject jsonObject){
        try {
            // server_time is read first, so if it is missing every field stays 0; if only "lat" is
            // missing, the eight fields read before it are set and lat, alt, type and time stay 0.
            serverTime = jsonObject.getLong("server_time");
            biciId = jsonObject.getInt("bcid");
            gpsStatus = jsonObject.getInt("gps_status");
            lockStatus = jsonObject.getInt("lock_status");
            alarmStatus = jsonObject.getInt("alarm_status");
            batteryStatus = jsonObject.getInt("battery_status");
            sportStatus = jsonObject.getInt("sport_status");

            longitude = jsonObject.getDouble("lon");
            latitude = jsonObject.getDouble("lat");
            altitude = jsonObject.getDouble("alt");
            type = jsonObject.getInt("type");
            time = jsonObject.getLong("time");

        } catch (JSONException e) {
            // The exception is printed and swallowed, so a caller cannot tell a partial parse from
            // genuine zero values.
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        String result = "BiciStatus:" +
                "\n biciId = " + biciId +
                "\n gpsStatus = " + gpsStatus +
                "\n lockStatus = " + lockStatus +
                "\n alarmStatus = " + alarmStatus +
                "\n batteryStatus = " + batteryStatus +
                "\n sportStatus = " + sportStatus +
                "\n longitude = " + longitude +
                "\n latitude = " + latitude +
                "\n altitude = " + altitude +
                "\n type = " + type +
                "\n time = " + time +
                "\n serverTime = " + serverTime
                ;

        return result;
    }

    public int getBiciId() {
        return biciId;
    }

    public int getGpsStatus() {
        return gpsStatus;
    }

    public int getLockStatus() {
        return lockStatus;
    }

    public int getAlarmStatus() {
        return alarmStatus;
    }

    public int getBatteryStatus() {
        return batteryStatus;
    }

    public int getSportStatus() {
        return sportStatus;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public int getType() {
        return type;
    }

    public long getTime() {
        return time;
    }

    public long getServerTime() {
        return serverTime;
    }
}
