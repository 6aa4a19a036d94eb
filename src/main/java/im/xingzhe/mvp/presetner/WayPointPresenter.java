/*
 * Keeps an ordered list of route way points in a WayPointStore and syncs it with a
 * LushuWayPointView, using the Baidu GeoCoder and PoiSearch. A keyword search runs from setName,
 * which geocodes the keyword in the current city, to onGetGeoCodeResult, which searches POIs
 * within 1000 m, to onGetPoiResult, which turns the POIs into type-2 way points for the view.
 * removePoint queues a point for reverse geocoding, and each reply pops the oldest queued point
 * and rebuilds it with the returned address. selectedIndex tracks the point marked with status 1,
 * and list changes rerun loadDisplayPoints, which converts the points to geo points on an io
 * thread.
 */
package im.xingzhe.mvp.presetner;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;

import im.xingzhe.R;
import im.xingzhe.model.database.Lushu;
import im.xingzhe.model.lushu.WayPoint;
import im.xingzhe.model.lushu.WayPointBuilder;
import im.xingzhe.model.lushu.WayPointBuilderImpl;
import im.xingzhe.model.lushu.WayPointImpl;
import im.xingzhe.model.map.IGeoPoint;
import im.xingzhe.mvp.repository.BaiduLushuBuilder;
import im.xingzhe.mvp.contract.WayPointStore;
import im.xingzhe.mvp.view.compare.LushuWayPointView;
import im.xingzhe.settings.AppSettings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 路书相关
 *
 */
public class WayPointPresenter extends BasePresenter2 implements OnGetGeoCoderResultListener, OnGetPoiSearchResultListener, im.xingzhe.mvp.presetner.compare.WayPointPresenter {
    /**
     * Set only by the two-argument constructor. With the one-argument constructor it stays null;
     * savePoints, loadDisplayPoints, getTotalDistance and destroy check for that, while the other
     * accessors call it directly.
     */
    private WayPointStore lushuModel;
    private LushuWayPointView view;
    /**
     * -1 until removePointAt selects a point; getCurrentPoint and getPointCount read it.
     */
    private int selectedIndex = -1;

    private GeoCoder geoCoder;
    private PoiSearch poiSearch;
    /**
     * Carries the search keyword from setName to the nearby POI search started in the geocode
     * callback.
     */
    private String searchKeyword;

    /**
     * Pairs reverse-geocode replies with requests purely by order: reverseGeocode appends and each
     * reply removes the first entry, so replies must arrive in request order.
     */
    private final LinkedList<WayPoint> pendingReverseQueue = new LinkedList<>();

    {
        // The instance initializer runs for both constructors, making this presenter the listener
        // for geocode and POI results.
        this.geoCoder = GeoCoder.newInstance();
        this.geoCoder.setOnGetGeoCodeResultListener(this);

        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(this);
    }

    public WayPointPresenter(LushuWayPointView view) {
        this.view = view;
    }

    /**
     * sourceType is only passed on to the BaiduLushuBuilder that becomes the store.
     */
    public WayPointPresenter(int sourceType, LushuWayPointView view) {
        this(view);
        lushuModel = new BaiduLushuBuilder(sourceType);
    }


    @Override
    public void clearPoints() {
    }

    @Override
    public void addPoints(WayPoint... points) {
        lushuModel.addWayPoints(points);
    }

    @Override
    public int countBetween(WayPoint point, WayPoint newPoint) {
        // Inserts newPoint at point's index, that is, before it, and returns that index. For [A,B]
        // with point B, the list becomes [A,new,B] and 1 is returned.
        int i = indexOfPoint(point);
        if (i == -1) {
            throw new IllegalArgumentException("Not found WayPoint with argument before");
        }
        lushuModel.insertWayPoints(i, newPoint);
        return i;
    }

    @Override
    public int compareWayPoints(WayPoint point, WayPoint newPoint) {
        // Inserts after point but returns point's own index. For [A,B] with point A, the list
        // becomes [A,new,B] and 0 is returned.
        int i = indexOfPoint(point);
        if (i == -1) {
            throw new IllegalArgumentException("Not found WayPoint with argument after");
        }
        lushuModel.insertWayPoints(i + 1, newPoint);
        return i;
    }

