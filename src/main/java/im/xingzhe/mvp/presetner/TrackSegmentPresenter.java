/*
 * Shows a loading dialog, asks SegmentRepository for one page of a track's segments from the given
 * progress, and passes the list to the view.
 */
package im.xingzhe.mvp.presetner;

import im.xingzhe.R;
import im.xingzhe.model.json.TrackSegment;
import im.xingzhe.mvp.presetner.compare.TrackProgressListener;
import im.xingzhe.mvp.repository.SegmentRepository;
import im.xingzhe.mvp.contract.TrackSegmentSource;
import im.xingzhe.mvp.view.compare.TrackSegmentListView;

import java.util.List;

import rx.Subscriber;

public class TrackSegmentPresenter implements TrackProgressListener {
	private TrackSegmentListView view;
	private TrackSegmentSource model;

	public TrackSegmentPresenter(TrackSegmentListView view) {
		this.view = view;
		this.model = new SegmentRepository();
	}

	@Override
	public void onTrackProgress(long trackId, long progress, int page, int pageSize) {
		view.showProgressRes(R.string.dialog_loading, true);
		// The dialog is dismissed on completion or error. onNext only shows the list, so after a
		// successful load the dialog closes when the stream completes.
		model.loadSegmentsRange(trackId, progress, page, pageSize, new Subscriber<List<TrackSegment>>() {

			@Override
			public void onCompleted() {
				view.dismissDialog();
			}

			@Override
			public void onError(Throwable e) {
				view.dismissDialog();
			}

			@Override
			public void onNext(List<TrackSegment> segments) {
				onSegmentsLoaded(segments);
			}

			public void onSegmentsLoaded(List<TrackSegment> segments) {
				view.showSegmentList(segments);
			}
		});
	}
}
