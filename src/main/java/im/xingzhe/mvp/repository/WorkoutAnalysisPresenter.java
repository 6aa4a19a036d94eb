/*
 * Computes workout analysis results on background schedulers: extra statistics for the whole
 * workout or for a segment, a PaceTracker loaded from the workout, and sampled chart series. Chart
 * data comes either from a caller-supplied point list or from points queried from the workout, and
 * both paths go through buildChartData.
 */
package im.xingzhe.mvp.repository;

import im.xingzhe.calc.PaceTracker;
import im.xingzhe.chart.sampling.TrackIntervalSampler;
import im.xingzhe.chart.sampling.TrackSampler;
import im.xingzhe.chart.series.api.SeriesData;
import im.xingzhe.model.database.ITrackPoint;
import im.xingzhe.model.database.IWorkout;
import im.xingzhe.model.database.WorkoutOther;
import im.xingzhe.model.json.TrackSegment;
import im.xingzhe.model.json.WorkoutExtraInfo;
import im.xingzhe.mvp.contract.WorkoutAnalysisSource;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class WorkoutAnalysisPresenter implements WorkoutAnalysisSource {

	public WorkoutAnalysisPresenter() { }

	/**
	 * 根据路段范围，获取额外的信息
	 * @param workout
	 * @param segment
	 */
	@Override
	public Observable<WorkoutExtraInfo> loadSegmentExtra(final IWorkout workout, final TrackSegment segment) {
		return Observable.just(workout)
				.subscribeOn(Schedulers.io())
				.flatMap(new Func1<IWorkout, Observable<? extends WorkoutExtraInfo>>() {
					@Override
					public Observable<? extends WorkoutExtraInfo> call(IWorkout value) {
						WorkoutExtraInfo workoutExtra = null;
						//计算最大信息
						if (segment != null) {
							// The segment path requires the workout to be a WorkoutOther; the
							// extra info and the reset limit values both cover the segment's
							// start..end range.
							WorkoutOther workoutOther = (WorkoutOther) workout;
							workoutExtra = workoutOther.getWorkoutExtraInfo(segment.getStart(), segment.getEnd());
							workoutOther.resetLimitValues(segment.getStart(), segment.getEnd());
						} else { //全路段
							workoutExtra = workout.getWorkoutExtraInfo();
							// The whole-workout path also backfills a zero or negative max speed
							// from the computed extra info and saves the workout.
							if (workout.getMaxSpeed() <= 0 && workoutExtra != null) {
								workout.setMaxSpeed(workoutExtra.getMaxSpeed());
								workout.save();
							}
						}
						return Observable.just(workoutExtra);
					}
				});
	}

	@Override
	public Observable<PaceTracker> loadWorkoutCalc(IWorkout workout) {
		return Observable.just(workout)
				.subscribeOn(Schedulers.io())
				.flatMap(new Func1<IWorkout, Observable<? extends PaceTracker>>() {
					@Override
					public Observable<? extends PaceTracker> call(IWorkout workout) {
						PaceTracker paceTracker = new PaceTracker();
						paceTracker.loadWorkout(workout);
						return Observable.just(paceTracker);
					}
				});
	}

	@Override
	public Observable<SeriesData<ITrackPoint>> loadChartData(final IWorkout workout,
															 final double limit, final List<ITrackPoint> rawPoints) {
		// Without cached points they are first queried from the workout; the cached path skips
		// that query and goes straight to sampling.
		if (rawPoints == null) { //点缓存不存在
			return Observable.just(workout).subscribeOn(Schedulers.io())
					.flatMap(new Func1<IWorkout, Observable<List<ITrackPoint>>>() {
						@Override
						public Observable<List<ITrackPoint>> call(IWorkout workout) {
							//处理出去零点
							List<ITrackPoint> basePoints;
							// Workouts of sport type 8, and those with zero distance, use
							// getTrackPointsForChart; all others use
							// getTrackPointsForChartAbove0Speed.
							if(workout.getDistance() != 0 &&workout.getSport() != 8){
								basePoints = workout.getTrackPointsForChartAbove0Speed();
							}else {
								basePoints = workout.getTrackPointsForChart();
							}

							return Observable.just(basePoints);
						}
					})
					.subscribeOn(Schedulers.computation())
					.flatMap(new Func1<List<ITrackPoint>, Observable<? extends SeriesData<ITrackPoint>>>() {
						@Override
						public Observable<? extends SeriesData<ITrackPoint>> call(List<ITrackPoint> trackPoints) {
							return buildChartData(workout, limit, trackPoints);
						}
					});
		} else { //使用缓存
			return Observable.just(workout)
					.subscribeOn(Schedulers.computation())
					.flatMap(new Func1<IWorkout, Observable<? extends SeriesData<ITrackPoint>>>() {
						@Override
						public Observable<? extends SeriesData<ITrackPoint>> call(IWorkout workout) {
							return buildChartData(workout, limit, rawPoints);
						}
					});
		}
	}

	private Observable<SeriesData<ITrackPoint>> buildChartData(IWorkout workout, double limit,
															   List<ITrackPoint> basePoints) {
		// Emits null rather than an error when there is nothing to sample or no workout.
		if(basePoints == null || basePoints.size() == 0 || workout == null) {
			return Observable.just(null);
		} else {
			im.xingzhe.chart.sampling.Sampler<ITrackPoint> sampler;
			// The condition here matches the point query above, so sport 8 or zero distance goes
			// to TrackIntervalSampler and everything else goes to TrackSampler.
			if(workout.getSport() == 8||workout.getDistance() == 0){
				sampler = new TrackIntervalSampler();
			}else{
				sampler = new TrackSampler();
			}

			// limit and the points are passed to sample together with a fixed count of 200.
			SeriesData<ITrackPoint> lists = sampler.sample(limit, basePoints, 200);
			return Observable.just(lists);
		}
	}

}