    @Override
    public WayPoint getPoint(int position) {
        return lushuModel.getWayPoint(position);
    }

    @Override
    public void setPoint(int position, WayPoint newPoint) {
        lushuModel.setWayPoint(position, newPoint);
    }

    @Override
    public int indexOfPoint(WayPoint position) {
        return lushuModel.indexOfWayPoint(position);
    }

    @Override
    public List<WayPoint> getPoints() {
        return lushuModel.getWayPoints();
    }

    @Override
    public WayPoint getLastPoint() {
        // Reads index size-1; with an empty store that is -1.
        return lushuModel.getWayPoint(getIndex() - 1);
    }

    @Override
    public WayPoint getFirstPoint() {
        return lushuModel.getWayPoint(0);
    }

    @Override
    public WayPoint getCurrentPoint() {
        // Passes -1 to the store before any point has been selected.
        return lushuModel.getWayPoint(selectedIndex);
    }

    @Override
    public void insertPoint(WayPoint newPoint, int type) {
        setWayPointStatusAndNotify(newPoint, type, true);
    }

    /**
     * Only WayPointImpl instances get the new status, and the view is told through finishWayPoints
     * only when notify is true.
     */
    public void setWayPointStatusAndNotify(WayPoint waypoint, int statusType, boolean notify) {
        if (waypoint == null) {
            return;
        }
        if (waypoint instanceof WayPointImpl) {
            WayPointImpl impl = (WayPointImpl) waypoint;
            impl.setStatus(statusType);
        }
        if (view != null && notify) {
            view.finishWayPoints();
        }
    }

    @Override
    public void attachData(WayPoint position, Object data) {
        // Tags only WayPointImpl instances; other implementations are left untouched.
        if (position instanceof WayPointImpl) {
            WayPointImpl impl = (WayPointImpl) position;
            impl.setTag(data);
        }
    }

    @Override
    public void removePoint(WayPoint position) {
        // Starts a reverse geocode of the point. It throws IllegalStateException if the point is
        // not in the store.
        reverseGeocode(position);
    }

    @Override
    public int getPointCount() {
        // Returns selectedIndex, which is -1 when nothing is selected.
        return selectedIndex;
    }

    @Override
    public int getIndex() {
        // Returns the store size.
        return lushuModel.size();
    }

    @Override
    public Iterator<WayPoint> pointIterator() {
        return lushuModel.getWayPoints().iterator();
    }

    @Override
    public WayPoint getPointAt(int index) {
        // Removes the point at index and redraws. If the selection was at or after it, the
        // selection moves to index-1. For example, selected 3 and removing 1 selects 0; removing 0
        // while 0 is selected calls removePointAt(-1), which returns early and leaves
        // selectedIndex at 0.
        WayPoint wayPoint = lushuModel.removeWayPoint(index);
        loadDisplayPoints(false);
        if (selectedIndex >= index) {
            removePointAt(index - 1);
        }
        return wayPoint;
    }

    @Override
    public void removePointAt(int index) {
        // Out-of-range indexes are ignored, and the previous selection stays.
        if (index < 0 || index >= getIndex()) {
            return;
        }

        // 取消当前所有点的选择状态
        for (int i = 0; i < getIndex(); i++) {
            setWayPointStatusAndNotify(getPoint(i), 0, false);
        }

        // Only one point at a time carries status 1, because the loop above reset all of them to
        // 0.
        selectedIndex = index;
        WayPoint currentPoint = lushuModel.getWayPoint(index);
        setWayPointStatusAndNotify(currentPoint, 1, false);

        if (view != null) {
            // The view gets the selected point through showWayPoint instead of a finishWayPoints
            // call.
            view.showWayPoint(currentPoint);
        }
    }

