package im.xingzhe.mvp.contract;

import im.xingzhe.model.database.Lushu;
import im.xingzhe.model.database.LushuPoint;

import java.util.List;

import rx.Observable;

/**
 * 数据提供类需要实现的接口。
 * <p/>
 */
public interface LushuSaveSource {

    /**
     * 保存路书
     * @param lushu
     * @return
     */
    Observable<Lushu> saveLushu(Lushu lushu);

    /**
     * 加载路书点信息
     * @param lushu
     * @return
     */
    Observable<List<LushuPoint>> loadLushuPointsFor(Lushu lushu);
}
