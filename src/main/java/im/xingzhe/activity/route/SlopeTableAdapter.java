/*
 * Binds each RouteSlope to one RecyclerView row, filling in its level, length, average grade,
 * elevation gain, distance and altitude ranges, and estimated time. The list is held by reference,
 * so changes to it show only after the adapter is notified.
 */
package im.xingzhe.activity.route;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.xingzhe.R;
import im.xingzhe.model.database.RouteSlope;
import im.xingzhe.util.AppUtils;
import im.xingzhe.util.TimeFormatter;

import java.text.DecimalFormat;
import java.util.List;

public class SlopeTableAdapter extends RecyclerView.Adapter<SlopeTableAdapter.SlopeViewHolder> {

    private List<RouteSlope> slopes;
    /**
     * Multiplies by 100 and keeps one decimal, so 0.0523 shows as "5.2%".
     */
    private DecimalFormat percentFormat = new DecimalFormat("0.0%");

    public SlopeTableAdapter(List<RouteSlope> slopes) {
        this.slopes = slopes;
    }

    @Override
    public SlopeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_route_slope_layout, parent, false);
        return new SlopeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SlopeViewHolder holder, int position) {
        bindSlope(holder, position);
    }

    /**
     * Public so a caller can fill a holder outside RecyclerView's binding. It reads slopes
     * directly, so position must lie inside the list.
     */
    public void bindSlope(SlopeViewHolder holder, int position) {
        RouteSlope slope = slopes.get(position);
        Context context = holder.itemView.getContext();
        holder.levelText.setText(slope.getLevel());
        holder.distanceText.setText(AppUtils.formatDistance(slope.getDistance()));
        holder.avgGradeText.setText(percentFormat.format(slope.getAvgGrade()));
        holder.elevationGainText.setText(String.valueOf(Math.round(slope.getElevationGain())));
        // Both ranges share one format string with two arguments, start then end; altitudes are
        // rounded to whole numbers.
        holder.distanceIntervalText.setText(context.getString(R.string.route_chart_table_item_interval_placeholder, AppUtils.formatDistance(slope.getStartDist()), AppUtils.formatDistance(slope.getEndDist())));
        holder.altitudeIntervalText.setText(context.getString(R.string.route_chart_table_item_interval_placeholder, String.valueOf(Math.round(slope.getStartAltitude())), String.valueOf(Math.round(slope.getEndAltitude()))));
        holder.estimatedTimeText.setText(TimeFormatter.format(slope.getEstimatedTime(), 2));
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty rather than failing.
        return slopes == null ? 0 : slopes.size();
    }

    /**
     * Looks up the seven row views once for each inflated row, so binding does no repeated
     * lookups.
     */
    class SlopeViewHolder extends RecyclerView.ViewHolder {

        TextView levelText;
        TextView distanceText;
        TextView avgGradeText;
        TextView elevationGainText;
        TextView distanceIntervalText;
        TextView altitudeIntervalText;
        TextView estimatedTimeText;

        SlopeViewHolder(View itemView) {
            super(itemView);
            levelText = (TextView) itemView.findViewById(R.id.item_slope_level);
            distanceText = (TextView) itemView.findViewById(R.id.item_slope_distance);
            avgGradeText = (TextView) itemView.findViewById(R.id.item_slope_avg_grade);
            elevationGainText = (TextView) itemView.findViewById(R.id.item_slope_elevation_gain);
            distanceIntervalText = (TextView) itemView.findViewById(R.id.item_slope_distance_interval);
            altitudeIntervalText = (TextView) itemView.findViewById(R.id.item_slope_altitude_interval);
            estimatedTimeText = (TextView) itemView.findViewById(R.id.item_slope_estimated_time);
        }
    }
}
