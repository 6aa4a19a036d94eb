/*
 * Contract for map-side data: saving and loading nearby map POIs, latest locations within a radius
 * in km, event and club data, distance to a point, and building a Lushu from BiciLatlng lists.
 * Every method returns an rx Observable, so callers choose the thread they subscribe on.
 */
package im.xingzhe.mvp.contract;

import im.xingzhe.model.database.Lushu;
import im.xingzhe.model.database.MapPOI;
import im.xingzhe.model.json.BiciLatlng;
import im.xingzhe.model.json.EventAndClubData;
import im.xingzhe.model.json.LatestLocation;
import im.xingzhe.model.map.IGeoPoint;

import java.util.List;

import rx.Observable;

/**
 * 数据提供类需要实现的接口。
 * <p/>
 */
public interface MapPoiSource {

    /**
     * 上传俱乐部或活动Pne
     *
     * @param mapPOI
     * @return
     */
    Observable<MapPOI> saveMapPoi(MapPOI mapPOI);

    /**
     * 加载俱乐部或活动列表
     * @param centerPoint
     * @return
     */
    Observable<List<MapPOI>> loadNearbyPois(IGeoPoint centerPoint);

    /**
     * 加载附近我关注的人/自己最近一次上传的骑行位置点
     *
     * @param id
     * @param radiusOfKM
     * @return
     */
    Observable<List<LatestLocation>> loadLatestLocations(long id, int radiusOfKM);

    /**
     * 加载活动和俱乐部信息
     * @return
     */
    Observable<List<EventAndClubData>> loadEventClubs();

    /**
     * 计算轨迹和vpoi之间的距离
     *
     * @param realPoi
     * @return
     */
    Observable<Double> getDistanceToPoi(IGeoPoint realPoi);

    Observable<Lushu> createBiciLushu(List<BiciLatlng> biciLatLngs);

    /**
     * Variant of createBiciLushu with a flag choosing whether the resulting Lushu is smoothed.
     */
    Observable<Lushu> createBiciLushuSmoothed(List<BiciLatlng> biciLatLngs, boolean smoothed);


}
