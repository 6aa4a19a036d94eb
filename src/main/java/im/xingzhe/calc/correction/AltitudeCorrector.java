package im.xingzhe.calc.correction;

import im.xingzhe.calc.data.CalcState;
import im.xingzhe.calc.data.WorkoutSample;
import im.xingzhe.util.BikeLogger;

/**
 * 在缺少气压数据时，依据上一点的数据对当前点的海拔进行校正
 */
public class AltitudeCorrector {

    private WorkoutSample previousPoint;

    /**
     * 是否已计算海拔偏差
     */
    private boolean offsetApplied = false;

    /**
     * 海拔偏差
     */
    private double baseOffset = 0;

    public AltitudeCorrector() {
        
    }

    /**
     * The first sample only seeds previousPoint. A correction happens only when this sample lacks
     * cadence and either the sample just before it has an enabled cadence state or an offset is
     * already in use for the current run of samples without cadence.
     */
    public void correct(WorkoutSample point) {
        if (previousPoint == null) {
            previousPoint = point;
            return;
        }

        BikeLogger.logVerbose("zdf", "AltitudeCorrector, hasPressure: " + point.hasCadence());

        // 当前点没有气压数据时，使用偏差校正
        if (!point.hasCadence()) {
            if (offsetApplied || (previousPoint.hasCadence() && previousPoint.getCadence().isEnabled())) {

                CalcState previousCadenceState = previousPoint.getCadence();

                if (!offsetApplied) {
                    // For this sample the offset makes the result equal the previous state's
                    // decay. Example: altitude 150 with decay 120 gives an offset of 30 and a
                    // result of 120.
                    baseOffset = point.getAltitude() - previousCadenceState.getDecay();
                    offsetApplied = true;
                }

                double finalAltitude = point.getAltitude() - baseOffset;
                
                point.setAltitude(finalAltitude);

                BikeLogger.logVerbose("zdf", "AltitudeCorrector, phone's altitude after corrected: " + finalAltitude);

            }
        } else {
            // 有气压数据时重置标志位，下次缺少气压数据时重新计算偏差
            offsetApplied = false;
        }
        previousPoint = point;
    }

    public void reset() {
        this.previousPoint = null;
        this.offsetApplied = false;
        this.baseOffset = 0;
    }

}