    @Override
    public void setName(String pointName) {
        //1.发起搜索
        if (view == null) {
            return;
        }
        if (TextUtils.isEmpty(pointName)) {
            view.showToastRes(R.string.lushu_toast_input_search);
            return;
        }

        // 搜索POI
        searchKeyword = pointName;
        view.showProgressRes(R.string.dialog_searching, true);
        // city starts empty, so it always falls back to the current city from AppSettings, and
        // then to a fixed city if that is empty too.
        String city = "";
        if(TextUtils.isEmpty(city)) {
            city = AppSettings.getInstance().getCurCity();
        }

        if (TextUtils.isEmpty(city)) {
            city = "上海";
        }

        GeoCodeOption geoOption = new GeoCodeOption()
                .address(pointName)
                .city(city);
        // Exceptions from geocode are printed and swallowed.
        try {
            this.geoCoder.geocode(geoOption);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void searchNearbyPoi(String searchKw, LatLng point) {
        PoiNearbySearchOption searchOpt = new PoiNearbySearchOption();
        searchOpt.location(point);
        searchOpt.keyword(searchKw);
        // Searches within 1000 m of the geocoded spot and asks for the first page of up to 50
        // results.
        searchOpt.radius(1000);
        searchOpt.pageCapacity(50);
        searchOpt.pageNum(0);

        poiSearch.searchNearby(searchOpt);
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
        if (view == null) {
            return;
        }
        if (geoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
            geoCodeResult.getAddress();
            LatLng location = geoCodeResult.getLocation();
            // The searching dialog stays up; onGetPoiResult dismisses it.
            searchNearbyPoi(searchKeyword, location);
        } else {
            view.dismissDialog();
            view.showToastRes(R.string.toast_find_no_result);
        }
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // The queue entry is removed before the view check, so it stays aligned with later replies
        // even when the view is gone. LinkedList.removeFirst throws NoSuchElementException if the
        // queue is empty.
        WayPoint wayPoint = pendingReverseQueue.removeFirst();
        if (view == null || wayPoint == null) {
            return;
        }
        Context context = view.getNavActivity();
        if(context == null) {
            return;
        }

        int type = 0;
        String address = result.getAddress();
        // A point with status 0 is rebuilt with status 0, and any other status becomes 3.
        if (wayPoint.getStatus() != 0) {
            type = 3;
        }

        String content = null;
        // An empty address is replaced by a string resource and content stays null. A found
        // address also becomes the content only when the point has no content yet; otherwise null
        // is passed for content.
        if (TextUtils.isEmpty(address)) {
            address = context.getString(R.string.value_has_setting);
        } else if(TextUtils.isEmpty(wayPoint.getContent())) {
            content = address;
        }

        // The point may have been removed or replaced since the request; then the reply is
        // dropped.
        int pointIndex = indexOfPoint(wayPoint);
        if (pointIndex != -1) {
            wayPoint = wayPoint.newBuilder()
                    .address(address)
                    .content(content)
                    .status(type)
                    .build();

            setPoint(pointIndex, wayPoint);
            if (view != null) {
                view.finishWayPoints();
            }
            loadDisplayPoints(false);
        }
    }

    @Override
    public WayPointBuilder getBuilder() {
        return new WayPointBuilderImpl();
    }

    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        if (view == null) {
            return;
        }
        view.dismissDialog();
        if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
            List<PoiInfo> allPoi = poiResult.getAllPoi();

            List<WayPoint> wayPoints = new ArrayList<>();
            // Each POI becomes a type-2 way point whose content is the POI's city.
            for (PoiInfo poiInfo : allPoi) {
                WayPoint wayPoint = getBuilder()
                        .address(poiInfo.address)
                        .title(poiInfo.name)
                        .lat(poiInfo.location.latitude)
                        .lng(poiInfo.location.longitude)
                        .content(poiInfo.city)
                        .type(2)
                        .build();

                wayPoints.add(wayPoint);
            }

            view.showWayPoints(wayPoints);
        } else {
            // On a search error only a toast is shown, since the dialog was already dismissed
            // above.
            view.showToastRes(R.string.toast_find_no_result);
        }
    }

