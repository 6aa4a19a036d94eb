/*
 * Callback that receives loaded track segments in a map keyed by Long.
 */
package im.xingzhe.adapter;

import im.xingzhe.model.json.TrackSegment;

import java.util.Map;

public interface TrackSegmentListener {

    void onSegmentsLoaded(Map<Long, TrackSegment> loadedMap);
}
