/*
 * Holds a club statistics chart row and pushes a title plus one or more chart data sets into its
 * ClubDataChartView.
 */
package im.xingzhe.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import im.xingzhe.R;
import im.xingzhe.model.json.club.ClubStatistic;
import im.xingzhe.view.ClubDataChartView;

public class ClubChartHolder extends RecyclerView.ViewHolder {

    public ClubDataChartView chartView;

    public ClubChartHolder(View itemView) {
        super(itemView);
        chartView = (ClubDataChartView) itemView.findViewById(R.id.chart_club_data_statistic);
    }

    /**
     * Uses the data set's own title, so a single set is drawn under its own name.
     */
    public void bind(ClubStatistic.ClubChartData chartData) {
        bindTitled(chartData.getTitle(), chartData);
    }

    public void bindTitled(String title, ClubStatistic.ClubChartData... chartData) {
        chartView.setTitle(title);
        chartView.setChartData(chartData);
    }
}
