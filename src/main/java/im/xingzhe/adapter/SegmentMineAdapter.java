/*
 * Lists the user's own track segments in a RecyclerView, one row per TrackSegment showing title,
 * distance, challenge count and rank. The adapter holds the list given to its constructor.
 * updateSegments either replaces that list's contents or appends to it, and sends the matching
 * change notice. Tapping a row opens MineSegmentGradeActivity with the row's current segment as
 * the "segment" extra.
 */
package im.xingzhe.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import im.xingzhe.R;
import im.xingzhe.activity.segment.MineSegmentGradeActivity;
import im.xingzhe.model.json.TrackSegment;

import java.util.List;

public class SegmentMineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * This is the caller's list itself. updateSegments calls clear and addAll on it, so it must be
     * mutable and non-null before any update.
     */
    private List<TrackSegment> segments;

    public SegmentMineAdapter(Context context, List<TrackSegment> segments) {
        this.context = context;
        this.segments = segments;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMineViewHolder(parent, viewType);
    }

    /**
     * A null or empty batch is ignored in both modes, so a refresh with no results keeps the old
     * rows. Appending notifies only the new range; for example, 20 rows plus 10 gives
     * notifyItemRangeInserted(20, 10).
     */
    public void updateSegments(List<TrackSegment> segments, boolean refresh) {
        if(segments == null || segments.isEmpty()) return;

        if(refresh) {
            this.segments.clear();
            this.segments.addAll(segments);
            notifyDataSetChanged();
        } else {
            int startIndex = this.segments.size();
            this.segments.addAll(segments);
            notifyItemRangeInserted(startIndex, segments.size());
        }
    }

    public SegmentMineViewHolder createMineViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the adapter's own context rather than the parent's.
        View view = LayoutInflater.from(context).inflate(R.layout.item_segment_mine, parent, false);
        return new SegmentMineViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TrackSegment segment = getSegment(position);
        SegmentMineViewHolder viewHolder = (SegmentMineViewHolder) holder;

        if(segment == null) return;

        viewHolder.bindSegment(segment);
    }

    @Override
    public int getItemCount() {
        return this.segments == null ? 0 : this.segments.size();
    }

    private TrackSegment getSegment(int position) {
        return this.segments == null ? null : this.segments.get(position);
    }

    public static class SegmentMineViewHolder extends RecyclerView.ViewHolder {

        @InjectView(R.id.tvTitle)
        TextView tvTitle;
        @InjectView(R.id.tvDistance)
        TextView tvDistance;
        @InjectView(R.id.tvChallengeCount)
        TextView tvChallengeCount;
        @InjectView(R.id.tvRanking)
        TextView tvRanking;

        /**
         * Set on each bind. The click listener, created once in the constructor, reads it at tap
         * time, so it always sends the segment currently shown in the row.
         */
        private TrackSegment segment;

        SegmentMineViewHolder(View view) {
            super(view);
            ButterKnife.inject(this, view);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), MineSegmentGradeActivity.class);
                    intent.putExtra("segment", segment);
                    v.getContext().startActivity(intent);
                }
            });
        }

        public void bindSegment(TrackSegment segment) {
            this.segment = segment;
            tvTitle.setText(segment.getLushuTitle());
            // The distance is divided by 1000 and shown with one decimal; for example, 12345
            // becomes 12.3. The default locale's decimal separator is used.
            tvDistance.setText(String.format("%.1f", segment.getDistance() / 1000d));
            tvChallengeCount.setText(String.valueOf(segment.getChallengeCount()));
            tvRanking.setText(String.valueOf(segment.getRank()));
        }
    }
}
