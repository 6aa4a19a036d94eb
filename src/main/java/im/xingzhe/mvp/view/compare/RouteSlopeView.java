/*
 * Message view for slopes: it clears the route, shows RouteSlope lists, and shows points alongside
 * a separate Float distance list.
 */
package im.xingzhe.mvp.view.compare;

import im.xingzhe.model.database.LushuPoint;
import im.xingzhe.model.database.RouteSlope;
import im.xingzhe.mvp.listener.MessageView;

import java.util.List;

public interface RouteSlopeView extends MessageView {

    void clearRoute();

    void showSlopes(List<RouteSlope> slopes);

    void showRoutePoints(List<LushuPoint> points, List<Float> distances);
}
