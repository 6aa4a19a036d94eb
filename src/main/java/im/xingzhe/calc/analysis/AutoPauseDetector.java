package im.xingzhe.calc.analysis;

import im.xingzhe.calc.data.WorkoutSample;

/**
 * 自动暂停检测：没有GPS定位，或定位点超过一定时间没有更新时（GPS丢失），暂停记录
 */
public class AutoPauseDetector {

    private static final long GPS_LOST_MS = 10 * 1000;

    private long lastFixTime = -1;
    private long lastFixChanged = 0;

    /**
     * Returns true when the sample has no GPS fix, or its fix has not changed for more than
     * GPS_LOST_MS of wall-clock time.
     */
    public boolean isAutoPaused(WorkoutSample sample) {
        if (sample == null || !sample.hasGps()) {
            return true;
        }
        long now = System.currentTimeMillis();
        long fixTime = sample.getGps().getTime();
        if (fixTime != lastFixTime) {
            lastFixTime = fixTime;
            lastFixChanged = now;
            return false;
        }
        return now - lastFixChanged > GPS_LOST_MS;
    }

    public void reset() {
        lastFixTime = -1;
        lastFixChanged = 0;
    }
}
