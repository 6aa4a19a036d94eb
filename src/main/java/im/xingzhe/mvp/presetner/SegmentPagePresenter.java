/*
 * Pages through segments around a given segment using loadSegmentsWindow. Its result list starts
 * with an int offset and the current TrackSegment, then holds the window's segments.
 * onBatchRangeLoaded fetches from offset 0, shows the current segment and places the rest at the
 * returned offset. onBatchLoaded fetches from a given offset and only hands over the segments.
 * Both pass a fixed 20 to the repository.
 */
package im.xingzhe.mvp.presetner;

import im.xingzhe.model.json.TrackSegment;
import im.xingzhe.mvp.contract.TrackSegmentSource;
import im.xingzhe.mvp.presetner.compare.BatchPresenter;
import im.xingzhe.mvp.repository.SegmentRepository;
import im.xingzhe.mvp.view.compare.TrackSegmentEditView;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

public class SegmentPagePresenter implements BatchPresenter {

    private TrackSegmentEditView view;
    private TrackSegmentSource segmentRepository;

    public SegmentPagePresenter(TrackSegmentEditView view) {
        this.view = view;
        this.segmentRepository = new SegmentRepository();
    }

    @Override
    public void onBatchRangeLoaded(int pageSize, long segmentId, long userId) {
        segmentRepository.loadSegmentsWindow(pageSize, segmentId, 0, 20, userId, new Subscriber<List<Object>>() {
            @Override
            public void onCompleted() {
                view.onPauseView();
            }

            @Override
            public void onError(Throwable e) {
                view.onPauseView();
            }

            @Override
            public void onNext(List<Object> list) {
                handleRangeBatch(list);
            }
            private void handleRangeBatch(List<Object> list) {
                // Removing the two header entries in this order leaves only segments in the list.
                // For example, [5, cur, a, b] gives offset 5, current cur and segments [a, b]. The
                // casts throw if the list has any other shape.
                int offset = (int) list.remove(0);
                TrackSegment current = (TrackSegment) list.remove(0);
                view.showSegment(current);
                List<TrackSegment> segmentList = new ArrayList<>(list.size());
                for (Object segment : list) {
                    segmentList.add((TrackSegment) segment);
                }
                view.showSegmentsAt(offset, segmentList);
            }
        });
        // The busy state is set only after the request has been started. onPauseView in either
        // terminal callback ends it.
        view.onStopView();
    }

    @Override
    public void onBatchLoaded(int pageSize, long segmentId, int offset, long userId) {
        segmentRepository.loadSegmentsWindow(pageSize, segmentId, offset, 20, userId, new Subscriber<List<Object>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(List<Object> list) {
                handleBatch(list);
            }

            private void handleBatch(List<Object> list) {
                list.remove(0); // delete offset
                list.remove(0); // delete current
                List<TrackSegment> segmentList = new ArrayList<>(list.size());
                for (Object segment : list) {
                    segmentList.add((TrackSegment) segment);
                }
                view.showSegments(segmentList);
            }
        });
    }

}
