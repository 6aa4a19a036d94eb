/*
 * Row holder for a club statistics header: the constructor binds its six TextViews through
 * ButterKnife, then bindOverview copies one ClubStatistic.DataOverview into them. Counts and ranks
 * are shown as bare numbers, while the two hot values are passed through the same format string
 * resource. bindOverview can be called again on a recycled holder, because it overwrites all six
 * fields each time.
 */
package im.xingzhe.adapter.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import im.xingzhe.R;
import im.xingzhe.model.json.club.ClubStatistic;

public class ClubDataStatisticHeader extends RecyclerView.ViewHolder {

    @InjectView(R.id.tv_club_data_statistic_active_peoples_today) TextView activePeoples;
    @InjectView(R.id.tv_club_data_statistic_hots_today) TextView hotsTaday;
    @InjectView(R.id.tv_club_data_statistic_local_rank) TextView localRank;
    @InjectView(R.id.tv_club_data_statistic_contributioner_today) TextView contributionerNumToday;
    @InjectView(R.id.tv_club_data_statistic_hots_in_this_month) TextView hotsInThisMonth;
    @InjectView(R.id.tv_club_data_statistic_nationwide_rank) TextView nationwideRank;
    public ClubDataStatisticHeader(View itemView) {
        super(itemView);
        // Binding here, before any bind call, is what makes the annotated fields non-null for
        // bindOverview.
        ButterKnife.inject(this,itemView);
    }

    /**
     * Expects a non-null overview; each call replaces all six texts, so nothing from an earlier
     * bind remains visible.
     */
    public void bindOverview(ClubStatistic.DataOverview overview){
        Context context = itemView.getContext();
        activePeoples.setText(String.valueOf(overview.getActiveToday()));
        // Today's and this month's hots share one format string, with the number as its only
        // argument.
        hotsTaday.setText(context.getString(R.string.club_home_club_hots_fm,overview.getHotToday()));
        localRank.setText(String.valueOf(overview.getRankMonthLocal()));
        contributionerNumToday.setText(String.valueOf(overview.getHotContributeCount()));
        hotsInThisMonth.setText(context.getString(R.string.club_home_club_hots_fm,overview.getHotMonth()));
        nationwideRank.setText(String.valueOf(overview.getRankMonthNationwide()));
    }
}
