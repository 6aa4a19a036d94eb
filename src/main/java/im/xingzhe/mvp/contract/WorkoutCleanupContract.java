package im.xingzhe.mvp.contract;

import im.xingzhe.model.database.Workout;

import java.util.List;

import rx.Subscriber;

/**
 * cleanupSelected and mergeWorkouts return a boolean. Each also reports through ResultCallback,
 * whose onError receives the Workout that failed.
 */
public interface WorkoutCleanupContract {

    /**
     * 所有workout的最大轨迹点个数!
     */
    int MAX_TRACK_POINTS = 200000;
    /**
     * This is the only mode value declared here.
     */
    int MODE_SINGLE = 1;

    /**
     * 加载workout记录
     * 加载选定Workout轨迹数据
     * 对Workout数据项进行清理
     * 是否需要再次加载清理数据
     */
    void cleanupWorkouts();

    /**
     * 从本地加载选定workout数据
     * @param limit
     * @param subscriber
     */
    void loadWorkoutsToCleanup(long limit, Subscriber<List<Workout>> subscriber);

    /**
     * 清理选定Workouts
     * @param workouts
     * @param callback
     */
    boolean cleanupSelected(List<Workout> workouts, ResultCallback<Workout, Workout> callback);

    /**
     * 合并Workouts
     * @param workouts
     * @param callback
     * @return
     */
    boolean mergeWorkouts(List<Workout> workouts, ResultCallback<Workout, Workout> callback);

}
