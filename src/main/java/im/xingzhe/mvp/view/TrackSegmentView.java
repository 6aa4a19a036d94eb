/*
 * Shows a list of track segments with a total count, or clears them.
 */
package im.xingzhe.mvp.view;

import im.xingzhe.model.json.TrackSegment;

import java.util.List;

public interface TrackSegmentView {

    void showTrackSegments(List<TrackSegment> trackSegments, int totalCount);

    void clearSegments();
}
