/*
 * Lists track segments in a RecyclerView with a title and a formatted duration, and opens the
 * segment detail screen when a row is tapped. onCreateViewHolder and onBindViewHolder delegate to
 * the public createItemHolder and bindItem. A theme value picks the text colors. Theme 0 gives
 * grey text and theme 1 gives white text. Any other value, including the default -1, keeps the
 * layout's colors and only makes the arrow visible.
 */
package im.xingzhe.mvp.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import im.xingzhe.R;
import im.xingzhe.activity.segment.SegmentDetailActivity;
import im.xingzhe.model.json.TrackSegment;
import im.xingzhe.util.TimeFormatter;

import java.util.ArrayList;
import java.util.List;

public class SegmentMatchAdapter extends RecyclerView.Adapter {

    List<TrackSegment> segments = new ArrayList<>();
    /**
     * -1 means no theme has been chosen. setTheme does not refresh the list, so a new theme shows
     * on the next bind.
     */
    int theme = -1;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    /**
     * Must be called with a non-null list, because getItemCount reads segments.size() directly.
     */
    public void setSegments(List<TrackSegment> segments) {
        this.segments = segments;
        this.notifyDataSetChanged();
    }

    public void setTheme(int theme) {
        this.theme = theme;
    }

    @NonNull
    public SegmentMatchAdapter.ViewHolder createItemHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates from the parent's context, so this adapter needs no Context of its own.
        View view  = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_segment_match_layout, parent, false);
        return new SegmentMatchAdapter.ViewHolder(view);
    }

    public void bindItem(@NonNull SegmentMatchAdapter.ViewHolder holder, int position) {
        final TrackSegment segment = segments.get(position);
        final Context context = holder.itemView.getContext();
        holder.mTvName.setText(segment.getLushuTitle());
        holder.mTvTime.setText(TimeFormatter.formatDuration(segment.getDuration(), 2));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped segment is passed as the segment extra, so TrackSegment must be a
                // type an Intent extra can hold.
                context.startActivity(new Intent(context, SegmentDetailActivity.class)
                        .putExtra("segment", segment));
            }
        });
        // Themes 0 and 1 both use the same right-arrow image and differ only in text colors.
        if (theme == 0) {
            holder.mTvName.setTextColor(context.getResources().getColor(R.color.grey_333333));
            holder.mTvTime.setTextColor(context.getResources().getColor(R.color.grey_556174));
            holder.mIvArrow.setImageResource(R.drawable.ic_sprint_home_arrow_right);
        } else if (theme == 1) {
            holder.mTvName.setTextColor(context.getResources().getColor(R.color.white));
            holder.mTvTime.setTextColor(context.getResources().getColor(R.color.white));
            holder.mIvArrow.setImageResource(R.drawable.ic_sprint_home_arrow_right);
        } else {
            // Other themes set no colors, so a recycled row keeps the colors it last had. Only the
            // arrow's visibility is set here.
            holder.mIvArrow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return segments.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @InjectView(R.id.tv_name)
        TextView mTvName;
        @InjectView(R.id.tv_time)
        TextView mTvTime;
        @InjectView(R.id.iv_arrow)
        ImageView mIvArrow;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }
    }
}
