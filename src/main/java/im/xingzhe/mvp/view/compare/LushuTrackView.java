/*
 * Message view that receives a Lushu, its LushuPoint list and its TrackSegments through separate
 * calls, with clearTrack to remove them.
 */
package im.xingzhe.mvp.view.compare;

import im.xingzhe.model.database.Lushu;
import im.xingzhe.model.database.LushuPoint;
import im.xingzhe.model.json.TrackSegment;
import im.xingzhe.mvp.listener.MessageView;

import java.util.List;

public interface LushuTrackView extends MessageView {

    void showTrackPoints(List<LushuPoint> points);

    void clearTrack();

    void showTrackLushu(Lushu lushu);

    void showTrackSegments(List<TrackSegment> segments);

}
