/*
 * Contract for route slope data: loading route points and slopes per route, uploading slopes, and
 * loading a slope summary, all as rx Observables.
 */
package im.xingzhe.mvp.contract;

import im.xingzhe.model.database.LushuPoint;
import im.xingzhe.model.database.RouteSlope;

import java.util.List;

import rx.Observable;

public interface RouteSlopeSource {
    Observable<List<LushuPoint>> loadRoutePoints(long routeId);

    Observable<List<RouteSlope>> loadRouteSlopes(long routeId, int dimension);

    Observable<List<RouteSlope>> uploadRouteSlopes(List<RouteSlope> slopes);

    Observable<List<RouteSlope>> loadRouteSlopeSummary(long lushuId);
}
