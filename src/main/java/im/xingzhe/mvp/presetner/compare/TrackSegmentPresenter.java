/*
 * Declares track segment editing: setting a segment's start and end index, its visibility and
 * selection, creating one on a workout from a start index, saving, and merging two segments by id.
 */
package im.xingzhe.mvp.presetner.compare;

import im.xingzhe.model.json.TrackSegment;

public interface TrackSegmentPresenter {

    void updateSegmentRange(long trackSegmentId, int startIndex, int endIndex);

    void setSegmentVisible(long id, boolean visible);

    void onSegmentSelected(long trackSegmentId);

    void createSegment(long workoutId, String uuid, String name, long startIndex);

    void saveSegment(TrackSegment track);

    void mergeSegments(long selectedSegmentId, long trackSegmentId);
}
