/*
 * Contract for loading a Lushu's track by id and a workout's track segment, both as rx
 * Observables.
 */
package im.xingzhe.mvp.contract;

import im.xingzhe.model.database.Lushu;
import im.xingzhe.model.json.TrackSegment;

import rx.Observable;

public interface LushuTrackSource {
    /**
     * Desc: 加载线路的数据
     *
     * @param lushuId
     */
    Observable<Lushu> loadLushuTrack(long lushuId);

    /**
     * 加载路线分段数据
     */
    Observable<TrackSegment> loadTrackSegment(long workoutId, long segmentId);

}
