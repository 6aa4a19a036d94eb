/*
 * Holds one workout and its pace points, and derives fastest, slowest and average pace from them.
 * Either loadWorkout, which queries the points by the workout's uuid, or loadMerged, which builds
 * a Workout from merge info and copies the given list, sets the state. Both then call
 * updateExtremes to recompute the two cached extreme points. Every getter reads that cached state
 * and falls back to "0'0\"" or 0 when nothing is loaded. clear only drops the list; the workout
 * and extremes keep their last values.
 */
package im.xingzhe.calc;

import im.xingzhe.model.WorkoutDatabaseHelper;
import im.xingzhe.model.database.IWorkout;
import im.xingzhe.model.database.PacePoint;
import im.xingzhe.model.database.Workout;
import im.xingzhe.model.json.WorkoutMergeInfo;
import im.xingzhe.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 配速统计工具
 * - 加载某次骑行的配速信息
 * - 更新最快配速
 * - 更新最慢配速
 */
public class PaceTracker {

    private IWorkout workout;
    private PacePoint slowestPoint;
    private PacePoint fastestPoint;
    private List<PacePoint> pacePoints = new ArrayList<>() ;

    public void loadWorkout(IWorkout workout) {
        this.workout = workout;

        this.workout.checkPacePoint();
        // The list is replaced by the query result for this uuid, so points from an earlier load
        // are not kept.
        pacePoints = WorkoutDatabaseHelper.queryPacePoint(workout.getUuid());
        updateExtremes();
    }

    public void loadMerged(WorkoutMergeInfo local, List<PacePoint> paces) {
        // Either null returns early without touching any field, so the previous workout, points
        // and extremes stay in place.
        if(local == null || paces == null) {
            return;
        }

        // Only distance and duration are copied, which are the only workout values getAveragePace,
        // getDistance and getDuration read.
        Workout mWorkout = new Workout();
        mWorkout.setDistance(local.getDistance());
        mWorkout.setDuration(local.getDuration());
        this.workout = mWorkout;
        // Copies the caller's list, so later adds or removes on it do not change this tracker's
        // points; the PacePoint objects themselves are shared.
        this.pacePoints = new ArrayList<>(paces);
        updateExtremes();
    }

    /**
     * Both extremes start as null and are set from counted points only. Types 2 and 3 are skipped. Type 4
     * can become the slowest point but never the fastest. Slowest means the largest duration. An
     * empty list leaves both null.
     */
    private void updateExtremes(){
        // Reset first so extremes from a previous load cannot survive into this one.
        slowestPoint = null;
        fastestPoint = null;
        for (PacePoint point : pacePoints){
            // 类型2、3不参与统计，类型4不参与最快配速统计
            if(point.getType() != 2
                    && point.getType() != 3) {
                if(slowestPoint == null || point.getDuration() > slowestPoint.getDuration()) {
                    slowestPoint = point;
                }

                if(fastestPoint == null || point.getDuration() < fastestPoint.getDuration()){
                    // The type check sits inside the comparison, so a faster type 4 point is
                    // simply passed over. Example: durations 300 (type 1), 250 (type 4), 280 (type
                    // 1) give fastest 280 and slowest 300.
                    if(point.getType() != 4) {
                        fastestPoint = point;
                    }
                }
            }
        }
    }

    public void clear() {
        // After this, hasPacePoints is false and getPacePoints returns null until the next load,
        // while the pace getters still report the last load.
        if(pacePoints  != null){
            pacePoints.clear();
            pacePoints = null;
        }
    }

    public boolean hasPacePoints() {
        return pacePoints != null && !pacePoints.isEmpty();
    }

    public List<PacePoint> getPacePoints() {
        return pacePoints;
    }

    /**
     * 最快配速
     */
    public String getFastestPace() {
        if (fastestPoint == null) return "0'0\"";
        return fastestPoint.getPaceFormat();
    }

    /**
     * 最慢配速
     */
    public String getSlowestPace() {
        if (slowestPoint == null) return "0'0\"";
        return slowestPoint.getPaceFormat();
    }

    /**
     * 平均配速
     */
    public String getAveragePace() {
        if (workout == null) return "0'0\"";
        // Distance divided by duration is passed to AppUtils.formatPace; for example 1000 and 250
        // pass 4.0.
        return AppUtils.formatPace(workout.getDistance() / workout.getDuration());
    }

    /**
     * @return 最慢配速点的用时
     */
    public long getSlowestDuration(){
        // 0 means no counted point was loaded, or the list was empty.
        if(slowestPoint == null) return 0;
        return slowestPoint.getDuration();
    }

    /**
     * @return 最快配速点的用时
     */
    public long getFastestDuration() {
        if(fastestPoint == null) return 0;
        return fastestPoint.getDuration();
    }

    public double getDistance() {
        if (workout == null) return 0;
        return workout.getDistance();
    }

    public long getDuration() {
        if (workout == null) return 0;
        return workout.getDuration();
    }

    public IWorkout getWorkout() {
        return workout;
    }

}
