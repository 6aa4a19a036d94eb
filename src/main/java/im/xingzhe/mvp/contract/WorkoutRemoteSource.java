/*
 * Contract for server-side workout data, extending the lap contract WorkoutLapSource. It covers
 * paging workout lists by oldest id, plain or grouped by month, syncing id lists, validating and
 * fetching workouts, uploading and saving them remotely, and loading track points, segments and
 * slope data. Apart from isWorkoutValid and the inherited lap members, each method returns an rx
 * Observable.
 */
package im.xingzhe.mvp.contract;

import im.xingzhe.model.database.Trackpoint;
import im.xingzhe.model.database.Workout;
import im.xingzhe.model.json.ServerCodeJson;
import im.xingzhe.model.json.ServerJson;
import im.xingzhe.model.json.WorkoutSlopeBean;
import im.xingzhe.model.json.WorkoutSlopePointBean;

import im.xingzhe.adapter.WorkoutHistoryAdapter.WorkoutSection;

import java.util.HashMap;
import java.util.List;

import rx.Observable;

/**
 * 数据提供类需要实现的接口。
 * <p>
 */
public interface WorkoutRemoteSource extends WorkoutLapSource {

    /**
     * 加载运动列表数据
     *
     * @param oldestId 最老的一条运动id，用于查询更多的运动
     * @param userId 用户ID
     */
    Observable<List<WorkoutSection>> loadWorkoutList(int oldestId, long userId);

    /**
     * 加载运动列表数据
     *
     * @param oldestId 最老的一条运动id，用于查询更多的运动
     * @param userId 用户ID
     * @param monthMap 用于获取月份索引
     */
    Observable<List<WorkoutSection>> loadWorkoutListGrouped(int oldestId, long userId, HashMap<String, List<Workout>> monthMap);

    /**
     * 加载删除内容，用于同步删除
     *
     * @param oldestId 最老的一条轨迹id，用于查询更多的轨迹
     */
    Observable<List<Integer>> loadWorkoutIds(long oldestId);


    /**
     * 工具获取检验信息
     */
    Observable<ServerJson> loadWorkoutServerInfo(long serverId, int workoutType);

    /**
     * 检查本地Workout是否有效
     */
    boolean isWorkoutValid(Workout localData);


    /**
     * 检查数据内容是否正确
     *
     * @param key 检验key
     * 如果不正确，返回最新的数据信息。
     */
    Observable<WorkoutSection> loadWorkoutItem(long workoutId, int workoutType, String key);

    /**
     * 查找指定cookie（序关联ID）的workoutID
     */
    Observable<Workout> fetchWorkout(Workout localData);

    /**
     * 查询ServerCode
     * @param code
     * @return
     */
    Observable<ServerCodeJson> loadServerCode(String code);

    /**
     * Paged by oldest id like loadWorkoutIds, emitting integer track ids.
     */
    Observable<List<Integer>> loadTrackIds(long oldestId);

    /**
     * Slope points are keyed by track id plus an int user id.
     */
    Observable<WorkoutSlopePointBean> loadSlopePoint(long trackId, int userId);

    /**
     * Loads the track points belonging to the given local Workout.
     */
    Observable<List<Trackpoint>> loadTrackpoints(Workout localData);

    Observable<List<Integer>> loadSegmentIds(long workoutId);

    /**
     * Takes the local Workout and emits a Workout as the upload result.
     */
    Observable<Workout> uploadWorkout(Workout localData);

    Observable<WorkoutSlopeBean> loadSlope(long serverId);

    Observable<Workout> saveWorkoutRemote(Workout localData);
}
