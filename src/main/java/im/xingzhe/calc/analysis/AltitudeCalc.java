package im.xingzhe.calc.analysis;

/**
 * 气压海拔计算：由气压（hPa）和温度（℃）按压高公式计算海拔，并做低通平滑
 */
public class AltitudeCalc {

    private static final float NEW_WEIGHT = 0.2f;
    private static final int CALIBRATE_COUNT = 5;

    private float altitude;
    private int count = 0;

    /**
     * Hypsometric formula: h = ((P0 / P)^(1 / 5.257) - 1) * (T + 273.15) / 0.0065, smoothed with
     * the earlier readings. A non-positive pressure keeps the last altitude.
     */
    public float getAltitude(float seaLevelPressure, float pressure, float temperature) {
        if (pressure <= 0) {
            return altitude;
        }
        float raw = (float) ((Math.pow(seaLevelPressure / pressure, 1 / 5.257) - 1)
                * (temperature + 273.15) / 0.0065);
        altitude = count == 0 ? raw : altitude + NEW_WEIGHT * (raw - altitude);
        count++;
        return altitude;
    }

    /**
     * True once enough readings have gone into the smoothed altitude for it to have settled.
     */
    public boolean isCalibrated() {
        return count >= CALIBRATE_COUNT;
    }

    public void reset() {
        altitude = 0;
        count = 0;
    }
}