    @Override
    public void savePoints() {
        if (view == null) {
            return;
        }
        view.showProgressRes(R.string.map_loading_track, true);
        // buildLushu runs on an io thread. An IOException reaches onError and shows the network
        // toast, and a null store completes empty, which only dismisses the dialog.
        Subscription subscribe = Observable.just(true)
                .flatMap(new Func1<Boolean, Observable<Lushu>>() {
                    @Override
                    public Observable<Lushu> call(Boolean flag) {
                        if (lushuModel == null) {
                            return Observable.empty();
                        }
                        try {
                            Lushu lushu = lushuModel.buildLushu();
                            return Observable.just(lushu);
                        } catch (IOException e) {
                            return Observable.error(e);
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Lushu>() {
                    @Override
                    public void onCompleted() {
                        view.dismissDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Skips the view once it is gone or the subscriber has been unsubscribed.
                        if (view == null || isUnsubscribed()) {
                            return;
                        }
                        if (e instanceof IOException) {
                            view.showToastRes(R.string.network_err);
                        }
                        view.dismissDialog();
                    }

                    @Override
                    public void onNext(Lushu lushu) {
                        if (view == null || isUnsubscribed()) {
                            return;
                        }
                        view.showLushuWayPoints(lushu);
                    }
                });

        addSubscription(subscribe);
    }

    @Override
    public void resetPoints() {
        // Resets every status to 0 without notifying, then redraws with clear set to true.
        // selectedIndex is left as it was.
        List<WayPoint> points = getPoints();
        for (WayPoint point : points) {
            setWayPointStatusAndNotify(point, 0, false);
        }
        loadDisplayPoints(true);
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

    }

    @Override
    public double getTotalDistance() {
        // Reports 0 when no store exists.
        return lushuModel != null ? lushuModel.totalDistance() : 0d;
    }

    @Override
    public void destroy() {
        // Releases both Baidu searchers and, when a store exists, persists its way points.
        super.destroy();
        geoCoder.destroy();
        poiSearch.destroy();
        if (lushuModel != null) {
            lushuModel.persistWayPoints();
        }
    }

    private void reverseGeocode(WayPoint data) {
        // The point must already be in the store. It is queued before the request, and removed
        // again if reverseGeoCode returns false, so the queue holds only requests in flight.
        if (indexOfPoint(data) == -1) {
            throw new IllegalStateException("Not found way point.");
        }
        pendingReverseQueue.add(data);

        ReverseGeoCodeOption reverOption = new ReverseGeoCodeOption();
        // The point is converted with toBaidu(true) before its latitude and longitude are passed
        // to Baidu.
        IGeoPoint geoPoint = data.toBaidu(true);
        reverOption.location(new LatLng(geoPoint.getLatitude(), geoPoint.getLongitude()));

        if (!geoCoder.reverseGeoCode(reverOption)) {
            pendingReverseQueue.removeLast();
        }
    }

    /**
     * 有新路书点时需要重新转换并显示
     *
     * @param clear 是否需要清空已经显示的所有点
     */
    private void loadDisplayPoints(final boolean clear) {
        // The list is read on the calling thread, toGeoPoints runs on an io thread, and onNext
        // calls finishWayPoints and then showMapPoints with the clear flag.
        addSubscription(Observable.just(getPoints())
                .flatMap(new Func1<List<WayPoint>, Observable<List<IGeoPoint>>>() {
                    @Override
                    public Observable<List<IGeoPoint>> call(List<WayPoint> wayPoints) {
                        if (lushuModel == null) {
                            return Observable.empty();
                        }
                        try {
                            wayPoints.toArray(new WayPoint[wayPoints.size()]);
                            return Observable.just(lushuModel.toGeoPoints());
                        } catch (IOException e) {
                            return Observable.error(e);
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<IGeoPoint>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Conversion errors are only printed, and the map keeps its previous
                        // points.
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(List<IGeoPoint> iGeoPoints) {
                        if (view == null || isUnsubscribed()) {
                            return;
                        }
                        view.finishWayPoints(); // 收尾
                        view.showMapPoints(iGeoPoints, clear);
                    }
                }));
    }
}
