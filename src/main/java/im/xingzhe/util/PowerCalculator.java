package im.xingzhe.util;

import im.xingzhe.App;
import im.xingzhe.calc.data.PowerData;
import im.xingzhe.model.database.User;

/**
 * Estimated riding power (W) from the forces on rider and bike: air drag, rolling resistance,
 * gravity on the grade and acceleration; and the training stress score.
 * PowerData inputs: accelX temperature (C), accelY air pressure (hPa), accelZ speed (m/s),
 * gyroX heading (deg), gyroY acceleration (m/s2), gyroZ wind speed (m/s), magX wind direction
 * (deg, where it blows from), magY grade (%).
 */
public class PowerCalculator {

    private static final double G = 9.81;
    private static final double CDA = 0.4;
    private static final double CRR = 0.005;
    private static final double BIKE_MASS = 10;
    private static final double DEFAULT_RIDER_MASS = 65;

    public static float calculateTotalPower(PowerData data) {
        double v = data.getAccelZ();
        if (v <= 0) {
            data.setWindPower(0);
            data.setRollPower(0);
            data.setGravPower(0);
            data.setAccePower(0);
            return 0;
        }
        User user = App.getInstance().getCurrentUser();
        double mass = (user != null && user.getWeight() > 0 ? user.getWeight() : DEFAULT_RIDER_MASS) + BIKE_MASS;
        double pressure = data.getAccelY() > 0 ? data.getAccelY() * 100 : 101325;
        double rho = pressure / (287.05 * (data.getAccelX() + 273.15));
        double headWind = data.getGyroZ() * Math.cos(Math.toRadians(data.getMagX() - data.getGyroX()));
        double airSpeed = v + headWind;
        double slope = Math.atan(data.getMagY() / 100d);

        double wind = 0.5 * rho * CDA * airSpeed * Math.abs(airSpeed) * v;
        double roll = CRR * mass * G * Math.cos(slope) * v;
        double grav = mass * G * Math.sin(slope) * v;
        double acce = mass * data.getGyroY() * v;
        data.setWindPower((float) wind);
        data.setRollPower((float) roll);
        data.setGravPower((float) grav);
        data.setAccePower((float) acce);
        return (float) Math.max(0, wind + roll + grav + acce);
    }

    /** a / b; 0 when either is missing or b is 0. */
    public static double divideValues(Float a, Float b) {
        if (a == null || b == null || b == 0) {
            return 0;
        }
        return a / b;
    }

    /** Training stress score: seconds x NP x IF / (FTP x 3600) x 100; 0 without FTP or NP. */
    public static double calculateSlopePercent(long seconds, Float ftp, Float normalizedPower, double intensity) {
        if (ftp == null || ftp == 0 || normalizedPower == null) {
            return 0;
        }
        return seconds * normalizedPower * intensity / (ftp * 3600d) * 100d;
    }
}
