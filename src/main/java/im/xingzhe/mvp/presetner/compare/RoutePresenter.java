/*
 * Declares route handling: loading, planning from a Lushu, saving a Lushu with its navigation
 * Route, loading by Lushu id, and checking for or clearing the route.
 */
package im.xingzhe.mvp.presetner.compare;

import im.xingzhe.model.database.Lushu;
import im.xingzhe.nav.json.Route;

public interface RoutePresenter extends BasePresenter {

    void loadRoute();

    void planRoute(Lushu lushu);

    void saveRoute(Lushu lushu, Route route);

    boolean hasRoute();

    void loadRouteById(long lushuId);

    void clearRoute();
}
