/*
 * Shows the laps of each track segment in a sectioned RecyclerView: one header per segment with
 * its title, then one row per lap with its rank, duration, speed and a badge on the fastest lap.
 * The segment list is copied when it is supplied, and buildPositionMap then caches each segment's
 * shortest lap so binding a row does not rescan the laps. Header and row layouts come from
 * getHeaderLayoutRes and getItemLayoutRes, which subclasses override to restyle without changing
 * the binding code. Footers and group views are not used here: hasFooter is false and the related
 * factories return null.
 */
package im.xingzhe.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.xingzhe.R;
import im.xingzhe.lib.widget.SectionAdapter;
import im.xingzhe.model.json.TrackSegment;
import im.xingzhe.model.json.WorkoutLap;
import im.xingzhe.util.TimeFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CircleCountingAdapter extends SectionAdapter {


    /**
     * Caches the four views of a lap row so binding does not repeat findViewById on every scroll.
     */
    class CircleCountingLapHolder extends RecyclerView.ViewHolder {

        private TextView rankText;
        private TextView timeText;
        private TextView speedText;
        private View bestBadge;

        private CircleCountingLapHolder(View itemView) {
            super(itemView);
            rankText = (TextView) itemView.findViewById(R.id.circle_counting_sort);
            timeText = (TextView) itemView.findViewById(R.id.circle_counting_time);
            speedText = (TextView) itemView.findViewById(R.id.circle_counting_speed);
            bestBadge = itemView.findViewById(R.id.circle_counting_best);
        }

    }


    class CircleCountingTitleHolder extends RecyclerView.ViewHolder {
        private TextView titleText;

        private CircleCountingTitleHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.circle_counting_title);
        }
    }

    /**
     * Only ever replaced with a fresh copy, so later changes to the caller's list do not reach the
     * adapter until setSegments is called again.
     */
    protected ArrayList<TrackSegment> segments = new ArrayList<>();
    protected ArrayList<Long> bestLapDurations;
    /**
     * Formats with one decimal and a literal unit suffix, for example 23.46 becomes "23.5 km/h".
     */
    protected DecimalFormat speedFormat = new DecimalFormat("0.0 km/h");

    /**
     * bestLapDurations stays null on this path until setSegments runs; with an empty segment list
     * there are no sections, so no lap row is bound.
     */
    public CircleCountingAdapter() {
        segments = new ArrayList<>();
    }

    public CircleCountingAdapter(List<TrackSegment> segments) {
        this.segments = new ArrayList<>(segments);
        buildPositionMap();
    }

    /**
     * The cache has to be rebuilt before notifyDataSetChanged, because rows bound after the
     * refresh read it by section index.
     */
    public void setSegments(List<TrackSegment> segments) {
        this.segments = new ArrayList<>(segments);
        buildPositionMap();
        notifyDataSetChanged();
    }

    // Stores the shortest lap duration of each segment, Long.MAX_VALUE when it has no laps
    protected void buildPositionMap() {
        // Holds one entry per segment, in segment order, so bindLapHolder can index it by section.
        bestLapDurations = new ArrayList<>(segments.size());
        for (int i = 0; i < segments.size(); i++) {
            List<WorkoutLap> laps = segments.get(i).getWorkoutLaps();
            if (laps != null && !laps.isEmpty()) {
                // Starts from the first lap rather than Long.MAX_VALUE; the emptiness check above
                // makes this lap always exist. Durations 95, 90, 92 give 90.
                long bestDuration = laps.get(0).getDuration();
                for (WorkoutLap lap : laps) {
                    bestDuration = Math.min(bestDuration, lap.getDuration());
                }
                // The index i always equals the list's current size, so add(i, ...) simply appends
                // in segment order.
                bestLapDurations.add(i, bestDuration);
            } else {
                bestLapDurations.add(i, Long.MAX_VALUE);
            }
        }
    }

    @Override
    public int getSectionCount() {
        return segments.size();
    }

    @Override
    protected CharSequence getSectionName(int section) {
        return null;
    }

    @Override
    protected void bindFooter(RecyclerView.ViewHolder viewHolder, int section) {

    }

    @Override
    protected RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        return createTitleHolder(parent, viewType);
    }

    @Override
    protected void bindHeader(RecyclerView.ViewHolder viewHolder, int section) {
        bindTitleHolder((CircleCountingTitleHolder) viewHolder, section);
    }

    @Override
    public View getGroupView(ViewGroup parent, View convertView, int groupPosition, int position) {
        return null;
    }

    @Override
    protected boolean hasFooter(int section) {
        return false;
    }

    @Override
    protected RecyclerView.ViewHolder createFooter(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    protected int getCountInSection(int section) {
        // Out-of-range sections and segments with null laps both count as zero rows instead of
        // throwing.
        if (section >= 0 && segments.size() > section) {
            List<WorkoutLap> laps = segments.get(section).getWorkoutLaps();
            return laps != null ? laps.size() : 0;
        }
        return 0;
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return createLapHolder(parent, viewType);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder viewHolder, int section, int num) {
        bindLapHolder((CircleCountingLapHolder) viewHolder, section, num);
    }

    /**
     * Overridable so a subclass can supply its own header layout; the inflated view must still
     * contain circle_counting_title.
     */
    protected int getHeaderLayoutRes() {
        return R.layout.header_circle_counting;
    }

    protected CircleCountingTitleHolder createTitleHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(getHeaderLayoutRes(), parent, false);
        return new CircleCountingTitleHolder(view);
    }

    /**
     * Overridable in the same way; the row layout must keep all four ids that
     * CircleCountingLapHolder looks up.
     */
    protected int getItemLayoutRes() {
        return R.layout.item_circle_counting;
    }

    protected CircleCountingLapHolder createLapHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(getItemLayoutRes(), parent, false);
        return new CircleCountingLapHolder(view);
    }

    protected void bindTitleHolder(CircleCountingTitleHolder holder, int section) {
        if (section < 0 || section >= segments.size()) {
            return;
        }
        TrackSegment segment = segments.get(section);
        // A null segment gets an empty title, so a recycled header does not keep the previous
        // segment's text.
        holder.titleText.setText(segment == null ? "" : segment.getLushuTitle());
    }

    protected void bindLapHolder(CircleCountingLapHolder holder, int section, int num) {
        // Each guard returns early and leaves the holder as it was, which covers a stale section,
        // a null segment, null laps or an index past the end.
        if (section < 0 || section >= segments.size()) {
            return;
        }
        TrackSegment segment = segments.get(section);
        if (segment == null) {
            return;
        }
        List<WorkoutLap> laps = segment.getWorkoutLaps();
        if (laps == null || num < 0 || num >= laps.size()) {
            return;
        }
        WorkoutLap lap = laps.get(num);
        // The rank is the lap's 1-based position in list order, not its place when sorted by time.
        holder.rankText.setText(String.valueOf(num + 1));
        holder.timeText.setText(TimeFormatter.formatDuration(lap.getDuration(), 2));
        holder.speedText.setText(speedFormat.format(lap.getSpeed()));
        // Compares the lap with the cached shortest duration for its section. Every other row is
        // set to GONE, which also clears a badge left on a recycled holder.
        holder.bestBadge.setVisibility(lap.getDuration() == bestLapDurations.get(section) ? View.VISIBLE : View.GONE);
    }

}
