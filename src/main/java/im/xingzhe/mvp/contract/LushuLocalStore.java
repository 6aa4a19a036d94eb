/*
 * Contract for the local Lushu store: clearing, listing, counting, existence and update-time
 * lookups, deletion by id, by name or in bulk, and flushing and closing the store. List, count and
 * count-pair queries report through rx Subscribers while the rest return directly.
 */
package im.xingzhe.mvp.contract;

import android.util.Pair;

import im.xingzhe.model.database.Lushu;

import java.util.List;

import rx.Subscriber;

/**
 * 数据提供类需要实现的接口。
 * <p/>
 *
 */
public interface LushuLocalStore {

    /**
     * 清理路书数据
     */
    void clearLushus();

    /**
     * 加载路书列表
     * @param subscriber
     */
    void loadLushus(Subscriber<List<Lushu>> subscriber);

    /**
     * 统计路书数量
     * @param subscriber
     */
    void countLushus(Subscriber<Integer> subscriber);

    /**
     * 查询路书是否存在
     * @param lushuId
     * @return
     */
    boolean hasLushu(long lushuId);

    /**
     * 加载本地路书数量, 服务端的最大路书ID.
     * @param subscriber
     */
    void loadLushuCounts(Subscriber<Pair<Long, Integer>> subscriber);

    long findLastUpdate(long lushuId);

    long findLushuId(long lushuId);

    void deleteAllLushus();

    void deleteLushuByName(String name);

    void removeLushu(long lushuId);

    void flushLushus();

    void closeStore();
}
