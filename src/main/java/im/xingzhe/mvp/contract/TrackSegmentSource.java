/*
 * Contract for track segment data: paged segment lists, single segments, their points and their
 * laps. Every method pushes its result into an rx Subscriber rather than returning it.
 */
package im.xingzhe.mvp.contract;

import im.xingzhe.model.database.ITrackPoint;
import im.xingzhe.model.json.TrackSegment;
import im.xingzhe.model.json.WorkoutLap;

import java.util.List;

import rx.Subscriber;

/**
 * 数据提供类需要实现的接口。
 * <p/>
 *
 */
public interface TrackSegmentSource {

    /**
     * 加载轨迹片段
     */
    void loadSegments(int page, int gap, Subscriber<List<TrackSegment>> subscriber);

    /**
     * Unlike the other list loaders this one yields an untyped Object list, so callers must check
     * element types.
     */
    void loadSegmentsWindow(int page, long workoutId, int limit, int gap, long timeGap, Subscriber<List<Object>> subscriber);

    /**
     * 分段查询
     * @param trackId
     * @param workoutId
     * @param page
     * @param pageSize
     * @param subscriber
     */
    void loadSegmentsRange(long trackId, long workoutId, int page, int pageSize, Subscriber<List<TrackSegment>> subscriber);

    void loadSegment(long trackId, long workoutId, Subscriber<TrackSegment> subscriber);

    /**
     * 请求分段数据
     * @param segment
     * @param subscriber
     */
    void loadSegmentPoints(TrackSegment segment, Subscriber<List<ITrackPoint>> subscriber);

    /**
     * Ids are boxed Long here, unlike the primitive ids elsewhere.
     */
    void loadSegmentLaps(Long workoutId, Long trackId, Subscriber<List<WorkoutLap>> subscriber);

}
