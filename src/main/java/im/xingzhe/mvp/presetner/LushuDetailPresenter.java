/*
 * Builds the distance profile of a route for a LushuDetailView and then loads its slope sections.
 * saveLushu gets the route's points from one of three sources and stores them in the points field.
 * It then derives cumulative distances, scaled to the route's recorded distance, on the
 * computation scheduler and delivers both on the main thread. Only after that delivery does it
 * start loadSlopes. loadLushu separately fetches a route by id and either shows it or reports that
 * none exists, and each chain's Subscription is registered with addSubscription.
 */
package im.xingzhe.mvp.presetner;

import com.baidu.mapapi.model.LatLng;

import im.xingzhe.R;
import im.xingzhe.model.database.Lushu;
import im.xingzhe.model.database.LushuPoint;
import im.xingzhe.model.database.RouteSlope;
import im.xingzhe.mvp.contract.LushuPointSource;
import im.xingzhe.mvp.contract.LushuSource;
import im.xingzhe.mvp.contract.RouteSlopeSource;
import im.xingzhe.mvp.repository.LushuDbRepository;
import im.xingzhe.mvp.repository.LushuRouteRepository;
import im.xingzhe.mvp.repository.RouteSlopeRepository;
import im.xingzhe.mvp.view.compare.LushuDetailView;
import im.xingzhe.util.GeoUtils;
import im.xingzhe.util.LushuHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class LushuDetailPresenter extends BasePresenter2 implements PresenterContracts.LushuDetailContract {

    /**
     * Passed as the second argument to loadLushuPoints and loadRouteSlopes when points or slopes
     * are fetched by server id.
     */
    private static final int PAGE_SIZE = 200;

    private LushuDetailView view;

    private LushuSource lushuRepository;

    private LushuPointSource pointRepository;

    private RouteSlopeSource slopeRepository;

    /**
     * Holds the point list of the latest saveLushu run. It is written on a computation thread and
     * read in onNext on the main thread.
     */
    private List<LushuPoint> points;

    public LushuDetailPresenter(LushuDetailView view) {
        this.view = view;

        this.lushuRepository = new LushuDbRepository();
        this.pointRepository = new LushuRouteRepository();
        slopeRepository = new RouteSlopeRepository();
    }

    /**
     * Picks the point source in this order. A stored altitude JSON array is parsed on the io
     * scheduler. Otherwise, a route with a positive server id and server type 1 is fetched from
     * the point repository. Otherwise, the route's LatLngs are loaded by local id and distance and
     * converted to points. The last two branches also encode the points and write them onto the
     * Lushu object with setAltitudeString.
     */
    @Override
    public void saveLushu(Lushu lushu) {
        JSONArray points = lushu.getAltitudeJsonArray();
        Subscription subscription = (null != points ? Observable.just(points).subscribeOn(Schedulers.io())
                            .flatMap(new Func1<JSONArray, Observable<List<LushuPoint>>>() {
                                @Override
                                public Observable<List<LushuPoint>> call(JSONArray points) {
                                    try {
                                        // A JSONException is turned into Observable.error instead
                                        // of being thrown, so a malformed array ends in onError,
                                        // which closes the dialog.
                                        List<LushuPoint> stub = LushuHelper.parseLushuPoints(points);
                                        return Observable.just(stub);
                                    } catch (JSONException e) {
                                        return Observable.error(e);
                                    }
                                }
                            })
                        : (lushu.getServerId() > 0 && lushu.getServerType() == 1
                            ? pointRepository.loadLushuPoints(lushu.getServerId(), PAGE_SIZE)
                                .map(new Func1<List<LushuPoint>, List<LushuPoint>>() {
                                    @Override
                                    public List<LushuPoint> call(List<LushuPoint> points) {
                                        // Encoding uses the local route id together with the
                                        // fetched points, and the list itself passes through
                                        // unchanged.
                                        String encoded = pointRepository.encodeLushuPoints(lushu.getId(), points);
                                        lushu.setAltitudeString(encoded);
                                        return points;
                                    }
                                })
                            : Observable.just(lushu).subscribeOn(Schedulers.io())
                                .flatMap(new Func1<Lushu, Observable<List<LatLng>>>() {
                                    @Override
                                    public Observable<List<LatLng>> call(Lushu lushu) {
                                        // The inner lushu parameter is the same object as the
                                        // outer one, emitted by Observable.just.
                                        return pointRepository.loadLushuLatLngs(lushu.getId(), lushu.getDistance());
                                    }
                                })
                                .flatMap(new Func1<List<LatLng>, Observable<List<LushuPoint>>>() {
                                    @Override
                                    public Observable<List<LushuPoint>> call(List<LatLng> latLngs) {
                                        return pointRepository.toLushuPoints(latLngs);
                                    }
                                })
                                .map(new Func1<List<LushuPoint>, List<LushuPoint>>() {
                                    @Override
                                    public List<LushuPoint> call(List<LushuPoint> points) {
                                        String encoded = pointRepository.encodeLushuPoints(lushu.getId(), points);
                                        lushu.setAltitudeString(encoded);
                                        return points;
                                    }
                                })
                        ))
                .observeOn(Schedulers.computation())
                .map(new Func1<List<LushuPoint>, List<Float>>() {
                    // Builds running totals of the straight-line distance between consecutive
                    // points, so entry i is the length from point 0 to point i. For example, legs
                    // of 150 and 50 give [0, 150, 200]. With a recorded distance of 1000 the ratio
                    // is 5 and the result is [0, 750, 1000].
                    @Override
                    public List<Float> call(List<LushuPoint> points) {
                        // The field is set before the distances are emitted, so showDetail reads
                        // the point list that matches them.
                        LushuDetailPresenter.this.points = points;

                        int size = points.size();
                        List<Float> distances = new ArrayList<Float>(size);

                        float last = 0F;
                        distances.add(last);
                        // Starting at 1 compares each point with the one before it. A non-empty
                        // list of size n gives n - 1 legs and n entries.
                        for (int i = 1; i < size; i++) {
                            LushuPoint p1 = points.get(i - 1);
                            LushuPoint p2 = points.get(i);
                            last += GeoUtils.calculateDistance(p1.getLatitude(), p1.getLongitude(), p2.getLatitude(), p2.getLongitude());
                            distances.add(last);
                        }

                        // If the summed length is 0 (one point, or identical points), the ratio is
                        // taken as 0. An empty list still yields a single 0 entry.
                        float ratio = last > 0F ? (float) (lushu.getDistance() / last) : 0F;
                        // Scaling makes the last entry equal lushu.getDistance(); with the zero
                        // ratio every entry becomes 0.
                        for (int i = 0; i < distances.size(); i++) {
                            distances.set(i, (distances.get(i) * ratio));
                        }

                        return distances;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<Float>>() {
                    // Both completion and failure close the dialog. onNext does not close it, so
                    // loadSlopes is started while the dialog is still showing.
                    @Override
                    public void onCompleted() {
                        view.dismissDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.dismissDialog();
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(List<Float> distances) {
                        showDetail(distances);
                        // Slopes are requested only after the points are shown. The local id is
                        // used for the stored summary and the server id for the remote fallback.
                        loadSlopes(lushu.getId(), lushu.getServerId());
                    }

                    protected void showDetail(List<Float> distances) {
                        view.showDetailPoints(LushuDetailPresenter.this.points, distances);
                    }
                });
        addSubscription(subscription);
    }

    /**
     * A negative id is rejected up front with the same toast and finishLoading as a null result
     * from the repository. Zero is passed on to the repository.
     */
    @Override
    public void loadLushu(long lushuId) {
        if (lushuId < 0) {
            view.showToastRes(R.string.lushu_toast_no_lushu);
            view.finishLoading();
            return;
        }

        Subscription subscription = lushuRepository.loadLushu(lushuId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Lushu>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed load is only printed, and neither the toast nor finishLoading
                        // follows.
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Lushu lushu) {
                        handleLushu(lushu);
                    }

                    protected void handleLushu(Lushu lushu) {
                        if (lushu != null) {
                            view.showLushu(lushu);
                        } else {
                            view.showToastRes(R.string.lushu_toast_no_lushu);
                            view.finishLoading();
                        }
                    }
                });
        addSubscription(subscription);
    }

    /**
     * Uses the locally stored slope summary when it has entries. A null or empty summary falls
     * back to loading slopes by route id and passing them through uploadRouteSlopes, and the list
     * that call emits is what the view receives.
     */
    private void loadSlopes(final long lushuId, final long routeId) {
        Subscription subscription = slopeRepository.loadRouteSlopeSummary(lushuId)
                .flatMap(new Func1<List<RouteSlope>, Observable<List<RouteSlope>>>() {
                    @Override
                    public Observable<List<RouteSlope>> call(List<RouteSlope> slopes) {
                        if (slopes == null || slopes.isEmpty()) {
                            return slopeRepository.loadRouteSlopes(routeId, PAGE_SIZE)
                                    .flatMap(new Func1<List<RouteSlope>, Observable<List<RouteSlope>>>() {
                                        @Override
                                        public Observable<List<RouteSlope>> call(List<RouteSlope> slopes) {
                                            return slopeRepository.uploadRouteSlopes(slopes);
                                        }
                                    });
                        } else {
                            return Observable.just(slopes);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<RouteSlope>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only printed, and showDetailSlopes is not called.
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(List<RouteSlope> routeSlopes) {
                        renderSlopes(routeSlopes);
                    }

                    protected void renderSlopes(List<RouteSlope> slopes) {
                        view.showDetailSlopes(slopes);
                    }
                });
        addSubscription(subscription);
    }
}
