package im.xingzhe.mvp.contract;

import im.xingzhe.model.database.Medal;

import java.util.List;

import rx.Observable;

/**
 * 数据提供类需要实现的接口。
 * <p/>
 */
public interface MedalSource {

    /**
     * Desc: 查询勋章列表
     *
     * @param userId
     * @param type 类别
     * @param year
     * @return
     */
    Observable<List<Medal>> loadMedals(int userId, int type, int year);
}
