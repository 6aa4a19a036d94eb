/*
 * Lists the climbs of one workout, one row per slope, showing distance, average grade, elevation
 * gain, estimated time and a category icon. setData replaces the list and the workout id without
 * notifying the RecyclerView, so the caller triggers the refresh. Tapping a row opens
 * SlopeChartActivity with the whole slope list, the workout id and the tapped index.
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

import butterknife.ButterKnife;
import butterknife.InjectView;

import im.xingzhe.R;
import im.xingzhe.activity.slope.SlopeChartActivity;
import im.xingzhe.model.json.WorkoutSlopeBean;
import im.xingzhe.util.AppUtils;
import im.xingzhe.util.TimeFormatter;
import im.xingzhe.util.map.CtfIconHelper;
import im.xingzhe.view.FontTextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class WorkoutSlopeAdapter extends RecyclerView.Adapter<WorkoutSlopeAdapter.ViewHolder> {

    List<WorkoutSlopeBean.SlopesBean> slopes = new ArrayList<>();
    /**
     * The % pattern multiplies by 100, so an average grade of 0.075 shows as 7.5%.
     */
    DecimalFormat percentFormat = new DecimalFormat("0.0%");
    long workoutId;

    public WorkoutSlopeAdapter() {
    }

    /**
     * The given list is held as is, not copied. It must be an ArrayList of Parcelable elements, or
     * the click handler's extra fails.
     */
    public void setData(List<WorkoutSlopeBean.SlopesBean> slopes, long id ) {
        this.slopes = slopes;
        this.workoutId = id;
    }

    @NonNull
    @Override
    public WorkoutSlopeAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_workout_slope_layout, parent, false);
        return new WorkoutSlopeAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final WorkoutSlopeAdapter.ViewHolder holder, final int position) {
        final WorkoutSlopeBean.SlopesBean slopeBean = slopes.get(position);
        holder.mTvDistance.setText(AppUtils.formatDistance(slopeBean.getDistance())+"km");
        holder.mTvSlope.setText(percentFormat.format(slopeBean.getAvg_grade()));
        // Rounds the gain to whole metres, so 12.6 shows as 13m.
        holder.mTvClimb.setText(Math.round(slopeBean.getElevation_gain())+"m");
        holder.mTvTime.setText(TimeFormatter.formatDuration(slopeBean.getEstimate_time(), 2));
        holder.mIvSlopeLevel.setImageDrawable(CtfIconHelper.getIcon(slopeBean.getCategory()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = holder.itemView.getContext();
                Intent intent = new Intent(context, SlopeChartActivity.class);
                // The raw cast needs slopes to be an ArrayList at click time. The index sent is
                // the position captured when the row was bound.
                intent.putParcelableArrayListExtra("slopes", (ArrayList) slopes);
                intent.putExtra("workout_id", workoutId);
                intent.putExtra("index", position);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return slopes.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.iv_slope_level)
        ImageView mIvSlopeLevel;
        @InjectView(R.id.tv_distance)
        FontTextView mTvDistance;
        @InjectView(R.id.tv_slope)
        FontTextView mTvSlope;
        @InjectView(R.id.tv_climb)
        FontTextView mTvClimb;
        @InjectView(R.id.tv_time)
        FontTextView mTvTime;

        /**
         * Fills the annotated fields through ButterKnife as soon as the row view exists.
         */
        public ViewHolder(View view) {
            super(view);
            ButterKnife.inject(this, view);
        }
    }
}
