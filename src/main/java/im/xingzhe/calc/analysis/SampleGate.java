/*
 * Passes a sample only if its time exceeds the last passed one; equal or earlier times are refused
 * until reset.
 */
package im.xingzhe.calc.analysis;

import im.xingzhe.calc.data.WorkoutSample;

/**
 * 轨迹点存储闸门：同一时刻只保存一个点，且时间不能倒退
 */
public class SampleGate {

    private long lastTime = -1;

    public boolean accept(WorkoutSample sample) {
        if (sample == null || sample.getTime() <= lastTime) {
            return false;
        }
        lastTime = sample.getTime();
        return true;
    }

    public void reset() {
        lastTime = -1;
    }
}
