/*
 * Lushu detail contract: clear the view, then receive the record, its RouteSlope list, its points
 * with a separate Float distance list, and a finishLoading signal.
 */
package im.xingzhe.mvp.view.compare;

import im.xingzhe.model.database.Lushu;
import im.xingzhe.model.database.LushuPoint;
import im.xingzhe.model.database.RouteSlope;
import im.xingzhe.mvp.listener.MessageView;

import java.util.List;

public interface LushuDetailView extends MessageView {

    void clearDetail();

    void showLushu(Lushu lushu);

    void showDetailSlopes(List<RouteSlope> slopes);

    void showDetailPoints(List<LushuPoint> points, List<Float> distances);

    void finishLoading();
}
