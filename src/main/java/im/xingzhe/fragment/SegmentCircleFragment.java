/*
 * Lists lap counts for the host activity's segment and offers its title and list for sharing.
 * onViewCreated sets up the recycler view with a CircleCountingAdapter, colours part of the
 * description text, then reads the segment from SegmentDetailActivity and passes it to setSegment,
 * which hands the adapter a one-element list. getViews turns share mode on so the title is visible
 * in the returned views.
 */
package im.xingzhe.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.xingzhe.R;
import im.xingzhe.activity.segment.SegmentDetailActivity;
import im.xingzhe.adapter.CircleCountingAdapter;
import im.xingzhe.lib.widget.PinnedHeaderRecyclerView;
import im.xingzhe.model.json.TrackSegment;
import im.xingzhe.util.text.TextSpanUtils;

import java.util.ArrayList;
import java.util.List;

public class SegmentCircleFragment extends Fragment implements SegmentDetailActivity.SegmentDetailListener {

    private final static String TAG = "SegmentCircleFragment";

    private TextView shareTitleView;
    private PinnedHeaderRecyclerView recyclerView;
    private CircleCountingAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_segment_circle_count, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView descView = (TextView) view.findViewById(R.id.segment_circle_desc);
        shareTitleView = (TextView) view.findViewById(R.id.tv_share_title);
        recyclerView = (PinnedHeaderRecyclerView) view.findViewById(R.id.circle_counting_list);
        recyclerView.setPinnable(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new CircleCountingAdapter();
        recyclerView.setAdapter(adapter);
        String desc = getString(R.string.segment_lap_desc);
        // Colours the text gray from offset 2 to offset length − 2; for a 10-character string that
        // is offsets 2 to 8.
        descView.setText(TextSpanUtils.setColorSpan(desc, 0xFF808080, 2, desc.length() - 2));

        SegmentDetailActivity activity = (SegmentDetailActivity) getActivity();
        TrackSegment segment = activity.getSegment();

        setSegment(segment);
    }

    @Override
    public void setSegment(TrackSegment segment) {
        // A null segment or a fragment not attached to an activity leaves the adapter's current
        // list in place.
        if (null == segment || !isAdded() || isDetached()) {
            return;
        }
        // The adapter takes a list, so the single segment is wrapped in a new one-element list.
        List<TrackSegment> segments = new ArrayList<>();
        segments.add(segment);
        adapter.setSegments(segments);
    }

    /**
     * Lap counts come only from setSegment.
     */
    @Override
    public void updateSegment(TrackSegment segment) {
        // nothing to do
    }

    @Override
    public List<View> getViews() {
        // Side effect: the share title becomes visible and stays so until setShareMode(false) is
        // called.
        setShareMode(true);
        List<View> views = new ArrayList<>();
        views.add(shareTitleView);
        views.add(recyclerView);
        return views;
    }

    @Override
    public void setShareMode(boolean visible) {
        if (visible) {
            shareTitleView.setVisibility(View.VISIBLE);
        } else {
            shareTitleView.setVisibility(View.GONE);
        }
    }

    /**
     * Everything is set in setSegment, with nothing loaded later, so the page is always ready.
     */
    @Override
    public boolean isDataReady() {
        return true;
    }
}
