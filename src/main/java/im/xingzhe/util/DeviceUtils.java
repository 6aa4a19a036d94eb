/*
 * Answers small device questions from platform state: which satellite system a PRN number belongs
 * to, whether a rotation vector sensor is present, and whether the screen is in the extra-large
 * size class. The methods are static and independent of each other.
 */
package im.xingzhe.util;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;

/**
 * 获取设备相关参数
 */
public class DeviceUtils {

    /**
     * Checks fixed PRN ranges in order: 65–96 is GLONASS, 193–200 is QZSS, 201–235 is BEIDOU.
     * Every other value, including 0, negatives and 97–192, falls through to NAVSTAR; for example
     * 70 gives GLONASS and 240 gives NAVSTAR.
     */
    public static GnssType getGnssTypeByPrn(int prn){

        if(prn >= 65 && prn <= 96){
            return GnssType.GLONASS;
        }

        if(prn >= 193 && prn <= 200){
            return GnssType.QZSS;
        }

        if(prn >= 201 && prn <= 235){
            return GnssType.BEIDOU;
        }

        return GnssType.NAVSTAR;
    }

    /**
     * 设备是否含有旋转矢量传感器
     * @param context
     * @return
     */
    public static boolean hasGyroscope(Context context){
        SensorManager mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        // The rotation vector lookup runs only from Gingerbread up, and older systems report
        // false.
        if (Build.VERSION. SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            return mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)
                    != null;
        } else {
            return false;
        }
    }

    /**
     * 是否为大屏设备
     *
     * @param context
     * @return
     */
    public static boolean isLargeScreen(Context context){

        Configuration configuration = context.getResources().getConfiguration();
        // Keeps only the size bits of screenLayout, so only the extra-large class passes and a
        // large screen returns false.
        final int screenSize = configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (screenSize >= Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            return true;
        }

        return false;
    }
}
