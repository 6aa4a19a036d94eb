package im.xingzhe.mvp.contract;

import im.xingzhe.calc.PaceTracker;
import im.xingzhe.chart.series.api.SeriesData;
import im.xingzhe.model.database.ITrackPoint;
import im.xingzhe.model.database.IWorkout;
import im.xingzhe.model.json.TrackSegment;
import im.xingzhe.model.json.WorkoutExtraInfo;

import java.util.List;

import rx.Observable;

/**
 * 数据提供类需要实现的接口。
 * <p/>
 */
public interface WorkoutAnalysisSource {

    /**
     * 加载运动数据统计数据
     */
    Observable<PaceTracker> loadWorkoutCalc(IWorkout workout);

    /**
     * 加载详细分析数据
     * @param workout
     * @param altitudeRatio
     * @param trackpoints
     */
    Observable<SeriesData<ITrackPoint>> loadChartData(IWorkout workout, double altitudeRatio, List<ITrackPoint> trackpoints);

    /**
     * 加载运动分段信息
     * @param workout
     * @param trackSegment
     */
    Observable<WorkoutExtraInfo> loadSegmentExtra(IWorkout workout, TrackSegment trackSegment);
}
