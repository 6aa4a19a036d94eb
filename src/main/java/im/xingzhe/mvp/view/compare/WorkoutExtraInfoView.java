/*
 * Receives a loading call, track points with a Double distance list, a WorkoutExtraInfo record and
 * a PaceTracker calculation result.
 */
package im.xingzhe.mvp.view.compare;

import im.xingzhe.calc.PaceTracker;
import im.xingzhe.model.database.ITrackPoint;
import im.xingzhe.model.json.WorkoutExtraInfo;

import java.util.List;

public interface WorkoutExtraInfoView {

    void showLoading();

    void showExtraTrack(List<ITrackPoint> points, List<Double> distances);

    void showExtraInfo(WorkoutExtraInfo info);

    void showCalcResult(PaceTracker paceTracker);

}
