/*
 * Loads a route's points and slope sections by server id for a RouteSlopeView chart. deleteRecord
 * fetches the points and computes scaled cumulative distances on the computation scheduler. It
 * keeps the points in a field and shows both on the main thread while a cancellable loading dialog
 * is up. exportRecord fetches the slope sections and passes them to the view. Both methods
 * register their Subscription with addSubscription.
 */
package im.xingzhe.mvp.presetner;

import android.content.DialogInterface;

import im.xingzhe.R;
import im.xingzhe.model.database.Lushu;
import im.xingzhe.model.database.LushuPoint;
import im.xingzhe.model.database.RouteSlope;
import im.xingzhe.mvp.contract.LushuPointSource;
import im.xingzhe.mvp.contract.RouteSlopeSource;
import im.xingzhe.mvp.repository.LushuRouteRepository;
import im.xingzhe.mvp.repository.RouteSlopeRepository;
import im.xingzhe.mvp.view.compare.RouteSlopeView;
import im.xingzhe.util.GeoUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RouteChartPresenter extends BasePresenter2 implements PresenterContracts.RouteChartContract {

    /**
     * Passed as the second argument to both loadLushuPoints and loadRouteSlopes, next to the
     * server id.
     */
    public static final int ROUTE_SOURCE_TYPE = 1053;

    private RouteSlopeView view;

    private RouteSlopeSource slopeRepository;

    private LushuPointSource pointRepository;

    /**
     * Set in the computation step of deleteRecord and read by showRoute on the main thread.
     */
    private List<LushuPoint> points;

    public RouteChartPresenter(RouteSlopeView view) {
        this.view = view;
        slopeRepository = new RouteSlopeRepository();
        pointRepository = new LushuRouteRepository();
    }

    /**
     * The loading dialog is shown after the chain is built and registered. Cancelling it
     * unsubscribes this load and clears the drawn route.
     */
    @Override
    public void deleteRecord(long serverId) {
        Subscription subscription = pointRepository.loadLushuPoints(serverId, ROUTE_SOURCE_TYPE)
                .observeOn(Schedulers.computation())
                .flatMap(new Func1<List<LushuPoint>, Observable<List<Float>>>() {
                    @Override
                    public Observable<List<Float>> call(List<LushuPoint> list) {
                        // The points are stored before the local lookup, so they stay in the field
                        // even when the lookup fails.
                        points = list;
                        // The recorded distance used for scaling comes from the local record for
                        // this server id. When there is no such record, the chain fails with
                        // IllegalArgumentException and onError closes the dialog without drawing
                        // anything.
                        Lushu lushu = Lushu.getByServerId(serverId);
                        if (lushu == null) {
                            return Observable.error(new IllegalArgumentException("Error route server id#" + serverId));
                        }

                        int size = list.size();
                        List<Float> distances = new ArrayList<>(size);

                        float last = 0F;
                        distances.add(last);
                        for (int i = 1; i < size; i++) {
                            LushuPoint p1 = list.get(i - 1);
                            LushuPoint p2 = list.get(i);
                            last += GeoUtils.calculateDistance(p1.getLatitude(), p1.getLongitude(), p2.getLatitude(), p2.getLongitude());
                            distances.add(last);
                        }

                        // Scales the totals so the last entry equals lushu.getDistance(). Example:
                        // legs of 100 and 300 give [0, 100, 400]. With a stored distance of 800
                        // the ratio is 2, giving [0, 200, 800]. If the summed length is 0 (one
                        // point, or all points equal), the totals are left unscaled.
                        float ratio = last > 0F ? (float) (lushu.getDistance() / last) : 1F;
                        for (int i = 0; i < distances.size(); i++) {
                            distances.set(i, (distances.get(i) * ratio));
                        }

                        return Observable.just(distances);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<Float>>() {
                    @Override
                    public void onCompleted() {
                        // The dialog closes on completion or failure but not in onNext, so it
                        // stays up until the route has been handed to the view.
                        view.dismissDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.dismissDialog();
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(List<Float> distances) {
                        showRoute(distances);

                    }

                    protected void showRoute(List<Float> distances) {
                        view.showRoutePoints(points, distances);
                    }
                });
        addSubscription(subscription);

        view.showMessageRes(R.string.dialog_loading, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Ends the load through the base presenter and then clears whatever the view may
                // already have drawn.
                cancelSubscription(subscription);
                view.clearRoute();
            }
        });
    }

    /**
     * Loads slopes by server id and shows them. Errors are only printed, and this method opens and
     * closes no dialog.
     */
    @Override
    public void exportRecord(long serverId) {
        Subscription subscription = slopeRepository.loadRouteSlopes(serverId, ROUTE_SOURCE_TYPE)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<RouteSlope>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(List<RouteSlope> routeSlopes) {
                        renderSlopes(routeSlopes);
                    }

                    protected void renderSlopes(List<RouteSlope> slopes) {
                        view.showSlopes(slopes);
                    }
                });

        addSubscription(subscription);
    }
}
