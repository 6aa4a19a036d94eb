/*
 * Declares showing a workout, its track points with a total distance, or one track segment;
 * destroy is declared again without changing the inherited contract.
 */
package im.xingzhe.mvp.presetner.compare;

import im.xingzhe.model.database.ITrackPoint;
import im.xingzhe.model.database.IWorkout;
import im.xingzhe.model.json.TrackSegment;

import java.util.List;

public interface TrackPresenter extends BasePresenter{

    void showWorkout(IWorkout workout);

    void showTrack(IWorkout workout, double totalDistance, List<ITrackPoint> points);

    void showSegment(IWorkout workout, TrackSegment segment);

    @Override
    void destroy();

}
