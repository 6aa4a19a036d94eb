/*
 * Loads workout analysis data through a WorkoutAnalysisPresenter and passes each result to a
 * WorkoutExtraInfoView on the main thread. It handles three independent requests, for segment
 * extra info, chart series and pace calculations. Each is registered with addSubscription, so it
 * shares the base presenter's subscription handling, and none depends on another having run.
 */
package im.xingzhe.mvp.presetner;

import im.xingzhe.calc.PaceTracker;
import im.xingzhe.chart.series.api.SeriesData;
import im.xingzhe.model.database.ITrackPoint;
import im.xingzhe.model.database.IWorkout;
import im.xingzhe.model.json.TrackSegment;
import im.xingzhe.model.json.WorkoutExtraInfo;
import im.xingzhe.mvp.contract.WorkoutAnalysisSource;
import im.xingzhe.mvp.presetner.compare.TrackPresenter;
import im.xingzhe.mvp.repository.WorkoutAnalysisPresenter;
import im.xingzhe.mvp.view.compare.WorkoutExtraInfoView;
import im.xingzhe.util.BikeLogger;

import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class TrackPointChartPresenterImpl extends BasePresenter2 implements TrackPresenter {
    private static final String TAG = "TrackPointChartPresenterImpl";

    private WorkoutAnalysisSource model;
    private WorkoutExtraInfoView view;

    public TrackPointChartPresenterImpl(WorkoutExtraInfoView view) {
        super();
        this.view = view;
        this.model = new WorkoutAnalysisPresenter();
        BikeLogger.logDebug("hh", TAG);
    }

    @Override
    public void showSegment(IWorkout workout, TrackSegment s) {
        // Segment extra info goes to the view only when both the view and the result are non-null.
        addSubscription(model.loadSegmentExtra(workout, s)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // A failed segment load shows the view's loading state instead of extra info.
                if (view != null) {
                    view.showLoading();
                }
            }

            @Override
            public void onNext(Object o) {
                showExtraInfo((WorkoutExtraInfo) o);
            }

            void showExtraInfo(WorkoutExtraInfo extraInfo) {
                if (view != null && extraInfo != null) {
                    view.showExtraInfo(extraInfo);
                }
            }
        }));
    }

    @Override
    public void showTrack(IWorkout workout, final double trackUnitDistance, final List<ITrackPoint> tps) {
        addSubscription(model.loadChartData(workout, trackUnitDistance, tps)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // On error the view is switched to its loading state after the stack trace
                        // is printed.
                        view.showLoading();
                    }

                    @Override
                    public void onNext(Object o) {
                        showTrack((SeriesData<ITrackPoint>) o);
                    }

                    void showTrack(SeriesData<ITrackPoint> data) {
                        // showLoading runs on every result before the points and distances are
                        // drawn; a null result leaves the view in that state.
                        view.showLoading();

                        if (view != null && data != null) {
                            view.showExtraTrack(data.getPoints(), data.getDistances());
                        }
                    }
                }));
    }

    @Override
    public void showWorkout(IWorkout workout) {
        // Emitted values update the view and errors are only printed. A null PaceTracker or a released view leaves the
        // screen unchanged.
        addSubscription(model.loadWorkoutCalc(workout)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        showResult((PaceTracker) o);
                    }

                    void showResult(PaceTracker result) {
                        if (result != null && view != null) {
                            view.showCalcResult(result);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        e.printStackTrace();
                    }
                }));
    }
}
