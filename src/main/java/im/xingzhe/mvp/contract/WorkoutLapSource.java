package im.xingzhe.mvp.contract;

import im.xingzhe.model.json.WorkoutLap;

import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;

/**
 * 数据提供类需要实现的接口。
 * <p/>
 */
public interface WorkoutLapSource {

    /**
     * 加载 Lap Chart 数据
     * @param workoutId  本地动态ID
     * @param position
     * @param size
     */
    Observable<Object[]> loadLapStats(long workoutId, int position, int size);

    /**
     * 更新分段标签
     *
     * @param workoutId
     * @param note
     */
    void uploadLapNote(long workoutId, String note, String title, long id, Subscriber<Boolean> subscriber);

    /**
     * Emits the laps as a map keyed by Long.
     */
    void loadLapMap(long workoutId, Subscriber<Map<Long, List<WorkoutLap>>> subscriber);

    /**
     * The Boolean result arrives through the subscriber.
     */
    void setLapFlag(long workoutId, boolean userHand, Subscriber<Boolean> subscriber);

    /**
     * This returns nothing and has no subscriber, so callers get no completion or error signal.
     */
    void clearLaps(long workoutId, int start, int end);
}
