/*
 * Legacy view that takes TrackSegments three ways: a whole list, a single segment, or a list
 * placed at a position.
 */
package im.xingzhe.mvp.view.compare;

import im.xingzhe.model.json.TrackSegment;
import im.xingzhe.mvp.listener.LegacyView;

import java.util.List;

public interface TrackSegmentEditView extends LegacyView {
    void showSegments(List<TrackSegment> segments);

    void showSegment(TrackSegment segment);

    void showSegmentsAt(int position, List<TrackSegment> segments);
}
