/*
 * Accumulates cycling power statistics from a stream of samples, skipping null and zero readings.
 * It updates the running average and maximum and the 3-, 10- and 30-sample rolling averages using
 * a ring of cumulative sums. After 30 samples it also updates normalized power as the fourth root
 * of the running mean of avg30⁴, plus intensity factor, variability index and TSS, all relative to
 * the FTP given to the constructor or setter. The getters return the values from the last accepted
 * sample.
 */
package im.xingzhe.calc.analysis;

import im.xingzhe.util.BikeLogger;

import java.util.Locale;

public class PowerAnalyzer {

    private final static String TAG = "PowerAnalyzer";

    /**
     * Slot sampleCount % 30 holds the cumulative sum after that sample; subtracting the slot k
     * samples back gives the sum of the last k samples. Unfilled slots are zero, so early averages
     * divide a partial sum: three samples of 200 W give avg30 = 600 / 30 = 20.
     */
    private final double[] powerWindow = new double[30];
    private long sampleCount;
    private double ftp;
    private double powerSum;
    private double intensityRaw;
    private double averagePower;
    private double avg3;
    private double avg10;
    private double avg30;
    private double maxPower;
    private double normalizedPowerPow4;
    private double normalizedPower;
    private double variabilityIndex;
    private double tss;

    public PowerAnalyzer(double ftp) {
        this.ftp = ftp;
    }

    public void addPower(Double power) {
        if (power == null || power == 0) {
            return;
        }
        sampleCount++;
        powerSum += power;
        maxPower = Math.max(power, maxPower);
        int index = (int) (sampleCount % 30);
        averagePower = powerSum / sampleCount;
        // These reads must come before the slot is overwritten below, because it still holds the
        // sum from 30 samples earlier.
        avg30 = (powerSum - powerWindow[index]) / 30d;
        avg10 = (powerSum - powerWindow[(index + 30 - 10) % 30]) / 10d;
        avg3 = (powerSum - powerWindow[(index + 30 - 3) % 30]) / 3d;
        powerWindow[index] = powerSum;
        if (sampleCount > 30) {
            long count = sampleCount - 30;
            // Incremental mean of avg30⁴: new = old + (x − old) / count, where count excludes the
            // first 30 samples.
            normalizedPowerPow4 = normalizedPowerPow4 + (Math.pow(avg30, 4) - normalizedPowerPow4) / count;
            double normalizedPowerRaw = Math.sqrt(Math.sqrt(normalizedPowerPow4)) * 10d;
            // Rounds normalized power up when its fractional part exceeds 0.4: 247.45 becomes 248,
            // while 247.4 stays 247.
            if (normalizedPowerRaw % 10d > 4d) {
                normalizedPower = Math.floor(normalizedPowerRaw / 10d) + 1d;
            } else {
                normalizedPower = Math.floor(normalizedPowerRaw / 10d);
            }
            // Intensity factor is stored scaled by 1000, and getIntensityFactor divides it back.
            intensityRaw = normalizedPower * 1000d / (ftp);
            tss = intensityRaw / 1000d;
            // TSS = count × NP × IF / (36 × FTP); for example 3600 samples at NP 200 with FTP 200
            // give 3600 × 200 × 1 / 7200 = 100.
            tss = count * normalizedPower * tss / (36d * ftp);
            variabilityIndex = normalizedPower / averagePower;
        }
        BikeLogger.logDebug(TAG, String.format(Locale.getDefault(), "POWER(%f), 30AVG(%f),normalizedPowerPow4(%f), IF(%f), TSS(%f), NP(%f),VI(%f)",
                power, avg30, normalizedPowerPow4, intensityRaw / 1000d, tss, normalizedPower, variabilityIndex));
    }

    public double getTss() {
        return tss;
    }

    public double getMaxPower() {
        return maxPower;
    }

    public double getAvg3() {
        return avg3;
    }

    public double getAvg10() {
        return avg10;
    }

    public double getAveragePower() {
        return averagePower;
    }

    public double getAvg30() {
        return avg30;
    }

    public double getIntensityFactor() {
        return intensityRaw / 1000d;
    }

    public double getNormalizedPower() {
        return normalizedPower;
    }

    public double getVariabilityIndex() {
        return variabilityIndex;
    }

    public double getFtp() {
        return ftp;
    }

    public void setFtp(double ftp) {
        this.ftp = ftp;
    }
}
