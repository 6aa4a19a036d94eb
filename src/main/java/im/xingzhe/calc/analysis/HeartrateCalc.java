package im.xingzhe.calc.analysis;

import im.xingzhe.calc.data.CalcOptions;

/**
 * 心率过滤：超出有效范围的读数沿用上一次的有效值，单次跳变限制在 MAX_JUMP 以内
 */
public class HeartrateCalc {

    private static final int MIN_BPM = 30;
    private static final int MAX_BPM = 240;
    private static final int MAX_JUMP = 30;

    private int lastBpm = 0;

    public void applyHeartrate(CalcOptions data) {
        int bpm = data.getStatus();
        if (bpm < MIN_BPM || bpm > MAX_BPM) {
            // 0 means no reading: it is passed on unless a valid value is known
            data.setStatus(lastBpm);
            return;
        }
        if (lastBpm > 0) {
            bpm = Math.max(lastBpm - MAX_JUMP, Math.min(lastBpm + MAX_JUMP, bpm));
        }
        lastBpm = bpm;
        data.setStatus(bpm);
    }

    public void reset() {
        lastBpm = 0;
    }
}
