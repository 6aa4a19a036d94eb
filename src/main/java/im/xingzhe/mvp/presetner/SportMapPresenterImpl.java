/*
 * Presenter for a sport map view. It loads data through three repositories, Baidu geocoding and
 * POI search, and the app's remote and navigation services, runs the work as RxJava pipelines, and
 * mostly delivers results to the SportMapView on the Android main thread. Long-running pipelines
 * are kept in fields (workout load, location polling, route build) so later calls can cancel or
 * replace them, and every subscription created here goes to the base presenter's addSubscription.
 * A single locateState integer is kept in step with workout status from display points, from the
 * remote service in stopNavigation, and from a status broadcast receiver that stopNavigation
 * registers and destroy unregisters. The geocoder is created lazily per search and released after
 * its result or when hideOverlay runs.
 */
package im.xingzhe.mvp.presetner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.calc.data.DisplayPoint;
import im.xingzhe.calc.display.RemoteServiceManager;
import im.xingzhe.chart.sampling.AltitudeSeriesSampler;
import im.xingzhe.chart.series.api.PointLocator;
import im.xingzhe.model.WorkoutDatabaseHelper;
import im.xingzhe.model.database.Lushu;
import im.xingzhe.model.database.LushuPoint;
import im.xingzhe.model.database.MapPOI;
import im.xingzhe.model.database.Workout;
import im.xingzhe.model.json.BiciLatlng;
import im.xingzhe.model.json.EventAndClubData;
import im.xingzhe.model.json.LatestLocation;
import im.xingzhe.model.map.IGeoPoint;
import im.xingzhe.mvp.presetner.compare.RouteMapPresenter;
import im.xingzhe.mvp.repository.LushuRepository;
import im.xingzhe.mvp.repository.LushuRouteRepository;
import im.xingzhe.mvp.repository.MapDataPresenter;
import im.xingzhe.mvp.contract.LushuPointSource;
import im.xingzhe.mvp.contract.LushuSaveSource;
import im.xingzhe.mvp.contract.MapPoiSource;
import im.xingzhe.mvp.view.sport.SportMapView;
import im.xingzhe.nav.NavServiceConnector;
import im.xingzhe.network.NetSubscribe;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.settings.RemoteSharedPrefs;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.FileUtils;
import im.xingzhe.util.LushuHelper;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SportMapPresenterImpl extends BaseDisplayPresenter implements RouteMapPresenter {

    /**
     * Upper bound on route points requested from the server in addLushuPoint when a server route
     * has no stored altitude data.
     */
    private static final int POINT_LIMIT = 200;
    private static final String TAG = "SportMapPresenterImpl";
    /**
     * Starts at -1, and refreshMap puts it back to -1. onDisplayPoint and the status receiver set
     * it to 0, 1, 2 or 3 only when view.isMode accepts the new value. stopNavigation sets 0 under
     * the same check but sets 1 without it.
     */
    @SportMapView.StateDef
    private int locateState = -1;

    private SportMapView view;

    private MapPoiSource mapRepository;
    private LushuSaveSource lushuRepository;
    private LushuPointSource altitudeRepository;

    /**
     * Cleared and cancelled by zoomToFit; nothing else in this class touches it.
     */
    private Subscription altitudeSubscription;
    /**
     * Holds the polling started by updateLushuTrack; showCompass cancels it, and updateLushuTrack
     * checks it to decide whether to restart or keep the current poll.
     */
    private Subscription locationSubscription;
    /**
     * Holds the workout load started by removeLushu so startNavigation can cancel it before it
     * reaches the view.
     */
    private Subscription workoutSubscription;
    /**
     * Holds the current route build from showBikeStations or its retry, so clearMap can cancel it;
     * createRouteSubscriber sets it back to null when the build ends.
     */
    private Subscription navSubscription;

    /**
     * Created on demand in searchAddress and destroyed and nulled after a geocode result or in
     * hideOverlay; the result listener treats null as "search cancelled".
     */
    private GeoCoder geoCoder;

    /**
     * Each presenter builds its own repository instances; the view reference is kept for the
     * presenter's whole life and used from every callback.
     */
    public SportMapPresenterImpl(SportMapView view) {
        this.view = view;
        this.mapRepository = new MapDataPresenter();
        this.lushuRepository = new LushuRepository();
        this.altitudeRepository = new LushuRouteRepository();
    }

    @Override
    public void selectLushu(long lushuId) {
        // Loads the displayable routes on an io thread and shows them on the main thread. The
        // lushuId argument is not used by the query: it only travels to view.showLushuList as the
        // route to mark.
        Subscription subscription = Observable.just(lushuId)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<Long, Observable<List<Lushu>>>() {
                    @Override
                    public Observable<List<Lushu>> call(Long aLong) {
                        return loadDisplayLushus(aLong);
                    }

                    private Observable<List<Lushu>> loadDisplayLushus(Long aLong) {
                        // Because just() is called inside the flatMap function,
                        // Lushu.getDisplaylushus() runs on the io thread, not on the caller's
                        // thread.
                        return Observable.just(Lushu.getDisplaylushus());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Object o) {
                        // The raw Subscriber hands over an untyped Object, so the list is cast
                        // back here; a failure in the query only reaches printStackTrace and the
                        // view is left unchanged.
                        showLushus((List) o);
                    }

                    private void showLushus(List<Lushu> lushuList) {
                        view.showLushuList(lushuList, lushuId);
                    }
                });
        addSubscription(subscription);
    }

    @Override
    public void removeLushu(long workoutId) {
        // Zero and negative ids are ignored, so no database query or view update happens for them.
        if (workoutId <= 0) {
            return;
        }

        // The query runs on a fresh thread, and the result reaches view.showWorkout on the main
        // thread; keeping the subscription in the field lets startNavigation drop a pending load.
        workoutSubscription = Observable.just(workoutId)
                .subscribeOn(Schedulers.newThread())
                .flatMap(new Func1<Long, Observable<Workout>>() {
                    @Override
                    public Observable<Workout> call(Long id) {
                        return loadWorkout(id);
                    }

                    private Observable<Workout> loadWorkout(Long id) {
                        return Observable.just(WorkoutDatabaseHelper.queryWorkoutById(id));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Object obj) {
                        Workout w = (Workout) obj;
                        renderWorkout(w);
                    }

                    private void renderWorkout(Workout workout) {
                        view.showWorkout(workout);
                    }
                });
        addSubscription(workoutSubscription);
    }

    @Override
    public void startNavigation() {
        // Only the pending workout load from removeLushu is cancelled; the null check and reset
        // make repeated calls do nothing.
        if (workoutSubscription != null) {
            cancelSubscription(workoutSubscription);
            workoutSubscription = null;
        }
    }

    @Override
    public void addLushuPoint(final Lushu lushu, final double distance, final LatLng location) {
        // A null route does nothing. Otherwise the points come from one of three sources: the
        // route's stored altitude JSON, the server for server routes, or the route's local
        // coordinates.
        if (lushu == null) {
            return;
        }

        final Observable<List<LushuPoint>> pointsObservable;
        // 加载高程数据
        JSONArray altitudeArray = lushu.getAltitudeJsonArray();
        if (altitudeArray == null) {
            // Server routes (positive server id with server type 1) fetch at most POINT_LIMIT
            // points remotely; any other route without altitude data is converted from its local
            // lat/lng list instead.
            if (lushu.getServerId() > 0 && lushu.getServerType() == 1) {
                pointsObservable = altitudeRepository.loadLushuPoints(lushu.getServerId(), POINT_LIMIT)
                        .map(new Func1<List<LushuPoint>, List<LushuPoint>>() {
                            @Override
                            public List<LushuPoint> call(List<LushuPoint> lushuPoints) {
                                return saveAltitudes(lushuPoints);
                            }

                            private List<LushuPoint> saveAltitudes(List<LushuPoint> lushuPoints) {
                                // An empty or null server result leaves the route's altitude
                                // string untouched, but the list still flows on to the view and
                                // the chart step.
                                if (lushuPoints != null && !lushuPoints.isEmpty()) {
                                    String encode = altitudeRepository.encodeLushuPoints(lushu.getId(), lushuPoints);
                                    // Stores the encoded points on the in-memory route object;
                                    // this happens on whatever thread the repository emits on,
                                    // before the view sees the points.
                                    lushu.setAltitudeString(encode);
                                }
                                return lushuPoints;
                            }
                        });
            } else {
                pointsObservable = Observable.just(lushu)
                        .subscribeOn(Schedulers.io())
                        .flatMap(new Func1<Lushu, Observable<List<LatLng>>>() {
                            @Override
                            public Observable<List<LatLng>> call(Lushu lushu) {
                                return loadRoutePoints(lushu);
                            }

                            private Observable<List<LatLng>> loadRoutePoints(Lushu lushu) {
                                // The route's id and distance are passed to the repository to get
                                // the coordinate list, which the next step turns into points with
                                // altitudes.
                                return altitudeRepository.loadLushuLatLngs(lushu.getId(), lushu.getDistance());
                            }
                        })
                        .flatMap(new Func1<List<LatLng>, Observable<List<LushuPoint>>>() {
                            @Override
                            public Observable<List<LushuPoint>> call(List<LatLng> list) {
                                return toLushuPoints(list);
                            }

                            private Observable<List<LushuPoint>> toLushuPoints(List<LatLng> list) {
                                return altitudeRepository.toLushuPoints(list);
                            }
                        })
                        .map(new Func1<List<LushuPoint>, List<LushuPoint>>() {
                            @Override
                            public List<LushuPoint> call(List<LushuPoint> lushuPoints) {
                                return storeAltitudes(lushuPoints);
                            }

                            private List<LushuPoint> storeAltitudes(List<LushuPoint> lushuPoints) {
                                // Unlike the server branch, this encodes and stores without
                                // checking for an empty list.
                                String encode = altitudeRepository.encodeLushuPoints(lushu.getId(), lushuPoints);
                                lushu.setAltitudeString(encode);
                                return lushuPoints;
                            }
                        });
            }
            // The toast is shown right away on the calling thread, before any loading starts, and
            // only when altitude data has to be fetched or computed.
            view.showToastRes(R.string.map_request_road_book_altitude);
        } else {
            pointsObservable = Observable.just(altitudeArray)
                    .subscribeOn(Schedulers.io())
                    .flatMap(new Func1<JSONArray, Observable<List<LushuPoint>>>() {
                        @Override
                        public Observable<List<LushuPoint>> call(JSONArray jsonArray) {
                            return parseAltitudes(jsonArray);
                        }

                        private Observable<List<LushuPoint>> parseAltitudes(JSONArray jsonArray) {
                            try {
                                // A parse failure becomes Observable.error so it reaches the final
                                // onError below, which still gives the view the location with no
                                // chart.
                                return Observable.just(LushuHelper.parseLushuPoints(jsonArray));
                            } catch (JSONException e) {
                                return Observable.error(e);
                            }
                        }
                    });
        }

        // The thread hops are ordered on purpose: points go to view.showLushuPoints on the main
        // thread, sampling goes back to a computation thread, and the chart result returns to the
        // main thread.
        Subscription subscription = pointsObservable
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<List<LushuPoint>>() {
                    @Override
                    public void call(List<LushuPoint> list) {
                        view.showLushuPoints(list);
                    }
                })
                .observeOn(Schedulers.computation())
                .flatMap(new Func1<List<LushuPoint>, Observable<PointLocator>>() {
                    @Override
                    public Observable<PointLocator> call(List<LushuPoint> list) {
                        return buildChart(list);
                    }

                    private Observable<PointLocator> buildChart(List<LushuPoint> list) {
                        AltitudeSeriesSampler sampler = new AltitudeSeriesSampler();
                        // The route distance and the full point count are passed to the sampler. A
                        // null list from the server branch throws here, and the exception ends in
                        // onError below like any other failure.
                        return Observable.just((PointLocator) sampler.sample(distance, list, list.size()));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // On any failure in the chain the view still gets the location, with a
                        // null locator, so it can clear or skip the chart.
                        view.showChartPoint(null, location);
                    }

                    @Override
                    public void onNext(Object o) {
                        showChart((PointLocator) o);
                    }

                    private void showChart(PointLocator pointLocator) {
                        view.showChartPoint(pointLocator, location);
                    }
                });

        addSubscription(subscription);
    }

    @Override
    public void stopNavigation() {
        // The check runs only after the remote service is connected, and only while a workout is
        // in progress. A missing display point leaves locateState unchanged.
        RemoteServiceManager.getInstance().runWhenConnected(new Runnable() {
            @Override
            public void run() {
                if (RemoteServiceManager.getInstance().isSporting()) {
                    DisplayPoint displayPoint = RemoteServiceManager.getInstance().getDisplayPoint();
                    if (displayPoint == null) {
                        return;
                    }
                    int status = displayPoint.getWorkStatus();
                    // Status 16 moves to state 0 only if the view reports mode 0. Statuses 17 and
                    // 18 set state 1 without asking the view. Other statuses leave the state as it
                    // is.
                    if (status == 16) {
                        if (view.isMode(0)) {
                            locateState = 0;
                        }
                    } else if (status == 17 || status == 18) {
                        locateState = 1;
                    }

                }
            }
        });

        // Registration happens right away, without waiting for the remote service callback above.
        registerStatusReceiver();
    }

    @Override
    public void destroy() {
        // The base presenter is torn down first; then the receiver is unregistered only if
        // stopNavigation registered it, because unregistering an unknown receiver makes Android
        // throw IllegalArgumentException.
        super.destroy();
        unregisterStatusReceiver();
    }

    @Override
    public void zoomToFit() {
        // Cancels and forgets altitudeSubscription when one is held; with none, the call has no
        // effect.
        if (altitudeSubscription != null) {
            cancelSubscription(altitudeSubscription);
            altitudeSubscription = null;
        }
    }

    @Override
    public void drawLushuPoints(double distance, List<LushuPoint> dataList, final LatLng location) {
        // Chart building is handed entirely to the repository; only delivery is moved to the main
        // thread. Unlike addLushuPoint, the points themselves are not sent to the view here.
        addSubscription(altitudeRepository
                .buildChartData(dataList, distance)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // Failures give the view the location with a null locator, matching
                        // addLushuPoint's error path.
                        view.showChartPoint(null, location);
                    }

                    @Override
                    public void onNext(Object o) {
                        renderChart((PointLocator) o);
                    }

                    private void renderChart(PointLocator locator) {
                        view.showChartPoint(locator, location);
                    }
                }));
    }

    @Override
    public void setLocationEnabled(final boolean showIfNone) {
        // Loads event and club data and shows it on the main thread. Errors are only logged, so
        // the map keeps whatever events it had.
        Subscription subscription = mapRepository
                .loadEventClubs()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Object o) {
                        showEvents((List) o);
                    }

                    private void showEvents(List<EventAndClubData> list) {
                        // A null or empty list never reaches the view. The "none found" toast goes
                        // through App instead, and only when the caller passed showIfNone as true.
                        if (list == null || list.isEmpty()) {
                            if (showIfNone) {
                                App.getInstance().showToastRes(R.string.map_none_clue_found);
                            }
                        } else {
                            view.showEvents(list);
                        }
                    }
                });

        addSubscription(subscription);

    }

    @Override
    public void updateLushuTrack(final long lushuId, boolean first, long interval) {
        // An active poll is restarted when first is true and kept (this call returns) when first
        // is false. A finished or cancelled poll counts as inactive, so it is always replaced.
        if (locationSubscription != null && !locationSubscription.isUnsubscribed()) {
            if (first) {
                cancelSubscription(locationSubscription);
            } else {
                return;
            }
        }

        // With first true the first poll fires immediately, otherwise after one interval; for
        // example interval 30000 gives polls at 0 s, 30 s, 60 s when first, and at 30 s, 60 s when
        // not.
        locationSubscription = Observable
                .interval(first ? 0 : interval, interval, TimeUnit.MILLISECONDS)
                .flatMap(new Func1<Long, Observable<List<LatestLocation>>>() {
                    @Override
                    public Observable<List<LatestLocation>> call(Long aLong) {
                        return loadLatest(aLong);
                    }

                    private Observable<List<LatestLocation>> loadLatest(Long aLong) {
                        AppSettings settings = AppSettings.getInstance();
                        // The setting is read on every tick, so a change takes effect at the next
                        // poll. Event type 2 maps to request type 1, and every other type maps to
                        // 0.
                        int type = settings.getEventType();
                        return mapRepository.loadLatestLocations(lushuId, type == 2 ? 1 : 0);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any error ends the interval stream, so polling always stops. A 400 API
                        // error also clears the saved event id and type and drops the subscription
                        // through showCompass, so no event stays selected.
                        if (e instanceof NetSubscribe.ApiException && ((NetSubscribe.ApiException) e).getCode() == 400) {
                            AppSettings.getInstance().setEventId(0);
                            AppSettings.getInstance().setEventType(0);
                            showCompass();
                        }
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Object o) {
                        renderLocations((List) o);
                    }

                    private void renderLocations(List<LatestLocation> list) {
                        view.showLocations(list);
                    }
                });

        addSubscription(locationSubscription);
    }

    @Override
    public void showCompass() {
        // Stops location polling; with nothing held the call has no effect, and afterwards
        // updateLushuTrack starts a new poll whatever first is.
        if (locationSubscription == null) {
            return;
        }
        cancelSubscription(locationSubscription);
        locationSubscription = null;
    }

    @Override
    public void searchAddress(final String address) {
        // An existing geocoder is reused, and setting a new listener below means only the latest
        // search's callback is active on it.
        if (geoCoder == null) {
            geoCoder = GeoCoder.newInstance();
        }
        // The local copy is the instance the geocode request is issued on below.
        final GeoCoder coder = geoCoder;

        coder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
                // If the searching dialog was cancelled, hideOverlay has already nulled the field,
                // so a late result is dropped without touching the view.
                if (geoCoder == null) {
                    return;
                }
                if (geoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
                    final LatLng latLng = geoCodeResult.getLocation();
                    // A separate PoiSearch instance handles the second stage, so it keeps running
                    // after the geocoder is destroyed at the end of this callback.
                    final PoiSearch poiSearch = PoiSearch.newInstance();
                    OnGetPoiSearchResultListener listener = new OnGetPoiSearchResultListener() {
                        @Override
                        public void onGetPoiResult(PoiResult poiResult) {
                            // The dialog is dismissed before the POI list is shown. On a search
                            // error the view gets null instead of a list, and the PoiSearch is
                            // destroyed after its single result.
                            view.dismissDialog();
                            if ((poiResult.error == SearchResult.ERRORNO.NO_ERROR)) {
                                List<PoiInfo> list = poiResult.getAllPoi();
                                view.showPois(list);
                            } else {
                                view.showPois(null);
                            }
                            poiSearch.destroy();
                        }

                        @Override
                        public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
                        }

                        @Override
                        public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {
                        }
                    };
                    // Searches around the geocoded point with the original address text as
                    // keyword, radius 50000, first page only, up to 50 results.
                    PoiNearbySearchOption option = new PoiNearbySearchOption();
                    option.location(latLng);
                    option.keyword(address);
                    option.radius(50000);
                    option.pageCapacity(50);
                    option.pageNum(0);

                    poiSearch.setOnGetPoiSearchResultListener(listener);
                    poiSearch.searchNearby(option);
                } else {
                    // A failed geocode shows a null POI list and closes the dialog, with no POI
                    // search.
                    view.showPois(null);
                    view.dismissDialog();
                }
                // Runs after either branch, so each geocoder serves exactly one result and the
                // next search creates a new one.
                geoCoder.destroy();
                geoCoder = null;

            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
            }
        });

        // fall back to the saved city, then to a default city
        String cityStr = "";
        if (TextUtils.isEmpty(cityStr)) {
            cityStr = AppSettings.getInstance().getCurCity();
        }
        if (TextUtils.isEmpty(cityStr)) {
            cityStr = "上海";
        }

        // The chosen city is logged together with the geocode request so a search can be traced.
        BikeLogger.logBike("geoCodeSearch city = " + cityStr);
        GeoCodeOption geoCodeOption = new GeoCodeOption().address(address).city(cityStr);
        // Exceptions thrown while issuing the request are only logged; the searching dialog below
        // is still shown.
        try {
            coder.geocode(geoCodeOption);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cancelling the dialog destroys the geocoder through hideOverlay, which is what makes the
        // null check in the result listener drop late results.
        view.showMessageRes(R.string.dialog_searching, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                hideOverlay();
            }
        });
    }

    @Override
    public void hideOverlay() {
        // Destroys and forgets any geocoder from searchAddress; called when the searching dialog
        // is cancelled.
        if (geoCoder != null) {
            geoCoder.destroy();
            geoCoder = null;
        }
    }

    @Override
    public void moveToPoint(IGeoPoint location) {
        // There is no observeOn here, so the callbacks run on whatever thread loadNearbyPois emits
        // on. Success only calls view.clearMap, and errors are only logged.
        addSubscription(mapRepository.loadNearbyPois(location)
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        BikeLogger.logException("sportMap", "get download poi error", e);
                    }

                    @Override
                    public void onNext(Object o) {
                        renderPois((List) o);
                    }

                    private void renderPois(List<MapPOI> list) {
                        view.clearMap();
                    }
                }));
    }

    @Override
    public void showBikeStations(List<BiciLatlng> list, boolean quick) {
        // Quick mode builds a smoothed route first, and its subscriber may retry once; otherwise
        // the plain build runs with no retry. The subscription is kept so clearMap can cancel it.
        if (quick) {
            navSubscription = mapRepository.createBiciLushuSmoothed(list, true)
                    .subscribe(createRouteSubscriber(list, true));
        } else {
            navSubscription = mapRepository.createBiciLushu(list)
                    .subscribe(createRouteSubscriber(list, false));
        }
        addSubscription(navSubscription);

    }

    @Override
    public void clearMap() {
        // Does something only while a route build is pending: it then shows the cancel toast and
        // cancels the build.
        if (navSubscription == null) {
            return;
        }

        view.showToastRes(R.string.map_toast_cancel_nav_route);
        cancelSubscription(navSubscription);
        navSubscription = null;
    }

    @Override
    public void setLushuVisible(Lushu lushu, boolean visible) {
        // The direction file name depends on the source type: 0 appends ".xz", 3 appends ".bd",
        // and any other type uses the bare uuid. For example, uuid "abc" with type 3 gives
        // "abc.bd", appended directly to the external directory path.
        String uuid = lushu.getUuid();
        String fileName;
        if (lushu.getSourceType() == 0) {
            fileName = uuid + ".xz";
        } else if (lushu.getSourceType() == 3) {
            fileName = uuid + ".bd";
        } else {
            fileName = uuid;
        }
        String directory = "lushu/direction/";
        String directoryPath = FileUtils.buildExternalDirectoryPath(new String[]{directory});
        String filePath = directoryPath + fileName;
        File file = new File(filePath);
        // When the direction file already exists, navigation starts from it at once. Cancelling
        // the loading dialog unbinds the navigation service, but only if it is navigating.
        if (file.exists()) {
            NavServiceConnector.getInstance().startFromFile(uuid, visible);
            view.showMessageRes(R.string.dialog_loading, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (NavServiceConnector.getInstance().isNavigating()) {
                        NavServiceConnector.getInstance().unbindNavService();
                    }
                }
            });
        } else if (TextUtils.isEmpty(lushu.getFileName()) == false
                && lushu.getFileName().endsWith(".gpx")) {
            view.showMessageRes(R.string.dialog_loading, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (NavServiceConnector.getInstance().isNavigating()) {
                        NavServiceConnector.getInstance().unbindNavService();
                    }
                }
            });
            NavServiceConnector.getInstance().startFromLushu(lushu.getId(), visible);
        } else {
            // In every other case the route is saved first, and navigation starts from the file
            // only if the saved route has a database id. Save errors only close the dialog.
            Subscription subscription = lushuRepository.saveLushu(lushu)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            view.dismissDialog();
                        }

                        @Override
                        public void onNext(Object o) {
                            startSavedLushu((Lushu) o);
                        }

                        private void startSavedLushu(Lushu lushu) {
                            if (lushu.getId() != null) {
                                NavServiceConnector.getInstance().startFromFile(lushu.getUuid(), visible);
                            }
                        }
                    });
            addSubscription(subscription);
            // Cancelling this dialog cancels the pending save, so navigation never starts.
            view.showMessageRes(R.string.dialog_loading, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelSubscription(subscription);
                }
            });
        }
    }

    /**
     * Builds the subscriber for showBikeStations. When quick is true, an error or a null route
     * retries once with the smoothed build and a subscriber whose quick is false, so a second
     * failure ends the chain. For example: quick build fails, the retry fails, and the retry's
     * subscriber drops the subscription and closes the dialog.
     */
    private Subscriber<Lushu> createRouteSubscriber(final List<BiciLatlng> list, final boolean quick) {
        return new Subscriber<Lushu>() {
            @Override
            public void onCompleted() {
                // Clearing the field on completion keeps clearMap from showing the cancel toast
                // for a route that has already finished.
                navSubscription = null;
            }

            @Override
            public void onError(Throwable e) {
                BikeLogger.logException("sport-map", "quick lushu error", e);

                if (quick) {
                    navSubscription = mapRepository.createBiciLushuSmoothed(list, true)
                            .subscribe(createRouteSubscriber(list, false));
                    addSubscription(navSubscription);
                } else {
                    // With no retry left, the subscription is removed from the base presenter's
                    // set and the dialog is closed.
                    removeSubscription(navSubscription);
                    navSubscription = null;
                    view.dismissDialog();
                }
            }

            @Override
            public void onNext(Lushu lushu) {
                renderRoute(lushu);
            }

            private void renderRoute(Lushu lushu) {
                if (lushu == null) {
                    // A null route means the data could not be parsed; the toast shows on every
                    // attempt, and only the non-quick attempt closes the dialog.
                    view.showToastRes(R.string.parse_data_error);

                    if (quick) {
                        navSubscription = mapRepository.createBiciLushuSmoothed(list, true)
                                .subscribe(createRouteSubscriber(list, false));
                        addSubscription(navSubscription);
                    } else {
                        view.dismissDialog();
                    }
                } else {
                    // On success the dialog is closed before the route is drawn.
                    view.dismissDialog();
                    view.showLushu(lushu);
                }
            }
        };
    }

    @Override
    public void showPoi(MapPOI poi) {
        // The POI is saved, and the emitted object is shown. There is no observeOn, so
        // view.showPoi runs on the repository's emission thread; errors are only logged.
        Subscription subscription = mapRepository.saveMapPoi(poi)
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        BikeLogger.logException("sportMap", "get pot detail error", e);
                    }

                    @Override
                    public void onNext(Object o) {
                        renderPoi((MapPOI) o);
                    }

                    private void renderPoi(MapPOI poi) {
                        view.showPoi(poi);
                    }
                });
        addSubscription(subscription);
    }

    @Override
    public void setZoomLevel(int sosState) {
        // sosState 1 shows the request progress text, and any other value shows the clear text.
        // The dialog cannot be cancelled because false is passed.
        if (sosState == 1) {
            view.showProgressRes(R.string.map_dialog_string_sos_request, false);
        } else {
            view.showProgressRes(R.string.map_dialog_string_sos_clear, false);
        }
        // The remote preference is set before the upload starts, whatever the upload's outcome.
        RemoteSharedPrefs.getInstance().putValue("key_upload_location", true);

        // Uploads the current saved location with sosState. Any emitted value closes the dialog
        // and passes sosState to view.setCameraMode. On error the dialog closes, and a failure
        // toast appears only for a request (1), not for a clear.
        addSubscription(App.getInstance()
                .uploadLocationAsync(AppSettings.getInstance().getCurLocation(), null, null, sosState)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        view.dismissDialog();
                        if (sosState == 1) {
                            App.getInstance().showToastRes(R.string.map_request_sos_failed);
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        handleSosResult((Boolean) o);
                    }

                    private void handleSosResult(Boolean result) {
                        view.dismissDialog();
                        view.setCameraMode(sosState);
                    }
                }));
    }

    @Override
    protected void onDisplayPoint(DisplayPoint displayPoint) {
        // Each point goes to the view first; the state update below never blocks that.
        view.showPoint(displayPoint);

        int currentState;
        int status = displayPoint.getWorkStatus();
        // map the workout status to the map state
        switch (status) {
            case 16:
                currentState = 0;
                break;
            case 17:
                currentState = 1;
                break;
            case 18:
                currentState = 3;
                break;
            default:
                currentState = locateState;
        }
        // Nothing changes in the default case, because currentState equals locateState there.
        if (locateState != currentState
                && view.isMode(currentState)) {
            locateState = currentState;
        }
    }

    /**
     * Set by registerStatusReceiver and cleared on unregister, so destroy unregisters only a
     * receiver that is registered.
     */
    private boolean statusReceiverRegistered;

    /**
     * Handles only the sport status action: a true GPS locate extra maps to state 1, and false or
     * missing maps to 2. The same view.isMode check as onDisplayPoint decides whether locateState
     * changes.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            BikeLogger.logDebug(TAG, getClass() + " onReceive action = " + action);
            if (action == null) {
                return;
            }

            int currentState = -1;
            switch (action) {
                case "im.xingzhe.action.SPORT_STATUE":
                    boolean locateIfNone = intent.getBooleanExtra("GPS_LOCATE_STATE", false);
                    if (locateIfNone) {
                        currentState = 1;
                    } else {
                        currentState = 2;
                    }
                    if (locateState != currentState
                            && view.isMode(currentState)) {
                        locateState = currentState;
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private void registerStatusReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("im.xingzhe.action.SPORT_STATUE");
        // The broadcast permission limits senders to apps holding that permission, and the null
        // handler makes onReceive run on the main thread.
        App.getInstance().registerReceiver(statusReceiver, filter, "im.xingzhe.sport.statues", null);
        statusReceiverRegistered = true;
    }

    private void unregisterStatusReceiver() {
        if (statusReceiver != null && statusReceiverRegistered) {
            App.getInstance().unregisterReceiver(statusReceiver);
            statusReceiverRegistered = false;
        }
    }

    @Override
    public void refreshMap() {
        // Resetting to -1 makes the next status from a display point or broadcast count as a
        // change, subject to view.isMode.
        locateState = -1;
    }

    @Override
    public void showLushu(Lushu lushu) {
    }

    /**
     * Calls the base class implementation explicitly, so the override above, which shows a toast
     * and cancels navSubscription, does not run.
     */
    @Override
    public void reset() {
        // Starts receiving display points again: clearMap here cancels a route build instead.
        super.clearMap();
    }

}
