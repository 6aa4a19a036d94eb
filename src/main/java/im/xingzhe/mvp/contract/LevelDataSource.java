package im.xingzhe.mvp.contract;

import im.xingzhe.model.LevelDataItem;

import java.util.List;

import rx.Observable;

/**
 * 数据提供类需要实现的接口。
 * <p/>
 *
 */
public interface LevelDataSource {

    /**
     * 加载天梯统计信息, 用户级别
     *
     * @param workoutId
     */
    Observable<LevelDataItem> loadLevelData(Long workoutId);

    /**
     * 查询天梯数据范围
     * @param trackBeginTime
     * @param trackEndTime
     * @return
     */
    Observable<List<LevelDataItem>> loadLevelRange(Long trackBeginTime, Long trackEndTime);
}
