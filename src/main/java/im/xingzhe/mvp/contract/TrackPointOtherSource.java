package im.xingzhe.mvp.contract;

import im.xingzhe.model.database.TrackPointOther;
import im.xingzhe.model.database.WorkoutOther;

import java.util.List;

import rx.Subscriber;

/**
 * 数据提供类需要实现的接口。
 * <p/>
 */
public interface TrackPointOtherSource extends WorkoutLapSource {

    /**
     * 根据 Workout 和用户信息加载对应的经纬度坐标数据
     * @param workoutId Workout 本地 ID
     * @param ownerId   Workout 服务器 ID
     * @param subscriber Subscriber
     */
    void loadTrackPointsOther(Long workoutId, long ownerId, Subscriber<List<TrackPointOther>> subscriber);

    /**
     * 加载 WorkoutOther 数据。
     *
     * @param workoutId     Workout 的本地ID
     * @param workoutOwner  Workout 动态的拥有者 ID
     * @param subscriber    Subscriber
     */
    void loadWorkoutOther(Long workoutId, long workoutOwner, Subscriber<WorkoutOther> subscriber);

}
