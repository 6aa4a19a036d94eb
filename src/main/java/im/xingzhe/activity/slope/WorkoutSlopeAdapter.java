/*
 * Shows each slope as a row in a RecyclerView, reading from the list passed in at construction.
 * onCreateViewHolder inflates a full slope row into a SlopeViewHolder, whose views ButterKnife
 * fills. onBindViewHolder formats the slope at that position into those views, and getItemCount
 * treats a null list as empty.
 */
package im.xingzhe.activity.slope;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import im.xingzhe.R;
import im.xingzhe.model.json.WorkoutSlopeBean;
import im.xingzhe.util.AppUtils;
import im.xingzhe.util.TimeFormatter;
import im.xingzhe.util.map.CtfIconHelper;

import java.text.DecimalFormat;
import java.util.List;

class WorkoutSlopeAdapter extends RecyclerView.Adapter {

    private List<WorkoutSlopeBean.SlopesBean> slopes;
    /**
     * Grade is shown with one decimal place, and speed with two.
     */
    private DecimalFormat oneDecimalFormat = new DecimalFormat("0.0");
    private DecimalFormat twoDecimalFormat = new DecimalFormat("0.00");

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSlope((SlopeViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    WorkoutSlopeAdapter(List<WorkoutSlopeBean.SlopesBean> slopes) {
        this.slopes = slopes;
    }

    public SlopeViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_workout_slope_full_layout, parent, false);
        return new SlopeViewHolder(root);
    }

    public void bindSlope(SlopeViewHolder holder, int position) {
        WorkoutSlopeBean.SlopesBean slope = slopes.get(position);
        holder.itemView.getContext();
        holder.mIvSlopeLevel.setImageDrawable(CtfIconHelper.getIcon(slope.getCategory()));
        holder.distanceView.setText(AppUtils.formatDistance(slope.getDistance()));
        // Grade is a fraction scaled to a percent, so 0.0734 shows as 7.3.
        holder.avgGradeView.setText(oneDecimalFormat.format(slope.getAvg_grade() * 100D));
        // Elevation gain is rounded to a whole number, so 86.5 shows as 87.
        holder.elevationGainView.setText(String.valueOf(Math.round(slope.getElevation_gain())));
        holder.mItemSlopeTime.setText(TimeFormatter.formatDuration(slope.getEstimate_time(),2));
        // Heart rate, cadence and power show "--" when zero or below, so missing readings are not
        // printed as 0.
        holder.mItemSlopeHr.setText(slope.getAvg_heartrate() > 0 ?  ""+ slope.getAvg_heartrate() :"--");
        holder.mItemSlopeCadence.setText(slope.getAvg_cadence() > 0 ? ""+ slope.getAvg_cadence() :"--");
        holder.mItemSlopePower.setText(slope.getAvg_power() > 0 ? "" + slope.getAvg_power() :"--");
        // Speed is multiplied by 3.6, which turns metres per second into kilometres per hour; for
        // example, 5.0 shows as 18.00.
        holder.mItemSlopeAvgSpeed.setText(twoDecimalFormat.format(slope.getAvg_speed() * 3.6));

    }


    @Override
    public int getItemCount() {
        // A null list gives an empty list view instead of an exception.
        return slopes == null ? 0 : slopes.size();
    }


    class SlopeViewHolder extends RecyclerView.ViewHolder {

        @InjectView(R.id.item_slope_time)
        TextView mItemSlopeTime;
        @InjectView(R.id.item_slope_hr)
        TextView mItemSlopeHr;
        @InjectView(R.id.item_slope_power)
        TextView mItemSlopePower;
        @InjectView(R.id.item_slope_cadence)
        TextView mItemSlopeCadence;
        @InjectView(R.id.item_slope_distance)
        TextView distanceView;
        @InjectView(R.id.item_slope_avg_max_grade)
        TextView avgGradeView;
        @InjectView(R.id.item_slope_elevation_gain)
        TextView elevationGainView;
        @InjectView(R.id.iv_slope_level)
        ImageView mIvSlopeLevel;
        @InjectView(R.id.item_slope_avg_speed)
        TextView mItemSlopeAvgSpeed;

        SlopeViewHolder(View itemView) {
            super(itemView);
            // Fills the annotated fields from itemView through the generated injector, so each id
            // must exist in the row layout.
            ButterKnife.inject(this, itemView);
        }
    }
}
