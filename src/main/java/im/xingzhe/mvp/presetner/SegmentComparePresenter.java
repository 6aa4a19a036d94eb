/*
 * Shows a route track together with segments from several workouts on it for a LushuTrackView.
 * deleteLushus loads the track by path id under a cancellable dialog. When the track arrives it is
 * shown, the segments for every id are fetched in loadSegmentWorkouts, and share loads the track's
 * points. Segment loading updates a progress message per result and delivers the collected list
 * once all segments have arrived. Each Subscription is registered with addSubscription.
 */
package im.xingzhe.mvp.presetner;

import android.content.DialogInterface;

import im.xingzhe.R;
import im.xingzhe.model.database.Lushu;
import im.xingzhe.model.database.LushuPoint;
import im.xingzhe.model.json.TrackSegment;
import im.xingzhe.mvp.contract.LushuSaveSource;
import im.xingzhe.mvp.contract.LushuTrackSource;
import im.xingzhe.mvp.repository.LushuRepository;
import im.xingzhe.mvp.repository.ServerLushuRepository;
import im.xingzhe.mvp.view.compare.LushuTrackView;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SegmentComparePresenter extends BasePresenter2 implements PresenterContracts.SegmentCompareContract {


    private LushuTrackView view;

    private LushuTrackSource segmentRepository;

    private LushuSaveSource pointRepository;

    public SegmentComparePresenter(LushuTrackView view) {
        this.view = view;
        this.segmentRepository = new ServerLushuRepository();
        this.pointRepository = new LushuRepository();
    }

    /**
     * Both follow-up loads start only in onNext, so a track load that fails or is cancelled never
     * fetches segments or points.
     */
    @Override
    public void deleteLushus(final Long pathId, final Long[] ids) {
        final Subscription subscription = segmentRepository.loadLushuTrack(pathId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Lushu>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        view.dismissDialog();
                    }

                    @Override
                    public void onNext(Lushu lushu) {
                        showLushuTrack(lushu);
                        // Segments and points load independently once the track is shown.
                        loadSegmentWorkouts(pathId, ids);
                        share(lushu);
                    }

                    protected void showLushuTrack(Lushu lushu) {
                        view.showTrackLushu(lushu);
                    }
                });
        addSubscription(subscription);

        view.showMessageRes(R.string.segment_compare_dialog_lushu, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelSubscription(subscription);
                view.clearTrack();
            }
        });
    }

    private void loadSegmentWorkouts(final Long pathId, final Long[] ids) {
        // Filled on the main thread in onNext and handed to the view in onCompleted. Its capacity
        // comes from ids, so a null ids array throws NullPointerException here.
        final List<TrackSegment> segments = new ArrayList<>(ids.length);

        final Subscription subscription = Observable.from(ids)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<Long, Observable<TrackSegment>>() {
                    @Override
                    public Observable<TrackSegment> call(Long id) {
                        return segmentRepository.loadTrackSegment(pathId, id);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TrackSegment>() {

                    // Drives the progress message. After k segments have arrived it reads k + 1;
                    // for example, three ids show 1, 2, 3 and then 4 before the list is delivered.
                    int index = 1;

                    @Override
                    public void onCompleted() {
                        // An empty ids array completes at once, which shows an empty segment list
                        // and closes the dialog.
                        view.showTrackSegments(segments);
                        view.dismissDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the segments gathered so far are not shown.
                        e.printStackTrace();
                        view.dismissDialog();
                    }

                    @Override
                    public void onNext(TrackSegment trackSegment) {
                        appendSegment(trackSegment);
                    }

                    protected void appendSegment(TrackSegment trackSegment) {
                        segments.add(trackSegment);
                        view.showMessage(view.getNavActivity().getString(R.string.segment_compare_dialog_workout, ++index), null);
                    }
                });
        // The progress message starts at 1 before any segment has been counted.
        view.showMessage(view.getNavActivity().getString(R.string.segment_compare_dialog_workout, 1), null);
        addSubscription(subscription);
    }

    /**
     * Loads the track's points through loadLushuPointsFor and shows them, and failures are only
     * printed.
     */
    @Override
    public void share(Lushu lushu) {
        Subscription subscription = pointRepository.loadLushuPointsFor(lushu)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<LushuPoint>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(List<LushuPoint> points) {
                        showPoints(points);
                    }

                    protected void showPoints(List<LushuPoint> points) {
                        view.showTrackPoints(points);
                    }
                });
        addSubscription(subscription);
    }


}
