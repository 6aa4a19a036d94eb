/*
 * Shows a club's statistics as a list of chart cards, one per chart type that has data.
 * getItemCount rebuilds a position-to-ChartType map from the presenter's current statistic, in a
 * fixed order and skipping types whose data is null. getItemViewType and bindChartHolder read that
 * map, so they depend on the mapping from the most recent getItemCount call. Every card uses the
 * same layout; setChartType and the bind call fill it according to its type.
 */
package im.xingzhe.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import im.xingzhe.R;
import im.xingzhe.adapter.holder.ClubChartHolder;
import im.xingzhe.model.json.club.ClubStatistic;
import im.xingzhe.mvp.presetner.ClubStatisticPresenter;
import im.xingzhe.util.club.ChartType;

public class ClubDataStatisticAdapter extends RecyclerView.Adapter {

    private ClubStatisticPresenter presenter;
    /**
     * Keyed by adapter position; it is only filled inside getItemCount.
     */
    private SparseArray<ChartType> chartTypes;

    public ClubDataStatisticAdapter(ClubStatisticPresenter presenter) {
        super();
        this.presenter = presenter;
        this.chartTypes = new SparseArray<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createChartHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindChartHolder((ClubChartHolder) holder, position);
    }

    public ClubChartHolder createChartHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ClubChartHolder(inflater.inflate(R.layout.item_club_data_statistic_chart, parent, false));
    }

    public void bindChartHolder(ClubChartHolder chartHolder, int position) {
        Context context = chartHolder.itemView.getContext();
        ClubStatistic statistic = presenter.getStatistic();
        // The type comes from the map built by getItemCount, so this position has to fall within
        // the last count returned.
        ChartType chartType = chartTypes.get(position);
        chartHolder.chartView.setChartType(chartType);
        switch (chartType) {
            case CUPS_PER_MONTH:
                chartHolder.bind(statistic.getCupsRecord());
                break;
            case LOCAL_RANKING:
                chartHolder.bind(statistic.getLocalRank());
                break;
            case NATIONWIDE_RANKING:
                chartHolder.bind(statistic.getNationwideRank());
                break;
            case ACTIVE:
                // The two titled charts each pair two values under a string resource title, unlike
                // the single-series bind calls.
                chartHolder.bindTitled(context.getString(R.string.club_data_statistic_active_chart_title),
                        statistic.getContributioner(),
                        statistic.getActivePeoples());
                break;
            case MEMBERS:
                chartHolder.bindTitled(context.getString(R.string.club_data_statistic_member_chart_title),
                        statistic.getMainClubCount(),
                        statistic.getMemberTotalCount());
                break;
            case HOTS_PER_MONTH:
                chartHolder.bind(statistic.getHotsPerMonth());
                break;
            case PEOPLE_AVA_HOTS_PER_MONTH:
                chartHolder.bind(statistic.getAvgHotsPerMonth());
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Falls back to the superclass's view type for a position that is not in the map.
        ChartType chartType = chartTypes != null ? chartTypes.get(position) : null;
        // The enum ordinal gives each chart type its own view type, so holders are only recycled
        // between cards of the same type.
        return chartType != null ? chartType.ordinal() : super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        ClubStatistic statistic = presenter.getStatistic();
        // Returns zero without clearing the map, so the entries from the last non-null statistic
        // remain in it.
        if (statistic == null) {
            return 0;
        }
        // Clearing first drops types whose data has since become null; otherwise they would keep
        // their old positions.
        chartTypes.clear();
        int count = 0;
        // Both values must be present for the active chart, because bindTitled uses both of them.
        if (statistic.getActivePeoples() != null && statistic.getContributioner() != null) {
            chartTypes.put(count++, ChartType.ACTIVE);
        }
        if (statistic.getMainClubCount() != null && statistic.getMemberTotalCount() != null) {
            chartTypes.put(count++, ChartType.MEMBERS);
        }
        if (statistic.getAvgHotsPerMonth() != null) {
            chartTypes.put(count++, ChartType.PEOPLE_AVA_HOTS_PER_MONTH);
        }
        if (statistic.getHotsPerMonth() != null) {
            chartTypes.put(count++, ChartType.HOTS_PER_MONTH);
        }
        if (statistic.getCupsRecord() != null) {
            chartTypes.put(count++, ChartType.CUPS_PER_MONTH);
        }
        if (statistic.getLocalRank() != null) {
            chartTypes.put(count++, ChartType.LOCAL_RANKING);
        }
        if (statistic.getNationwideRank() != null) {
            // This is the last slot, so count is not incremented. The total comes from the map's
            // size. With only member counts and monthly hots present, the result is 0 MEMBERS, 1
            // HOTS_PER_MONTH and a count of 2.
            chartTypes.put(count, ChartType.NATIONWIDE_RANKING);
        }
        return chartTypes.size();
    }
}
