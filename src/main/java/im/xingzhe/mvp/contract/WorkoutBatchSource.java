package im.xingzhe.mvp.contract;

import im.xingzhe.model.database.Workout;

import rx.Observable;

/**
 * 批量数据提供接口，用于加载多个 Workout 数据
 */
public interface WorkoutBatchSource {

    /**
     * 加载指定 ID 的 Workout 对象
     *
     * @param workoutIds Workout ID 数组
     * @return Observable<Workout>
     */
    Observable<Workout> loadWorkoutsByIds(Long[] workoutIds);

}
