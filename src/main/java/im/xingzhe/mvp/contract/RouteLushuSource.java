package im.xingzhe.mvp.contract;

import im.xingzhe.model.database.Lushu;
import im.xingzhe.nav.json.Route;

import rx.Observable;

/**
 * 数据提供类需要实现的接口。
 * <p/>
 */
public interface RouteLushuSource {

    /**
     * Desc: 加载线路数据
     *
     * @param lushu
     * @param maxDistance 最大范围
     */
    Observable<Route> loadRouteForLushu(Lushu lushu, int maxDistance);

    /**
     * 加载Section点, 起点为第一个点, 终点为最后一点.
     * @param route
     * @param sptIndex 起点偏移
     * @param eptOffset 终点偏移
     */
    Observable<Route> loadRouteSection(Route route, int sptIndex, int eptOffset);

    /**
     * 保存线路文件
     * @param route
     * @return 文件名
     */
    Observable<String> exportRoute(Route route, Lushu lushu);
}
