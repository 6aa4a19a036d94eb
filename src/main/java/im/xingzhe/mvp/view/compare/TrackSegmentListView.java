/*
 * Legacy and message view whose single addition shows a TrackSegment list.
 */
package im.xingzhe.mvp.view.compare;

import im.xingzhe.model.json.TrackSegment;
import im.xingzhe.mvp.listener.LegacyView;
import im.xingzhe.mvp.listener.MessageView;

import java.util.List;

public interface TrackSegmentListView extends LegacyView, MessageView {
    void showSegmentList(List<TrackSegment> segments);
}
