/*
 * List of track segments for one route that marks the best-ranked attempt and, in selectable mode,
 * lets the user tick at most two segments to compare. Selections are kept in a map keyed by
 * workout id, which survives reloads and row recycling. Each checkbox change redraws the list so
 * the enabled state of every box matches the current count. reloadItems recomputes which row gets
 * the best tag.
 */
package im.xingzhe.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import im.xingzhe.R;
import im.xingzhe.lib.widget.util.DensityUtils;
import im.xingzhe.model.json.TrackSegment;
import im.xingzhe.util.TimeFormatter;
import im.xingzhe.util.text.TextSpanUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SegmentCompareAdapter extends BaseListAdapter<TrackSegment> {

    private TrackSegmentListener selectionListener;

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    /**
     * Index of the item with the lowest rank, set by reloadItems; it is 0 before any reload.
     */
    private int bestIndex;

    private boolean selectable = false;

    /**
     * Maps workout id to segment; a Hashtable rejects null keys and values.
     */
    private Map<Long, TrackSegment> selectedSegments;

    public SegmentCompareAdapter(Context context) {
        super(context);
        if (selectedSegments == null) {
            selectedSegments = new Hashtable<Long, TrackSegment>();
        }
    }

    public Map<Long, TrackSegment> getSelectedSegments() {
        return selectedSegments;
    }

    public void setSelectionListener(TrackSegmentListener listener) {
        this.selectionListener = listener;
    }

    public void setSelectable(boolean selectable) {
        // Switching modes redraws every row, so checkboxes and arrows swap at once.
        this.selectable = selectable;
        notifyDataSetChanged();
    }

    public int getSegmentCount() {
        return items.size();
    }

    class SegmentViewHolder {
        TextView startTimeView;
        TextView durationView;
        TextView bestTagView;
        ImageView arrowView;
        CheckBox checkBox;

        public SegmentViewHolder(View itemView) {
            startTimeView = (TextView) itemView.findViewById(R.id.segment_start_time);
            durationView = (TextView) itemView.findViewById(R.id.segment_duration);
            bestTagView = (TextView) itemView.findViewById(R.id.segment_best_tag);
            arrowView = (ImageView) itemView.findViewById(R.id.arrow_right);
            checkBox = (CheckBox) itemView.findViewById(R.id.compareChoose);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Same near-end trigger as the other list adapters: it fires once when position reaches
        // size - 2 in an editable list that has a listener.
        if (editable && !loaded && position >= items.size() - 2
                && listener != null) {
            loaded = true;

            listener.refresh();
        }
        final SegmentViewHolder holder;
        final TrackSegment segment;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mine_segment_grade_layout, parent, false);
            holder = new SegmentViewHolder(convertView);

            convertView.setTag(holder);
        } else {

            holder = (SegmentViewHolder) convertView.getTag();
        }
        segment = getItem(position);

        holder.startTimeView.setText(dateFormat.format(new Date(segment.getStartTime())));
        holder.durationView.setText(TimeFormatter.formatDuration(segment.getDuration(), 2));

        String rankStr = context.getString(R.string.segment_best_rank_placeholder, segment.getRank());
        // Enlarges the characters from index 3 up to four characters before the end of the
        // formatted rank string to 16 dp, converted to pixels.
        CharSequence span = TextSpanUtils.setSizeSpan(rankStr, DensityUtils.toPixels(context, 16.0f), 3, rankStr.length() - 4);

        holder.bestTagView.setText(span);
        holder.bestTagView.setVisibility(position == bestIndex ? View.VISIBLE : View.GONE);

        if (selectable) {
            holder.arrowView.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.VISIBLE);
            // A row counts as selected when the map holds an entry under this segment's workout
            // id.
            if (selectedSegments.get(segment.getWorkoutId()) != null
                    && selectedSegments.get(segment.getWorkoutId()).getWorkoutId() == segment.getWorkoutId()) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            // Once two segments are selected, every unchecked box is disabled, capping the
            // selection at two; checked boxes stay enabled so they can be cleared.
            if (selectedSegments.size() >= 2 && !holder.checkBox.isChecked()) {
                holder.checkBox.setEnabled(false);
            } else {
                holder.checkBox.setEnabled(true);
            }
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A CompoundButton has already toggled when onClick runs, so isChecked gives
                    // the new state.
                    if (holder.checkBox.isChecked()) {
                        selectedSegments.put(segment.getWorkoutId(), segment);
                    } else {
                        selectedSegments.remove(segment.getWorkoutId());
                    }
                    // A full redraw is needed because reaching or leaving two selections changes
                    // the enabled state of other rows.
                    notifyDataSetChanged();
                    if (selectionListener != null) {
                        // The listener gets the live map, not a copy.
                        selectionListener.onSegmentsLoaded(selectedSegments);
                    }
                }
            });
        } else {
            holder.arrowView.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public void reloadItems(List<TrackSegment> items, boolean clear) {
        super.reloadItems(items, clear);

        int count = getCount();
        // An empty list leaves bestIndex at its previous value.
        if (count <= 0) return;

        bestIndex = 0;
        for (int i = 0; i < count; i++) {
            TrackSegment segment = getItem(i);
            // The strict less-than keeps the first of several equal ranks; for example, ranks [5,
            // 2, 2, 7] give bestIndex 1.
            if (segment.getRank() < getItem(bestIndex).getRank()) {
                bestIndex = i;
            }
        }
    }
}
