/*
 * Corrects a location fix's altitude in place, based on the configured source and adjust value.
 * Source 0 subtracts a geoid height from the GPS altitude. Source 1 replaces the altitude with the
 * value from the system sensor manager. Any other source keeps the altitude as it is. In every
 * case the adjust value is added at the end. Both settings start at 0, so until setAltitudeConfig
 * is called, calibrate takes the GPS path with no adjustment.
 */
package im.xingzhe.calc.correction;

import android.location.Location;
import android.text.TextUtils;

import im.xingzhe.calc.analysis.GeoidGrid;
import im.xingzhe.settings.SystemSensorManager;
import im.xingzhe.util.BikeLogger;

/**
 * 海拔校准器
 * <p>
 * 原理：
 * 1. 数据源为GPS时，GPS硬件返回的海拔高度减去大地水准面高度（优先使用定位附带的 GEOIDHEIGHT，否则按经纬度查表）
 * 2. 数据源为气压计时，直接使用气压计计算的海拔
 * 3. 最后叠加用户设置的海拔调节值
 */
public class AltitudeCalibrator {

    /** 大地水准面模型 */
    private GeoidGrid geoidModel;
    /** 海拔方案 */
    private int altitudeSource;
    /** 海拔调节值  */
    private int altitudeAdjustValue;

    public AltitudeCalibrator() {
        geoidModel = new GeoidGrid();
    }

    /**
     * 设置海拔校准参数
     * <p>
     * 该方法可多次调用，要求即时修改
     */
    public void setAltitudeConfig(int altitudeSource, int altitudeAdjustValue) {
        // The new values take effect on the next calibrate call.
        this.altitudeSource = altitudeSource;
        this.altitudeAdjustValue = altitudeAdjustValue;
    }

    public void calibrate(Location location) {

        BikeLogger.logVerbose("zdf", "AltitudeCalibrator, altitudeSource: " + altitudeSource + ", altitudeAdjustValue = " + altitudeAdjustValue);

        // 0: GPS 海拔
        if (this.altitudeSource == 0) {
            // Zero doubles as "not found": a missing, empty, unparsable or literally zero
            // GEOIDHEIGHT extra all fall through to the grid lookup below.
            float geoidHeight = 0f;
            if (location.getExtras() != null) {
                String geoidHeightExtra = location.getExtras().getString("GEOIDHEIGHT");
                if (!TextUtils.isEmpty(geoidHeightExtra)) {
                    try {
                        geoidHeight = Float.valueOf(geoidHeightExtra);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (geoidHeight == 0f) {
                geoidHeight = geoidModel.getGridValue(location.getLatitude(), location.getLongitude());
            }
            // Example: a GPS altitude of 120 with a geoid height of -5 gives 125, before the
            // adjust value is added.
            final double finalAltitude = location.getAltitude() - geoidHeight;

            location.setAltitude(finalAltitude);
        } else if (altitudeSource == 1) {
            // 1: 气压计海拔
            float altitudeFromPressure = SystemSensorManager.getInstance().getAltitude();

            BikeLogger.logVerbose("zdf", "AltitudeCalibrator, getAltitudeFromPressure: " + altitudeFromPressure);

            // The sensor reading replaces the fix's own altitude entirely.
            location.setAltitude(altitudeFromPressure);
        }

        // 叠加校准值
        location.setAltitude(location.getAltitude() + altitudeAdjustValue);

        BikeLogger.logVerbose("zdf", "AltitudeCalibrator, after adjusted: " + location.getAltitude());
    }

}
