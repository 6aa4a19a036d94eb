/*
 * Carries three credit costs that fastjson reads from the workout3D, workoutExport and
 * lushuDownload keys. Each is a plain int, so it stays 0 when its key is absent from the JSON.
 */
package im.xingzhe.model.json.level;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 积分消耗描述信息
 */
public class RuleConsume {

    @JSONField(name = "workout3D")
    private int workout3D;
    @JSONField(name = "workoutExport")
    private int workoutExport;
    @JSONField(name = "lushuDownload")
    private int lushuDownload;

    public int getWorkout3D() {
        return workout3D;
    }

    public void setWorkout3D(int workout3D) {
        this.workout3D = workout3D;
    }

    public int getWorkoutExport() {
        return workoutExport;
    }

    public void setWorkoutExport(int workoutExport) {
        this.workoutExport = workoutExport;
    }

    public int getLushuDownload() {
        return lushuDownload;
    }

    public void setLushuDownload(int lushuDownload) {
        this.lushuDownload = lushuDownload;
    }
}
