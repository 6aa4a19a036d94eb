/*
 * Loads track segments through a SegmentRepository and passes them to the view, which is cleared
 * before each result is shown. setLimit is the only entry point. The limit it gets goes to the
 * repository along with a fixed 50, and the same limit is echoed back to the view with the result.
 */
package im.xingzhe.mvp.presetner;

import im.xingzhe.model.json.TrackSegment;
import im.xingzhe.mvp.contract.TrackSegmentSource;
import im.xingzhe.mvp.presetner.compare.ItemLimitPresenter;
import im.xingzhe.mvp.repository.SegmentRepository;
import im.xingzhe.mvp.view.TrackSegmentView;
import im.xingzhe.util.BikeLogger;

import java.util.List;

import rx.Subscriber;

public class SegmentListPresenter implements ItemLimitPresenter {

    private TrackSegmentSource segmentRepository;
    private TrackSegmentView view;

    public SegmentListPresenter(TrackSegmentView view) {
        this.view = view;
        this.segmentRepository = new SegmentRepository();
    }

    @Override
    public void setLimit(final int limit) {
        segmentRepository.loadSegments(limit, 50, new Subscriber<List<TrackSegment>>() {
            @Override
            public void onCompleted() {
                view.clearSegments();
            }

            @Override
            public void onError(Throwable e) {
                // On failure the view still gets a call, with a null list, so it can show its
                // empty or error state for this limit.
                view.clearSegments();
                view.showTrackSegments(null, limit);
            }

            @Override
            public void onNext(List<TrackSegment> trackSegments) {
                onSegmentsLoaded(trackSegments);
            }

            private void onSegmentsLoaded(List<TrackSegment> trackSegments) {
                BikeLogger.logDebug("hh", "trackSegment.size = " + trackSegments.size());
                view.clearSegments();
                view.showTrackSegments(trackSegments, limit);
            }
        });
    }
}
